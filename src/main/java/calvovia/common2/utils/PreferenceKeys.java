/*
 * Defines fixed key strings, one per constant, and one array that collects thirty of them. Every
 * field declared in an interface is implicitly public, static and final, and each String here is
 * set from a literal, so each is a compile-time constant that javac copies into every class that
 * reads it; changing a value therefore means rebuilding those classes too. The key that actually
 * gets used is the string value, not the field name, and the two often differ in wording or
 * prefix, so trace a setting by searching for its value. Values ending in an underscore leave room
 * for a suffix to be joined on, giving one key per suffix; the rest are complete keys on their
 * own.
 */
package calvovia.common2.utils;

/**
 * Any class that implements this interface can use the constants without qualification, while
 * other classes write PreferenceKeys.NAME. Because the interface declares no methods, implementing
 * it adds nothing but these names.
 */
public interface PreferenceKeys {
    /**
     * The literal, not the field name, is the key in use. Renaming a constant leaves stored data
     * unaffected, but editing a literal makes anything saved under the old string unreachable
     * through this constant.
     */
    String PREF_STATE_RECOVERY_CHECK_INTERVAL = "pref_state_recovery_check_interval";
    String PREF_LAST_APP_VERSION_CODE = "pref_last_app_version_code";
    String PREF_SET_DEFAULT_BROWSER = "set_default_browser";
    /**
     * The value ends in a digit that the field name leaves out, so the name cannot be turned into
     * the value by changing its case. Look this key up by its literal.
     */
    String PREF_ENABLE_TAOBAO_AUTO_LOGIN = "pref_enable_taobao_auto_login2";
    /**
     * keys for preference group title
     */
    String PREF_ACCESSIBILITY_GROUP = "accessibility_group";
    String PREF_OTHER_GROUP = "other_group";
    /**
     * key for preference activity
     */
    String PREF_JAVASCRIPT_CONSOLE = "javascript_console";
    String PREF_DEBUG_MENU = "debug_menu";
    String PREF_WEB_SETTING = "web_setting";
    String PREF_HOMEPAGE = "homepage";
    String PREF_HOMEPAGE_PICKER = "homepage_picker";
    String PREF_HEADER_KEY_GENERAL = "pref_header_key_general";
    String PREF_HEADER_KEY_NOTIFICATIONS = "pref_header_key_notifications";
    String PREF_HEADER_KEY_PRIVACY = "pref_header_key_privacy";
    String PREF_HEADER_KEY_NAV_MODE = "pref_header_key_nav_mode";
    String PREF_HEADER_KEY_PAPER_MODE = "pref_header_key_paper_mode";
    String PREF_HEADER_KEY_ADVANCED = "pref_header_key_advanced";
    String PREF_HEADER_KEY_ACCESSIBILITY = "pref_header_key_accessibility";
    String PREF_HEADER_KEY_GESTURE = "pref_header_key_gesture";
    String PREF_HEADER_KEY_CLEAR_DATA = "pref_header_key_clear_data";
    String PREF_HEADER_KEY_VERSION = "pref_header_key_version";
    String PREF_HEADER_KEY_RATE_APP = "pref_header_key_rate_app";
    /**
     * This value and the two after it omit the word key that their field names contain, unlike the
     * header keys above. For example, the value here is pref_header_send_feedback rather than
     * pref_header_key_send_feedback.
     */
    String PREF_HEADER_KEY_SEND_FEEDBACK = "pref_header_send_feedback";
    String PREF_HEADER_KEY_PRIVACY_POLICY = "pref_header_privacy_policy";
    String PREF_HEADER_KEY_PRIVACY_AGREEMENT = "pref_header_privacy_agreement";
    /**
     * Both donation names carry DONATE_BY, which their values leave out. Each value is just
     * pref_header plus one more word.
     */
    String PREF_HEADER_DONATE_BY_WECHAT = "pref_header_wechat";
    String PREF_HEADER_DONATE_BY_ALIPAY = "pref_header_alipay";
    String PREF_JS_DOWNLOADER_ENABLED = "js_downloader_enabled";
    String PREF_VIDEO_DOWNLOAD_SWITCH = "pref_video_download_switch";
    /**
     * White-list and black-list keys are separate strings, and nothing in this interface links a
     * pair. Clearing or rewriting one key therefore leaves the other untouched.
     */
    String PREF_APP_FORWARD_WHITE_LIST = "pref_app_forward_white_list";
    String PREF_APP_FORWARD_BLACK_LIST = "pref_app_forward_black_list";
    String PREF_FULLSCREEN_HOST_WHITE_LIST = "pref_fullscreen_host_white_list";
    String PREF_ADBLOCK_CONFIG = "pref_adblock_config";
    String PREF_IFRAME_HIJACK_WHITE_LIST = "pref_iframe_hijack_white_list";
    /**
     * Not to be confused with PREF_DEFAULT_DOWNLOAD_PATH and PREF_RESET_DEFAULT_DOWNLOAD_PATH
     * further down. Those two are listed in sBackupKeys, and this key is not.
     */
    String PREF_IS_USE_DEFAULT_DOWNLOAD_PATH = "is_use_default_download_path";
    String PREF_IS_USE_SAVE_BANDWIDTH_MODE = "is_use_save_bandwidth_mode";
    String PREF_SECURITY_UPLOAD_WHITE_LIST = "pref_security_upload_white_list";
    String PREF_RELOAD_WEBVIEW_HOST_LIST = "pref_reload_webview_host_list";
    String PREF_UN_LIMITED_ORIGINS_LIST = "pref_un_limited_orgins_list";
    /**
     * The value adds a _global suffix that the name does not show.
     */
    String PREF_MEDIA_FEATURE = "pref_media_feature_global";
    String PREF_READMODE_THEME_POSITION = "pref_readmode_theme_position";
    String PREF_READMODE_ORIENTATION = "pref_readmode_orientation";
    String PREF_READMODE_TEXT_SIZE = "pref_readmode_text_size";
    String PREF_TEXT_ZOOM_SIZE = "pref_text_zoom_size";
    String PREF_DISABLE_MI_BROWSER_SCHEME = "pref_disable_mi_scheme";
    String PREF_PAGE_UPLOAD_INTERVAL = "pref_page_upload_interval";
    String PREF_FILE_DOWNLOAD_SAVE_SETTINGS = "file_download_save_settings";
    String PREF_NEED_SHOW_PRIVACY_ALERT = "pref_need_show_privacy_alert";
    String PREF_NEED_SHOW_USE_CELLULAR_NETWORK_ALERT = "pref_need_show_use_cellular_network_alert";
    String PREF_NEED_SHOW_HAS_WIFI_ALERT = "pref_need_show_has_wifi_alert";
    String PREF_IS_TABLET_MODE = "pref_is_tablet_mode";
    /**
     * Several values from here on have no pref_ prefix, for example user_agent and default_zoom.
     * The PREF_ on a field name is therefore no guide to the stored string.
     */
    String PREF_USER_AGENT = "user_agent";
    String PREF_DEFAULT_ZOOM = "default_zoom";
    String PREF_SHOW_SECURITY_WARNINGS = "show_security_warnings";
    String PREF_LOAD_PAGE = "load_page";
    String PREF_DEFAULT_TRANSLATE_LANGUAGE = "pref_default_translate_language";
    String PREF_URL_YELLOW_PAGE = "pref_url_yellow_page";
    String PREF_ENABLE_JAVASCRIPT = "enable_javascript";
    String PREF_FORCE_USERSCALABLE = "force_userscalable";
    String PREF_ALLOW_APP_TABS = "allow_apptabs";
    String PREF_BLOCK_POPUP_WINDOWS = "block_popup_windows";
    String PREF_BLOCK_FLOAT_POPUP_WINDOWS = "block_float_popup_windows";
    String PREF_AUTOFIT_PAGES = "autofit_pages";
    String PREF_ENABLE_CARD_SETTING = "pref_card_setting";
    String PREF_CARD_SETTING_RECOMMEND_FOR_YOU = "card_setting_recommend_for_you";
    String PREF_ADBLOCK_SETTINGS = "adblock_settings";
    String PREF_CHECK_SECURITY_URL = "check_security_url";
    String PREF_ENABLE_HARDWARE_ACCEL = "enable_hardware_accel";
    String PREF_ENABLE_CLOUD_SPEEDUP = "enable_cloud_speedup";
    String PREF_DEFAULT_DOWNLOAD_PATH = "default_download_path";
    String PREF_RESET_DEFAULT_DOWNLOAD_PATH = "reset_default_download_path";
    String PREF_RESET_DEFAULT_PREFERENCES = "reset_default_preferences";
    String PREF_ENABLE_ACCESSIBILITY = "enable_accessibility";
    String PREF_READER_TEXT_SIZE = "reader_text_size";
    String PREF_SMALL_SCREEN = "small_screen";
    String PREF_WIDE_VIEWPORT = "wide_viewport";
    String PREF_INVERTED = "inverted";
    String PREF_INVERTED_CONTRAST = "inverted_contrast";
    String PREF_NO_CRASH_RECOVERY = "no_crash_recovery";
    String PREF_NORMAL_LAYOUT = "normal_layout";
    String PREF_NAVSCREEN_LAYOUTSTATE = "navscreen_layoutstate";
    String PREF_REMEMBER_PASSWORDS = "remember_passwords";
    String PREF_AUTOFILL_ENABLED = "autofill_enabled";
    String PREF_SAVE_FORMDATA = "save_formdata";
    String PREF_ACCEPT_COOKIES = "accept_cookies";
    String PREF_ENABLE_GEOLOCATION = "enable_geolocation";
    String PREF_ENABLE_ADBLOCK = "enable_adblock";
    String PREF_ENABLE_ADBLOCK_NOTIFCATION = "enable_adblock_notification";
    String PREF_CLEAR_ADBLOCK_STATISTICS = "clear_adblock_statistics";
    String PREF_ADBLOCK_STATISTICS_COUNTS = "adblock_statistics_counts";
    String PREF_ENABLE_NOTIFICATIONS = "enable_notifications";
    String PREF_ENABLE_NIGHT_READ_MODE = "enable_night_read_mode";
    String PREF_ENABLE_NEWS = "enable_news";
    String PREF_ENABLE_NOVELS = "enable_novels";
    String PREF_ENABLE_VIDEOS = "enable_videos";
    /**
     * The three PREF_DEVELOP_ constants do not share a value prefix: command_mode and
     * use_sandbox_domain have none, and the third starts with pref_key_.
     */
    String PREF_DEVELOP_COMMAND_MODE = "command_mode";
    String PREF_DEVELOP_USE_SANDBOX_DOMAIN = "use_sandbox_domain";
    String PREF_DEVELOP_REBOOT = "pref_key_reboot";
    /**
     * The value's wording differs from the field name, and it ends in enabled where the name ends
     * in ENABLE.
     */
    String PREF_QUICKSEARCH_ENABLE = "miui_quicksearch_enabled";
    String PREF_PRIVACY_CLEAR_CACHE = "privacy_clear_cache";
    String PREF_PRIVACY_CLEAR_HISTORY = "privacy_clear_history";
    String PREF_PRIVACY_CLEAR_COOKIES = "privacy_clear_cookies";
    String PREF_PRIVACY_CLEAR_GEOLOCATION_ACCESS = "privacy_clear_geolocation_access";
    String PREF_PRIVACY_CLEAR_FORM_DATA = "privacy_clear_form_data";
    String PREF_PRIVACY_CLEAR_PASSWORDS = "privacy_clear_passwords";
    String PREF_PRIVACY_CLEAR_ALL_DATA = "privacy_clear_all_data";
    /**
     * The trailing underscore makes this a prefix. Joining a suffix gives one distinct key per
     * suffix; for example, SEARCH_SUGGEST_DISABLED + "a" is search_suggest_disabled_a, and + "b"
     * is a different key.
     */
    String SEARCH_SUGGEST_DISABLED = "search_suggest_disabled_";
    /**
     * Like the key above, SEARCH_SUGGEST_SORT_RULE, SEARCH_SUGGEST_MIN_SIZE and
     * SEARCH_SUGGEST_MAX_REQUEST_TIME end in an underscore. The last of these has the word wait in
     * its value, which its name does not contain.
     */
    String SEARCH_SUGGEST_SORT_RULE = "suggest_sort_rule_";
    String SEARCH_SUGGEST_MIN_SIZE = "search_suggest_min_size_";
    String SEARCH_SUGGEST_MAX_REQUEST_TIME = "suggest_max_wait_request_time_";
    String PREF_SOFT_KEYBOARD_HEIGHT_LANDSCAPE = "soft_keyboard_height_landscape";
    String PREF_SOFT_KEYBOARD_HEIGHT_PORTRAIT = "soft_keyboard_height_portrait";
    String PREF_DEFAULT_SHOW_INCOGNITO = "default_show_incognito";
    String PREF_INCOGNITO_MODE = "enable_incognito_mode";
    String PREF_NEED_SHOW_INCOGNITO_TIP = "pref_show_incognito_tip";
    String PREF_TOOLBAR_BUTTON_EFFECT = "toolbar_button_effect";
    String PREF_TOOLBAR_BUTTON_HASH = "toolbar_button_hash";
    String PREF_TOOLBAR_BUTTON_NOTIFY = "toolbar_button_notify";
    String PREF_ENABLE_MENU_NOTIFY = "pref_enable_menu_notify";
    /**
     * Ends in an underscore like the other suggestion prefixes. SEARCH_SUGGEST_REQUEST_NUM on the
     * next line has no trailing underscore and reads as a complete key.
     */
    String SEARCH_SUGGEST_INPUT_TIME_INTERVAL = "search_suggest_time_interval_";
    String SEARCH_SUGGEST_REQUEST_NUM = "suggest_request_num";
    String PREF_KEY_CATEGORY = "notifications_category";
    /**
     * PREF_KEY_ALL_FILE_ID and PREF_KEY_DIFF_FILE_ID are both prefixes ending in an underscore and
     * differ only in the words all and diff. The same suffix joined to each therefore gives two
     * separate keys.
     */
    String PREF_KEY_ALL_FILE_ID = "pref_key_all_file_";
    String PREF_KEY_DIFF_FILE_ID = "pref_key_diff_file_";
    String PREF_KEY_VERSION_INFO = "pref_key_version_info";
    /**
     * Both notification-type constants are prefixes. Every key built from PREF_NOTIFICATION_TYPE
     * starts with pref_notification_type_, so none can begin with pref_notification_cutoff_type_,
     * and the two families cannot collide.
     */
    String PREF_NOTIFICATION_TYPE = "pref_notification_type_";
    String PREF_NOTIFICATION_CUTOFF_TYPE = "pref_notification_cutoff_type_";
    String PREF_PUSH_REGISTER_TIME = "pref_push_register_time";
    String PREF_BACKUP_DNS_RECORDS = "pref_backup_dns_records";
    String PREF_IS_SHOWN_QUICKLINK_SEARCH_BAR ="is_shown_quicklink_search_bar";
    String PREF_SHOW_BOTTOM_BAR_TIPS_WINDOW = "pref_show_bottom_bar_tips_window";
    String PREF_PREFERRED_HOMEPAGE = "pref_preferred_homepage";
    String PREF_QUICKLINK_SHOW_AD_VALUE = "pref_quicklink_show_ad_value";
    String PREF_QUICKLINK_PUSH = "quicklink_push";
    String PREF_SHOW_ADD_BOOKSHELF_POPUP = "pref_show_add_bookshelf_popup";
    String PREF_BOOKSHELF_URL = "pref_bookshelf_url";
    String PREF_FLING_ON_BORDER_GESTURE = "fling_on_border_gesture";
    String PREF_FLING_ON_BORDER_GESTURE_TIPS_SHOWN = "pref_fling_on_border_gesture_tips_shown";
    String PREF_APP_LAST_PAUSED_TIME = "pref_app_last_paused_time";
    /**
     * The five location keys from here are independent entries. This interface gives no guarantee
     * that a reader of one value sees the others written at the same moment.
     */
    String SEARCH_SUGGEST_LATITUDE = "search_suggest_latitude";
    String SEARCH_SUGGEST_LONGITUDE = "search_suggest_longitude";
    String SEARCH_SUGGEST_LOCATION_PROVIDER = "search_suggest_location_provider";
    String SEARCH_SUGGEST_LOCATION_ACCURACY = "search_suggest_location_accuracy";
    String SEARCH_SUGGEST_LOCATION_UPDATE_TIME = "search_suggest_location_update_time";

    String SHOW_DEFAULT_BROWSER_GUIDE_FOR_DOWNLOAD = "show_default_browser_guide_for_download";

    String PREF_HOME_PAGE_NEWS_ENABLE = "pref_home_page_news_enable";
    String PREF_DOMAIN_PATTERN = "pref_domain_pattern";

    /**
     * This constant holds only the key name. The update time stored under the next key is a
     * separate entry, and this interface does not keep the two in step.
     */
    String PREF_USER_ACCOUNT_TOKEN = "pref_user_account_token";
    String PREF_USER_ACCOUNT_TOKEN_LAST_UPDATE_TIME = "pref_user_account_token_last_update_time";
    String REPORT_NEWS_FEED_TYPE = "report_news_feed_type";

    String PREF_CURRENT_MIUI_HOME_POSITION = "pref_current_miui_home_position";
    String PREF_KEEP_MIUI_HOME_POSITION = "pref_keep_miui_home_position";

    String YOUTUBE_ACCOUNT_NAME = "youtube_account_name";
    String YOUTUBE_ACCOUNT_AVATAR = "youtube_account_avatar";

    String HISTORY_LAST_UPDATE_TIME = "history_last_update_time";

    String BOOKMARK_LAST_UPDATE_TIME = "bookmark_last_update_time";

    String PREF_IS_FIRST_MIUI_HOME_PAGE = "pref_is_first_show_miui_home_page";

    String PREF_PWA_WHITE_LINKS = "pwa_white_links";

    String PREF_CONFIRM_FOR_EXIT_ENABLED = "confirm_for_exit_enabled";
    String PREF_SEARCH_ENGINE = "search_engine";
    String PREF_VOLUME_KEY_ENABLED = "volume_key_enabled";
    String PREF_URL_SHORTCUT_ENTER_ENABLED = "url_shortcut_enter_enabled";

    /**
     * Collects 30 of the keys declared above into one array, in this order. Unlike the String
     * constants, an array is not a compile-time constant, so it is built when the interface is
     * initialized and every reader shares that one instance. Nothing fills it from the other
     * fields, so a new key is included only if it is listed here by hand;
     * PREF_IS_USE_DEFAULT_DOWNLOAD_PATH, for instance, is absent while PREF_DEFAULT_DOWNLOAD_PATH
     * is present. The trailing comma after the last entry is legal Java.
     */
    String[] sBackupKeys = new String[] {
        PREF_IS_USE_SAVE_BANDWIDTH_MODE,
        PREF_CONFIRM_FOR_EXIT_ENABLED,
        PREF_SEARCH_ENGINE,
        PREF_FLING_ON_BORDER_GESTURE,
        PREF_VOLUME_KEY_ENABLED,
        PREF_ENABLE_NOTIFICATIONS,
        PREF_ENABLE_NEWS,
        PREF_ENABLE_NOVELS,
        PREF_ENABLE_VIDEOS,
        PREF_URL_SHORTCUT_ENTER_ENABLED,
        PREF_QUICKSEARCH_ENABLE,
        PREF_TEXT_ZOOM_SIZE,
        PREF_REMEMBER_PASSWORDS,
        PREF_SAVE_FORMDATA,
        PREF_ACCEPT_COOKIES,
        PREF_ENABLE_GEOLOCATION,
        PREF_SHOW_SECURITY_WARNINGS,
        PREF_CHECK_SECURITY_URL,
        PREF_ENABLE_ADBLOCK,
        PREF_ENABLE_ADBLOCK_NOTIFCATION,
        PREF_CLEAR_ADBLOCK_STATISTICS,
        PREF_DEFAULT_DOWNLOAD_PATH,
        PREF_RESET_DEFAULT_DOWNLOAD_PATH,
        PREF_ENABLE_CLOUD_SPEEDUP,
        PREF_ENABLE_JAVASCRIPT,
        PREF_FORCE_USERSCALABLE,
        PREF_BLOCK_POPUP_WINDOWS,
        PREF_HOMEPAGE,
        PREF_USER_AGENT,
        PREF_ENABLE_ACCESSIBILITY,
    };

    String PREF_IS_LAST_TAB_NAV_MODE_GRID = "is_last_tab_nav_mode_grid";
    String PREF_FIRST_MIUI_HOME_PAGE = "pref_first_miui_home_page";
    String PREF_DEFAULT_MIUI_HOME_PAGE = "pref_default_miui_home_page";
    /**
     * Another prefix ending in an underscore. PREF_LAST_LANGUAGE on the next line is a complete
     * key with no pref_ in its value.
     */
    String PREF_LANGUAGE_CONFIG_JSON = "language_config_json_";
    String PREF_LAST_LANGUAGE = "last_language";
    String HOME_TAB_IN_LAST = "home_tab_in_last";
    String PREF_HIDE_INFO_FLOW = "pref_hide_info_flow";
    String LOCATION_BAR_LIGHTNING_TIP_EVER_DISPLAYED = "location_bar_lightning_tip_ever_displayed";
    String KEY_LAST_TAB_MIUIHOME = "last_tab_miuihome";
    String HIDE_BANNER_TIME_STAMP = "hide_banner_time_stamp";
    String NEED_SHOW_DOWNLOADER_GUIDE = "need_show_downloader_guide";
    /**
     * The value writes white_list with an underscore, like the white-list values above, although
     * the field name writes WHITELIST as one word.
     */
    String JS_DOWNLOADER_WHITELIST = "js_downloader_white_list";
    String AUTO_SHOW_TRANSLATE_TIPS = "auto_show_translate_tips";
    String PREF_URL_QUICKLINK = "pref_url_quicklink";
    String PREF_NEWS_CENTER_URL = "pref_news_center_url";
    String SHOULD_SHOW_CLONE_APP_PROMPT = "should_show_clone_app_prompt";
    /**
     * This key and the time key two lines down share the stem pref_last_received_homepage. The
     * time key's value is this value with _time appended.
     */
    String PREF_LAST_RECEIVED_HOMEPAGE = "pref_last_received_homepage";

    String PREF_LAST_RECEIVED_HOMEPAGE_TIME = "pref_last_received_homepage_time";

    String PREF_CHECK_RECOMMENDATION_APP_QUICKLINK = "recommendation_app_quicklink";
    String PREF_AUTHORIZED_VOICE = "authorized_voice_networking";

    String PREF_SAVED_CLIP_URL = "clip_url_key";
    String PERMISSION_REQUIRE = "permission_require";
    String PREF_EXTERNAL_SEARCH_ENGINE = "external_search_engine";
    String LAST_SIGN_IN_TYPE = "last_sign_in_type";

    String ENABLE_ADS = "pref_enable_ads";
    String PREF_SEARCH_ENGINE_MODIFIED = "search_engine_modified";

    /**
     * Shares the stem address_bar_suggest_blacklist with the update-time key below, which ends in
     * update_time instead of watermark.
     */
    String ADDRESS_BAR_SUGGEST_BLACKLIST_WATERMARK = "address_bar_suggest_blacklist_watermark";

    String ADDRESS_BAR_SUGGEST_BLACKLIST_UPDATE_TIME = "address_bar_suggest_blacklist_update_time";

    String BACK_ADS_NOTIFY = "back_ads_notify";
    String JS_DOWNLOADER_VERSION = "js_downloader_version";
    String JS_DOWNLOADER_CONFIG_ENABLE = "js_downloader_config_enable";
    /**
     * Name and value both use the spelling incongnito, so a search for this key must use that
     * spelling.
     */
    String INCONGNITO_HAS_CLICKED = "incongnito_has_clicked";
    /**
     * The field name says SHOWN, but the value says show.
     */
    String PREF_LAST_SHOWN_SPLASH_HASH = "pref_last_show_splash_hash";
    String SPLASH_UNIT_ID = "splash_unit_id";
    String NEED_SHOW_GUIDE_PAGE = "need_show_guide_page";
    String PREF_VOLUME_KEY_OPERATION = "volume_key_operation";

    /**
     * These three keys carry a KEY_ prefix rather than PREF_, and their values have no prefix at
     * all; for example, KEY_LAST_RUN_PAUSED maps to last_paused.
     */
    String KEY_LAST_RUN_PAUSED = "last_paused";
    String KEY_LAST_TABS_COUNT = "last_tabs_count";
    String KEY_LAST_RECOVERED  = "last_recovered";
    String DOWN_LIST_REFRESH_GUIDE = "down_list_refresh_guide";

    String H123_WHITELIST = "h123_whitelist";
    String LOCAL_QUICKLINK_HAS_UPDATED = "local_quicklink_has_updated";

    String DOWNLOAD_REDDOT_ID_LIST = "download_reddot_id_list";

    String LAST_CHECK_UPDATE_TIME = "last_check_update_time";

    String FIRST_OPEN_FOR_DEFAULT_BROWSER = "first_open_for_default_browser";

    String PREF_DO_NOT_SHOW_SET_DEFAULT_DIALOG = "do_not_show_set_default_dialog";

    String PREF_SHOW_DEFAULT_BROWSER = "show_default_browser";

    String PREF_IS_SLIDE_VIDEO_FIRST_PLAY = "pref_is_slide_video_first_play";

    String PREF_SLIDE_VIDEO_THIRD_APP_URL = "pref_slide_video_third_app_url";

    String AMAZON_ASSISTANT_SWITCH = "amazon_assistant_switch";

    String PREF_DOWNLOAD_APK_WAIT_TIME = "pref_download_apk_wait_time";

    String PREF_GO_SUPERMARKET_DISABLED = "pref_go_supermarket_disabled";

    String PREF_NOTIFICATION_TRACK_TIME = "pref_notification_track_time";

    String PREF_KEY_AUTO_UPDATE = "pref_key_auto_update";

    String PREF_KEY_VERSION_UPDATE_INTERVAL = "pref_key_version_update_interval";

    String PREF_KEY_CHECK_NEW_VERSION = "pref_key_check_new_version";

    String PREF_KEY_AUTO_UPDATE_UNDER_WIFI = "pref_key_auto_update_under_wifi";

    /**
     * The value stops at show_update_dialog, and the TIME at the end of the field name does not
     * appear in it.
     */
    String PREF_KEY_SHOW_UPDATE_DIALOG_TIME = "pref_key_show_update_dialog";

    String PREF_KEY_SKIP_UPDATE_VERSION = "pref_key_skip_update_version";

    String PREF_KEY_IS_ACTIVE_CHECK = "pref_key_is_active_check";

    String PREF_KEY_ACTIVE_CHECK_TIME = "pref_key_active_check_time";

    String PREF_KEY_BACKGROUD_CHECK_TIME = "pref_key_backgroud_check_time";

    String PREF_WEB_FULL_SCREEN_ENABLED = "web_full_screen_enabled";

    String SEARCH_SUGGEST_DELETE_ICON_INTERVAL = "suggest_delete_icon_interval";

    /**
     * The field name's prefix is cased as PREf_, and Java names are case sensitive, so references
     * must match it exactly. PREF_CLEAR_HISTORY_FOR_EXIT_ENABLED would not compile against this
     * interface.
     */
    String PREf_CLEAR_HISTORY_FOR_EXIT_ENABLED = "clear_history_for_exit_enabled";

    String PREF_CLEAR_CACHE_FOR_EXIT_ENABLED = "clear_cache_for_exit_enabled";

    String PREF_EXIT_ON_CLOSING_LAST_TAB_ENABLED = "exit_on_closing_last_tab_enabled";

    String PREF_DEFAULT_CACHE_DATA_COPIED = "pref_default_cache_data_copied";

    /**
     * Like every field here, it is public, static and final because it is declared in an
     * interface. A new key added after it needs no modifiers, but it must be added to sBackupKeys
     * separately if it belongs there.
     */
    String PREF_DAY_ACTIVE_TIME = "pref_day_active_time";
}

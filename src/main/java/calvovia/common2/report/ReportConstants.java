/*
 * Central catalogue of the strings used as analytics event names and parameter keys. It also holds
 * a few static fields that carry UI context between the code that sets it and the code that
 * reports it: search position and method, news channel, content type, dialog guide origin, and
 * whether a real web page was visited. The constants are grouped by feature under short headings.
 * The static fields have no reset and keep the last value set.
 */
package calvovia.common2.report;

import android.text.TextUtils;

/**
 * Every member is static and read straight off the class. The value of each constant is the exact
 * string that reaches the analytics backend. Renaming a constant leaves reports unchanged, but
 * changing its value splits that event's data under two names.
 */
public class ReportConstants {

    //异常上报统计区域

    public static final String QUICK_LINKS_DB_ERROR_ON_CORRUPTION      = "quick_links_db_error_on_corruption";
    /**
     * These values are the constant names in lower case, so a value seen in reports leads straight
     * back to its constant.
     */
    public static final String QUICK_LINKS_DB_ERROR_GET_READABLE      = "quick_links_db_error_get_readable";
    public static final String QUICK_LINKS_DB_ERROR_GET_WRITABLE      = "quick_links_db_error_get_writable";
    /**
     * From here the values switch to camelCase parameter keys; for example, the constant ending
     * IS_Dir sends isDir. Java string comparison is case-sensitive, so any lookup must use these
     * spellings exactly.
     */
    public static final String QUICK_LINKS_DB_ERROR_KEY_DIR_IS_Dir                 = "isDir";
    public static final String QUICK_LINKS_DB_ERROR_KEY_DIR_EXITS                  = "dirExits";
    public static final String QUICK_LINKS_DB_ERROR_KEY_DIR_CAN_READ               = "dirCanRead";
    public static final String QUICK_LINKS_DB_ERROR_KEY_DIR_CAN_WRITE              = "dirCanWrite";
    public static final String QUICK_LINKS_DB_ERROR_KEY_HAS_WRITE_ABLE_PERMISSION  = "hasWriteAblePermission";
    public static final String QUICK_LINKS_DB_ERROR_KEY_DB_FILE_PATH               = "dbFilePath";
    public static final String QUICK_LINKS_DB_ERROR_KEY_DB_FILE_EXITS              = "dbFileExits";
    public static final String QUICK_LINKS_DB_ERROR_KEY_DB_FILE_CAN_WRITE          = "dbFileCanWrite";
    public static final String QUICK_LINKS_DB_ERROR_KEY_DB_FILE_CAN_READ           = "dbFileCanRead";
    public static final String QUICK_LINKS_DB_ERROR_KEY_EXCEPTION                  = "exception";
    /**
     * The value drops the word file, so the key sent is dirPath.
     */
    public static final String QUICK_LINKS_DB_ERROR_KEY_DIR_FILEPATH               = "dirPath";


    //广告
    public static final String VOICE_AD_START_LOAD_SPLASH_AD               = "voice_ad_start_splash_ad";
    /**
     * The start event above sends voice_ad_start_splash_ad, without the word load. The other
     * values in this group repeat their constant names exactly.
     */
    public static final String VOICE_AD_LOAD_SPLASH_AD_SUCCESS              = "voice_ad_load_splash_ad_success";
    public static final String VOICE_AD_LOAD_SPLASH_AD_FAIL                = "voice_ad_load_splash_ad_fail";
    public static final String VOICE_AD_SPLASH_AD_EXPOSURE                 = "voice_ad_splash_ad_exposure";
    public static final String VOICE_AD_SPLASH_AD_PRESENT                  = "voice_ad_splash_ad_present";
    public static final String VOICE_AD_SKIP                               = "voice_ad_skip";
    public static final String VOICE_AD_SPLASH_AD_CLICK                    = "voice_ad_splash_ad_click";
    /**
     * Like the voice start event, this value drops the word load: gdt_start_splash_ad. Search
     * reports by the value, not the constant name.
     */
    public static final String GDT_START_LOAD_SPLASH_AD               = "gdt_start_splash_ad";
    public static final String GDT_LOAD_SPLASH_AD_SUCCESS              = "gdt_load_splash_ad_success";
    public static final String GDT_LOAD_SPLASH_AD_FAIL                = "gdt_load_splash_ad_fail";
    public static final String GDT_SPLASH_AD_EXPOSURE                 = "gdt_splash_ad_exposure";
    public static final String GDT_SPLASH_AD_PRESENT                  = "gdt_splash_ad_present";
    /**
     * The two splash groups differ only by prefix, except that a skip event exists only in the
     * voice ad group.
     */
    public static final String GDT_SPLASH_AD_CLICK                    = "gdt_splash_ad_click";

    //底部栏
    public static final String BUTTOM_BAR_CLICK = "buttom_bar_click";

    //首页频道模块
    public static final String HOME_PAGE = "home_page";
    /**
     * These single-word values can be placed in the maps of many events. Changing one changes that
     * key for every event that uses it.
     */
    public static final String POSITION = "position";
    public static final String GUIDE = "guide";
    public static final String FROM = "from";
    public static final String ENTER_NEWSFEED = "enter_newsfeed";
    public static final String LEFT_NEWSFEED = "left_newsfeed";
    public static final String DURATION_TIME = "duration_time";

    //频道事件
    public static final String CHANNEL = "channel";
    /**
     * Nothing in the type separates event names from parameter keys, since both are plain Strings.
     * A value's role is set only by whether it is passed as report's key or placed in its map.
     */
    public static final String CHANNEL_ACTION = "channel_action";
    public static final String DEFAULT_CHANNEL = "default_channel";
    public static final String FROM_CARD_LIST = "from_card_list";
    public static final String IMP_LIST_ITEM = "imp_list_item";
    public static final String CLICK_LIST_ITEM = "click_list_item";
    public static final String REFRESH_LIST_ITEM = "refresh_list_item";
    public static final String NEWS_FLOW_URL = "news_flow_url";
    public static final String NEWS_FLOW_TITLE = "news_flow_title";
    public static final String NEWS_FLOW_CHANNEL_ID = "news_flow_channelId";
    public static final String ENTER_WAY = "enter_way";
    public static final String ENTER_DETAIL_WAY = "enter_detail_way";
    public static final String LEFT_WAY = "left_way";

    //统计下拉刷新item数量
    public static final String REFRESH_CHANNEL = "refresh_channel";
    /**
     * The value is card_id, and the other two in this group are imp_ and click_ forms for card
     * content.
     */
    public static final String CARD_ID = "card_id";
    public static final String IMP_CARD_CONTENT = "imp_card_content";
    public static final String CLICK_CARD_CONTENT = "click_card_content";
    public static final String DISPLAY_STYLE = "display_style";

    //国旅卡片打点
    public static final String IMP_LANGUAGE_CARD = "imp_language_card";
    /**
     * The imp_ and click_ values come in pairs for the same element, here the language card. The
     * sign-in values follow the same pairing.
     */
    public static final String CLICK_LANGUAGE_CARD = "click_language_card";
    public static final String LANGUAGE = "language";
    public static final String CLICK_SIGN_IN = "click_sign_in";
    public static final String IMP_SIGN_IN = "imp_sign_in";
    public static final String SIGN_IN_WITH = "sign_in_with";
    public static final String IMP_MY_ACCOUNT = "imp_my_account";

    //版权
    public static final String HEAD_POSITION = "head_position";
    public static final String HEAD_BACKGROUND_URL = "head_background_url";
    public static final String IMP_HEAD_BANNER = "imp_head_banner";
    /**
     * This pair follows the imp_/click_ pattern. The mid banner below adds a third value,
     * close_mid_banner.
     */
    public static final String CLICK_HEAD_BANNER = "click_head_banner";
    public static final String IMP_MID_BANNER = "imp_mid_banner";
    public static final String CLICK_MID_BANNER = "click_mid_banner";
    public static final String CLOSE_MID_BANNER = "close_mid_banner";

    //试读
    public static final String IMP_READ_MORE = "imp_read_more";
    public static final String CLICK_READ_MORE = "click_read_more";

    //点击回到顶部
    public static final String IMP_BACK_TO_TOP = "imp_back_to_top";
    /**
     * Again an imp_/click_ pair for one element.
     */
    public static final String CLICK_BACK_TO_TOP = "click_back_to_top";


    //各种URL
    public static final String URL = "url";
    public static final String COPY_URL = "copy_url";
    public static final String FOVER_URL = "fover_url";
    public static final String ADX_AD_CLICK_URL = "adx_ad_click_url";
    /**
     * The ADX click and imp values come in pairs here and again in the position keys below.
     */
    public static final String ADX_AD_IMP_URL = "adx_ad_imp_url";


    //各种position
    public static final String ADX_AD_IMP_POSITION = "adx_ad_imp_position";
    public static final String ADX_AD_CLICK_POSITION = "adx_ad_click_position";

    //新闻阅读模块
    public static final String PLAY_TIME = "play_time";
    public static final String DETAIL_VIDEO_NEXT_LEAVE = "detail_video_next_leave";
    public static final String ACTION = "action";
    /**
     * KEY_TYPE further down has the same value, type, so either constant writes the same map key.
     */
    public static final String TYPE = "type";
    public static final String MODE_TYPE = "mode_type";
        public static final String CANCEL = "cancel";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";
    public static final String SHOW = "show";
    public static final String STATUS = "status";
    public static final String SOURCE = "source";
    public static final String CONTENT_PROVIDER = "content_provider";

    //应用
    public static final String IMP_TRENDING_APPS= "imp_trending_apps";
    /**
     * The trending apps values are also an imp_/click_ pair.
     */
    public static final String CLICK_TRENDING_APPS = "click_trending_apps";

    //Quick Links
    public static final String SPEED_DIAL_RECOMMENDATION = "speed_dial_recommendation";
    public static final String CLICK_SPEED_DIAL = "click_speed_dial";
    public static final String CLICK_SWIPE_GUIDE = "click_swipe_guide";
    public static final String IMP_SPEED_DIAL = "imp_speed_dial";
    public static final String IMP_SWIPE_GUIDE = "imp_swipe_guide";
    public static final String CLICK_TOPSITE = "click_topsite";
    public static final String IMP_TOPSITE = "imp_topsite";
    /**
     * Unlike the snake_case values around it, this one is camelCase: editMode.
     */
    public static final String EDITMODE = "editMode";

    //文件匣
    public static final String CLICK_SPEED_DIAL_FILE_SITE = "click_speed_dial_file_site";
    public static final String IMP_SPEED_DIAL_FILE_SITE = "imp_speed_dial_file_site";
    /**
     * The edit value sits beside this group's click/imp pair and needs no matching imp_ value.
     */
    public static final String EDIT_SPEED_DIAL_FILE_SITE = "edit_speed_dial_file_site";


    /**
     * These four have no heading of their own: three duration_ values and imp_detail_page.
     */
    public static final String DURATION_DETAIL_PAGE = "duration_detail_page";
    public static final String DURATION_CHANNEL = "duration_channel";
    public static final String DURATION_PAGE = "duration_page";
    public static final String IMP_DETAIL_PAGE = "imp_detail_page";

    // 历史
    public static final String IMP_HISTORY = "imp_history";
    /**
     * The history group has an imp_ value but a click value only for clearing.
     */
    public static final String CLICK_HISTORY_CLEAR = "click_history_clear";

    // 标签
    public static final String IMP_BOOKMARK = "imp_bookmark";
    public static final String CLICK_BOOKMARK = "click_bookmark";
    public static final String CLICK_VIEW_SOURCE = "click_view_source";
    public static final String CLICK_READER_MODE = "click_reader_mode";
    public static final String CLICK_CLONE_APP = "click_clone_app";

    //tab 数量
    public static final String NEW_TAB_EVENT = "new_tab_event";
    /**
     * The value is incognito_mode, grouped under tab counts.
     */
    public static final String INCOGNITO_MODE = "incognito_mode";

    //引擎切换
    public static final String SEARCHENGINE = "searchengine"; //切换位置
    public static final String ENGINE_CURRENT = "engine_current";//当前引擎

    //设置页打点
    public static final String SETTING = "setting";
    public static final String CURRENT_LANGUAGE = "current_language";
    public static final String ADS_CLOSED = "ads_closed";
    /**
     * These values sit with the setting event in this group.
     */
    public static final String APP_QUICK_LINKS_ADS = "app_quick_links_ads";

    //下载
    public static final String DOWNLOAD_EVENT = "download_event";
    public static final String TITLE = "title";
    public static final String OP = "op";
    public static final String ADD_POSITION = "add_position";
    public static final String FOLDER_NAME = "folder_name";
    /**
     * Constants with the EVENT_ prefix drop it from their value, so this one sends
     * social_media_download_detail. Search reports without the event_ part.
     */
    public static final String EVENT_SOCIAL_MEDIA_DOWNLOAD_DETAIL = "social_media_download_detail";
    public static final String EVENT_DOWNLOAD_FILES = "download_files";
    public static final String EVENT_FEED_INTERFACE = "feed_interface";
    public static final String EVENT_CHANNEL_INTERFACE = "channel_interface";
    public static final String DOWNLOAD_START_URL = "download_start_url";
    public static final String VIDEO_PLAY_TIME_DURATION = "video_play_time_duration";
    public static final String SHARE_URL = "share_url";
    public static final String INTERFACE_NAME = "interface_name";
    public static final String EVENT_DOWNLOAD_PAGE_OP = "download_page_op";
    /**
     * Same value as ENTER_WAY. Both constants produce the identical key, so putting both into one
     * HashMap keeps only the later put.
     */
    public static final String KEY_ENTER_WAY = "enter_way";
    public static final String KEY_FEED_STATUS = "feed_status";
    public static final String EVENT_SOCIAL_MEDIA_DOWNLOAD_OP = "social_media_download_op";

    //首页搜索框动作
    public static final String SEARCH = "search";
    public static final String SEARCH_BAR_ACTION = "search_bar_action";
    public static final String SEARCH_WORD = "search_word";
    public static final String SEARCH_POSITION = "search_position";
    public static final String SEARCH_METHOD = "search_method";



    //自定义桌面快捷方式
    public static final String PWA_LAUNCHER_SHORTCUT = "pwa_launcher_shortcut";
    /**
     * The PWA values all start with pwa_, and NOTSHOW_TODAY further down shares that prefix.
     */
    public static final String PWA_DELETE = "pwa_delete";
    public static final String PWA_CLICK_POSITION = "pwa_click_position";
    public static final String PWA_URL = "pwa_url";
    public static final String PWA_POPUP_IMP = "pwa_popup_imp";
    public static final String PWA_POPUP_CLICK = "pwa_popup_click";

    /**
     * Public and mutable with no accessor. It starts false, is read and written directly, and is
     * never reset by this class.
     */
    public static boolean mRealVisitWebPage = false;   //真正的访问到了一个web网页

    /**
     * Null or empty input is ignored, so the last non-empty value persists. For example, setting
     * history and then an empty string still leaves history.
     */
    public static void setSearchPosition(String search_position) {
        if (!TextUtils.isEmpty(search_position)) {
            mSearchPosition = search_position;
        }
    }

    /**
     * Returns null until the first non-empty value has been set.
     */
    public static String getSearchPosition() {
        return mSearchPosition;
    }

    /**
     * Java lets a static field be declared after the methods that use it, so this placement is
     * legal. It starts as null.
     */
    private static String mSearchPosition;  //speed dial,history,bookmark

    //设置headbar点击查询的方式，source,bookmark
    public static void setSearchMethod(String search_method) {
        // Same rule as the search position: empty or null input keeps the previous method.
        if (!TextUtils.isEmpty(search_method)) {
            mSearchMethod = search_method;
        }
    }

    /**
     * Returns null until a non-empty method has been set.
     */
    public static String getSearchMethod() {
        return mSearchMethod;
    }

    private static String mSearchMethod;


    private static String mNewsChannel;

    /**
     * Unlike the search setters, this stores any input, including null or empty, and overwrites
     * the previous channel.
     */
    public static void setNewsChannel(String newsChannel) {
        mNewsChannel = newsChannel;
    }

    /**
     * Returns the value stored by setNewsChannel. There is no getNewsChannel.
     */
    public static String getChannel() {
        return mNewsChannel;
    }


    private static String mNewsContentType;

    /**
     * Stores input without checks, so null clears a previous value.
     */
    public static void setNewsContentType(String contentType) {
        mNewsContentType = contentType;
    }

    public static String getNewsContentType() {
        return mNewsContentType;
    }


    //SWITCH_SEARCH_ENGINE
    public static final String SWITCH_SEARCH_ENGINE = "switch_search_engine";
    /**
     * The value is engine_afterswitch, with no underscore between after and switch.
     */
    public static final String ENGINE_AFTERSWITCH = "engine_afterswitch";
    //设置页打点
    public static final String DEFAULT_SEARCH_ENGINE = "default_search_engine";

    //文件类型
    public static final String DOWNLOAD_FILE_TPYE = "download_file_tpye";
    public static final String CONTENT_TYPE = "content_type";
    public static final String PAGE_SWITCH = "page_switch";

    /**
     * This value keeps the _event suffix: setting_start_page_event. The EVENT_-prefixed constants
     * above drop their prefix instead.
     */
    public static final String SETTING_START_PAGE_EVENT = "setting_start_page_event";
    public static final String START_PAGE = "start_page";
    /**
     * The value is current_dbrowser, matching the dbrowser values further down.
     */
    public static final String CURRENT_DBROWSER = "current_dbrowser";

    //SEARCH_PAGE
    public static final String IMP_SEARCH_PAGE = "imp_search_page";
    public static final String HOT_WORD = "hot_word";
    public static final String IMP_HOTWORD = "imp_hotword";
    public static final String USED_SEARCHENGINE = "used_searchengine";//当前引擎

    /**
     * Mixed-case value: checkbox_4G keeps a capital G, and so does its imp_ counterpart below.
     */
    public static final String CHECKBOX_4G = "checkbox_4G";
    public static final String IMP_CHECKBOX_4G = "imp_checkbox_4G";
    public static final String DATA_ALLOW = "data_allow";
    //社媒打点
    public static final String DOWNLOAD_VIDEO = "download_video";
    public static final String DETAIL_VIDEO_PLAY_START = "detail_video_play_start";

    public static final String DOWNLOAD_VIDEO_FROM_WEBPAGE_VIDEO_LIST = "download_video_from_webpage_video_list";
    public static final String SETLANGUAGE = "setlanguage";
    public static final String CLICK_CHANNEL = "click_channel";
    public static final String IMP_CHANNEL = "imp_channel";
    public static final String DETAIL_VIDEO_PLAY_LEAVE = "detail_video_play_leave";
    public static final String OPEN_TAB_NUM = "open_tab_num";
    public static final String CLOSE_TAB_NUM = "close_tab_num";

    /**
     * The value starts with pwa_, which the constant name lacks, so it sorts with the PWA values
     * in reports.
     */
    public static final String NOTSHOW_TODAY = "pwa_notshow_today";

    public static final String VIDEO_LIST_ACTION = "video_list_action";

    //点赞，分享
    public static final String PORT_ADD = "port_add";
    public static final String PORT_SHARE = "port_share";
    /**
     * These three port_ values share one prefix for add, share and menu click.
     */
    public static final String PORT_MENU_CLICK = "port_menu_click";

    //退出浏览器
    public static final String CLOSE_APP = "close_app";
    //退出登陆
    public static final String CLICK_SIGN_OUT = "click_sign_out";

    //启动App来源
    public static final String LAUNCH_SOURCE = "launch_source";
    /**
     * The ADX speed dial pair below follows the imp/click split at the end of the value instead of
     * the start.
     */
    public static final String THIRD_PARTY_SOURCE = "third_party_source";
    public static final String ADX_SPEED_DAIL_IMP = "adx_speed_dail_imp";
    public static final String ADX_SPEED_DAIL_CLICK = "adx_speed_dail_click";

    public static final String NEWS_FLOW_REMOVE       = "news_flow_remove";
    /**
     * The value is news_flow_dislike, beside news_flow_remove.
     */
    public static final String NEWS_FLOW_DISLIKE       = "news_flow_dislike";

   /**
    * These native ad values all end in _event, and the two ADX load values below follow the same
    * pattern.
    */
   public static final String NATIVE_AD_EXPOSE_EVENT = "native_ad_expose_event";
   public static final String NATIVE_AD_GET_EVENT = "native_ad_get_event";
   public static final String NATIVE_AD_REGISTER_EVENT = "native_ad_register_event";
   public static final String NATIVE_AD_CLOSE_EVENT = "native_ad_close_event";
    public static final String ADX_AD_LOAD_SUCCESS_EVENT = "adx_ad_load_success_event";
    public static final String ADX_AD_LOAD_FAIL_EVENT = "adx_ad_load_fail_event";

    public static final String QUICK_SEARCH = "quick_search";
    /**
     * The value is only is_empty, shorter than the constant name.
     */
    public static final String KEY_IS_AD_EMPTY = "is_empty";
    public static final String KEY_LOAD_TO_EXPOSE_TIME = "load_to_expose_time";
    /**
     * These timing keys carry no unit in their value.
     */
    public static final String KEY_LOAD_TO_GET_TIME = "load_to_get_time";

    public static final String ADX_AD_LOAD_FAIL_STR = "adx_ad_load_fail_str";
    public static final String ADPLACE_CLICK = "adplace_click";
    public static final String ADPLACE_IMP   = "adplace_imp";
    public static final String ADPLACE_TYPE   = "adplace_type";
    public static final String PAGE_LOAD_EVENT_START   = "page_load_event_start";
    /**
     * The page load start and finish values differ only in their last word.
     */
    public static final String PAGE_LOAD_EVENT_FINISH   = "page_load_event_finish";

    //dobrowser
    public static final String CLICK_DBROWSER_SETTING = "click_dbrowser_setting";
    /**
     * The dbrowser setting values are an imp/click pair, and dbrowser_click_position below adds a
     * position key.
     */
    public static final String IMP_DBROWSER_SETTING = "imp_dbrowser_setting";
    public static final String CLICK_POSITION = "click_position";
    public static final String ADX_AD_TYPE = "adx_ad_type";
    public static final String NEWSFEED_STATUS = "newsfeed_status";
    public static final String FUNCTION_NAME = "function_name";
    public static final String DBROWSER_CLICK_POSITION = "dbrowser_click_position";
    public static final String LOAD_FEEDS_CARD         = "load_feeds_card";

    /**
     * The KEY_-prefixed values from here on are single lower-case words.
     */
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_FILE = "file";
    /**
     * Equal to URL, which also has the value url, so both constants write the same map key.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_SUFFIX = "suffix";
    /**
     * Equal to TYPE, so KEY_TYPE and TYPE are interchangeable as keys.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_SIZE = "size";
    public static final String KEY_SHARPNESS = "sharpness";

    public static final String KEY_UPDATE_RESULT = "update_result";
    public static final String UPDATE_SUCCESS = "update_result";
    public static final String UPDATE_SOURCE = "update_source";
    /**
     * The value is dial_source. DIAL_TYPE below is the matching key for dial type.
     */
    public static final String DIAL_SOURCE = "dial_source";

    public static final String TAB_NAME = "tab_name";

    public static final String CLONE_APP = "clone_app";

    public static final String CLICK_AUTO_UPDATE = "click_auto_update";
    public static final String CLICK_INAPP_UPDATE = "click_inapp_update";
    /**
     * The inapp update values are an imp/click pair, and auto update has only a click value.
     */
    public static final String IMP_INAPP_UPDATE = "imp_inapp_update";

    //下载视频
    public static final String DOWNLOAD_COMPLETE = "download_complete";

    public static final String REFRESH_TYPE = "refresh_type";
    public static final String REFRESH_FAIL_TYPE = "refresh_fail_type";
    public static final String REFRESH_FAIL_CHANNEL = "refresh_fail_channel";
    public static final String REFRESH_FAIL = "refresh_fail";
    /**
     * Same value as OP, op, so either constant writes the same key.
     */
    public static final String KEY_OP = "op";

    /**
     * The value is page, a single-word key like the other KEY_ constants.
     */
    public static final String KEY_PAGE = "page";

    public static final String INLINE_PLAY = "inline_play";

    public static final String VIDEO_DETAIL_ACTION = "video_detail_action";

    public static final String CONTENT_PUBLISHER = "content_publisher";

    public static final String MI_PUSH_REGID = "mi_push_regid";

    /**
     * The value is push_click, with no mi_ prefix, unlike MI_PUSH_REGID above, whose value is
     * mi_push_regid.
     */
    public static final String MI_PUSH_CLICKED = "push_click";
    /**
     * The value is push_receive, also without the mi_ prefix.
     */
    public static final String MI_PUSH_ARRIVED = "push_receive";
    public static final String APPSTART_SOURCE = "appstart_source";

    public static final String DBROWSER_NOT_ASK = "dbrowser_not_ask";

    public static final String DIAL_TYPE = "dial_type";


    public static final String PLAY_MODEL = "play_model";
    /**
     * The play_model and play_type keys differ only in their second word.
     */
    public static final String PLAY_TYPE = "play_type";

    public static final String DETAIL_VIDEO_PLAY_PAUSE = "detail_video_play_pause";
    public static final String DETAIL_VIDEO_PLAY_RESUME = "detail_video_play_resume";
    public static final String DETAIL_VIDEO_PLAY_FINISH = "detail_video_play_finish";
    /**
     * The value is data_interface, which shares no wording with the constant name.
     */
    public static final String UPDATE_DATA_INTERFACE = "data_interface";

    public static final String TERMS_AGREE = "terms_agree";
    /**
     * The terms values come as a pair: terms_agree and terms_result.
     */
    public static final String TERMS_RESULT = "terms_result";
    public static final String MODE_SWITCH = "mode_switch";
    public static final String RATE_GUIDE = "rate_guide";

    public static final String CLICK_CLOSE_ALL_EVENT = "click_close_all_event";
    public static final String EDIT_SPEED_DIAL = "edit_speed_dial";
    public static final String DEFAULT_BROWSER_SET = "default_browser_set";
    /**
     * The default browser values are a set value and a name key.
     */
    public static final String DEFAULT_BROWSER_NAME = "default_browser_name";

    public static final String CLICK_FAB_DOWNLOAD_BUTTON = "click_fab_download_button";
    /**
     * The FAB download values use show_ rather than imp_ as the counterpart to click_.
     */
    public static final String SHOW_FAB_DOWNLOAD_BUTTON = "show_fab_download_button";

    public static final String KEY_PLACEMENT_ID = "placement_id";

    /**
     * Stores any input, including null, with no empty check, unlike the search setters.
     */
    public static void setDialogGuideFrom(String from) {
        mDialogGuidePlace = from;
    }

    /**
     * Returns the value stored by setDialogGuideFrom, or null if nothing has been set yet.
     */
    public static String getDialogGuidePlace() {
        return mDialogGuidePlace;
    }

    private static String mDialogGuidePlace;

    public static final String IMP_VOICE_SEARCH = "imp_voice_search";
    /**
     * The voice search values close the catalogue as another imp_/click_ pair.
     */
    public static final String CLICK_VOICE_SEARCH = "click_voice_search";
}

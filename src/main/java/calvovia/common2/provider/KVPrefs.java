/*
 * Stores the app's simple settings and flags in one private SharedPreferences file named kv_prefs,
 * through static getter/setter pairs that each use a fixed key and return a default when the key
 * is absent. initialize must run before any accessor that reads sPrefs, or that accessor throws
 * NullPointerException. Writes use apply(), so the in-memory value changes at once and the disk
 * write happens in the background. Some keys are built from LanguageUtil.region or a version code,
 * three checks compare stored timestamps against a time window, and generic put/get/remove helpers
 * let callers use any key.
 */
package calvovia.common2.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import calvovia.common.util.LanguageUtil;
import calvovia.common2.utils.PreferenceKeys;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * KV(Key-Value) preference: primitive type data.
 */
public class KVPrefs implements PreferenceKeys {
    /**
     * Fallback media configuration returned by getMediaFeatureConfig until a value is stored. It
     * is a JSON object with a default play type, a default player type, and four host-suffix lists
     * that pick the inline or player mode for matching pages. Callers parse it as JSON, so any
     * edit must stay valid JSON.
     */
    public static final String DEFAULT_MEDIA_FEATURE = "{\"default_play_type\": 0,"
            + "\"native_inline\": [],"
            + "\"chromium_inline\": [\".miui.com\",\".mi.com\",\".xiaomi.com\",\"mibrowser:home\",\".youku.com\",\".acfun.cn\",\".bilibili.com\",\"open.toutiao.com\",\"sv.baidu.com\"],"
            + "\"default_webmediaplayer_type\": \"MIUI\","
            + "\"miui_webmediaplayer\": [],"
            + "\"blink_webmediaplayer\": [\".zee5.com\"]}";
    private static final String SHARED_PREFERENCES_FILE_NAME = "kv_prefs";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. This fits in an int before the cast to long. It is the
     * fixed window for the daily checks and the default for getVersionUpdateInterval.
     */
    private static final long UPDATE_INTERVAL = (long) (1000 * 60 * 60 * 24);//24 hours
    /**
     * The single shared store used by nearly every method here. It stays null until initialize
     * runs.
     */
    private static SharedPreferences sPrefs;
    /**
     * Base64 text for the built-in JSON whitelist that getJSDownloaderWhiteList decodes when no
     * list has been saved yet.
     */
    private static final String JS_DOWNLOAD_WHITE_LIST = "eyJ3aGl0ZUxpc3QiOlsiaW5zdGFncmFtLmNvbSIsImZhY2Vib29rLmNvbSIsInR3aXR0ZXIuY29t\n" +
            "IiwidmsuY29tIiwieG54eC50diIsInhueHguY29tIiwieHZpZGVvcy5jb20iLCJwcm9uaHViLmNv\n" +
            "bSIsInBvcm5odWIuY29tIiwicG9ybmFkb28uY29tIiwiZGFpbHltb3Rpb24uY29tIl19" + "\n";

    /**
     * Call this once, with any Context, before using the other accessors; a later call replaces
     * the shared instance. MODE_PRIVATE keeps the file to this app, and MODE_MULTI_PROCESS asks
     * the platform to reload it when another process has changed it.
     */
    public static void initialize(Context context) {
        sPrefs = context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Gives callers the raw store, for example to register listeners or read keys that have no
     * accessor here. It returns null before initialize.
     */
    public static SharedPreferences getPreferences() {
        return sPrefs;
    }

    private KVPrefs() {
    }


    /**
     * Takes its value from HomePageSettingBean, not from this file, so setCurrentMiuiHomePosition
     * does not change what this returns.
     */
    public static int getMiuiHomePosition() {
        return HomePageSettingBean.getHomePageStyle();
    }

    public static void setCurrentMiuiHomePosition(int position) {
        sPrefs.edit().putInt("pref_current_miui_home_position", position).apply();
    }

    private static int getCurrentMiuiHomePosition() {
        return 0;
    }

    public static int getFirstMiuiHomePageFlag() {
        return sPrefs.getInt("pref_is_first_show_miui_home_page", 0);
    }

    public static void setFirstMiuiHomePageFlag(int firstShow) {
        sPrefs.edit().putInt("pref_is_first_show_miui_home_page", firstShow).apply();
    }

    public static String getPreferredHomepage() {
        return sPrefs.getString("pref_preferred_homepage", "");
    }

    public static void setPreferredHomepage(String homepage) {
        sPrefs.edit().putString("pref_preferred_homepage", homepage).apply();
    }

    public static String getLastReceivedHomepage() {
        return sPrefs.getString("pref_last_received_homepage", "");
    }

    public static void setLastReceivedHomepage(String lastReceivedHomepage) {
        sPrefs.edit().putString("pref_last_received_homepage", lastReceivedHomepage).apply();
    }

    /**
     * Returns -1 when nothing has been recorded, so callers can tell that case apart from a real
     * epoch-millisecond time.
     */
    public static long getLastReceivedHomepageTime() {
        return sPrefs.getLong("pref_last_received_homepage_time", -1);
    }

    public static void setLastReceivedHomepageTime(long time) {
        sPrefs.edit().putLong("pref_last_received_homepage_time", time).apply();
    }

    public static boolean wasLastTabMiuiHome() {
        return true;
    }

    public static void setLastTabMiuiHome(boolean wasMiuiHome) {
        sPrefs.edit().putBoolean("last_tab_miuihome", wasMiuiHome).apply();
    }

    /**
     * Returns 1 when unset, so a first launch counts as having one tab.
     */
    public static int getLastTabsCount() {
        return sPrefs.getInt("last_tabs_count", 1);
    }

    public static void setLastTabsCount(int tabsCount) {
        sPrefs.edit().putInt("last_tabs_count", tabsCount).apply();
    }

    public static int getReadmodeOrientation() {
        return sPrefs.getInt("pref_readmode_orientation",
                1);
    }

    public static void setReadmodeOrientation(int orientation) {
        sPrefs.edit().putInt("pref_readmode_orientation", orientation).apply();
    }


    /**
     * Returns -1 when the user has not picked a theme. Callers must treat -1 as "use the default"
     * rather than as an index.
     */
    public static int getReadmodeThemePosition() {
        return sPrefs.getInt("pref_readmode_theme_position", -1);
    }

    public static void setReadmodeThemePosition(int position) {
        sPrefs.edit().putInt("pref_readmode_theme_position", position).apply();
    }

    public static int getReadmodeTextSize() {
        return sPrefs.getInt("pref_readmode_text_size", -1);
    }

    public static void setReadmodeTextSize(int size) {
        sPrefs.edit().putInt("pref_readmode_text_size", size).apply();
    }

    public static boolean isNeedShowIncognitoTip() {
        return sPrefs.getBoolean("pref_show_incognito_tip", true);
    }

    public static void setNeedShowIncognitoTip(boolean needShow) {
        sPrefs.edit().putBoolean("pref_show_incognito_tip", needShow).apply();
    }

    public static void setNeedShowPrivacyAlert(boolean needShow) {
        sPrefs.edit().putBoolean("pref_need_show_privacy_alert", needShow).apply();
    }

    public static boolean isNeedShowPrivacyAlert() {
        return sPrefs.getBoolean("pref_need_show_privacy_alert", true);
    }

    public static boolean isNeedShowGuidePage() {
        return false;
    }

    public static void setNeedShowGuidePage(boolean needShow) {
        sPrefs.edit().putBoolean("need_show_guide_page", needShow).apply();
    }

    public static void setNeedShowHasWifiAlertDialog(boolean needShow) {
        sPrefs.edit().putBoolean("pref_need_show_has_wifi_alert", needShow).apply();
    }

    public static boolean isNeedShowHasWifiAlertDialog() {
        return sPrefs.getBoolean("pref_need_show_has_wifi_alert", true);
    }

    public static boolean isNeedShowUseCellularNetWorkAlertDialog() {
        return sPrefs.getBoolean("pref_need_show_use_cellular_network_alert", true);
    }

    public static void setNeedShowUseCellularNetWorkAlertDialog(boolean needShow) {
        sPrefs.edit().putBoolean("pref_need_show_use_cellular_network_alert", needShow).apply();
    }

    /**
     * The height is stored separately for each orientation. -1 means not yet measured, and the
     * landscape getter uses the same sentinel.
     */
    public static int getPortraitSoftKeyboardHeight() {
        return sPrefs.getInt("soft_keyboard_height_portrait", -1);
    }

    public static void setPortraitSoftKeyboardHeight(int height) {
        sPrefs.edit().putInt("soft_keyboard_height_portrait", height).apply();
    }

    public static int getLandscapeSoftKeyboardHeight() {
        return sPrefs.getInt("soft_keyboard_height_landscape", -1);
    }

    public static void setLandscapeSoftKeyboardHeight(int height) {
        sPrefs.edit().putInt("soft_keyboard_height_landscape", height).apply();
    }

    /**
     * A null set removes the key, because SharedPreferences treats a null value that way. The
     * getter then returns null again.
     */
    public static void setAppForwardBlackList(Set<String> set) {
        sPrefs.edit().putStringSet("pref_app_forward_black_list", set).apply();
    }

    /**
     * Returns null when nothing is stored, so callers must check for null. The platform's rules
     * say the returned set must not be modified in place.
     */
    public static Set<String> getAppForwardBlackList() {
        return sPrefs.getStringSet("pref_app_forward_black_list", null);
    }

    public static void setAppForwardWhiteList(Set<String> set) {
        sPrefs.edit().putStringSet("pref_app_forward_white_list", set).apply();
    }

    public static Set<String> getAppForwardWhiteList() {
        return sPrefs.getStringSet("pref_app_forward_white_list", null);
    }

    public static void setMediaFeatureConfig(String string) {
        sPrefs.edit().putString("pref_media_feature_global", string).apply();
    }

    public static String getMediaFeatureConfig() {
        // When nothing is stored, returns the built-in DEFAULT_MEDIA_FEATURE JSON, so callers
        // always get parseable text unless a bad value was saved.
        return sPrefs.getString("pref_media_feature_global", DEFAULT_MEDIA_FEATURE);
    }

    public static void setPwaWhiteLinks(Set<String> whiteLinks) {
        sPrefs.edit().putStringSet("pwa_white_links", whiteLinks).apply();
    }

    public static Set<String> getPwaWhiteLinks() {
        return sPrefs.getStringSet("pwa_white_links", null);
    }

    public static void setDomainPattern(String jsonString) {
        sPrefs.edit().putString("pref_domain_pattern", jsonString).apply();
    }

    public static String getDomainPattern() {
        // Returns null, not an empty string, when no pattern JSON has been saved.
        return sPrefs.getString("pref_domain_pattern", null);
    }

    /**
     * Stamps the current wall-clock time; the getter returns 0 until this is first called.
     */
    public static void setDayActiveTime() {
        sPrefs.edit().putLong("pref_day_active_time", System.currentTimeMillis()).apply();
    }

    public static long getDayActiveTime() {
        return sPrefs.getLong("pref_day_active_time", 0);
    }

    public static boolean isDefaultCacheDataCopied() {
        return sPrefs.getBoolean("pref_default_cache_data_copied", false);
    }

    public static void setDefaultCacheDataCopied(boolean copied) {
        sPrefs.edit().putBoolean("pref_default_cache_data_copied", copied).apply();
    }

    public static int getAdblockStatisticsCounts() {
        return sPrefs.getInt("adblock_statistics_counts", 0);
    }

    public static void setAdblockStatisticsCounts(int countValue) {
        sPrefs.edit().putInt("adblock_statistics_counts", countValue).apply();
    }

    public static boolean isLastTabNavGridMode() {
        return sPrefs.getBoolean("is_last_tab_nav_mode_grid", false);
    }

    public static void setLastTabNavModeGrid(boolean isLastTabNavModeGrid) {
        sPrefs.edit().putBoolean("is_last_tab_nav_mode_grid", isLastTabNavModeGrid).apply();
    }

    /**
     * Reads and clears the flag in one step. The first call returns true and writes false, and
     * every later call returns false. Calling it just to peek uses up the one-time tip.
     */
    public static boolean getShowToolbarTipWindow() {
        boolean show = sPrefs.getBoolean("pref_show_bottom_bar_tips_window", true);
        if (show) {
            sPrefs.edit().putBoolean("pref_show_bottom_bar_tips_window", false).apply();
        }
        return show;
    }

    public static void setSuggestDeleteIconInterval(long interval) {
        sPrefs.edit().putLong("suggest_delete_icon_interval", interval).apply();
    }

    public static long getSuggestDeleteIconInterval() {
        // 864,000,000 ms is ten times 86,400,000, which is ten days, used until a server-supplied
        // interval is stored.
        return sPrefs.getLong("suggest_delete_icon_interval", 864000000L);
    }

    public static void putString(String key, String value) {
        // Unlike the other generic writers, this only ignores a null key, so an empty-string key
        // is still written.
        if (key == null) {
            return;
        }
        // An all-whitespace value such as "   " becomes null. The editor then removes the key, so
        // a later getString returns the caller's default.
        if (value != null && value.trim().length() == 0) {
            value = null;
        }

        sPrefs.edit().putString(key, value).apply();
    }

    public static boolean isBackgroudChecked() {
        // True only when the last background check lies within the configurable update interval
        // and is not in the future. With interval 86,400,000, stored 1,000,000 and now 50,000,000,
        // the elapsed time is 49,000,000, so the result is true. With stored 0 it is false. A
        // stored time after now, as after a clock moved back, also gives false, which forces a new
        // check.
        return System.currentTimeMillis() - getBackgroudCheckTime() <= getVersionUpdateInterval()
                && getBackgroudCheckTime() <= System.currentTimeMillis();
    }

    public static long getBackgroudCheckTime() {
        return sPrefs.getLong("pref_key_backgroud_check_time", 0);
    }

    public static void setBackgroundCheckTime(long backgroundTime) {
        sPrefs.edit().putLong("pref_key_backgroud_check_time", backgroundTime).apply();
    }

    public static boolean isActiveCheckedToday() {
        // Uses a rolling 24-hour window from the stored time, not a calendar day. A check at 23:00
        // still counts at 22:59 the next day.
        return System.currentTimeMillis() - getActiveCheckTime() <= UPDATE_INTERVAL
                && getActiveCheckTime() <= System.currentTimeMillis();
    }

    public static long getActiveCheckTime() {
        return sPrefs.getLong("pref_key_active_check_time", 0);
    }

    public static void setActiveCheckTime(long activeCheckTime) {
        sPrefs.edit().putLong("pref_key_active_check_time", activeCheckTime).apply();
    }

    public static boolean isShowUpdateDialogToday() {
        // Same rolling 24-hour rule as isActiveCheckedToday, applied to the time the update dialog
        // was last shown.
        return System.currentTimeMillis() - getShowUpdateDialogTime() <= UPDATE_INTERVAL
                && getShowUpdateDialogTime() <= System.currentTimeMillis();
    }

    public static long getShowUpdateDialogTime() {
        return sPrefs.getLong("pref_key_show_update_dialog", 0);
    }

    public static void setShowUpdateDialogTime(long pShowUpdateDialogTime) {
        sPrefs.edit().putLong("pref_key_show_update_dialog", pShowUpdateDialogTime).apply();
    }

    public static long getDownloadApkDiffFileId(long versionCode) {
        // The key includes the version code. Version 120 uses "pref_key_diff_file_120", so each
        // version keeps its own download id, and -1 means none recorded. getDownloadApkAllFileId
        // follows the same scheme with "pref_key_all_file_".
        return sPrefs.getLong("pref_key_diff_file_" + versionCode, -1);
    }

    public static void setDownloadApkDiffFileId(long versionCode, long downloadApkDiffFileId) {
        sPrefs.edit().putLong("pref_key_diff_file_" + versionCode, downloadApkDiffFileId).apply();
    }

    public static long getDownloadApkAllFileId(long versionCode) {
        return sPrefs.getLong("pref_key_all_file_" + versionCode, -1);
    }

    public static void setDownloadApkAllFileId(long versionCode, long downloadApkAllFileId) {
        sPrefs.edit().putLong("pref_key_all_file_" + versionCode, downloadApkAllFileId).apply();
    }

    public static void setSkipUpdateVersion(int version) {
        sPrefs.edit().putInt("pref_key_skip_update_version", version).apply();
    }

    public static int getSkipUpdateVersion() {
        // Returns -1 when the user has not chosen to skip any version.
        return sPrefs.getInt("pref_key_skip_update_version", -1);
    }

    public static void setVersionUpdateInterval(long interval) {
        sPrefs.edit().putLong("pref_key_version_update_interval", interval).apply();
    }

    public static long getVersionUpdateInterval() {
        // Returns the 24-hour UPDATE_INTERVAL until another interval is stored. isBackgroudChecked
        // reads this value, so changing it widens or narrows that window.
        return sPrefs.getLong("pref_key_version_update_interval", UPDATE_INTERVAL);
    }

    public static void setIsAvtiveCheck(boolean isAvtiveCheck) {
        sPrefs.edit().putBoolean("pref_key_is_active_check", isAvtiveCheck).apply();
    }

    public static boolean isActiveCheck() {
        return sPrefs.getBoolean("pref_key_is_active_check", false);
    }

    public static void setAppLastPausedTime(long appLastPausedTime) {
        sPrefs.edit().putLong("pref_app_last_paused_time", appLastPausedTime).apply();
    }

    public static long getAppLastPausedTime() {
        // With nothing stored, this returns the current time, so an elapsed-since-pause
        // calculation gives about zero instead of a huge value.
        return sPrefs.getLong("pref_app_last_paused_time", System.currentTimeMillis());
    }

    public static void setFullscreenHostWhiteList(String config) {
        sPrefs.edit().putString("pref_fullscreen_host_white_list", config).apply();
    }

    public static String getFullscreenHostWhiteList() {
        // Returns null when no whitelist config has been saved; callers parse the string
        // themselves.
        return sPrefs.getString("pref_fullscreen_host_white_list", null);
    }

    public static void setHideInfoFlow(int status) {
        // The key holds LanguageUtil.region and LanguageUtil.info, so each region/info pair keeps
        // its own flag. Status 1 stores false, meaning not hidden, and any other status stores
        // true.
        sPrefs.edit().putBoolean("pref_hide_info_flow_" + LanguageUtil.region + "_" + LanguageUtil.info
                , status != 1).apply();
    }

    public static boolean isHideInfoFlow() {
        // Decided by HomePageSettingBean's news-feed status: 1 means the feed is shown, and any
        // other value means it is hidden.
        return HomePageSettingBean.getNewsFeedStatus() != 1;
    }

    public static String getLastShownSplashHash() {
        // Returns null until a splash hash has been recorded, so the first splash never matches a
        // stored hash.
        return sPrefs.getString("pref_last_show_splash_hash", null);
    }

    public static void setLastShownSplashHash(String lastShownSplash) {
        sPrefs.edit().putString("pref_last_show_splash_hash", lastShownSplash)
                .apply();
    }

    public static boolean getFlingOnBorderGestureTipsShown() {
        return sPrefs.getBoolean("pref_fling_on_border_gesture_tips_shown", false);
    }

    public static void setFlingOnBorderGestureTipsShown(boolean shown) {
        sPrefs.edit().putBoolean("pref_fling_on_border_gesture_tips_shown", shown).apply();

    }

    public static long getPushRegisterTime() {
        return sPrefs.getLong("pref_push_register_time", 0);
    }

    public static void setPushRegisterTime(long time) {
        sPrefs.edit().putLong("pref_push_register_time", time).apply();
    }

    public static long getNotificationTrackTime() {
        return sPrefs.getLong("pref_notification_track_time", 0);
    }

    public static void setNotificationTrackTime(long time) {
        sPrefs.edit().putLong("pref_notification_track_time", time).apply();
    }

    /**
     * 是否用户已经授权可以联网
     *
     * @return true：用户可以联网
     */
    public static boolean isAuthorizedVoice() {
        return sPrefs.getBoolean("authorized_voice_networking", false);
    }

    /**
     * 设置用户的授权
     *
     * @param authorized ：true：用户已经授权联网
     */
    public static void setAuthorizedVoice(boolean authorized) {
        sPrefs.edit().putBoolean("authorized_voice_networking", authorized).apply();
    }

    public static void setLanguageConfig(@NonNull String jsonString) {
        // The key includes the current LanguageUtil.region, so each region keeps its own JSON.
        // After a region change the getter reads a different key and may return empty.
        sPrefs.edit().putString("language_config_json_" + LanguageUtil.region, jsonString).apply();
    }

    public static String getLanguageConfig() {
        String key = "language_config_json_" + LanguageUtil.region;
        // Returns "" when this region has no stored config, so callers must check for empty before
        // parsing.
        String json = sPrefs.getString(key, "");
        return json;
    }

    public static long getLastCheckUpdateTime() {
        return sPrefs.getLong("last_check_update_time", 0);
    }

    public static void setLastCheckUpdateTime(long time) {
        sPrefs.edit().putLong("last_check_update_time", time).apply();
    }

    public static void setAmazonAssistantEnable(boolean isEnable) {
        sPrefs.edit().putBoolean("amazon_assistant_switch", isEnable).apply();
    }

    public static boolean isAmazonAssistantEnable() {
        return sPrefs.getBoolean("amazon_assistant_switch", false);
    }

    public static void setCloseBannerTimeStamp(long timestamp) {
        sPrefs.edit().putLong("hide_banner_time_stamp", timestamp).apply();
    }

    public static long getCloseBannerTimeStamp() {
        return sPrefs.getLong("hide_banner_time_stamp", 0);
    }

    public static void setSlideVideoFirstPlay(boolean isFirst) {
        sPrefs.edit().putBoolean("pref_is_slide_video_first_play", isFirst).apply();
    }

    public static boolean isSlideVideoFirstPlay() {
        // Defaults to true, so the first slide-video play is treated as first until something
        // stores false.
        return sPrefs.getBoolean("pref_is_slide_video_first_play", true);
    }

    public static void setSlideVideoThirdAppUrl(String playUrl) {
        sPrefs.edit().putString("pref_slide_video_third_app_url", playUrl).apply();
    }

    public static String getSlideVideoThirdAppUrl() {
        return sPrefs.getString("pref_slide_video_third_app_url", null);
    }

    public static void setIncongnitoClicked() {
        // Only sets the flag to true. No accessor here clears it, but the generic remove with this
        // key does.
        sPrefs.edit().putBoolean("incongnito_has_clicked", true).apply();
    }

    public static boolean isIncongnitoHasClicked() {
        return sPrefs.getBoolean("incongnito_has_clicked", false);
    }

    public static void setJSDownloaderConfigEnable(boolean enable) {
        sPrefs.edit().putBoolean("js_downloader_config_enable", enable).apply();
    }

    public static boolean isJSDownloaderConfigEnable() {
        // Enabled by default when no config has been received.
        return sPrefs.getBoolean("js_downloader_config_enable", true);
    }

    public static int getJSDownloaderVersion() {
        return sPrefs.getInt("js_downloader_version", 0);
    }

    public static void setJSDownloaderVersion(int version) {
        sPrefs.edit().putInt("js_downloader_version", version).apply();
    }

    public static void setJSDownloaderWhiteList(Set<String> set) {
        sPrefs.edit().putStringSet("js_downloader_white_list", set).apply();
    }

    public static Set<String> getJSDownloaderWhiteList() {
        Set<String> set = sPrefs.getStringSet("js_downloader_white_list", null);
        // A missing or empty stored set both fall back to the built-in list, so saving an empty
        // set cannot clear the whitelist.
        if (set == null || set.size() == 0) {
            set = new HashSet<>();
            try {
                // Flag 0 is Base64.DEFAULT. The decoded text must be a JSON object with a
                // "whiteList" array of host strings.
                String jsonStr = new String(Base64.decode(JS_DOWNLOAD_WHITE_LIST, 0));
                // optJSONArray returns null if the key is missing. The loop then throws, the catch
                // below handles it, and an empty set is returned.
                JSONArray array = new JSONObject(jsonStr).optJSONArray("whiteList");
                for (int i = 0; i < array.length(); i++) {
                    set.add(array.getString(i));
                }
                // Saves the decoded list so later calls read it from the store instead of decoding
                // again. If parsing fails partway, nothing is saved and the next call tries again.
                setJSDownloaderWhiteList(set);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return set;
    }

    public static void setH123WhiteList(Set<String> set) {
        sPrefs.edit().putStringSet("h123_whitelist", set).apply();
    }

    public static Set<String> getH123WhiteList() {
        // Returns null when no list has been received; callers must handle null.
        return sPrefs.getStringSet("h123_whitelist", null);
    }

    public static boolean needShowDownloaderGuide() {
        // Defaults to true, so the guide shows until setDownloaderGuideShowed(true) stores false.
        return sPrefs.getBoolean("need_show_downloader_guide", true);
    }

    public static void setDownloaderGuideShowed(boolean hasShow) {
        // Stores the opposite of the argument, because the key records whether the guide still
        // needs showing.
        sPrefs.edit().putBoolean("need_show_downloader_guide", !hasShow).apply();
    }

    public static void remove(String key) {
        // Removing a key that is not present has no effect.
        sPrefs.edit().remove(key).apply();
    }

    public static void remove(String... key) {
        // Puts all removals into one editor, so they are applied together by a single apply()
        // rather than one write per key.
        SharedPreferences.Editor editor = sPrefs.edit();
        for (String s : key) {
            editor.remove(s);
        }
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        // TextUtils.isEmpty rejects both null and "", so nothing is written for either. putInt and
        // putLong use the same guard.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // If the key holds a different stored type, SharedPreferences throws ClassCastException.
        // The same applies to getInt, getString and getLong.
        return sPrefs.getBoolean(key, defValue);
    }

    public static void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        sPrefs.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sPrefs.getInt(key, defValue);
    }

    public static String getString(String key, String pReferredProfile) {
        // The second argument is only the default returned when the key is absent.
        return sPrefs.getString(key, pReferredProfile);
    }

    public static void putLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        sPrefs.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sPrefs.getLong(key, defValue);
    }

    public static boolean isLocalQuickLinkHasUpdated() {
        return sPrefs.getBoolean("local_quicklink_has_updated", false);
    }

    public static void setLocalQuickLinkHasUpdated(boolean hasUpdated) {
        sPrefs.edit().putBoolean("local_quicklink_has_updated", hasUpdated).apply();
    }

    public static boolean isAutoShowTranslateTips() {
        return sPrefs.getBoolean("auto_show_translate_tips", true);
    }

    public static void setAutoShowTranslateTips(boolean isAutoShow) {
        sPrefs.edit().putBoolean("auto_show_translate_tips", isAutoShow).apply();
    }

    public static boolean isHomeTabInLast() {
        return sPrefs.getBoolean("home_tab_in_last", true);
    }

    public static void setHomeTabInLast(boolean isHomeTabNeedHold) {
        sPrefs.edit().putBoolean("home_tab_in_last", isHomeTabNeedHold).apply();
    }

    public static boolean needShowDownloadRefreshGuide() {
        return false;
    }

    public static void setDownloadRefreshGuided() {
        sPrefs.edit().putBoolean("down_list_refresh_guide", false).apply();
    }

    public static boolean needShowDefaultBrowserGuideForDownload() {
        // Defaults to false, so the download guide appears only after
        // setShowDefaultBrowserGuideForDownload(true).
        return sPrefs.getBoolean("show_default_browser_guide_for_download", false);
    }

    public static void setShowDefaultBrowserGuideForDownload(boolean show) {
        sPrefs.edit().putBoolean("show_default_browser_guide_for_download", show).apply();
    }

    public static boolean canShowDefaultBrowserGuideForFirst() {
        // Defaults to true, so the first-open guide is allowed until something stores false.
        return sPrefs.getBoolean("first_open_for_default_browser", true);
    }

    public static void setShowDefaultBrowserGuideForFirst(boolean show) {
        sPrefs.edit().putBoolean("first_open_for_default_browser", show).apply();
    }

    public static void setDownloadReddotList(Set<String> pids) {
        // Stores the ids whose red-dot badge is pending. The getter returns null when nothing is
        // stored.
        sPrefs.edit().putStringSet("download_reddot_id_list", pids).apply();
    }

    public static Set<String> getDownloadReddotList() {
        return sPrefs.getStringSet("download_reddot_id_list", null);
    }

    public static void setLastLanguage(String language) {
        sPrefs.edit().putString("last_language", language).apply();
    }

    public static String getLastLanguage() {
        // Returns "" when no language has been recorded, so comparing it with the current language
        // reports a change on first run.
        return sPrefs.getString("last_language", "");
    }

    public static void setYoutubeAccountAvatar(String avatarUrl) {
        sPrefs.edit().putString("youtube_account_avatar", avatarUrl).apply();
    }

    public static String getYoutubeAccountAvatar() {
        // The account avatar URL and the account name both return null when no account data has
        // been saved.
        return sPrefs.getString("youtube_account_avatar", null);
    }

    public static void setYoutubeAccountName(String accountName) {
        sPrefs.edit().putString("youtube_account_name", accountName).apply();
    }

    public static String getYoutubeAccountName() {
        return sPrefs.getString("youtube_account_name", null);
    }

    public static String getReportNewsFeedType() {
        // Returns "" when nothing has been stored yet.
        return sPrefs.getString("report_news_feed_type", "");
    }

    public static void setReportNewsFeedType(String type) {
        sPrefs.edit().putString("report_news_feed_type", type).apply();
    }

    public static void setIframeHijackWhiteList(String config) {
        sPrefs.edit().putString("pref_iframe_hijack_white_list", config).apply();
    }

    public static String getIframeHijackWhiteList() {
        // Returns null when no iframe whitelist config has been saved; callers parse the string
        // themselves.
        return sPrefs.getString("pref_iframe_hijack_white_list", null);
    }

}

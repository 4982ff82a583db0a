/*
 * Persists homepage settings and timestamps in one private SharedPreferences file and answers
 * timing questions from them. initialize must run before any method that reads sPrefs without a
 * null check, and only some methods check. Server-sent JSON is either stored raw or split into
 * per-key entries. The is and should methods compare the current time with stored timestamps and
 * intervals. Banner state is kept per banner type as a show flag, a hash, a type, a scale and a
 * set of dismissed hash_timestamp entries that expire after DELETE_BANNER_INTERVAL.
 */
package calvovia.homepage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import calvovia.common.util.DateUtil;
import calvovia.common.util.NetworkUtil;
import calvovia.common2.utils.DeviceUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HomepagePrefs {

    private static final String PREF_FILE_NAME = "homepagecard";
    private static final String PREF_LAST_REFRESH_TIME = "pref_last_refresh_time_";
    private static final String PREF_DB_HAS_NEWS = "pref_db_has_news_";

    private static final String PREF_BANNER_PREFIX = "banner_";
    private static final String PREF_BANNER_HASH_PREFIX = "banner_hash_";
    private static final String PREF_BANNER_TYPE_PREFIX = "banner_type_";
    private static final String PREF_BANNER_HEIGHT_WIDTH_SCALE_PREFIX = "banner_width_height_scale_";
    private static final String PREF_BANNER_DELETED_PREFIX = "banner_delete_";

    private static SharedPreferences sPrefs;
    public static final String PREF_LAST_STOP_TIME = "pref_last_stop_time";
    private static final String PREF_HOME_PAGE_SITE_NUMBER = "home_page_site_number";
    private static final String PREF_HOME_PAGE_NEWS_NUMBER = "home_page_news_number";
    private static final String PREF_HOME_PAGE_SITE_RAW_SIZE = "home_page_site_raw_size";
    private static final String PREF_HOME_PAGE_RECOMMEND_NUMBER = "home_page_recommend_number";
    private static final String PREF_LOAD_TIME_SUFF = "homepage_load_time_";
    private static final String PREF_LAST_LOAD_TIME_SUFF = "homepage_last_load_time_";
    private static final String PREF_GUIDE_SHOW_TIMES = "pref_guide_show_times";
    private static final String PREF_LAST_FLOAT_LAYER_UPDATE_TIME = "pref_last_float_layer_update_time";
    private static final String PREF_FLOAT_LAYER_EXPIRES = "pref_float_layer_expires";
    private static final String PREF_FLOAT_LAYER_INTERVAL = "pref_float_layer_interval";
    private static final String PREF_FLOAT_LAYER_UPDATE_INTERVAL = "pref_float_layer_update_interval";
    private static final String PREF_FIRST_SHOW_NEWS_FEED = "pref_first_show_news_feed";
    /**
     * Twelve hours in milliseconds, 43,200,000, used as the fallback passed to
     * NetworkUtil.getTimeInterval.
     */
    private static final long DEFAULT_FLOAT_LAYER_UPDATE_INTERVAL = 12 * 60 * 60 * 1000;

    public static final String YELLOWPAGE_TOP_BANNER_KEY = "yl_top";
    public static final String YELLOWPAGE_MID_BANNER_KEY = "yl_mid";
    public static final String QUICKLINK_BANNER_KEY = "quicklink";
    public static final String YELLOWPAGE_SEARCH_BANNER_KEY = "yl_search";

    /**
     * 广告存活的时长5天
     */
    public static final long DELETE_BANNER_INTERVAL = 5 * 24 * 60 * 60 * 1000;

    private static final String PREF_LAUNCH_TIMES_FOR_LANGUAGE_CARD = "pref_launch_times_for_language_card";
    private static final String PREF_FIRST_SHOW_LANGUAGE_SELECTOR = "pref_first_show_language_selector";
    private static final String PREF_FIRST_SHOW_LANGUAGE_CARD = "pref_first_show_language_card";

    public static void initialize(Context context) {
        sPrefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getHomepageCardHeight(String cardName, String data, int scene, int defaultHeight) {
        // The key joins cardName, scene and data; for example "news", 2 and "top" give
        // "news2_top". Returns defaultHeight when nothing is stored.
        return sPrefs.getInt(cardName+scene+"_"+data, defaultHeight);
    }

    public static void setHomepageCardHeight(String cardName, String data, int scene, int height) {
        sPrefs.edit().putInt(cardName+scene+"_"+data, height).apply();
    }

    /**
     * Expects a JSON object mapping card types to load intervals in minutes, and stores each under
     * its own key. A "default" key becomes the fallback read by getHomepageCardDefaultLoadTime.
     * Any parse error ends the loop silently, and keys already written stay.
     */
    public static void setHomepageCardLoadTime(String json) {
        try {
            JSONObject data = new JSONObject(json);
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int time = data.getInt(key);
                sPrefs.edit().putInt(PREF_LOAD_TIME_SUFF +key, time).apply();
            }
        } catch (Exception e) {
        }
    }

    private static int getHomepageCardLoadTime(String cardType) {
        int defaultTime = getHomepageCardDefaultLoadTime();
        return sPrefs.getInt(PREF_LOAD_TIME_SUFF +cardType, defaultTime);
    }

    public static int getHomepageCardDefaultLoadTime() {
        // 30 minutes when no "default" value was ever stored.
        return sPrefs.getInt(PREF_LOAD_TIME_SUFF+"default", 30);
    }

    public static void setHomepageCardLastLoadTime(String cardType) {
        sPrefs.edit().putLong(PREF_LAST_LOAD_TIME_SUFF +cardType, System.currentTimeMillis()).apply();
    }

    private static long getHomepageCardLastLoadTime(String cardType) {
        return sPrefs.getLong(PREF_LAST_LOAD_TIME_SUFF+cardType, 0);
    }

    /**
     * True when more time than the card's interval has passed since setHomepageCardLastLoadTime. A
     * card never loaded has a last time of 0, so it always needs loading. Example: an interval of
     * 30 minutes gives 1,800,000 ms.
     */
    public static boolean isNeedHomepageCardLoad(String cardType) {
        long lastLoadTime = getHomepageCardLastLoadTime(cardType);
        long now = System.currentTimeMillis();
        int loadTime = getHomepageCardLoadTime(cardType);
        return now-lastLoadTime > loadTime*60*1000L;
    }

    public static void setHomepageSiteNumber(int number) {
        sPrefs.edit().putInt(PREF_HOME_PAGE_SITE_NUMBER, number).apply();
    }

    public static int getHomepageSiteNumber() {
        int defaultValue = 10;
        // Defaults to 10 sites, or 14 on tablets, until a number is stored.
        if (DeviceUtils.isTablet()) {
            defaultValue = 14;
        }
        return sPrefs.getInt(PREF_HOME_PAGE_SITE_NUMBER, defaultValue);
    }

    /**
     * Only ever writes true; nothing in this class clears the flag.
     */
    public static void setDbHasNews(String cardName, String scene) {
        sPrefs.edit().putBoolean(PREF_DB_HAS_NEWS+cardName+"_"+scene, true).apply();
    }

    public static boolean isDbHasNews(String cardName, String scene) {
        return sPrefs.getBoolean(PREF_DB_HAS_NEWS+cardName+"_"+scene, false);
    }

    public static void setLastRefreshTime(String cardName, String scene) {
        long time = System.currentTimeMillis();
        sPrefs.edit().putLong(PREF_LAST_REFRESH_TIME +cardName+"_"+scene, time).apply();
    }

    public static long getLastRefreshTime(String cardName, String scene) {
        // Unlike most getters, this tolerates an uninitialized sPrefs and returns 0.
        return sPrefs != null ? sPrefs.getLong(PREF_LAST_REFRESH_TIME +cardName+"_"+scene, 0) : 0;
    }

    /**
     * Writes today's date with getGuideShownTimes plus one. The first call on a new day therefore
     * stores 1 and drops the earlier day's count. If a put throws, whatever was already put is
     * still saved.
     */
    public static void recordGuideShowTimes() {
        int showTimes = getGuideShownTimes();
        JSONObject data = new JSONObject();
        try {
            data.put("date", DateUtil.getCurrentDate());
            data.put("times", showTimes+1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sPrefs.edit().putString(PREF_GUIDE_SHOW_TIMES, data.toString()).apply();
    }

    public static int getGuideShownTimes() {
        String curData = DateUtil.getCurrentDate();
        // The fallback entry carries a count of 0, so before the first record the method returns 0
        // on either branch.
        String info = sPrefs.getString(PREF_GUIDE_SHOW_TIMES, "{\"date\":\"1970-01-01\",\"times\":0}");
        try {
            JSONObject data = new JSONObject(info);
            String lastData = data.optString("date");
            // A count stored under any other date is treated as 0, so the counter restarts each
            // day.
            if (!TextUtils.equals(lastData, curData)) {
                return 0;
            } else {
                return data.optInt("times");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void setHomepageNewsNumber(int number) {
        sPrefs.edit().putInt(PREF_HOME_PAGE_NEWS_NUMBER, number).apply();
    }

    public static int getHomepageNewsNumber() {
        return sPrefs.getInt(PREF_HOME_PAGE_NEWS_NUMBER, 6);
    }

    public static void setHomepageRowSize(int size) {
        sPrefs.edit().putInt(PREF_HOME_PAGE_SITE_RAW_SIZE, size).apply();
    }

    public static int getHomepageRowSize() {
        // -1 means no row size was ever stored.
        return sPrefs.getInt(PREF_HOME_PAGE_SITE_RAW_SIZE, -1);
    }

    public static void setHomepageRecommendNumber(int num) {
        sPrefs.edit().putInt(PREF_HOME_PAGE_RECOMMEND_NUMBER, num).apply();
    }

    public static int getHomepageRecommendNumber() {
        return sPrefs.getInt(PREF_HOME_PAGE_RECOMMEND_NUMBER, 5);
    }

    public static void setBanner(String type, boolean value) {
        // Turning a banner off also removes its stored scale, type and hash, but leaves its
        // dismissed set in place.
        sPrefs.edit().putBoolean(PREF_BANNER_PREFIX + type, value).apply();

        if (!value) {
            sPrefs.edit().remove(PREF_BANNER_HEIGHT_WIDTH_SCALE_PREFIX + type).remove(PREF_BANNER_TYPE_PREFIX + type).remove(PREF_BANNER_HASH_PREFIX + type).apply();
        }
    }

    public static boolean showBanner(String type) {
        // A banner flagged to show is still hidden when one of its unexpired dismissed entries
        // carries the current banner hash.
        boolean show = sPrefs.getBoolean(PREF_BANNER_PREFIX + type, false);
        if (show) {
            Set<String> bannerSet = getDeleteBanner(type);
            if (bannerSet != null) {
                for (String s : bannerSet) {
                    String[] data = s.split("_");
                    // Entries have the form hash_timestamp. A hash containing an underscore splits
                    // into more than two parts. The scan stops at the first entry that does not
                    // split into exactly two parts.
                    if (data != null && data.length == 2) {
                        String hash = data[0];
                        if (TextUtils.equals(hash, getBannerHash(type))) {
                            show = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return show;
    }

    public static void deleteBanner(String type, String deleteItem) {
        // Appending the time makes each dismissal its own entry, so dismissing the same hash twice
        // stores two entries that expire separately.
        deleteItem = deleteItem + "_" + System.currentTimeMillis();
        Set<String> bannerSet = getDeleteBanner(type);
        if (bannerSet == null) {
            bannerSet = new HashSet<>(0);
        }
        bannerSet.add(deleteItem);
        sPrefs.edit().putStringSet(PREF_BANNER_DELETED_PREFIX + type, bannerSet).apply();
    }

    private static Set<String> getDeleteBanner(String type) {
        Set<String> bannerSet = sPrefs.getStringSet(PREF_BANNER_DELETED_PREFIX + type, null);
        if (bannerSet != null) {
            // The set from getStringSet is copied before editing, because SharedPreferences
            // requires that its returned set not be modified.
            bannerSet = new HashSet<>(bannerSet);
        }
        boolean commit = false;
        try {
            if (bannerSet != null) {
                Iterator<String> iterator = bannerSet.iterator();
                while (iterator.hasNext()) {
                    String value = iterator.next();
                    String[] data = value.split("_");
                    if (data != null && data.length == 2) {
                        String time = data[1];
                        long timeL = Long.valueOf(time);
                        // Entries older than DELETE_BANNER_INTERVAL are removed, and the pruned
                        // set is written back only when something was removed. A malformed entry
                        // ends the pruning. A non-numeric timestamp throws into the catch, and
                        // removals made before it are kept.
                        if (System.currentTimeMillis() - timeL > DELETE_BANNER_INTERVAL) {
                            iterator.remove();
                            commit = true;
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (commit) {
            sPrefs.edit().putStringSet(PREF_BANNER_DELETED_PREFIX + type, bannerSet).apply();
        }
        return bannerSet;
    }

    public static void setBannerHash(String type, String hash) {
        sPrefs.edit().putString(PREF_BANNER_HASH_PREFIX + type, hash).apply();
    }

    public static String getBannerHash(String type) {
        return sPrefs.getString(PREF_BANNER_HASH_PREFIX + type, "");
    }

    public static void setBannerHeightWidthScale(String type, float scale) {
        sPrefs.edit().putFloat(PREF_BANNER_HEIGHT_WIDTH_SCALE_PREFIX + type, scale).apply();
    }

    public static float getBannerHeightWidthScale(String type) {
        return sPrefs.getFloat(PREF_BANNER_HEIGHT_WIDTH_SCALE_PREFIX + type, 0f);
    }

    public static void setBannerType(String type, int bannerType) {
        sPrefs.edit().putInt(PREF_BANNER_TYPE_PREFIX + type, bannerType).apply();
    }

    public static int getBannerType(String type) {
        // Returns banner type 1 when none was stored.
        return sPrefs.getInt(PREF_BANNER_TYPE_PREFIX + type, 1);
    }

    public static final String PREF_INFOFLOW_REFRESH_TIME = "pref_infoflow_refresh_time";
    public static final String PREF_LAST_INFOFLOW_REFRESH_TIME = "pref_last_infoflow_refresh_time";
    public static final int INFOFLOW_REFRESH_TIME_DEFUALT = 120;

    public static void setInfoFlowRefreshTime(String json) {
        sPrefs.edit().putString(PREF_INFOFLOW_REFRESH_TIME, json).apply();
    }

    /**
     * Picks the key "wifi", "4g" or "others" from the active network and looks it up in the stored
     * JSON, in minutes. No network, or a link that is neither wifi nor 4G, uses "others". Example:
     * stored {"wifi":60} on a 4G link has no "4g" key, so optInt gives 120.
     */
    private static int getInfoFlowRefreshTime() {
        NetworkInfo networkInfo = DeviceUtils.getNetworkInfo();
        String type = "others";
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                type = "wifi";
            } else {
                // network class 3 is 4G
                if (NetworkUtil.getNetworkClass(networkInfo.getSubtype()) == 3) {
                    type = "4g";
                }
            }
        }
        String content = sPrefs.getString(PREF_INFOFLOW_REFRESH_TIME, "");
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject data = new JSONObject(content);
                return data.optInt(type, INFOFLOW_REFRESH_TIME_DEFUALT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return INFOFLOW_REFRESH_TIME_DEFUALT;
    }

    public static void updateLastInfoFlowRefreshTime() {
        if (sPrefs != null){
            long time = System.currentTimeMillis();
            sPrefs.edit().putLong(PREF_LAST_INFOFLOW_REFRESH_TIME, time).apply();
        }
    }

    private static long getLastInfoFlowRefreshTime() {
        return sPrefs.getLong(PREF_LAST_INFOFLOW_REFRESH_TIME, 0);
    }

    public static boolean isNeedRefreshInfoFlow() {
        long lastStopTime = getLastStopTime();
        // A stop time of 0 means no stop was recorded since the last check, so no refresh is
        // needed.
        if (lastStopTime == 0) {
            return false;
        }

        // Example: with the default 120 minutes, more than 7,200,000 ms must have passed since
        // updateStopTime.
        boolean overThreePauseTime = System.currentTimeMillis()-lastStopTime > getInfoFlowRefreshTime()*60*1000;
        // The stop time is consumed here, so a second call returns false until updateStopTime
        // records a new stop.
        resetLastStopTime();
        return overThreePauseTime;
    }

    public static void updateStopTime() {
        if (sPrefs != null) {
            sPrefs.edit().putLong(PREF_LAST_STOP_TIME, System.currentTimeMillis()).apply();
        }
    }

    public static long getLastStopTime() {
        return sPrefs.getLong(PREF_LAST_STOP_TIME, 0);
    }

    public static void resetLastStopTime() {
        sPrefs.edit().putLong(PREF_LAST_STOP_TIME, 0).apply();
    }

    public static boolean shouldUpdateFloatLayer(Context context) {
        long lastUpdateTime = getLastFloatLayerUpdateTime();
        long now = System.currentTimeMillis();
        // True while the stored expiry is still ahead, when the update interval has passed, or
        // when the last update lies in the future, as after the clock is set back.
        // getFloatLayerExpires returns the stored expiry only on its first call in the process, so
        // the first clause can hold only then.
        return now < getFloatLayerExpires()
                || now - lastUpdateTime > getFloatLayerUpdateInterval(context)
                || lastUpdateTime > now;
    }

    public static long getLastFloatLayerUpdateTime() {
        return sPrefs.getLong(PREF_LAST_FLOAT_LAYER_UPDATE_TIME, 0);
    }

    public static void updateLastFloatLayerUpdateTime() {
        sPrefs.edit().putLong(PREF_LAST_FLOAT_LAYER_UPDATE_TIME, System.currentTimeMillis()).apply();
    }

    public static long getFloatLayerUpdateInterval(Context context) {
        // Hands the stored interval string and the twelve-hour default to
        // NetworkUtil.getTimeInterval, and returns its result unchanged.
        long defaultInterval = NetworkUtil.getTimeInterval(context,
                sPrefs.getString(PREF_FLOAT_LAYER_INTERVAL, ""),
                DEFAULT_FLOAT_LAYER_UPDATE_INTERVAL);
        return defaultInterval;
    }

    public static void setFloatLayerUpdateInterval(String jsonStr) {
        sPrefs.edit().putString(PREF_FLOAT_LAYER_INTERVAL, jsonStr).apply();
    }

    /**
     * Static, so once getFloatLayerExpires sets it to true, it stays true for the life of the
     * process.
     */
    private static boolean sInit = false;

    public static long getFloatLayerExpires() {
        if (!sInit) {
            sInit = true;
            return sPrefs.getLong(PREF_FLOAT_LAYER_EXPIRES, 0);
        }
        return 0;
    }

    public static void setFloatLayerExpires(long expires) {
        sPrefs.edit().putLong(PREF_FLOAT_LAYER_EXPIRES, expires).apply();
    }

    public static boolean isFirstShowNewsFeed() {
        return sPrefs != null ? sPrefs.getBoolean(PREF_FIRST_SHOW_NEWS_FEED, true) : true;
    }

    public static void setNewsFeedShowed() {
        // Writes false only once; later calls find the flag already false.
        if (isFirstShowNewsFeed() && sPrefs != null) {
            sPrefs.edit().putBoolean(PREF_FIRST_SHOW_NEWS_FEED, false).apply();
        }
    }

    public static boolean isFirstShowLanguageSelector() {
        // Reports true when sPrefs is not initialized, as well as when nothing is stored.
        return sPrefs == null || sPrefs.getBoolean(PREF_FIRST_SHOW_LANGUAGE_SELECTOR,true);
    }

    public static void setLanguageSelectorShown() {
        if(isFirstShowLanguageSelector() && sPrefs != null) {
            sPrefs.edit().putBoolean(PREF_FIRST_SHOW_LANGUAGE_SELECTOR, false).apply();
        }
    }

    public static boolean isFirstShowLanguageCard(){
        return sPrefs ==  null || sPrefs.getBoolean(PREF_FIRST_SHOW_LANGUAGE_CARD,true);
    }

    public static void setLanguageCardShown() {
        if(isFirstShowLanguageCard() && sPrefs != null){
            sPrefs.edit().putBoolean(PREF_FIRST_SHOW_LANGUAGE_CARD,false).apply();
        }
    }

    public static int getLaunchTimesForLanguageCard(){
        // Returns 0 when nothing is stored or sPrefs is not initialized.
        return sPrefs != null ? sPrefs.getInt(PREF_LAUNCH_TIMES_FOR_LANGUAGE_CARD,0) : 0;
    }

    /**
     * Stores the count the caller passes; the caller is responsible for counting launches.
     */
    public static void setLaunchTimesForLanguageCard(int launchTime) {
        if (sPrefs != null) {
            sPrefs.edit().putInt(PREF_LAUNCH_TIMES_FOR_LANGUAGE_CARD, launchTime).apply();
        }
    }
}

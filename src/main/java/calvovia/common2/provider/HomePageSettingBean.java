/*
 * Parses a home-page settings JSON string into a bean and checks two of its string fields against
 * the values held in KVPrefs. If either differs, it notifies the registered IHomePageDataChanged
 * callback. saveToLocal writes the expiry time and those two strings back, and the static getters
 * read further settings straight from KVPrefs with defaults. Most keys are scoped by LanguageUtil
 * region and info through getSavedKey, while the h123 entry uses getFixedSavedKey, which omits
 * them. Saving after a parse means the same JSON will not signal a change again.
 */
package calvovia.common2.provider;

import android.text.TextUtils;

import calvovia.common.util.LanguageUtil;
import calvovia.common.util.Log;
import calvovia.common2.transaction.Interface.IHomePageDataChanged;
import calvovia.common2.transaction.runtime.ObserverManager;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageSettingBean
{

    private static final String TAG = "HomePageSettingBean";
    private static final String KEY_EXPIRE_TIME = "expireTime";
    private static final String KEY_UPGRADE = "upgrade";
    public static final String KEY_FEED_STATUS = "status";
    private static final String KEY_FEED = "feed";
    private static final String KEY_AD = "ad";
    private static final String KEY_FEED_LANGUAGE = "language";
    private static final String KEY_HOMEPAGE_STYLE = "homepage";
    private static final String KEY_PWA_WHITE_LINKS = "pwa_white_links";
    private static final String KEY_HANDLE_SECOND_SCREEN = "secondScreenAd";
    private static final String KEY_MEDIA_FEATURES = "media_features";
    private static final String KEY_DYNAMIC_INSERT_AD = "insertAdCard";
    private static final String KEY_SLIDE_GUIDE_TIMES = "slideGuideTimes";
    private static final String KEY_VIDEODOWNLOAD = "videoDownload";
    private static final String KEY_H123_SITES = "h123";


    private int mExpireTime;
    private String mVideoDownload;
    private String mLanguageString;
    private int mFeedStatus;
    private int mHomePageStyle;
    private Set<String> pwaWhiteLinks;
    private boolean needHandleSecondScreenAd;
    private String mediaFeatures;
    private boolean dynamicInsertAd;
    private int slideGuideTimes;
    private int mUpgradeTime;
    private String mH123Sites;

    /**
     * Format template whose %s getSavedKey fills with the setting name, e.g. "expireTime" becomes
     * homepage_settings_, then region, info and _expireTime; region and info are read once, when
     * the class initializes.
     */
    private static final String SHARED_PREF_KEY = "homepage_settings" +
            "_" + LanguageUtil.region + "_" + LanguageUtil.info + "_%s";


    private HomePageSettingBean()
    {

    }

    public static void logD(String msg)
    {
        Log.d(TAG, msg);
    }

    /**
     * Returns null for an empty string or malformed JSON; missing keys become 0 or "" through
     * optInt and optString, and any change notification fires before the bean is returned or
     * saved.
     */
    public static HomePageSettingBean parseJsonStr(String jsonStr)
    {
        if (TextUtils.isEmpty(jsonStr))
        {
            return null;
        }
        HomePageSettingBean bean = new HomePageSettingBean();
        boolean dataChanged = false;
        try
        {
            JSONObject jsonObject = new JSONObject(jsonStr);
            bean.mExpireTime = jsonObject.optInt(KEY_EXPIRE_TIME);

            bean.mVideoDownload = jsonObject.optString(KEY_VIDEODOWNLOAD);
            bean.mH123Sites =jsonObject.optString(KEY_H123_SITES);

            // An empty incoming value never counts as a change, so an absent key cannot trigger a
            // notification; the lookup key must match the one saveToLocal writes, region-scoped
            // here and fixed for h123 below.
            if(!TextUtils.isEmpty(bean.mVideoDownload) && !TextUtils.equals(bean.mVideoDownload,KVPrefs.getString(getSavedKey(KEY_VIDEODOWNLOAD),"")))
            {
               dataChanged = true;
            }
            if(!TextUtils.isEmpty(bean.mH123Sites) && !TextUtils.equals(bean.mH123Sites,KVPrefs.getString(getFixedSavedKey(KEY_H123_SITES),"")))
            {
                dataChanged = true;
            }
            // Even when both strings differ, the callback is invoked only once per parse.
            if(dataChanged)
            {
                ObserverManager.getCallBackInterface(IHomePageDataChanged.class).HomePageDataChanged(bean);
            }
            return bean;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only these three values are persisted, so a later parse of identical JSON compares equal and
     * stays silent.
     */
    public static void saveToLocal(HomePageSettingBean bean)
    {
        if (bean == null)
        {
            return;
        }
        KVPrefs.putInt(getSavedKey(KEY_EXPIRE_TIME), bean.mExpireTime);
        KVPrefs.putString(getSavedKey(KEY_VIDEODOWNLOAD),bean.mVideoDownload);
        KVPrefs.putString(getFixedSavedKey(KEY_H123_SITES),bean.mH123Sites);
    }

    public String getVideoDownload() {
        return mVideoDownload;
    }

    public String getH123Sites() {
        return mH123Sites;
    }

    public static String getSavedKey(String key)
    {
        return String.format(SHARED_PREF_KEY, key);
    }

    public static String getFixedSavedKey(String key){
        // Carries no region or info part, so the stored h123 value is shared across locales.
        final String FIXED_SHARED_PREF_KEY = "homepage_settings_%s";
        return String.format(FIXED_SHARED_PREF_KEY, key);
    }

    public static int getNewsFeedStatus()
    {
        return KVPrefs.getInt(getSavedKey(KEY_FEED_STATUS), 0);
    }

    /**
     * The style applies only when the feed status is 1: then a stored style, or 1 if none, is
     * returned; any other status gives 0.
     */
    public static int getHomePageStyle()
    {
        if (getNewsFeedStatus() == 1)
        {
            return KVPrefs.getInt(getSavedKey(KEY_HOMEPAGE_STYLE), 1);
        }
        return 0;
    }


    public static int getUpgradeTime()
    {
        // Falls back to 24 when no upgrade value has been stored.
        return KVPrefs.getInt(getSavedKey(KEY_UPGRADE), 24);
    }

    public static int getExpireTime()
    {
        return KVPrefs.getInt(getSavedKey(KEY_EXPIRE_TIME), 0);
    }

    public static boolean isNeedHandleSecondScreenAd()
    {
        return KVPrefs.getBoolean(getSavedKey(KEY_HANDLE_SECOND_SCREEN), false);
    }

    public static boolean canDynamicallyInsertAd()
    {
        return KVPrefs.getBoolean(getSavedKey(KEY_DYNAMIC_INSERT_AD), false);
    }

    public static int getSlideGuideTimes()
    {
        // Defaults to -1 rather than 0, so "never stored" stays distinguishable from a stored
        // zero.
        return KVPrefs.getInt(getSavedKey(KEY_SLIDE_GUIDE_TIMES), -1);
    }
}

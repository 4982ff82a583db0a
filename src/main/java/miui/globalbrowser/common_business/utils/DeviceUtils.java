/*
 * Caches device and app facts in static fields and assembles them into a JSON description of the
 * device. initialize keeps the application context and, once only, fills in the network info,
 * carrier, app info and tablet flag. The getters mostly return those cached values, and a few
 * compute lazily on first use. getDeviceInfoAsJSON combines them with build flags, screen metrics
 * and identifiers, so the cached fields are filled only if initialize ran first.
 */
package miui.globalbrowser.common_business.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import miui.globalbrowser.common.os.BuildInfo;
import miui.globalbrowser.common.os.SystemUtil;
import miui.globalbrowser.common.util.DisplayUtil;
import miui.globalbrowser.common.util.LanguageUtil;
import miui.globalbrowser.common.util.LogUtil;
import miui.globalbrowser.common.util.NetworkUtil;
import miui.globalbrowser.common_business.app.Common;
import miui.globalbrowser.common_business.transaction.proxy.BrowserProviderProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {
    private static final String LOGTAG = "miui.globalbrowser.common_business.utils.DeviceUtils";

    private static class AppInfo {
        public AppInfo(){
            targetSdkVersion = Build.VERSION.SDK_INT; // default value, in case package info is unavailable
        }
        public int versionCode;
        public String versionName;
        public String packageName;
        public String channel;
        public int targetSdkVersion;
    }

    /**
     * Set at the end of initialize; it stops repeat initialization and also makes isTablet return
     * its stored answer.
     */
    private static boolean sLogSettingsInitialized;
    private static NetworkInfo sNetworkInfo;
    public static String sCarrier;
    private static AppInfo sAppInfo;
    private static String sPlatform;
    private static String sGaid;
    private static String sAndroidId;
    private static boolean sIsTablet;
    private static Context s_context;

    public static String getGaid() {
        return sGaid;
    }

    public static String getAndroidId() {
        return sAndroidId;
    }

    /**
     * sCarrier is public and initialize also sets it, so the property is read here only if neither
     * has set it yet.
     */
    public static String getCarrier() {
        if (sCarrier == null) {
            sCarrier = SystemUtil.getSystemProperty("ro.carrier.name", "unknown");
            if (sCarrier == null || sCarrier.length() == 0) {
                sCarrier = "unknown";
            }
        }
        return sCarrier;
    }

    public static NetworkInfo getNetworkInfo() {
        return sNetworkInfo;
    }

    /**
     * The context must be non-null on the first call, because getAppInfo dereferences it. A null
     * context on a later call only leaves s_context unchanged.
     */
    public static void initialize(Context context) {
        if (context != null) {
            s_context = context.getApplicationContext();
        }
        if (!sLogSettingsInitialized) {
            sNetworkInfo = NetworkUtil.getActiveNetwork(s_context);
            sCarrier = SystemUtil.getSystemProperty("ro.carrier.name", "unknown");
            if (sCarrier == null || sCarrier.length() == 0) {
                sCarrier = "unknown";
            }
            getAppInfo(context);

            // isTablet is called before the flag is set because it measures the screen only while
            // the flag is false; after that it returns the stored result.
            isTablet();
            sLogSettingsInitialized = true;
        }
    }

    public static void update(NetworkInfo info) {
        synchronized(LOGTAG) {
            sNetworkInfo = info;
        }
    }

    public static boolean isTabletMode() {
        return Common.isTabletMode();
    }

    public static boolean isTablet() {
        if (!sLogSettingsInitialized) {
            Resources res = Resources.getSystem();
            DisplayMetrics metrics = res.getDisplayMetrics();
            float _densityScaleFactor = metrics.density;
            int _screenWidth = metrics.widthPixels;
            int _screenHeight = metrics.heightPixels;
            // Smallest screen side in dp, rounded. For example, 1080x1920 px at density 3.0 gives
            // 360 (not a tablet), and 1600x2560 at 2.0 gives 800 (tablet); the cut-off is 600.
            int _score = (int)(Math.min(_screenWidth, _screenHeight) / _densityScaleFactor + 0.5f);
            sIsTablet = _score >= 600;
        }
        return sIsTablet;
    }

    public static boolean isX86() {
        return Build.CPU_ABI != null && Build.CPU_ABI.contains("x86");
    }

    public static String getPlatform() {
        if (sPlatform == null) {
            sPlatform = (isX86() ? "X86" : "ARM");
        }
        return sPlatform;
    }

    public static String getMiuiBigVersion() {
        return SystemUtil.getSystemProperty("ro.miui.ui.version.name", "");
    }

    /**
     * Builds AppInfo on the first call and returns the cached object after that, ignoring later
     * contexts. An unknown package falls back to version name 1.0.0 and code 1.
     */
    public static  AppInfo getAppInfo(Context context) {
        if (sAppInfo == null) {
            sAppInfo = new AppInfo();
            sAppInfo.packageName = context.getPackageName();
            final String UNKNOWN_VERSION_NAME = "1.0.0";
            final int UNKNOWN_VERSION_CODE = 1;
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                sAppInfo.versionName = UNKNOWN_VERSION_NAME;
                sAppInfo.versionCode = UNKNOWN_VERSION_CODE;
            }

            /* Read channel value from meta-data */
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // ApplicationInfo.metaData is null when the app declares no meta-data; that case
                // lands in the catch and leaves channel null.
                Object value = ai.metaData.get("CHANNEL");
                if (value != null) {
                    sAppInfo.channel = value.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a successful lookup overwrites the version fields and reads targetSdkVersion
            // from the context's own ApplicationInfo.
            if (packageInfo != null) {
                sAppInfo.versionCode = packageInfo.versionCode;
                sAppInfo.versionName = packageInfo.versionName;
                sAppInfo.targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            }
        }

        return sAppInfo;
    }

    public static String getAppVersionName(Context context) {

            return getAppInfo(context).versionName;
    }

    public static int getAppVersionCode(Context context) {
        return getAppInfo(context).versionCode;
    }

    public static String getAppPackageName(Context context) {

        return getAppInfo(context).packageName;

    }

    public static int getAppTargetSdkVersion(Context context){
        return (context == null) ? Build.VERSION.SDK_INT: getAppInfo(context).targetSdkVersion;
    }

    public static String getAppChannel(Context context){
        return getAppInfo(context).channel;
    }

    /**
     * context may be null only after AppInfo is cached, because the version, package and channel
     * getters go through getAppInfo. The operator and device_hash keys are added only with a real
     * context. On a JSONException the error is logged and the fields added so far are returned.
     */
    public static JSONObject getDeviceInfoAsJSON(Context context, boolean outputInt) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("language", LanguageUtil.info);
            obj.put("region", LanguageUtil.region);
            obj.put("device", android.os.Build.DEVICE);
            obj.put("model", android.os.Build.MODEL);
            obj.put("product", android.os.Build.PRODUCT);
            obj.put("version_release", android.os.Build.VERSION.RELEASE);
            obj.put("version_incremental", android.os.Build.VERSION.INCREMENTAL);
            obj.put("version_name", getAppVersionName(context));
            obj.put("version_code", getAppVersionCode(context));
            obj.put("package_name", getAppPackageName(context));
            obj.put("channel", getAppChannel(context));
            obj.put("isTablet", isTablet());
            obj.put("platform", getPlatform());
            // Flags are checked in order, so alpha takes precedence. When outputInt is true, the
            // label is replaced by a code: alpha 3, dev 2, stable 1 and anything else 4.
            if (BuildInfo.IS_ALPHA_BUILD) {
                obj.put("stable", outputInt ? 3 : "alpha");
            } else if (BuildInfo.IS_DEVELOPMENT_VERSION) {
                obj.put("stable", outputInt ? 2 : "dev");
            } else if (BuildInfo.IS_STABLE_VERSION) {
                obj.put("stable", outputInt ? 1 : "stable");
            } else {
                obj.put("stable", outputInt ? 4 : "alpha1");
            }
            obj.put("screen_width", String.valueOf(DisplayUtil.getMetrics().widthPixels));
            obj.put("screen_height", String.valueOf(DisplayUtil.getMetrics().heightPixels));
            obj.put("screen_density", String.valueOf(DisplayUtil.getMetrics().densityDpi));
            // Reads the field directly, so it is null before initialize or getCarrier has run, and
            // JSONObject.put with a null value leaves the key out.
            obj.put("carrier", sCarrier);
            if (context != null) {
                obj.put("operator", NetworkUtil.getCarrierOperator(context));
                obj.put("device_hash", BrowserProviderProxy.getInstance().getAnonymousID());
            }
            obj.put("gaid", getGaid());
            obj.put("android_id", getAndroidId());
            NetworkInfo info = getNetworkInfo();
            if (info != null) {
                obj.put("nt", info.getTypeName());
                obj.put("snt", info.getSubtypeName());
            }
        } catch (JSONException ex) {
            LogUtil.e(LOGTAG, ex.toString());
        }
        return obj;
    }

    public static boolean needAddUAProfileHeader() {
        return BuildInfo.IS_HONGMI_TWO_X && (BuildInfo.IS_INTERNATIONAL_BUILD);
    }

    public static boolean isNBehaviorEnabled() {
        // API 24 is Android 7.0. The target level is read through s_context, which is null before
        // initialize; in that case the device level stands in for it.
        return (Build.VERSION.SDK_INT >= 24) && (getAppTargetSdkVersion(s_context) >= 24);
    }

    public static String getBuildType() {
        // Uses the same precedence as the stable field in getDeviceInfoAsJSON, but the fallback
        // here is "unknown" rather than "alpha1".
        if (BuildInfo.IS_ALPHA_BUILD) {
            return "alpha";
        } else if (BuildInfo.IS_DEVELOPMENT_VERSION) {
            return "development";
        } else if (BuildInfo.IS_STABLE_VERSION) {
            return "stable";
        }
        return "unknown";
    }


    public static String getDefaultBrowserPackageName(Context context) {
        // Resolves the default handler for a plain http VIEW intent. When no browser is set as
        // default, the match can be the system chooser, so the package returned is not always a
        // browser.
        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://"));
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(browserIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName;
    }
}

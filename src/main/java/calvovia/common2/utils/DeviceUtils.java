/*
 * Gathers facts about the device, OS build and host app, caches most of them in static fields, and
 * hands them out through getters or bundled as a JSONObject, a Map, URI query parameters or a text
 * dump. initialize should run first: it stores the application context and fills the network
 * snapshot, carrier, app info and tablet flag. initGaidAndAndroidId fills the advertising and
 * Android IDs, which stay null until it runs. update replaces the network snapshot that every
 * bundle reads. Each one-time check (file explorer, barcode button, platform, device hash)
 * computes on first call and then returns the cached answer.
 */
package calvovia.common2.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import calvovia.common.os.BuildInfo;
import calvovia.common.os.MiuiSdkUtil;
import calvovia.common.os.SystemUtil;
import calvovia.common.util.AdvertisingIdClient;
import calvovia.common.util.DisplayUtil;
import calvovia.common.util.LanguageUtil;
import calvovia.common.util.LogUtil;
import calvovia.common.util.MD5;
import calvovia.common.util.NetworkUtil;
import calvovia.common2.app.Common;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {
    /**
     * Besides tagging log lines, this string is the lock object update synchronizes on.
     */
    private static final String LOGTAG = DeviceUtils.class.getName();

    private static final String UNKNOWN_STR = "unknown";
    /**
     * Fallback returned by getCarrier when the property is empty and by getBuildType when no build
     * flag is set.
     */
    public static final String UNKNOWN = UNKNOWN_STR;

    // NetworkInfo
    private static NetworkInfo sNetworkInfo;

    /**
     * Set at the end of initialize so its body runs at most once; after that isTablet stops
     * measuring and returns the stored flag.
     */
    private static boolean sLogSettingsInitialized = false;

    /**
     * Application context saved by initialize; isNBehaviorEnabled reads it, so it is null until
     * initialize gets a non-null context.
     */
    private static Context s_context;

    // key for these properties.
    private static final String KEY_NETWORK_TYPE = "nt";
    private static final String KEY_SUB_NETWORK_TYPE = "snt";

    private static final String ROM_DEV = "development";
    private static final String ROM_ALPHA = "alpha";
    private static final String ROM_STABLE = "stable";

    private static final String KEY_DEVICE_HASH = "dh";

    /**
     * Filled by getCarrier or initialize; the info builders read the field directly, so it is null
     * there if neither has run.
     */
    public static String sCarrier;

    static String sIMEI = null;
    /**
     * Cached hash of the device ID, filled only by getDeviceId when a real ID is available;
     * dumpDeviceInfo prints it as is.
     */
    static String sIMEIMD5;

    private static String sPlatform;

    private static AppInfo sAppInfo;

    /**
     * Together with sHasCheckedFileExplorer, caches the file explorer lookup so the package
     * manager is asked once per process.
     */
    private static boolean sIsFileExplorerSupported;
    private static boolean sHasCheckedFileExplorer;

    /**
     * Define this setting just one time.
     * This will improve speed in product.
     */
    private static boolean sIsTablet;

    private static final String MIUI = "miui.com";

    public static final String MIUI_FILE_EXPLORER_ACTION = "miui.intent.action.OPEN";
    /**
     * Paired with sHasCheckedShowBarcodeBtn; stays false if the version check throws.
     */
    private static boolean sIsNeedShowBarcodeBtn;
    private static boolean sHasCheckedShowBarcodeBtn;
    /**
     * Both IDs stay null until initGaidAndAndroidId succeeds in reading them.
     */
    private static String sGaid;
    private static String sAndroidId;

    /**
     * 国际版使用GAID，在initGaidAndAndroidId中获取.
     */
    public static String getGaid() {
        return sGaid;
    }

    public static String getAndroidId() {
        return sAndroidId;
    }

    /**
     * @param context
     * @return IMEI的MD5，IMEI不可用时返回"0"的MD5
     */
    public static String getDeviceId(Context context) {
        // The hash is cached only for a real ID; when the ID is null or "0" the hash of "0" is
        // returned without caching, so later calls query again.
        if (sIMEIMD5 == null) {
            String imei = MiuiSdkUtil.getMiuiDeviceId(context);
            if (imei == null || imei.equals("0")) {
                return MD5.MD5_32("0");
            }
            sIMEIMD5 = MD5.MD5_32(imei);
        }
        return sIMEIMD5;
    }

    public static String getImeiCode(Context context) {
        return MiuiSdkUtil.getMiuiDeviceId(context);
    }

    public static String getCarrier() {
        if (sCarrier == null) {
            // The property default is the unknown marker, and an empty value is also replaced by
            // it, so a successful call never leaves the field empty.
            sCarrier = SystemUtil.getSystemProperty("ro.carrier.name", UNKNOWN_STR);
            if (sCarrier == null || sCarrier.length() == 0) {
                sCarrier = UNKNOWN;
            }
        }
        return sCarrier;
    }

    public static NetworkInfo getNetworkInfo() {
        return sNetworkInfo;
    }

    /**
     * Any later call can still swap in a new application context, but the cached values are read
     * only on the first call.
     */
    public static void initialize(Context context) {
        if (context != null) {
            // A null context keeps whatever context was stored before.
            s_context = context.getApplicationContext();
        }
        if (!sLogSettingsInitialized) {
            sNetworkInfo = NetworkUtil.getActiveNetwork(s_context);
            sCarrier = SystemUtil.getSystemProperty("ro.carrier.name", UNKNOWN_STR);
            if (sCarrier == null || sCarrier.length() == 0) {
                sCarrier = UNKNOWN;
            }
            // Uses the passed context rather than the stored application context to build the
            // cached AppInfo.
            getAppInfo(context);
            // Runs while the initialized flag is still false, so the screen is measured once and
            // the result is frozen when the flag is set below.
            isTablet();
            sLogSettingsInitialized = true;
        }
    }

    /**
     * The advertising ID is read only on international builds; any failure in either lookup is
     * swallowed and leaves that field unchanged.
     */
    public static void initGaidAndAndroidId(Context context) {
        if (BuildInfo.IS_INTERNATIONAL_BUILD) {
            try {
                sGaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Throwable e) {
            }
        }
        try {
            sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
        }
    }

    public static void update(NetworkInfo networkInfo) {
        // Swaps in the snapshot that getNetworkInfo and the JSON and dump builders read.
        synchronized (LOGTAG) {
            sNetworkInfo = networkInfo;
        }
    }

    public static Context getContext() {
        return s_context;
    }

    public static boolean isTabletMode() {
        return Common.isTabletMode();
    }

    /**
     * Treats the device as a tablet when the shorter screen side is at least 600 dp, using the
     * system display metrics.
     */
    public static boolean isTablet() {
        if (!sLogSettingsInitialized) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            // Calculate min screen length.
            int wPx = metrics.widthPixels;
            int hPx = metrics.heightPixels;
            float shortLength = Math.min(wPx, hPx);
            // Rounds px/density to whole dp, e.g. 1080 px at density 2.75 gives 393 dp (phone),
            // while 1600 px at density 2.0 gives 800 dp (tablet).
            int wdp = (int) (shortLength / metrics.density + 0.5f);
            sIsTablet = wdp >= 600;
        }
        return sIsTablet;
    }

    public static boolean isX86() {
        // Checks only the primary ABI string; anything without "x86" in it counts as ARM for
        // getPlatform.
        if (Build.CPU_ABI != null && Build.CPU_ABI.contains("x86")) {
            return true;
        }

        return false;
    }

    public static String getPlatform() {
        // Computed once and cached, since the CPU ABI does not change while the process runs.
        if (sPlatform == null) {
            if (isX86()) {
                sPlatform = "X86";
            } else {
                sPlatform = "ARM";
            }
        }
        return sPlatform;
    }

    public static String getMiuiBigVersionCode() {
        return SystemUtil.getSystemProperty("ro.miui.ui.version.code", "");
    }

    public static String getMiuiBigVersion() {
        return SystemUtil.getSystemProperty("ro.miui.ui.version.name", "");
    }

    public static String getMiuiBigVersionName() {
        // Adds the "-alpha" suffix only on alpha builds; otherwise this equals getMiuiBigVersion,
        // which may be empty.
        return getMiuiBigVersion() + (BuildInfo.IS_ALPHA_BUILD ? "-alpha" : "");
    }

    /**
     * Builds the AppInfo once from the first context given and returns the same object afterwards,
     * so later contexts are ignored.
     */
    public static AppInfo getAppInfo(Context context) {
        if (sAppInfo == null) {
            sAppInfo = new AppInfo();
            sAppInfo.packageName = context.getPackageName();
            PackageInfo packageInfo = null;
            try {
                PackageManager pm = context.getPackageManager();
                packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Fallback version when the package manager does not know this package;
                // targetSdkVersion keeps its default of the running SDK level.
                sAppInfo.versionName = "1.0.0";
                sAppInfo.versionCode = 1;
            }

            try {
                PackageManager packageManager = context.getPackageManager();
                // Reads the CHANNEL meta-data entry; a missing bundle or any other failure is
                // caught and leaves channel null.
                Object ch = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("CHANNEL");
                if (ch != null) {
                    sAppInfo.channel = ch.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Real package data, when found, overrides the fallback values.
            if (packageInfo != null) {
                sAppInfo.versionCode = packageInfo.versionCode;
                sAppInfo.versionName = packageInfo.versionName;
                sAppInfo.targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            }
        }
        return sAppInfo;
    }

    public static String getAppVersionName(Context context) {
        AppInfo appInfo = getAppInfo(context);
        return appInfo.versionName;
    }

    public static int getAppVersionCode(Context context) {
        AppInfo appInfo = getAppInfo(context);
        return appInfo.versionCode;
    }

    public static String getAppPackageName(Context context) {
        return getAppInfo(context).packageName;
    }

    public static int getAppTargetSdkVersion(Context context) {
        // A null context returns the running SDK level without touching the cache.
        return context == null ? Build.VERSION.SDK_INT : getAppInfo(context).targetSdkVersion;
    }

    public static String getAppChannel(Context context) {
        AppInfo appInfo = getAppInfo(context);
        return appInfo.channel;
    }

    public static String getAppVersion(Context context) {
        // Produces "versionName_versionCode", joining the two cached values with an underscore.
        return getAppInfo(context).versionName + "_" + getAppInfo(context).versionCode;
    }

    /**
     * Builds the full device report; each app field comes from the cached AppInfo, and a
     * JSONException stops filling but still returns what was added.
     */
    public static JSONObject getDeviceInfoAsJSON(Context context, boolean useNumericStable) {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("language", LanguageUtil.info);
            deviceInfo.put("region", LanguageUtil.region);
            deviceInfo.put("device", Build.DEVICE);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("product", Build.PRODUCT);
            deviceInfo.put("version_release", Build.VERSION.RELEASE);
            deviceInfo.put("version_incremental", Build.VERSION.INCREMENTAL);
            deviceInfo.put("version_name", getAppVersionName(context));
            deviceInfo.put("version_code", getAppVersionCode(context));
            deviceInfo.put("package_name", getAppPackageName(context));
            deviceInfo.put("channel", getAppChannel(context));
            deviceInfo.put("isTablet", isTablet());
            deviceInfo.put("platform", getPlatform());

            // The "stable" value encodes the build type as a number (alpha 3, development 2,
            // stable 1, none 4) or as a word, depending on useNumericStable.
            if (BuildInfo.IS_ALPHA_BUILD) {
                deviceInfo.put("stable", useNumericStable ? 3 : ROM_ALPHA);
            } else if (BuildInfo.IS_DEVELOPMENT_VERSION) {
                deviceInfo.put("stable", useNumericStable ? 2 : "dev");
            } else if (BuildInfo.IS_STABLE_VERSION) {
                deviceInfo.put("stable", useNumericStable ? 1 : ROM_STABLE);
            } else {
                deviceInfo.put("stable", useNumericStable ? 4 : "alpha1");
            }

            deviceInfo.put("screen_width", String.valueOf(DisplayUtil.getMetrics().widthPixels));
            deviceInfo.put("screen_height", String.valueOf(DisplayUtil.getMetrics().heightPixels));
            deviceInfo.put("screen_density", String.valueOf(DisplayUtil.getMetrics().densityDpi));

            // Puts the raw field, which may be null if neither getCarrier nor initialize has run.
            deviceInfo.put("carrier", sCarrier);

            // Operator and device hash need a context, so a null context leaves both keys out.
            if (context != null) {
                deviceInfo.put("operator", NetworkUtil.getCarrierOperator(context));
                deviceInfo.put("device_hash", BrowserProviderProxy.getInstance().getAnonymousID());
            }

            // org.json drops a key whose value is null, so missing IDs simply leave these keys
            // absent.
            deviceInfo.put("gaid", getGaid());
            deviceInfo.put("android_id", getAndroidId());

            // Network keys appear only when a snapshot exists, from initialize or update.
            NetworkInfo networkInfo = getNetworkInfo();
            if (networkInfo != null) {
                deviceInfo.put(KEY_NETWORK_TYPE, networkInfo.getTypeName());
                deviceInfo.put(KEY_SUB_NETWORK_TYPE, networkInfo.getSubtypeName());
            }
        } catch (JSONException e) {
            LogUtil.e(LOGTAG, e.toString());
        }
        return deviceInfo;
    }

    /**
     * Carries only the values that can change while the app runs (device hash and network type),
     * built the same way as in the full report.
     */
    public static JSONObject getDynamicDeviceInfoAsJSON(Context context) {
        JSONObject deviceInfo = new JSONObject();
        try {
            if (context != null) {
                deviceInfo.put("device_hash", BrowserProviderProxy.getInstance().getAnonymousID());
            }
            NetworkInfo networkInfo = getNetworkInfo();
            if (networkInfo != null) {
                deviceInfo.put(KEY_NETWORK_TYPE, networkInfo.getTypeName());
                deviceInfo.put(KEY_SUB_NETWORK_TYPE, networkInfo.getSubtypeName());
            }
        } catch (JSONException e) {
            LogUtil.e(LOGTAG, e.toString());
        }
        return deviceInfo;
    }

    /**
     * Copies each key of the JSON report into a HashMap, so keys dropped from the JSON for null
     * values are absent here too.
     */
    public static Map<String, Object> getDeviceInfoAsMap(Context context, boolean useNumbericStable) {
        Map<String, Object> deviceInfo = new HashMap<String, Object>();
        JSONObject json = null;
        try {
            json = getDeviceInfoAsJSON(context, useNumbericStable);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                deviceInfo.put(key, json.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceInfo;
    }

    /**
     * String-valued variant of the report; unlike the JSON form it omits "stable" when no build
     * flag is set, and it has no GAID, Android ID or network keys.
     */
    public static Map<String, String> creatDeviceInfo(Context context) {
        Map<String, String> deviceInfo = new HashMap<String, String>();
        deviceInfo.put("language", LanguageUtil.info);
        deviceInfo.put("region", LanguageUtil.region);
        deviceInfo.put("device", Build.DEVICE);
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("product", Build.PRODUCT);
        deviceInfo.put("version_release", Build.VERSION.RELEASE);
        deviceInfo.put("version_incremental", Build.VERSION.INCREMENTAL);
        deviceInfo.put("version_name", getAppVersionName(context));
        deviceInfo.put("version_code", String.valueOf(getAppVersionCode(context)));
        deviceInfo.put("package_name", getAppPackageName(context));
        deviceInfo.put("channel", getAppChannel(context));
        deviceInfo.put("isTablet", String.valueOf(isTablet()));
        deviceInfo.put("platform", getPlatform());
        if (BuildInfo.IS_ALPHA_BUILD) {
            deviceInfo.put("stable", "3");
        } else if (BuildInfo.IS_DEVELOPMENT_VERSION) {
            deviceInfo.put("stable", "2");
        } else if (BuildInfo.IS_STABLE_VERSION) {
            deviceInfo.put("stable", "1");
        }
        deviceInfo.put("screen_width", String.valueOf(DisplayUtil.getMetrics().widthPixels));
        deviceInfo.put("screen_height", String.valueOf(DisplayUtil.getMetrics().heightPixels));
        deviceInfo.put("screen_density", String.valueOf(DisplayUtil.getMetrics().densityDpi));
        deviceInfo.put("carrier", sCarrier);

        if (context != null) {
            deviceInfo.put("operator", NetworkUtil.getCarrierOperator(context));
            deviceInfo.put("device_hash", BrowserProviderProxy.getInstance().getAnonymousID());
        }

        return deviceInfo;
    }

    /**
     * Appends the same fields as creatDeviceInfo as query parameters; a null builder is ignored.
     */
    public static void appendDeviceInfoToBuilder(Uri.Builder builder, Context context) {
        if (builder != null) {
            builder.appendQueryParameter("language", LanguageUtil.info);
            builder.appendQueryParameter("region", LanguageUtil.region);
            builder.appendQueryParameter("device", Build.DEVICE);
            builder.appendQueryParameter("model", Build.MODEL);
            builder.appendQueryParameter("product", Build.PRODUCT);
            builder.appendQueryParameter("version_release", Build.VERSION.RELEASE);
            builder.appendQueryParameter("version_incremental", Build.VERSION.INCREMENTAL);
            builder.appendQueryParameter("version_name", getAppVersionName(context));
            builder.appendQueryParameter("version_code", String.valueOf(getAppVersionCode(context)));
            builder.appendQueryParameter("package_name", getAppPackageName(context));
            builder.appendQueryParameter("channel", getAppChannel(context));
            builder.appendQueryParameter("isTablet", String.valueOf(isTablet()));
            builder.appendQueryParameter("platform", getPlatform());
            // Same numeric build codes as the map form, with no parameter when no build flag is
            // set.
            if (BuildInfo.IS_ALPHA_BUILD) {
                builder.appendQueryParameter("stable", "3");
            } else if (BuildInfo.IS_DEVELOPMENT_VERSION) {
                builder.appendQueryParameter("stable", "2");
            } else if (BuildInfo.IS_STABLE_VERSION) {
                builder.appendQueryParameter("stable", "1");
            }
            builder.appendQueryParameter("screen_width", String.valueOf(DisplayUtil.getMetrics().widthPixels));
            builder.appendQueryParameter("screen_height", String.valueOf(DisplayUtil.getMetrics().heightPixels));
            builder.appendQueryParameter("screen_density", String.valueOf(DisplayUtil.getMetrics().densityDpi));
            builder.appendQueryParameter("carrier", sCarrier);

            if (context != null) {
                builder.appendQueryParameter("operator", NetworkUtil.getCarrierOperator(context));
                builder.appendQueryParameter("device_hash", BrowserProviderProxy.getInstance().getAnonymousID());
            }
        }
    }

    /**
     * True only when both build flags are set.
     */
    public static boolean needAddUAProfileHeader() {
        return BuildInfo.IS_HONGMI_TWO_X && BuildInfo.IS_INTERNATIONAL_BUILD;
    }

    /**
     * 检查是否有Activity能处理miui.intent.action.OPEN打开外部存储目录，结果只计算一次.
     *
     * @param context
     * @return
     */
    public static boolean isOpenFileExplorerSupported(Context context) {
        // The flag is set before the lookup, so the check is never retried, even if the lookup
        // throws.
        if (!sHasCheckedFileExplorer) {
            sHasCheckedFileExplorer = true;
            final Intent intent = new Intent(MIUI_FILE_EXPLORER_ACTION);
            File file = Environment.getExternalStorageDirectory();
            // Points the intent at the external storage root so only activities that accept that
            // file URI match.
            intent.setData(Uri.fromFile(file));
            ResolveInfo ri = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            sIsFileExplorerSupported = ri != null;
        }
        return sIsFileExplorerSupported;
    }

    public static boolean isNBehaviorEnabled() {
        // Both the device and the app's target must be at SDK 24 or higher; before initialize the
        // stored context is null, so the target falls back to the device level and only the device
        // SDK decides.
        return Build.VERSION.SDK_INT >= 24 && getAppTargetSdkVersion(s_context) >= 24;
    }

    public static boolean isBarcodeScannerInstalled(Context context) {
        // Resolves the chosen action a second time to tell whether any scanner actually handles
        // it.
        return isActivityResolved(context, getScanBarcodeAction(context));
    }

    public static boolean isActivityResolved(Context context, String action) {
        Intent i = new Intent(action);
        ResolveInfo activityInfo = context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        return activityInfo != null;
    }

    /**
     * Prefers the MIUI scan action and falls back to the generic one when nothing handles it,
     * returning the fallback even if it cannot be resolved either.
     */
    public static String getScanBarcodeAction(Context context) {
        String action = "miui.intent.action.scanbarcode";
        if (!isActivityResolved(context, action))
            action = "android.intent.action.scanbarcode";
        return action;
    }

    public static boolean isNeedShowBarcodeBtn(Context context) {
        // Computed once: an installed scanner shows the button; otherwise the MIUI version code
        // decides.
        if (!sHasCheckedShowBarcodeBtn) {
            sHasCheckedShowBarcodeBtn = true;
            if (isBarcodeScannerInstalled(context)) {
                sIsNeedShowBarcodeBtn = true;
            } else {
                try {
                    // MIUI 6及以上的rom显示扫码按钮
                    sIsNeedShowBarcodeBtn = Integer.valueOf(getMiuiBigVersionCode()) >= 6;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return sIsNeedShowBarcodeBtn;
    }

    /**
     * Checks the flags in the same priority as the "stable" field (alpha, then development, then
     * stable) and falls back to the unknown marker.
     */
    public static String getBuildType() {
        if (BuildInfo.IS_ALPHA_BUILD) {
            return ROM_ALPHA;
        } else if (BuildInfo.IS_DEVELOPMENT_VERSION) {
            return ROM_DEV;
        } else if (BuildInfo.IS_STABLE_VERSION) {
            return ROM_STABLE;
        }
        return UNKNOWN;
    }

    public static String getDefaultBrowserPackageName(Context context) {
        // Asks which activity would open a bare http URL by default and returns that activity's
        // package.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
    }

    /**
     * Returns -1 when the package is not found or the lookup fails in any way.
     */
    public static int getVersionCodeByPackageName(Context context, String processName) {
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(processName, 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {

        }

        return versionCode;
    }

    public static String getSystemMiuiHome() {
        return SystemUtil.getSystemProperty("ro.miui.product.home", "com.miui.home");
    }

    /**
     * Writes the cached device and app values as indented "[key]: value" lines for diagnostics.
     */
    public static void dumpDeviceInfo(PrintWriter writer, Context context) {
        writer.println("-----------DUMP DEVICE INFO-----------------");

        writer.print("    [timestamp]: ");
        writer.println(System.currentTimeMillis());

        writer.print("    [version_code]: ");
        writer.println(getAppVersionCode(context));

        writer.print("    [version_name]: ");
        writer.println(getAppVersionName(context));

        writer.print("    [version_release]: ");
        writer.println(Build.VERSION.RELEASE);

        writer.print("    [version_incremental]: ");
        writer.println(Build.VERSION.INCREMENTAL);

        // Prints the fixed server code 100.
        writer.print("    [server_code]: ");
        writer.println(100);

        writer.print("    [build_type]: ");
        writer.println(getBuildType());

        writer.print("    [carrier]: ");
        writer.println(sCarrier);

        // Prints the cached hash, which is null unless getDeviceId found a real ID.
        writer.print("    [imei_md5]: ");
        writer.println(sIMEIMD5);

        writer.print("    [model]: ");
        writer.println(Build.MODEL);

        writer.print("    [device]: ");
        writer.println(Build.DEVICE);

        writer.print("    [product]: ");
        writer.println(Build.PRODUCT);

        writer.print("    [channel]: ");
        writer.println(getAppChannel(context));

        writer.print("    [isTablet]: ");
        writer.println(isTablet());

        writer.print("    [platform]: ");
        writer.println(getPlatform());

        writer.print("    [gaid]: ");
        writer.println(getGaid());
        writer.print("    [android_id]: ");
        writer.println(getAndroidId());

        NetworkInfo networkInfo = getNetworkInfo();
        if (networkInfo != null) {
            writer.print("    [nt]: ");
            writer.println(networkInfo.getTypeName());
            writer.print("    [snt]: ");
            writer.println(networkInfo.getSubtypeName());
        }
    }

    /**
     * Reads the value as the MIME type the analytics provider reports for its aaid URI.
     */
    public static String getAaid(Context context) {
        String aaid = "";
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.miui.analytics.server.AnalyticsProvider/aaid");
        aaid = resolver.getType(uri);
        return aaid;
    }

    /**
     * Holds the app data that getAppInfo fills once and every app-level getter reads.
     */
    private static class AppInfo {
        public String packageName;
        public String versionName;
        public int versionCode;
        public String channel;
        /**
         * Defaults to the running SDK level so a package that cannot be found still reports a
         * usable target.
         */
        public int targetSdkVersion = Build.VERSION.SDK_INT;
    }
}

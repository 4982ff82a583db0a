/*
 * Reaches hidden and vendor-specific platform APIs through JavaReflect and turns failures into
 * fallback values instead of exceptions. A static block replaces two public constants with the
 * platform's own values when reflection finds them, and keeps the literal defaults otherwise. The
 * property, feature-string and night-mode methods cache their Class and Method in static fields
 * after the first successful lookup, so later calls skip the lookup. The stat helpers look
 * everything up again on each call. The Settings readers return false for a null Context.
 */
package calvovia.common.os;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.provider.Settings;

import calvovia.common.reflect.JavaReflect;
import calvovia.common.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class SystemUtil {

    private static final String TAG="SystemUtil";

    /**
     * Cached reflection handles. Each stays null until its first successful lookup, and a null
     * handle makes the next call retry the lookup.
     */
    private static Class<?> android_os_SystemProperties;
    private static Method GET_SYSTEM_PROPERTY;
    private static Method SET_FORCE_NIGHT_MODE;

    /**
     * Kept because setForceNightMode later reads sNightMode from this class. It is assigned only
     * while SET_FORCE_NIGHT_MODE is still null, so the two are set together.
     */
    private static Class<?> android_util_NightModeInjector;
    // 根据 config_useragentprofile_url 取 UA profile
    private static Method GET_FEATURE_PARSER_STRING;
    private static Class<?> miui_util_FeatureParser;

    /**
     * Literal defaults used when the static block cannot read the platform constants. Both are
     * public and non-final, so other code can reassign them too.
     */
    public static String SCREEN_AUTO_BRIGHTNESS_ADJ = "screen_auto_brightness_adj";
    public static int BRIGHTNESS_ON = 255;
    static{
        try {
            // Field.get(null) reads the static constant. On any exception the literal default
            // stays, and the failure is logged only when LogUtil.enable() is true.
            SCREEN_AUTO_BRIGHTNESS_ADJ = (String) JavaReflect.ofDeclaredField(
                    "android.provider.Settings$System",
                    "SCREEN_AUTO_BRIGHTNESS_ADJ").get(null);
        } catch (Exception e) {
            if (LogUtil.enable()) {
                LogUtil.d(TAG, "android.provider.Settings.System.SCREEN_AUTO_BRIGHTNESS_ADJ ex = " + e);
            }
        }

        try {
            // getInt(null) reads the static int. If PowerManager has no BRIGHTNESS_ON field, 255
            // stays.
            BRIGHTNESS_ON = JavaReflect.ofDeclaredField(PowerManager.class, "BRIGHTNESS_ON").getInt(null);
        } catch (Exception e) {
            if (LogUtil.enable()) {
                LogUtil.d(TAG, "android.os.PowerManager.BRIGHTNESS_ON ex = " + e);
            }
        }
    }

    /**
     * 取系统属性，不会出现异常
     * @param key
     * @param defValue
     * @return 出错时返回 defValue
     */
    public static String getSystemProperty(String key, String defValue) {
        String value;
        try {
            // Only the Method is checked here. Once it is cached, the class lookup is never
            // repeated.
            if (GET_SYSTEM_PROPERTY == null) {
                android_os_SystemProperties = JavaReflect.forName(
                        "android.os.SystemProperties");

                GET_SYSTEM_PROPERTY = JavaReflect.ofDeclaredMethod(
                        android_os_SystemProperties, "get",
                        String.class, String.class);
            }

            // The method is static, so the receiver is null. defValue is also handed to the
            // platform call itself.
            value = (String) JavaReflect.invokeMethod(GET_SYSTEM_PROPERTY,
                    null, key, defValue);
        } catch (Exception e) {
            if (LogUtil.enable()) {
                LogUtil.d(TAG, "android.os.SystemProperties.getSystemProperty ex = " + e);
            }

            // Any lookup or invocation failure yields defValue, so callers never see an exception.
            value = defValue;
        }

        return value;
    }

    /**
     * 通过 libcore.io.Os.stat 取 st_atime
     * @param path
     * @return st_atime，出错时为 0
     */
    public static long libcore_io_Libcore_os_stat_st_atime(String path) {
        // 0 doubles as the error result, so a real st_atime of 0 cannot be told apart from a
        // failure.
        long atime = 0L;

        try {
            // Libcore.os is a static field, read with a null receiver to get the Os instance that
            // stat is invoked on.
            Field Libcore_os = JavaReflect.ofDeclaredField(
                    "libcore.io.Libcore", "os");
            Object os = Libcore_os.get(null);

            Method stat = JavaReflect.ofDeclaredMethod(
                    JavaReflect.forName("libcore.io.Os"), "stat",
                    String.class);
            Object structStat = JavaReflect.invokeMethod(stat, os, path);

            // stat returns a StructStat object, and its st_atime field is read as a long.
            Field st_atime = JavaReflect.ofDeclaredField(
                    "libcore.io.StructStat", "st_atime");
            atime = st_atime.getLong(structStat);
        } catch (Exception e) {
            if (LogUtil.enable()) {
                LogUtil.d(TAG, "call libcore_io_Libcore_os_stat_st_atime ex = " + e);
            }
        }

        return atime;
    }

    /**
     * Uses the same lookup chain as the atime variant but reads st_ctime, and also returns 0 on
     * failure. Nothing is cached, so every call repeats the field and method lookups.
     */
    public static long libcore_io_Libcore_os_stat_st_ctime(String path) {
        long ctime = 0L;

        try {
            Field Libcore_os = JavaReflect.ofDeclaredField(
                    "libcore.io.Libcore", "os");
            Object os = Libcore_os.get(null);

            Method stat = JavaReflect.ofDeclaredMethod(
                    JavaReflect.forName("libcore.io.Os"), "stat",
                    String.class);
            Object structStat = JavaReflect.invokeMethod(stat, os, path);

            Field st_ctime = JavaReflect.ofDeclaredField(
                    "libcore.io.StructStat", "st_ctime");
            ctime = st_ctime.getLong(structStat);
        } catch (Exception e) {
            if (LogUtil.enable()) {
                LogUtil.d(TAG, "call libcore_io_Libcore_os_stat_st_ctime ex = " + e);
            }
        }

        return ctime;
    }



    /**
     * AsyncTask.setDefaultExecutor(Executor exec);
     */
    public static void setAsyncTaskDefaultExecutor(Executor exec) {
        try {
            // Both steps share one try block. If setDefaultExecutor cannot be found or invoked,
            // the rejection handler below is never installed.
            Method setDefaultExecutor = JavaReflect.ofDeclaredMethod(AsyncTask.class,
                    "setDefaultExecutor", Executor.class);
            JavaReflect.invokeMethod(setDefaultExecutor, null, exec);
            ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).setRejectedExecutionHandler(
                    new RejectedExecutionHandler() {
                // Replaces the pool's rejection policy. It logs each queued task with its index,
                // then throws a RejectedExecutionException whose message lists them; with two
                // queued tasks a and b, the message ends in "queue: a;b;".
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                    // The queue is copied into an array once, so the log lines and the message
                    // walk the same fixed list.
                    Object[] tasks = e.getQueue().toArray();
                    int n = tasks.length;
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < n; ++i) {
                        LogUtil.f(TAG, "AsyncTask, work " + i + tasks[i]);
                        sb.append(tasks[i].toString()).append(";");
                    }
                    throw new RejectedExecutionException(
                            "Task " + r.toString()
                                    + " rejected from "
                                    + e.toString()
                                    + " queue: " + sb.toString());
                }
            });
        } catch (Exception e) {
            // Logged through LogUtil.f without the enable() check. A ClassCastException from the
            // THREAD_POOL_EXECUTOR cast also lands here.
            LogUtil.f(TAG, "call setDefaultExecutor ex = " + e);
        }
    }

    /**
     * Reads the config_useragentprofile_url string through the static getString of FeatureParser.
     * Returns null when the class or method is missing or the call fails.
     */
    public static String getUAProfileString() {
        String profile = null;

        try {
            if (GET_FEATURE_PARSER_STRING == null) {
                miui_util_FeatureParser = JavaReflect.forName("miui.util.FeatureParser");
                GET_FEATURE_PARSER_STRING = JavaReflect.ofDeclaredMethod(
                        miui_util_FeatureParser, "getString",
                        String.class);
            }

            profile = (String) JavaReflect.invokeMethod(
                    GET_FEATURE_PARSER_STRING, null, "config_useragentprofile_url");
        } catch (Exception e) {
            if (LogUtil.enable()) {
                LogUtil.d(TAG, "miui.util.FeartureParser.getString ex = " + e);
            }
        }

        return profile;
    }

    /**
     * Reads the POWER_SAVE_MODE_OPEN system setting with a default of 0. Only the value 1 counts
     * as on, so 2 or a missing key gives false.
     */
    public static boolean isPowerSaveMode(Context context) {
        if (context == null) {
            return false;
        }

        int result = Settings.System.getInt(context.getContentResolver(),
                "POWER_SAVE_MODE_OPEN", 0);

        return result == 1;
    }

    /**
     * Reads the secure setting the same way. Only 1 counts as enabled, and an absent key falls
     * back to 0.
     */
    public static boolean isGlobalNightModeEnabled(Context context) {
        if (context == null) {
            return false;
        }

        int result = Settings.Secure.getInt(context.getContentResolver(),
                "miui_night_mode_enabled", 0);

        return result == 1;
    }

    /**
     * Calls the static setForceNightMode on NightModeInjector, then writes the same flag directly
     * into its static sNightMode field. The method is found with ofMethod, so it must be public,
     * while the field is found with ofDeclaredField and forced accessible. If the invoke throws,
     * the field write is skipped, and all failures are swallowed.
     */
    public static void setForceNightMode(boolean nightMode) {
        try {
            if (SET_FORCE_NIGHT_MODE == null) {
                android_util_NightModeInjector = JavaReflect.forName(
                        "android.util.NightModeInjector");

                SET_FORCE_NIGHT_MODE = JavaReflect.ofMethod(
                        android_util_NightModeInjector, "setForceNightMode",
                        boolean.class);
            }

            JavaReflect.invokeMethod(SET_FORCE_NIGHT_MODE, null, nightMode);
            Field filed = JavaReflect.ofDeclaredField(android_util_NightModeInjector,
                    "sNightMode");
            filed.setAccessible(true);
            filed.set(null, nightMode);
        } catch (Exception e) {
            if (LogUtil.enable()) {
                LogUtil.d(TAG, "android.util.NightModeInjector.setForceNightMode ex = " + e);
            }
        }
    }
}

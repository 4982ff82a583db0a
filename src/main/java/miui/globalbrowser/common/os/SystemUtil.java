/*
 * Wraps reflective access to hidden Android and vendor classes (system properties, feature
 * strings, night mode, AsyncTask's default executor) plus one Settings read. Each reflective
 * method catches every exception and falls back to a default, null or nothing, so callers never
 * see a failure. Method and Class handles are cached in static fields after the first successful
 * lookup. The static block resolves two platform constants once, at class load.
 */
package miui.globalbrowser.common.os;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import miui.globalbrowser.common.reflect.JavaReflect;
import miui.globalbrowser.common.util.LogUtil;

public class SystemUtil {

    /**
     * Filled together on the first successful getSystemProperty call and reused afterwards; while
     * the lookup keeps failing they stay null, so every call retries it.
     */
    private static Class<?> android_os_SystemProperties;
    private static Method GET_SYSTEM_PROPERTY;

    // See android.util.NightModeInjector#setForceNightMode
    private static Class<?> android_util_NightModeInjector;
    /**
     * Cached alongside the class handle above by setForceNightMode, which also reuses that class
     * handle to reach sNightMode.
     */
    private static Method SET_FORCE_NIGHT_MODE;

    /**
     * Cached the same way as the handles above, for getUAProfileString.
     */
    private static Class<?> miui_util_FeatureParser;
    private static Method GET_FEATURE_PARSER_STRING;
    /**
     * Settings key name for the auto-brightness adjustment, resolved once by the static block.
     */
    public static String SCREEN_AUTO_BRIGHTNESS_ADJ;
    /**
     * Stays 255 unless the static block can read PowerManager.BRIGHTNESS_ON.
     */
    public static int BRIGHTNESS_ON = 255;
    
    static {
        
        // Kept if any step of the lookup or the static read throws.
        String temp = "screen_auto_brightness_adj";
        try {
            Field f = JavaReflect.ofDeclaredField("android.provider.Settings$System", "SCREEN_AUTO_BRIGHTNESS_ADJ");
            temp = (String)f.get(null);
        } catch (Exception ex){
            if (LogUtil.enable()) {
                LogUtil.d("SystemUtil", "android.provider.Settings.System.SCREEN_AUTO_BRIGHTNESS_ADJ ex = " + ex);
            }
        }
        SCREEN_AUTO_BRIGHTNESS_ADJ = temp;
        
        try {
            // A failure here leaves BRIGHTNESS_ON at its initializer value.
            Field f = JavaReflect.ofDeclaredField(PowerManager.class, "BRIGHTNESS_ON");
            BRIGHTNESS_ON = f.getInt(null);
        } catch (Exception ex){
            if (LogUtil.enable()) {
                LogUtil.d("SystemUtil", "android.os.PowerManager.BRIGHTNESS_ON ex = " + ex);
            }
        }
    }
    /**
     * Calls the static SystemProperties.get(key, def) reflectively and returns def if any step
     * throws.
     */
    public static String getSystemProperty(String key, String def) {
        try {
            if(GET_SYSTEM_PROPERTY == null) {
                android_os_SystemProperties = JavaReflect.forName("android.os.SystemProperties");
                GET_SYSTEM_PROPERTY = JavaReflect.ofDeclaredMethod(android_os_SystemProperties,
                        "get", String.class, String.class);
            }
            Object property = JavaReflect.invokeMethod(GET_SYSTEM_PROPERTY, null, key, def);
            return (String)property;
        } catch (Exception ex) {
            if (LogUtil.enable()) {
                LogUtil.d("SystemUtil", "android.os.SystemProperties.getSystemProperty ex = " + ex);
            }
        }
        return def;
    }

    /**
     * Installs exec as AsyncTask's default executor and makes rejections from
     * AsyncTask.THREAD_POOL_EXECUTOR report the queued tasks.
     */
    public static void setAsyncTaskDefaultExecutor(Executor exec){
        try {
            Method method = JavaReflect.ofDeclaredMethod(AsyncTask.class, "setDefaultExecutor", Executor.class);
            JavaReflect.invokeMethod(method, null, exec);

            ((ThreadPoolExecutor)AsyncTask.THREAD_POOL_EXECUTOR).setRejectedExecutionHandler(new RejectedExecutionHandler(){

                @Override
                public void rejectedExecution(Runnable r,
                        ThreadPoolExecutor executor) {
                    // A snapshot of the waiting tasks; each is logged and joined with ';' into the
                    // exception message.
                    Object[] workers = executor.getQueue().toArray();
                    int size = workers.length;
                    StringBuilder sb = new StringBuilder();
                    for(int i=0; i<size; ++i){
                        LogUtil.f("SystemUtil", "AsyncTask, work " + i + workers[i]);
                        sb.append(workers[i].toString());
                        sb.append(";");
                    }
                    // Rethrows a rejection instead of dropping the task, so the caller of execute
                    // still receives RejectedExecutionException.
                    throw new RejectedExecutionException("Task " + r.toString() + 
                            " rejected from " + executor.toString() + " queue: " + sb.toString());
                }});
        } catch (Exception e) {
           LogUtil.f("SystemUtil", "call setDefaultExecutor ex = " + e);
        }
    }

    /**
     * Returns the feature string "config_useragentprofile_url" from FeatureParser.getString, or
     * null if the class or method can't be found or the call throws.
     */
    public static String getUAProfileString() {
        try {
            if(GET_FEATURE_PARSER_STRING == null) {
                miui_util_FeatureParser = JavaReflect.forName("miui.util.FeatureParser");
                GET_FEATURE_PARSER_STRING = JavaReflect.ofDeclaredMethod(miui_util_FeatureParser,
                        "getString", String.class);
            }
            Object string = JavaReflect.invokeMethod(GET_FEATURE_PARSER_STRING, null, 
                    "config_useragentprofile_url");
            return (String) string;
        } catch (Exception ex) {
            if(LogUtil.enable()) {
                LogUtil.d("SystemUtil", "miui.util.FeartureParser.getString ex = " + ex);
            }
        }
        return null;
    }
    
    public static boolean isPowerSaveMode(Context context) {
        if(context != null) {
            // Only a stored value of exactly 1 counts; a missing setting reads as 0, and a null
            // context also gives false.
            if(1 == Settings.System.getInt(context.getContentResolver(), "POWER_SAVE_MODE_OPEN", 0)) {
                return true;
            }
        }
        return false;
    }
    
    public static void setForceNightMode(boolean night) {
        try {
            if(SET_FORCE_NIGHT_MODE == null) {
                android_util_NightModeInjector = JavaReflect.forName("android.util.NightModeInjector");
                // Uses getMethod, not getDeclaredMethod, so only a public method, possibly
                // inherited, is found.
                SET_FORCE_NIGHT_MODE = JavaReflect.ofMethod(android_util_NightModeInjector,
                        "setForceNightMode", boolean.class);
            }
            JavaReflect.invokeMethod(SET_FORCE_NIGHT_MODE, null, night);
            // Written after the invoke succeeds; if the call throws, sNightMode keeps its old
            // value.
            Field f = JavaReflect.ofDeclaredField(android_util_NightModeInjector, "sNightMode");
            f.setAccessible(true);
            f.set(null, night);
        } catch (Exception ex) {
            if (LogUtil.enable()) {
                LogUtil.d("SystemUtil", "android.util.NightModeInjector.setForceNightMode ex = " + ex);
            }
        }
    }
}

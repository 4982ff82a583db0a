package calvovia.common.util;

/**
 * Log wrapper with a debug switch: d/i/v/w/e print only while enabled, f always prints.
 */
public class LogUtil {
    private static final boolean sEnable = android.util.Log.isLoggable("Browser", android.util.Log.DEBUG);

    public static boolean enable() {
        return sEnable;
    }

    public static void v(String tag, String msg) {
        if (sEnable) android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (sEnable) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sEnable) android.util.Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        if (sEnable) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (sEnable) android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sEnable) android.util.Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (sEnable) android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sEnable) android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    public static void f(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}

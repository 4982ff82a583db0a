package calvovia.common.util;

/**
 * The android.util.Log calls the code makes, printed through {@link LogUtil}.
 */
public class Log {
    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        LogUtil.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        LogUtil.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        LogUtil.e(tag, msg, tr);
    }
}

package calvovia.common2.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs and posts work on the UI thread (the main looper).
 */
public class ThreadHelper {

    private static final Object sLock = new Object();

    private static Handler sUiThreadHandler;

    public static Handler getUiThreadHandler() {
        synchronized (sLock) {
            if (sUiThreadHandler == null) {
                sUiThreadHandler = new Handler(Looper.getMainLooper());
            }
            return sUiThreadHandler;
        }
    }

    /**
     * Runs the task at once when called on the UI thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable r) {
        if (runningOnUiThread()) {
            r.run();
        } else {
            getUiThreadHandler().post(r);
        }
    }

    /**
     * Always posts, even from the UI thread, so the task runs after the current one.
     */
    public static void postOnUiThread(Runnable r) {
        getUiThreadHandler().post(r);
    }

    public static void postOnUiThreadDelayed(Runnable r, long delayMillis) {
        getUiThreadHandler().postDelayed(r, delayMillis);
    }

    /**
     * Checked only when assertions are enabled.
     */
    public static void assertOnUiThread() {
        assert runningOnUiThread() : "Must be called on the UI thread";
    }

    public static boolean runningOnUiThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}

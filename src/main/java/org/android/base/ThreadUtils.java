package org.android.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Helper methods to deal with the UI thread.
 */
public class ThreadUtils {
    private static Handler sUiThreadHandler;

    private static synchronized Handler getUiThreadHandler() {
        if (sUiThreadHandler == null) {
            sUiThreadHandler = new Handler(Looper.getMainLooper());
        }
        return sUiThreadHandler;
    }

    /**
     * Posts the task to the UI thread's queue; it runs later even when called on the UI thread.
     */
    public static void postOnUiThread(Runnable task) {
        getUiThreadHandler().post(task);
    }

    public static boolean runningOnUiThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Throws when called off the UI thread.
     */
    public static void assertOnUiThread() {
        if (!runningOnUiThread()) {
            throw new IllegalStateException("Must be called on the UI thread.");
        }
    }
}

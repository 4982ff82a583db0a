package org.android.base;

import calvovia.common2.utils.ThreadHelper;

/**
 * Helper methods to deal with the UI thread.
 */
public class ThreadUtils {
    /**
     * Posts the task to the UI thread's queue; it runs later even when called on the UI thread.
     */
    public static void postOnUiThread(Runnable task) {
        ThreadHelper.postOnUiThread(task);
    }

    /**
     * Throws when called off the UI thread.
     */
    public static void assertOnUiThread() {
        if (!ThreadHelper.runningOnUiThread()) {
            throw new IllegalStateException("Must be called on the UI thread.");
        }
    }
}

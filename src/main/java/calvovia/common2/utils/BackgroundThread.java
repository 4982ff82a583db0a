package calvovia.common2.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for IO work: tasks posted here run one after another, in posting order.
 */
public class BackgroundThread {

    private static HandlerThread sIOThread;

    private static Handler sIOHandler;

    private static synchronized Handler getIOHandler() {
        // Started on first use and never quit, so it lives as long as the process.
        if (sIOHandler == null) {
            sIOThread = new HandlerThread("BrowserIOThread");
            sIOThread.start();
            sIOHandler = new Handler(sIOThread.getLooper());
        }
        return sIOHandler;
    }

    public static void postOnIOThread(Runnable r) {
        getIOHandler().post(r);
    }

    /**
     * False on every thread until the IO thread has been started by a first post.
     */
    public static synchronized boolean isOnIOThread() {
        return sIOThread != null && Thread.currentThread() == sIOThread;
    }
}

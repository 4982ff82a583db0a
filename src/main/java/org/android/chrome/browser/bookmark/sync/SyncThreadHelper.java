package org.android.chrome.browser.bookmark.sync;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The one background thread every sync manager runs its work on, so pulls and pushes never
 * overlap.
 */
public final class SyncThreadHelper {

    private static HandlerThread sSyncThread;

    private SyncThreadHelper() {
    }

    public static synchronized Looper getLooper() {
        if (sSyncThread == null) {
            sSyncThread = new HandlerThread("BrowserSync");
            sSyncThread.start();
        }
        return sSyncThread.getLooper();
    }
}

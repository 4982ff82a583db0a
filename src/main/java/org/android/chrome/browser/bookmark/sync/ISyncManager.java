package org.android.chrome.browser.bookmark.sync;

/**
 * Starts the sync of one kind of data on the sync thread and tells listeners how it went.
 */
public interface ISyncManager<T> {

    /**
     * Pulls, then pushes.
     */
    void sync();

    void pull();

    void push();

    void pullMore(T data, ISyncModel.PullMoreCallback callback);

    /**
     * Starts pushing after a number of local changes.
     */
    void startSchedule();

    void stopSchedule();

    void registerSyncStateListener(SyncStateListener listener);

    void unregisterSyncStateListener(SyncStateListener listener);

    /**
     * Called on the UI thread.
     */
    interface SyncStateListener {
        void onSyncStart();

        void onSyncFinish();

        void onSyncFail();
    }
}

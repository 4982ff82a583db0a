package org.android.chrome.browser.bookmark.sync;

/**
 * One kind of synced data (bookmarks or history) and how it is pulled from and pushed to the
 * sync server.
 */
public interface ISyncModel<T> {

    void pull() throws SyncException;

    void push() throws SyncException;

    /**
     * Loads the page of older server data that follows the given entry.
     */
    void pullMore(T data, PullMoreCallback callback);

    interface PullMoreCallback {
        void onStart();

        void onFinish();

        void onFail();
    }
}

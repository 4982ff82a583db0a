/*
 * Singleton that runs bookmark pull and push on the sync looper and reports full-sync progress to
 * registered listeners. Each of sync, pull and push returns at once when the account is not signed
 * in. Otherwise it runs its work inline when the caller is already on the handler's looper, or
 * posts it there, so model calls stay on one thread. startSchedule registers a content observer
 * that counts local bookmark changes and pushes after every fifth one. Changes tagged by the
 * model's own writes are skipped. Listener callbacks are posted to the UI thread.
 */
package org.android.chrome.browser.bookmark.sync.bookmark;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import calvovia.common.util.LogUtil;
import calvovia.common2.provider.BrowserContract;

import java.util.LinkedList;
import java.util.List;

import org.android.base.ApplicationStatus;
import org.android.base.ThreadUtils;
import org.android.chrome.browser.bookmark.sync.AbstractSyncModel;
import org.android.chrome.browser.bookmark.sync.ISyncManager;
import org.android.chrome.browser.bookmark.sync.ISyncModel;
import org.android.chrome.browser.bookmark.sync.SyncException;
import org.android.chrome.browser.bookmark.sync.SyncThreadHelper;
import org.android.chrome.browser.signin.AccountUtils;

public final class BookmarkSyncManager implements ISyncManager<BookmarkEntity> {
    private static final String TAG = "BookmarkSyncManager";

    /**
     * Number of counted local changes between automatic pushes.
     */
    private static final int DEFAULT_BOOKMARK_TRIGGER_COUNT = 5;


    /**
     * The JVM initializes Holder once, on the first getInstance call, so the singleton is built
     * lazily without explicit locking.
     */
    private static final class Holder {
        private static final BookmarkSyncManager sInstance = new BookmarkSyncManager();
    }

    private Handler mHandler;
    private ContentObserver mBookmarksObserver;
    private int mBookmarkTriggerCount = DEFAULT_BOOKMARK_TRIGGER_COUNT;
    /**
     * Never reset, not even by stopSchedule, so counting continues across a stop and restart.
     */
    private int mBookmarkChangeCount = 0;
    /**
     * Prevents a second observer registration and makes stopSchedule a no-op when nothing is
     * registered.
     */
    private boolean mScheduled = false;
    /**
     * Read and changed only inside synchronized methods, so iteration and registration never
     * overlap.
     */
    private List<SyncStateListener> mListeners = new LinkedList<>();

    private Context mAppContext;

    AbstractSyncModel<BookmarkEntity> mBookmarkSyncModel;

    private BookmarkSyncManager() {
        mAppContext = ApplicationStatus.getApplicationContext();
        mBookmarkSyncModel = new BookmarkSyncModel();
        // Sync runnables and observer callbacks all run on this looper's thread.
        mHandler = new Handler(SyncThreadHelper.getLooper());
    }

    public static BookmarkSyncManager getInstance() {
        return Holder.sInstance;
    }

    @Override
    public void sync() {
        if (!AccountUtils.checkSignIn(mAppContext)) {
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Pull comes before push in one try block. If pull throws, push is skipped and
                // listeners get onSyncFail instead of onSyncFinish.
                notifySyncStart();
                try {
                    mBookmarkSyncModel.pull();
                    mBookmarkSyncModel.push();
                } catch (SyncException e) {
                    LogUtil.e(TAG, e.toString());
                    notifySyncFail();
                    return;
                }
                notifySyncFinish();
            }
        };
        // Running inline avoids queuing behind the current task. For example, a push triggered
        // from the observer already runs on this looper and executes immediately.
        if (Looper.myLooper() == mHandler.getLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    @Override
    public void pull() {
        if (!AccountUtils.checkSignIn(mAppContext)) {
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mBookmarkSyncModel.pull();
                } catch (SyncException e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        };
        if (Looper.myLooper() == mHandler.getLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * Same dispatch as pull but only pushes dirty rows. The observer calls this for automatic
     * pushes.
     */
    @Override
    public void push() {
        if (!AccountUtils.checkSignIn(mAppContext)) {
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mBookmarkSyncModel.push();
                } catch (SyncException e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        };
        if (Looper.myLooper() == mHandler.getLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    @Override
    public void pullMore(BookmarkEntity data, ISyncModel.PullMoreCallback callback) {
        // bookmark not support pull more
    }

    @Override
    public void startSchedule() {
        if (mScheduled) {
            return;
        }
        // Built with mHandler, so onChange runs on the sync looper.
        mBookmarksObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // The two URI flags are set on the model's own write URIs, so pulled data and
                // dirty-flag write-backs never count toward a push.
                if (!isCallerSyncAdapter(uri) && !isInvalidateDirty(uri)) {
                    mBookmarkChangeCount++;
                    // With a trigger count of 5, changes 1 to 4 only count and changes 5, 10, 15
                    // and so on call push. The check for more than 1 stops a trigger count of 1
                    // from firing on the first change.
                    if (mBookmarkChangeCount > 1 && mBookmarkChangeCount % mBookmarkTriggerCount == 0) {
                        push();
                    }
                }
            }
        };
        // Passing true means changes on child URIs of the bookmarks URI are delivered too.
        mAppContext.getContentResolver().registerContentObserver(
                BrowserContract.Bookmarks.CONTENT_URI, true, mBookmarksObserver);
        mScheduled = true;
    }

    @Override
    public void stopSchedule() {
        if (!mScheduled) {
            return;
        }
        // The old observer object is dropped. The next startSchedule builds a new one.
        mAppContext.getContentResolver().unregisterContentObserver(mBookmarksObserver);
        mScheduled = false;
    }

    private boolean isCallerSyncAdapter(Uri uri) {
        // Missing parameter reads as false, so untagged changes count.
        return uri.getBooleanQueryParameter(BrowserContract.CALLER_IS_SYNCADAPTER, false);
    }

    public boolean isInvalidateDirty(Uri uri) {
        return uri.getBooleanQueryParameter(BrowserContract.IS_INVALIDATE_DIRTY, false);
    }

    /**
     * All three notify methods post each callback separately. The listener runs later on the UI
     * thread, outside this lock.
     */
    private synchronized void notifySyncStart() {
        for (final SyncStateListener syncStateListener: mListeners) {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    syncStateListener.onSyncStart();
                }
            });
        }
    }

    private synchronized void notifySyncFinish() {
        for (final SyncStateListener syncStateListener: mListeners) {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    syncStateListener.onSyncFinish();
                }
            });
        }
    }

    private synchronized void notifySyncFail() {
        for (final SyncStateListener syncStateListener: mListeners) {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    syncStateListener.onSyncFail();
                }
            });
        }
    }

    @Override
    public synchronized void registerSyncStateListener(SyncStateListener syncStateListener) {
        // Duplicates are ignored, so each listener gets one callback per event.
        if (!mListeners.contains(syncStateListener)) {
            mListeners.add(syncStateListener);
        }
    }

    @Override
    public synchronized void unregisterSyncStateListener(SyncStateListener syncStateListener) {
        mListeners.remove(syncStateListener);
    }
}

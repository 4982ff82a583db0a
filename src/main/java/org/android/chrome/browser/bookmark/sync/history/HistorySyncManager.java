/*
 * Decides when browsing history is synchronised with the server and runs each sync step on the
 * shared sync looper, delegating the work to a HistorySyncModel. startSchedule registers a content
 * observer on the history table that pushes after every tenth local change, skipping writes
 * flagged as sync-adapter writes or dirty-flag resets. sync, pull and push check sign-in, then run
 * their model calls directly when already on the sync looper and otherwise post them there. Only
 * sync reports progress, posting start, finish or fail to each registered listener on the UI
 * thread.
 */
package org.android.chrome.browser.bookmark.sync.history;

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

/**
 * 历史同步管理器
 * */
public class HistorySyncManager implements ISyncManager<HistoryEntity> {
    private static final String TAG = "HistorySyncManager";

    /**
     * Number of local changes between automatic pushes; with 10 the observer pushes on the 10th,
     * 20th, 30th change and so on.
     */
    private static final int DEFAULT_HISTORY_TRIGGER_COUNT = 10;

    private ContentObserver mHistoryObserver;
    private int mHistoryTriggerCount = DEFAULT_HISTORY_TRIGGER_COUNT;
    /**
     * Counts qualifying observer callbacks since the instance was created; it is touched only on
     * the sync looper and is reset neither by stopSchedule nor by a push.
     */
    private int mHistoryChangeCount = 0;
    /**
     * Prevents registering the observer twice and lets stopSchedule return early when nothing is
     * registered.
     */
    private boolean mScheduled = false;

    /**
     * Guarded by this instance's monitor, since register, unregister and the three notify methods
     * are all synchronized.
     */
    private List<ISyncManager.SyncStateListener> mListeners = new LinkedList<ISyncManager.SyncStateListener>();
    private Context mAppContext;
    private Handler mHandler;

    AbstractSyncModel<HistoryEntity> mHistorySyncModel;

    private HistorySyncManager() {
        mAppContext = ApplicationStatus.getApplicationContext();
        mHistorySyncModel = new HistorySyncModel();
        // Sync work and observer callbacks run on this handler's looper; sync, pull and push
        // compare the current looper with it to choose between running inline and posting.
        mHandler = new Handler(SyncThreadHelper.getLooper());
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation guarantees it is created once even with concurrent callers.
     */
    private static final class Holder {
        private static final HistorySyncManager sInstance = new HistorySyncManager();
    }

    public static HistorySyncManager getInstance() {

        return Holder.sInstance;
    }

    @Override
    public void startSchedule() {
        if (mScheduled) {
            return;
        }
        // Built with mHandler, so onChange is delivered on the sync looper and the push it
        // triggers runs inline there.
        mHistoryObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Writes from freeToDatabase carry the CALLER_IS_SYNCADAPTER flag and dirty resets
                // carry IS_INVALIDATE_DIRTY; counting them would let pulls and pushes trigger
                // further pushes.
                if (!isCallerSyncAdapter(uri) && !isInvalidateDirty(uri)) {
                    mHistoryChangeCount++;
                    if (mHistoryChangeCount > 1) {
                        // Example: with a trigger of 10, changes 1 to 9 only raise the count,
                        // change 10 calls push, and the count keeps rising so change 20 pushes
                        // again.
                        if (mHistoryChangeCount % mHistoryTriggerCount == 0) {
                            push();
                        }
                    }
                }
            }
        };
        // Passing true also reports changes on URIs below the history URI, such as single rows.
        mAppContext.getContentResolver().registerContentObserver(BrowserContract.History.CONTENT_URI, true, mHistoryObserver);
        mScheduled = true;
    }

    @Override
    public void stopSchedule() {
        if (!mScheduled) {
            return;
        }
        mAppContext.getContentResolver().unregisterContentObserver(mHistoryObserver);
        mScheduled = false;
    }

    @Override
    public void sync() {
        // When not signed in it returns without running anything and without notifying listeners.
        if (!AccountUtils.checkSignIn(mAppContext)) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                notifySyncStart();
                //先拉取再推送
                try {
                    // If pull throws, push is skipped and listeners get onSyncFail instead of
                    // onSyncFinish.
                    mHistorySyncModel.pull();
                    mHistorySyncModel.push();
                } catch (SyncException e) {
                    LogUtil.e(TAG, e.toString());
                    notifySyncFail();
                    return;
                }
                notifySyncFinish();
            }
        };

        //如果在同步线程则直接运行
        if (Looper.myLooper() == mHandler.getLooper()) {
            task.run();
        } else {
            //否则加入到同步线程队列
            mHandler.post(task);
        }
    }
    /**
     * Each callback is posted to the UI thread, so it runs after this lock is released; a listener
     * unregistered in between still receives the posted call.
     */
    private synchronized void notifySyncStart(){
        for (final SyncStateListener syncStateListener : mListeners) {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    syncStateListener.onSyncStart();
                }
            });
            
        }
    }
    private synchronized void notifySyncFinish(){
        for (final SyncStateListener syncStateListener : mListeners) {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    syncStateListener.onSyncFinish();
                }
            });

        }
    }
    private synchronized void notifySyncFail(){
        for (final SyncStateListener syncStateListener : mListeners) {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    syncStateListener.onSyncFail();
                }
            });

        }
    }

    @Override
    public synchronized void registerSyncStateListener(SyncStateListener listener) {
        // Duplicates, judged by equals, are ignored so each listener is notified once per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public synchronized void unregisterSyncStateListener(SyncStateListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void pull() {
        if (!AccountUtils.checkSignIn(mAppContext)) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Failures are only logged; unlike sync, pull and push report nothing to
                // listeners.
                try {
                    mHistorySyncModel.pull();
                } catch (SyncException e) {
                    LogUtil.e(TAG, e.toString());
                    return;
                }

            }
        };

        //如果在同步线程则直接运行
        if (Looper.myLooper() == mHandler.getLooper()) {
            task.run();
        } else {
            //否则加入到同步线程队列
            mHandler.post(task);
        }
    }

    @Override
    public void pullMore(HistoryEntity data, ISyncModel.PullMoreCallback callback) {
        if (!AccountUtils.checkSignIn(mAppContext)) {
            return;
        }
        // Starts on the caller's thread; the model fetches on the sync looper. It returns without
        // calling the callback when not signed in.
        mHistorySyncModel.pullMore(data, callback);
    }

    @Override
    public void push() {
        // Also reached from the observer on the sync looper, where the looper check below runs the
        // task inline.
        if (!AccountUtils.checkSignIn(mAppContext)) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    mHistorySyncModel.push();
                } catch (SyncException e) {
                    LogUtil.e(TAG, e.toString());
                    return;
                }

            }
        };

        //如果在同步线程则直接运行
        if (Looper.myLooper() == mHandler.getLooper()) {
            task.run();
        } else {
            //否则加入到同步线程队列
            mHandler.post(task);
        }
    }

    /**
     * True only when the URI carries the CALLER_IS_SYNCADAPTER query parameter set to true; a
     * missing parameter counts as false.
     */
    private boolean isCallerSyncAdapter(Uri uri) {
        return uri.getBooleanQueryParameter(BrowserContract.CALLER_IS_SYNCADAPTER, false);
    }

    /**
     * Same test for IS_INVALIDATE_DIRTY, which invalidateUpdateOrAddDirty adds to its update URI.
     */
    public boolean isInvalidateDirty(Uri uri) {
        return uri.getBooleanQueryParameter(BrowserContract.IS_INVALIDATE_DIRTY, false);
    }

}

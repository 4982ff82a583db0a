/*
 * Base for download workers. It holds the task info, the engine to notify and a status code,
 * starting at ENGINE_PAUSED, that the is* queries compare against. A subclass starts a one-second
 * Timer. Each tick first recomputes the percentage from downloaded and file size, then derives
 * speed from the total's growth since the previous tick, and reports both to the engine. The
 * prepare and download hooks are empty defaults.
 */
package calvovia.download2.multithread;

import android.content.Context;
import android.support.annotation.CallSuper;

import calvovia.common.util.LogUtil;
import calvovia.download2.engine.MultiThreadsEngine;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseDownloadWorker implements IDownloadWorker{

    protected static final int ENGINE_PREPARING = 2002;
    protected static final int ENGINE_DOWNLOADING = 2003;
    protected static final int ENGINE_PAUSING = 2004;
    protected static final int ENGINE_PAUSED = 2005;
    protected static final int ENGINE_COMPLETED = 2006;
    protected static final int ENGINE_ERROR = 2007;

    protected int mEngineDownloadStatus = ENGINE_PAUSED;

    protected Context mContext;
    protected MultiThreadsEngine mDownloadEngine;
    protected DownloadTaskInfo mTaskInfo;

    private Timer mObserverDownloadTimer;

    private long mLastTotalSize = 0;
    private int mLastPercent = 0;

    public BaseDownloadWorker(Context context, MultiThreadsEngine engine, DownloadTaskInfo taskInfo) {
        this.mContext = context;
        this.mTaskInfo = taskInfo;
        this.mDownloadEngine = engine;
    }

    protected void onDownloadFileSize(DownloadTaskInfo taskInfo) {
        // Percent is downloaded size over file size, truncated and capped at 100; a file size of 0
        // gives 0 instead of dividing. Example: 512 of 2048 bytes gives 25.
        mTaskInfo.mPercent = Math.min(taskInfo.mFileSize != 0 ? ((int) ((float) taskInfo
                .mDownloadFileSize / (float) taskInfo.mFileSize * 100.0f)) : 0, 100);
        mLastPercent = taskInfo.mPercent;
    }

    protected void onDownloadTotalSize(DownloadTaskInfo taskInfo) {
        // Speed is the number of bytes added since the previous tick, about one second earlier,
        // clamped at 0 if the total drops. Example: 10000 then 30000 gives 20000. Percent is
        // reported only when bytes arrived, while speed is reported on every tick.
        long speed = Math.max(mTaskInfo.mDownloadTotalSize - mLastTotalSize, 0);
        mTaskInfo.mDownloadSpeed = speed;
        if (speed > 0) {
            mDownloadEngine.notifyDownloadPercent(mTaskInfo);
        }

        mDownloadEngine.notifyDownloadSpeed(mTaskInfo);

        // The baseline moves only after the engine has been notified, so the next tick measures
        // its growth from this total.
        mLastTotalSize = taskInfo.mDownloadTotalSize;
    }

    protected void startObserverDownloadTimer() {
        LogUtil.i("MintBrowserDownload", "MultiThreadWorker.startObserverDownloadTimer() : task " + mTaskInfo.id);

        // One timer per worker, so repeated starts are ignored. It fires at once and then every
        // 1000 ms on the Timer's own thread.
        if (mObserverDownloadTimer == null) {
            mObserverDownloadTimer = new Timer();
            mObserverDownloadTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onDownloadFileSize(mTaskInfo);
                    onDownloadTotalSize(mTaskInfo);
                }
            }, 0, 1000);
        }
    }

    protected void stopObserverDownloadTimer() {
        if (mObserverDownloadTimer != null) {
            mObserverDownloadTimer.cancel();
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // start creates a fresh one.
            mObserverDownloadTimer = null;
            LogUtil.i("MintBrowserDownload", "MultiThreadWorker.stopObserverDownloadTimer() : task " + mTaskInfo.id);
        }
    }

    @CallSuper
    @Override
    public void reset() {
        // Zeroing the baseline makes the next tick's speed equal the whole current total.
        // Subclasses that override reset must call super.
        mLastTotalSize = 0;
        mLastPercent = 0;
    }

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void doPrepare() {
    }

    @Override
    public void doDownload() {
    }

    @Override
    public boolean isPreparing() {
        return mEngineDownloadStatus == ENGINE_PREPARING;
    }
    @Override
    public boolean isDownloading() {
        return mEngineDownloadStatus == ENGINE_DOWNLOADING;
    }

    @Override
    public boolean isCompleted() {
        return mEngineDownloadStatus == ENGINE_COMPLETED;
    }

    @Override
    public boolean isPausing() {
        return mEngineDownloadStatus == ENGINE_PAUSING;
    }

    @Override
    public boolean isPaused() {
        return mEngineDownloadStatus == ENGINE_PAUSED;
    }

    @Override
    public boolean isError() {
        return mEngineDownloadStatus == ENGINE_ERROR;
    }

    protected int getDownloadStatus() {
        return mEngineDownloadStatus;
    }

    protected String downloadStatusToString() {
        return downloadStatusToString(getDownloadStatus());
    }

    protected String downloadStatusToString(int status) {
        switch (status) {
            case ENGINE_PREPARING:
                return "ENGINE_PREPARING";
            case ENGINE_DOWNLOADING:
                return "ENGINE_DOWNLOADING";
            case ENGINE_PAUSING:
                return "ENGINE_PAUSING";
            case ENGINE_PAUSED:
                return "ENGINE_PAUSED";
            case ENGINE_COMPLETED:
                return "ENGINE_COMPLETED";
            case ENGINE_ERROR:
                return "ENGINE_ERROR";
            default:
                // Codes outside the six states print as their number.
                return String.valueOf(status);
        }
    }
}

/*
 * Runs a task through the ExoPlayer download tracker instead of the engine's own threads, and maps
 * the tracker's callbacks onto the BaseDownloadWorker lifecycle. startDownload parses the URL,
 * hands it with mListener to the tracker and marks the engine status as downloading. State changes
 * for that URI start the progress timer, or complete, stop or fail the task. Completion, the stop
 * case, errors and pauses end in reset, which stops the timer and detaches the listener. reset
 * keeps a completed or error status and turns any other into paused.
 */
package calvovia.download2.multithread;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.offline.ExoDownloadManager;

import calvovia.download2.DownloadStorageHelper;
import calvovia.download2.engine.MultiThreadsEngine;
import calvovia.exo.download.DownloadTracker;
import calvovia.exo.download.ExoDownloadTool;

/**
 * 采用Exo播放器的后台下载工具
 */

public class ExoDownloadWorker extends BaseDownloadWorker {
    private Uri mUri;
    public ExoDownloadWorker(Context ctx, MultiThreadsEngine downloadListener, DownloadTaskInfo downloadTaskInfo) {
        super(ctx, downloadListener, downloadTaskInfo);
    }
    private DownloadTracker mDownloadTracker;
    private DownloadTracker.DownloadTrackerListener mListener = new DownloadTracker.DownloadTrackerListener() {
        @Override
        public void onTaskStateChanged(ExoDownloadManager manager, ExoDownloadManager.TaskState taskState) {
            // Callbacks for other URIs are ignored. mUri is set in startDownload before the
            // listener is handed to the tracker.
            if (!mUri.equals(taskState.action.uri)) {
                return;
            }
            switch (taskState.state) {
                case 1:
                    startObserverDownloadTimer();
                    break;
                case 2:
                    onCompleted();
                    reset();
                    break;
                case 3:
                    reset();
                    break;
                case 4:
                    onError(1,"");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPrepareError() {
            onError(1, "");
        }
    };

    {
        // This instance initializer runs after the superclass constructor returns and fetches the
        // tracker from the ExoDownloadTool singleton.
        mDownloadTracker = ExoDownloadTool.getInstance(mContext).getDownloadTracker();
    }

    @Override
    public void startDownload() {
        mUri = Uri.parse(mTaskInfo.mUrl);
        mDownloadTracker.toggleDownload(mTaskInfo.mFileName, mUri, "" , mListener);
        mEngineDownloadStatus = ENGINE_DOWNLOADING;
    }

    @Override
    public void pauseDownload() {
        doPause();
    }

    @Override
    public void doPause() {
        // Stops the URI in the download manager, then calls onPaused directly, so the pause is
        // reported without waiting for a tracker callback.
        mEngineDownloadStatus = ENGINE_PAUSING;
        ExoDownloadTool.getInstance(mContext).getDownloadManager().stopDownload(mUri);
        onPaused();
    }

    @Override
    public void onPaused() {
        // reset already turns a non-final status into paused; the explicit set repeats it before
        // the engine is notified.
        reset();
        mEngineDownloadStatus = ENGINE_PAUSED;
        mDownloadEngine.notifyDownloadPaused(mTaskInfo);
    }

    @Override
    public void onCompleted() {
        mEngineDownloadStatus = ENGINE_COMPLETED;
        // Sizes are synced before notifying, so the engine receives the final byte counts.
        syncDownloadFileSize();
        mTaskInfo.isSuccess = true;
        mDownloadEngine.notifyDownloadCompleted(mTaskInfo);
    }

    @Override
    public void onError(int errorCode,String errorMsg) {
        mEngineDownloadStatus = ENGINE_ERROR;
        mTaskInfo.isSuccess = false;
        mTaskInfo.mErrorType = errorCode;
        mTaskInfo.mCurrentResumeCounts = 0;
        mDownloadEngine.notifyDownloadError(mTaskInfo);
        // reset runs after the engine is notified and leaves the error status in place, since
        // reset preserves it.
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        if (mEngineDownloadStatus != ENGINE_COMPLETED && mEngineDownloadStatus != ENGINE_ERROR) {
            mEngineDownloadStatus = ENGINE_PAUSED;
        }
        stopObserverDownloadTimer();
        mDownloadTracker.removeListener(mListener);
    }

    protected void syncDownloadFileSize() {
        ExoDownloadManager.TaskState taskState = mDownloadTracker.getTaskState(mUri);
        if(taskState != null) {
            mTaskInfo.mDownloadFileSize = taskState.downloadedBytes;
            mTaskInfo.mDownloadTotalSize = taskState.downloadedBytes;
            // 由已下载字节数和下载百分比推算文件总大小
            if (taskState.downloadPercentage > 0) {
                // Example: 5,000,000 bytes at 25 percent gives 5,000,000 * 100 / 25 = 20,000,000.
                // The >0 check avoids dividing by zero and leaves mFileSize unchanged when no
                // percentage is known.
                mTaskInfo.mFileSize = (long) (taskState.downloadedBytes * 100L / taskState.downloadPercentage);
            }
        }
    }

    @Override
    protected void onDownloadFileSize(DownloadTaskInfo taskInfo) {
        // Syncs from the tracker first so the base handling and the stored record use current
        // sizes; deleted tasks are not written back.
        syncDownloadFileSize();
        super.onDownloadFileSize(taskInfo);
        if (!mTaskInfo.isDeleted()) {
            DownloadStorageHelper.getInstance(mContext).updateDownloadRecord(mTaskInfo);
        }
    }
}

/*
 * Pairs one download's live DownloadTaskInfo with the worker that fills it in, and gives callers a
 * separate snapshot of it. The worker type is chosen once, from the URL. M3U8 URLs get
 * ExoDownloadWorker and everything else gets MultiThreadWorker, and isM3u8Task reports that
 * choice.
 */
package calvovia.download2.multithread;

import android.content.Context;
import android.net.Uri;

import calvovia.download.DownloadUtils;
import calvovia.download2.engine.MultiThreadsEngine;

import java.io.File;

public class DownloadTask {
    public DownloadTaskInfo taskInfo;

    // taskInfo 的副本, 由 getShadowTaskInfo() 同步后对外提供
    private DownloadTaskInfo shadowTaskInfo;

    public IDownloadWorker taskWorker;

    public DownloadTask(Context context, MultiThreadsEngine downloadEngine, String url, File dir, String fileName, String coverUrl, String title, String localFilePath, int version) {
        // Both infos start from the same arguments, but only taskInfo is handed to the worker,
        // which updates it.
        this.taskInfo = new DownloadTaskInfo(url, dir, fileName, coverUrl, title, localFilePath, version);
        this.shadowTaskInfo = new DownloadTaskInfo(url, dir, fileName, coverUrl, title, localFilePath, version);
        if (DownloadUtils.isM3u8(Uri.parse(url))){
            this.taskWorker = new ExoDownloadWorker(context, downloadEngine, taskInfo);
        } else {
            this.taskWorker = new MultiThreadWorker(context, downloadEngine, taskInfo);
        }
    }

    public DownloadTaskInfo getShadowTaskInfo() {
        // Copies the listed fields into the same shadow object on each call, so a caller holding
        // an earlier result sees it overwritten. Fields not copied keep their constructor values.
        shadowTaskInfo.mUrl = taskInfo.mUrl;
        shadowTaskInfo.mDir = taskInfo.mDir;
        shadowTaskInfo.mFileName = taskInfo.mFileName;
        shadowTaskInfo.mFileSize = taskInfo.mFileSize;
        shadowTaskInfo.mDownloadFileSize = taskInfo.mDownloadFileSize;
        shadowTaskInfo.mDownloadTotalSize = taskInfo.mDownloadTotalSize;
        shadowTaskInfo.mDownloadSpeed = taskInfo.mDownloadSpeed;
        shadowTaskInfo.mPercent = taskInfo.mPercent;
        shadowTaskInfo.isSuccess = taskInfo.isSuccess;
        shadowTaskInfo.mErrorType = taskInfo.mErrorType;
        shadowTaskInfo.cacheThreadDownloadSize = taskInfo.cacheThreadDownloadSize;
        shadowTaskInfo.mDownloadStatus = taskInfo.mDownloadStatus;
        shadowTaskInfo.mLocalFilePath = taskInfo.mLocalFilePath;
        shadowTaskInfo.isSupportConDownload = taskInfo.isSupportConDownload;
        shadowTaskInfo.mFileNameTail = taskInfo.mFileNameTail;
        shadowTaskInfo.id = taskInfo.id;
        shadowTaskInfo.mCreateTime = taskInfo.mCreateTime;
        shadowTaskInfo.mLastModifiedTime = taskInfo.mLastModifiedTime;
        shadowTaskInfo.mOrderTime = taskInfo.mOrderTime;
        shadowTaskInfo.mCoverUrl = taskInfo.mCoverUrl;
        return shadowTaskInfo;
    }

    public boolean isM3u8Task(){
        return taskWorker instanceof ExoDownloadWorker;
    }
}

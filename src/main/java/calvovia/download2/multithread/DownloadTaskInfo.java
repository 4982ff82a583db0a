/*
 * Holds the mutable, serializable state of one download task: where it comes from and where it
 * goes, progress counters, a status code, an error code, and per-thread progress for resuming.
 * Workers and the engine read and write the public fields directly. The status predicates and
 * statusToString interpret mDownloadStatus as 0 waiting, 1 downloading, 2 pausing, 3 complete, 4
 * error, 5 deleted and 6 paused. Per-thread progress lives in cacheThreadDownloadSize;
 * getCurrentDownloadState turns it into text for saving and initCacheThreadDownloadSize reads that
 * text back. reset returns a task to waiting while keeping its identity and target.
 */
package calvovia.download2.multithread;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTaskInfo implements Cloneable, Serializable {
    public String mUrl;
    public File mDir;
    public String mFileName;
    public String mUserAgent = "";
    public String mLocalFilePath = "";
    public long mFileSize; // 文件总大小
    public long mDownloadFileSize; // 已下载文件大小
    /**
     * The Exo worker sets this to the same value as mDownloadFileSize, and reset zeroes it.
     */
    public long mDownloadTotalSize;
    public long mDownloadSpeed;
    public int mPercent;
    public boolean isSuccess;
    public int mErrorType;
    // 线程序号 -> 该线程已下载大小
    public Map<Integer, Long> cacheThreadDownloadSize = new ConcurrentHashMap<>();
    public boolean isStopByUser = false;
    public int mDownloadStatus = 0;
    public boolean isSupportConDownload = true;
    public int mFileNameTail = 0;
    public String mReferer = "";
    public String mMimeType = "";
    public int id = 0;
    public boolean isRedownloading = false;
    public long mCreateTime;
    public long mLastModifiedTime;
    public long mOrderTime;
    public String mCoverUrl;
    public int mCurrentResumeCounts = 0;
    // 标注当前下载到哪个地方
    public String mCurrentDownloadSize = "";

    public DownloadTaskInfo(){}
    
    /**
     * mLocalFilePath is derived by joining directory and name, e.g. dir /sdcard/dl with name a.mp4
     * gives /sdcard/dl/a.mp4.
     */
    DownloadTaskInfo(String url, File dir, String fileName, String userAgent,
                     String referer, String mimeType, int downloadState) {
        mUrl = url;
        mDir = dir;
        mFileName = fileName;
        mUserAgent = userAgent;
        mDownloadStatus = downloadState;
        mLocalFilePath = new File(mDir,mFileName).toString();
        mReferer = referer;
        mMimeType = mimeType;
    }

    /**
     * super.clone makes a shallow copy, so the clone and the original share the same
     * cacheThreadDownloadSize map and mDir File. The catch branch copies field by field and also
     * shares the map.
     */
    @Override
    public DownloadTaskInfo clone() {
        DownloadTaskInfo o;
        try {
            o = (DownloadTaskInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            o = new DownloadTaskInfo();
            o.mUrl = this.mUrl;
            o.mDir = this.mDir;
            o.mFileName = this.mFileName;
            o.mUserAgent = this.mUserAgent;
            o.mFileSize = this.mFileSize;
            o.mDownloadFileSize = this.mDownloadFileSize;
            o.mDownloadSpeed = this.mDownloadSpeed;
            o.mPercent = this.mPercent;
            o.isSuccess = this.isSuccess;
            o.mErrorType = this.mErrorType;
            o.cacheThreadDownloadSize = this.cacheThreadDownloadSize;
            o.isStopByUser = this.isStopByUser;
            o.mDownloadStatus = this.mDownloadStatus;
            o.mLocalFilePath = this.mLocalFilePath;
            o.isSupportConDownload = this.isSupportConDownload;
            o.mFileNameTail = this.mFileNameTail;
            o.id = this.id;
            o.mCreateTime = this.mCreateTime;
            o.mLastModifiedTime = this.mLastModifiedTime;
            o.mOrderTime = this.mOrderTime;
            o.mReferer = this.mReferer;
            o.mMimeType = this.mMimeType;
            o.mCoverUrl = this.mCoverUrl;
        }
        return o;
    }

    public int getId() {
        return id;
    }

    public String getDownloadUrl() {
        return mUrl;
    }

    public long getDownloadSpeed() {
        return mDownloadSpeed;
    }

    public int getError() {
        return mErrorType;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getLocalUri() {
        return mLocalFilePath;
    }

    /**
     * Returns the directory mDir, not the file; the full path is in getLocalUri.
     */
    public File getDownloadFile() {
        return mDir;
    }

    public long getDownloadTotalSize() {
        return mDownloadTotalSize;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public int getFileNameTail() {
        return mFileNameTail;
    }


    /**
     * 获取文件总大小
     */
    public long getDownloadFileSize() {
        return mFileSize;
    }

    /**
     * Parses the saved text kept in mCurrentDownloadSize, which reset empties.
     */
    public void initCacheThreadDownloadSize() {
        initCacheThreadDownloadSize(mCurrentDownloadSize);
    }

    /**
     * 初始化各线程已下载大小，以便下次断点续传。
     *
     * @param threadDownloadSize 形如“0-28354,1-23233,2-42424”的内容，格式不对的项会被跳过
     */
    public void initCacheThreadDownloadSize(String threadDownloadSize) {
        // A null or empty string leaves the current map untouched rather than clearing it.
        if (TextUtils.isEmpty(threadDownloadSize)) {
            return;
        }
        String[] sizes = threadDownloadSize.split(",");
        Map<Integer, Long> cache = new HashMap<>();
        for (int m = 0; m < sizes.length; m++) {
            String size = sizes[m];
            // Each entry must split on '-' into exactly two parts. An entry with no '-' is
            // skipped, and so is a negative size such as "1--5", which gives three parts.
            String[] tmp = size.split("-");
            if (tmp != null && tmp.length == 2) {
                try {
                    int threadCount = Integer.parseInt(tmp[0]);
                    long downloadSize = Long.parseLong(tmp[1]);
                    // A repeated thread index keeps the last value: "0-10,0-20" yields {0=20}.
                    cache.put(threadCount, downloadSize);
                } catch (NumberFormatException e) {
                    // A non-numeric part drops only that entry: "0-100,1-x,2-300" yields {0=100,
                    // 2=300}.
                    e.printStackTrace();
                }
            }
        }

        // Parsing into a temporary map leaves the shared map unchanged while the text is read.
        // clear then putAll replaces its whole content, so indices absent from the input are
        // dropped.
        cacheThreadDownloadSize.clear();
        cacheThreadDownloadSize.putAll(cache);
    }

    /**
     * 将各线程已下载大小格式化，便于保存
     *
     * @return 形如“0-28354,1-23233,2-42424”的内容
     */
    public String getCurrentDownloadState() {
        StringBuffer stringBuffer = new StringBuffer();
        Iterator<Map.Entry<Integer, Long>> ite = cacheThreadDownloadSize.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<Integer, Long> next = ite.next();
            stringBuffer.append(next.getKey());
            stringBuffer.append("-");
            stringBuffer.append(next.getValue());
            // A comma goes only between entries. An empty map gives "", and a single entry gives
            // e.g. "0-28354" with no trailing comma. The order follows the map's iteration, not
            // the thread index.
            if (ite.hasNext()) {
                stringBuffer.append(",");
            }
        }
        return stringBuffer.toString();
    }

    public boolean isWaiting() {
        return mDownloadStatus == 0;
    }

    public boolean isDownloading() {
        return mDownloadStatus == 1;
    }

    public boolean isPausing() {
        return mDownloadStatus == 2;
    }

    public boolean isPaused() {
        return mDownloadStatus == 6;
    }

    public boolean isCompleted() {
        return mDownloadStatus == 3;
    }

    public boolean isError() {
        return mDownloadStatus == 4;
    }

    public boolean isDeleted() {
        return mDownloadStatus == 5;
    }


    public boolean isRedownloading() {
        return isRedownloading;
    }

    /**
     * Zeroes progress, speed, percent, resume count and error, clears per-thread progress and its
     * saved text, and sets the status back to 0 (waiting). The URL, target path, mFileSize, id and
     * timestamps are kept.
     */
    public void reset() {
        mDownloadFileSize = 0;
        mDownloadTotalSize = 0;
        mDownloadSpeed = 0;
        mPercent = 0;
        mCurrentDownloadSize = "";

        isSuccess = false;
        isStopByUser = false;
        mCurrentResumeCounts = 0;

        cacheThreadDownloadSize.clear();
        mDownloadStatus = 0;
        mErrorType = 0;
    }

    public static String statusToString(int status) {
        switch (status) {
            case 0:
                return "WAITING";
            case 1:
                return "DOWNLOADING";
            case 2:
                return "PAUSING";
            case 3:
                return "COMPLETE";
            case 4:
                return "ERROR";
            case 5:
                return "DELETED";
            case 6:
                return "PAUSED";
            default:
                // Unknown codes fall back to their decimal text, e.g. 9 gives "9".
                return String.valueOf(status);
        }
    }

    public static String errorTypeToString(int err) {
        switch (err) {
            case 1:
                return "ERROR_FAILED";
            case 2:
                return "ERROR_IO";
            case 3:
                return "ERROR_NETWORK";
            case 5:
                return "ERROR_URL_INVALID";
            case 6:
                return "ERROR_URL_REDIRECT";
            case 7:
                return "ERROR_OUT_OF_MEMORY";
            case 8:
                return "ERROR_OUT_OF_DISK";
            case 9:
                return "ERROR_FILE_FAILED";
            case 10:
                return "ERROR_TIMEOUT";
            default:
                // Code 4 has no name and, like any unlisted code, comes back as its digits, "4".
                return String.valueOf(err);
        }
    }
}

/*
 * A serializable record of one download task: source URL, request headers, target file, byte
 * counts, a status code and timestamps. The status is a plain int from 0 to 6, which the is*
 * predicates and statusToString interpret. The file extension and a size/date summary are computed
 * on first request and cached in transient fields, which reset() clears. compareTo sorts records
 * newest created first.
 */
package calvovia.download2;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import calvovia.common.util.DateUtil;
import calvovia.download.DownloadUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadInfo implements Serializable, Comparable<DownloadInfo>{

    // 文件名
    private String mFileName = "";
    // 文件本地路径
    private String mLocalFilePath = "";
    // 下载url
    private String mUrl = "";
    // 已下载尺寸
    private String mCurrentDownloadSize = "";
    // 已下载字节数
    private long mDownloadedBytes = 0;
    // 任务ID
    private int mDownloadId = 0;
    // 下载类型
    private int mDownloadType = 0;
    // 下载状态
    private int mDownloadStatus = 0;
    // 下载速度
    private long mDownloadSpeed = 0;
    // userAgent
    private String mUserAgent = "";
    // referer
    private String mReferer = "";
    // 文件类型
    private String mMimeType = "";
    // 总尺寸
    private long mTotalBytes;
    /**
     * Defaults to true; it is only read and written through getIsSupportConDownload and
     * setIsSupportConDownload.
     */
    private boolean isSupportConDownload = true;
    // 文件尾数
    private int mFileNameTail = 0;
    // 创建时间
    private long mCreateTime = 0;

    // 上一次修改时间
    private long mLastModifiedTime = 0;

    //记录排序时间
    private long mOrderTime = 0;

    /**
     * Unlike the other strings, this has no initial value, so it stays null until setCoverUrl or
     * reset() assigns it.
     */
    private String coverUrl;

    /**
     * Defaults to an empty string and is exposed only through getDownloadChangeFileName and
     * setDownloadChangeFileName.
     */
    private String changeFileName = "";

    /**
     * Both caches are skipped by serialization, so they are null after deserialization.
     * TextUtils.isEmpty treats null like "", so the getters rebuild them either way.
     */
    private transient String mExtension;
    private transient String mStatusInfo;

   /**
    * Stores the rerfer argument as the referer. The other fields keep their defaults, so the
    * status is 0, which counts as waiting.
    */
   public DownloadInfo(String url, String fileName, String filePath, String userAgent, String rerfer) {
       this.mUrl = url;
       this.mFileName = fileName;
       this.mLocalFilePath = filePath;
       this.mUserAgent = userAgent;
       this.mReferer = rerfer;

   }

    public DownloadInfo(){

    }

    /**
     * Clears progress (sizes, speed, status back to 0) and empties both caches so the next
     * getExtension or getStatusInfo call recomputes them. URL, names, path, id, type and
     * timestamps are kept.
     */
    public void reset(){
        mCurrentDownloadSize = "";
        mDownloadedBytes = 0;
        mTotalBytes = 0;
        mDownloadStatus = 0;
        mDownloadSpeed = 0;
        coverUrl = "";

        mExtension = "";
        mStatusInfo = "";
    }

    /**
     * Returns a new mutable list holding this same instance, not a copy.
     */
    public List<DownloadInfo> toList(){
        List<DownloadInfo> downloadInfos = new ArrayList<>();
        downloadInfos.add(this);
        return downloadInfos;
    }

    public String getDownloadChangeFileName(){
       return changeFileName;
    }

    public void setDownloadChangeFileName(String changeFileName){
       this.changeFileName = changeFileName;
    }

    public String getDownloadUrl() {
        return mUrl;
    }

    public void setDownloadUrl(String mUrl) {
        this.mUrl = mUrl;
    }
    public String getFileName() {
        return mFileName;
    }
    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }
    public String getLocalFilePath() {
        return mLocalFilePath;
    }
    public void setLocalFilePath(String mLocalFilePath) {
        this.mLocalFilePath = mLocalFilePath;
    }

    public void setDownloadedBytes(long mDownloadedBytes) {
        this.mDownloadedBytes = mDownloadedBytes;
    }

    public void setTotalBytes(long mTotalBytes) {
        this.mTotalBytes = mTotalBytes;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public long getDownloadedBytes() {
        return mDownloadedBytes;
    }

    public int getDownloadId() {
        return mDownloadId;
    }

    public void setDownloadId(int mDownloadId) {
        this.mDownloadId = mDownloadId;
    }
    public boolean getIsSupportConDownload() {
        return isSupportConDownload;
    }

    public void setIsSupportConDownload(boolean isSupportConDownload) {
        this.isSupportConDownload = isSupportConDownload;
    }

    public void setFileNameTail (int mFileNameTail) {
        this.mFileNameTail = mFileNameTail;
    }

    public int getFileNameTail() {
        return mFileNameTail;
    }
    public int getDownloadType() {
        return mDownloadType;
    }
    public void setDownloadType(int mDownloadType) {
        this.mDownloadType = mDownloadType;
    }
    public int getDownloadStatus() {
        return mDownloadStatus;
    }
    public void setDownloadStatus(int mDownloadStatus) {
        this.mDownloadStatus = mDownloadStatus;
    }
    public long getDownloadSpeed() {
        return mDownloadSpeed;
    }
    public void setDownloadSpeed(long mDownloadSpeed){
        this.mDownloadSpeed = mDownloadSpeed;
    }
    public String getUserAgent() {
        return mUserAgent;
    }
    public void setUserAgent(String mUserAgent) {
        this.mUserAgent = mUserAgent;
    }
    public String getRerfer() {
        return mReferer;
    }
    public void setRerfer(String mReferer) {
        this.mReferer = mReferer;
    }

    public void setCurrentDownloadSize(String mCurrentDownloadSize) {
        this.mCurrentDownloadSize = mCurrentDownloadSize;
    }

    public String getCurrentDownloadSize() {
        return mCurrentDownloadSize;
    }

    /**
     * Status 3 is completed. 1 is downloading, 0 is waiting and 4 is error. 5 matches none of
     * these predicates.
     */
    public boolean isCompleted() {
        return mDownloadStatus == 3;
    }

    /**
     * Both 2 and 6 count as pausing; statusToString names them PAUSING and PAUSED.
     */
    public boolean isPausing() {
        return mDownloadStatus == 2
                || mDownloadStatus == 6;
    }

    public boolean isDownloading() {
        return mDownloadStatus == 1;
    }

    public boolean isWaiting() {
        return mDownloadStatus == 0;
    }

    public boolean isError() {
        return mDownloadStatus == 4;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public long getLastModifiedTime() {
        return mLastModifiedTime;
    }

    public void setLastModifiedTime(long mLastModifiedTime) {
        this.mLastModifiedTime = mLastModifiedTime;
    }

    public long getOrderTime() {
        return mOrderTime;
    }

    public void setOrderTime(long mOrderTime) {
        this.mOrderTime = mOrderTime;
    }

    public void setMimeType(String mMimeType) {
        this.mMimeType = mMimeType;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * The cached value is not refreshed when the mime type or file name changes later, unless
     * reset() runs first.
     */
    public String getExtension(){
        if(TextUtils.isEmpty(mExtension)){
            mExtension = DownloadUtils.getExtension(getMimeType(),getFileName());
        }
        return mExtension;
    }

    /**
     * Built from total bytes and create time on first call. Changing either afterwards leaves the
     * old text until reset() clears it.
     */
    public String getStatusInfo(){
        if(TextUtils.isEmpty(mStatusInfo)){
            mStatusInfo = DownloadUtils.convertFileSize(getTotalBytes(), 2) + "/" + DateUtil.parseTimeWithSlash(getCreateTime());
        }
        return mStatusInfo;
    }

    /**
     * Unknown codes fall back to their number as text, for example 7 gives "7".
     */
    public static String statusToString(int statusCode) {
        switch (statusCode) {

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
                return String.valueOf(statusCode);
        }
    }

    @Override
    public int compareTo(@NonNull DownloadInfo o) {
        // The three-way result is negated to sort newest first. For create times 200 and 100 the
        // inner value is 1, negated to -1, so 200 sorts before 100. Equal times give 0.
        return -(this.getCreateTime() > o.getCreateTime() ? 1 :
                (this.getCreateTime() == o.getCreateTime() ? 0 : -1));
    }
}

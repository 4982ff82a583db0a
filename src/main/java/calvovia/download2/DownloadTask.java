/*
 * Downloads one HTTP resource to a local file on a background AsyncTask, writing into a
 * ".download" temp file that is renamed to the final name only after the whole body has arrived.
 * execute starts InnerDownloadTask: onPreExecute marks the task as downloading, and doInBackground
 * runs download(). download() connects, follows up to five 301/302 hops by hand, may resume
 * through a Range request, checks free storage, then copies the body through a RandomAccessFile
 * subclass that publishes byte counts. onProgressUpdate runs on the main thread and turns those
 * counts into the size, percent and speed fields that the getters and listener read. onPostExecute
 * maps the result and mError to status 3 or 4, while pause and remove set the status and cancel
 * the task unless the final rename is under way.
 */
package calvovia.download2;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import calvovia.common.util.LogUtil;
import calvovia.common.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadTask {
    /**
     * Used both as the read buffer and as the BufferedInputStream size, so one write, and one
     * progress publish, covers up to 1 MiB.
     */
    private static final int BUFFER_SIZE = 1 * 1024 * 1024;

    /**
     * Sixty seconds: the read timeout on every connection, and also how long copy() tolerates a
     * speed of zero before failing.
     */
    private static final int TIME_OUT = 60000;

    /**
     * Created fresh by each execute call and null before the first one, so pause or remove before
     * execute only change mStatus.
     */
    private AsyncTask<Void, Integer, Long> mAsyncTask;
    private DownloadTaskListener mListener;

    private File mFile;
    private File mTempFile;
    private DownloadInfo mInfo;
    /**
     * Set from Content-Length of the latest response, which is -1 when the server sends none; on
     * success with an unknown size it becomes the final file length.
     */
    private long mTotalSize;
    /**
     * Bytes written in the current run only, as published by the progress-reporting file;
     * mPreviousDownloadSize holds bytes already in the temp file when resuming, and
     * getDownloadSize adds the two.
     */
    private long mDownloadSize;
    private long mPreviousDownloadSize;
    private int mDownloadPercent;
    private long mNetworkSpeed; // Bytes per millisecond.
    private long mTotalTime;
    private String mDownloadUrl = "";
    private String mCookie = "";
    private String mUseragent = "";
    private String mReferer = "";
    private String mRedirectLocation = "";
    private String mContentDisposition = "";
    private String mContentType = "";
    private int id;
    private long mStartTime;
    /**
     * Last percent passed to the listener, used to throttle updateProgress calls.
     */
    private long mLastReportPercent;
    // Status: 0 waiting, 1 downloading, 2 paused, 3 complete, 4 error, 5 removed.
    private int mStatus = 0;
    // Error: 0 none, 2 I/O, 3 network, 5 bad argument or state, 6 too many redirects, 7 out of memory.
    private int mError = 0;
    private InputStream mInputStream;
    private int mResponseCode = 0;
    /**
     * True only while the temp file is being renamed, so pause and remove skip cancelling and the
     * rename is not interrupted halfway.
     */
    private boolean isOnLastWritingOut = false;
    /**
     * Set when the output name ends in ".bin" and a new name is guessed from the response; read
     * through getIsrediret.
     */
    private boolean isRedirect = false;
    /**
     * Atomic because setFrozenState is called from the caller's thread while the copy loop reads
     * it on the worker thread.
     */
    private AtomicBoolean isFrozen = new AtomicBoolean(false);
    private static final int DOWNLOAD_REDIRECT_MAX_COUNT = 5;
    /**
     * Total size saved by an earlier run, 0 when none; a temp file is resumed only when this
     * equals the size of the new response.
     */
    private long mPreviousTotalSize = 0;
    private int mFileNameTail = 0;
    private Context mContext;

    /**
     * Restores a task from a stored record: paths, status and the saved total size come from the
     * record, and mDownloadUrl stays empty here because download() reads the URL from mInfo
     * anyway.
     */
    public DownloadTask(Context mContext, DownloadInfo info) {
        mInfo = info;
        this.mContext = mContext;
        mFile = new File(info.getLocalFilePath());
        mTempFile = new File(info.getLocalFilePath() + ".download");
        mStatus = info.getDownloadStatus();
        mPreviousTotalSize = info.getTotalBytes();
        mUseragent = info.getUserAgent();
        mReferer = info.getRerfer();
    }

    /**
     * Starts a new download with no listener; slashes in the name become spaces so it cannot point
     * into a subfolder, e.g. "a/b.zip" is saved as "a b.zip". mPreviousTotalSize stays 0, so the
     * first response with a length gets recorded.
     */
    public DownloadTask(Context mContext, DownloadInfo info, String downloadPath, String fileName) {
        mInfo = info;
        this.mContext = mContext;
        mDownloadUrl = info.getDownloadUrl();
        fileName = fileName.replaceAll("/", " ");
        mFile = new File(downloadPath, fileName);
        mTempFile = new File(downloadPath, fileName + ".download");
        mUseragent = info.getUserAgent();
        mReferer = info.getRerfer();
    }

    /**
     * Same as the constructor above, but also keeps the listener that receives start, progress,
     * finish and error callbacks.
     */
    public DownloadTask(Context mContext, DownloadInfo info, String downloadPath, String fileName, DownloadTaskListener listener) {
        mInfo = info;
        mListener = listener;
        this.mContext = mContext;
        mDownloadUrl = info.getDownloadUrl();
        fileName = fileName.replaceAll("/", " ");
        mFile = new File(downloadPath, fileName);
        mTempFile = new File(downloadPath, fileName + ".download");
        mUseragent = info.getUserAgent();
        mReferer = info.getRerfer();
    }

    /**
     * Creates DOWNLOAD_FILE_ROOT, and its parent, when missing; execute calls it after the task
     * has been handed to the executor.
     */
    private void makeDirectory() {
        if (!new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT).exists()) {

            if (!new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT).getParentFile().exists()) {
                new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT).getParentFile().mkdirs();
            }
            new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT).mkdirs();
        }
    }

    public int getDownloadPercent() {
        return mDownloadPercent;
    }

    public long getDownloadSize() {
        return mDownloadSize + mPreviousDownloadSize;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public long getDownloadSpeed() {
        return mNetworkSpeed;
    }

    public boolean getIsrediret() {
        return isRedirect;
    }

    public long getTotalTime() {
        return mTotalTime;
    }

    public int getId() {
        return id;
    }

    public boolean isEquals(int id) {
        return SafeUtils.safeEquals(id, getId());
    }

    public DownloadTaskListener getListener() {
        return mListener;
    }

    public File getDownloadFile() {
        return mFile;
    }

    public File getDownloadTempFile() {
        return mTempFile;
    }

    public int getDownloadStatus() {
        return mStatus;
    }

    public int getError() {
        return mError;
    }

    public DownloadInfo getDownloadInfo() {
        return mInfo;
    }

    public String getUrl() {
        return mDownloadUrl;
    }

    public int getFileNameTail() {
        return mFileNameTail;
    }

    /**
     * Moves only paused (2) or failed (4) tasks back to waiting (0) and starts nothing; a later
     * execute call creates a new AsyncTask, since one AsyncTask instance can run only once.
     */
    public boolean resume() {
        if (mStatus == 2
                || mStatus == 4) {
            mStatus = 0;
            return true;
        }

        return false;
    }

    public boolean isWaiting() {
        return mStatus == 0;
    }

    public boolean isDownloading() {
        return mStatus == 1;
    }

    public boolean isPaused() {
        return mStatus == 2;
    }

    public boolean isRemoved() {
        return mStatus == 5;
    }

    public boolean isComplete() {
        return mStatus == 3;
    }

    public boolean isError() {
        return mStatus == 4;
    }

    /**
     * Cancelling with interruption stops the copy loop, which checks isCancelled; status 2 makes
     * onCancelled keep the temp file, so a later run can resume from its length.
     */
    public void pause() {
        mStatus = 2;

        if (mAsyncTask != null && !isOnLastWritingOut) {
            mAsyncTask.cancel(true);
        }
    }

    /**
     * Status 5 is what makes onCancelled delete the temp file once the cancelled task finishes.
     */
    public void remove() {
        mStatus = 5;

        if (mAsyncTask != null && !isOnLastWritingOut) {
            mAsyncTask.cancel(true);
        }
    }

    /**
     * While frozen, the copy loop sleeps in 500 ms steps without reading, and the connection stays
     * open.
     */
    public void setFrozenState(boolean frozen) {
        isFrozen.set(frozen);
    }

    /**
     * Each call builds a new InnerDownloadTask and replaces the one held in mAsyncTask.
     */
    public void execute(Executor executor) {
        mAsyncTask = new InnerDownloadTask();
        mAsyncTask.executeOnExecutor(executor);
        makeDirectory();
    }

    public class InnerDownloadTask extends AsyncTask<Void, Integer, Long> {

        @Override
        protected void onPreExecute() {
            LogUtil.d("MintBrowserDownload", "Start Task : " + mFile.getName());
            mStatus = 1;
            mError = 0;

            if (mListener != null) {
                mListener.onDownloadStart(DownloadTask.this);
            }
        }

        @Override
        protected Long doInBackground(Void... params) {
            // Stays -1 whenever download() throws, so onPostExecute reports an error even for
            // exceptions that leave mError at 0.
            long ret = -1L;

            try {
                ret = download();
            } catch (IOException e) {
                e.printStackTrace();
                mError = 2;
                LogUtil.e("MintBrowserDownload", e.toString());
            } catch (NetworkErrorException e) {
                e.printStackTrace();
                mError = 3;
                LogUtil.e("MintBrowserDownload", e.toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                mError = 5;
                LogUtil.e("MintBrowserDownload", e.toString());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mError = 5;
                LogUtil.e("MintBrowserDownload", e.toString());
            } catch (OutOfMemoryError e) {
                mError = 7;
                LogUtil.e("MintBrowserDownload", e.toString());
            } catch (Exception e) {
                // Only the redirect-limit exception gets code 6; any other plain Exception keeps
                // mError at 0 and is seen only through the -1 result.
                if (e.getMessage() != null && e.getMessage().toString().equals("302 too much")) {
                    mError = 6;
                    LogUtil.e("MintBrowserDownload", e.getMessage().toString());
                }
            }

            return ret;
        }

        @Override
        protected void onProgressUpdate(Integer... value) {
            // Two values come once, just before copying, and carry the total size; when it is 0 or
            // -1 the listener gets onDownloadError with the current mError, although the copy
            // still goes on.
            if (value.length > 1) {
                mTotalSize = value[1];
                if (mTotalSize <= 0) {
                    if (mListener != null) {
                        mListener.onDownloadError(DownloadTask.this, mError);
                    }
                }
            } else {
                // One value is the byte count of this run. Example: 40 MB resumed plus 10 MB now
                // out of 100 MB gives (10+40)*100/100 = 50 percent, and speed divides only this
                // run's bytes by the milliseconds since mStartTime.
                mTotalTime = System.currentTimeMillis() - mStartTime;
                mDownloadSize = value[0];

                if (mTotalSize > 0) {
                    mDownloadPercent = (int) ((mDownloadSize + mPreviousDownloadSize) * 100 / mTotalSize);
                }

                mNetworkSpeed = mDownloadSize / mTotalTime;

                // Reports only when the percent moves more than one past the last report, e.g.
                // from 10 the next report comes at 12, not 11, and always at 100.
                if (mListener != null
                        && (mDownloadPercent - mLastReportPercent > 1 || mDownloadPercent == 100)) {
                    mLastReportPercent = mDownloadPercent;
                    mListener.updateProgress(DownloadTask.this);
                }
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            // Pause and remove cancel the task, so neither a finished nor an error callback
            // follows them.
            if (isCancelled()) {
                return;
            }
            if (result == -1 || mError != 0) {
                mStatus = 4;
                if (mError != 0) {
                    LogUtil.e("MintBrowserDownload", "Download failed: " + mError);
                }

                if (mListener != null) {
                    mListener.onDownloadError(DownloadTask.this, mError);
                }
            } else {
                mStatus = 3;
                // When the server sent no length, the total is taken from the completed file so
                // percent and size readers get a real value.
                if(mStatus == 3 && mTotalSize<=0){
                    mTotalSize = mFile.length();
                    LogUtil.d("MintBrowserDownload", "total size = " + mTotalSize);
                }
                if (mListener != null) {
                    mListener.onDownloadFinished(DownloadTask.this);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Only a removed task loses its temp file; a paused one keeps it for resuming.
            if (mStatus == 5 && mTempFile.exists()) {
                mTempFile.delete();
            }
        }

        private long download() throws NetworkErrorException, IOException, Exception, OutOfMemoryError {
            // Re-read from mInfo on every run, which lets the record-based constructor work
            // without the URL.
            mDownloadUrl = mInfo.getDownloadUrl();
            if (isNetworkAvailable(mContext) == false) {
                LogUtil.e("MintBrowserDownload", "Network blocked");
                throw new NetworkErrorException("Network blocked.");
            }
            if (TextUtils.isEmpty(mDownloadUrl)) {
                LogUtil.e("MintBrowserDownload", "download url is NULL !");
                throw new IllegalArgumentException("download url is NULL !");
            }
            LogUtil.d("MintBrowserDownload", "Start download : " + mDownloadUrl);
            mStartTime = System.currentTimeMillis();
            // This URL object is reused later for the Range request, so resuming always goes to
            // the original address, not a redirect target.
            URL url = new URL(mDownloadUrl);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            HttpURLConnection c1 = configureConnection(c, mDownloadUrl);

            // Cookies come from the WebView CookieManager, so the request carries the same session
            // as pages loaded in the browser.
            mCookie = CookieManager.getInstance().getCookie(mDownloadUrl);
            if (mCookie != null) {
                c1.setRequestProperty("Cookie", mCookie);
            }
            if (mUseragent != null) {
                c1.setRequestProperty("User-Agent", mUseragent);
            }
            c1.connect();
            // Fills mResponseCode, mTotalSize, mContentType, mContentDisposition and
            // mRedirectLocation from this response.
            getResponseValue(c1);
            LogUtil.d("MintBrowserDownload", "download(): Cookie=" + (mCookie != null ? "<set>" : null));
            LogUtil.d("MintBrowserDownload", "download(): User-Agent=" + mUseragent);
            LogUtil.d("MintBrowserDownload", "download():  reponse = " + mResponseCode);
            // Redirects are followed by hand with a fresh connection per hop. A redirect still
            // answered at the hop limit throws "302 too much", which doInBackground maps to error 6.
            if (mResponseCode == 302 || mResponseCode == 301) {
                LogUtil.d("MintBrowserDownload", "download(): responsecode = 302");
                int responsecounts = 0;
                // Each hop opens the Location of the previous response and uses that hop URL as
                // its Referer. Example: three redirects then 200 ends the loop on the fourth
                // connection; five redirects in a row leave a 3xx code and throw.
                while (responsecounts < DOWNLOAD_REDIRECT_MAX_COUNT) {
                    responsecounts++;
                    c1.disconnect();
                    URL url302 = new URL(mRedirectLocation);
                    HttpURLConnection httpUrl302 = (HttpURLConnection) url302.openConnection();
                    HttpURLConnection httpUrl30 = configureConnection(httpUrl302, mRedirectLocation);
                    mCookie = CookieManager.getInstance().getCookie(mRedirectLocation);
                    if (mCookie != null) {
                        httpUrl30.setRequestProperty("Cookie", mCookie);
                    }
                    if (mUseragent != null) {
                        httpUrl30.setRequestProperty("User-Agent", mUseragent);
                    }
                    httpUrl30.connect();
                    c1 = httpUrl30;
                    getResponseValue(httpUrl30);
                    if (mResponseCode != 302 && mResponseCode != 301) {
                        break;
                    }
                }
                if (mResponseCode == 302 || mResponseCode == 301) {
                    LogUtil.d("MintBrowserDownload", "download():302 conunt too much");
                    throw new Exception("302 too much");
                }
            }
            String tempFileName = mFile.toString();
            int index = tempFileName.lastIndexOf(".");
            // A dot past position 0 plus a ".bin" ending triggers renaming: a name is guessed from
            // the original URL with the final response's Content-Disposition and Content-Type, old
            // files are deleted, and the new ones go under DOWNLOAD_FILE_ROOT.
            if (index > 0) {
                if (tempFileName.endsWith(".bin")) {
                    isRedirect = true;
                    String contentdispostion = mContentDisposition;
                    String filename = URLUtil.guessFileName(mDownloadUrl, contentdispostion,
                            mContentType);
                    if (!filename.equals("")) {
                        mFile.delete();
                        mTempFile.delete();
                        mFile = new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT, filename);
                        mTempFile = new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT, filename
                                + ".download");
                    }
                }
            }
            LogUtil.d("MintBrowserDownload", "Content-Type" + mContentType + ",totalsize = "
                    + mTotalSize);

            // On the first run with a known length, the size is written to the stored record so a
            // later run can tell whether the temp file still matches.
            if (mPreviousTotalSize == 0 && mTotalSize > 0) {
                LogUtil.d("MintBrowserDownload", "save totalSize");
                mPreviousTotalSize = mTotalSize;
                DownloadStorageHelper storagehelper = DownloadStorageHelper.getInstance(mContext);
                storagehelper.updateDownloadRecord(DownloadTask.this);
            }
            if (mTempFile.exists()) {
                // Example: a 4000-byte temp file and a total of 10000 send "bytes=4000-10000" and
                // set mPreviousDownloadSize to 4000; mTotalSize is not re-read from this response,
                // so it stays the full length.
                if (mPreviousTotalSize == mTotalSize) {
                    // Resume the partial download from the end of the temp file.
                    LogUtil.d("MintBrowserDownload", "File is not complete, length=" + mTempFile.length());
                    c1.disconnect();
                    HttpURLConnection c2 = (HttpURLConnection) url.openConnection();
                    c1 = configureConnection(c2, mDownloadUrl);
                    c1.setRequestProperty("Range", "bytes=" + mTempFile.length() + "-" + mTotalSize);
                    mPreviousDownloadSize = mTempFile.length();
                    mCookie = CookieManager.getInstance().getCookie(mDownloadUrl);
                    if (mCookie != null) {
                        c1.setRequestProperty("Cookie", mCookie);
                    }
                    if (mUseragent != null) {
                        c1.setRequestProperty("User-Agent", mUseragent);
                    }
                    c1.connect();
                    // A server that ignores Range sends the whole body, so the partial data is dropped.
                    if (c1.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        mPreviousDownloadSize = 0;
                        mTempFile.delete();
                    }

                } else {
                    // total size changed.
                    LogUtil.e("MintBrowserDownload", "DownloadTask.download() : totalSize changed. discard temp file!");
                    mTempFile.delete();
                }
            }
            // A complete output file is not fetched again; publishing total minus previous makes
            // the percent reach 100, e.g. 10000 with nothing resumed publishes 10000.
            if (mFile.exists() && (mTotalSize == mFile.length())) {
                // output file is already download complete. So we do not need
                // download again.
                LogUtil.d("MintBrowserDownload", "Downloadtask : Output file already exists. Skipping download.");
                publishProgress((int) (mTotalSize - mPreviousDownloadSize));
                return mTotalSize;
            }

            long storageSize = getAvailableStorage();

            LogUtil.d("MintBrowserDownload", "Downloadtask : storage:" + storageSize + " totalSize:" + mTotalSize);
            // Compares only the bytes still needed with free external storage; getAvailableStorage
            // returns 0 on failure, so any positive remainder then throws, while a length of -1
            // makes the remainder negative and passes.
            if ((mTotalSize - mTempFile.length()) > storageSize) {
                LogUtil.d("MintBrowserDownload", "DownloadTask.download() : SD card no memory.");
                throw new IOException("SD card no memory.");
            }

            // Opened in "rw" mode, so bytes already in the temp file are kept and copy() appends
            // after them.
            RandomAccessFile raf = new ProgressReportingRandomAccessFile(mTempFile, "rw");
            publishProgress(0, (int) mTotalSize);
            InputStream input;
            try {
                input = c1.getInputStream();
            } catch (IOException e) {
                // Closes the file before rethrowing, since copy(), which would close it otherwise,
                // never runs.
                raf.close();
                throw e;
            }
            long len = copy(input, raf);

            // A cancelled copy returns without renaming; the partial temp file stays and
            // onPostExecute ignores the result.
            if (isCancelled()) {
                return len;
            }

            // Resumed plus new bytes must equal the total unless the length is unknown (-1), e.g.
            // 4000 + 6000 = 10000 passes.
            if (((mPreviousDownloadSize + len) != mTotalSize) && (mTotalSize != -1)) {
                LogUtil.d("MintBrowserDownload", "Download incomplete: " + len
                        + " != " + mTotalSize);
                throw new IOException("Download incomplete: " + len
                        + " != " + mTotalSize);
            }

            // Set before the rename and cleared on both outcomes so pause and remove cannot cancel
            // the task during it.
            isOnLastWritingOut = true;
            if (!FileTypeUtils.renameTo(mTempFile, mFile)) {
                isOnLastWritingOut = false;
                LogUtil.d("MintBrowserDownload", "Downloadtask.download() : Write final file error.");
                throw new IOException("Write final file error.");
            }
            isOnLastWritingOut = false;
            LogUtil.d("MintBrowserDownload", "Download completed successfully.");
            return len;
        }

        /**
         * Reads until end of stream or cancellation and returns the bytes written in this run, or
         * -1 when either stream is null. After each chunk it checks the network and a stall timer,
         * so a failure can arrive only between reads.
         */
        public int copy(InputStream input, RandomAccessFile out) throws IOException, NetworkErrorException {
            if (input == null || out == null) {
                return -1;
            }

            byte[] buffer = new byte[BUFFER_SIZE];

            BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
            LogUtil.d("MintBrowserDownload", "Downloadtask.copy() : length : " + out.length());
            int count = 0, n = 0;
            long errorBlockTimePreviousTime = -1, expireTime = TIME_OUT;
            try {
                // Starting at the current end means a resumed download appends right after the
                // bytes it already has.
                out.seek(out.length());
                while (!isCancelled()) {
                    if (isFrozen.get()) {
                        LogUtil.d("MintBrowserDownload", "Dwonloadtask.copy() : freeze !!!!");
                        try {
                            TimeUnit.MILLISECONDS.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // Blocks until data arrives or the connection's 60 s read timeout expires,
                    // which raises an IOException.
                    n = in.read(buffer, 0, BUFFER_SIZE);
                    if (n == -1) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    count += n;

                    if (!isNetworkAvailable(mContext)) {
                        LogUtil.e("MintBrowserDownload", "Downloadtask.copy() : Network blocked.");
                        throw new NetworkErrorException("Network blocked.");
                    }

                    // Fail when the speed stays at zero for longer than TIME_OUT.
                    if (mNetworkSpeed == 0) {
                        // mNetworkSpeed is updated by onProgressUpdate on the main thread, so this
                        // sees the last processed value, and integer bytes per millisecond reads 0
                        // below 1000 B/s, e.g. 500 bytes in 1000 ms. The first zero reading starts
                        // the timer, a zero over 60 s later throws, and any non-zero speed resets
                        // it.
                        if (errorBlockTimePreviousTime > 0) {
                            expireTime = System.currentTimeMillis() - errorBlockTimePreviousTime;
                            if (expireTime > TIME_OUT) {
                                LogUtil.e("MintBrowserDownload", "Downloadtask.copy() : connection time out.");
                                throw new IOException("connection time out.");
                            }
                        } else {
                            errorBlockTimePreviousTime = System.currentTimeMillis();
                        }
                    } else {
                        errorBlockTimePreviousTime = -1;
                    }
                }
            } finally {
                // Runs on every exit, including exceptions, closing the file and both stream
                // layers.
                out.close();
                in.close();
                input.close();
            }
            return count;
        }

        /**
         * Counts only bytes written through this instance, not earlier resumed data, and publishes
         * the running total in the one-value form after each write.
         */
        private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
            private int progress = 0;

            public ProgressReportingRandomAccessFile(File file, String mode)
                    throws FileNotFoundException {
                super(file, mode);
            }

            @Override
            public void write(byte[] buffer, int offset, int count) throws IOException {
                super.write(buffer, offset, count);
                progress += count;
                publishProgress(progress);
            }
        }

        /**
         * True when any network reports CONNECTED or CONNECTING; a null array counts as no
         * network.
         */
        private boolean isNetworkAvailable(Context mContext) {
            ConnectivityManager manager = NetworkUtil.getConnectivityManager(mContext);

            NetworkInfo[] network = manager.getAllNetworkInfo();
            if (network != null) {
                for (int i = 0; i < network.length; i++) {
                    if (network[i].getState() == NetworkInfo.State.CONNECTED
                            || network[i].getState() == NetworkInfo.State.CONNECTING) {
                        return true;
                    }
                }
            }

            return false;
        }

    }

    private long getAvailableStorage() {
        String sdcardpath = Environment.getExternalStorageDirectory().toString();
        try {
            StatFs stat = new StatFs(sdcardpath);
            // The cast to long comes before the multiply so large volumes do not overflow int,
            // e.g. 3,000,000 blocks of 4096 bytes is about 12 GB.
            long storage = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            return storage;
        } catch (RuntimeException ex) {
            // A failing StatFs yields 0, which the caller treats as no free space.
            return 0;
        }
    }

    /**
     * Sets a connect timeout and a read timeout. The Referer header is the URL passed in.
     */
    private HttpURLConnection configureConnection(HttpURLConnection connection, String referer)
            throws IOException {
        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(TIME_OUT);
        connection.setRequestMethod("GET");
        connection
                .setRequestProperty(
                        "Accept",
                        "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        connection.setRequestProperty("Accept-Language", "zh-CN");

        connection.setRequestProperty("Referer", referer);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Connection", "Keep-Alive");
        return connection;
    }

    private void getResponseValue(HttpURLConnection conn) throws IllegalStateException,
            IOException {
        if (conn == null) {
            return;
        }
        // Called for every hop, so these fields always describe the newest response; mTotalSize is
        // -1 when the length is missing.
        mResponseCode = conn.getResponseCode();
        mTotalSize = conn.getContentLength();
        Map<String, String> map = getHttpResponseHeader(conn);
        StringBuffer sBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey() != null ? entry.getKey() + ":" : "";
            // Keys are compared with exact case plus a colon, and a null key becomes "", so it
            // never matches. Parameters after ";" are dropped, e.g. "text/html; charset=UTF-8"
            // becomes "text/html".
            if (key.equals("Content-Type:")) {
                mContentType = entry.getValue().toString();
                if (mContentType.contains(";")) {
                    String[] str = mContentType.split(";");
                    mContentType = str[0];
                }
            }
            if (key.equals("Content-Disposition:")) {
                mContentDisposition = entry.getValue().toString();
            }
            if (key.equals("Location:")) {
                mRedirectLocation = entry.getValue();
            }
            sBuffer.append(key + entry.getValue() + " , ");
        }
    }

    /**
     * Walks header fields by index until the value is null; LinkedHashMap keeps their order, a
     * repeated name keeps only its last value, and an entry with a null key is stored under null.
     */
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
        Map<String, String> header = new LinkedHashMap<String, String>();
        for (int i = 0;; i++) {
            String fieldkey = http.getHeaderField(i);
            if (fieldkey == null) {
                break;
            }

            header.put(http.getHeaderFieldKey(i), fieldkey);
        }
        return header;
    }

}

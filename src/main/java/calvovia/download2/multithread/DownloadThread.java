/*
 * Downloads one byte range of a file over HTTP into a save file shared with other ranges. run()
 * checks the status, opens a GET connection with a Range header when resuming is supported, and
 * streams the body through an 8 KiB read buffer into a larger file buffer, which is written at the
 * range's offset in the file. Progress goes to the MultiThreadWorker on each read and on each file
 * write, and status changes go out through Callback. A timer interrupts a stalled read, and
 * stopDownload() asks the loop to stop. run() returns at once while the status is RUNNING or STOP,
 * and only reports finish while it is FINISH, so reset() must return the status to NORMAL before
 * such a thread can download again.
 */
package calvovia.download2.multithread;

import android.text.TextUtils;
import android.webkit.CookieManager;

import calvovia.common.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class DownloadThread implements Runnable {

    private static final int NORMAL = 0;

    private static final int RUNNING = 1;

    private static final int STOP = 2;

    private static final int FINISH = 3;

    private static final int ERROR = 4;

    /**
     * About 512 full 8 KiB reads fill this buffer before it is written to disk. If allocating it
     * fails, file_buffer_min_size is used instead.
     */
    public static final int file_buffer_max_size = 4 * 1024 * 1024;

    public static final int file_buffer_min_size = 64 * 1024;

    public static final int download_buffer_size = 8 * 1024;

    public int mThreadId = -1;

    /**
     * Absolute file offset of the next byte to request. reset() recomputes it as mOrigineStartPos
     * + mDownLength.
     */
    private long mStartPos = 0L;

    /**
     * Last byte offset of this range, inclusive, as sent in the Range header.
     */
    private long mEndPos = 0L;

    /**
     * Range start before any resumed progress. For example, startPos 1300 with downLength 300
     * gives 1000.
     */
    private long mOrigineStartPos = 0L;

    /**
     * Volatile because stopDownload() sets it from another thread while run() polls it between
     * reads.
     */
    private volatile boolean mIsUserStopDownload = false;

    private RandomAccessFile raf;

    private URL mUrl;

    private File mSaveFile;

    private long mBlock;

    private int mThreadStatus = NORMAL;

    /**
     * Bytes of this range already written to the file, counted only after each write succeeds.
     */
    private long mDownLength;

    private MultiThreadWorker mMultiThreadWorker;

    private DownloadTaskInfo mTaskInfo;

    int maxByteOffset = 0;

    /**
     * Bytes received in this thread, counted before they are buffered. reset() zeroes it only when
     * resuming is unsupported.
     */
    int mTotalDownloadSize = 0;

    /**
     * http download file buffer and file write buffer
     */
    ByteBuffer mDownlaodBuf;

    ByteBuffer mFileBuf;

    /**
     * Lets onRunning allocate buffers only when a stop, finish or error has released them.
     */
    private boolean isCreateBuffer;

    /**
     * The thread executing run(), which the timeout timer interrupts.
     */
    private Thread mCurrDownloadThread;

    private Timer mObserverTimeoutTimer;

    /**
     * Counts completed reads. The timer compares it with mPrePulseNumber to detect a stalled
     * stream.
     */
    private int mPulseNumber = 0;

    private int mPrePulseNumber = 0;

    private Callback mCallback;

    public DownloadThread(int defaultThreadId, MultiThreadWorker worker, DownloadTaskInfo taskInfo, URL url,
            File saveFile, long block, long downLength, long startPos, long endPos, Callback callback) {
        this.mUrl = url;
        this.mSaveFile = saveFile;
        this.mBlock = block;
        this.mMultiThreadWorker = worker;
        this.mThreadId = defaultThreadId;
        this.mDownLength = downLength;
        this.mStartPos = startPos;
        this.mEndPos = endPos;
        this.mTaskInfo = taskInfo;
        // Keeping the origin lets reset() and the completion check measure progress from the range
        // start, whatever mStartPos has advanced to.
        this.mOrigineStartPos = mStartPos - mDownLength;
        this.mCallback = callback;

        // A resumed range whose start has already passed its end is marked finished, so run()
        // reports finish without connecting.
        this.recoverThreadStatusIfNeeded(mStartPos, mEndPos, downLength);

    }

    /**
     * If allocating the 4 MiB buffer throws OutOfMemoryError, both buffers are allocated again
     * with a 64 KiB file buffer. The flush test in run() therefore uses mFileBuf.capacity() rather
     * than a fixed size.
     */
    private void createBuffer() {
        try {
            mDownlaodBuf = ByteBuffer.allocate(download_buffer_size);
            mFileBuf = ByteBuffer.allocate(file_buffer_max_size);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            mDownlaodBuf = ByteBuffer.allocate(download_buffer_size);
            mFileBuf = ByteBuffer.allocate(file_buffer_min_size);
        }

        isCreateBuffer = true;
    }

    /**
     * Both buffers are dropped after a stop, finish or error, and onRunning allocates fresh ones
     * on the next run.
     */
    private void releaseBuffer() {
        mDownlaodBuf = null;
        mFileBuf = null;
        isCreateBuffer = false;
    }

    /**
     * Example: with resuming supported, origin 0, endPos 999 and downLength 1000, startPos is 1000
     * > 999, so the whole range is on disk and the status becomes FINISH. An endPos of zero or
     * less never matches.
     */
    private void recoverThreadStatusIfNeeded(long startPos, long endPos, long downLength) {
        if (mTaskInfo.isSupportConDownload && downLength > 0 && startPos > endPos && endPos > 0) {
            mThreadStatus = FINISH;
        }
    }

    @Override
    public void run() {

        // A stop requested before the thread starts is reported as stopped without opening a
        // connection.
        if (mIsUserStopDownload) {
            onStop();
            return;
        }

        // Prevents a second concurrent run, and a rerun after a stop that was not followed by
        // reset().
        if (isRunning() || isStop()) {
            return;
        }

        if (isFinish()) {
            onFinish();
            return;
        }

        // Buffers must exist before the loop reads into mDownlaodBuf.
        onRunning();
        HttpURLConnection conn = null;
        InputStream inStream = null;
        try {
            /**
             * Open the connection configuration
             */
            conn = (HttpURLConnection) mUrl.openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, "
                    + "image/pjpeg, application/x-shockwave-flash, application/xaml+xml, "
                    + "application/vnd.ms-xpsdocument, application/x-ms-xbap, "
                    + "application/x-ms-application, application/vnd.ms-excel, "
                    + "application/vnd.ms-powerpoint, application/msword, */*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            if (!TextUtils.isEmpty(mTaskInfo.mReferer)) {
                conn.setRequestProperty("Referer", mTaskInfo.mReferer);
            } else {
                conn.setRequestProperty("Referer", mTaskInfo.mUrl);
            }
            conn.setRequestProperty("Charset", "UTF-8");
            // Without a positive mBlock and resume support, no Range header is sent and the server
            // returns the body from byte zero.
            if (mBlock > 0) {

                if (mTaskInfo.isSupportConDownload) {

                    conn.setRequestProperty("Range", "bytes=" + (mStartPos) + "-"
                            + (mEndPos));
                }
            }

            if (mTaskInfo.mUserAgent != null) {
                conn.setRequestProperty("User-Agent", mTaskInfo.mUserAgent);
            }

            // CookieManager holds the WebView's cookies, so the request carries the browser
            // session for this URL.
            if (CookieManager.getInstance().getCookie(mTaskInfo.mUrl) != null) {
                conn.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(mUrl.toString()));
            }
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Example for the check below: requesting bytes=1000-1999 and receiving 200 means the
            // range was ignored, and the body from byte zero would land at offset 1000. That case
            // therefore goes to the error branch. With mStartPos 0, a 200 is accepted.
            conn.connect();
            // Only 206, or 200 when no byte offset was requested, proceed to the download. A 4xx
            // or 5xx code is reported as error 11, and any other code as error 1.
            boolean rangeIgnored = mBlock > 0 && mTaskInfo.isSupportConDownload && mStartPos > 0
                    && conn.getResponseCode() == HttpURLConnection.HTTP_OK;
            // On success, the file is opened in "rwd" mode, where each write reaches storage
            // synchronously, so bytes are batched in mFileBuf. seek(mStartPos) places them at this
            // thread's offset.
            if (!rangeIgnored && (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL
                    || conn.getResponseCode() == HttpURLConnection.HTTP_OK)) {
                /**
                 * Set up files with write mode RandomAccessFile class
                 */
                raf = new RandomAccessFile(mSaveFile, "rwd");
                /**
                 * Set the file pointer, mStartPos an offset location
                 */
                raf.seek(mStartPos);
                /**
                 * Open the response stream
                 */
                inStream = conn.getInputStream();
                // getContentLength() returns -1 when the length is unknown, so the logged end is
                // then mStartPos - 1, or 0 at the file start.
                LogUtil.i(
                        "MintBrowserDownload",
                        String.format("DownloadThread.run() : Task %d, Thread %d start download [%d, %d]",
                                mTaskInfo.id, mThreadId, mStartPos, Math.max(mStartPos + conn.getContentLength(), 0L)));
                // The stall timer starts only when the body is about to be read. Connecting is
                // bounded by the 15-second connect timeout instead.
                startObserverTimeoutTimer();
                // Each pass reads up to 8 KiB, counts a pulse and copies the chunk into mFileBuf.
                // Before a chunk that would overflow mFileBuf is added, mFileBuf is written out.
                while (true) {
                    // Locally read from this input stream into buffer the
                    // maximum number of bytes
                    int readCount = inStream.read(mDownlaodBuf.array(), 0, download_buffer_size);
                    if (readCount == -1) {
                        /**
                         * When the file stream writing to the end of the file
                         */
                        break;
                    }

                    pulse();

                    mTotalDownloadSize += readCount;

                    /**
                     * File buffer is full, we need to write the file
                     */
                    if (mFileBuf.position() + readCount > mFileBuf.capacity()) {
                        // Example: 4,190,000 bytes buffered plus a 8,192-byte read gives
                        // 4,198,192, which exceeds 4,194,304, so the buffer is written and cleared
                        // first.
                        writeToFile(raf);
                    }

                    writeToFileBuffer(readCount);

                    // The flag is checked only between reads, so a stop waits for the current read
                    // to return or time out.
                    if (mIsUserStopDownload) {
                        break;
                    }
                }
                stopObserverTimeoutTimer();
                /**
                 * Clear the file write buffer
                 */
                if (mFileBuf.position() > 0) {
                    // Leftover bytes are written so that mDownLength includes them before the
                    // completion check.
                    flush(raf);
                }

                // A second read distinguishes an ended body (-1) from a loop left by a stop with
                // data remaining. A stop that arrives after the last byte still goes through the
                // completion check.
                if (inStream.read(mDownlaodBuf.array(), 0, download_buffer_size) == -1) {

                    /**
                     * The stream is exhausted: when the file size is known, check that
                     * the downloaded length covers the whole block before finishing
                     */
                    if (mTaskInfo.mFileSize > 0) {
                        // Example: origin 0 and end 999 require mDownLength to be exactly 1000;
                        // any other length is error 1.
                        if (mDownLength > 0 && (mDownLength == (mEndPos - mOrigineStartPos + 1))) {
                            onFinish();
                        } else {
                            LogUtil.e("jinhui", "download:" + mDownLength + ",filesize :" + mTaskInfo.mFileSize);
                            onError(1, "exit while.");
                        }
                    } else {
                        // When the file size is unknown, the range length is not checked and the
                        // thread finishes.
                        onFinish();
                    }

                } else {
                    if (mIsUserStopDownload) {
                        onStop();
                    } else {
                        onError(1, "exit while.");
                    }
                }
            } else {
                /**
                 * If the return is 4xx or 5xx, stop downloading
                 */
                if (Pattern.compile("[4-5]{1}[0-9]{2}").matcher(String.valueOf(conn.getResponseCode())).matches()) {
                    // Client or server error
                    onError(11, "the server failure");
                } else {
                    // This branch covers 3xx codes and a 200 whose range was ignored.
                    onError(1,
                            "url that you conneted has error ...+responseCode=" + conn.getResponseCode());
                }
            }
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            // A read timeout throws SocketTimeoutException, which is an InterruptedIOException, so
            // a timed-out connection or read is error 10 unless a stop was requested.
            if (mIsUserStopDownload) {
                doStop();
            } else {
                onError(10, "timeout");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mIsUserStopDownload) {
                doStop();
            } else {
                // An IOException whose message contains "TIMEDOUT" is also counted as a timeout.
                // Other I/O failures are code 2.
                if (e.getMessage() != null && e.getMessage().contains("TIMEDOUT")) {
                    onError(10, e.getMessage());
                } else {
                    onError(2, e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mIsUserStopDownload) {
                doStop();
            } else {
                // Any other exception, such as a runtime exception, is code 1.
                onError(1, e.getMessage());
            }
        } finally {
            try {
                // Resources are closed after the status callback has already fired, in the order
                // file, stream, connection.
                if (raf != null) {
                    raf.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e("MintBrowserDownload", "DownloadThread.run(): Task=" + mTaskInfo.id + ", Thread="
                        + mThreadId + " finally IOException : " + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("MintBrowserDownload", "DownloadThread.run(): Task=" + mTaskInfo.id + ", Thread="
                        + mThreadId + " finally IOException : " + e.toString());
            }
        }
    }

    /**
     * Runs when an exception follows a stop request. It cancels the timer and writes pending
     * bytes, so a later reset() resumes after them. A failed write is only logged, and onStop
     * still runs.
     */
    private void doStop() {
        stopObserverTimeoutTimer();
        try {
            if (raf != null) {
                flush(raf);
            }
        } catch (IOException e) {
            LogUtil.e("MintBrowserDownload", "DownloadThread.doStop() error:" + e.toString());
        }
        onStop();
    }

    /**
     * Write read bytes to the file buffer
     */
    private void writeToFileBuffer(long readCount) {
        // Non-positive counts change neither the worker's total nor the buffer.
        if (readCount <= 0) {
            return;
        }

        // The worker's total counts bytes when received, whereas syncDownloadFileSize in
        // writeToFile counts them once they are on disk.
        mMultiThreadWorker.syncDownloadTotalSize(readCount);
        mFileBuf.put(mDownlaodBuf.array(), 0, (int) readCount);
    }

    /**
     * Write file data to the file
     */
    private void writeToFile(RandomAccessFile raf) throws IOException {
        // For a deleted task, buffered bytes are discarded unwritten, and neither mDownLength nor
        // the worker is updated.
        if (mTaskInfo.isDeleted()) {
            mFileBuf.clear();
            return;
        }
        try {
            int length = mFileBuf.position();
            if (length <= 0) {
                return;
            }
            raf.write(mFileBuf.array(), 0, length);
            mFileBuf.clear();
            // mDownLength grows only after the bytes reach the file, so a resume never skips data
            // that was still buffered. If the write throws, the exception is logged and rethrown, the
            // buffer is not cleared and mDownLength stays as it was.
            mDownLength += length;
            LogUtil.e("MintBrowserDownload", "DownloadThread.writeToFile(): Task=" + mTaskInfo.id + ", Thread="
                    + mThreadId + " length=" + length + " DownLength=" + mDownLength);
            // The worker receives both the size of this write and the thread's cumulative length.
            mMultiThreadWorker.syncDownloadFileSize(mThreadId, (long) length);
            mMultiThreadWorker.update(mThreadId, mDownLength);

        } catch (Exception e) {
            // Non-I/O exceptions are logged and swallowed. IOExceptions propagate to run()'s
            // handlers or to the caller of flush.
            LogUtil.e("MintBrowserDownload", "writeToFile:" + e.getMessage());
            if (e instanceof IOException) {
                throw (IOException) e;
            }
        }

    }

    /**
     * Flush Buffer write file
     */
    private void flush(RandomAccessFile raf) throws IOException {
        writeToFile(raf);
    }

    public void stopDownload() {
        // Only raises the flag. The status changes later, when run() calls onStop after the
        // current read or from an exception handler.
        mIsUserStopDownload = true;
    }

    public long getDownLength() {
        return this.mDownLength;
    }

    public int getThreadStatus() {
        return mThreadStatus;
    }

    /**
     * NORMAL has no case, so status 0 is returned as "0".
     */
    public String statusToString(int status) {
        switch (status) {
            case DownloadThread.RUNNING: {
                return "RUNNING";
            }
            case DownloadThread.STOP: {
                return "STOP";
            }
            case DownloadThread.FINISH: {
                return "FINISH";
            }
            case DownloadThread.ERROR: {
                return "ERROR";
            }
        }
        return String.valueOf(status);
    }

    public boolean isRunning() {
        return mThreadStatus == RUNNING ? true : false;
    }

    public boolean isStop() {
        return mThreadStatus == STOP ? true : false;
    }

    public boolean isFinish() {
        return mThreadStatus == FINISH ? true : false;
    }

    public boolean isError() {
        return mThreadStatus == ERROR ? true : false;
    }

    /**
     * Records the executing thread for the timer and sets RUNNING before notifying the callback.
     */
    private void onRunning() {
        if (!isCreateBuffer) {
            createBuffer();
        }

        mCurrDownloadThread = Thread.currentThread();
        mThreadStatus = RUNNING;

        mCallback.onRunning(mThreadId);
    }

    private void onStop() {
        LogUtil.i("MintBrowserDownload", "DownloadThread.onStop() :  Task  " + mTaskInfo.id + ", Thread "
                + mThreadId + " download stop.");
        // Buffers are released before the callback, so a later run reallocates them through
        // onRunning.
        releaseBuffer();
        mThreadStatus = STOP;
        mCallback.onStop(mThreadId);
    }

    private void onFinish() {
        LogUtil.i("MintBrowserDownload", "DownloadThread.onFinish() :  Task  " + mTaskInfo.id + ", Thread "
                + mThreadId + " download finish.");
        releaseBuffer();
        mThreadStatus = FINISH;
        mCallback.onFinish(mThreadId);
    }

    /**
     * Pending bytes are flushed first, so mDownLength reflects everything received before the
     * failure. A failed write here is ignored so the error is still reported.
     */
    private void onError(int errorCode, String msg) {
        stopObserverTimeoutTimer();
        try {
            if (raf != null) {
                flush(raf);
            }
        } catch (IOException e) {
        }

        LogUtil.e("MintBrowserDownload", "DownloadThread.onError() :  Task  " + mTaskInfo.id + ", Thread "
                + mThreadId + " " + msg);
        releaseBuffer();
        mThreadStatus = ERROR;
        mCallback.onError(mThreadId, errorCode, msg);
    }

    private void pulse() {
        mPulseNumber++;
    }

    private void startObserverTimeoutTimer() {
        LogUtil.e("MintBrowserDownload",
                String.format("DownloadThread.startObserverTimeoutTimer() : Task %d Thread %d .", mTaskInfo.id,
                        mThreadId));
        // Only one timer exists at a time. stopObserverTimeoutTimer clears the field so that a
        // later run can schedule a new one.
        if (mObserverTimeoutTimer == null) {
            mObserverTimeoutTimer = new Timer();
            // Interrupts the download thread when no data arrived since the last check
            mObserverTimeoutTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The first check runs 30 s after start, then every 30 s. Example: a pulse
                    // count of 40 at one check and 40 at the next means no read completed in that
                    // period, so the thread is interrupted and the timer cancelled.
                    if (mPulseNumber == mPrePulseNumber) {
                        if (mCurrDownloadThread != null) {
                            mCurrDownloadThread.interrupt();
                            LogUtil.e(
                                    "MintBrowserDownload",
                                    String.format(
                                            "DownloadThread.mObserverTimeoutTimer() : Task %d Thread %d donwload timeout !",
                                            mTaskInfo.id, mThreadId));
                        } else {
                            LogUtil.e(
                                    "MintBrowserDownload",
                                    String.format(
                                            "DownloadThread.mObserverTimeoutTimer() : Task %d Thread %d donwload timeout ! But mCurrDownloadThread=null. ",
                                            mTaskInfo.id, mThreadId));
                        }
                        stopObserverTimeoutTimer();
                    } else {
                        mPrePulseNumber = mPulseNumber;
                    }
                }
            }, 30000L, 30000L);
        }

    }

    /**
     * Synchronized because both the timer thread and the download thread call it. The null check
     * makes repeated calls harmless.
     */
    private synchronized void stopObserverTimeoutTimer() {

        if (mObserverTimeoutTimer != null) {
            mObserverTimeoutTimer.cancel();
            mObserverTimeoutTimer = null;
            LogUtil.e("MintBrowserDownload",
                    String.format("DownloadThread.stopObserverTimeoutTimer() : Task %d Thread %d .", mTaskInfo.id,
                            mThreadId));
        }
    }

    /**
     * Without resume support, progress is discarded and the range restarts at its origin.
     * Otherwise, for example, origin 1000 with 300 bytes written gives mStartPos 1300. Always
     * returns true.
     */
    public boolean reset() {

        if (!mTaskInfo.isSupportConDownload) {
            mDownLength = 0L;
            mTotalDownloadSize = 0;
        }

        mStartPos = mOrigineStartPos + mDownLength;

        if (mFileBuf != null) {
            mFileBuf.clear();
        }
        if (mDownlaodBuf != null) {
            mDownlaodBuf.clear();
        }

        mIsUserStopDownload = false;
        // NORMAL lets the next run() pass its status checks, and zeroed pulse counts keep a stale
        // count out of the next timer check.
        mThreadStatus = NORMAL;

        mPulseNumber = 0;
        mPrePulseNumber = 0;

        return true;
    }
    /**
     * Receives status changes keyed by mThreadId. onRunning fires from run() before the connection
     * opens.
     */
    interface Callback {

        void onRunning(int threadID);

        void onStop(int threadID);

        void onFinish(int threadID);

        void onError(int threadID, int errorCode, String msg);
    }
}

/*
 * Turns changes under DownloadConfig.DOWNLOAD_URI into progress callbacks at most about once a
 * second. A content observer, bound to a private foreground-priority HandlerThread, receives each
 * change. updateDownload filters out changes that come too soon and queues one update message, and
 * the handler re-checks the interval before calling the listener with the elapsed time.
 * startHandler must run before any change is seen, and quitSafely unregisters the observer and
 * stops the thread.
 */
package calvovia.download;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

public class DownloadProgressHandler {

    private static final int REQUEST_DOWNLOAD_UPDATE = 0;

    private static final int UPDATE_INTERVAL = 1000;

    private static final String NAME = DownloadProgressHandler.class.getName();

    private Context mContext;

    private Handler mHandler;

    private DownloadChangeObserver mObserver;

    private OnProgressChangedListener mListener;

    private HandlerThread mHandlerThread;

    /**
     * Time of the last listener call. It starts at 0, so the first change always passes the
     * interval check.
     */
    private long mLastUpdateTime;

    public DownloadProgressHandler(Context context) {
        mContext = context;
        startHandler();
    }

    public void startHandler() {
        // Does nothing while a thread is running, so repeated calls do not register a second
        // observer; after quitSafely the thread is null and a new one is started.
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            return;
        }
        mHandlerThread = new HandlerThread(NAME, Process.THREAD_PRIORITY_FOREGROUND);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == REQUEST_DOWNLOAD_UPDATE) {
                    long now = System.currentTimeMillis();
                    long delta = now - mLastUpdateTime;
                    boolean rtn = (delta >= UPDATE_INTERVAL);
                    if (rtn && mListener != null) {
                        mLastUpdateTime = now;
                        mListener.onProgressChanged(delta);
                    }
                }
            }
        };

        // The observer is given the worker handler, so onChange and updateDownload run on that
        // thread and not the main one.
        mObserver = new DownloadChangeObserver(mHandler);
        mContext.getContentResolver().registerContentObserver(
                DownloadConfig.DOWNLOAD_URI, true, mObserver);
    }

    public void setOnProgressListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    public Handler getHandler() {
        return mHandler;
    }
    /**
     * Example: with the last update at 5000 ms, a change at 5600 is dropped because the delta is
     * 600, while one at 6200 queues a message; the handler then records 6200 and passes 1200 to
     * the listener. A clock that has gone back below the last time also drops the change.
     */
    private void updateDownload() {
        long now = System.currentTimeMillis();
        if (now < mLastUpdateTime) {
            return;
        }
        long delta = now - mLastUpdateTime;
        boolean needRequest = delta >= UPDATE_INTERVAL;
        if (!needRequest) {
            return;
        }

        if (mHandler != null) {
            /*
             * If a message already exists, then we don't send a second one a
             * run it in sequence
             */
            if (mHandler.hasMessages(REQUEST_DOWNLOAD_UPDATE)) {
                return;
            }
            mHandler.sendEmptyMessage(REQUEST_DOWNLOAD_UPDATE);
        }
    }

    public void quitSafely() {
        mContext.getContentResolver().unregisterContentObserver(mObserver);

        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(long delta);
    }

    public class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateDownload();
            super.onChange(selfChange);
        }

    }
}

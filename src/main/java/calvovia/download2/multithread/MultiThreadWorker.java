/*
 * Downloads one task's URL over HTTP in byte ranges split across several worker threads, saving
 * into a single local file. startDownload probes the URL on a private HandlerThread (sniff follows
 * redirects, reads length, name and type, and tests whether ranged requests work), then hops back
 * to the handler created in the constructor to call onPrepared and doDownload, which starts one
 * DownloadThread per range on a shared pool. Threads report back through mThreadCallBack; each
 * report is posted to that same handler, which decides between retry, pause, error and completion.
 * Progress and per-thread offsets live in the shared DownloadTaskInfo and are persisted through
 * DownloadStorageHelper so a later start can resume.
 */
package calvovia.download2.multithread;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import calvovia.common.Env;
import calvovia.common.util.LogUtil;
import calvovia.download2.Connectivity;
import calvovia.download2.DownloadStorageHelper;
import calvovia.download2.FileTypeUtils;
import calvovia.download2.engine.MultiThreadsEngine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ClassName:MultiThreadWorker.java
 * Function: 多线程分段下载网络的执行者
 */
public class MultiThreadWorker extends BaseDownloadWorker {

	/**
	 * Created lazily by startDownload and quit in onCompleted, so a start after completion builds
	 * a fresh one; network probing runs here.
	 */
	private HandlerThread mSubThread;
	private Handler mSubThreadHandler;
	/**
	 * Bound to the looper of the thread that constructs the worker; state changes from sniffing
	 * and thread callbacks are posted here so they run on one thread.
	 */
	private Handler mWorkerHandler;

	/**
	 * One slot per range, indexed by thread id minus one. Starts with three slots, but sniff
	 * replaces it with a single slot when ranged download is not supported.
	 */
	private DownloadThread[] mThreads;
	private URL mUrl;
	private File mSaveFile;
	/**
	 * Bytes per range, rounded up so the ranges cover the whole file; computed at the end of a
	 * successful sniff.
	 */
	private long mBlock;
	private int mDownloadThreadCount = MULTI_THREAD;

	private boolean isPrepared = false;
	private String mRedirectUrl = "";
	private int mResponseCode = 0;

	private String mContentType = "";
	private String mContentDisposition = "";

	/**
	 * 线程数
	 */
	private static final int MULTI_THREAD = 3;

	/**
	 * 重定向的最大数
	 */
	private static final int DOWNLOAD_REDIRECT_MAX_COUNT = 5;
	
	/**
	 * The user's intent, kept apart from mEngineDownloadStatus: a start queued behind a pause is
	 * dropped if the user has paused again meanwhile.
	 */
	private int mUserDownloadStatus = USER_START_DOWNLOAD;
	private static final int USER_START_DOWNLOAD = 1001;
	private static final int USER_PAUSE_DOWNLOAD = 1002;
	
	/**
	 * Actions deferred until the current pause finishes; onPaused runs and clears them, onError
	 * and reset clear them without running.
	 */
	private ArrayList<Runnable> mOnPausedCallback = new ArrayList<>();
	/**
	 * Constructor
	 */
	public MultiThreadWorker(Context context, MultiThreadsEngine engine, DownloadTaskInfo info) {
		super(context, engine, info);
		mDownloadThreadCount = MULTI_THREAD;
		mThreads = new DownloadThread[mDownloadThreadCount];
		mWorkerHandler = new Handler();
	}

	public int getThreadSize() {
		return mThreads.length;
	}

	public long getFileSize() {
		return  mTaskInfo.mFileSize;
	}

	/**
	 * Ignores size except for logging: recomputes the total by summing every live thread's own
	 * count, so repeated or out-of-order reports cannot double count. Synchronized because
	 * download threads call it concurrently.
	 */
	protected synchronized void  syncDownloadFileSize(int threadId, long size) {
		int downloadSize = 0;
		for (int i = 0; i < mThreads.length; i++) {
			DownloadThread thread = mThreads[i];
			if(null != thread ) {
				downloadSize += thread.getDownLength();
			}else {
				LogUtil.i("MintBrowserDownload", "MultiThreadWorker.syncDownloadFileSize(): threadId " + i + " is recycled.");
			}

		}
		mTaskInfo.mDownloadFileSize = downloadSize;

		LogUtil.i("MintBrowserDownload", "syncDownloadFileSize: task " + mTaskInfo.id + " threadID="
				+ threadId + ", size=" + size + ", download size=" + mTaskInfo.mDownloadFileSize
				+ " totleSize=" + mTaskInfo.mFileSize);
	}

	/**
	 * Unlike syncDownloadFileSize this accumulates deltas, so each byte must be reported once;
	 * synchronized for concurrent callers.
	 */
	protected synchronized  void  syncDownloadTotalSize(long size) {
		mTaskInfo.mDownloadTotalSize += size;
	}


	/**
	 * Stores the thread's resume offset under its 1-based id, the same key createDownloadThread
	 * reads, then persists the record unless the task was deleted.
	 */
	protected synchronized void update(int threadId, long size) {
		mTaskInfo.cacheThreadDownloadSize.put(threadId, size);
		if (!mTaskInfo.isDeleted()) {
			DownloadStorageHelper.getInstance(mContext).updateDownloadRecord(mTaskInfo);
		}
	}


	/**
	 * With isSingle, every earlier copy of the runnable is removed first, so repeated start
	 * requests during one pause queue a single start.
	 */
	private void waitUtilPaused(Runnable runnable, boolean isSingle) {
		if(isSingle) {
			while(mOnPausedCallback.remove(runnable)) {}
		}
		mOnPausedCallback.add(runnable);
	}

	/**
	 * Replayed from onPaused; re-entering startDownload reruns all its checks against the state at
	 * that moment.
	 */
	private Runnable mStartDownloadRunnable = new Runnable() {
		@Override
		public void run() {
			if(mUserDownloadStatus == USER_PAUSE_DOWNLOAD) {
				LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.startDownload() : return. Task %d has be paused by user.", mTaskInfo.id));
				return;
			}
			startDownload();
		}
	};
	/**
	 * startDownload.
	 */
	@Override
	public void startDownload() {
		// Created here rather than in the constructor because onCompleted quits and discards it.
		if(null == mSubThread) {
			mSubThread = new HandlerThread(MultiThreadWorker.class.getCanonicalName());
			mSubThread.start();
			mSubThreadHandler = new Handler(mSubThread.getLooper());
		}

		// The completed-file check comes before the network check, so a finished file is reported
		// complete even offline.
		if(isCompleted() || checkDownloadFIle()) {
			onCompleted();
			LogUtil.e("MintBrowserDownload", String.format("MultiThreadWorker.startDownload(): return. task %d has compelted need update task status", mTaskInfo.id));
			return;
		}
		if(!Connectivity.isConnected(mContext)) {
			LogUtil.e("MintBrowserDownload", String.format("MultiThreadWorker.startDownload(): return. task %d network no connection!", mTaskInfo.id));
			onError(3, "network no connection!");
			return ;
		}
		LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.startDownload() :  Task %d", mTaskInfo.id));
		mUserDownloadStatus = USER_START_DOWNLOAD;
		//1 判断任务status是否正在准备状态
		if(isPreparing()) {
			LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.startDownload() : return. Task %d is preparing.", mTaskInfo.id));
			return;
		}

		//2 判断任务status是否正在下载状态
		if(isDownloading()) {
			LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.startDownload() : return. Task %d is downloading.", mTaskInfo.id));
			return;
		}

		//3 判断任务status是否正在暂停状态
		if(isPausing()) {
			LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.startDownload(): task %d wait download until previous download finish.", mTaskInfo.id));
			// A pause is still in flight; starting now would race with stopping threads, so the
			// start is replayed from onPaused.
			waitUtilPaused(mStartDownloadRunnable, true);
			return;
		}

		mDownloadEngine.notifyDownloadStart(mTaskInfo);
		// Sniff results are kept in fields, so a resume after pause skips probing and restarts the
		// threads directly.
		if(!isPrepared()) {
			doPrepare();
		}else {
			doDownload();
		}
	}

	/**
	 * do download prepare
	 */
	@Override
	public void doPrepare() {
		LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.doPrepare():  taskId=%d", mTaskInfo.id));
		mEngineDownloadStatus = ENGINE_PREPARING;
		// Network I/O must not run on the worker handler's thread, so sniffing and the memory and
		// disk checks run on the private HandlerThread.
		mSubThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					sniff(mContext, MultiThreadWorker.this, mTaskInfo, mDownloadThreadCount);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					doSniffError(5, e.getMessage(), mTaskInfo.mUrl);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					// Failures are classified by exception message text; all go through
					// doSniffError, which may retry instead of reporting.
					if(null != e.getMessage() && e.getMessage().endsWith("EBUSY (Device or resource busy)")) {
						doSniffError(9, e.getMessage(), mTaskInfo.mUrl);
					}else if(null != e.getMessage() && e.getMessage().contains("TIMEDOUT")) {
						doSniffError(10, e.getMessage(), mTaskInfo.mUrl);
					}else {
						doSniffError(2, e.getMessage(), mTaskInfo.mUrl);
					}
					return;
				}catch (RuntimeException e) {
					e.printStackTrace();
					if(null != e.getMessage() && e.getMessage().equals("302 too much")) {
						doSniffError(6, e.getMessage(), mTaskInfo.mUrl);
					}else {
						doSniffError(1, e.getMessage(), mTaskInfo.mUrl);
					}
					return;
				}
				//检查内存是否足够 内存过低会出现线程暂停的情况
				if (!checkMemory()) {
					onError(7, "no memory.");
					return;
				}

				//检测内存空间是否足够
				if (!checkDisk(mTaskInfo)) {
					onError(8, "SD card no space.");
					return;
				}
				//防止任务信息不同步问题，例如在prepare过程中存在pause操作
				mWorkerHandler.post(new Runnable() {
					@Override
					public void run() {
						onPrepared();
					}
				});
			}
		});
	}

	/**
	 * do download prepared
	 */
	@Override
	public void onPrepared(){
		LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.onPrepared():  taskId=%d", mTaskInfo.id));
		// Without ranged support a resume cannot continue from an offset, so all progress restarts
		// from zero.
		if(!mTaskInfo.isSupportConDownload) {
			//重置下载文件的大小
			mTaskInfo.mDownloadFileSize = 0;
            mTaskInfo.mDownloadTotalSize = 0;
			mTaskInfo.cacheThreadDownloadSize.clear();
		}
		// The offset map must hold exactly keys 1..n for n threads; createDownloadThread reads by
		// id. E.g. three cached entries after sniff shrank the array to one slot triggers a
		// rebuild to {1:0} and a zero downloaded size.
		if(mTaskInfo.cacheThreadDownloadSize.size() != mThreads.length) {
			mTaskInfo.cacheThreadDownloadSize.clear();
			for(int i =0; i < mThreads.length; i++) {
				mTaskInfo.cacheThreadDownloadSize.put(i + 1, 0l);
			}
			//重置下载文件的大小
			mTaskInfo.mDownloadFileSize = 0;
		}
		// Marked before the pause checks so a resume after a pause during preparing skips
		// sniffing.
		isPrepared = true;
		// A pause requested while sniffing left the status at PAUSING; it is completed here
		// instead of starting threads.
		if(isPausing()) {
			onPaused();
			return ;
		}
		if(isPaused()) {
			return;
		}
		if(isError()) {
			return;
		}
		mTaskInfo.mCurrentResumeCounts = 0; //重置容错计数
		doDownload();
	}

	/**
	 * start the download threads
	 */
	@Override
	public void doDownload() {
		LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.doDownload():  taskId=%d", mTaskInfo.id));
		mEngineDownloadStatus = ENGINE_DOWNLOADING;
		try {
			for (int i = 0; i < mThreads.length; i++) {
				int threadid = i + 1;
				// Finished ranges are left alone; unfinished ones are reset and resubmitted, and
				// empty slots get a new thread built from the cached offsets.
				if(mThreads[i] != null && mThreads[i].isFinish()) {
					LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.doDownload : task %d , thread %d is finish.", mTaskInfo.id, threadid));
				}else {
					if (mThreads[i] != null) {
						mThreads[i].reset();
						LogUtil.i("MintBrowserDownload", "MultiThreadWorker.doDownload.resetDownloadThread : task "  + mTaskInfo.id + ", thread " + threadid);
					}
					if(null == mThreads[i]) {
						mThreads[i] = createDownloadThread(threadid);
					}
					if(null != mThreads[i]) {
						ThreadPoolHelper.getInstance().getThreadPool().execute(mThreads[i]);
					}
				}
			}
			
			//开启定时器轮询下载状态
			startObserverDownloadTimer();

			// The record write runs on the sniff thread to keep storage work off the worker
			// handler's thread.
			mSubThreadHandler.post(new  Runnable() {
				@Override
				public void run() {
					if(!mTaskInfo.isDeleted()) {
						DownloadStorageHelper.getInstance(mContext).updateDownloadRecord(mTaskInfo);
						//通知外部下载启动了
						mDownloadEngine.notifyDownloadStart(mTaskInfo);
					}
				}
			});

		}catch (MalformedURLException e) {
			e.printStackTrace();
			onError(5, e.getMessage());
		}catch (RejectedExecutionException e) {
			e.printStackTrace();
			onError(1, e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			onError(1, e.getMessage());
		}
	}

	/**
	 * pause Download
	 */
	@Override
	public void pauseDownload() {
		LogUtil.i("MintBrowserDownload", "MultiThreadWorker.pauseDownload(): task " + mTaskInfo.id);
		mUserDownloadStatus = USER_PAUSE_DOWNLOAD;
		doPause();
	}

	@Override
	public void doPause() {
		// Threads are only asked to stop; onPaused arrives later through mThreadCallBack.onStop
		// once none is running.
		if(isDownloading()) {
			LogUtil.i("MintBrowserDownload", "MultiThreadWorker.doPause(): task " + mTaskInfo.id + " task status is " + downloadStatusToString());
			mEngineDownloadStatus = ENGINE_PAUSING;
			for (int i = 0; i < mThreads.length; i++) {
				if(mThreads[i] != null) {
					mThreads[i].stopDownload();
				}
			}
		}else if(isPreparing()) {
			LogUtil.i("MintBrowserDownload", "MultiThreadWorker.doPause(): task " + mTaskInfo.id + " task status is " + downloadStatusToString());
			mEngineDownloadStatus = ENGINE_PAUSING;
		}else if(isError()) {
			onPaused();
		}else {
			LogUtil.i("MintBrowserDownload", "MultiThreadWorker.doPause(): return. task " + mTaskInfo.id + " is not downloading. task status is " + downloadStatusToString() );
		}
	}

	@Override
	public void onPaused() {
		// Guards against a second onPaused from several stop reports or the preparing path.
		if(isPaused()) {
			return;
		}
		LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.onPaused(): task %d",mTaskInfo.id));
		mEngineDownloadStatus = ENGINE_PAUSED;
		stopObserverDownloadTimer();
		mDownloadEngine.notifyDownloadPaused(mTaskInfo);
		mTaskInfo.mCurrentResumeCounts = 0; //重置容错计数
		
		// Queued actions run after the status is already PAUSED, so a replayed start passes the
		// isPausing check.
		if(mOnPausedCallback.size() > 0) {
			for(int i =0; i < mOnPausedCallback.size(); i++) {
				mOnPausedCallback.get(i).run();
			}
			mOnPausedCallback.clear();
		}
	}

	@Override
	public void onCompleted() {
		LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.onCompleted(): task %d",mTaskInfo.id));
		mEngineDownloadStatus = ENGINE_COMPLETED;
		stopObserverDownloadTimer();
		mTaskInfo.isSuccess = true;
		mDownloadEngine.notifyDownloadCompleted(mTaskInfo);
		// Quitting frees the thread; startDownload recreates it if the task is started again.
		if(null != mSubThread) {
			mSubThread.quit();
			mSubThread = null;
		}
	}

	@Override
	public void onError(final int errorType, final String message) {
		LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.onError(): task %d errorType=%d error=%s",mTaskInfo.id , errorType, message));
		// Posted so it runs on the worker handler's thread even when called from the sniff thread
		// or a timer.
		mWorkerHandler.post(new Runnable() {
			@Override
			public void run() {
				mOnPausedCallback.clear();
				mEngineDownloadStatus = ENGINE_ERROR;
				stopObserverDownloadTimer();
				// Total size is reset to the bytes actually counted so partial or repeated deltas
				// do not carry over.
				checkTaskInfo();
				mTaskInfo.isSuccess = false;
				mTaskInfo.mErrorType = errorType;
				mTaskInfo.mCurrentResumeCounts = 0; //重置容错计数
				mDownloadEngine.notifyDownloadError(mTaskInfo);
			}
		});
	}

    /**
     * Retries rerun the whole prepare step, counting each attempt in mCurrentResumeCounts against
     * the limit in shouldResumeWhenError.
     */
    public void doSniffError(int errorType, String message, String url) {
        if(shouldResumeWhenError(url)) {
            mTaskInfo.mCurrentResumeCounts++;
            doPrepare();
        }else {
            onError(errorType, message);
        }
    }

	/**
	 * A file already complete on disk only counts when ranged download was supported, since other
	 * tasks restart from zero.
	 */
	public boolean checkDownloadFIle() {
		return mTaskInfo.isSupportConDownload  && verifyDownloadFile(mTaskInfo);
	}
	private void checkTaskInfo() {
		if(null != mTaskInfo) {

			mTaskInfo.mDownloadTotalSize = mTaskInfo.mDownloadFileSize;
		}
	}

	/**
	 * sniffing network
	 */
	private void sniff(Context context, MultiThreadWorker worker, DownloadTaskInfo info, int threadNum) throws MalformedURLException, IOException, RuntimeException {
		// Runs on the sniff thread and throws on I/O, redirect or response failures so doPrepare
		// can classify them.
		mEngineDownloadStatus = ENGINE_PREPARING;
		mContext = context;
		mTaskInfo = info;
		URL requestUrl = new URL(mTaskInfo.mUrl);
			HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestMethod("GET");
			// When bytes were already downloaded, asks only for the remainder, e.g. bytes=400-1000
			// after 400 bytes of a 1000-byte file.
			if(mTaskInfo.mDownloadFileSize > 0) {
				LogUtil.i("MintBrowserDownload", String.format("MultiThreadsWorker.Sniff(): taskId=%d, HttpURLConnection.Range[%d, %d]", info.id, mTaskInfo.mDownloadFileSize, mTaskInfo.mFileSize));
				conn.setRequestProperty("Range", "bytes=" + mTaskInfo.mDownloadFileSize + "-" + mTaskInfo.mFileSize);
			}
			conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			if(TextUtils.isEmpty(mTaskInfo.mReferer)) {
				conn.setRequestProperty("Referer", mTaskInfo.mUrl);
			}else {
				conn.setRequestProperty("Referer", mTaskInfo.mReferer);
			}
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("User-Agent", mTaskInfo.mUserAgent);
			// Cookies come from the WebView cookie store for the original URL.
			if(null != CookieManager.getInstance().getCookie(mTaskInfo.mUrl))
				conn.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(mTaskInfo.mUrl));
		try {
			conn.connect();
			mResponseCode = conn.getResponseCode();
		}catch (IOException e) {
			if(null != conn) {
				conn.disconnect();
			}
			throw e;
		}
		if (mResponseCode == 302 || mResponseCode == 301) {
			mRedirectUrl = getLocation(conn);
			int redirectCount = 0;

			// Follows up to DOWNLOAD_REDIRECT_MAX_COUNT more hops. If the last hop still
			// redirects, the check below throws "302 too much".
			while (redirectCount < DOWNLOAD_REDIRECT_MAX_COUNT) {
				redirectCount++;
				URL url = new URL(mRedirectUrl);
				HttpURLConnection redirectConn = (HttpURLConnection) url
						.openConnection();
				redirectConn.setRequestProperty("Connection", "Keep-Alive");
				redirectConn.setConnectTimeout(15 * 1000);
				redirectConn.setRequestMethod("GET");
				redirectConn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				redirectConn.setRequestProperty("Accept-Language", "zh-CN");
				redirectConn.setRequestProperty("Referer", mTaskInfo.mUrl);
				redirectConn.setRequestProperty("Charset", "UTF-8");
				if(mTaskInfo.mUserAgent != null)
					redirectConn.setRequestProperty("User-Agent", mTaskInfo.mUserAgent);
				if(null != CookieManager.getInstance().getCookie(getLocation(redirectConn)))
					redirectConn.setRequestProperty("Cookie",CookieManager.getInstance().getCookie(getLocation(redirectConn)));
				try {
					redirectConn.connect();
					mResponseCode = redirectConn.getResponseCode();
				}catch (IOException e) {
					if(null != redirectConn) {
						redirectConn.disconnect();
					}
					if(null != conn) {
						conn.disconnect();
					}
					throw e;
				}
				if (mResponseCode == 302 || mResponseCode == 301){
					mRedirectUrl = getLocation(redirectConn);
					if(null != redirectConn) {
						redirectConn.disconnect();
					}
					continue;
				}else {
					if(null != conn) {
						conn.disconnect();
					}
					conn = redirectConn;
					break;
				}
			}

			if(mResponseCode == 302 || mResponseCode == 301) {
				LogUtil.e("MintBrowserDownload", "MultiThreadWorker.Sniff(): 302 conunt too much. Taskid=" + mTaskInfo.id);
				throw new RuntimeException("302 too much");
			}
		}

		// 206 is accepted as well as 200 because a resume request above sends a Range header.
		if(mResponseCode == HttpURLConnection.HTTP_OK || mResponseCode == 206) {
			if(!TextUtils.isEmpty(mRedirectUrl)){
				mUrl = new URL(mRedirectUrl);
			}else{
				mUrl = new URL(mTaskInfo.mUrl);
			}
			printResponseHeader(conn);

			// Length is taken only for a fresh task; on a resume a 206 response reports the
			// remainder, not the whole file.
			if(mTaskInfo.mDownloadFileSize <= 0) {
				mTaskInfo.mFileSize = conn.getContentLength();
			}
			// URLs containing the fixed host string skip the ranged probe and are always fetched
			// with a single thread below.
			if(!mTaskInfo.mUrl.contains("baidupcs.com")) {
				checkSupportMultiThreads(mUrl.toString(), mTaskInfo.mFileSize);
			}

			if(!mTaskInfo.isSupportConDownload || mTaskInfo.mUrl.contains("baidupcs.com")) {
				mThreads = new DownloadThread[1];
			}
			mTaskInfo.mFileName = getFileName(conn);
			mSaveFile = new File(mTaskInfo.mDir, mTaskInfo.mFileName);
			mTaskInfo.mLocalFilePath = mSaveFile.toString();

			// Opening in "rw" mode creates the file if absent, so it exists before any thread
			// writes into it.
			RandomAccessFile accessFile = new RandomAccessFile(mSaveFile, "rw");
			long fileSize = mTaskInfo.mFileSize;
			accessFile.close();

			if(null != conn) {
				conn.disconnect();
			}

			// Rounds up. E.g. 10 bytes over 3 threads gives 10 % 3 = 1, so block = 10 / 3 + 1 = 4,
			// and ranges 0-3, 4-7, 8-9.
			mBlock = (mTaskInfo.mFileSize % mThreads.length) == 0 ? mTaskInfo.mFileSize / mThreads.length
					: mTaskInfo.mFileSize / mThreads.length + 1;

			// An unknown length makes getContentLength return -1; with one slot that yields -1,
			// clamped here to 0.
			if(mBlock < 0) {
				mBlock = 0;
			}
			LogUtil.i("MintBrowserDownload", "MultiThreadWorker.Sniff() :  Taskid=" + mTaskInfo.id + ", "+ "Thread original range=" + mBlock
					+ ",MultiThreadWorker.Sniff(): " + "saveFile=" + mSaveFile.getPath()
					+ ", fileSize=" + mTaskInfo.mFileSize + " url=" + mTaskInfo.mUrl);
		}else if(Pattern.compile("[4-5]{1}[0-9]{2}").matcher(String.valueOf(mResponseCode)).matches()) {
			// 4xx / 5xx 服务器错误
		    onError(11, "the server failure");
		}else {
			LogUtil.i("MintBrowserDownload", "server no response :  Taskid=" + mTaskInfo.id + ", ua =" + mTaskInfo.mUserAgent + ", responseCode=" + mResponseCode);
			throw new RuntimeException("server no response : response code =" + mResponseCode);
		}
	}


	/**
	 * An explicit task file name wins; otherwise the name is the URL text after the last '/' up to
	 * the first '?', e.g. "/dir/name.bin?k=v" gives "name.bin".
	 */
	private  String getFileName(HttpURLConnection conn) {
		if(!TextUtils.isEmpty(mTaskInfo.mFileName)) {
			return mTaskInfo.mFileName;
		}

		int slashIndex = mTaskInfo.mUrl.lastIndexOf('/') + 1;
		int filenameEndIndex = mTaskInfo.mUrl.indexOf('?') != -1 ? mTaskInfo.mUrl.indexOf('?') : mTaskInfo.mUrl.length();
		String urlname = mTaskInfo.mUrl.substring(slashIndex, filenameEndIndex);

		if (urlname == null || "".equals(urlname.trim())) {
			// Only when the URL yields no name: scans headers by index until a null value and uses
			// a Content-Disposition filename, lower-cased. That name is returned directly,
			// skipping the repeat-name step below.
			for (int i = 0;; i++) {
				String mine = conn.getHeaderField(i);
				if (mine == null) break;
				String headerKey = conn.getHeaderFieldKey(i);
				if (headerKey != null && "content-disposition".equals(headerKey.toLowerCase())) {
					Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
					if (m.find()) {
						String headerName = stripPathComponents(m.group(1));
						if (headerName != null) return headerName;
					}
				}
			}
			// Falls back to a random UUID name with a .tmp extension when neither source gives a
			// usable name.
			urlname = UUID.randomUUID() + ".tmp";
		}
		
		return mDownloadEngine.renameIfFileNameRepeat(mTaskInfo.mDir, urlname);
	}

	/**
	 * Keeps only the text after the last '/' or '\\', so a header value like "../a\\b.txt" becomes
	 * "b.txt"; empty, "." and ".." return null so the caller keeps looking.
	 */
	private static String stripPathComponents(String name) {
		if (name == null) {
			return null;
		}
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String baseName = name.substring(index + 1).trim();
		if (baseName.isEmpty() || ".".equals(baseName) || "..".equals(baseName)) {
			return null;
		}
		return baseName;
	}

	/**
	 * Matches the header key "Location" exactly and case-sensitively; returns an empty string if
	 * absent.
	 */
	private String getLocation(HttpURLConnection conn) {
		String mLocationUrl = "";
		Map<String, String> map = getHttpResponseHeader(conn);
		StringBuffer sbf = new StringBuffer();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if ("Location".equals(entry.getKey())) {
				mLocationUrl = entry.getValue();
				break;
			}
		}
		return mLocationUrl;
	}

	/**
	 * Polls every second until a thread errors, all live threads stop during a pause, or all live
	 * threads finish, reporting file and total progress on each pass. Error takes precedence over
	 * stop, and stop over finish.
	 */
	private void blockMonitorDownloadState() throws InterruptedException {
		boolean isFinish = false;
		boolean isStop = false;
		boolean isError = false;
		while(true) {
			if(isError || isStop || isFinish) {
				break;
			}
			Thread.sleep(1000);
			for (int i = 0; i < mThreads.length; i++) {
				if (null != mThreads[i] && mThreads[i].isError()) {
					isError = true;
					break;
				}
			}
			if(!isError && isPausing()) {
				isStop = true;
				for (int i = 0; i < mThreads.length; i++) {
					if (null != mThreads[i]) {
						isStop = isStop && mThreads[i].isStop();
					}
				}
			}
			if(!isError && !isStop) {
				isFinish = true;
				for (int i = 0; i < mThreads.length; i++) {
					if (null != mThreads[i]) {
						isFinish = isFinish && mThreads[i].isFinish();
					}
				}
			}
			LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.blockMonitorDownloadState():  Task %d , isFinish=%b isStop=%b isError=%b", mTaskInfo.id,  isFinish, isStop,  isError ));
			onDownloadFileSize(mTaskInfo);
			onDownloadTotalSize(mTaskInfo);
		}
	}

	/**
	 * Rebuilds the slot's thread from cached offsets after delayTime on a new Timer, unless the
	 * task is in error by then.
	 */
	private void delayRestartDownload(final int index, final int threadid, long delayTime) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if(!isError()) {
						mThreads[index] = createDownloadThread(threadid);
						if (null != mThreads[index]) {
							ThreadPoolHelper.getInstance().getThreadPool()
									.execute(mThreads[index]);
						}
					}
				}catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}, delayTime);
	}

	/**
	 * Range start is the block start plus the bytes this thread already saved; the end is clipped
	 * to the file length and made inclusive. E.g. block 4, file 10, id 3, cache 1: start 8 + 1 =
	 * 9, end min(12, 10) - 1 = 9.
	 */
	private DownloadThread createDownloadThread(int threadid) throws MalformedURLException {
		DownloadThread thread;
		long cacheFileSize = 0;
		if(mTaskInfo.cacheThreadDownloadSize.size() > 0) {
			cacheFileSize = mTaskInfo.cacheThreadDownloadSize.get(threadid);
		}
		long threadRangeStart = mBlock * (threadid - 1) + cacheFileSize;
		long threadRangeEnd = ((mBlock * threadid) >= mTaskInfo.mFileSize) ? mTaskInfo.mFileSize : (mBlock * threadid) ;
		threadRangeEnd -= 1;

		// Negative values from an unknown length (-1) are clamped so the range is never negative.
		threadRangeStart = Math.max(threadRangeStart, 0);
		threadRangeEnd = Math.max(threadRangeEnd, 0);
		// Set by sniff to the final redirect target; falls back to the task URL when sniff has not
		// run on this worker.
		if(null == mUrl) {
			mUrl = new URL(mTaskInfo.mUrl);
		}
		LogUtil.i("MintBrowserDownload", "MultiThreadWorker.createDownloadThread :Taskid= "+ mTaskInfo.id + ",  threadid=" + threadid + ", Range=" + threadRangeStart + "-" + threadRangeEnd);
		thread = new DownloadThread(threadid, this, mTaskInfo, mUrl, mSaveFile, mBlock, cacheFileSize, threadRangeStart, threadRangeEnd, mThreadCallBack);
		return thread;
	}

	/**
	 * Reuses the slot's thread after resetting it, or builds a new one for an empty slot.
	 */
	private DownloadThread getThread(int threadid) throws MalformedURLException {
		DownloadThread thread = mThreads[threadid-1];
		if(null != thread) {
			thread.reset();
		}else{
			thread = createDownloadThread(threadid);
		}
		return thread;
	}

	private void doResumeThreadWhenError(int threadid) {
		try {
			DownloadThread thread = getThread(threadid);
			ThreadPoolHelper.getInstance().getThreadPool().execute(thread);
			// Counted only after the thread was submitted; a failure to build or submit is logged
			// and not counted.
			mTaskInfo.mCurrentResumeCounts++;
			LogUtil.e("MintBrowserDownload", "DownloadThread.Callback onError() : resume error thread and go on downloading , current resume counts = " + mTaskInfo.mCurrentResumeCounts );
		}catch (MalformedURLException e) {
			e.printStackTrace();
			LogUtil.e("MintBrowserDownload", "DownloadThread.Callback cause exception :" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("MintBrowserDownload", "DownloadThread.Callback cause exception :" + e.getMessage());
		}
	}

	private boolean shouldResumeWhenError(String url) {
		// 没有网络
		if(!Connectivity.isConnected(Env.getContext())) {
			LogUtil.e("MintBrowserDownload", "MultiThreadWorker.shouldResumeWhenError() when download error but network is none ");
			return false;
		}

		// 任务未处于正在开始、下载中、暂停中的状态，不进行容错
		if(mEngineDownloadStatus != ENGINE_PREPARING
				&& mEngineDownloadStatus != ENGINE_DOWNLOADING
				&& mEngineDownloadStatus != ENGINE_PAUSING){
			return false;
		}
			
		// Limit is 3 retries, 9 for URLs with the fixed host string, and multiplied by thread
		// count while downloading. E.g. 3 threads: limit 9; since the check is "greater than", a
		// counter of 9 still retries and only 10 fails.
		int max_resume_count = 3;
		// 对百度网盘任务进行容错
		if(url.contains("baidupcs.com")) {
			max_resume_count = 9;
		}

		// 处于下载状态的任务，最大容错次数 = 容错次数 * 开启线程数
		if(isDownloading()){
			max_resume_count *= mThreads.length;
		}
		// 超过容错次数直接报错
		if(mTaskInfo.mCurrentResumeCounts > max_resume_count){
			return false;
		}

		return true;
	}


	/**
	 * 下载线程的回调接口
	 */
	private DownloadThread.Callback mThreadCallBack = new DownloadThread.Callback() {

		// A deferred replay of the first unrecoverable thread error, kept until the remaining
		// threads have stopped so the task is reported in error only once all are idle.
		private  Runnable mDelayHandleThreadErrorRunnale;

		@Override
		public synchronized void onRunning(int threadId) {

		}

		@Override
		public synchronized void onStop(int threadId) {
			// Checked on the worker handler's thread; only when no live thread is still running
			// does it act, replaying a pending error if one exists, otherwise completing the
			// pause.
			mWorkerHandler.post(new Runnable() {
				@Override
				public void run() {
					boolean allStoped = true;
					if(MultiThreadWorker.this.mThreads != null) {
						for(int i =0; i < MultiThreadWorker.this.mThreads.length; i++) {
							if(mThreads[i] != null ) {
								if(!mThreads[i].isRunning()) {
									allStoped = (allStoped && true);
								}else{
									allStoped = (allStoped && false);
								}
							}
						}
					}
					if(allStoped) {
						if(mDelayHandleThreadErrorRunnale != null) {  //子线程有错误
							mDelayHandleThreadErrorRunnale.run();
						}else{
							//所有子线程已经暂停
							MultiThreadWorker.this.onPaused();
						}
					}
				}
			});
		}

		@Override
		public synchronized void onFinish(int threadId) {
			// Completion requires every live thread finished and verifyDownloadFile to pass;
			// otherwise a pending error replays so a finish can be the last event after an error.
			mWorkerHandler.post(new Runnable() {
				@Override
				public void run() {
					// 先判断是否全部下载完成
					boolean allFinish = true;
					if(mThreads != null) {
						for(int i =0; i < mThreads.length; i++) {
							if(mThreads[i] != null) {
								allFinish = allFinish && mThreads[i].isFinish();
							}
						}
					}
					if(allFinish) {
						if(!verifyDownloadFile(mTaskInfo)) {
							MultiThreadWorker.this.onError(1, String.format("task %d verify failed !", mTaskInfo.id));
							return;
						}
						MultiThreadWorker.this.onCompleted();
					}else {
						if(mDelayHandleThreadErrorRunnale != null) {
							mDelayHandleThreadErrorRunnale.run();
						}
					}
				}
			});
		}

		@Override
		public synchronized void onError(final int threadId, final int errorType, final String msg) {
			mWorkerHandler.post(new Runnable() {
				@Override
				public void run() {
					// 先进行容错检查
					if(shouldResumeWhenError(mTaskInfo.mUrl)) {
						doResumeThreadWhenError(threadId);
						return ;
					}
					
					if(mDelayHandleThreadErrorRunnale == null) {
						mDelayHandleThreadErrorRunnale = new Runnable() {
							@Override
							public void run() {
								// Inside this Runnable the call resolves to the callback's
								// three-argument onError, so the replay reruns the whole decision
								// with the same arguments.
								onError(threadId, errorType, msg);
							}
						};
					}
					
					//仍有子线程在执行
					boolean isThreadRunning = false;
					if(mThreads != null) {
						for(int i=0; i < mThreads.length; i++) {
							if(mThreads[i] != null) {
								if(mThreads[i].isRunning()) {
									LogUtil.e("MintBrowserDownload", String.format("MultiThreadWorker.mThreadCallBack.onError() : task %d thread %d status is %s", 
											mTaskInfo.id, mThreads[i].mThreadId, mThreads[i].statusToString(mThreads[i].getThreadStatus())));
									isThreadRunning = true;
									break;
								}
							}
						}
					}
					
					// Nothing else is running, so the error is final: the pending replay is
					// dropped and the worker reports it.
					if(!isThreadRunning) {
						mDelayHandleThreadErrorRunnale = null;
						MultiThreadWorker.this.onError(errorType, msg);
						return;
					}
					
					// Other threads are still running: they are stopped, and their onStop reports
					// later replay the pending error once all are idle.
					if(mThreads != null) {
						for(int i=0; i < mThreads.length; i++) {
							if(mThreads[i] != null) {
								if(mThreads[i].isRunning()) {
									mThreads[i].stopDownload();
								}
							}
						}
					}
				}
			});
		}
	};

	/**
	 * Requests the second half of the file and treats the server as range-capable only if the body
	 * length is exactly that half. E.g. length 1000: asks for bytes=500-1000 and expects 500; a
	 * server ignoring Range returns all 1000 and the test fails.
	 */
	private boolean checkSupportMultiThreads(String url, long fileLen) throws IOException {
		// Unknown or zero length cannot be split, so ranged download is turned off without a
		// request.
		if(fileLen <= 0) {
			mTaskInfo.isSupportConDownload = false;
			LogUtil.i("MintBrowserDownload", "MultiThreadWorker.checkSupportMultiThreads : Taskid=" + mTaskInfo.id + ", isSupport=" + mTaskInfo.isSupportConDownload);
			return mTaskInfo.isSupportConDownload;
		}
		URL requestTestUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) requestTestUrl.openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setRequestMethod("GET");

		long midText = fileLen /2;
		conn.setRequestProperty("Range", "bytes=" + (midText) + "-" + fileLen);
		conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		conn.setRequestProperty("Accept-Language", "zh-CN");
		if(TextUtils.isEmpty(mTaskInfo.mReferer)) {
			conn.setRequestProperty("Referer", mTaskInfo.mUrl);
		}else {
			conn.setRequestProperty("Referer", mTaskInfo.mReferer);
		}
		conn.setRequestProperty("Charset", "UTF-8");
		if(mTaskInfo.mUserAgent != null)
			conn.setRequestProperty("User-Agent", mTaskInfo.mUserAgent);
		if(null != CookieManager.getInstance().getCookie(mTaskInfo.mUrl))
			conn.setRequestProperty("Cookie",CookieManager.getInstance().getCookie(mTaskInfo.mUrl));
		conn.connect();
		mTaskInfo.isSupportConDownload = ((fileLen - midText) == conn.getContentLength());
		LogUtil.i("MintBrowserDownload", "MultiThreadWorker.checkSupportMultiThreads : Taskid=" + mTaskInfo.id + ", isSupport=" + mTaskInfo.isSupportConDownload + ",length = " + conn.getContentLength());
		return mTaskInfo.isSupportConDownload;
	}

	/**
	 * 校验下载的文件大小是否正确
	 *
	 * @param ti
	 * @return 文件是否校验成功
	 */
	public static boolean verifyDownloadFile(DownloadTaskInfo ti) {
		//本地文件
		File taskfile = new File(ti.mLocalFilePath);
		//文件大小
		long localFileLength = taskfile.length();
		boolean isSuccess = false;

		//文件大小都为0则还没开始下载则返回文件大小不同，即文件验证未成功
		if (localFileLength <= 0) {
			LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.verifyDownloadFile(): task %d not start download! ", ti.id));
			return isSuccess = false;
		}

		// With a known size both the counted bytes and the file on disk must match it exactly.
		if (ti.mFileSize > 0) {
			if (ti.mDownloadFileSize == ti.mFileSize && localFileLength == ti.mFileSize) {
				LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.verifyDownloadFile(): task %d verify success ! ", ti.id));
				return true;
			} else {
				LogUtil.e("MintBrowserDownload", String.format("MultiThreadWorker.verifyDownloadFile(): task %d verify failed ! TaskInfo: [fileSize=%d, localFileSize=%d]"
						, ti.id,  ti.mFileSize ,  localFileLength));
				return false;
			}
		}else {
			// With no known size the local length is adopted as the file size and the check
			// passes.
			ti.mFileSize = localFileLength;
			LogUtil.i("MintBrowserDownload", String.format("MultiThreadWorker.verifyDownloadFile(): task %d verify success,task is not supportcontinue! ", ti.id));
			return true;
		}
	}
	
	@Override
	public boolean isPrepared() {
		return isPrepared;
	}

	/**
	 * Walks headers by index until a null value; insertion order is kept, a repeated key keeps
	 * only its last value, and the status line is stored under HttpURLConnection's null key.
	 */
	public static Map<String, String> getHttpResponseHeader(
			HttpURLConnection http) {
		Map<String, String> header = new LinkedHashMap<String, String>();
		String key;
		for (int i = 0;; i++) {
			String mine = http.getHeaderField(i);
			if (mine == null)
				break;
			key = http.getHeaderFieldKey(i);
			header.put(key, mine);
		}
		return header;
	}

	/**
	 * Besides building a log string, records Content-Type without parameters (e.g. "text/html;
	 * charset=utf-8" gives "text/html"), copying it to the task only when no MIME type is set, and
	 * records Content-Disposition.
	 */
	public void printResponseHeader(HttpURLConnection http) {
		String key;
		Map<String, String> header = getHttpResponseHeader(http);
		StringBuffer sbf = new StringBuffer();
		for (Map.Entry<String, String> entry : header.entrySet()) {

			key = entry.getKey() != null ? entry.getKey() + ":" : "";
			if(key.equals("Content-Type:")) {
				mContentType = entry.getValue().toString();
				if(mContentType.contains(";")) {
					mContentType = mContentType.split(";")[0];
				}
				if(TextUtils.isEmpty(mTaskInfo.mMimeType)) {
					mTaskInfo.mMimeType = mContentType;
				}
			}
			if(key.toLowerCase().equals("content-disposition:")) {
				mContentDisposition = entry.getValue().toString();
				LogUtil.i("MintBrowserDownload", "MultiThreadWorker.printResponseHeader(): the contentdisposition from server is : " + mContentDisposition);
			}
			sbf.append(key + entry.getValue() + " , ");
		}
	}

	/**
	 * 判断内存是否可以继续
	 */
	public boolean checkMemory() {
		// availMem from ActivityManager.MemoryInfo is in bytes; prepare fails with error 7 unless
		// it exceeds the fixed threshold.
		long availMemory = getAvailMemory();
		if (availMemory > 8404992L) {
			return true;
		}

		LogUtil.w("MintBrowserDownload", "availMemory=" + Formatter.formatFileSize(mContext, availMemory));
		return false;
	}

	/**
	 * 判断SD卡是否可以继续下载的方法
	 *
	 * @param info
	 * @return 是否可以继续下载
	 */
	public boolean checkDisk(DownloadTaskInfo info) {
		long availableStorage = getAvailableStorage();
		// Compares the bytes still to fetch against free space on external storage; since
		// getAvailableStorage returns 0 on failure, any positive remainder then fails.
		if ((info.mFileSize - info.getDownloadTotalSize()) > availableStorage) {
			LogUtil.w("MintBrowserDownload", "DownloadTask.download() : SD card no memory.");
			return false;
		}
		return true;
	}

	private long getAvailableStorage() {
		String storageDirectory = Environment.getExternalStorageDirectory().toString();
		try {
			StatFs stat = new StatFs(storageDirectory);
			return stat.getAvailableBytes();
		}catch (RuntimeException ex) {
			return 0;
		}
	}

	/**
	 * 获取当前手机剩余内存大小
	 *
	 * @return
	 */
	public long getAvailMemory() {
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(outInfo);
		return outInfo.availMem;
	}

	public File getDownloadFile() {
		return mSaveFile;
	}

	@Override
	public void reset() {
		super.reset();
		mUserDownloadStatus = USER_START_DOWNLOAD;
		// Returns the engine status to PAUSED and discards threads and sniff results, so the next
		// start sniffs again and builds new threads.
		mEngineDownloadStatus = ENGINE_PAUSED;
		for(int i =0; i < mThreads.length; i++) {
			if(mThreads[i] != null) {
				mThreads[i] = null;
			}
		}
		isPrepared = false;
		if(mSubThreadHandler != null) {
			// Drops posted sniff work and pending state changes so nothing from before the reset
			// runs afterwards.
			mSubThreadHandler.removeCallbacksAndMessages(null);
		}
		mWorkerHandler.removeCallbacksAndMessages(null);
		stopObserverDownloadTimer();
		mOnPausedCallback.clear();
	}

	/**
	 * True when the name's type is not recognized or the extension's MIME type differs from the
	 * given one; with no '.', the whole name is treated as the extension.
	 */
	private boolean isNeededUpdateFileName(String fileName, String mimeType) {
		int index = fileName.lastIndexOf(".");
		String extension = fileName.substring(index + 1);
		return !FileTypeUtils.isRecognizable(fileName)
				||!mimeType.equalsIgnoreCase(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
	}
}

/*
 * Keeps every download task in one process-wide engine: tasks are loaded from storage in init,
 * kept by id in mDownloadTasks, and moved between waiting, downloading, paused, failed and
 * completed id queues by updateTaskQueue whenever their status changes. Starting a task marks it
 * waiting and calls startNext, which moves waiting ids into work until two run at once. Workers
 * report back through the public notify methods, which persist state, update the queues, start the
 * next task and post a copy of the task info to mNotifyHandler. The handler forwards each message
 * to the callback given to init, so getInstance and then init must run before any other call.
 * Connectivity and shutdown broadcasts pause or restart tasks, and a pending-pause callback map
 * lets a redownload wait until a running task has stopped.
 */
package calvovia.download2.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import calvovia.common.Env;
import calvovia.common.util.LogUtil;
import calvovia.common.util.NetworkUtil;
import calvovia.common.util.SafeToast;
import calvovia.download.DownloadUtils;
import calvovia.download.R;
import calvovia.download2.Connectivity;
import calvovia.download2.DownloadStorageHelper;
import calvovia.download2.FileTypeUtils;
import calvovia.download2.multithread.DownloadTask;
import calvovia.download2.multithread.DownloadTaskInfo;
import calvovia.download2.multithread.MultiThreadWorker;
import calvovia.exo.download.ExoDownloadTool;
import calvovia.privatefolder.PrivateFolderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

public class MultiThreadsEngine {
	/**
	 * Codes posted as Message.what to mNotifyHandler, whose handleMessage picks the callback
	 * method from them.
	 */
	public static final int DELETED = 9;
    public static final int PERCENT = 1;  
    public static final int SPEED = 2;
    public static final int SUCCESS = 3;
    public static final int ERROR = 4;
    public static final int NETWORK_CHANGE = 5;
    public static final int CAN_START = 6;
    public static final int START = 7;
    public static final int PAUSE = 8;
    public static final int NETWORK_MOBILE = 10;
    public static final int RECOVER_DOWNLOAD = 11;
    public static final int ADDED = 12;
    /**
     * Keys of the map that canStart puts in its message: the url, whether a start is allowed, and
     * one of the STATE_CODE values.
     */
    private static final String CANSTART_KEY_STATE_CODE = "State_Code"; 
    private static final String CANSTART_KEY_IS_CAN_START = "Is_Can_Start"; 
    private static final String CANSTART_KEY_URL = "Url"; 
    private boolean mIsUserAllow = true;
    //网络是否第一次连接
    boolean mIsFirest = true;
    private boolean mIsStopByUser = false;
    /** 最大同时下载的任务数 */
    private static final int MAX_DOWNLOAD_THREAD_COUNT = 2;
    
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MultiThreadsEngine mInstance;
	/**
	 * Application context taken in init, used for storage, toasts and connectivity checks.
	 */
	private Context mContext;
	//是否注册广播
	private boolean mIsRegisteredReceiver;
    private boolean mWifiNoConnect = false;
    /**
     * Last network state seen by the receiver, in getNetWorkState's codes (0 none, 1 wifi, 2
     * mobile); it stays -1 until the first broadcast sets the baseline.
     */
    private int mOldNetWorkState = -1;
    public enum DownloadMode {
        SINGLE_THREAD,
        MULTI_THREAD,;
    }
	
	/**
	 * Ids currently running; startNext adds ids only while fewer than MAX_DOWNLOAD_THREAD_COUNT
	 * are present, and updateTaskQueue adds or removes ids on each status change.
	 */
	private CopyOnWriteArrayList<Integer> mDownloadingTasks; 
	private List<Integer> mTempDownloadingTaskIds; 
	private ConcurrentLinkedQueue<Integer> mPauseTasks;
	private List<Integer> mFailedTasks;
	/**
	 * FIFO of ids waiting for a free slot: updateTaskQueue offers at the tail and startNext polls
	 * from the head, so tasks start in the order they were queued.
	 */
	private LinkedBlockingDeque<Integer> mWaitingTasks;
	
	private List<Integer> mCompletedTasks;
	/**
	 * Every known task by database id; the id queues above hold only keys into this map, and the
	 * notify paths and convertTaskInfoToShadow look tasks up here.
	 */
	ConcurrentHashMap<Integer, DownloadTask> mDownloadTasks = new ConcurrentHashMap<Integer, DownloadTask>();
    private MultiThreadsDownloadCallback mCallback;

    private DownloadStorageHelper mDownloadStorageHelper;
    
    // 1: wifi -> 移动网络, 2: wifi -> 无网络, 3: 移动网络 -> 无网络
    private int mNetWorkChangeStatus = -1;
    
    /**
     * Receiver of engine events; its methods are called from mNotifyHandler.handleMessage, so they
     * run on that handler's looper thread rather than on worker threads.
     */
    public interface MultiThreadsDownloadCallback {
        public final static int NETWORK_NONE = 0;   //网络不可用
        public final static int NETWORK_WIFI = 1;   //wifi网络
        public final static int NETWORK_MOBILE = 2;  //移动网络
        /**
         * Codes that canStart stores under CANSTART_KEY_STATE_CODE.
         */
        public final static int STATE_CODE_OK = 0;  //网络正常
        public final static int STATE_CODE_NETWORK_NONE = -100;  //网络不可用
        public final static int STATE_CODE_NETWORK_MOBILE = -101;  //移动网络
        public final static int STATE_CODE_DISK_NOT_SPACE = -102;  //磁盘空间不足

        void onProgress(DownloadTaskInfo task);

		void onSpeed(DownloadTaskInfo task);

		void onCompleted(DownloadTaskInfo task);

		void onError(DownloadTaskInfo task);
		
		void onNetworkStateChange(ConcurrentLinkedQueue<Integer> pausedTasks, int curnetWorkState);
		
		void onStart(DownloadTaskInfo task);
		
		void onPause(DownloadTaskInfo task);
		
		void onDeleted(DownloadTaskInfo task);
		
		void onNetWorkInMobile(DownloadTaskInfo task);
		
		void onRecoverDownload(List<DownloadTaskInfo> recoverTasks);
		
		void onAdded(DownloadTaskInfo taskShadowInfo);
	}
    
	/**
	 * Reacts to connectivity broadcasts by comparing the new state with mOldNetWorkState; a
	 * repeated state is ignored, and only the wifi, mobile and none cases drive the start or pause
	 * logic below.
	 */
	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast after registration only records the baseline, so the state found
            // at init neither pauses nor restarts anything.
            if (mIsFirest) {
                mOldNetWorkState = getNetWorkState();
                mIsFirest = false;
                return;
            }
            int currentNetWorkState = getNetWorkState();
            if (currentNetWorkState == mOldNetWorkState) {
                return;
            }
            // Records which drop happened so notifyDownloadError can treat errors caused by it as
            // temporary; e.g. old 1 and current 0 give 2. Other transitions, such as 0 to 1, leave
            // the previous value in place.
            if (mOldNetWorkState == 1 &&
                    currentNetWorkState == 2) {
                mNetWorkChangeStatus = 1;
            }
            if (mOldNetWorkState == 1 &&
                    currentNetWorkState == 0) {
                mNetWorkChangeStatus = 2;
            }
            if (mOldNetWorkState == 2 &&
                    currentNetWorkState == 0) {
                mNetWorkChangeStatus = 3;
            }
            // Stored before acting, so later comparisons against getNetWorkState in
            // notifyDownloadError start from this state.
            mOldNetWorkState = currentNetWorkState;
            LogUtil.i("MintBrowserDownload", "Multithreadsengine.networkReceiver.onReceive() : NetWorkCurrentState="
                    + currentNetWorkState + ", NetWorkChangedState=" + mNetWorkChangeStatus);
            // Number of tasks the change affects; the callback is only told when it is above zero.
            int count = 0;
            switch (currentNetWorkState) {
            // Counts paused tasks not stopped by the user before restarting, because
            // startAllDownload(false) restarts exactly those and moves them out of mPauseTasks.
            case 1: // wifi
                for (Integer taskId : mPauseTasks) {
                    if (!mDownloadTasks.get(taskId).taskInfo.isStopByUser) {
                        count++;
                    }
                }
                startAllDownload(false);
                break;
            // On mobile the same count is taken over tasks already paused and not stopped by the
            // user, then running and waiting tasks are paused with byUser false, so a later wifi
            // broadcast restarts them.
            case 2: // 移动网络
                for (Integer taskId : mPauseTasks) {
                    if (!mDownloadTasks.get(taskId).taskInfo.isStopByUser) {
                        count++;
                    }
                }
                pauseAllDownload(false);
                break;
            // With no network the count is running plus waiting tasks before they are paused, e.g.
            // 2 running and 3 waiting give 5.
            case 0: // 无网络
                count = mDownloadingTasks.size() + mWaitingTasks.size();
                pauseAllDownload(false);
                break;
            default:
                break;
            }
            LogUtil.d("MintBrowserDownload", "Multithreadsengine.networkReceiver.onReceive() :"
                    + "count === : " + count + "  currentNetWorkState :" + currentNetWorkState + " mPauseTasks :" + mPauseTasks);
            // mPauseTasks is passed as the live queue, not a copy, so the callback sees its
            // contents as they are when the handler runs.
            if (count > 0) {
               notifyNetworkStateChange(currentNetWorkState, mPauseTasks);
            }
        }
	};
	
	/**
	 * Pauses every task as a user pause on device shutdown, so isStopByUser is set and the wifi
	 * restart path in the network receiver skips these tasks afterwards.
	 */
	private BroadcastReceiver mShutDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pauseAllDownload();
            LogUtil.i("MintBrowserDownload", "the phone shutdown should pause all downloading task and waiting tasks");
        }
    };

	/**
	 * Private so instances come only from getInstance; it also caps ExoDownloadTool's simultaneous
	 * downloads at this engine's limit.
	 */
	private MultiThreadsEngine() {
	    //设置后台同时下载的任务数
	    ExoDownloadTool.MAX_SIMULTANEOUS_DOWNLOADS = MAX_DOWNLOAD_THREAD_COUNT;
	}
	
	/**
	 * Lazily creates the single engine with double-checked locking; it does not call init, so the
	 * caller must do that before the queues exist.
	 */
	public static MultiThreadsEngine getInstance(){
		if (mInstance == null) {
			synchronized (MultiThreadsEngine.class) {
				if (mInstance == null) {
					LogUtil.d("MintBrowserDownload", "Multithreadsengine.getInstance()");
					mInstance = new MultiThreadsEngine();
				}
			}
		}
		
		return mInstance;
	}
	
	/**
	 * Must run before other methods: it creates the id queues, loads tasks from storage, registers
	 * the receivers once and recovers interrupted tasks. Calling it again replaces the queues with
	 * empty ones while mDownloadTasks keeps its entries and stored tasks are put back under their
	 * ids.
	 */
	public void init(Context context, MultiThreadsDownloadCallback multiThreadsDownloadCallback) {
	    LogUtil.i("MintBrowserDownload", "DownloadEngine.init()");
	    
		// Only the application context is kept, but the receivers below are registered on the
		// context passed in, so onDestroy has to unregister them from that same context.
		mContext = context.getApplicationContext();
		mCallback = multiThreadsDownloadCallback;

		mDownloadingTasks = new CopyOnWriteArrayList<Integer>(); 
		mWaitingTasks = new LinkedBlockingDeque<Integer>();
		mCompletedTasks = new ArrayList<Integer>();
		mFailedTasks = new ArrayList<Integer>();
		mPauseTasks = new ConcurrentLinkedQueue<Integer>();
		mTempDownloadingTaskIds = new ArrayList<Integer>();

		mDownloadStorageHelper =  DownloadStorageHelper.getInstance(mContext);
		mDownloadStorageHelper.init();
		
		// Tasks must be loaded before recoverDownloadIfNeeded, which returns at once when the map
		// is empty.
		initDownloadTasks();  
		
		// The flag keeps repeated init calls on this instance from registering the receivers
		// twice.
		if (!mIsRegisteredReceiver) {
		    IntentFilter netWorkfilter = new IntentFilter();
		    netWorkfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		    context.registerReceiver(mNetworkReceiver, netWorkfilter);  
	        
	        IntentFilter shutdownFilter = new IntentFilter();
	        shutdownFilter.addAction(Intent.ACTION_SHUTDOWN);
	        context.registerReceiver(mShutDownReceiver, shutdownFilter);
	        mIsRegisteredReceiver = true;
		}

		recoverDownloadIfNeeded();
	}
	
    /**
     * Repairs statuses left by an interrupted run: running and waiting tasks become paused (6),
     * and unfinished tasks whose file passes verifyDownloadFile become completed (3). The changes
     * are saved and reported, and on wifi the repaired unfinished tasks are queued again.
     */
    public void  recoverDownloadIfNeeded() {
        List<DownloadTaskInfo> needUpdateTasks = new ArrayList<DownloadTaskInfo>();
        if (mDownloadTasks.size() <= 0) {
            LogUtil.w("MintBrowserDownload", "BrowserDownloadManager.recoverDownloadIfNeeded db no data ");
            return;
        }
        
        for (Entry<Integer, DownloadTask> taskEntry : mDownloadTasks.entrySet()) {
            DownloadTaskInfo taskInfo = taskEntry.getValue().taskInfo;
            // Running tasks are inserted at the front and waiting ones appended, so on restart the
            // previously running tasks are queued first and take the two slots before the ones
            // that were waiting.
            if (taskInfo.isDownloading()) {
                taskInfo.mDownloadStatus = 6; 
                needUpdateTasks.add(0, taskInfo);
            } else if (taskInfo.isWaiting()) {
                taskInfo.mDownloadStatus = 6; 
                needUpdateTasks.add(taskInfo);
            } else if (!taskInfo.isCompleted()
                    && MultiThreadWorker.verifyDownloadFile(taskInfo)) {
                    taskInfo.mDownloadStatus = 3;  
                    needUpdateTasks.add(taskInfo);
            }
        }

        if (needUpdateTasks.size() <= 0) {
            LogUtil.w("MintBrowserDownload", "MultiThreadsEngine.recoverDownloadIfNeeded no task need update status ");
            return;
        }
        mDownloadStorageHelper.updateMultiDownloadRecord(needUpdateTasks);
        // The posted list holds the live infos and is sent before the wifi loop below sets some of
        // them to 0, so the callback may already see those later statuses.
        notifyDownloadRecover(needUpdateTasks);
        LogUtil.i("MintBrowserDownload", "MultiThreadsEngine.recoverDownloadIfNeeded need recover tasks and update status in crash ");
        
        // Only wifi restarts tasks here; on mobile or with no network they stay paused until the
        // user or a later network broadcast starts them.
        if (Connectivity.isConnectedWifi(mContext)) {
            for (DownloadTaskInfo downloadingTaskInfo : needUpdateTasks) {
                if (downloadingTaskInfo.isCompleted()) {
                    continue;
                }
                // startDownload proceeds only for tasks that are not running, completed or
                // deleted, and with isCanDownloadInMobile false it parks the task again if mobile
                // data is active at that moment.
                downloadingTaskInfo.mDownloadStatus = 0;
                DownloadTask downloadTask = mDownloadTasks.get(downloadingTaskInfo.id);
                startDownload(downloadTask, false);
            }
            LogUtil.d("MintBrowserDownload", "BrowserDownloadManager.initDownloadInfos need recover downloading tasks in crash ");
        }
    }
	
	/**
	 * Builds a DownloadTask for each stored record and copies the persisted sizes, times, id and
	 * cover url onto it, since the constructor only takes url, directory, name, headers, mime type
	 * and status. mDownloadTotalSize starts from the stored mDownloadFileSize, and the cached
	 * per-thread size is seeded from mCurrentDownloadSize so a resume continues from the saved
	 * count.
	 */
	private void initDownloadTasks() {
	    // The list is cast through a raw ArrayList, so storage must return an ArrayList whose
	    // elements are DownloadTaskInfo objects at runtime.
	    ArrayList<DownloadTaskInfo> downloadTaskInfos = (ArrayList<DownloadTaskInfo>) (ArrayList) mDownloadStorageHelper.getDownloadTasks();
	    for (DownloadTaskInfo taskInfo : downloadTaskInfos) {
	        DownloadTask downloadTask = null;
	        if (taskInfo != null) {
	            // The directory is the parent of the stored local path, so a reloaded task keeps
	            // writing into the folder it used before.
	            downloadTask = new DownloadTask(mContext, this, taskInfo.mUrl, new File(taskInfo.mLocalFilePath).getParentFile(),
	                    taskInfo.mFileName, taskInfo.mUserAgent, taskInfo.mReferer, taskInfo.mMimeType, taskInfo.mDownloadStatus);
	        }

	        downloadTask.taskInfo.mDownloadFileSize = taskInfo.mDownloadFileSize;
	        downloadTask.taskInfo.mDownloadTotalSize = taskInfo.mDownloadFileSize;
	        downloadTask.taskInfo.mFileSize = taskInfo.mFileSize;
            downloadTask.taskInfo.id = taskInfo.id;
	        downloadTask.taskInfo.mCurrentDownloadSize = taskInfo.mCurrentDownloadSize;
	        downloadTask.taskInfo.initCacheThreadDownloadSize(taskInfo.mCurrentDownloadSize);
            downloadTask.taskInfo.mCreateTime = taskInfo.mCreateTime;   
            downloadTask.taskInfo.mLastModifiedTime = taskInfo.mLastModifiedTime;   
            downloadTask.taskInfo.mOrderTime = taskInfo.mOrderTime;   
            downloadTask.taskInfo.mCoverUrl = taskInfo.mCoverUrl;
	        // Keyed by the stored id, so loading again replaces entries rather than duplicating
	        // them.
	        mDownloadTasks.put(taskInfo.id, downloadTask);
	    }
        LogUtil.i("MintBrowserDownload", "MultithreadsEngine.initDownloadTasks()");
	}
	
	/**
	 * Decides from wifi and mobile state whether a download may start and dispatches the result
	 * synchronously through mNotifyHandler on the calling thread. Wifi CONNECTED gives
	 * STATE_CODE_OK even when mobile is also connected; wifi down with mobile CONNECTED gives
	 * STATE_CODE_NETWORK_MOBILE; neither gives STATE_CODE_NETWORK_NONE. A null NetworkInfo counts
	 * as UNKNOWN, which is treated as not connected.
	 */
	public void canStart(String url) {
	    LogUtil.i("MintBrowserDownload", "MultiThreadsEngine.canStart() : url=" + url);
	    
        Map<String, Object> canStartInfo = new HashMap<String, Object>();
        canStartInfo.put(CANSTART_KEY_URL, url);
	    Message msg = mNotifyHandler.obtainMessage();
	    msg.what = CAN_START;
	    msg.obj = canStartInfo;
	    
	    //TODO: 检查磁盘空间
        ConnectivityManager cm = NetworkUtil.getConnectivityManager(mContext);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State wifiState = wifiInfo != null ? wifiInfo.getState() : State.UNKNOWN;
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State mobileState = mobileInfo != null ? mobileInfo.getState() : State.UNKNOWN;
        if (wifiState != State.CONNECTED && mobileState != State.CONNECTED) {
            canStartInfo.put(CANSTART_KEY_IS_CAN_START, false);
            canStartInfo.put(CANSTART_KEY_STATE_CODE, MultiThreadsDownloadCallback.STATE_CODE_NETWORK_NONE);
             mNotifyHandler.dispatchMessage(msg);
        } else if (wifiState != State.CONNECTED && mobileState == State.CONNECTED) {
            canStartInfo.put(CANSTART_KEY_IS_CAN_START, false);
            canStartInfo.put(CANSTART_KEY_STATE_CODE, MultiThreadsDownloadCallback.STATE_CODE_NETWORK_MOBILE);
            mNotifyHandler.dispatchMessage(msg);
        } else {
            canStartInfo.put(CANSTART_KEY_IS_CAN_START, true);
            canStartInfo.put(CANSTART_KEY_STATE_CODE, MultiThreadsDownloadCallback.STATE_CODE_OK);
            mNotifyHandler.dispatchMessage(msg);
        }
	}

    /**
     * Entry for a new or known download: getDownloadTask reuses the task stored under historyId or
     * creates and saves a new one, onAdded is posted only for a new task, and the start passes
     * isCanDownloadInMobile true so mobile data does not hold it back.
     */
    public void startDownload(String url, /* download url */ 
            File dir, /* local media file directory */
            String fileName, /* media file' name */
            String userAgent, /* user agent info */
            int fileNameTail, 
            int historyId,
            String refer,
            String mimeType, String coverUrl) {
        boolean isExisting = mDownloadTasks.containsKey(historyId);
        DownloadTask downloadTask = getDownloadTask(url, dir, fileName, userAgent, fileNameTail, historyId, refer, mimeType, coverUrl);
        if (!isExisting) {
            notifyDownloadAdd(downloadTask.taskInfo);
        }
        startDownload(downloadTask, true);
    }
    
    /**
     * Queues one task. On mobile without permission it is parked as paused and onNetWorkInMobile
     * is posted instead; otherwise a task that is not running, completed or deleted is set
     * waiting, its error cleared, saved, reported and handed to startNext. isStopByUser is cleared
     * before the status check, even for tasks that then return early.
     */
    private void startDownload(DownloadTask task, boolean isCanDownloadInMobile) {
        // 移动网络下不允许下载时提示用户
        if (Connectivity.isConnectedMobile(mContext)
                && !isCanDownloadInMobile
                && !task.taskInfo.isCompleted()) {
            // Completed tasks never reach this branch, so starting one on mobile falls through to
            // the status check and is only logged.
            task.taskInfo.mDownloadStatus = 6;
            updateDB(task.taskInfo);
            notifyNetWorkMobile(task.taskInfo);
            return;
        }
        
        task.taskInfo.isStopByUser = false;

        //如果任务已经在下载，或者已经下载完成了，就不处理
        if (!task.taskInfo.isDownloading() && !task.taskInfo.isCompleted() && !task.taskInfo.isDeleted()) {
            LogUtil.i("MintBrowserDownload", String.format("MultiThreadsEngine.startDownload(): task %d url= %s downloadSize=", task.taskInfo.id, task.taskInfo.mUrl, task.taskInfo.cacheThreadDownloadSize));
            // Clearing mErrorType keeps a previous failure's type from feeding into
            // notifyDownloadError's checks on the new run.
            task.taskInfo.mDownloadStatus = 0;
            task.taskInfo.mErrorType = 0;
            updateTaskQueue(task.taskInfo);
            updateDB(task.taskInfo);
            notifyDownloadWaiting(task.taskInfo);
            // if state change or task added, the download task queue will change,
            // after database done, the next task maybe added in the download queue
            startNext();
        } else {
            LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.startDownload(): return. task %d status is %s",
                    task.taskInfo.id, DownloadTaskInfo.statusToString(task.taskInfo.mDownloadStatus)));
        }
    }
	
	public void startAllDownload() {
        startAllDownload(true);
	}

    /**
     * Restarts every task; with isByUser false, as from the wifi receiver, tasks the user paused
     * are left alone. Failed tasks whose file is gone are not started, and one toast is shown
     * however many there are. All others go through startDownload with isCanDownloadInMobile
     * false, so on mobile each is parked and posts its own onNetWorkInMobile.
     */
    public void startAllDownload(boolean isByUser) {
        int invalidTaskCount = 0;
        for (Entry<Integer, DownloadTask> taskPair : mDownloadTasks.entrySet()) {
            if (!isByUser && taskPair.getValue().taskInfo.isStopByUser) {
                continue;
            }
            //不处理文件被删掉的任务
            if (taskPair.getValue().taskInfo.isError()
                    && !taskPair.getValue().taskInfo.getDownloadFile().exists()) {
                invalidTaskCount++;
                continue;
            }

            startDownload(taskPair.getValue(), false);
        }
        if (invalidTaskCount > 0) {
            doDownloadFail();
        }
    }	

	private void doDownloadFail() {
	    SafeToast.makeText(mContext, mContext.getString(R.string.download_fail_dir), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Tasks whose info supports continued download resume from their saved data; others restart
	 * from zero through redownload. An unknown id only logs.
	 */
	public void resumeDownload(int downloadId, boolean isAllow3G) {
    	if (mDownloadTasks.containsKey(downloadId)) {

    		if (mDownloadTasks.get(downloadId).taskInfo.isSupportConDownload) {
            	startDownload(mDownloadTasks.get(downloadId), isAllow3G);
    		} else {
				redownload(downloadId, isAllow3G);
    		}
    	}

    	LogUtil.i("MintBrowserDownload", String.format("MultiThreadsEngine.resumeDownload(): task %d .", downloadId));
    }

    /**
     * 重新下载，此方法需在任务列表中存在此下载任务的前提下调用。
     */
    public void redownload(int downloadId, boolean isCanDownloadInMobile) {
        // Restarts a task from scratch. An idle task has its file deleted, its worker and info
        // reset and saved, and is started again. A running or pausing task first gets a callback
        // in mOnPausedCallback and, if running, a pause; notifyDownloadPaused later runs the
        // callback, which calls this method again once the task is paused. While isRedownloading
        // is true, pause, speed and percent notifications are suppressed.
        DownloadTask downloadTask = mDownloadTasks.get(downloadId);
        if (downloadTask == null) {
            LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.redownload(): return. task %d is null.", downloadId));
            return;
        }
        if (downloadTask.taskInfo.isWaiting()) {
            LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.redownload(): return. task %d is waiting.", downloadId));
            return;
        }
        downloadTask.taskInfo.isRedownloading = true;

        if (!downloadTask.taskInfo.isDownloading() && ! downloadTask.taskInfo.isPausing()) {
            LogUtil.i("MintBrowserDownload", String.format("MultiThreadsEngine.redownload(): task %d", downloadId));
            //这里启动删除动作，是因为用户重新下载时，之前的文件已就无用，应该删除
            deleteDownloadFile(downloadTask.taskInfo);
            // deleteDownloadFile above reads the name, directory and size from the info, so it
            // runs while those still hold the old task's values, before the reset.
            resetDownloadTask(downloadTask);
            updateTaskQueue(downloadTask.taskInfo);
            // The flag is cleared before startDownload so progress and speed notifications from
            // the new run get through.
            downloadTask.taskInfo.isRedownloading = false;
            startDownload(downloadTask, isCanDownloadInMobile);
        } else {
            LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.redownload(): return. task %d is downloading, waiting untill paused.", downloadId));
            // override true replaces any earlier callback for this id, so repeated redownload
            // calls leave only one pending restart.
            waitUtilDownloadPaused(downloadId, new Runnable() {
                public void run() {
                    redownload(downloadId, isCanDownloadInMobile);
                }
            }, true);
            // Pausing with startNextTask false does not hand the freed slot to another waiting
            // task at this point.
            if (downloadTask.taskInfo.isDownloading()) {
                pauseDownload(downloadTask.taskInfo.id, true, false);
            }
        }
    }

    public void pauseDownload(final int downloadId) {
        pauseDownload(downloadId, true, true);
    }

	/**
	 * Pauses one task. A running task moves to 2 (pausing) and waits for the worker to report
	 * notifyDownloadPaused, which sets 6; a waiting task goes straight to 6 and is saved. Other
	 * statuses return early. Queues and the pause message are updated before the worker is told to
	 * stop, and startNextTask lets the freed slot go to the next waiting task.
	 */
	private void pauseDownload(final int downloadId, boolean byUser, boolean startNextTask) {
		if (mDownloadTasks.containsKey(downloadId)) {
			DownloadTaskInfo taskInfo = mDownloadTasks.get(downloadId).taskInfo;
            if (!taskInfo.isDownloading() && !taskInfo.isWaiting()) {
                LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.pauseDownload() : return. task %d status is %s",
                        downloadId, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus)));
                return;
            }
			LogUtil.i("MintBrowserDownload", String.format("MultiThreadsEngine.pauseDownload() : task %d byUser=%b", downloadId, byUser));
			taskInfo.isStopByUser = byUser;
			 if (taskInfo.isDownloading()) {
			     taskInfo.mDownloadStatus = 2;
			 } else if (taskInfo.isWaiting()) {
			     taskInfo.mDownloadStatus = 6;
				DownloadStorageHelper.getInstance(mContext).updateDownloadRecord(taskInfo);
			 }
			updateTaskQueue(taskInfo);
            if (taskInfo.mErrorType == 10) {
                DownloadStorageHelper.getInstance(mContext).updateDownloadRecord(taskInfo);
            }
			notifyDownloadPausing(taskInfo);
			DownloadTask downloadTask = mDownloadTasks.get(downloadId);
			downloadTask.taskWorker.pauseDownload();

	    	 if (startNextTask) {
	    	     startNext();
	    	 }
		}
	}
	
	public void pauseAllDownload() {
        pauseAllDownload(true);
    }

    /**
     * Pauses each task with startNextTask false, so stopped slots are not refilled from the
     * waiting queue while the loop is still pausing the rest; tasks neither running nor waiting
     * are skipped inside pauseDownload.
     */
    public void pauseAllDownload(boolean byUser) {
        LogUtil.i("MintBrowserDownload", "MultiThreadsEngine.pauseAllDownload(): byUser=" + byUser);
        for (int taskId : mDownloadTasks.keySet()) {
            pauseDownload(taskId, byUser, false);
        }
    }
	
	
	/** 删除单个任务，是对多任务删除的包装。 */
	public void deleteDownloadRecord(int downloadId, boolean deleteFile) {
	    ArrayList<Integer> deleteTasks = new ArrayList<Integer>();
	    deleteTasks.add(downloadId);
	    deleteDownloadRecord(deleteTasks, deleteFile);
	}

    /**
     * For each known id: pause it as a user pause (which may start a waiting task), mark it
     * deleted (5) and drop it from all queues, delete the file when asked or when the task never
     * completed, remove it from the map and post onDeleted. Storage records for all given ids are
     * deleted in one call at the end, including ids not found in the map.
     */
    public void deleteDownloadRecord(List<Integer> downloadIds, boolean deleteFile) {
        for (int downloadId : downloadIds) {
            if (mDownloadTasks.containsKey(downloadId)) {
                LogUtil.i("MintBrowserDownload", "MultiThreadsEngine.deleteDownloadRecord() : task " + downloadId);
                DownloadTaskInfo taskInfo = mDownloadTasks.get(downloadId).taskInfo;
                // Completion is read before the status is overwritten with 5; a task that never
                // completed has its file removed even when deleteFile is false.
                boolean isCompleted = taskInfo.isCompleted();
                pauseDownload(downloadId);
                taskInfo.mDownloadStatus = 5;
                updateTaskQueue(taskInfo);
                if (deleteFile || !isCompleted) {
                    deleteDownloadFile(taskInfo);
                    DownloadTask downloadTask = mDownloadTasks.get(downloadId);
                    // Tasks for which isM3u8Task is true are also toggled for deletion by url in
                    // the ExoDownloadTool download tracker.
                    if (downloadTask.isM3u8Task()) {
                        String url = downloadTask.taskInfo.mUrl;
                        ExoDownloadTool.getInstance(mContext).getDownloadTracker().toggleDelete(url);
                    }
                }
                // Removed before notifyDownloadDeleted, so convertTaskInfoToShadow falls back to
                // cloning this info.
                mDownloadTasks.remove(downloadId);
                notifyDownloadDeleted(taskInfo);
            } else {
                LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.deleteDownloadRecord() : this task %d not in the download list.", downloadId));
            }
        }
        mDownloadStorageHelper.deleteDownloadRecord(downloadIds);
    }
	
	/**
	 * Renames the file to delete_ plus its name in the same directory, then deletes the renamed
	 * file and asks the media scanner to refresh the local uri. The rename happens on the calling
	 * thread, so the original name is free at once even when the delete runs later. Files whose
	 * mDownloadFileSize is above 61644800 bytes are deleted on a new thread, smaller ones inline;
	 * errors in either step are only logged.
	 */
	public void deleteDownloadFile(final DownloadTaskInfo taskInfo) {
	    LogUtil.i("MintBrowserDownload", String.format("MultiThreadsEngine.deleteDownloadFile() : task %d", taskInfo.id));

	    final String downloadFileName = taskInfo.mFileName;
	    final String newName = "delete_" + downloadFileName;
	    // For video.mp4 in directory D the target is D/delete_video.mp4; if the file was absent or
	    // the rename fails, the delete still runs against that new path.
	    final File newFile = new File(taskInfo.mDir, newName);
	    try {
	        File downladFile = new File(taskInfo.mDir, taskInfo.mFileName);
	        if (downladFile.exists()) {
	            FileTypeUtils.renameTo(downladFile, newFile);
	        }

	        LogUtil.i("MintBrowserDownload", String.format("MultiThreadsEngine.changeDownloadFileName() : task %d"
	                + " downlaod file remane from %s to %s .", taskInfo.id, downloadFileName, newName));
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

        //大文件在线程中删除，主要目的是不影响UI操作
	    Runnable task = new Runnable() {
	        @Override
	        public void run() {
	            try {
                    FileTypeUtils.deleteFile(newFile.getPath());
                    // Note: 文件已删除,通知媒体库同步
                    FileTypeUtils.notifyMediaScan(Env.getContext(), taskInfo.getLocalUri());

                    LogUtil.i("MintBrowserDownload", String.format("MultiThreadsEngine.deleteDownloadFile() : success . task %d ", taskInfo.id));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.deleteDownloadFile() : faild . task %d ", taskInfo.id));
                }
	        }
	    };
	    
	    //根据文件大小，决定是否新开线程执行删除任务
	    if (taskInfo.mDownloadFileSize > 61644800L) {
	        new Thread(task).start();
	    } else {
	        task.run();
	    }
	}
	
	
	/**
	 * Returns the engine's own info object rather than a shadow, so a caller changing it changes
	 * engine state; unknown ids give null.
	 */
	public DownloadTaskInfo getDownloadTaskInfo(int downloadId) {
	    if (mDownloadTasks.containsKey(downloadId)) {
	        return mDownloadTasks.get(downloadId).taskInfo;
	    }
	    return null;
	}

	/**
	 * Returns the task stored under historyId if there is one; otherwise picks a free file name,
	 * builds a task in status 0, stamps create and order time with the current time, saves it to
	 * obtain its id and stores it under that id. The new id comes from storage, so it need not
	 * equal historyId.
	 */
	private DownloadTask getDownloadTask(String downloadUrl, /* download url */
	        File dir, String fileName, String userAgent, int fileNameTail,
	        int historyId, String referer,
	        String mimeType, String coverUrl) {
	    if (mDownloadTasks.containsKey(historyId)) {
	        return mDownloadTasks.get(historyId);
	    }
	    String newfileName = renameIfFileNameRepeat(dir, fileName);
	    DownloadTask task = new DownloadTask(mContext, MultiThreadsEngine.this, 
	            downloadUrl, dir, newfileName, userAgent, referer, mimeType,
	            0);
	    task.taskInfo.mFileNameTail = fileNameTail;
		task.taskInfo.mCreateTime = System.currentTimeMillis();
		task.taskInfo.mOrderTime = task.taskInfo.mCreateTime;
        task.taskInfo.mCoverUrl = coverUrl;
	    task.taskInfo.id = mDownloadStorageHelper.updateDownloadRecord(task.taskInfo);
	    mDownloadTasks.put(task.taskInfo.id, task);
	    return task;
	}
	
	/**
	 * 因为不同下载任务的 mDir 可能相同，只有fileName 是不同的，所以需要保证文件名不重复。
	 * 检查新建的文件名是否与磁盘上的文件或同目录下的下载任务重复，如果重复， 新建文件名为fileName(filenameIndex++).extensionName
	 * 比如： fileName 为fileName.apk, 如果重复则新建fileName(1).apk, 仍重复则新建filename(2).apk
	 * 私密空间的文件返回混淆后的文件名。
	 * @param dir 为null时直接返回fileName
	 * @param fileName 为空时直接返回fileName
	 */
	//TODO:这里不应该和具体文件名耦合在一起，先暂时耦合上
	public synchronized String renameIfFileNameRepeat(File dir, String fileName) {
	    if (dir == null || TextUtils.isEmpty(fileName)) {
	        return fileName;
	    }
	    
	    String nameWithoutExtension = fileName;
	    String extensionName = "";
	    int extensionIdx = fileName.lastIndexOf('.');
	    // For .nomedia the dot is at 0, so the base is empty and a clash gives (1).nomedia; for
	    // name. the extension is empty but the dot is kept, giving name(1).
	    if (extensionIdx >= 0 && extensionIdx < fileName.length()) {
	        nameWithoutExtension = fileName.substring(0, extensionIdx);
	        extensionName = fileName.substring(extensionIdx + 1);
	        //just for safe
	        if (nameWithoutExtension == null) {
	            nameWithoutExtension = "";
	        }
	        if (extensionName == null) {
	            extensionName = "";
	        }
	    } 

	    StringBuilder sb = new StringBuilder();
	    boolean isNewFileNameRepeated = false;
        // Decided once from the directory; it makes both passes compare encoded names.
        boolean isPrivateFile = PrivateFolderUtils.isPrivateFile(dir.getAbsolutePath());
	    int filenameIndex = 0;
	    String checkName = fileName;
	    String newFileName = fileName;
	    do { 
	        if (isPrivateFile) {
	            // Note: 如果是私密空间的文件，需要给文件名实行混淆，通过混淆后的文件名，是否已经在磁盘存在来检测是否需要重命名
	            String encodeName = PrivateFolderUtils.encodePrivateFileName(checkName);
	            if (!TextUtils.isEmpty(encodeName)) {
	                checkName = encodeName;
	            }
	        }
	        // After a clash checkName is set to the plain candidate, and the next iteration
	        // encodes it again, so each candidate is encoded exactly once before the disk check.
	        isNewFileNameRepeated = new File(dir, checkName).exists();
            if(isNewFileNameRepeated) {
                sb.delete(0, sb.length());
                filenameIndex += 1;
                sb.append(nameWithoutExtension).append("(").append(filenameIndex).append(")")
                    .append(extensionIdx > -1 ? "." + extensionName : "");
                newFileName = sb.toString();
                checkName = newFileName;
            }
	    }  while (isNewFileNameRepeated);
	    
        // Names of every task in the same directory, matched by path string, including completed
        // and failed tasks since the map holds all of them.
        ArrayList<String> downloadingFileNames = new ArrayList<String>();
        for (Entry<Integer, DownloadTask> task : mDownloadTasks.entrySet()) {
            DownloadTaskInfo taskInfo = task.getValue().taskInfo;
            if (dir.getPath().equals(taskInfo.mDir.getPath())) {
                downloadingFileNames.add(taskInfo.mFileName);
            }
        }
        do {
            String fileName2 = newFileName;
            if (isPrivateFile) {
                // Note: 如果是私密空间的文件，需要给文件名实行混淆，通过混淆后的文件名，是否已经在下载任务中存在来检测是否需要重命名
                String encodeName = PrivateFolderUtils.encodePrivateFileName(newFileName);
                if (!TextUtils.isEmpty(encodeName)) {
                    fileName2 = encodeName;
                }
            }
            // newFileName stays unencoded while looping; only the accepted name is replaced by its
            // encoded form, which is what the caller receives for private folders.
            isNewFileNameRepeated = downloadingFileNames.contains(fileName2) || new File(dir, fileName2).exists();
            if (isNewFileNameRepeated) {
                sb.delete(0, sb.length());
                filenameIndex += 1;
                sb.append(nameWithoutExtension).append("(").append(filenameIndex).append(")")
                    .append(extensionIdx > -1 ? "." + extensionName : "");
                newFileName = sb.toString();
            } else {
                newFileName = fileName2;
            }
        } while (isNewFileNameRepeated);
	    return newFileName;
	}	
	
	/**
	 * 开启或者关闭3g/4g下载功能
	 * @param isAllow 是否允许3g/4g网络下载
	 */
	public void setIsUserAllow(boolean isAllow) {
		mIsUserAllow = isAllow;
	}
	
	/**
	 * True as soon as any worker reports paused, not only when all have paused.
	 */
	public boolean isStop() {
		for (Entry<Integer, DownloadTask> downloadTask : mDownloadTasks.entrySet()) {
			if (downloadTask.getValue().taskWorker.isPaused()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isDownloading() {
		for (Entry<Integer, DownloadTask> downloadTask : mDownloadTasks.entrySet()) {
			if (downloadTask.getValue().taskWorker.isDownloading()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Matches the stored file name, which for private folders is the encoded name, so a plain name
	 * matches only tasks outside them.
	 */
	public boolean isDownloading(String taskName) {
		for (DownloadTask downloadTask : mDownloadTasks.values()) {
			if (TextUtils.equals(downloadTask.taskInfo.mFileName, taskName)
					&& downloadTask.taskWorker.isDownloading()) {
				return true;
			}
		}
		return false;
	}

    private void notifyDownloadRecover(List<DownloadTaskInfo> needUpdateTasks) {
        Message msg = mNotifyHandler.obtainMessage();
        msg.what = RECOVER_DOWNLOAD;
        msg.obj = needUpdateTasks;
        mNotifyHandler.sendMessage(msg);
    }
    
    /**
     * Sets status 8 on the live info before the shadow is taken, so onAdded sees it; the
     * startDownload call that follows moves the task on to waiting.
     */
    public void notifyDownloadAdd(DownloadTaskInfo taskInfo) {
        //TODO: 所有的事情应该在外部处理。。。
        taskInfo.mDownloadStatus = 8;

        Message msg = mNotifyHandler.obtainMessage();
        msg.what = ADDED;
        msg.obj = convertTaskInfoToShadow(taskInfo);
        mNotifyHandler.sendMessage(msg);
    }
	
	/**
	 * Called by startNext just before the worker starts; it sets status 1 again after startNext
	 * has already done so, and deleted tasks are skipped.
	 */
	public void notifyDownloadStart(DownloadTaskInfo taskInfo) {
	    if (taskInfo.isDeleted()) {
	        LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadStart(): return. task %d status is %s .",
	                taskInfo.id, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus)));
	        return;
	    }
        LogUtil.i("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadStart(): taskId=%d fileNeme=%s " +
                "status=%s downloadSize=%d fileSize=%d url=%s",
				taskInfo.id, taskInfo.mFileName, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus), 
				taskInfo.mDownloadFileSize, taskInfo.mFileSize, taskInfo.mUrl));
        taskInfo.mDownloadStatus = 1;
		Message msg = mNotifyHandler.obtainMessage();
		msg.what = START;
		msg.obj = convertTaskInfoToShadow(taskInfo);
		mNotifyHandler.sendMessage(msg);
	}

    /**
     * Reports a queued task through the START code, so onStart also receives waiting tasks; the
     * info still has status 0 when the shadow is taken.
     */
    public void notifyDownloadWaiting(DownloadTaskInfo taskInfo) {
        if (taskInfo.isDeleted()) {
            LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadWaiting(): return. task %d status is %s .",
                    taskInfo.id, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus)));
            return;
        }
        LogUtil.i("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadWaiting(): taskId=%d fileNeme=%s " +
                "status=%s downloadSize=%d fileSize=%d url=%s",
                taskInfo.id, taskInfo.mFileName, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus),
                taskInfo.mDownloadFileSize, taskInfo.mFileSize, taskInfo.mUrl));    
        Message msg = mNotifyHandler.obtainMessage();
        msg.what = START;
        msg.obj = convertTaskInfoToShadow(taskInfo);
        mNotifyHandler.sendMessage(msg);
    }

	/**
	 * Reports the start of a pause: saves the record and posts PAUSE. It stays silent for deleted
	 * tasks and for tasks being redownloaded, so a redownload shows no pause in between.
	 */
	public void notifyDownloadPausing(DownloadTaskInfo taskInfo) {
	    if (taskInfo.isDeleted()) {
	        LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadPausing(): return. task %d status is %s .",
	                taskInfo.id, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus)));
	        return;
	    }
	    if (taskInfo.isRedownloading()) {
    	    LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadPausing(): return. task %d status is %s .",
    	                taskInfo.id, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus)));
    	        return;
    	 }
         LogUtil.i("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadPausing(): taskId=%d fileNeme=%s " + 
                 "status=%s downloadSize=%d fileSize=%d url=%s",
                 taskInfo.id, taskInfo.mFileName, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus), 
                 taskInfo.mDownloadFileSize, taskInfo.mFileSize, taskInfo.mUrl));	     
         DownloadStorageHelper.getInstance(mContext).updateDownloadRecord(taskInfo);
         
		Message msg = mNotifyHandler.obtainMessage();
		msg.what = PAUSE;
		msg.obj = convertTaskInfoToShadow(taskInfo);
		mNotifyHandler.sendMessage(msg);
	}
	
    /**
     * Actions to run once a task's pause finishes, keyed by task id; only redownload adds entries,
     * and notifyDownloadPaused runs and removes them.
     */
    private HashMap<Integer, Runnable> mOnPausedCallback = new HashMap<Integer, Runnable>();

    private void waitUtilDownloadPaused(int taskId, Runnable callback, boolean override) {
        if (override && mOnPausedCallback.containsKey(taskId)) {
            mOnPausedCallback.remove(taskId);
        }
        mOnPausedCallback.put(taskId, callback);
    }

    /**
     * Drops a pending redownload when a task completes, fails or is deleted, and clears
     * isRedownloading only when one was pending, so notifications for that task resume.
     */
    private void removePausedCallback(DownloadTaskInfo taskInfo) {
        if (mOnPausedCallback.containsKey(taskInfo.id)) {
            mOnPausedCallback.remove(taskInfo.id);
            taskInfo.isRedownloading = false;
        }
    }	
	
	/**
	 * Called once the worker has stopped: moves the status to paused (6), saves it and runs a
	 * pending redownload callback. remove returns the callback as it takes it out, so it runs at
	 * most once even if the pause is reported again.
	 */
	public void notifyDownloadPaused(DownloadTaskInfo taskInfo) {
	    if (taskInfo.isDeleted()) {
	        LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadPaused(): return. task %d status is %s .",
	                taskInfo.id, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus)));
	        return;
	    }
         LogUtil.i("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadPaused(): taskId=%d fileNeme=%s " + 
                 "status=%s downloadSize=%d fileSize=%d url=%s", 
                 taskInfo.id, taskInfo.mFileName, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus), 
                 taskInfo.mDownloadFileSize, taskInfo.mFileSize, taskInfo.mUrl));
	     //暂停的时候，更新一次数据库，确保数据一致
         taskInfo.mDownloadStatus = 6;
         if (!taskInfo.isDeleted()) {
             DownloadStorageHelper.getInstance(mContext).updateDownloadRecord(taskInfo);
         }
		
        //Note: 如果记录了暂停的任务，则在暂停执行结束以后执行回调函数
		if (mOnPausedCallback.containsKey(taskInfo.id)) {
		    mOnPausedCallback.remove(taskInfo.id).run();
		}
	}
	
	/**
	 * Speed and percent updates are dropped unless the task is running and not being redownloaded,
	 * so reports arriving after a pause or during a redownload do not reach the callback.
	 */
	public void notifyDownloadSpeed(DownloadTaskInfo taskInfo) {
	    if (!taskInfo.isDownloading()) {
	        LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadSpeed(): return. task %d status is %s .",
	                taskInfo.id, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus)));
	        return;
	    }	    
	    if (taskInfo.isRedownloading()) {
            LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadSpeed(): return. task %d status is %s .",
                    taskInfo.id, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus)));
            return;
        }
 	    
	    LogUtil.d("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadSpeed(): taskId=%d status=%s " + 
	            "mDownloadSpeed=%d kb/s downloadMemorySize=%d fileSize=%d",
	            taskInfo.id, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus), taskInfo.mDownloadSpeed, 
	            taskInfo.mDownloadTotalSize, taskInfo.mFileSize));
	    
	    Message msg = mNotifyHandler.obtainMessage();
	    msg.what = SPEED;
	    msg.obj = convertTaskInfoToShadow(taskInfo);
	    mNotifyHandler.sendMessage(msg);
	}

	public void notifyDownloadPercent(DownloadTaskInfo taskInfo) {
	    if (!taskInfo.isDownloading()) {
	        LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadPercent(): return. task %d status is %s .",
	                taskInfo.id, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus)));
	        return;
	    }	    
        if (taskInfo.isRedownloading()) {
            LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadPercent(): return. task %d status is %s .",
                    taskInfo.id, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus)));
            return;
        }	  

        Message msg = mNotifyHandler.obtainMessage();
	    msg.what = PERCENT;
	    msg.obj = convertTaskInfoToShadow(taskInfo);
	    mNotifyHandler.sendMessage(msg);
	}

	/**
	 * Marks the task completed (3) whatever isSuccess says, refreshes mOrderTime, moves the id to
	 * the completed list and frees its slot. startNext runs before the media scan and the storage
	 * write, so the next task starts even if those later steps throw.
	 */
	public void notifyDownloadCompleted(DownloadTaskInfo taskInfo) {
        if (taskInfo.isDeleted()) {
            LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadCompleted(): return. task %d status is %s",
                    taskInfo.id, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus)));
            return;
        }
        LogUtil.i("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadCompleted(): taskId=%d fileNeme=%s isSuccess=%b "
                + "downloadSize=%d fileSize=%d",
                taskInfo.id, taskInfo.mFileName, taskInfo.isSuccess, taskInfo.mDownloadFileSize, taskInfo.mFileSize));

		taskInfo.mOrderTime = System.currentTimeMillis();
        taskInfo.mDownloadStatus = 3;
        updateTaskQueue(taskInfo);
        removePausedCallback(taskInfo);

        //不管成功与否都要执行此方法，否则整个下载流程会卡死
        startNext();

        // Files in private folders are not announced to the media scanner.
        if (!PrivateFolderUtils.isPrivateFile(taskInfo.getLocalUri())) {
            FileTypeUtils.notifyMediaScan(Env.getContext(), taskInfo.getLocalUri());
        }
        mDownloadStorageHelper.updateDownloadRecord(taskInfo);

        Message msg = mNotifyHandler.obtainMessage();
        msg.what = SUCCESS;
        msg.obj = convertTaskInfoToShadow(taskInfo);
        mNotifyHandler.sendMessage(msg);
	}

    /**
     * Clears any pending redownload first so a deleted task is not restarted by a later pause
     * report.
     */
    public void notifyDownloadDeleted(DownloadTaskInfo taskInfo) {
	    removePausedCallback(taskInfo);
	    Message msg = mNotifyHandler.obtainMessage();
	    msg.what = DELETED;
	    msg.obj = convertTaskInfoToShadow(taskInfo);
	    mNotifyHandler.sendMessage(msg);
	}

	/**
	 * Posted by startDownload after it parks a task as paused because mobile data is active and
	 * not allowed for that call.
	 */
	public void notifyNetWorkMobile(DownloadTaskInfo taskInfo) {
	    Message msg = mNotifyHandler.obtainMessage();
	    msg.what = NETWORK_MOBILE;
	    msg.obj = convertTaskInfoToShadow(taskInfo);
	    mNotifyHandler.sendMessage(msg);
	}

    /**
     * Filters errors before marking failure: tasks not running, waiting or pausing are ignored;
     * with no connection while the state differs from mOldNetWorkState the error is dropped; and
     * error types 10, 2 or 3 during a recorded wifi or mobile drop are treated as temporary.
     * Otherwise the task becomes failed (4), leaves its queues, frees its slot and is saved and
     * reported.
     */
    public void notifyDownloadError(DownloadTaskInfo taskInfo) {
        if (!taskInfo.isDownloading() && !taskInfo.isWaiting() && !taskInfo.isPausing()) {
            LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadError(): return. task %d status is %s!",
                    taskInfo.id, DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus)));
            return;
        }

        // Example: a wifi-to-none broadcast not yet handled leaves mOldNetWorkState at 1 while
        // getNetWorkState returns 0, so the error is ignored and the receiver pauses the task
        // instead.
        if (!Connectivity.isConnected(mContext) && mOldNetWorkState != getNetWorkState()) {
            LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadError(): return. task %d mErrorType=%s "
                    + ", but no network connected!", taskInfo.id, DownloadTaskInfo.errorTypeToString(taskInfo.mErrorType)));
            return;
        }

        // 断开连接或者网络变化（包括连接状态未变但ip地址发生了变化）导致的下载错误，属于临时性故障。
        if ((taskInfo.isDownloading() || taskInfo.isWaiting() || taskInfo.isPausing())
                && (taskInfo.mErrorType == 10
                        || taskInfo.mErrorType == 2
                        || taskInfo.mErrorType == 3)
                && (mNetWorkChangeStatus == 1
                        || mNetWorkChangeStatus == 3
                        || mNetWorkChangeStatus == 2)
                && (mOldNetWorkState != getNetWorkState())) {
            // mNetWorkChangeStatus keeps its last value after the network returns, so the final
            // state comparison is what limits this early return to a change the receiver has not
            // yet handled.
            LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadError(): return. task %d mErrorType=%s !",
                    taskInfo.id, DownloadTaskInfo.errorTypeToString(taskInfo.mErrorType)));
            return;
        }

        LogUtil.e("MintBrowserDownload", String.format("MultiThreadsEngine.notifyDownloadError(): task %d %s !",
                taskInfo.id, DownloadTaskInfo.errorTypeToString(taskInfo.mErrorType)));
        taskInfo.mDownloadStatus = 4;
        updateTaskQueue(taskInfo);
        removePausedCallback(taskInfo);
        startNext();
        
       DownloadStorageHelper.getInstance(mContext).updateDownloadRecord(taskInfo);
       
       Message msg = mNotifyHandler.obtainMessage();
       msg.what = ERROR;
       msg.obj = convertTaskInfoToShadow(taskInfo);
       mNotifyHandler.sendMessage(msg);
    }

	/**
	 * arg1 carries the new network state code and obj the paused-task queue itself.
	 */
	public void notifyNetworkStateChange(int curNetWorkState, ConcurrentLinkedQueue pausedTasks) {
	    LogUtil.d("MintBrowserDownload", "Multithreadsengine.notifyNetworkStateChange() : oldNetWorkState=" + mOldNetWorkState
	            + ", curNetWorkState=" + curNetWorkState);
		Message msg = mNotifyHandler.obtainMessage();
		msg.what = NETWORK_CHANGE;
		msg.obj = pausedTasks;
		msg.arg1 = curNetWorkState;
		mNotifyHandler.sendMessage(msg);
	}

	/**
	 * Built with the no-argument constructor when the engine is created, so it uses that thread's
	 * looper; sendMessage calls here queue the callback there, while canStart's dispatchMessage
	 * runs handleMessage immediately on the caller's thread.
	 */
	private Handler mNotifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    switch (msg.what) {
	            // PERCENT through NETWORK_CHANGE check for a null payload; the remaining codes
	            // pass obj straight to the callback.
	            case PERCENT:
	                if (msg.obj != null) {
	                    mCallback.onProgress((DownloadTaskInfo) msg.obj);
	                }
	                break;
	            case SPEED:
	                if (msg.obj != null) {
	                    mCallback.onSpeed((DownloadTaskInfo) msg.obj);
	                }
	                break;
	            case SUCCESS:
	                if (msg.obj != null) {
	                    mCallback.onCompleted((DownloadTaskInfo) msg.obj);
	                }
	                break;
	            case ERROR:
	                if (msg.obj != null) {
	                    mCallback.onError((DownloadTaskInfo) msg.obj);
	                }
	                break;
	            case NETWORK_CHANGE:
	                if (msg.obj != null) {
	                    mCallback.onNetworkStateChange((ConcurrentLinkedQueue) msg.obj, msg.arg1);
	                }
	                break;
	            case START:
	                 mCallback.onStart((DownloadTaskInfo) msg.obj);
	                break;
	            case PAUSE:
	                 mCallback.onPause((DownloadTaskInfo) msg.obj);
	                break;
	            case DELETED:
	                mCallback.onDeleted((DownloadTaskInfo) msg.obj);
	                break;
	            case NETWORK_MOBILE:
	                mCallback.onNetWorkInMobile((DownloadTaskInfo) msg.obj);
	                break;
	            case RECOVER_DOWNLOAD:
	                mCallback.onRecoverDownload((List<DownloadTaskInfo>) msg.obj);
	                break;
	            case ADDED:
	                mCallback.onAdded((DownloadTaskInfo) msg.obj);
	                break;
	            default:
	                break;
	            }
		}    		
	};
	
	/**
	 * Keeps the id queues consistent with one status: the id joins the list for its status and
	 * leaves the lists it can come from. Completed (3) only leaves the running list, running (1)
	 * only the waiting list, and statuses without a case, such as 8, change nothing. Example: a
	 * waiting task that starts gets 1, joins mDownloadingTasks and leaves mWaitingTasks.
	 */
	private void updateTaskQueue(DownloadTaskInfo taskInfo) {
	    switch (taskInfo.getDownloadStatus()) {
            case 5: // 已删除
                // Integer.valueOf makes List.remove drop the element rather than remove by index;
                // the queues only have remove(Object), so the int is boxed for them.
                mDownloadingTasks.remove(Integer.valueOf(taskInfo.id));
                mWaitingTasks.remove(taskInfo.id);
                mPauseTasks.remove(taskInfo.id);
                mFailedTasks.remove(Integer.valueOf(taskInfo.id));
                mCompletedTasks.remove(Integer.valueOf(taskInfo.id));
                break;
            case 4: // 失败
                if (!mFailedTasks.contains(taskInfo.id)) {
                    mFailedTasks.add(taskInfo.id);
                }
                mWaitingTasks.remove(taskInfo.id);
                mDownloadingTasks.remove(Integer.valueOf(taskInfo.id));
                mPauseTasks.remove(taskInfo.id);
                break;
            case 3: // 完成
                if (!mCompletedTasks.contains(taskInfo.id)) {
                    mCompletedTasks.add(taskInfo.id);
                }
                mDownloadingTasks.remove(Integer.valueOf(taskInfo.id));
                break;
            case 2:
            case 6: // 暂停中或已暂停
                if (!mPauseTasks.contains(taskInfo.id)) {
                    mPauseTasks.add(taskInfo.id);
                }
                mDownloadingTasks.remove(Integer.valueOf(taskInfo.id));
                mWaitingTasks.remove(taskInfo.id);
                break;
            case 0: // 等待
                if (!mWaitingTasks.contains(taskInfo.id)) {
                    mWaitingTasks.offer(taskInfo.id);
                }
                mPauseTasks.remove(taskInfo.id);
                mFailedTasks.remove(Integer.valueOf(taskInfo.id));
                break;
            case 1: // 下载中
                if (!mDownloadingTasks.contains(taskInfo.id)) {
                    mDownloadingTasks.add(taskInfo.id);
                }
                mWaitingTasks.remove(taskInfo.id);
                break;
            default:
                break;
        }	
	}
	
	/**
	 * Copies handed to callbacks: the task's own shadow while it is still in the map, otherwise a
	 * clone, as after deletion. The file name is replaced by the name DownloadUtils derives from
	 * the local path and the stored name.
	 */
	private DownloadTaskInfo convertTaskInfoToShadow(DownloadTaskInfo taskInfo) {
        DownloadTaskInfo shadowTaskInfo = null;
        if (mDownloadTasks.containsKey(taskInfo.getId())) {
            shadowTaskInfo = mDownloadTasks.get(taskInfo.getId()).getShadowTaskInfo();
        } else {
            shadowTaskInfo = taskInfo.clone();
        }
        shadowTaskInfo.mFileName = DownloadUtils.getRealFileName(shadowTaskInfo.mLocalFilePath, shadowTaskInfo.mFileName);
	    return shadowTaskInfo;
	}
	
	// wifi优先：wifi已连接返回1，否则移动网络已连接返回2，都未连接返回0
    public int getNetWorkState() {
        ConnectivityManager cm = NetworkUtil.getConnectivityManager(mContext);
        NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
        // A null NetworkInfo, as for a network type the device lacks, counts as UNKNOWN and
        // therefore as not connected.
        State wifiState = wifiNetworkInfo != null ? wifiNetworkInfo.getState() : State.UNKNOWN;
        NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State mobileState = mobileNetworkInfo != null ? mobileNetworkInfo.getState() : State.UNKNOWN;
        int netWorkState = 0;
        if (wifiState == State.CONNECTED) {
            netWorkState = 1;
        } else {
            if (mobileState == State.CONNECTED) {
                netWorkState = 2;
            } else {
                netWorkState = 0;
            }
        }
        return netWorkState; 
    }
	
    /**
     * Fills free slots: while ids wait and fewer than MAX_DOWNLOAD_THREAD_COUNT run, it polls the
     * oldest id and, if that task still exists and is waiting, marks it running, queues it, posts
     * START and starts its worker. Ids of removed or no longer waiting tasks are dropped without
     * taking a slot. Example: one running and three waiting start exactly one more.
     */
    private void startNext() {
        LogUtil.i("MintBrowserDownload", "MultiThreadsEngine.startNext(): downloadingQueue= " + mDownloadingTasks.size()
                + " waitQueue=" + mWaitingTasks.size());
        while (mWaitingTasks.size() > 0 && mDownloadingTasks.size() < MAX_DOWNLOAD_THREAD_COUNT) {
            Integer taskId = mWaitingTasks.poll();
            // poll gives null if another thread emptied the queue; continue goes back to the size
            // check, which then ends the loop.
            if (taskId == null) {
                continue;
            }
            DownloadTask task = mDownloadTasks.get(taskId);
            if (task != null
                    && task.taskInfo.isWaiting()) {
                LogUtil.i("MintBrowserDownload", "Multithreadsengine.startNext(): start download taskId: " + task.taskInfo.getId());
                task.taskInfo.mDownloadStatus = 1;
                updateTaskQueue(task.taskInfo);
                notifyDownloadStart(task.taskInfo);
                task.taskWorker.startDownload();
            }
        }
    }
    
	/**
	 * Copies each running id into mTempDownloadingTaskIds once; ids already there are not added
	 * again and nothing is removed.
	 */
	private void saveDowloadState() {
		if (mDownloadingTasks != null && mDownloadingTasks.size() > 0) {
			for (Integer taskId : mDownloadingTasks) {
				if (!mTempDownloadingTaskIds.contains(taskId)) {
					mTempDownloadingTaskIds.add(taskId);
				}
			}
		}
	}
	
	/**
	 * Resets worker and info, then saves the reset info, so a reload from storage also starts this
	 * task from zero.
	 */
	private void resetDownloadTask(DownloadTask downloadTask) {
	    LogUtil.i("MintBrowserDownload", "MultiThreadsEngine.resetDownloadTask(): task " + downloadTask.taskInfo.id);
        downloadTask.taskWorker.reset();
        downloadTask.taskInfo.reset();
        updateDB(downloadTask.taskInfo);
	}
	
	/**
	 * Returns the record id from storage; the callers in this class ignore it.
	 */
	private int updateDB(DownloadTaskInfo taskInfo) {
	    return mDownloadStorageHelper.updateDownloadRecord(taskInfo);
	}
	
	
	/** 提供给使用下载组件的用户来得到所有下载的数据 */
	public List<DownloadTaskInfo> getAllTasksInfos() {
	    // One shadow per task from convertTaskInfoToShadow, in the map's unspecified iteration
	    // order.
	    List<DownloadTaskInfo> taskInfos = new ArrayList<DownloadTaskInfo>();
	    for (Entry<Integer, DownloadTask> task : mDownloadTasks.entrySet()) {
	        taskInfos.add(convertTaskInfoToShadow(task.getValue().taskInfo));
	    }
	    return taskInfos;
	}
	
	/**
	 * Unregisters both receivers from the given context, which has to be the one init registered
	 * them on; the catch swallows the IllegalArgumentException thrown for a receiver that is not
	 * registered. Clearing mInstance makes the next getInstance build a new engine, which then
	 * needs init again.
	 */
	public void onDestroy(Context context) {
	    try {
	        context.unregisterReceiver(mNetworkReceiver);
	        context.unregisterReceiver(mShutDownReceiver);
	    } catch (Exception e) {
	        //just for safe
	    }
	    mInstance = null;
	    ExoDownloadTool.release();
	    LogUtil.e("MintBrowserDownload", "MultiThreadsEngine.onDestroy()");
	}
}

/*
 * Keeps one shared front end between the browser UI and DownloadService. The start, resume, pause,
 * redownload and remove methods each send DownloadService an Intent whose integer "service_action"
 * extra picks the command. The service's local broadcasts on the download status action come back
 * through mDownloadStatusReceiver, which decodes the extras and passes them to every registered
 * DownloadCallback, and shows toasts for errors and network changes. The receiver is registered in
 * the constructor and unregistered in onActivityDestroy, which also drops the callbacks and the
 * singleton, so the next getInstance builds a fresh, re-registered instance.
 */
package calvovia.download2.manager;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import calvovia.common.Env;
import calvovia.common.util.LogUtil;
import calvovia.common.util.NetworkUtil;
import calvovia.common.util.SafeToast;
import calvovia.download.DownloadUtils;
import calvovia.download.R;
import calvovia.download2.DownloadInfo;
import calvovia.download2.DownloadService;
import calvovia.download2.DownloadStorageHelper;
import calvovia.download2.FileTypeUtils;
import calvovia.download2.helper.DownloadReddotDataHelper;
import calvovia.download2.multithread.DownloadTaskInfo;
import calvovia.privatefolder.PrivateFolderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * App下载管理
 */

public class BrowserDownloadManager {

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance published by
     * another thread.
     */
    private static volatile BrowserDownloadManager mInstance;
    public static final int DURATION_SCALE_LARGE = 100;
    public static final int DURATION_TRANSLATE = 400;
    public static final float SCALE_RATE = 2.5f;
    /**
     * Message code that mNotifyHandler reacts to; any other what value is ignored.
     */
    private static final int UPDATE_DATA = 1000;
    private DownloadCompletedCallback mDownloadCompletedCallback;
    public static long FILE_SIZE_UNKNOWN = -1;
    /**
     * The request built by the most recent startExcute2 call; each call replaces it.
     */
    public DownloadInfo downloadInfo;
    public Activity downloadActivity;
    /**
     * The latest full task list decoded from a status broadcast, replaced whole each time one
     * arrives.
     */
    private List<DownloadInfo> infos = new ArrayList<DownloadInfo>();

    private ArrayList<DownloadCallback> mDownloadCallbacks = new ArrayList<>();
    /**
     * Set as a side effect of canOpen to the activity that would open the file, or null if none
     * resolves.
     */
    private ResolveInfo info;
    private File file = null;
    private File changePathFile = null;
    /**
     * Bound to the looper of the thread that first builds the manager; an UPDATE_DATA message must
     * carry a List of DownloadInfo in obj, or the cast fails.
     */
    private Handler mNotifyHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==UPDATE_DATA){

                onDownloadUpdateData((List<DownloadInfo>) msg.obj);
            }
        }
    };
    /**
     * Binding only keeps the service alive; the binder is cast but not kept, so no calls go
     * through it.
     */
    private ServiceConnection mConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            LogUtil.i("MintBrowserDownload", "onServiceConnected bind download service !");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * Field initializers, including mContext and mDownloadStatusReceiver, run before this body, so
     * registerReceiver sees both set even though they are declared further down.
     */
    public BrowserDownloadManager() {
        //注册广播接收者
        registerReceiver();
    }

    /**
     * Double-checked locking: the outer check skips the lock once built, and the inner check stops
     * two threads that both saw null from creating two instances.
     */
    public static BrowserDownloadManager getInstance(){

        if (mInstance== null){
            synchronized (BrowserDownloadManager.class){
                if (mInstance ==null){
                    mInstance = new BrowserDownloadManager();
                }
            }
        }
        return  mInstance;
    }


    public void startDownloadService(){

        mContext.startService(new Intent(mContext ,DownloadService.class));
    }
    /**
     * BIND_AUTO_CREATE starts the service if it is not running and keeps it alive while this
     * connection stays bound.
     */
    public void bindServiceForAliveInBackground(){

        mContext.bindService(new Intent(mContext ,DownloadService.class), mConnection, Context.BIND_AUTO_CREATE);
    }



    /**
     * Initialized when the instance is built, so Env must already hold a context by the first
     * getInstance call.
     */
    private  Context mContext = Env.getContext().getApplicationContext(); //防止内存泄露

    /**
     * 开始下载。
     */
    public void startExcute2(Activity activity,
                            String url, String userAgent, String referer, String mimeType, String cookies,
                            long size, String type,
                            String fileName,String cover) {

        // An empty or null url stops the request before any DownloadInfo is built, so the
        // downloadInfo field keeps its previous value.
        LogUtil.e("MintBrowserDownload", "BrowserDownloadManager.startExcute()");
        //判断url是否为空
        if (TextUtils.isEmpty(url)) {
            showUrlEmptyToast();
            LogUtil.e("MintBrowserDownload", "BrowserDownloadManager.startExcute() : url ==null ");
            return;
        }
        // 区分文件类型
        int downloadType = FileTypeUtils.downloadFileType(fileName);
        downloadInfo = new DownloadInfo();
        // The server mime type is passed through DownloadUtils.correctMimeType together with the
        // file name before it is stored.
        downloadInfo.setMimeType(DownloadUtils.correctMimeType(mimeType,fileName));
        downloadInfo.setFileName(fileName);
        downloadInfo.setDownloadUrl(url);
        downloadInfo.setDownloadType(downloadType);
        downloadInfo.setUserAgent(userAgent);
        downloadInfo.setCoverUrl(cover);

        // Nothing is sent to the service directly here; the request goes through
        // doSelectDownloadWay and on to startDownload. The size argument is not used on this path.
        doSelectDownloadWay(activity, userAgent, referer, cookies, downloadInfo,type);

    }

    public void startExcute2(Activity activity,
                             String url, String userAgent, String referer, String mimeType, String cookies,
                             long size, String type,
                             String fileName) {
        // Same as the full overload with an empty cover url.
        startExcute2(activity, url, userAgent, referer, mimeType, cookies, size, type, fileName,"");
    }


    // 真正执行下载时的方法
    private void onPrepared(Activity activity,
                            final String userAgent,
                            final String type,
                            final String referer,
                            final long size,
                            final boolean doNotDownload,
                            final DownloadInfo downloadInfo) {

        // Passes straight through to doDownload, unchanged.
        doDownload(activity, userAgent, type, referer, size, doNotDownload, downloadInfo);
    }
    private void doDownload(Activity activity,
                            String userAgent,
                            String type,
                            String referer,
                            long size,
                            boolean doNotDownload,
                            DownloadInfo downloadInfo) {
        String url = downloadInfo.getDownloadUrl(); 
        // Three outcomes: openable with an http(s) url shows the dialog with canOpen true;
        // openable but not http(s), or http(s) but not openable, shows it with canOpen false;
        // neither shows the not-supported toast. doNotDownload reaches showDialog as
        // isDownloadExisted.
        if (canOpen(activity, url, downloadInfo.getMimeType(), type)) {
            // 可以打开文件。
            if (canDownload(url)) {
                showDialog(activity, userAgent, type, referer, size, true, doNotDownload, downloadInfo);


            } else {
                showDialog(activity, userAgent, type, referer, size, false, doNotDownload, downloadInfo);
            }
        } else {
            // 不可以打开文件。
            if (canDownload(url)) {
                showDialog(activity, userAgent, type, referer, size, false, doNotDownload, downloadInfo);
            } else {
                SafeToast.makeText(activity, activity.getString(R.string.download_not_supported),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }


    public void showDialog(Activity activity,
                            String userAgent,
                            String type,
                            String referer,
                            long size,
                            boolean canOpen,
                            boolean isDownloadExisted,
                            DownloadInfo downloadInfo){

    }
    public void showConfirmResumeDownloadDialog(final List<Integer> taskIds, boolean networkInMobile,
                                                         int status, long totalSize,
                                                         long downloadedSize, long durationInterval){

    }

    public void hideDialog(){

    }
    private boolean canOpen(Activity activity, String url, String mimetype, String type) {
        // regionMatches ignores case and compares the first 10 characters, so "Attachment;
        // filename=a.apk" skips the lookup and returns false, while null, "inline", or any type
        // shorter than 10 characters goes on to resolve a viewer.
        if (type == null || !type.regionMatches(true, 0, "attachment", 0, 10)) {
            //选择手机系统中能够打开该文件的应用
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimetype);
            // MATCH_DEFAULT_ONLY limits the lookup to activities that can be the default handler
            // for this url and mime type.
            info = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) {
                //在可选应用中排除浏览器自己
                ComponentName myName = activity.getComponentName();
                // If the only default handler is the calling activity itself, opening would loop
                // back into it, so the file counts as not openable.
                if (myName.getPackageName().equals(info.activityInfo.packageName)
                        && myName.getClassName().equals(info.activityInfo.name)) {
                    return false;
                }
                return true;
            }
        }
        return false;

    }


    private boolean canDownload(String url) { // 文件能够下载的判断
        return (url.toLowerCase().startsWith("http://")
                || url.toLowerCase().startsWith("https://"));
    }
    private void showUrlEmptyToast() {

    }


    /**
     * Order matters: after this, status broadcasts no longer reach the old instance and its
     * callback list is empty, and the next getInstance builds a new instance.
     */
    public void onActivityDestroy() {
        unregisterReceiver();
        unregisterDownloadCallback();
        mInstance =null;
    }


    private boolean isTaskExited(boolean doNotDownload, DownloadInfo downloadInfo) {

        // True when the caller already flagged the task, or when a file with the same name is
        // already in the download root; other folders are not checked.
        boolean b = doNotDownload ||
                (new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT + File.separator + downloadInfo.getFileName()).exists());
        return b;
    }

    /**
     * When doNotDownload is false the result is simply isExited and file is never read. Otherwise
     * file must be non-null: an existing file gives true for status 3 or 1, false for 2 or 6, and
     * for any other status true only when it is 0. A missing file always gives false, for example
     * status 3 with no file returns false.
     */
    private boolean taskDownloadStatus(int fileStatus, File file, boolean doNotDownload, boolean isExited) {
        LogUtil.d("MintBrowserDownload", "taskDownloadStatus().fileStatus===" + fileStatus);
        if (!doNotDownload) {
            if (!isExited) {
                return false;
            }
            return true;

        } else {
            if (file.exists() && fileStatus == 3) {
                return true;
            } else if (file.exists() && fileStatus == 6) {
                return false;
            } else if (file.exists() && fileStatus == 2) {
                return false;
            } else if (file.exists() && fileStatus == 1) {
                return true;
            }
        }

        return file.exists() && fileStatus == 0;
    }

    private void doOpenFile(Activity activity, DownloadInfo downloadInfo) {
    }

    private void doInstallFile(Activity activity, DownloadInfo downloadInfo) {
        LogUtil.d("MintBrowserDownload", "downloadInfo.getLocalFilePath()===" + downloadInfo.getLocalFilePath());
        file.exists();
    }

    private void doSystemDownload(Activity activity, String userAgent, String referer, String cookies, DownloadInfo downloadInfo) {
    }


    /**
     * Every request goes to doSelfDownload; the referer argument is not passed on.
     */
    private void doSelectDownloadWay(Activity activity, String userAgent, String referer, String cookie, DownloadInfo downloadInfo,String type) {
        // 根据一些参数来选择下载的方式。

        doSelfDownload(activity, userAgent, cookie, downloadInfo,type);
    }


    /**
     * Builds a new DownloadInfo instead of forwarding the caller's object, so only url, name,
     * type, user agent, cookie, mime type, name tail and cover reach the service. The download
     * type set in startExcute2 is not copied.
     */
    private void doSelfDownload(Activity activity, String userAgent, String cookie,
                                DownloadInfo downloadInfo,String type) {
        String downloadUrl = downloadInfo.getDownloadUrl();
        String filename = downloadInfo.getFileName();
        String mimeType = downloadInfo.getMimeType();
        int fileNameTail = downloadInfo.getFileNameTail();
        DownloadInfo downInfo=new DownloadInfo(downloadUrl, filename, type, userAgent,cookie);
        downInfo.setMimeType(mimeType);
        LogUtil.d("MintBrowserDownload", "DownloadStorageHelper.DOWNLOAD_FILE_ROOT+File.separator+filename===" + DownloadStorageHelper.DOWNLOAD_FILE_ROOT + File.separator + filename);
        downInfo.setFileNameTail(fileNameTail);
        downInfo.setCoverUrl(downloadInfo.getCoverUrl());

        startDownload(activity, downInfo);
    }


    /**
     * Creates the download root, and its parent, before any start, resume or redownload command.
     * The mkdirs results are ignored, so a failure shows up only in the service.
     */
    private void makeDirectory() {
        File file = new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT);
        if (!file.exists()) {
            File file_parent = new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT).getParentFile();
            if (!file_parent.exists()) {
                new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT).getParentFile().mkdirs();
            }
            new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT).mkdirs();
        }
    }

    private void startDownload(Activity activity, DownloadInfo downloadInfo) {
        // The folder must exist before the service is asked to write into it.
        makeDirectory();
        Intent downloadService = new Intent(activity, DownloadService.class);
        // Action 3 starts one new task, described by the "download_item" extra.
        downloadService.putExtra("service_action", 3);
        downloadService.putExtra("download_item", downloadInfo);
        activity.startService(downloadService);
        startDownloadAnimation(activity);
        LogUtil.i("MintBrowserDownload", "BrwoserDownloadManager.startDownload(),start download from UI dialog confirm ");
        // Sent only after the start command has been queued; it announces the start to in-process
        // listeners and carries no task data.
        Intent intent = new Intent("action_download_start");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);


    }

    private void startDownloadAnimation(Activity activity) {
        }

    /**
     * Action 16 asks the service to resume every task; no ids are sent.
     */
    public void resumeAllDownload(Context context) {
        makeDirectory();
        Intent resumeServiceIntent = new Intent(context, DownloadService.class);
        resumeServiceIntent.putExtra("service_action", 16);
        context.startService(resumeServiceIntent);
    }


    /**
     * taskIds must really be an ArrayList, or the cast throws ClassCastException. The boolean goes
     * out as "in_mobile_can_download", which tells the service whether resuming on mobile data is
     * allowed.
     */
    public void resumeDownloads(Context context,List<Integer> taskIds,boolean durationInterval){
        makeDirectory();
        Intent resumeServiceIntent = new Intent(context, DownloadService.class);
        resumeServiceIntent.putExtra("service_action", 5);
        resumeServiceIntent.putIntegerArrayListExtra("download_id_list", (ArrayList<Integer>) taskIds);
        resumeServiceIntent.putExtra("in_mobile_can_download", durationInterval);
        context.startService(resumeServiceIntent);
    }
    /**
     * Same action 5 as resumeDownloads, but sends a single "id" extra instead of an id list.
     */
    public void resumeDownload(Context context,int taskId, boolean durationInterval) {
        makeDirectory();
        Intent resumeServiceIntent = new Intent(context, DownloadService.class);
        resumeServiceIntent.putExtra("service_action", 5);
        resumeServiceIntent.putExtra("id", taskId);
        resumeServiceIntent.putExtra("in_mobile_can_download", durationInterval);

        context.startService(resumeServiceIntent);
    }

    /**
     * Action 4 pauses the one task named by "id"; the download folder is not needed here, so
     * makeDirectory is not called.
     */
    public void pauseDownload(Context context,int taskId) {
        Intent pauseServiceIntent = new Intent(context, DownloadService.class);
        pauseServiceIntent.putExtra("service_action", 4);
        pauseServiceIntent.putExtra("id", taskId);
        context.startService(pauseServiceIntent);
    }

    /**
     * Each item is reset in place (status 9, zero bytes, zero speed) and the callbacks see the
     * reset list before the service is asked. With an empty list the callbacks still fire but no
     * Intent is sent. list must be an ArrayList for the cast.
     */
    public void redownload(Context context,List<DownloadInfo> list) {

        makeDirectory();
        for (DownloadInfo info:list){
            info.setDownloadStatus(9);
            info.setDownloadedBytes(0);
            info.setDownloadSpeed(0);
        }

        onDownloadRestartData(list);
        if (list.size()>0) {
            Intent redownloadServiceIntent = new Intent(context, DownloadService.class);
            redownloadServiceIntent.putExtra("service_action", 13);
            // Unlike doReDownload, this path always allows restarting over mobile data.
            redownloadServiceIntent.putExtra("in_mobile_can_download", true);
            redownloadServiceIntent.putExtra("download_item_list", (ArrayList<DownloadInfo>) list);
            context.startService(redownloadServiceIntent);
        }

    }
    public void  removeDownloads(Context context,ArrayList<Integer> ids, boolean removeFile) {

        Intent removeIntent = new Intent(context, DownloadService.class);
        // Action 6 removes the listed task ids; "is_delete_file" decides whether their files on
        // disk are deleted as well.
        removeIntent.putExtra("service_action", 6);
        removeIntent.putExtra("download_id_list", ids);
        removeIntent.putExtra("is_delete_file", removeFile);

        context.startService(removeIntent);

    }

    /**
     * Reads the status straight from DownloadService without any broadcast round trip.
     */
    public static int getDownloadTaskStatus(int taskId) {
        return DownloadService.getDownloadStatus(taskId);
    }

    /**
     * Sends one task with action 13 but without the "in_mobile_can_download" extra, so the
     * service's own default applies.
     */
    private void doReDownload(Activity activity, DownloadInfo downloadInfo) {
        List<DownloadInfo> list = new ArrayList<>();
        list.add(downloadInfo);
        if (list.size() > 0) {
            Intent redownloadServiceIntent = new Intent(activity, DownloadService.class);
            redownloadServiceIntent.putExtra("service_action", 13);
            redownloadServiceIntent.putExtra("download_item_list", (ArrayList<DownloadInfo>) list);
            activity.startService(redownloadServiceIntent);
        }
        startDownloadAnimation(activity);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.browser.download.status");
        // LocalBroadcastManager delivers only broadcasts sent inside this process, so other apps
        // cannot send to this receiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mDownloadStatusReceiver, intentFilter);
    }
    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDownloadStatusReceiver);
    }
    BroadcastReceiver mDownloadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rejects any other action early, even though the filter already limits delivery to
            // this one.
            if (intent.getAction() == null || !intent.getAction().equals("com.android.browser.download.status")) {
                return;
            }

            List<DownloadTaskInfo> alldownloadItemsList = null;
            if (intent.getExtras() != null) {
                alldownloadItemsList = (ArrayList<DownloadTaskInfo>) intent.getExtras().getSerializable("download_item_list");
            }
            // Every missing extra reads as -1, so a broadcast with no "download_status" lands in
            // case -1 of the switch below.
            int id = intent.getIntExtra("id", -1);
            long downloadedSize = intent.getLongExtra("downloaded_size", -1);
            int downloadStates = intent.getIntExtra("download_status", -1);
            long totalSize = intent.getLongExtra("total_size", -1);
            long speed = intent.getLongExtra("download_speed", -1);
            String filename = intent.getStringExtra("filename");
            String locaUri = intent.getStringExtra("localuri");
            boolean redirect = intent.getBooleanExtra("redirect", false);
            boolean durationInterval = intent.getBooleanExtra("continue_download", true);
            int errorCode = intent.getIntExtra("error_code", -1);

            // The id list arrives as a ConcurrentLinkedQueue; it is copied into ids, which is only
            // logged.
            ConcurrentLinkedQueue<Integer> s = (ConcurrentLinkedQueue<Integer>) intent.getSerializableExtra("download_id_list");
            List<Integer> ids = new ArrayList<Integer>();
            if (s != null) {
                for (Integer q : s) {
                    ids.add(q);
                }
            }
            LogUtil.d("MintBrowserDownload", "BrowserDownloadManager.onReceive.taskIds : " + s);
            boolean wifiConnection = intent.getBooleanExtra("wifi_no_connection", false);
            LogUtil.i("MintBrowserDownload", "BrowserDownloadManager.wifiNoConnection : " + wifiConnection + " ids : " + ids);
            // Checks run in a fixed order and each earlier one returns early: network lost, then a
            // full list refresh, then a missing id, then mobile network, and only then the
            // per-task status switch.
            if (wifiConnection) {
                // 处理wifi断开。
                onWifiDisconnected();
                return;
            }

            // A broadcast carrying the full list replaces infos and refreshes every listener; any
            // id or status in the same Intent is ignored.
            if (alldownloadItemsList != null) {
                infos = downloadtaskInfo2downloadInfo(alldownloadItemsList);
                onDownloadUpdateData(infos);
                return;
            }
            if (id  < 0) {
                return;
            }
            // Only these statuses are logged, with statusToString giving the readable name.
            if (downloadStates == 3 || downloadStates == 4
                    || downloadStates == 2 || downloadStates == 6
                    || downloadStates == 0) {
                LogUtil.d("MintBrowserDownload", String.format( "DownloadStatusReceiver.onReceive(): id=%d status=%s downloadedSize=%d ",
                        id, DownloadTaskInfo.statusToString(downloadStates), downloadedSize));
            }
            boolean isInMobile = intent.getBooleanExtra("network_in_mobile", false);
            // When the service reports that the task is on mobile data, the confirm dialog is
            // asked for instead of routing the status to a listener.
            if (isInMobile) {
                onMobieConnected(id, downloadStates, totalSize, downloadedSize, speed);
                LogUtil.i("MintBrowserDownload", "BrowserDownloadManager.DownloadStatusReceiver.onReceive(): in mobile start download");
                return;
            }
            // Each status goes to its handler: 1 downloading, 0 waiting, 3 completed, 4 error, 2
            // and 6 paused, 5 deleted, 8 added. Any other value is ignored.
            switch (downloadStates) {
                case 1:
                    onDownloading(id, downloadStates, totalSize, downloadedSize, speed);
                    break;
                case 0:
                    onDownloadWaiting(id, downloadStates, totalSize, downloadedSize, speed);
                    break;
                case 3:
                    onDownloadCompleted(id, downloadStates, totalSize, downloadedSize, speed,locaUri);
                    break;
                case 4:
                    onDownloadError(errorCode, id, downloadStates, totalSize, downloadedSize, speed);
                    break;
                case 2:
                case 6:
                    onDownloadPaused(id, downloadStates, totalSize, downloadedSize, speed);
                    break;
                case 5:
                    onDownloadDeleteData(id);
                    break;
                case -1:
                    // Case -1 is a progress tick; it is passed on only when a downloaded size was
                    // actually sent, since a missing size also reads as -1.
                    if (downloadedSize >= 0) {
                        onDownloadSpeedChanged(id, speed, totalSize, downloadedSize, filename, locaUri,redirect,durationInterval);
                    }
                    break;
                case 8:
                    // A newly added task comes as one DownloadTaskInfo and is converted with the
                    // same mapping as the full list.
                    DownloadTaskInfo downloadTaskInfo2 = (DownloadTaskInfo) intent.getSerializableExtra("download_task_item");
                    DownloadInfo downloadInfo2 = downloadTask2Info(downloadTaskInfo2);
                    onDownloadAddData(downloadInfo2);
                    break;
                default:

                    break;
            }
        }



    };
    /**
     * Duplicates are found with equals, so registering the same listener twice keeps one entry.
     * Listeners must not register or unregister during a dispatch: the for-each loops below would
     * then throw ConcurrentModificationException.
     */
    public void registerDownloadCallback(DownloadCallback callback) {
        if (mDownloadCallbacks != null && !mDownloadCallbacks.contains(callback)) {
            mDownloadCallbacks.add(callback);
        }
    }
    /**
     * Drops every listener at once; used only by onActivityDestroy.
     */
    private void unregisterDownloadCallback() {
        if (mDownloadCallbacks != null) {
            mDownloadCallbacks.clear();
        }
    }
    public void unregisterDownloadCallback(DownloadCallback callback) {
        if (mDownloadCallbacks != null && mDownloadCallbacks.contains(callback)) {
            mDownloadCallbacks.remove(callback);
        }
    }


    /**
     * Single slot: a new callback replaces the previous one, and passing null turns it off.
     */
    public void setDownloadCompleteCallback(DownloadCompletedCallback callback){
        mDownloadCompletedCallback = callback;
    }

    /**
     * The dispatch methods below all loop over mDownloadCallbacks in registration order, on the
     * thread that delivered the broadcast.
     */
    private void onDownloading(int id, int status, long totalSize, long downloadedSize, long speed) {
        for (DownloadCallback callback : mDownloadCallbacks) {
            callback.onDownloading(id, status, totalSize, downloadedSize, speed);
        }
    }
    private void onDownloadPaused(int id, int status, long totalSize, long downloadedSize, long speed) {
        for (DownloadCallback callback : mDownloadCallbacks) {
            callback.onDownloadPaused(id, status, totalSize, downloadedSize, speed);
        }
    }
    private void onDownloadWaiting(int id, int status, long totalSize, long downloadedSize, long speed) {
        for (DownloadCallback callback : mDownloadCallbacks) {
            callback.onDownloadWaiting(id, status, totalSize, downloadedSize, speed);
        }
    }
    private void onDownloadCompleted(int id, int status, long totalSize, long downloadedSize, long speed,String localUri) {

        // Files saved in the private folder get no red-dot marker; every other completed id is
        // recorded before any listener runs.
        if(!PrivateFolderUtils.isPrivateFile(localUri)){
            DownloadReddotDataHelper.addReddotData(id);
        }
        for (DownloadCallback callback : mDownloadCallbacks) {
            callback.onDownloadCompleted(id, status, totalSize, downloadedSize, speed);
        }
        // The single completion callback fires after all list listeners and gets no task details.
        if (mDownloadCompletedCallback != null) {
            mDownloadCompletedCallback.onDownloadCompleted();
        }
    }
    private void onDownloadSpeedChanged(int id, long speed, long totalSize, long downloadedSize, String filename, String localUri, boolean redirect, boolean durationInterval) {
        for (DownloadCallback callback : mDownloadCallbacks) {
            callback.onDownloadSpeedChanged(id, speed, totalSize, downloadedSize, filename, localUri,redirect,durationInterval);
        }
    }
    private void onDownloadUpdateData(List<DownloadInfo> downloadItem) {
        for (DownloadCallback callback : mDownloadCallbacks) {
            callback.onDownloadUpdateData(downloadItem);
        }
    }
    private void onDownloadAddData(DownloadInfo downloadItem) {
        for (DownloadCallback callback : mDownloadCallbacks) {
            callback.onDownloadAddData(downloadItem);
        }
    }
    private void onDownloadDeleteData(int downloadItem) {
        for (DownloadCallback callback : mDownloadCallbacks) {
            callback.onDownloadDeleteData(downloadItem);
        }
    }
    private void onDownloadRestartData(List<DownloadInfo> downloadItem) {
        for (DownloadCallback callback : mDownloadCallbacks) {
            callback.onDownloadRestartData(downloadItem);
        }
    }
    /**
     * Listeners are told first; the toast follows. Codes 3 and 6 share the network message. Codes
     * not listed, including the -1 default, show no toast.
     */
    private void onDownloadError(int error, int id, int status, long totalSize, long downloadedSize, long speed) {
        for (DownloadCallback callback : mDownloadCallbacks) {
            callback.onDownloadError(error, id, status, totalSize, downloadedSize,speed);
        }
        switch (error) {
            case 1:
                // The application context is used, so the toast does not depend on any activity
                // still being alive.
                SafeToast.makeText(mContext, mContext.getString(R.string.download_failed_system_error), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                SafeToast.makeText(mContext, mContext.getString(R.string.download_error_io), Toast.LENGTH_SHORT).show();
                break;
            case 3:
            case 6:
                SafeToast.makeText(mContext, mContext.getString(R.string.download_error_network), Toast.LENGTH_SHORT).show();
                break;
            case 11:
                SafeToast.makeText(mContext, mContext.getString(R.string.le_download_failed_server_error), Toast.LENGTH_SHORT).show();
                break;
            case 7:
                SafeToast.makeText(mContext, mContext.getString(R.string.download_no_memory), Toast.LENGTH_SHORT).show();
                break;
            case 8:
                SafeToast.makeText(mContext, mContext.getString(R.string.download_sdcard_no_space), Toast.LENGTH_SHORT).show();
                break;
            case 9:
                SafeToast.makeText(mContext, mContext.getString(R.string.download_fail_dir), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                SafeToast.makeText(mContext, mContext.getString(R.string.download_error_url_invalid), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;

        }
    }
    /**
     * Shown without touching any task; the service itself decides what happens to running
     * downloads.
     */
    private void onWifiDisconnected() {
        SafeToast.makeText(mContext, mContext.getString(R.string.le_network_chagne_to_none), Toast.LENGTH_SHORT).show();
    }

    /**
     * Wraps the single id in a list for the dialog and passes false as networkInMobile, with the
     * speed in the durationInterval slot.
     */
    private void onMobieConnected(int id, int status, long totalSize, long downloadedSize, long speed) {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(id);
        showConfirmResumeDownloadDialog(ids, false, status, totalSize, downloadedSize, speed);
    }
    /**
     * The list argument is ignored; every task is resumed.
     */
    private void resumeChangeNetworkDownload(List<Integer> downloadItem){
        resumeAllDownload(mContext);
    }
    /**
     * Resumes each id on its own with mobile data allowed; a null or empty list sends nothing.
     */
    private void resumeDownloadInMobile(List<Integer> downloadItem){
        if (downloadItem != null && downloadItem.size() > 0) {
            for (Integer id : downloadItem) {
                resumeDownload(mContext,id, true);
            }
        }
    }
    /**
     * Only the mobile network state decides the result. getNetworkInfo returns null when the
     * device lacks that network type.
     */
    public boolean isMobileConnected() {
        ConnectivityManager cm = NetworkUtil.getConnectivityManager(this.mContext);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State state2 = mobileInfo == null ? null : mobileInfo.getState();
        // Any state other than CONNECTED, such as CONNECTING, gives false.
        return state2 == NetworkInfo.State.CONNECTED;
    }


    /**
     * Action 18 only sends the request; nothing comes back from this method.
     */
    public void getDownloadInfos(){
        Intent getIntent = new Intent(mContext, DownloadService.class);
        getIntent.putExtra("service_action", 18);
        mContext.startService(getIntent);
    }
    /**
     * downloadedBytes comes from mDownloadFileSize and totalBytes from mFileSize. The download
     * type is worked out again from the file name rather than copied from the task.
     */
    private DownloadInfo downloadTask2Info(DownloadTaskInfo downloadTaskInfo){
        DownloadInfo downloadInfo=new DownloadInfo();
        downloadInfo.setCreateTime(downloadTaskInfo.mCreateTime);
        downloadInfo.setCurrentDownloadSize(downloadTaskInfo.mCurrentDownloadSize);
        downloadInfo.setDownloadedBytes(downloadTaskInfo.mDownloadFileSize);
        downloadInfo.setDownloadId(downloadTaskInfo.id);
        downloadInfo.setDownloadStatus(downloadTaskInfo.mDownloadStatus);
        downloadInfo.setDownloadUrl(downloadTaskInfo.mUrl);
        downloadInfo.setUserAgent(downloadTaskInfo.mUserAgent);
        downloadInfo.setLastModifiedTime(downloadTaskInfo.mLastModifiedTime);
        downloadInfo.setOrderTime(downloadTaskInfo.mOrderTime);
        downloadInfo.setFileName(downloadTaskInfo.mFileName);
        downloadInfo.setLocalFilePath(downloadTaskInfo.mLocalFilePath);
        downloadInfo.setTotalBytes(downloadTaskInfo.mFileSize);
        downloadInfo.setRerfer(downloadTaskInfo.mReferer);
        downloadInfo.setMimeType(downloadTaskInfo.mMimeType);
        downloadInfo.setCoverUrl(downloadTaskInfo.mCoverUrl);
        int downloadType = FileTypeUtils.downloadFileType(downloadTaskInfo.mFileName);
        downloadInfo.setDownloadType(downloadType);
        return downloadInfo;
    }
    /**
     * Splits the tasks by isCompleted, sorts each part by order time, and returns the unfinished
     * tasks first and the finished ones after. For example, unfinished order times 5 and 2 with
     * finished 1 and 9 come out as 2, 5, 9, 1.
     */
    public List<DownloadInfo> downloadtaskInfo2downloadInfo(List<DownloadTaskInfo> alldownloadItemsList){
        List<DownloadInfo> result1=new ArrayList<>();
        List<DownloadInfo> result2=new ArrayList<>();
        List<DownloadInfo> result=new ArrayList<>();
        DownloadInfo downloadInfo1;
        for(DownloadTaskInfo info:alldownloadItemsList){
            downloadInfo1=downloadTask2Info(info);
            if(downloadInfo1.isCompleted())
                result1.add(downloadInfo1);
            else
                result2.add(downloadInfo1);
        }
        // 已完成的按时间倒序
        Collections.sort(result1, new Comparator<DownloadInfo>() {
            @Override
            public int compare(DownloadInfo downloadInfo, DownloadInfo t1) {
                // Comparing t1 against the first argument gives descending order, so the newest
                // finished task comes first. Collections.sort is stable, so equal times keep their
                // input order.
                if(t1.getOrderTime()-downloadInfo.getOrderTime()>0)
                    return 1;
                else if(t1.getOrderTime()-downloadInfo.getOrderTime()<0)
                    return -1;
                else if(t1.getOrderTime()-downloadInfo.getOrderTime()==0)
                    return 0;
                return -1;
            }
        });
        // 未完成的按时间正序
        Collections.sort(result2, new Comparator<DownloadInfo>() {
            @Override
            public int compare(DownloadInfo downloadInfo, DownloadInfo t1) {
                // Ascending order: the oldest unfinished task comes first.
                if(downloadInfo.getOrderTime()-t1.getOrderTime()>0)
                    return 1;
                else if(downloadInfo.getOrderTime()-t1.getOrderTime()<0)
                    return -1;
                else if(downloadInfo.getOrderTime()-t1.getOrderTime()==0)
                    return 0;
                return 1;
            }
        });
        // result2 is reused as the output, so the finished tasks end up after the unfinished ones
        // in the same list object.
        result2.addAll(result1);
        result = result2;
        return result;

    }



    /**
     * Fired once per completed task, after all DownloadCallback listeners have been told.
     */
    public interface DownloadCompletedCallback {
        void onDownloadCompleted();
    }
    /**
     * Each method matches one branch of the status receiver or one local action such as
     * redownload; calls come on the thread that delivered the broadcast.
     */
    public interface DownloadCallback {
        void onDownloading(int id, int status, long totalSize, long downloadedSize, long speed);
        void onDownloadPaused(int id, int status, long totalSize, long downloadedSize, long speed);
        void onDownloadWaiting(int id, int status, long totalSize, long downloadedSize, long speed);
        void onDownloadCompleted(int id, int status, long totalSize, long downloadedSize, long speed);
        void onDownloadSpeedChanged(int id, long speed, long totalSize, long downloadedSize, String filename, String localUri,boolean redirect,boolean durationInterval);
        void onDownloadUpdateData(List<DownloadInfo> downloadItem);
        void onDownloadAddData(DownloadInfo downloadItem);
        void onDownloadDeleteData(int id);
        void onDownloadRestartData(List<DownloadInfo> downloadItem);
        void onDownloadError(int error, int id, int status, long totalSize, long downloadedSize, long speed);

    }


    /**
     * Notification channels exist only from API 26 on, so older devices skip this. Creating a
     * channel whose id already exists does not change its importance, so calling this again only
     * refreshes the name and description.
     */
    public void createNotificationChannel (){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel.
            CharSequence  name = mContext.getString(R.string.channel_name);
            String description = mContext.getString(R.string.channel_description);
            // IMPORTANCE_LOW shows notifications without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("com.happy.browser.download", name, importance);
            channel.setDescription(description);
            // Register the channel with the system.
            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

}

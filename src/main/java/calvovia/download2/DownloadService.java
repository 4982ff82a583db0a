/*
 * Runs multi-threaded downloads in a started, sticky service and mirrors their progress into
 * system notifications and local broadcasts. Callers start the service with an int
 * "service_action" extra. onStartCommand forwards that number with the intent's extras to a
 * handler on a private background thread, and the handler turns each action into a call on the
 * MultiThreadsEngine singleton. The engine reports back through the callback methods at the end of
 * the class. Each callback refreshes the task's notification and sends a LocalBroadcastManager
 * intent on the "com.android.browser.download.status" action. A static counter of completed tasks
 * decides when separate completion notifications collapse into one merged notification, and
 * updataNotification resets that counter.
 */
package calvovia.download2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RemoteViews;

import calvovia.common.util.FileNameUtils;
import calvovia.common.util.LogUtil;
import calvovia.common2.utils.IntentUtils;
import calvovia.download.DownloadManagerUtil;
import calvovia.download.R;
import calvovia.download2.engine.MultiThreadsEngine;
import calvovia.download2.manager.BrowserDownloadManager;
import calvovia.download2.multithread.DownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Acts as the engine's callback, so every progress, completion and error event for all tasks
 * arrives at this single instance.
 */
public class DownloadService extends Service implements MultiThreadsEngine.MultiThreadsDownloadCallback {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null and isDownloading
     * returns false whenever no service is alive.
     */
    private static DownloadService mInstance;
    /**
     * Written in onCreate once the HandlerThread has started; onDestroy quits it, which ends the
     * thread behind the handler.
     */
    private volatile Looper mServiceLooper;
    /**
     * All engine commands go through this handler, so they run one at a time, in arrival order, on
     * the background thread.
     */
    private volatile ServiceHandler mServiceHandler;
    private Binder mLocalBinder;
    private Context mContext;
    private MultiThreadsEngine.MultiThreadsDownloadCallback mMultiThreadsCallback;
    /**
     * Decoded once in onCreate and reused as the large icon of every system-style notification.
     */
    private Bitmap mIconBitmap;

    /**
     * Fixed notification id used only for the merged completion notification, so repeated merged
     * updates replace one another instead of piling up.
     */
    private static final int downloadCompleteNotifyId = 100;
    private NotificationManager mNotificationManager;
    /**
     * Remembers the id of the last individually posted completion notification, so it can be
     * cancelled once completions are merged; -1 until a task completes.
     */
    private int cancleNotifyId = -1;
    /**
     * Static, so the completion count survives a service restart within the same process; it is
     * reset only by updataNotification.
     */
    private static int downloadCompleteNumber = 0;
    /**
     * Ids of tasks already counted as completed, so a task that completes again (for example after
     * a redownload) does not raise downloadCompleteNumber twice.
     */
    private List reDownloadList;

    /**
     * With the value 1, the first completion gets its own notification and the second one switches
     * to the merged form.
     */
    private static int DOWNLOADMERGENUMBER = 1;//下载数量合并，默认：1-不合并
    /**
     * Value that updataNotification writes back into downloadCompleteNumber.
     */
    private static int UPDATANOTIFICATIONNUMBER = 0;//重置后的已完成下载数量：0

    /**
     * The binder and both lists are created here rather than in onCreate, so registerCallback
     * works as soon as the object exists.
     */
    public DownloadService() {
        mLocalBinder = new LocalBinder();
        mDownloadExitCallBacks = new ArrayList<BaseDownloadExitCallBack>();
        reDownloadList = new ArrayList();
    }

    private ArrayList<BaseDownloadExitCallBack> mDownloadExitCallBacks;

    /**
     * Implementations are told in onDestroy that the download service is going away.
     */
    public static interface BaseDownloadExitCallBack {
        public void onDownloadExit();
    }

    /**
     * Null and already-registered callbacks are ignored, so each callback is told at most once per
     * destroy.
     */
    public void registerCallback(BaseDownloadExitCallBack callBack) {
        if (callBack != null && !mDownloadExitCallBacks.contains(callBack)) {
            mDownloadExitCallBacks.add(callBack);
        }
    }

    /**
     * Removing a callback that was never registered, or passing null, does nothing.
     */
    public void unRegisterCallback(BaseDownloadExitCallBack callBack) {
        if (callBack != null && mDownloadExitCallBacks.contains(callBack)) {
            mDownloadExitCallBacks.remove(callBack);
        }
    }

    public static DownloadService getInstance() {
        return mInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mLocalBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes this instance for the static helpers before any engine callback can arrive.
        mInstance = this;
        mMultiThreadsCallback = this;
        mContext = this;

        mIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.common_ic_launcher );

        // A dedicated looper thread keeps engine commands off the main thread, where
        // onStartCommand runs.
        HandlerThread thread = new HandlerThread("DownloadService");
        thread.start();

        mNotificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        // The notifications below are posted on this channel, so it must exist first.
        BrowserDownloadManager.getInstance().createNotificationChannel();

        // getLooper blocks until the thread has created its looper, so the handler below is never
        // built on a null looper.
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        //初始化
        Message.obtain(mServiceHandler, 17, null).sendToTarget();
        LogUtil.i("MintBrowserDownload","downloadservice is created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A missing intent (as on a sticky restart) or a missing extra leaves the action at -1,
        // and nothing is queued.
        int action = -1;
        if (intent != null) {
            action = intent.getIntExtra("service_action", -1);
        }

        if (action >= 0) {
            // The message code is the caller's action number itself, and the full extras bundle
            // travels as msg.obj for the handler to unpack.
            Message.obtain(mServiceHandler, action, intent.getExtras()).sendToTarget();
        }

        // START_STICKY asks the system to recreate the service after it is killed; it then calls
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //通知各个回调要退出 (over a copy: a callback unregisters itself while being told)
        for (BaseDownloadExitCallBack callBack : new ArrayList<>(mDownloadExitCallBacks)) {
            // Callbacks are told before the engine is paused and torn down, so they still see the
            // engine alive.
            callBack.onDownloadExit();
        }
        // All tasks are paused before the engine's own onDestroy, so no transfer is left running
        // once the engine lets go of this callback.
        MultiThreadsEngine.getInstance().pauseAllDownload();
        MultiThreadsEngine.getInstance().onDestroy(this);
        // Removes every notification this service posted, including the merged completion one.
        mNotificationManager.cancelAll();

        // Stops the background thread; messages still queued are dropped, so commands sent after
        // this point are not executed.
        mServiceLooper.quit();
        mServiceHandler = null;
        mInstance = null;
        LogUtil.e("MintBrowserDownload","downloadservice is destroy");

    }

    /**
     * Handler of incoming messages from clients.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.d("MintBrowserDownload", "DownloadService.handleMessage.msg===" + msg);
            // Message 17 from onCreate carries a null obj, so the defaults above apply to it.
            Bundle bundle = (Bundle) msg.obj;
            int taskId = -1;
            ArrayList<Integer> ids = null;
            boolean isAllowed = false;
            if (bundle != null) {
                taskId = bundle.getInt("id", -1);
                ids = bundle.getIntegerArrayList("download_id_list");
                isAllowed = bundle.getBoolean("in_mobile_can_download");
            }
            LogUtil.d("MintBrowserDownload", "DownloadService.handleMessage.msg.what===" + msg.what);
            switch (msg.what) {
                case 17:
                    // Gives the engine this service as context and the callback stored in
                    // onCreate, which is this same object.
                    MultiThreadsEngine.getInstance().init(DownloadService.this, mMultiThreadsCallback);
                    break;
                case 8:
                    MultiThreadsEngine.getInstance().startAllDownload();
                    break;
                case 3:
                    DownloadInfo downloadInfo = (DownloadInfo) bundle.getSerializable("download_item");
                    if (null != downloadInfo) {
                        // The engine receives the parent directory of the local path plus the file
                        // name separately; for example, "/sdcard/Download/a.apk" yields directory
                        // "/sdcard/Download".
                        MultiThreadsEngine.getInstance().startDownload(downloadInfo.getDownloadUrl(),
                                new File(downloadInfo.getLocalFilePath()).getParentFile(), downloadInfo.getFileName(),
                                downloadInfo.getUserAgent(), downloadInfo.getFileNameTail(), downloadInfo.getDownloadId(),
                                downloadInfo.getRerfer(),
                                downloadInfo.getMimeType(), downloadInfo.getCoverUrl());
                        // Reports a "start" event carrying the file extension, URL and local path
                        // once the engine call has returned.
                        DownloadManagerUtil.reportDownloadFiles("start",
                                FileNameUtils.getFileNameExtension(downloadInfo.getFileName()),
                                downloadInfo.getDownloadUrl(), downloadInfo.getLocalFilePath());
                    }
                    break;
                case 7:
                    MultiThreadsEngine.getInstance().pauseAllDownload();
                    break;
                case 4:
                    // A missing "id" extra leaves taskId at -1, and then no task is paused.
                    if (taskId >= 0) {
                        MultiThreadsEngine.getInstance().pauseDownload(taskId);
                    }
                    break;
                case 5:
                    // A single task id takes priority over the id list; the list is used only when
                    // "id" is absent or negative.
                    if (taskId >= 0) {
                        MultiThreadsEngine.getInstance().resumeDownload(taskId, isAllowed);
                    } else {
                        if (ids != null && ids.size() > 0) {
                            for (Integer integer : ids) {
                                // Each id is resumed separately, with the same mobile-network
                                // permission for every one.
                                MultiThreadsEngine.getInstance().resumeDownload(integer, isAllowed);
                            }
                        }
                    }
                    break;
                case 13:
                    List<DownloadInfo> list = (ArrayList) bundle.getSerializable("download_item_list");
                    for (DownloadInfo downloadInfo1 : list) {
                        // The task's old notification is cancelled before the engine restarts it,
                        // so a stale completed or failed notification does not remain.
                        cancelNotification(downloadInfo1.getDownloadId());
                        MultiThreadsEngine.getInstance().redownload(downloadInfo1.getDownloadId(), isAllowed);
                    }
                    break;
                case 18:
                    // Collects every task's info on the handler thread and broadcasts the list in
                    // a single intent.
                    List<DownloadTaskInfo> taskinfos = MultiThreadsEngine.getInstance().getAllTasksInfos();
                    onUpdateTaskinfos(taskinfos);
                    break;
                case 6:
                    boolean clear = bundle.getBoolean("is_clear_download", false);
                    boolean deleteFile = bundle.getBoolean("is_delete_file", false);
                    // As with resume, a single id takes priority; otherwise the whole list is
                    // handed to the engine in one call.
                    if (taskId >= 0) {
                        MultiThreadsEngine.getInstance().deleteDownloadRecord(taskId, deleteFile);
                    } else {
                        if (ids != null && ids.size() > 0) {
                            MultiThreadsEngine.getInstance().deleteDownloadRecord(ids, deleteFile);
                        }
                    }
                    break;
                case 16:
                    MultiThreadsEngine.getInstance().startAllDownload(false);
                    break;
                default:
                    break;
            }
        }
    }

    public void reportTaskError(Context context, String id) {
        // Routes the request through onStartCommand like any other action, so it reaches the
        // handler as message 14.
        context.startService(new Intent(context, DownloadService.class)
                .putExtra("service_action", 14)
                .putExtra("id", id));
    }

    public static boolean isDownloading() {
        // Needs a live service as well as an engine that reports activity; with no service it is
        // always false.
        return mInstance != null && MultiThreadsEngine.getInstance().isDownloading();
    }

    public static int getDownloadStatus(int taskId) {
        // Asks the engine directly without going through the handler, so it can be called from any
        // thread.
        DownloadTaskInfo taskInfo = MultiThreadsEngine.getInstance().getDownloadTaskInfo(taskId);
        if (null != taskInfo) {
            return taskInfo.getDownloadStatus();
        } else {
            // Returned when the engine has no task with this id; updateNotificationInfo treats
            // status 6 as a case in which the notification is cancelled.
            return 6;
        }
    }

    /**
     * Clients that bind receive this object and call getService to get the running instance;
     * binding does not go through the handler.
     */
    public class LocalBinder extends Binder {
        DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Builds and posts, or cancels, the notification for one task, choosing the action by the
     * task's status; called from nearly every engine callback.
     */
    private void updateNotificationInfo(DownloadTaskInfo taskInfo) {
        if (taskInfo == null) {
            return;
        }
        int percent = 0;
        if (taskInfo != null && taskInfo.mFileSize > 0) {
            // Integer percent of bytes received over file size; for example, 512 of 2048 bytes
            // gives 512 * 100 / 2048 = 25. A size of 0 or less keeps it at 0.
            percent += (int) (taskInfo.getDownloadTotalSize() * 100 / taskInfo.mFileSize);
        }
        LogUtil.i("MintBrowserDownload", "Downloadservice.updateNotification : task id " + taskInfo.id + ",task status :" +
                DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus) + " progress = :" + percent);

        // Values outside 0 to 100 are logged and clamped; a total above the file size, for example
        // 3000 of 2048, would otherwise give 146.
        if (percent > 100) {
            LogUtil.e("MintBrowserDownload", String.format("ownloadService.updateNotificationInfo()" +
                            "  : Task %d, Task download progress %d  download size [%d, %d]",
                    taskInfo.id, percent, taskInfo.getDownloadTotalSize(), taskInfo.mFileSize));
            percent = 100;
        } else if (percent < 0) {
            LogUtil.e("MintBrowserDownload", String.format("ownloadService.updateNotificationInfo()" +
                            "  : Task %d, Task download progress %d  download size [%d, %d]",
                    taskInfo.id, percent, taskInfo.getDownloadTotalSize(), taskInfo.mFileSize));
            percent = 0;
        }
        // A full byte count on a task that is not completed gets no notification at all, so the
        // progress bar is never shown at 100% for an unfinished or failed task.
        if(percent == 100 && !taskInfo.isCompleted()){ //进度为100但任务未完成时取消通知、不更新UI
            cancelNotification(taskInfo.id);
            LogUtil.e("MintBrowserDownload", "DownloadService.updateNotificationInfo : " +
                   "task has download 100% but task status is error so cancel notification");
            return;
        }

        // The time string is handed to the system builder, while the notification's own timestamp
        // comes from setWhen below; both use the task's creation time.
        String time = UiUtils.makeNotificationWhenString(taskInfo.mCreateTime);
        // sp is fixed at 0, so the system-style builder is the one that runs.
        int sp = 0;
        Notification.Builder builder = new Notification.Builder(mContext);
        switch (sp) {
            case 0:
                buildSystemNotificationBuilder(taskInfo, time, builder, percent);
                break;
            case 1:
                buildCustomNotificationBuilder(taskInfo, builder, percent);
                break;
            default:
                break;
        }
        builder.setWhen(taskInfo.mCreateTime);
        builder.setSmallIcon(R.drawable.notification_small_icon_download);
        // Only a task in status 1 with partial progress is made ongoing, so the user cannot swipe
        // it away while bytes are still arriving.
        if (percent > 0 && percent < 100 && taskInfo.mDownloadStatus == 1) {
            builder.setOngoing(true);
        }

        Intent intent = IntentUtils.getDownloadIntent(mContext);
        // The task id serves as the request code, so each task gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes it on every update instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, taskInfo.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            builder.setChannelId("com.happy.browser.download");
        }
        Notification notification;
        switch (taskInfo.mDownloadStatus) {
            case 1:
            case 4:
                notification =  null;
                // A failing build is swallowed, and the method returns without posting anything.
                try{
                    notification =  builder.build();
                }catch (Exception e){
                    //no action
                }
                if(notification == null){
                    return;
                }
                mNotificationManager.notify(taskInfo.id, notification);
                break;
            case 2:
            case 5:
            case 6:
                // These statuses only remove the task's notification.
                mNotificationManager.cancel(taskInfo.id);
                break;
            case 3:
                // The task's progress notification is removed first, so the completion notice is
                // posted fresh rather than updating the ongoing one.
                mNotificationManager.cancel(taskInfo.id);
                LogUtil.d("MintBrowserDownload", "DownloadService.STATUS_COMPLETED.downloadCompleteNumber===" + downloadCompleteNumber);
                notification =  null;
                try{
                    notification =  builder.build();
                }catch (Exception e){
                    //no action
                }
                if(notification == null){
                    return;
                }
                // Up to the merge threshold, the completion is posted under the task's own id and
                // remembered. Beyond it, the remembered single notice is cancelled and one notice
                // under id 100 is used. With the threshold at 1, the first completion shows alone
                // and the second replaces it with a merged notice counting 2.
                if (downloadCompleteNumber <= DOWNLOADMERGENUMBER) {
                    mNotificationManager.notify(taskInfo.id, notification);
                    cancleNotifyId = taskInfo.id;
                } else if (downloadCompleteNumber > DOWNLOADMERGENUMBER) {
                    mNotificationManager.cancel(cancleNotifyId);
                    mNotificationManager.notify(downloadCompleteNotifyId, notification);
                }
                break;
        }
    }

    /**
     * Fills title, text and progress for the standard notification layout according to the task's
     * status; other statuses get an empty text and the file name as title.
     */
    private void buildSystemNotificationBuilder(DownloadTaskInfo taskInfo, String time, Notification.Builder builder, int percent) {
        String title = taskInfo.getFileName();
        String content = "";
        if (taskInfo.mDownloadStatus == 3) {
            // Completed and failed notices disappear when tapped; the downloading one stays, with
            // a progress bar out of 100 and a percent label.
            builder.setAutoCancel(true);
            if (downloadCompleteNumber > DOWNLOADMERGENUMBER) {
                // Once completions are merged, the title becomes a plural string filled with the
                // completed count, as the merged notice stands for several files.
                title = getResources().getQuantityString(R.plurals.le_notification_download_completed, downloadCompleteNumber, downloadCompleteNumber);
            } else {
                title = taskInfo.getFileName();
            }
            content = mContext.getString(R.string.notification_download_completed);
        } else if (taskInfo.mDownloadStatus == 1) {
            content = mContext.getString(R.string.downloading);
            builder.setAutoCancel(false);
            builder.setProgress(100, percent, false);
            builder.setContentInfo(percent + "%");
        } else if (taskInfo.mDownloadStatus == 4) {
            content = mContext.getString(R.string.notification_download_failed);
            builder.setAutoCancel(true);
        }
        builder.setContentText(content);
        builder.setContentTitle(title);

        builder.setLargeIcon(mIconBitmap);
    }

    /**
     * Builds the same states into a custom RemoteViews layout, showing the progress bar, size and
     * speed only while downloading and the text line only when completed or failed.
     */
    private void buildCustomNotificationBuilder(DownloadTaskInfo taskInfo, Notification.Builder builder, int percent) {
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_custom_progress);
        String title = taskInfo.getFileName();
        String content = "";
        String size = "";
        String speed = "";
        // The current time is the default; while downloading it is replaced by the task's creation
        // time.
        String time = UiUtils.makeNotificationWhenString(System.currentTimeMillis());

        if (taskInfo.mDownloadStatus == 3) {
            content = mContext.getString(R.string.notification_download_completed);
            builder.setAutoCancel(true);
            contentView.setViewVisibility(R.id.custom_progressbar, View.GONE);
            contentView.setViewVisibility(R.id.tv_custom_percent, View.GONE);

            contentView.setViewVisibility(R.id.tv_custom_content, View.VISIBLE);
            if (downloadCompleteNumber > DOWNLOADMERGENUMBER) {
                title = mContext.getResources().getQuantityString(R.plurals.le_notification_download_completed, downloadCompleteNumber, downloadCompleteNumber);
            } else {
                title = taskInfo.getFileName();
            }

        } else if (taskInfo.mDownloadStatus == 1) {
            content = mContext.getString(R.string.downloading);
            builder.setAutoCancel(false);
            contentView.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);
            contentView.setViewVisibility(R.id.tv_custom_percent, View.GONE);
            contentView.setViewVisibility(R.id.tv_custom_content, View.GONE);
            contentView.setViewVisibility(R.id.tv_custom_size, View.VISIBLE);
            contentView.setViewVisibility(R.id.tv_custom_speed, View.VISIBLE);

            time = UiUtils.makeNotificationWhenString(taskInfo.mCreateTime);
            speed = UiUtils.makeDownloadSpeedString(taskInfo.getDownloadSpeed());
            // Shows received bytes over total file size, formatted by UiUtils.
            size = UiUtils.makeByteSizeString(taskInfo.getDownloadTotalSize(), false) + " / " + UiUtils.makeByteSizeString(taskInfo.getDownloadFileSize(), true);

        } else if (taskInfo.mDownloadStatus == 4) {
            content = mContext.getString(R.string.notification_download_failed);
            builder.setAutoCancel(true);
            contentView.setViewVisibility(R.id.custom_progressbar, View.GONE);
            contentView.setViewVisibility(R.id.tv_custom_percent, View.GONE);

            contentView.setViewVisibility(R.id.tv_custom_content, View.VISIBLE);
        }

        contentView.setTextViewText(R.id.tv_custom_title, title);
        contentView.setTextViewText(R.id.tv_custom_content, content);
        contentView.setTextViewText(R.id.tv_custom_percent, percent + "%");
        contentView.setProgressBar(R.id.custom_progressbar, 100, percent, false);
        contentView.setImageViewResource(R.id.custom_icon, R.drawable.common_ic_launcher );
        contentView.setTextViewText(R.id.tv_custom_size, size);
        contentView.setTextViewText(R.id.tv_custom_speed, speed);
        contentView.setTextViewText(R.id.tv_custom_time, time);

        //通知设置自定义视图
        builder.setContent(contentView);
    }

    /**
     * Looks up the NotificationManager on each call instead of using the field, so it also works
     * where the field has not been set.
     */
    private void cancelNotification(int id) {
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }

    /**
     * Clears whichever completion notice is visible, either the merged one or the last single one,
     * then resets the count and the list of counted ids so that later completions start again at
     * one.
     */
    public void updataNotification() {
        if (mNotificationManager != null) {
            if(downloadCompleteNumber>DOWNLOADMERGENUMBER){
                mNotificationManager.cancel(downloadCompleteNotifyId);
            }else{
                mNotificationManager.cancel(cancleNotifyId);
            }
            downloadCompleteNumber = UPDATANOTIFICATIONNUMBER;
            setNotificationSubscript(downloadCompleteNumber);
            reDownloadList.clear();
        }

    } 

    public void setNotificationSubscript(int number){

    }

    //-------------------------------------------Multi Threads Download Callback--------------------------
    @Override
    public void onProgress(DownloadTaskInfo taskInfo) {
        LogUtil.i("MintBrowserDownload","Downloadservice.onProgress : task id " + taskInfo.id + ",task status :" +
                DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus) );
        updateNotificationInfo(taskInfo);
    }

    @Override
    public void onCompleted(DownloadTaskInfo taskInfo) {
        LogUtil.i("MintBrowserDownload","Downloadservice.onCompleted : task id " + taskInfo.id + ",task status :" +
                DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus) );
        // The id is checked first, so a task that completes again does not raise the count. The
        // count rises before updateNotificationInfo so that the notification sees the new number.
        if (!reDownloadList.contains(taskInfo.getId())) {
            downloadCompleteNumber++;
            reDownloadList.add(taskInfo.getId());
        }

        updateNotificationInfo(taskInfo);

        // 广播状态
        Intent intent = new Intent("com.android.browser.download.status");
        // Receivers tell the event apart by these extras; a completion carries the status, error
        // code, size, path and resume support, but no byte progress.
        intent.putExtra("download_status", taskInfo.getDownloadStatus());
        intent.putExtra("error_code", taskInfo.getError());
        intent.putExtra("total_size", taskInfo.mFileSize);
        intent.putExtra("id", taskInfo.getId());
        intent.putExtra("localuri", taskInfo.mLocalFilePath);
        intent.putExtra("continue_download", taskInfo.isSupportConDownload);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        //显示下载完成的view
        DownloadManagerUtil.showDownloadCompletedView(mContext, taskInfo.mLocalFilePath);
        //数据上报
        DownloadManagerUtil.reportDownloadFiles("success",
                FileNameUtils.getFileNameExtension(taskInfo.getFileName()), taskInfo.getDownloadUrl(), taskInfo.mLocalFilePath);
    }

    @Override
    public void onSpeed(DownloadTaskInfo taskInfo) {
        // 广播状态
        Intent intent = new Intent("com.android.browser.download.status");
        intent.putExtra("downloaded_size", taskInfo.getDownloadTotalSize());
        intent.putExtra("total_size", taskInfo.mFileSize);
        intent.putExtra("id", taskInfo.getId());
        intent.putExtra("filename", taskInfo.mFileName);
        intent.putExtra("localuri", taskInfo.mLocalFilePath);
        intent.putExtra("continue_download", taskInfo.isSupportConDownload);
        // Always false here; receivers get the flag on every speed broadcast.
        intent.putExtra("redirect", false);
        intent.putExtra("download_speed", taskInfo.getDownloadSpeed());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onError(DownloadTaskInfo taskInfo) {
        LogUtil.i("MintBrowserDownload","Downloadservice.onError : task id " + taskInfo.id + ",task status :" +
                DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus) );
        // The notification is updated before the broadcast, as in the other status callbacks.
        updateNotificationInfo(taskInfo);
        // 广播状态
        Intent intent = new Intent("com.android.browser.download.status");
        intent.putExtra("download_status", taskInfo.getDownloadStatus());
        intent.putExtra("downloaded_size", taskInfo.getDownloadTotalSize());
        intent.putExtra("error_code", taskInfo.getError());
        intent.putExtra("total_size", taskInfo.mFileSize);
        intent.putExtra("continue_download", taskInfo.isSupportConDownload);
        intent.putExtra("id", taskInfo.getId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onStart(DownloadTaskInfo taskInfo) {
        LogUtil.i("MintBrowserDownload","Downloadservice.onStart : task id " + taskInfo.id + ",task status :" +
                DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus) );
        // Start, pause and delete events all update the notification, then send the same set of
        // extras.
        updateNotificationInfo(taskInfo);

        // 广播状态
        Intent intent = new Intent("com.android.browser.download.status");
        intent.putExtra("download_status", taskInfo.getDownloadStatus());
        intent.putExtra("downloaded_size", taskInfo.getDownloadTotalSize());
        intent.putExtra("error_code", taskInfo.getError());
        intent.putExtra("total_size", taskInfo.mFileSize);
        intent.putExtra("continue_download", taskInfo.isSupportConDownload);
        intent.putExtra("id", taskInfo.getId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onPause(DownloadTaskInfo taskInfo) {
        LogUtil.i("MintBrowserDownload","Downloadservice.onPause : task id " + taskInfo.id + ",task status :" +
                DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus) );
        updateNotificationInfo(taskInfo);
        Intent intent = new Intent("com.android.browser.download.status");
        intent.putExtra("download_status", taskInfo.getDownloadStatus());
        intent.putExtra("downloaded_size", taskInfo.getDownloadTotalSize());
        intent.putExtra("error_code", taskInfo.getError());
        intent.putExtra("total_size", taskInfo.mFileSize);
        intent.putExtra("continue_download", taskInfo.isSupportConDownload);
        intent.putExtra("id", taskInfo.getId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onDeleted(DownloadTaskInfo taskInfo) {
        LogUtil.i("MintBrowserDownload","Downloadservice.onDeleted : task id " + taskInfo.id + ",task status :" +
                DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus) );
        updateNotificationInfo(taskInfo);
        Intent intent = new Intent("com.android.browser.download.status");
        intent.putExtra("download_status", taskInfo.getDownloadStatus());
        intent.putExtra("downloaded_size", taskInfo.getDownloadTotalSize());
        intent.putExtra("error_code", taskInfo.getError());
        intent.putExtra("total_size", taskInfo.mFileSize);
        intent.putExtra("continue_download", taskInfo.isSupportConDownload);
        intent.putExtra("id", taskInfo.getId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onAdded(DownloadTaskInfo taskInfo) {
        // Status 8 in the broadcast marks a newly added task, and the task object itself is
        // attached for the receiver.
        updateNotificationInfo(taskInfo);
        Intent intent = new Intent("com.android.browser.download.status");
        intent.putExtra("download_status", 8);
        intent.putExtra("id", taskInfo.getId());
        intent.putExtra("download_task_item", taskInfo);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void onUpdateTaskinfos(List<DownloadTaskInfo> taskinfos) {
        // 广播状态
        Intent intent = new Intent("com.android.browser.download.status");
        // The cast requires the engine to return an ArrayList; any other List implementation would
        // throw ClassCastException here.
        intent.putExtra("download_item_list", (ArrayList)taskinfos);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onNetWorkInMobile(DownloadTaskInfo taskInfo){
        LogUtil.i("MintBrowserDownload","Downloadservice.onNetWorkInMobile : task id " + taskInfo.id + ",task status :" +
                DownloadTaskInfo.statusToString(taskInfo.mDownloadStatus) );
        // 广播状态
        Intent intent = new Intent("com.android.browser.download.status");
        intent.putExtra("network_in_mobile", true);
        intent.putExtra("download_status", taskInfo.getDownloadStatus());
        intent.putExtra("total_size", taskInfo.mFileSize);
        intent.putExtra("downloaded_size", taskInfo.getDownloadTotalSize());
        intent.putExtra("id", taskInfo.getId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onRecoverDownload(List<DownloadTaskInfo> taskInfos){
        // Recovered tasks lose any leftover notification before the engine resumes them.
        for (DownloadTaskInfo taskInfo : taskInfos) {
            cancelNotification(taskInfo.id);
        }
    }

    @Override 
    public void onNetworkStateChange(ConcurrentLinkedQueue<Integer> concurrentLinkedQueue, int currentNetWorkState){
        LogUtil.i("MintBrowserDownload","Downloadservice.onNetworkStateChange : currentNetWorkState " +
                currentNetWorkState  +",networkChangeStatus :" + concurrentLinkedQueue );
        Intent intent = new Intent("com.android.browser.download.status");
        // State 2 has no break, so it adds the id queue and then also the no-wifi flag of state 0;
        // any other state sends the broadcast with no extras.
        switch (currentNetWorkState){
            case 2:
                intent.putExtra("download_id_list", concurrentLinkedQueue);
            case 0:
                intent.putExtra("wifi_no_connection", true);
                break;
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}

/*
 * Starts downloads of detected videos and images from an activity. Each public entry point first
 * asks for permission to write to external storage through PermissionHelper when the activity is a
 * PermissionDelegate; otherwise it runs at once. The deferred step then checks the permission and
 * the storage state again with checkDownloadEnable before doing anything. Videos go through
 * DownloadVideoDialogFragment and are queued with BrowserDownloadManager only from the dialog's
 * path callback, while images are queued at once under a guessed file name. Both paths report the
 * download through JSDownloaderHelper and set the default browser guide flag in KVPrefs.
 */
package org.android.chrome.browser.jsdownloader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.util.LogUtil;
import calvovia.common.util.PermissionUtil;
import calvovia.common.util.SafeToast;
import calvovia.common2.provider.KVPrefs;
import calvovia.download2.manager.BrowserDownloadManager;
import calvovia.permission.PermissionDelegate;
import calvovia.permission.PermissionHelper;

import java.io.File;
import java.util.List;

import miui.support.app.AlertDialog;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.download.DownloadDialogFragment;
import org.android.chrome.browser.download.DownloadHandler;
import org.android.chrome.browser.jsdownloader.youtubeDl.FormatEx;

public class JSDownloadHandler {
    /**
     * Labels for the caller, passed as the source argument of onDownloadVideoStart.
     */
    public static final String SOURCE_WEB = "source_web";
    public static final String SOURCE_LIST = "youtube_list";
    public static final String SOURCE_DETAIL = "youtube_detail";

    public static void onDownloadVideoStart(@NonNull final Activity activity,
                                            @NonNull List<JSDownloaderInfo> infoList, final String source) {
        if (activity instanceof PermissionDelegate) {
            PermissionHelper.handlePermissionAndRun(activity,
                    ((PermissionDelegate) activity).getPermissionDelegate(),
                    new Runnable() {
                        @Override
                        public void run() {
                            onDownloadVideoStartInRunnable(activity, infoList, source);
                        }
                    }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            onDownloadVideoStartInRunnable(activity, infoList, source);
        }
    }

    /**
     * Returns false after telling the user what is wrong. A toast is shown when storage permission
     * is missing on API 23 and above, where it is granted at runtime. An alert is shown when
     * external storage is not mounted: a shared state, meaning the card is exported over USB, gets
     * a busy message, and any other state gets a missing card message that includes name.
     */
    private static boolean checkDownloadEnable(@NonNull Activity activity, @NonNull String name) {
        if (Build.VERSION.SDK_INT > 22 && !PermissionUtil.checkStoragePermission(activity)) {
            SafeToast.makeText(activity, R.string.storage_permission_request_toast,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        String status = Environment.getExternalStorageState();
        int title;
        String message;
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            if (status.equals(Environment.MEDIA_SHARED)) {
            /* SD card unavailable */
                message = activity.getString(R.string.download_sdcard_busy_dlg_msg);
                title = R.string.download_sdcard_busy_dlg_title;
            } else {
            /* SD card missing or something wrong. */
                message = activity.getString(R.string.download_no_sdcard_dlg_msg, name);
                title = R.string.download_no_sdcard_dlg_title;
            }
            new AlertDialog.Builder(activity).setTitle(title)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return false;
        }
        return true;
    }


    private static void onDownloadVideoStartInRunnable(@NonNull final Activity activity,
                                                       @NonNull List<JSDownloaderInfo> infoList, String source) {
        // An empty list stops here; otherwise the first entry's name is used only in the storage
        // error message.
        if (infoList.size() < 1) {
            return;
        } else if (!checkDownloadEnable(activity, infoList.get(0).getName())) {
            return;
        }
        appDownloadVideoStartInRunnable(activity, infoList, BrowserSettings.getInstance().getDownLoadPath(), source);
        // Set once the dialog has been requested, before the user confirms any download.
        KVPrefs.setShowDefaultBrowserGuideForDownload(true);
    }


    private static void appDownloadVideoStartInRunnable(@NonNull final Activity activity,
                                                        @NonNull final List<JSDownloaderInfo> infoList,
                                                        @NonNull String downLoadPath, String source) {
        // No cookie is sent for these downloads.
        final String cookie = null;
        DownloadVideoDialogFragment f = DownloadVideoDialogFragment.newInstance(downLoadPath, cookie, infoList);
        f.setOnPathSetListener(new DownloadDialogFragment.OnPathSetListener() {
            // Runs when the user confirms the dialog. For a list, the chosen format comes from the
            // dialog and is null if nothing was selected; for one entry, the only item is used.
            @Override
            public void onPathSet(DownloadDialogFragment dialog, String downPath, String filename, long contentLength, boolean justUrlEditing) {
                JSDownloaderInfo jsDownloaderInfo = null;
                if (infoList.size() > 1 && dialog instanceof DownloadVideoDialogFragment) {
                    jsDownloaderInfo = ((DownloadVideoDialogFragment) dialog).getSelectedDownloadInfo();
                } else {
                    jsDownloaderInfo = infoList.get(0);
                }
                if (jsDownloaderInfo == null) {
                    LogUtil.e("JSDownload", "jsDownloaderInfo is null!");
                    return;
                }
                long length = -1;
                // A non-positive length from the dialog falls back to the item's own size. The
                // result only feeds the reported size, so the report shows unknown when both
                // values are zero or negative.
                if (contentLength <= 0) {
                    length = jsDownloaderInfo.getSize();
                } else {
                    length = contentLength;
                }
                // The destination is built from the directory and file name returned by the
                // dialog, so edits the user made to either take effect.
                BrowserDownloadManager.getInstance().startExcute2(activity, jsDownloaderInfo.getUrl(), null, null, null, null, 0, new File(downPath, filename).getPath(), filename);

                JSDownloaderHelper.reportJSDownloaderDetail(jsDownloaderInfo.getUrl(),
                        jsDownloaderInfo.getDomain(), getFileSize(activity, length),
                        jsDownloaderInfo.getTypeName(), "video", downPath);
                if (jsDownloaderInfo.getFileType() == FileType.YOUTUBE) {
                    FormatEx fx = (FormatEx) jsDownloaderInfo;
                    String name = fx.getName();
                    if (!TextUtils.isEmpty(name) && name.contains(".")) {
                        name = name.substring(0, name.lastIndexOf("."));
                    }
                }

            }
        });

        // Showing the fragment on an activity that is finishing or destroyed would fail, so the
        // dialog is skipped in that case.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            f.show(activity.getFragmentManager(), "jsdialog");
        }


    }


    /**
     * Formats a positive byte count with the platform Formatter, for example 2048 as about 2 kB;
     * zero or a negative value gives unknown.
     */
    private static String getFileSize(@NonNull Context context, long size) {
        String fileSize = "unknown";
        if (size > 0) {
            fileSize = Formatter.formatFileSize(context.getApplicationContext(), size);
        }

        return fileSize;
    }


    /**
     * Downloads the image at the given url into the download directory.
     *
     * @param activity
     * @param imageUrl
     * @param domain
     */

    public static void onDownloadImageStart(@NonNull final Activity activity,
                                            @NonNull final String imageUrl, final String domain) {
        if (activity instanceof PermissionDelegate) {
            PermissionHelper.handlePermissionAndRun(activity,
                    ((PermissionDelegate) activity).getPermissionDelegate(),
                    new Runnable() {
                        @Override
                        public void run() {
                            onDownloadImageStartInRunnable(activity, imageUrl, domain);
                        }
                    }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

        } else {
            onDownloadImageStartInRunnable(activity, imageUrl, domain);
        }
    }


    /**
     * No dialog is shown here. The file name is guessed from the URL alone because the content
     * disposition and MIME type are null, and the file goes straight into the configured download
     * directory. The reported size is unknown and the type is null.
     */
    private static void onDownloadImageStartInRunnable(@NonNull final Activity activity,
                                                       @NonNull final String imageUrl, final String domain) {
        if (!checkDownloadEnable(activity, imageUrl)) {
            return;
        }
        String contentDisposition = null;
        String mimeType = null;
        String filename = DownloadHandler.guessImageFileName(imageUrl, contentDisposition, mimeType);
        String downLoadPath = BrowserSettings.getInstance().getDownLoadPath();
        File destFile = new File(downLoadPath, filename);
        BrowserDownloadManager.getInstance().startExcute2(activity, imageUrl, null, null, null, null, 0, destFile.getPath(), filename);

        JSDownloaderHelper.reportJSDownloaderDetail(imageUrl, domain, "unknown",
                null, "photo", downLoadPath);
        KVPrefs.setShowDefaultBrowserGuideForDownload(true);
    }

}

/*
 * Static helpers for the download screens: resolving a download's local file name from a
 * DownloadManager cursor, opening a finished download, showing a completion toast and sending
 * download analytics events. Opening a download first routes streaming or video items to the
 * detail screen. It then probes the local file, and if that file cannot be opened it shows a
 * dialog whose buttons delete or redownload the item through BrowserDownloadManager. Readable
 * videos and pictures go to the detail screen, and other files are handed to another app with an
 * ACTION_VIEW intent.
 */
package calvovia.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import calvovia.common.util.SafeToast;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.utils.DetailUtils;
import calvovia.common2.utils.DeviceUtils;
import calvovia.common2.utils.IntentUtils;
import calvovia.download2.DownloadInfo;
import calvovia.download2.manager.BrowserDownloadManager;
import calvovia.privatefolder.PrivateFolderActivity;
import calvovia.privatefolder.PrivateFolderUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManagerUtil {

    private DownloadManagerUtil() {

    }

    public static String getDownloadLocalFileName(Cursor cursor,
            int fileNameColumnId, int localUriColumnId) {
        String filename = null;
        if (cursor != null) {
            if (DeviceUtils.isNBehaviorEnabled()) {
                String fileNamePart = cursor.getString(localUriColumnId);
                if (fileNamePart != null) {
                    try {
                        filename = new URI(fileNamePart).getPath();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                filename = cursor.getString(fileNameColumnId);
            }
        }
        return filename;
    }

    /**
     * Delete button handler: removes only this item's download id, passing true as the third
     * removeDownloads argument.
     */
    private static DialogInterface.OnClickListener getDeleteClickHandler(final Context mContext,
            final DownloadInfo item) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<Integer> deleteDownloadInfoList = new ArrayList<Integer>();
                deleteDownloadInfoList.add(item.getDownloadId());
                BrowserDownloadManager.getInstance().removeDownloads(mContext,
                        deleteDownloadInfoList, true);
            }
        } ;

    }

    /**
     * Retry button handler: hands this single item to redownload as a one-element list.
     */
    private static DialogInterface.OnClickListener getRestartClickHandler(final Context mContext,
            final DownloadInfo item) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
                downloadInfos.add(item);
                BrowserDownloadManager.getInstance().redownload(mContext, downloadInfos);
            }
        };
    }

    private static void showFailedDialog(Context mContext, DownloadInfo item, int titleId,
            String message) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(mContext).
                        setTitle(mContext.getString(titleId)).
                        setMessage(message).
                        setNegativeButton(R.string.download_delete_download,
                                getDeleteClickHandler(mContext, item)).
                        setPositiveButton(R.string.download_retry_download,
                                getRestartClickHandler(mContext, item));

        // Only an Activity can host the dialog, and one that is finishing or destroyed cannot show
        // a window. In every other case nothing is shown.
        if (mContext instanceof Activity) {
            Activity act = (Activity)mContext;
            if (!act.isFinishing() && !act.isDestroyed()) {
                builder.show();
            }
        }
    }

    /**
     * Uses 3 as the type, which lets plain videos skip the first detail-screen branch and be
     * opened from their local file instead.
     */
    public static void openCurrentDownloaded(Context mContext, DownloadInfo item) {
        openCurrentDownloaded(mContext, item, 3);
    }

    public static void openCurrentDownloaded(Context mContext, DownloadInfo item, int type) {
        Uri path;
        String scheme;
        try {
            // M3u8 items always, and videos whenever type is not 3, open the detail screen with
            // the download URL and skip the local-file check entirely.
            if (DownloadUtils.isM3u8(item.getMimeType())
                || (DownloadUtils.isVideo(item.getMimeType()) && type != 3)) {
                DetailUtils.showDetailActivity((Activity)mContext, item.getDownloadUrl(),
                        item.getMimeType());

                return;
            }

            path = Uri.parse(Uri.fromFile(new java.io.File(item.getLocalFilePath())).toString());
            ContentResolver contentResolver = mContext.getContentResolver();
            // Opening and immediately closing a read descriptor checks that the file exists and is
            // readable. Any exception, here or above, leads to the file-missing dialog offering
            // delete or retry.
            contentResolver.openFileDescriptor(path, "r").close();
            if (null == path) {
                return;
            }

        } catch (Exception e) {
            showFailedDialog(mContext, item,
                    R.string.download_dialog_file_missing_title,
                            mContext.getString(R.string.download_dialog_file_missing_body));
            return;
        }
        try {
            // Readable videos and pictures are shown in-app by local path rather than by an
            // external viewer.
            if (DownloadUtils.isVideo(item.getMimeType())
                    || DownloadUtils.isPicture(item.getMimeType())) {
                DetailUtils.showDetailActivity((Activity) mContext, item.getLocalFilePath(),
                        item.getFileName(), item.getMimeType());
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            scheme = path.getScheme();
            if (DeviceUtils.isNBehaviorEnabled() && "file".equals(scheme)) {
                String authority = "com.happy.browser.fileprovider";
                File file = new File(path.getPath());
                Uri apkUri = FileProvider.getUriForFile(mContext,
                        authority, file);
                intent.setDataAndType(apkUri, item.getMimeType());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(path, item.getMimeType());
            }
            String nameFile = item.getFileName();
            if (!TextUtils.isEmpty(nameFile)) {
                intent.putExtra("display_name", nameFile);
            }
            // setFlags replaces every flag set so far, so the read grant is included again
            // alongside NEW_TASK, which starting from a non-Activity context requires.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
        } catch (Exception e) {
            // No application can open this file
            int title = R.string.download_no_application_title;
            SafeToast.makeText(mContext, title, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collects the local paths of the picture items only, in list order, and opens the image
     * viewer at the current item's place among them. For example, items [picture A, video, picture
     * B] with B current give paths [A, B] and position 1. If no path matches, the viewer starts at
     * 0, and with duplicate paths the last match wins.
     */
    public static void openImgDownloaded(Context ctxt,
            List<DownloadInfo> downloadInfoList, DownloadInfo currentDownloadInfo) {
        String path;
        int index = 0;
        int initPosition = 0;
        ArrayList<String> list = new ArrayList<String>();
        for (DownloadInfo info : downloadInfoList) {
            if (DownloadUtils.isPicture((info).getMimeType())) {
                path = info.getLocalFilePath();
                list.add(path);
                if (path.equals(currentDownloadInfo.getLocalFilePath())) {
                    initPosition = index;
                }
                index++;
            }
        }
        DetailUtils.showImageDetailActivity((Activity) ctxt, list, initPosition);
    }

    /**
     * Shows a long, tappable toast whose text depends on whether filePath lies in the private
     * folder. Tapping it cancels the toast and opens either the private folder screen or the
     * downloads screen.
     */
    public static void showDownloadCompletedView(
            final Context ctxt, final String filePath) {
        final boolean isPrivateFile = PrivateFolderUtils.isPrivateFile(filePath);
        final TextView view = (TextView) View.inflate(ctxt, R.layout.custom_toast_text, null);
        view.setBackgroundResource(R.drawable.custom_toast_bg);
        view.setText(Html.fromHtml(ctxt.getString(isPrivateFile ? R.string.download_completed_private_tips
                : R.string.download_completed_tips)));
        final Toast toast = SafeToast.makeView(ctxt, view, Toast.LENGTH_LONG);
        view.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View viewList) {
                  toast.cancel();
                  Intent i = null;
                  if (isPrivateFile) {
                      i = new Intent(ctxt,PrivateFolderActivity.class);
                  } else {
                      i = IntentUtils.getDownloadIntent(ctxt);
                  }
                  // Starting an activity from a non-Activity context requires
                  // FLAG_ACTIVITY_NEW_TASK.
                  if (!(ctxt instanceof Activity)) {
                      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  }
                  ctxt.startActivity(i);
              }
        });
        toast.show();
    }

    public static void reportDownloadPageOp(String op, String page, Activity activity){
        reportDownloadPageOp(op, page, null, activity);
    }

    /**
     * Sends a download_page_op event with op, page and, only when non-empty, the url. Its type is
     * "privacy" when called from PrivateFolderActivity and "general" otherwise.
     */
    public static void reportDownloadPageOp(String op, String page, String url, Activity activity){
        Map<String, String> params = new HashMap<String, String>();
        params.put("op", op);
        params.put("page", page);
        if(!TextUtils.isEmpty(url)){
            params.put("url", url);
        }

        String type = "general";
        if(activity instanceof PrivateFolderActivity)
            type = "privacy";
        params.put("type", type);
        BrowserReportUtils.report("download_page_op", params);
    }

    /**
     * Sends a download_files event whose type is "privacy" when filePath is a private-folder file
     * and "general" otherwise; url and suffix are put in as given.
     */
    public static void reportDownloadFiles(String op, String suffix, String url, String filePath){
        Map<String, String> params = new HashMap<String, String>();
        params.put("op", op);
        params.put("suffix", suffix);
        params.put("url", url);
        String type = "general";
        if(PrivateFolderUtils.isPrivateFile(filePath))
            type = "privacy";
        params.put("type", type);
        BrowserReportUtils.report("download_files", params);
    }
}

/*
 * Handles what follows a system DownloadManager download and offers helpers around it.
 * handleDownloadComplete looks the download up through DownloadManagerInfo.find, then either shows
 * a completion toast or, for an .apk file, passes its local URI to install, which starts the
 * package installer. restart re-queues a download by calling a DownloadManager method located by
 * reflection. DownloadManagerInfo copies one DownloadManager row into plain fields, with find
 * running the query and query reading the columns.
 */
package miui.globalbrowser.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;

import miui.globalbrowser.common.reflect.JavaReflect;
import miui.globalbrowser.common.util.LogUtil;
import miui.globalbrowser.common_business.utils.DeviceUtils;

public class DownloadInstallManager {

    public static void handleDownloadComplete(final Context context, long downloadId) {
        DownloadManager dm = (DownloadManager) context.getSystemService(
                Context.DOWNLOAD_SERVICE);

        Uri downloadFileUri = null;
        Uri downloadRequestUri = null;

        // Any failure here, such as find returning null or a null local URI making Uri.parse
        // throw, is swallowed and leaves downloadFileUri null, which the check below turns into a
        // silent return.
        try {
            DownloadManagerInfo info = DownloadManagerInfo.find(context, downloadId);
            downloadFileUri = Uri.parse(info.localUri);
            downloadRequestUri = Uri.parse(info.netUri);
        } catch(Exception e) {

        }

        if (downloadFileUri == null) 
            return;

        // The suffix test is case-insensitive, so both a.apk and A.APK go to the installer;
        // anything else only gets a toast.
        if (!downloadFileUri.toString().toLowerCase().endsWith(".apk")) {
            Toast.makeText(context, R.string.download_complete, Toast.LENGTH_SHORT).show();
            return ;
        } else {
            DownloadInstallManager.install(context, downloadFileUri);
        }

    }

    public static boolean install(Context context, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (DeviceUtils.isNBehaviorEnabled()) {
                if ("file".equals(uri.getScheme())) {
                    String path = uri.getPath();
                    uri = FileProvider.getUriForFile(context, "com.happy.browser.fileprovider", new File(path));
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            // Added rather than set so the read grant above survives; the new-task flag lets
            // startActivity run from any Context, not only an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public static boolean restart(Context context, long downloadId) {
        try {
            // The method is looked up by name with a long[] parameter and invoked on the download
            // service with a one-element array holding downloadId; if lookup or call throws, the
            // error is logged and false returned.
            Method method = JavaReflect.ofDeclaredMethod(DownloadManager.class, "restartDownload",
                    long[].class);
            JavaReflect.invokeMethod(method, context.getSystemService(Context.DOWNLOAD_SERVICE),
                    new Object[] {
                        new long[] { downloadId }
                    });
            return true;
        } catch (Exception e) {
            LogUtil.e("DownloadInstallManager", "Resume download from DownloadManager failed - " +  e.toString());
            return false;
        }
    }

    public static class DownloadManagerInfo {
        public long id;
        public String localUri;
        public String netUri;
        public int currBytes;
        public int totalBytes;
        public String title;
        public int status;
        public int reason;
        public String downloadFilePath;

        /**
         * Returns null when the query throws, the cursor is null or it has no row for downloadId;
         * otherwise the first row is converted, and the cursor is closed either way.
         */
        public static DownloadManagerInfo find(Context context, long downloadId) {
            Cursor c = null;
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager dm = (DownloadManager) context.getSystemService(
                    Context.DOWNLOAD_SERVICE);
            try {
                c = dm.query(query);
            } catch (Exception e) {
                if (LogUtil.enable()) {
                  LogUtil.e("DownloadInstallManager", "Query download from DownloadManager failed - " +  e.toString());
                }
                return null;
            }

            try {
                if (c != null && c.moveToFirst()) {
                    return query(c);
                }
            } finally {
                if (c != null)
                    c.close();
            }
            return null;
        }

        /**
         * Reads the cursor's current row; getColumnIndexOrThrow throws IllegalArgumentException
         * when a column is missing, so an unsuitable cursor fails here instead of yielding partial
         * data. On SDK 11 and above the path column is COLUMN_LOCAL_FILENAME, below it the raw
         * file_path column.
         */
        private static DownloadManagerInfo query(Cursor cursor) {
            int idColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
            int titleColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE);
            int statusColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
            int reasonColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
            int bytesSoFarColumn = cursor.getColumnIndexOrThrow(
                   DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int totalSizeColumn = cursor.getColumnIndexOrThrow(
                   DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int localFileNameColumn = cursor.getColumnIndexOrThrow(
                    DownloadManager.COLUMN_LOCAL_URI);
            int uriColumn = cursor.getColumnIndexOrThrow(
                    DownloadManager.COLUMN_URI);
            int filePathColumn = cursor.getColumnIndexOrThrow(
                    Build.VERSION.SDK_INT >= 11 ? DownloadManager.COLUMN_LOCAL_FILENAME
                            : "file_path");

            DownloadManagerInfo info = new DownloadManagerInfo();
            info.id = cursor.getLong(idColumn);
            info.status = cursor.getInt(statusColumn);
            info.reason = cursor.getInt(reasonColumn);
            info.currBytes = cursor.getInt(bytesSoFarColumn);
            info.totalBytes = cursor.getInt(totalSizeColumn);
            info.localUri = cursor.getString(localFileNameColumn);
            info.netUri = cursor.getString(uriColumn);
            info.title = cursor.getString(titleColumn);
            // The path is resolved by DownloadManagerUtil, given both the path and the local URI
            // column indexes.
            info.downloadFilePath = DownloadManagerUtil.getDownloadLocalFileName(cursor, filePathColumn, localFileNameColumn);
            return info;
        }

        @Override
        public String toString() {
            return "id: " + id + "; status: " + status + "; reason: " + reason
                    + "; currBytes: " + currBytes + "; totalBytes: " + totalBytes
                    + "; path: " + downloadFilePath;
        }

    }
}

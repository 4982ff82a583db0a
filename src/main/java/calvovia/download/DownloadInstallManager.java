/*
 * Reacts to finished downloads and drives the platform DownloadManager and the package installer.
 * handleDownloadComplete looks up the finished row through DownloadManagerInfo.find, which reads
 * one cursor row into a plain snapshot object. It then either shows a toast for non-APK files or
 * passes the file URI to install, which starts the system installer activity. The pause, resume
 * and restart helpers call hidden DownloadManager methods by reflection, passing the ids as a long
 * array. The private helpers read label, icon and version from an APK file that is not installed,
 * and compare an installed versionCode against a given one.
 */
package calvovia.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.widget.Toast;

import calvovia.common.reflect.JavaReflect;
import calvovia.common.util.LogUtil;
import calvovia.common.util.SafeToast;
import calvovia.common2.utils.DeviceUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class DownloadInstallManager {

    private static final String TAG = "DownloadInstallManager";

    public static final int INSTALL_REPLACE_EXISTING = 0x00000002;


    public static void handleDownloadComplete(Context context, final long id) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri path = null;
        Uri uri =  null;
        try {
            // Any failure in this block leaves path null. That includes find returning null, which
            // makes the field access throw, and the caller then returns quietly.
            DownloadManagerInfo info = DownloadManagerInfo.find(context, id);
            path = Uri.parse(info.localUri);
            uri = Uri.parse(info.netUri);
        } catch (Exception e) {
            // Ignore.
        }
        if (path == null) {
            return ;
        }
        if (!path.toString().toLowerCase().endsWith(".apk")) {
            // 非apk文件只弹出下载完成提示
            SafeToast.makeText(context, R.string.download_complete,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        install(context, path);
    }

    /**
     * Snapshot of one DownloadManager row, copied out of the cursor so it stays usable after the
     * cursor is closed.
     */
    public static class DownloadManagerInfo {

        public long id;

        public int status;

        public int reason;

        public int currBytes;

        public int totalBytes;

        public String localUri;
        public String netUri;

        public String title;

        public String downloadFilePath;

        /**
         * The caller owns the cursor: it is read but not closed here. A null or closed cursor
         * gives an empty list.
         */
        public static ArrayList<DownloadManagerInfo> iterate(Cursor cursor) {
            ArrayList<DownloadManagerInfo> infos = new ArrayList<DownloadManagerInfo>();
            if (cursor != null && !cursor.isClosed()) {
                // Rewinds to before the first row so that every row is read, whatever position an
                // earlier reader left the cursor at.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    infos.add(query(cursor));
                }
            }
            return infos;
        }

        /**
         * Returns null when the query throws or matches no row. The cursor is closed in every case
         * once the query succeeds.
         */
        public static DownloadManagerInfo find(Context ctx, long id) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor;
            try {
                cursor = downloadManager.query(query);
            } catch (Exception e) {
                if (LogUtil.enable()) {
                    LogUtil.e(TAG,"Query download from DownloadManager failed - " + e.toString());
                }
                return null;
            }
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    return query(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Reads the row at the cursor's current position. getColumnIndexOrThrow throws
         * IllegalArgumentException if the cursor lacks any of these columns, so the cursor must
         * come from a DownloadManager query.
         */
        private static DownloadManagerInfo query(Cursor cursor) {
            int column_id = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
            int column_title = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE);
            int column_status = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
            int column_reason = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
            int column_curr_bytes = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int column_total_bytes = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int column_local_uri = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
            int column_net_uri = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI);
            // Before Honeycomb the local file column is looked up under the literal name
            // "file_path", because the COLUMN_LOCAL_FILENAME constant is used only from Honeycomb
            // on.
            int column_local_filename = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME):
                    cursor.getColumnIndexOrThrow("file_path");
            DownloadManagerInfo info = new DownloadManagerInfo();
            info.id = cursor.getLong(column_id);
            info.status = cursor.getInt(column_status);
            info.reason = cursor.getInt(column_reason);
            info.currBytes = cursor.getInt(column_curr_bytes);
            info.totalBytes = cursor.getInt(column_total_bytes);
            info.localUri = cursor.getString(column_local_uri);
            info.netUri = cursor.getString(column_net_uri);
            info.title = cursor.getString(column_title);
            // DownloadManagerUtil receives both column indexes so it can work out the file path
            // from the filename column or from the local URI.
            info.downloadFilePath = DownloadManagerUtil.getDownloadLocalFileName(cursor, column_local_filename, column_local_uri);
            return info;
        }

        @Override
        public String toString() {
            final StringBuilder result = new StringBuilder();
            result.append("id: ");
            result.append(id);
            result.append("; ");
            result.append("status: ");
            result.append(status);
            result.append("; ");
            result.append("reason: ");
            result.append(reason);
            result.append("; ");
            result.append("currBytes: ");
            result.append(currBytes);
            result.append("; ");
            result.append("totalBytes: ");
            result.append(totalBytes);
            result.append("; ");
            result.append("path: ");
            result.append(downloadFilePath);
            return result.toString();
        }
    }

    /**
     * 获取apk文件的应用信息
     * @param apkPath 文件路径
     */
    private static AppInfo getApkFileInfo(Context context, String apkPath) {
        // Uses reflection on the hidden PackageParser to parse the APK at apkPath. On any
        // exception, or on a null parse result or applicationInfo, it returns null.
        AppInfo appInfo1;
        try {
            Class<?> packageParserClazz = Class.forName("android.content.pm.PackageParser");
            Object packageParser = packageParserClazz.getConstructor(String.class).newInstance(apkPath);

            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();

            Method method = JavaReflect.ofDeclaredMethod(packageParserClazz, "parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
            // The trailing 0 is the flags argument of parsePackage. A null result means the
            // archive could not be parsed.
            Object packageParserObj = JavaReflect.invokeMethod(method, packageParser, new File(apkPath), apkPath, metrics, 0);
            if (packageParserObj == null) {
                return null;
            }
            Field appInfoField = JavaReflect.ofDeclaredField(packageParserObj.getClass(), "applicationInfo");
            Object appInfoObj = appInfoField.get(packageParserObj);
            if (appInfoObj == null) {
                return null;
            }
            ApplicationInfo appInfo = (ApplicationInfo) appInfoField.get(packageParserObj);

            // A fresh AssetManager is pointed at the APK so that its own resource ids, such as
            // icon and labelRes, resolve against the archive rather than against this app.
            Class assetMagCls = Class.forName("android.content.res.AssetManager");
            Object assetMag = assetMagCls.newInstance();

            method = JavaReflect.ofDeclaredMethod(assetMagCls, "addAssetPath", String.class);
            JavaReflect.invokeMethod(method, assetMag, apkPath);
            Class resCls = Resources.class;
            final Resources pRes = context.getResources();
            // The Resources object reuses the host's display metrics and configuration, so
            // drawables and strings are chosen for the current screen and locale.
            Constructor resCt = resCls.getConstructor(assetMag.getClass(), pRes.getDisplayMetrics().getClass(),
                    pRes.getConfiguration().getClass());
            Resources res = (Resources) resCt.newInstance(assetMag, pRes.getDisplayMetrics(), pRes.getConfiguration());

            appInfo1 = new AppInfo();
            if (appInfo != null) {
                // Zero means the manifest gives no resource for the icon or label, so that
                // property stays unset on the result.
                if (appInfo.icon != 0) {
                    Drawable icon = res.getDrawable(appInfo.icon); // 图标
                    appInfo1.setAppIcon(icon);
                }
                if (appInfo.labelRes != 0) {
                    String appName = (String) res.getText(appInfo.labelRes);
                    appInfo1.setAppName(appName);
                }
                appInfo1.setAppPackageName(appInfo.packageName);
                PackageManager pm = context.getPackageManager();
                // Version name and code come from the platform's archive parser rather than from
                // the reflected object. If it returns null, the version fields are left unset.
                PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    appInfo1.setAppVersionName(info.versionName);
                    appInfo1.setAppVersionCode(info.versionCode);
                }
                return appInfo1;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * * 判断当前应用程序处于安装状态 versionCode
     */
    private static boolean checkInstall(Context context, String packageName, int remoteVersionCodeInt) {
        //获取packagemanager
        PackageManager packageManager = context.getPackageManager();
        // Stays false when the package is not installed. getPackageInfo then throws
        // NameNotFoundException and no toast is shown.
        boolean isApkInfo = false;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            // Example: installed 120 against remote 118 gives true and the "new version" toast;
            // installed 100 against remote 118 gives false and the "update install" toast.
            if (packageInfo != null && packageInfo.versionCode >= remoteVersionCodeInt) {
                isApkInfo = true;
            } else if (packageInfo != null && packageInfo.versionCode < remoteVersionCodeInt) {
                isApkInfo = false;
            }

            if (packageInfo != null && packageInfo.versionCode >= remoteVersionCodeInt) {
                SafeToast.makeText(context, R.string.common_business_app_new_version, Toast.LENGTH_SHORT).show();
            } else if (packageInfo != null && packageInfo.versionCode < remoteVersionCodeInt) {
                SafeToast.makeText(context, R.string.common_business_app_update_install, Toast.LENGTH_SHORT).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isApkInfo;
    }

    /**
     * 跳转APK安装
     */
    public static boolean install(Context context, Uri path) {
        // Returns false instead of throwing on any error, for example when no activity handles the
        // intent or FileProvider cannot map the path.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (DeviceUtils.isNBehaviorEnabled()) {
                if ("file".equals(path.getScheme())) {
                    String mPath = path.getPath();
                    path = FileProvider.getUriForFile(context, "com.happy.browser.fileprovider", new File(mPath));
                }
                intent.setDataAndType(path, "application/vnd.android.package-archive");
                // setFlags replaces all flags, so it must come before the addFlags call below; in
                // the other order FLAG_ACTIVITY_NEW_TASK would be wiped out.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                intent.setDataAndType(path, "application/vnd.android.package-archive");
            }
            // Needed because context may be an application or receiver context, and starting an
            // activity from outside an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True means only that the reflective call did not throw. Failures are logged only when
     * LogUtil.enable() is on.
     */
    public static boolean resume(Context ctx, long id) {
        try {
            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            Method method = JavaReflect.ofDeclaredMethod(DownloadManager.class, "resumeDownload", long[].class);
            JavaReflect.invokeMethod(method, downloadManager, new long[] { id });
            return true;
        } catch (Exception e) {
            if (LogUtil.enable()) {
                LogUtil.e(TAG,"Resume download from DownloadManager failed - " + e.toString());
            }
            return false;
        }
    }

    /**
     * Batch form of resume. All ids go in one call, and a failure is logged without checking
     * LogUtil.enable().
     */
    public static boolean resume(Context ctx, final long[] ids) {
        try {
            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            Method method = JavaReflect.ofDeclaredMethod(DownloadManager.class, "resumeDownload", long[].class);
            JavaReflect.invokeMethod(method, downloadManager,ids);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG,"Resume download from DownloadManager failed - " + e.toString());
            return false;
        }
    }

    /**
     * Pauses a single download through the hidden pauseDownload(long[]) method, wrapping the id in
     * a one-element array.
     */
    public static boolean pause(Context ctx, long id) {
        try {
            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            Method method = JavaReflect.ofDeclaredMethod(DownloadManager.class, "pauseDownload", long[].class);
            JavaReflect.invokeMethod(method, downloadManager, new long[] { id });
            return true;
        } catch (Exception e) {
            if (LogUtil.enable()) {
                LogUtil.e(TAG,"Pause download from DownloadManager failed - " + e.toString());
            }
            return false;
        }
    }

    /**
     * Batch form of pause. It has the same result meaning as the single-id form and always logs
     * failures.
     */
    public static boolean pause(Context ctx, final long[] ids) {
        try {
            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            Method method = JavaReflect.ofDeclaredMethod(DownloadManager.class, "pauseDownload", long[].class);
            JavaReflect.invokeMethod(method, downloadManager, ids);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG,"Pause download from DownloadManager failed - " + e.toString());
            return false;
        }
    }

    /**
     * Calls the hidden restartDownload(long[]) method for one id. It returns false and logs when
     * the method cannot be found or throws.
     */
    public static boolean restart(Context ctx, long id) {
        try {
            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            Method method = JavaReflect.ofDeclaredMethod(DownloadManager.class, "restartDownload", long[].class);
            JavaReflect.invokeMethod(method, downloadManager, new long[] { id });
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG,"Resume download from DownloadManager failed - " + e.toString());
            return false;
        }
    }

    /**
     * Batch form of restart, passing the caller's array straight to the reflective call.
     */
    public static boolean restart(Context ctx, final long[] ids) {
        try {
            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            Method method = JavaReflect.ofDeclaredMethod(DownloadManager.class, "restartDownload", long[].class);
            JavaReflect.invokeMethod(method, downloadManager, ids);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG,"Resume download from DownloadManager failed - " + e.toString());
            return false;
        }
    }
}

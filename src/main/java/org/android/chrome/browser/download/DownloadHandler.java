/*
 * Turns a WebView download event into a call to the browser's own download manager. The public
 * entry points first decide whether a response not marked as an attachment should open in one of
 * four fixed media apps instead. They then derive a file name and a corrected MIME type and pass
 * through the storage-permission gate. onDownloadStartNoStreamWithPathAndNameInRunnable then
 * checks storage state and the URL, and either shows DownloadDialogFragment to pick a folder or
 * hands off directly when a path is given. Separate helpers name saved images and write data: URIs
 * straight into the download folder, registering them with the system DownloadManager.
 */
package org.android.chrome.browser.download;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.reflect.JavaReflect;
import calvovia.common.util.DataUri;
import calvovia.common.util.LogUtil;
import calvovia.common.util.PermissionUtil;
import calvovia.common.util.SafeToast;
import calvovia.common.util.WebAddress;
import calvovia.download.DownloadUtils;
import calvovia.download2.manager.BrowserDownloadManager;
import calvovia.permission.PermissionDelegate;
import calvovia.permission.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miui.support.app.AlertDialog;

import org.android.chrome.browser.BrowserSettings;

/**
 * java下载处理
 */
public class DownloadHandler {
    private static final String LOGTAG = "org.android.chrome.browser.download.DownloadHandler";
    private static final boolean LOGD_ENABLED = false;
    /**
     * Packages whose activities may take over a non-attachment response instead of it being
     * downloaded; see onDownloadStart.
     */
    private static final String AUDIO_PCK_NAME = "com.miui.player";
    private static final String VIDEO_PCK_NAME = "com.miui.video";
    private static final String VIDEO_PLAYER_PCK_NAME = "com.miui.videoplayer";
    private static final String GALLERY_PCK_NAME = "com.miui.gallery";
    // "dat" is used as fallback if no file extension is known for the mime type
    private static final String FALLBACK_EXTENSION = "dat";
    private static int mPendingIntentIndex;
    //存放下载地址
    static final String DIR_Path = "file://sdcard/Download/";

    /**
     * Convenience overload for non-POST downloads; behaves as the full form with isPost false.
     */
    public static void onDownloadStart(Activity activity, String referer, String url, String userAgent, String contentDisposition, String mimetype, boolean privateBrowsing, long contentLength) {
        onDownloadStart(activity, referer, url, userAgent, contentDisposition, mimetype, privateBrowsing, contentLength,
                false);
    }

    /**
     * 下载处理
     *
     * @param activity           主页面
     * @param referer            引用页面
     * @param url                下载地址
     * @param userAgent          userAgent 其中包含具体系统信息
     * @param contentDisposition 响应头里面的内容 包含文件名字等信息
     * @param mimetype           文件类型
     * @param privateBrowsing    是否隐私浏览
     * @param contentLength      文件长度
     */
    public static void onDownloadStart(Activity activity, String referer, String url, String userAgent, String contentDisposition, String mimetype, boolean privateBrowsing, long contentLength,
                                       boolean isPost) {
        // if we're dealing wih A/V content that's not explicitly marked
        //     for download, check if it's streamable.
        if (contentDisposition == null
                || !contentDisposition.regionMatches(true, 0, "attachment", 0, 10)) {
            // query the package manager to see if there's a registered handler
            //     that matches.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The intent carries the URL and the raw MIME type, so the resolver matches handlers
            // by scheme and type, and NEW_TASK lets the target start in its own task.
            intent.setDataAndType(Uri.parse(url), mimetype);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResolveInfo info = null;

            // A failure while querying the package manager leaves info null, which sends the flow
            // to a normal download.
            try {
                PackageManager packageManager = activity.getPackageManager();
                info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // FLV content is never handed off, even when a viewer claims it. A hand-off needs a
            // resolved handler that is not this activity and whose package is one of the four
            // fixed names; every other case reaches the download code below.
            if (info != null && !"video/x-flv".equals(mimetype)) {
                ComponentName myName = activity.getComponentName();
                // If we resolved to ourselves, we don't want to attempt to
                // load the url only to try and download it again.
                if (!myName.getPackageName().equals(info.activityInfo.packageName) ||
                        !myName.getClassName().equals(info.activityInfo.name)) {
                    // someone (other than us) knows how to handle this mime
                    // type with this scheme, don't download.
                    if (AUDIO_PCK_NAME.equals(info.activityInfo.packageName) ||
                            VIDEO_PCK_NAME.equals(info.activityInfo.packageName) ||
                            VIDEO_PLAYER_PCK_NAME.equals(info.activityInfo.packageName) ||
                            GALLERY_PCK_NAME.equals(info.activityInfo.packageName)) {
                        // If the launch throws ActivityNotFoundException the method does not
                        // return, and the download proceeds.
                        try {
                            activity.startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException ex) {
                            // Best behavior is to fall back to a download in this case
                        }
                    }
                }
            }
        }
        // The MIME type is corrected only after the file name is known, since correctMimeType
        // receives both; the path is null, so the folder dialog will be shown later.
        String filename = guessFileName(url, contentDisposition, mimetype);
        onDownloadStartNoStreamWithPathAndName(activity, referer, url, filename, userAgent, contentDisposition,
                DownloadUtils.correctMimeType(mimetype, filename), privateBrowsing, contentLength, null, isPost);
    }

    /**
     * 猜测下载文件名
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        // A name from Content-Disposition wins when it contains a dot; otherwise
        // URLUtil.guessFileName decides. Example: attachment; filename="dir/report.final.pdf" with
        // application/pdf gives report.final.pdf. The directory is cut at the last slash and the
        // first dot is at index 6. The last extension, pdf, maps back to application/pdf, so the
        // original tail .final.pdf is kept.
        String filename = null;
        String extension = null;
        // If we couldn't do anything with the hint, move toward the content disposition
        if (!TextUtils.isEmpty(contentDisposition)) {
            filename = parseContentDisposition(contentDisposition);
            if (filename != null) {
                // Only the part after the last slash is kept; with no slash, lastIndexOf gives -1,
                // index becomes 0 and the name stays whole.
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }
        if (!TextUtils.isEmpty(filename)) {
            // The split is at the first dot, so everything from that dot on counts as the
            // extension unless it is replaced below.
            int index = filename.indexOf('.');
            if (index >= 0) {
                if (mimeType != null) {
                    String lastMimeType = null;
                    int lastIndex = filename.lastIndexOf('.');
                    lastMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename.substring(lastIndex + 1));
                    // The tail is swapped for the extension registered for mimeType only when the
                    // last extension maps to a different type and that type fails the hasMimeType
                    // check. If mimeType has no registered extension, the original tail stays.
                    if (lastMimeType != null && !lastMimeType.equalsIgnoreCase(mimeType) &&
                            !MimeTypeMap.getSingleton().hasMimeType(lastMimeType)) {
                        extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                        if (extension != null) {
                            extension = "." + extension;
                        }
                    }
                }
                if (extension == null) {
                    extension = filename.substring(index);
                }
                return filename.substring(0, index) + extension;
            }
        }
        // Reached when there is no header, no parseable name, or a name without any dot.
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    private static final String RTLO_URL_ENCODED = "%E2%80%AE";
    /**
     * Group 1 captures an optional opening quote and the back-reference \1 requires the same
     * closing one, so group 2 is the bare name; find() lets the match start anywhere in the
     * header. Example: attachment; filename="a b.zip"; size=3 yields a b.zip, while inline;
     * filename=x.zip yields no match.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN =
            Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1[\\s\\S]*$",
                    Pattern.CASE_INSENSITIVE);

    // The header is only URL-decoded when it doesn't contain an encoded right-to-left override character
    static String parseContentDisposition(String contentDisposition) {
        // Percent-escapes are decoded first, so encoded names come out readable. When the encoded
        // override sequence is present, that sequence stays literal in the returned name.
        try {
            if (!contentDisposition.contains(RTLO_URL_ENCODED)) {
                String decodedContentDisposition = Uri.decode(contentDisposition);
                if (decodedContentDisposition != null) {
                    contentDisposition = decodedContentDisposition;
                }
            }
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            // Group 2 can be an empty string, as for filename=""; callers check for emptiness
            // separately.
            if (m.find()) {
                return m.group(2);
            }
        } catch (IllegalStateException ex) {
            // This function is defined as returning null when it can't parse the header
        }
        return null;
    }

    private static final String IMAGE_BASE_FORMAT = "yyyy-MM-dd-HH-mm-ss-";

    public static String guessImageFileName(String url, String contentDisposition,
                                             String mimeType) {

        Date now = new Date();
        // The prefix is only a time of day, such as 14-03-07-. A guessed name that does not end in
        // .bin or .php is returned as prefix plus name, for example 14-03-07-photo.png.
        SimpleDateFormat df = new SimpleDateFormat("HH-mm-ss-");
        String baseName = df.format(now);
        String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);

        int index = 0;
        // index ends equal to the array length when neither suffix matches; otherwise it points at
        // the matching suffix, which is reused further down to strip it.
        String extentions[] = new String[] { ".bin", ".php" };
        // if guessed filename has ".bin" or ".php" ext, we should use self rule.
        for (index = 0; index < extentions.length; index++) {
            if (filename.endsWith(extentions[index])) {
                break;
            }
        }

        if (index == extentions.length) {
            return (baseName + filename);
        }

        // Decoding first lets the extension search and the name slice work on readable characters.
        url = Uri.decode(url); // decode url for the case it contains Chinese words.
        String name = null;
        String type = null;
        int ext_idx = -1;
        String imageExtentions[] = new String[] { ".jpg", ".jpeg", ".gif", ".png", ".bmp" };
        // Extensions are tried in this fixed order, and the first one found anywhere in the URL
        // wins, taken at its last occurrence. type keeps the last extension tried even when none
        // matched, so ext_idx is what decides.
        for (String extention : imageExtentions) {
            ext_idx = url.lastIndexOf(extention);
            type = extention;
            if (ext_idx != -1) {
                break;
            }
        }
        if (ext_idx != -1 && type != null) {
            int index_end = ext_idx;
            // The name is the segment between the last slash before the extension and the
            // extension itself. Example: .../img/cat.png?x=1 with a guessed cat.bin gives name cat
            // and type .png, returning cat14-03-07-.png.
            int index_start = url.substring(0, index_end).lastIndexOf("/");
            if (index_start != -1) {
                name = url.substring(index_start + 1, index_end);
            }
        }
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            // The fallback drops the matched .bin or .php at its last occurrence and forces .jpg;
            // download.bin becomes 14-03-07-download.jpg.
            filename = filename.substring(0, filename.lastIndexOf(extentions[index]));
            return (baseName + filename + ".jpg");
        }

        return (name + baseName + type);
    }

    public static void onImageDownloadStartNoStream(Activity activity, String referer, String url,
                                                    String userAgent, String contentDisposition, String mimetype, boolean privateBrowsing,
                                                    String filename, String downLoadPath) {
        // A caller-supplied name is used as is; only an empty one triggers the time-stamped guess.
        // Length is passed as -1, so no file size is set on the request.
        String fileName = filename;
        if (TextUtils.isEmpty(fileName)) {
            fileName = guessImageFileName(url, contentDisposition, mimetype);
        }
        onDownloadStartNoStreamWithPathAndName(activity, referer, url, fileName, userAgent, contentDisposition,
                mimetype, privateBrowsing, -1, downLoadPath);
    }

    public static void onImageDownloadStartNoStream(Activity activity, String referer, String url,
                                                    String userAgent, String contentDisposition, String mimetype, boolean privateBrowsing,
                                                    String filename) {
        // Same as the overload above with no path, which sends the user through the folder dialog.
        onImageDownloadStartNoStream(activity, referer, url, userAgent, contentDisposition, mimetype, privateBrowsing,
                filename, null);
    }

    static void onDownloadStartNoStreamWithPath(Activity activity, String referer, String url,
                                                String userAgent, String contentDisposition, String mimetype, boolean privateBrowsing,
                                                long contentLength, String downLoadPath) {
        // A non-empty downLoadPath given here later skips the folder dialog.
        String filename = guessFileName(url, contentDisposition, mimetype);
        onDownloadStartNoStreamWithPathAndName(activity, referer, url, filename, userAgent, contentDisposition,
                DownloadUtils.correctMimeType(mimetype, filename), privateBrowsing, contentLength, downLoadPath);
    }

    static void onDownloadStartNoStream(Activity activity, String referer, String url,
                                        String userAgent, String contentDisposition, String mimetype, boolean privateBrowsing,
                                        long contentLength) {
        onDownloadStartNoStreamWithPath(activity, referer, url, userAgent, contentDisposition, mimetype,
                privateBrowsing, contentLength, null);
    }

    public static void onDownloadStartNoStreamForUrlLink(Activity activity, String referer, String url, String userAgent, String contentDisposition, String mimetype, boolean privateBrowsing) {
        // Used for plain link downloads where the response length is unknown, hence -1.
        String filename = guessFileName(url, contentDisposition, mimetype);
        onDownloadStartNoStreamWithPathAndName(activity, referer, url, filename, userAgent, contentDisposition,
                DownloadUtils.correctMimeType(mimetype, filename), privateBrowsing, -1, null);
    }

    private static String encodePath(String path) {
        char[] chars = path.toCharArray();

        boolean needed = false;
        for (char c : chars) {
            if (c == '[' || c == ']') {
                needed = true;
                break;
            }
        }
        if (needed == false) {
            return path;
        }

        StringBuilder sb = new StringBuilder("");
        for (char c : chars) {
            if (c == '[' || c == ']') {
                sb.append('%');
                sb.append(Integer.toHexString(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Notify the host application a download should be done, or that
     * the data should be streamed if a streaming viewer is available.
     *
     * @param activity           的主要活动
     * @param referer            页
     * @param url                下载的full url
     * @param filename           guessFileName结果集
     * @param userAgent          userAgent
     * @param contentDisposition 内容处置
     * @param mimetype           文件类型
     * @param privateBrowsing    是否可以在一个隐私模式
     */
    static void onDownloadStartNoStreamWithPathAndName(Activity activity, String referer,
                                                       String url, String filename, String userAgent, String contentDisposition, String mimetype, boolean privateBrowsing,
                                                       long contentLength, String downLoadPath)  {
        // Package-private overload that fixes isPost to false.
        onDownloadStartNoStreamWithPathAndName(activity, referer, url, filename, userAgent, contentDisposition, mimetype,
                privateBrowsing, contentLength, downLoadPath, false);
    }

    public static void onDownloadStartNoStreamWithPathAndName(Activity activity, String referer,
                                                       String url, String filename, String userAgent, String contentDisposition, String mimetype, boolean privateBrowsing,
                                                       long contentLength, String downLoadPath, boolean isPost) {
        // Activities that implement PermissionDelegate get the write-storage permission flow
        // before the download logic runs; the locals are copied to finals because the anonymous
        // Runnable captures them. Any other activity runs the logic directly and relies on the
        // permission check inside it.
        if (activity instanceof PermissionDelegate) {
            final Activity finalActivity = activity;
            final String finalRefer = referer;
            final String finalUrl = url;
            final String finalUserAgent = userAgent;
            final String finalFilename = filename;
            final String finalContentDisposition = contentDisposition;
            final String finalMimetype = mimetype;
            final boolean finalPrivateBrowsing = privateBrowsing;
            final long finalPrivateLength = contentLength;
            final String finalDownLoadPath = downLoadPath;
            final boolean finalIsPost = isPost;
            PermissionHelper.handlePermissionAndRun(activity, ((PermissionDelegate) activity).getPermissionDelegate(),
                    new Runnable() {
                        @Override
                        public void run() {
                            onDownloadStartNoStreamWithPathAndNameInRunnable(finalActivity, finalRefer, finalUrl, finalFilename, finalUserAgent, finalContentDisposition, finalMimetype,
                                    finalPrivateBrowsing, finalPrivateLength, finalDownLoadPath, finalIsPost);
                        }
                    }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            onDownloadStartNoStreamWithPathAndNameInRunnable(activity, referer, url, filename, userAgent, contentDisposition, mimetype,
                    privateBrowsing, contentLength, downLoadPath, isPost);
        }
    }

    public static void onDownloadStartNoStreamWithPathAndNameInRunnable(final Activity activity, String referer,
                                                       String url, String filename, String userAgent, String contentDisposition, String mimetype, boolean privateBrowsing,
                                                       long contentLength, String downLoadPath, boolean isPost) {

        // LOLLIPOP_MR1 is API 22, so the runtime storage permission is checked from API 23 on.
        // Without it the user sees a toast and nothing is queued.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !PermissionUtil.checkStoragePermission(activity)) {
            SafeToast.makeText(activity, R.string.storage_permission_request_toast, Toast.LENGTH_LONG).show();
            return;
        }
        String sdcardState = Environment.getExternalStorageState();
        // Any state other than mounted stops the download with a dialog. The shared state (storage
        // exposed over USB) gets a busy message; every other state gets a missing-storage message
        // naming the file.
        if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            int title;
            String error;
            if (sdcardState.equals(Environment.MEDIA_SHARED)) {
                // SD card in Mass Storage Mode
                error = activity.getString(R.string.download_sdcard_busy_dlg_msg);
                title = R.string.download_sdcard_busy_dlg_title;
            } else {
                // SD card unavailable
                error = activity.getString(R.string.download_no_sdcard_dlg_msg, filename);
                title = R.string.download_no_sdcard_dlg_title;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage(error)
                    .setPositiveButton(calvovia.ui.R.string.common_ok, null)
                    .show();
            return;
        }

        // java.net.URI is a lot stricter than KURL so we have to encode some
        // extra characters.
        WebAddress w;
        // The URL is re-serialized through WebAddress with brackets in its path escaped. Any parse
        // failure ends the flow with only a log line.
        try {
            w = new WebAddress(url);
            w.setPath(encodePath(w.getPath()));
        } catch (Exception e) {
            // This only happens for very bad urls, we want to chatch the
            // exception here
            if (LogUtil.enable()) {
                LogUtil.e(LOGTAG, "Exception trying to parse url:" + url);
            }
            return;
        }

        Uri uri = Uri.parse(w.toString());
        Request request;
        try {
            // Building a DownloadManager.Request rejects URIs it cannot accept with
            // IllegalArgumentException, which ends the flow with a toast.
            request = new Request(uri);
        } catch (IllegalArgumentException e) {
            SafeToast.makeText(activity,
                    R.string.cannot_download, Toast.LENGTH_SHORT).show();
            return;
        }

        // A file name ending in .apk forces the package-archive MIME type on the request, whatever
        // type was reported.
        if (filename.endsWith(".apk")) {
            request.setMimeType("application/vnd.android.package-archive");
        } else {
            request.setMimeType(mimetype);
        }

        final boolean isApk = TextUtils.equals(mimetype, "application/vnd.android.package-archive");

        request.addRequestHeader("Referer", referer);
        request.addRequestHeader("User-Agent", userAgent);
        // A length of zero or below, such as the -1 passed by some callers, leaves the size unset.
        if (contentLength > 0) {
            // Set file size
            setRequestFileSize(request, contentLength);
        }

        // send to download dialog
        final String finalUrl = url;
        // These final copies let the listener below read the values after this method has
        // returned.
        final String finalUserAgent = userAgent;
        final String finalContentDisposition = contentDisposition;
        final String finalMimetype = mimetype;
        final String finalReferer = referer;
        final long finalContentLength = contentLength;
        final boolean finalIsPost = isPost;
        final WebAddress finalWebAddress = w;

        // With no path, the user chooses folder and name in DownloadDialogFragment, pre-filled
        // with the download path from settings. A given path skips the dialog.
        if (TextUtils.isEmpty(downLoadPath)) {
            DownloadDialogFragment newFragment = DownloadDialogFragment.newInstance(BrowserSettings.getInstance().getDownLoadPath(),
                    filename, url, contentLength, mimetype);
            newFragment.setIsPost(isPost);
            newFragment.setOnPathSetListener(new DownloadDialogFragment.OnPathSetListener() {
                @Override
                public void onPathSet(DownloadDialogFragment downloadDialogFragment, String path, String fileName, long fileSize, boolean isMobileBackedUp) {
                    // POST downloads are not started; the user only gets a pending toast.
                    if (finalIsPost) {
                        SafeToast.makeText(activity, R.string.download_pending, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String host = finalWebAddress.getHost();
                    String cookie = CookieManager.getInstance().getCookie(finalUrl);
                    // The chosen folder and file name are joined into the full save path, which is
                    // passed along with the bare name.
                    String savePath = new File(path, fileName).getPath();
                    requestDownloadNoStream2(activity, finalUrl, finalUserAgent, finalContentDisposition, finalMimetype,
                            finalReferer, finalContentLength, savePath, fileName);
                }
            });

            boolean isNeverSetDefaultDownLoadPath = BrowserSettings.getInstance().getIsUseDefaultDownLoadPath();
            // The dialog is shown only while the activity is alive. Otherwise nothing is shown and
            // the download does not start.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                newFragment.show(activity.getFragmentManager(), "dldialog");
            }
        } else {
            String host = w.getHost();
            String cookie = CookieManager.getInstance().getCookie(url);
            // Here downLoadPath is passed through unchanged, unlike the dialog branch, which joins
            // folder and name first.
            requestDownloadNoStream2(activity, finalUrl, finalUserAgent, finalContentDisposition, finalMimetype, finalReferer, finalContentLength, downLoadPath, filename);
        }

    }

    private static void handleApkDownload(final Activity activity, final DownloadDialogFragment downloadDialogFragment,
                                          final String path, final String url) {

    }

    private  static void setRequestFileSize(Request request, long contentLength) {
        try {
            // setFileSize on DownloadManager.Request is looked up by reflection. Any failure is
            // printed and ignored, so the request simply carries no size.
            Class cls = JavaReflect.forName("android.app.DownloadManager$Request");
            Method method = JavaReflect.ofDeclaredMethod(cls, "setFileSize", long.class);
            JavaReflect.invokeMethod(method, request, contentLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static private void requestDownloadNoStream2(Activity activity, String url, String userAgent, String contentDisposition, String mimetype, String referer,
                                                 long contentLength, String path, String filename) {
        // Both the dialog branch and the direct branch end here, handing the job to
        // BrowserDownloadManager.
        BrowserDownloadManager.getInstance().startExcute2(activity, url, userAgent, contentDisposition, mimetype, referer, contentLength, path, filename);
    }

    public static File syncSaveDataUri(Context ctx, String url, String referer) {
        // Writes a data: URI synchronously to a new file in the download folder and registers it
        // with the system DownloadManager as already completed, with media scanning off and a
        // notification shown. Only IOException is caught. After such a failure the error is
        // logged, and the method returns null if the file was never created, or the created file
        // otherwise.
        FileOutputStream stream = null;
        File target = null;
        try {
            DataUri dataUri = new DataUri(url);
            target = getTarget(dataUri);
            stream = new FileOutputStream(target);
            stream.write(dataUri.getData());
            DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            // Notify Application Manager of Downloads
            manager.addCompletedDownload(target.getName(), referer, false,
                    dataUri.getMimeType(), target.getAbsolutePath(),
                    dataUri.getData().length, true);
        } catch (IOException e) {
            LogUtil.e(LOGTAG, "Could not save data URL");
        } finally {
            // The stream is closed whether or not writing succeeded; a failure on close is
            // ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                    // ignore
                }
            }
        }
        return target;
    }

    private static File getTarget(DataUri uri) throws IOException {
        // The name is a full date-time prefix, digits added by File.createTempFile, and an
        // extension from the data URI's MIME type, so image/png gives a .png suffix.
        // createTempFile also creates the file with a name not yet used in the folder.
        File path = new File(BrowserSettings.getInstance().getDownLoadPath());
        SimpleDateFormat df = new SimpleDateFormat(IMAGE_BASE_FORMAT);
        String baseName = df.format(new Date());
        String mimeType = uri.getMimeType();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension == null) {
            // fall back to a generic extension
            LogUtil.w(LOGTAG, "Unknown mime type in data URI" + mimeType);
            // Unknown MIME types get the dat extension, so the file still has a suffix.
            extension = FALLBACK_EXTENSION;
        }
        return File.createTempFile(baseName, "." + extension, path);
    }
}

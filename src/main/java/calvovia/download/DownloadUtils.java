/*
 * Static helpers for the download list. They format byte counts for display, pick a file-type icon
 * from a MIME type and extension, and derive or repair extensions, titles and MIME types. They
 * also load APK icons off the UI thread into a small cache, and launch the cleanup or
 * download-list screens. Icon display enters through retrieveAndSetIcon, which shows a local
 * picture through ImageUtils or falls back to setDefaultIcon. setDefaultIcon sorts by MIME prefix
 * and then by extension through the get*FileIconId helpers. APK icons are cached under the
 * download id, and clearApkIconCache empties that cache.
 */
package calvovia.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;

import calvovia.common.img.ImageUtils;
import calvovia.common.threadpool.BackgroundHandler;
import calvovia.common.util.LogUtil;
import calvovia.common.util.SafeToast;
import calvovia.common.view.RoundedDrawable;
import calvovia.common2.utils.IntentUtils;
import calvovia.common2.utils.ThreadHelper;
import calvovia.privatefolder.PrivateFolderUtils;

import java.math.BigDecimal;
import java.text.DateFormat;

public class DownloadUtils {
    public final static String INTENT_EXTRA_APPLICATION_PACKAGENAME = "intent_extra_application_packagename";

    /**
     * Binary multiples: each unit is 1024 times the previous one, and they line up with the
     * shift-by-10 loop in convertFileSize.
     */
    private final static long BASE_B = 1;
    private final static long BASE_KB = 1024;
    private final static long BASE_MB = BASE_KB * BASE_KB;
    private final static long BASE_GB = BASE_MB * BASE_KB;
    private final static long BASE_TB = BASE_GB * BASE_KB;

    public static final String UNIT_BIT = "B";
    public static final String UNIT_KB = "KB";
    public static final String UNIT_MB = "MB";
    public static final String UNIT_GB = "GB";
    public static final String UNIT_TB = "TB";

    public static DateFormat mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    private static final int sApkIconCacheLimit = 10;
    /**
     * Holds at most ten icons keyed by download id; LruCache counts each entry as one unless
     * sizeOf is overridden, so the oldest icon is dropped once an eleventh is added.
     */
    private static final LruCache<Integer, Drawable> sApkIconCache = new LruCache<>(
            sApkIconCacheLimit);

    public static String convertFileSize(long size, int digit) {
        double d = (double)size;
        String unit = null;
        int count = 0;
        // Counts how many times the value can be divided by 1024, stopping at 4 so TB is the
        // largest unit. For example, 1536 shifts to 1 (count 1) and then to 0, which selects KB.
        // 1023 shifts straight to 0 and stays in bytes, and zero or negative sizes also stay in
        // bytes.
        do {
            size >>= 10;
            if (size <= 0 || ++count == 4) break;
        } while (true);

        long base = 0;

        switch (count) {
            case 0: {
                base = BASE_B;
                unit = UNIT_BIT;
                break;
            }

            case 1: {
                base = BASE_KB;
                unit = UNIT_KB;
                break;
            }

            case 2: {
                base = BASE_MB;
                unit = UNIT_MB;
                break;
            }

            case 3: {
                base = BASE_GB;
                unit = UNIT_GB;
                break;
            }

            case 4: {
                base = BASE_TB;
                unit = UNIT_TB;
                break;
            }
        }

        BigDecimal bigB = new BigDecimal(d);
        BigDecimal bigBase = new BigDecimal(base);
        // Rounds half up to the requested number of decimals, so 1536 bytes with digit 1 gives
        // 1.5.
        BigDecimal result = bigB.divide(bigBase, digit, BigDecimal.ROUND_HALF_UP);

        String resultStr = new Double(result.doubleValue()).toString();

        // With no decimals, everything after the point that Double.toString adds is dropped: 2048
        // bytes with digit 0 give "2.0" and then "2KB".
        if(digit == 0) {
            int index = resultStr.indexOf('.');
            if(-1 == index) {
                resultStr = resultStr + unit;
            } else {
                resultStr = resultStr.substring(0, index) + unit;
            }
            return resultStr;
        }

         // Byte counts are whole numbers, so the ".0" is removed: 512 bytes give "512B".
         if (unit.equals(UNIT_BIT)) {
             resultStr = resultStr.substring(0, resultStr.indexOf('.'));
         }

         // KB keeps exactly one decimal: "1.5" stays "1.5KB", and a longer string such as "1.54"
         // is cut to "1.5". MB and above keep whatever Double.toString produced, so 2 MB with
         // digit 2 prints "2.0MB".
         if (unit.equals(UNIT_KB)) {
             int index = resultStr.indexOf('.');
             if (index != -1) {
                 resultStr = resultStr.substring(0, index + 2);
             } else {
                 resultStr = resultStr + ".0";
             }
         }

         resultStr = resultStr + unit;

        return resultStr;
    }

    public static void openCleanUp(Context context) {
        Intent intent = new Intent("miui.intent.action.GARBAGE_CLEANUP");
        intent.putExtra("enter_homepage_way", "00019");
        // Checks that some activity handles the action before starting it, to avoid
        // ActivityNotFoundException; otherwise a toast reports that cleanup is unavailable.
        if(intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            SafeToast.makeText(context, R.string.download_no_space_clean_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void startDownloadListActivity(Activity activity) {
        Intent intent = IntentUtils.getDownloadIntent(activity);
        activity.startActivity(intent);
    }

    public static void retrieveAndSetIcon(ImageView iv, String localFullPath, String fileName,
            String mediaType, String extension) {
        retrieveAndSetIcon(iv, localFullPath, fileName, mediaType, extension, 0);
    }

    /**
     * Chooses the icon by MIME category and then by extension. A type the map knows but with no
     * listed prefix keeps the unknown icon. The HLS playlist type is checked on its own so it
     * still gets the video icon, and any other type falls through to getOtherFileIconId.
     */
    private static void setDefaultIcon(ImageView iv, String mediaType, String extension) {
        int resid = R.drawable.file_type_unknown;
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        if (mimeTypeMap.hasMimeType(mediaType)) {
            if (mediaType.startsWith("audio/")) {
                resid = getAudioFileIconId(extension);
            } else if (mediaType.startsWith("image/")) {
                resid = getImageFileIconId(extension);
            } else if (mediaType.startsWith("text/")) {
                resid = getTextFileIconId(extension);
            } else if (mediaType.startsWith("video/")) {
                resid = getVideoFileIconId(extension);
            } else if (mediaType.startsWith("application/")) {
                resid = getBinaryFileIconId(extension);
            }
        } else if(isM3u8(mediaType)) {
            resid = getVideoFileIconId(extension);
        } else {
            resid = getOtherFileIconId(extension);
        }
        iv.setImageResource(resid);
        iv.setVisibility(View.VISIBLE);
    }

    public static void retrieveAndSetIcon(ImageView iv,String localFullPath, String fileName,
            String mediaType, String extension, float radius) {
        // Only picture types with a local path are loaded from the file; the generic image icon is
        // used both while loading and on failure.
        if (TextUtils.isEmpty(localFullPath) || !isPicture(mediaType)) {
            setDefaultIcon(iv, mediaType, extension);
        } else {
            int defaultImageId = getImageFileIconId(extension);
            ImageUtils.displayImage(localFullPath, iv, defaultImageId, defaultImageId);
        }
    }

    //audio
    public static int getAudioFileIconId(String extension) {
        // Case-insensitive match: "MP3" and "mp3" both give the mp3 icon, and any other or empty
        // extension gives the generic music icon.
        int resid = R.drawable.file_type_music;
        if (!TextUtils.isEmpty(extension)) {
            if (extension.equalsIgnoreCase("mp3")) {
                resid = R.drawable.file_type_mp3;
            } else if (extension.equalsIgnoreCase("wma")) {
                resid = R.drawable.file_type_wma;
            }
        }

        return resid;
    }

    //video
    public static int getVideoFileIconId(String extension) {
        // The extension is ignored; all video files share one icon, as images do below.
        return R.drawable.file_type_video;
    }

    //image
    private static int getImageFileIconId(String extension) {
        return R.drawable.file_type_image;
    }

    //text
    private static int getTextFileIconId(String extension) {
        int resid = R.drawable.file_type_txt;
        if (!TextUtils.isEmpty(extension)) {
            if (extension.equalsIgnoreCase("xml")) {
                resid = R.drawable.file_type_xml;
            } else if (extension.equalsIgnoreCase("html")) {
                resid = R.drawable.file_type_html;
            }
        }

        return resid;
    }

    //application
    private static int getBinaryFileIconId(String extension) {
        // Office families group their variants: doc/docx/dot/dotx map to one icon, and likewise
        // for the spreadsheet and presentation sets.
        int resid = R.drawable.file_type_unknown;
        if (!TextUtils.isEmpty(extension)) {
            if (extension.equalsIgnoreCase("doc") ||
                    extension.equalsIgnoreCase("docx") ||
                    extension.equalsIgnoreCase("dot") ||
                    extension.equalsIgnoreCase("dotx")) {
                resid = R.drawable.file_type_doc;
            } else if (extension.equalsIgnoreCase("xls") ||
                    extension.equalsIgnoreCase("xlsx") ||
                    extension.equalsIgnoreCase("xlt") ||
                    extension.equalsIgnoreCase("xltx")) {
                resid = R.drawable.file_type_xls;
            } else if (extension.equalsIgnoreCase("ppt") ||
                    extension.equalsIgnoreCase("pptx") ||
                    extension.equalsIgnoreCase("pot") ||
                    extension.equalsIgnoreCase("potx")) {
                resid = R.drawable.file_type_ppt;
            } else if (extension.equalsIgnoreCase("pdf")) {
                resid = R.drawable.file_type_pdf;
            } else if (extension.equalsIgnoreCase("rar")) {
                resid = R.drawable.file_type_rar;
            } else if (extension.equalsIgnoreCase("zip")) {
                resid = R.drawable.file_type_zip;
            } else if(extension.equalsIgnoreCase("apk")) {
                resid = R.drawable.file_type_apk;
            }
        }

        return resid;
    }

    private static int getOtherFileIconId(String extension) {
        int resid = R.drawable.file_type_unknown;
        if (!TextUtils.isEmpty(extension)) {
            if (extension.equalsIgnoreCase("wps")) {
                resid = R.drawable.file_type_wps;
            }
        }

        return resid;
    }

    public static String getExtension(String mediaType, String localFullPath) {
        String extension = null;
        if (!TextUtils.isEmpty(localFullPath)) {
            int lastDotIndex = localFullPath.lastIndexOf(".");
            int lastSlashIndex = localFullPath.lastIndexOf('/');
            // A dot before the last slash belongs to a directory, and a trailing dot has nothing
            // after it. For example, "/a.b/file" and "/x/file." both give "", while "/x/video.mp4"
            // gives "mp4".
            if (lastDotIndex < 0 || lastDotIndex < lastSlashIndex
                    || lastDotIndex == localFullPath.length() - 1) {
                extension = "";
            } else {
                extension = localFullPath.substring(lastDotIndex + 1);
            }
        }

        // Falls back to the MIME map when the path gives nothing, so the result can still be null
        // if the type is unknown.
        if (TextUtils.isEmpty(extension)) {
            MimeTypeMap sInstance = MimeTypeMap.getSingleton();
            extension = sInstance.getExtensionFromMimeType(mediaType);
        }

        return extension;
    }

    public static String getFullTitle(String title,  String extension) {
        if (!TextUtils.isEmpty(title)) {
            int lastDotIndex = title.lastIndexOf(".");
            int lastSlashIndex = title.lastIndexOf('/');
            // Appends the extension only when the title has none of its own: "song" with "mp3"
            // becomes "song.mp3", and "song.wav" is left as is.
            if (lastDotIndex < 0 || lastDotIndex < lastSlashIndex
                    || lastDotIndex == title.length() - 1) {
                if (!TextUtils.isEmpty(extension)) {
                    title = title + "." + extension;
                }
            }
        }

        if (title == null) {
            title = "";
        }

        return title;
    }

    public static String getRealFileName(String localFullPath, String fileName) {
        // Names of files in the private folder are passed through the PrivateFolderUtils decoder;
        // all other names are returned unchanged.
        if (PrivateFolderUtils.isPrivateFile(localFullPath)) {
            return PrivateFolderUtils.decodePrivateFileName(fileName);
        }
        return fileName;
    }

    public static void obtainApkIcon(final Context context, final String apkPath,
            final ImageView imageView, final boolean preDrawIcon, final int downloadId) {
        if (context == null || TextUtils.isEmpty(apkPath) || imageView == null) {
            return;
        }

        // A cache hit sets the icon at once on the caller's thread, and no background work is
        // started.
        if (sApkIconCache.get(downloadId) != null) {
            imageView.setImageDrawable(sApkIconCache.get(downloadId));
            return;
        }

        // Parsing the archive reads the file, so it runs on a background thread, and only the view
        // update is posted back to the UI thread.
        BackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                        PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    ApplicationInfo appInfo = info.applicationInfo;
                    // Pointing both source directories at the archive lets loadIcon read resources
                    // from the uninstalled APK file.
                    appInfo.sourceDir = apkPath;
                    appInfo.publicSourceDir = apkPath;

                    try {
                        final Drawable drawable = appInfo.loadIcon(pm);
                        if (drawable != null) {
                            ThreadHelper.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Bitmap icons are wrapped with corner radius 10 before
                                    // display and caching; other drawable types are shown and
                                    // cached as they are.
                                    if(drawable instanceof BitmapDrawable) {
                                        RoundedDrawable roundedDrawable = new RoundedDrawable(
                                                ((BitmapDrawable)drawable).getBitmap(), 10);
                                        imageView.setImageDrawable(roundedDrawable);
                                        sApkIconCache.put(downloadId, roundedDrawable);
                                    } else {
                                        imageView.setImageDrawable(drawable);
                                        sApkIconCache.put(downloadId, drawable);
                                    }
                                }
                            });
                        }
                    } catch(Exception e) {
                        LogUtil.e("DownloadUtils", "getApkIcon: " + e.toString());
                    }
                }
            }
        });
    }

    public static boolean isVideo(String mediaType) {
        final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The type must be known to MimeTypeMap as well as carry the prefix; isPicture and isMusic
        // apply the same rule.
        return mimeTypeMap.hasMimeType(mediaType) && mediaType.startsWith("video/");
    }

    public static boolean isPicture(String mediaType) {
        final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.hasMimeType(mediaType) && mediaType.startsWith("image/");
    }

    public static boolean isMusic(String mediaType) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.hasMimeType(mediaType) && mediaType.startsWith("audio/");
    }

    public static boolean isM3u8(String mimeType) {
        return "application/vnd.apple.mpegurl".equals(mimeType);
    }

    public static boolean isM3u8(Uri uri) {
        // ExoPlayer infers the type from the URI path; the empty override string leaves it to that
        // inference.
        return Util.inferContentType(uri, "") == C.TYPE_HLS;
    }

    public static void clearApkIconCache() {
        sApkIconCache.evictAll();
    }

    public static String fixMimeType(String mimeType, String url) {
        if(TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(url)) {
            return mimeType;
        }

        // Only these two generic types are replaced. "text/plain" with a URL ending in ".mp4"
        // becomes "video/mp4", and an extension the map does not know keeps the original type.
        if (mimeType.equalsIgnoreCase("text/plain")
                || mimeType.equalsIgnoreCase("application/octet-stream")) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            mimeType = type != null ? type : mimeType;
        }

        return mimeType;
    }

    public static String correctMimeType(String mediaType, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return mediaType;
        }
        String extension = null;
        int lastDotIndex = fileName.lastIndexOf('.');
        // Requiring index above 0 skips names with no dot and names whose only dot is the first
        // character; a trailing dot yields an empty extension, which maps to no type.
        if (lastDotIndex > 0 && lastDotIndex < fileName.length()) {
            extension = fileName.substring(lastDotIndex + 1);
            // Checked before the map, and matches only the lowercase "m3u8"; it returns the same
            // HLS type that isM3u8 tests for.
            if("m3u8".equals(extension)) {
                return "application/vnd.apple.mpegurl";
            }
            MimeTypeMap sInstance = MimeTypeMap.getSingleton();
            String correctMediaType = sInstance.getMimeTypeFromExtension(extension);
            // The file name's type wins when it differs from the given one. For example,
            // "clip.mp4" with "application/octet-stream" returns "video/mp4".
            if (!TextUtils.isEmpty(correctMediaType) && !correctMediaType.equalsIgnoreCase(mediaType)) {
                return correctMediaType;
            }
        }
        return mediaType;
    }
}

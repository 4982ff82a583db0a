/*
 * Maps file extensions to categories (video, audio, APK, document, photo, archive). Each category
 * is kept both as a string array and as a hash set, and the sets are filled from the arrays when
 * the class loads. isDocFile is the only lookup method; it tests the text after the last dot
 * against the document set, ignoring case.
 */
package calvovia.common2.utils;

import java.util.Arrays;
import java.util.HashSet;

public class FileCategoryUtil {

    /**
     * Entries are lowercase and have no leading dot, so any lookup must lowercase the extension
     * first.
     */
    public static final String[] SUPPORT_VIDEO_FORMAT = {"mp4", "wmv", "mpeg", "m4v", "3gp", "3g2", "3gpp2", "asf",
            "flv", "mkv", "vob", "ts", "f4v", "rm", "mov", "rmvb",
        };

    public static final String[] SUPPORT_AUDIO_FORMAT = {"mp3", "wma", "wav"};

    public static final String[] SUPPORT_APK_FORMAT = {"apk"};

    public static final String[] SUPPORT_DOC_FORMAT = {"doc", "docx", "wps", "wpt", "dot", "dotx", "docm", "dotm",
            "rtf", "xls", "xlsx", "et", "ett", "xlt", "xltx", "xlsm",
            "ppt", "pptx", "pps", "ppsx", "pot", "potx", "dpt", "pptm", "potm", "ppsm", "dps",
            "rtf", "pdf", "txt", "wpt", "html", "htm", "xml", "mht", "cpp", "java", "asp", "csv", "xlsb",
        };

    public static final String[] SUPPORT_PHOTO_FORMAT = {"jpg", "jpeg", "gif", "png", "bmp", "wbmp", "webp"};

    public static final String[] SUPPORT_ZIP_FORMAT = {"zip", "rar"};

    /**
     * These start empty and are filled by the static block below; the same set objects are shared
     * by all callers.
     */
    public static HashSet<String> FILE_CATEGORY_VIDEO = new HashSet<String>();
    public static HashSet<String> FILE_CATEGORY_AUDIO = new HashSet<String>();
    public static HashSet<String> FILE_CATEGORY_APK = new HashSet<String>();
    public static HashSet<String> FILE_CATEGORY_DOC = new HashSet<String>();
    public static HashSet<String> FILE_CATEGORY_PHOTO = new HashSet<String>();
    public static HashSet<String> FILE_CATEGORY_ZIP = new HashSet<String>();

    static {
        // Static initializers run in textual order, so the arrays above are assigned before this
        // block copies them; repeated entries in an array appear only once in its set.
        FILE_CATEGORY_VIDEO.addAll(Arrays.asList(SUPPORT_VIDEO_FORMAT));
        FILE_CATEGORY_AUDIO.addAll(Arrays.asList(SUPPORT_AUDIO_FORMAT));
        FILE_CATEGORY_APK.addAll(Arrays.asList(SUPPORT_APK_FORMAT));
        FILE_CATEGORY_DOC.addAll(Arrays.asList(SUPPORT_DOC_FORMAT));
        FILE_CATEGORY_PHOTO.addAll(Arrays.asList(SUPPORT_PHOTO_FORMAT));
        FILE_CATEGORY_ZIP.addAll(Arrays.asList(SUPPORT_ZIP_FORMAT));
    }

    /*
     * 判断文件的后缀是否属于文档格式
     *
     * @param fileName 需要判断的文件名，扩展名与文件名之间是“.”
     */
    public static boolean isDocFile(String fileName) {
        // Using the last dot picks the final extension. For example, "Report.Final.DOCX" gives
        // index 12 and extension "DOCX", which lowercases to "docx" and returns true.
        int index = fileName.lastIndexOf('.');
        if (index != -1) {
            // A name ending in a dot yields "", which is not in the set. ".txt" yields "txt",
            // which is. A null fileName throws NullPointerException.
            String format = fileName.substring(index + 1, fileName.length());
            if (FILE_CATEGORY_DOC.contains(format.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

}

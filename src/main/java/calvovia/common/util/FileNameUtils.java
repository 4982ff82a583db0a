package calvovia.common.util;

import android.text.TextUtils;

/**
 * Splits a file name at its last dot: "a.b.mp4" has the prefix "a.b", the suffix ".mp4" and the
 * extension "mp4". A name without a dot (or with only a leading one, like ".nomedia") is all
 * prefix.
 */
public class FileNameUtils {

    private static int extensionDot(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }
        int dot = fileName.lastIndexOf('.');
        // A dot inside a folder part of a path is no extension.
        int separator = fileName.lastIndexOf('/');
        return dot > separator + 1 ? dot : -1;
    }

    public static String getFilePrefix(String fileName) {
        int dot = extensionDot(fileName);
        return dot < 0 ? (fileName == null ? "" : fileName) : fileName.substring(0, dot);
    }

    public static String getFileSuffix(String fileName) {
        int dot = extensionDot(fileName);
        return dot < 0 ? "" : fileName.substring(dot);
    }

    public static String getFileNameExtension(String fileName) {
        int dot = extensionDot(fileName);
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}

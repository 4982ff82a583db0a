package calvovia.common.util;

import android.content.Context;
import android.text.TextUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes whole text files, files in assets, and joins path parts.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Deletes the file at path; true when it is gone afterwards.
     */
    public static boolean remove(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * Writes data (UTF-8) to path, creating the parent folders and replacing any old content.
     */
    public static boolean writeData(String path, String data) {
        if (TextUtils.isEmpty(path) || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "writeData failed: " + path, e);
            return false;
        } finally {
            AutoClose.closeQuietly(out);
        }
    }

    /**
     * Joins two parts with exactly one "/" between them, e.g. ("https://a.com", "/s/p.js") gives
     * "https://a.com/s/p.js".
     */
    public static String join(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second;
        }
        if (TextUtils.isEmpty(second)) {
            return first;
        }
        boolean endsWithSeparator = first.endsWith("/");
        boolean startsWithSeparator = second.startsWith("/");
        if (endsWithSeparator && startsWithSeparator) {
            return first + second.substring(1);
        } else if (endsWithSeparator || startsWithSeparator) {
            return first + second;
        }
        return first + "/" + second;
    }

    /**
     * The whole stream as UTF-8 text, closing it; null when it is null or fails to read.
     */
    public static String readJsonFromInputStream(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            return IOUtils.toString(is, "utf-8");
        } catch (IOException e) {
            LogUtil.e(TAG, "readJsonFromInputStream failed", e);
            return null;
        } finally {
            AutoClose.closeQuietly(is);
        }
    }

    /**
     * The text of a file in assets, or null when it is missing.
     */
    public static String readJsonFormAssets(Context context, String assetPath) {
        try {
            return readJsonFromInputStream(context.getAssets().open(assetPath));
        } catch (IOException e) {
            LogUtil.e(TAG, "asset missing: " + assetPath);
            return null;
        }
    }

    /**
     * The text of the file at path, or null when it is missing.
     */
    public static String readStringData(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        try {
            return readJsonFromInputStream(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }
}

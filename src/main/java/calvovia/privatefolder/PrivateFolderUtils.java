/*
 * Locates the app's private download folder and tests paths against it, creates that folder on
 * demand, and converts file names to and from a URL-safe Base64 form. The folder path is computed
 * once in a static initializer, and every path test and folder creation uses that cached value.
 */
package calvovia.privatefolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import calvovia.common.Env;
import calvovia.common.util.FileNameUtils;

import java.io.File;
import java.nio.charset.Charset;

public class PrivateFolderUtils {
    /**
     * Folder name appended to the app's external files directory.
     */
    private static final String PRIVATE_FOLDER_NAME = ".pfn";

    private static String sPrivateFolderPath;

    static {
        // Any exception while resolving the external files directory, including a null directory,
        // falls back to a fixed path.
        try {
            sPrivateFolderPath = Env.getContext().getExternalFilesDir(null).getPath() + File.separator + PRIVATE_FOLDER_NAME;
        } catch (Exception e) {
            sPrivateFolderPath = "/storage/emulated/0/Android/data/com.happy.browser/files/.pfn";
        }
    }

    public static boolean isPrivateFile(String path) {
        // Substring match, so a path counts as private if the folder path appears anywhere in it,
        // for example ".../files/.pfn/clip.mp4".
        return !TextUtils.isEmpty(sPrivateFolderPath) && !TextUtils.isEmpty(path) && path.contains(sPrivateFolderPath);
    }

    public static boolean canCreatePrivateFile() {
        // Requires mounted external storage and creates the folder and any missing parents when it
        // is absent; returns whether the folder exists afterwards.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !TextUtils.isEmpty(sPrivateFolderPath)) {
            File file = new File(sPrivateFolderPath);
            if (file.exists()) {
                return true;
            } else {
                file.mkdirs();
                return file.exists();
            }
        }
        return false;
    }


    public static String getPrivateFolderPath() {
        return sPrivateFolderPath;
    }


    public static String encodePrivateFileName( @NonNull String fileName) {
        try {
            // Encodes only the name prefix, with no padding, so a prefix "ab" becomes "YWI" rather
            // than "YWI="; the suffix is kept as it is, and the original name is returned if
            // encoding throws.
            fileName = new String(Base64.encode(FileNameUtils.getFilePrefix(fileName).getBytes(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE), Charset.forName("UTF-8")) + "" + FileNameUtils.getFileSuffix(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    public static String decodePrivateFileName( @NonNull String fileName) {
        try {
            // Reverses encodePrivateFileName; a prefix that is not valid Base64 makes decode
            // throw, and the name is then returned unchanged.
            fileName = new String(Base64.decode(FileNameUtils.getFilePrefix(fileName), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE), Charset.forName("UTF-8")) + "" + FileNameUtils.getFileSuffix(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    public static void startLockActivity( @NonNull Activity activity, int requestCode) {
    }

    public static void startPrivateFolderActivity( @NonNull Activity activity) {
        activity.startActivity(new Intent(activity, PrivateFolderActivity.class));
    }
}

/*
 * Launches this app's own detail screen via the calvovia.SHOW_DETAIL action for a URL, a local
 * file or a list of images. Each entry point returns silently unless the activity implements
 * PermissionDelegate. It then hands a launching Runnable and READ_EXTERNAL_STORAGE to
 * PermissionHelper.handlePermissionAndRun, which decides when the Runnable runs. The MEDIA_FILE
 * constants are the extra keys put on these intents.
 */
package calvovia.common2.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import calvovia.permission.PermissionDelegate;
import calvovia.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;

public class DetailUtils {
    private static final String ACTION_SHOW_DETAIL = "calvovia.SHOW_DETAIL";

    public static final String MEDIA_FILE_LIST = "media_file_list";
    public static final String MEDIA_FILE_NAME = "media_file_name";
    public static final String MEDIA_FILE_INDEX = "media_file_index";

    public static void showDetailActivity(final Activity activity, final String url, final String mimeType) {
        // An empty or null url, or an activity without a permission delegate, starts nothing.
        if (!(activity instanceof PermissionDelegate) || TextUtils.isEmpty(url)) {
            return;
        }

        PermissionHelper.handlePermissionAndRun(activity,
                ((PermissionDelegate) activity).getPermissionDelegate(),
                new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(ACTION_SHOW_DETAIL);
                        // setPackage limits resolution to this app's components, so another app
                        // declaring the same action cannot receive the intent.
                        intent.setPackage(activity.getPackageName());
                        intent.setDataAndType(uri, mimeType);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        activity.startActivity(intent);
                    }
                }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    public static void showDetailActivity(final Activity activity, final String filePath, final String fileName,
                                          final String mimeType) {
        if (!(activity instanceof PermissionDelegate) || TextUtils.isEmpty(filePath)) {
            return;
        }

        PermissionHelper.handlePermissionAndRun(activity,
                ((PermissionDelegate) activity).getPermissionDelegate(),
                new Runnable() {
                    @Override
                    public void run() {
                        // Converts the path to a content URI through the fixed FileProvider
                        // authority; FileProvider throws IllegalArgumentException when the file
                        // lies outside that provider's configured paths.
                        Uri uri = FileProvider.getUriForFile(activity,
                                "com.happy.browser.fileprovider",
                                new File(filePath));
                        Intent intent = new Intent(ACTION_SHOW_DETAIL);
                        intent.setPackage(activity.getPackageName());
                        intent.setDataAndType(uri, mimeType);
                        intent.putExtra(MEDIA_FILE_NAME, fileName);
                        activity.startActivity(intent);
                    }
                }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    public static void showImageDetailActivity(final Activity activity, final ArrayList<String> fileList,
                                               final int index) {
        // fileList is not checked, so a null or empty list and an out-of-range index are passed
        // through unchanged.
        if (!(activity instanceof PermissionDelegate)) {
            return;
        }

        PermissionHelper.handlePermissionAndRun(activity,
                ((PermissionDelegate) activity).getPermissionDelegate(),
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ACTION_SHOW_DETAIL);
                        intent.setPackage(activity.getPackageName());
                        // Only a type is set, with no data URI; the images are identified by the
                        // list and index extras.
                        intent.setType("image/*");
                        intent.putStringArrayListExtra(MEDIA_FILE_LIST, fileList);
                        intent.putExtra(MEDIA_FILE_INDEX, index);
                        activity.startActivity(intent);
                    }
                }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
    }
}

/*
 * Builds and launches an ACTION_SEND chooser for a web page or a local image, then logs a share
 * event. shareCurrentPage and shareImage fill in defaults from the Tab or from string resources,
 * then pass text, subject, URL and an optional bitmap to share. share strips the
 * share_by_yidianzixun string from the text and subject. For the IMAGE type it saves the bitmap as
 * a JPEG in the getShareDir directory, under a name from getFileName, and attaches it. If that
 * save gives no Uri, the intent falls back to plain text.
 */
package org.android.chrome.browser.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.happy.browser.R;

import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.utils.DeviceUtils;
import calvovia.homepage.utils.HomepageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.android.chrome.browser.tab.Tab;

public class BrowserShareController {
    /**
     * Does nothing when tab is null. The bitmap is decoded from imagePath. The tab screenshot is
     * used instead when imagePath is null (after capture(false)), or when decoding fails or runs
     * out of memory. An empty shareText becomes the share_page_text resource formatted with the
     * tab title and URL. An empty subject becomes the tab title, and an empty shareUrl becomes the
     * tab URL. The report uses shareUrl when it is set and the tab URL otherwise, and is skipped
     * when that value is empty.
     */
    public static void shareCurrentPage(@NonNull Activity activity,
                                        @Nullable Tab tab,
                                        String subject,
                                        String shareUrl,
                                        String shareText,
                                        String imagePath,
                                        final String packageName) {
        if (tab == null) {
            return;
        }
        Bitmap bitmap;
        if (imagePath == null) {
            tab.capture(false);
            bitmap = tab.getScreenshot();
        } else {
            bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(imagePath);
            } catch (OutOfMemoryError ignored) {
            }
            if (bitmap == null) {
                bitmap = tab.getScreenshot();
            }
        }
        String text = TextUtils.isEmpty(shareText) ? activity.getString(R.string.share_page_text, tab.getTitle(), tab.getUrl()) : shareText;
        String title = TextUtils.isEmpty(subject) ? tab.getTitle() : subject;
        String url = TextUtils.isEmpty(shareUrl) ? tab.getUrl() : shareUrl;
        share(activity, text, title, url, bitmap, imagePath, packageName, ShareConstants.SHARE_CONFIG_VALUE_SHARE_WEB);

        final String report;
        if (TextUtils.isEmpty(shareUrl)) {
            report = tab.getUrl();
        } else {
            report = shareUrl;
        }
        if (activity != null && !TextUtils.isEmpty(report)) {
            BrowserReportUtils.report("port_share", "share_url", HomepageUtil.getReportWrapperUrl(report));
        }
    }

    /**
     * Returns without sharing or reporting when filePath is null. A failed or out-of-memory decode
     * leaves bitmap null, which share turns into a text-only intent. An empty title becomes the
     * share_image_text resource, used for both the share text and the report. An empty subject is
     * passed on as null.
     */
    public static void shareImage(@NonNull Activity activity,
                                  String title,
                                  String subject,
                                  String shareUrl,
                                  String filePath,
                                  String packageName) {
        Bitmap bitmap = null;
        if (filePath != null) {
            try {
                bitmap = BitmapFactory.decodeFile(filePath);
            } catch (OutOfMemoryError ignored) {
            }
            String text = TextUtils.isEmpty(title) ? activity.getString(R.string.share_image_text) : title;
            share(activity, text, TextUtils.isEmpty(subject) ? null : subject, shareUrl, bitmap, filePath, packageName, ShareConstants.SHARE_CONFIG_VALUE_SHARE_IMAGE);
            final String report;
            if (TextUtils.isEmpty(title)) {
                report = activity.getString(R.string.share_image_text);
            } else {
                report = title;
            }
            if (activity != null && !TextUtils.isEmpty(report)) {
                BrowserReportUtils.report("port_share", "share_url", report);
            }
        }
    }

    /**
     * Returns at once when activity is null. Any shareType other than IMAGE gives a text/plain
     * intent with FLAG_ACTIVITY_NEW_TASK. IMAGE attaches the saved JPEG as EXTRA_STREAM. In both
     * cases shareUrl is added under ShareIntent.EXTRA_URL before the chooser starts.
     */
    public static void share(@NonNull Activity activity,
                             String text,
                             String subject,
                             String shareUrl,
                             Bitmap bitmap,
                             String filePath,
                             String packageName,
                             String shareType) {
        if (activity == null) {
            return;
        }


        text = deleteString(activity.getString(R.string.share_by_yidianzixun), text);
        String shareSubject = deleteString(activity.getString(R.string.share_by_yidianzixun), subject);

        Context context = activity.getApplicationContext();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        File tempFileDir = getShareDir(context);
        // Built from the unstripped subject, so the same subject and URL give the same file, and a
        // later share overwrites it.
        String fileName = getFileName(subject, shareUrl);
        if (!shareType.equals(ShareConstants.SHARE_CONFIG_VALUE_SHARE_IMAGE)) {
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } else {
            intent.setType("image/*");
            // A null result, from no bitmap or a failed write, turns the intent back into
            // text/plain with no stream.
            if (createScreenShot(context, bitmap, fileName) == null) {
                intent.setType("text/plain");
            } else if (DeviceUtils.isNBehaviorEnabled()) {
                // Passes a FileProvider content Uri with a read grant. The authority string must
                // match a provider declared for the app, or getUriForFile throws.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity.getApplicationContext(), "com.happy.browser.fileprovider", new File(tempFileDir, fileName)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri uri = Uri.fromFile(new File(tempFileDir, fileName));
                if (uri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            }
        }
        intent.putExtra(ShareIntent.EXTRA_URL, shareUrl);
        if (activity != null) {
            activity.startActivity(Intent.createChooser(intent, context.getString(R.string.miuishare_title_share)));
        }
    }

    /**
     * Removes every occurrence of deleteText, so "Hi X there" with X gives "Hi  there". A null or
     * empty text is returned unchanged.
     */
    private static String deleteString(@NonNull String deleteText, String text) {
        if (!TextUtils.isEmpty(text)) {
            if (text.contains(deleteText)) {
                return text.replace(deleteText, "");
            }
        }
        return text;

    }

    /**
     * Resolves Android/data/<package>/cache/share/ under external storage and creates it if
     * missing. share and createScreenShot both call this, so they agree on where the file is.
     */
    public static File getShareDir(Context context) {
        File tempFileDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName()
                + "/cache/share/");
        if (!tempFileDir.exists()) {
            tempFileDir.mkdirs();
        }
        return tempFileDir;
    }

    private static String getFileName(String subject, String url) {
        // When both are null the name is share.jpg. Otherwise the two are concatenated, with a
        // null written as "null", and hashed: subject null and url "u" hash "nullu". A negative
        // hash gives a name such as share_-5.jpg.
        return subject == null && url == null ? "share.jpg" : "share_" + (subject + url).hashCode() + ".jpg";
    }

    /**
     * Returns null when bitmap is null or when any exception occurs while writing. Otherwise it
     * writes a JPEG at quality 100 and returns a file Uri. The stream is closed in finally, and
     * close failures are ignored.
     */
    private static Uri createScreenShot(Context context, Bitmap bitmap, String fileName) {
        Uri uri = null;
        if (bitmap != null) {
            FileOutputStream fileOutStream = null;
            try {
                File tempFileDir = getShareDir(context);
                if (!tempFileDir.exists()) {
                    tempFileDir.mkdirs();
                }
                File tempFile = new File(tempFileDir, fileName);
                fileOutStream = new FileOutputStream(tempFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutStream);
                fileOutStream.flush();
                uri = Uri.fromFile(tempFile);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutStream != null) {
                        fileOutStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return uri;
    }
}

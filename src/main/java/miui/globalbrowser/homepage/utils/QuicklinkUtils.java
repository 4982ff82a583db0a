/*
 * Validates quick link addresses, detects duplicate links in the quick links content provider, and
 * stores or loads their icons. checkSameQuicklink queries the provider twice: first to find the
 * row being edited, then to find another non-deleted row with a similar URL. getFavIcon reads a
 * favicon blob from the browser image table and shrinks large ones. saveQuicklinkIcon falls back
 * to that favicon and writes a PNG named by the URL's hash code into the versioned image folder,
 * and getQuickLinkIcon reads that file back.
 */
package miui.globalbrowser.homepage.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import miui.globalbrowser.common.util.WebAddress;
import miui.globalbrowser.common_business.constants.Constants;
import miui.globalbrowser.common_business.provider.BrowserContract;
import miui.globalbrowser.common_business.transaction.proxy.BrowserProviderProxy;
import miui.globalbrowser.common_business.utils.ShortcutUtil;
import miui.globalbrowser.common_business.utils.UrlUtils;
import miui.globalbrowser.homepage.provider.QuickLinksVersionableData;

public class QuicklinkUtils {

    /**
     * Returns the URL to store, or null when the input is rejected.
     */
    public static String validateUrl(Context context, String oldUrl) {

        if (context == null || TextUtils.isEmpty(oldUrl))
            return null;
        context.getResources();

        // Reject addresses that the url filter can't handle.
        if (UrlUtils.smartUrlFilter(oldUrl, false) == null) {
            return null;
        } else {
            String url;
            // "javascript:" addresses and URLs with an acceptable scheme pass through unchanged,
            // while a URL with any other scheme is rejected.
            if (!oldUrl.toLowerCase().startsWith("javascript:")) {
                String scheme = UrlUtils.getSchemePrefix(oldUrl);
                boolean hasScheme = BrowserProviderProxy.getInstance().urlHasAcceptableScheme(oldUrl);

                if (!hasScheme) {
                    if (scheme != null)
                        return null;
                    // A URL without a scheme is parsed as a web address and must yield a host. The
                    // stored form is then the parsed address's string, not the input.
                    try {
                        WebAddress address = new WebAddress(oldUrl);
                        if (TextUtils.isEmpty(address.getHost()))
                            return null;
                        url = address.toString();
                    } catch (ParseException ex) {
                        return null;
                    }
                } else {
                    url = oldUrl;
                }
            } else {
                url = oldUrl;
            }
            return url;
        }
    }

    /**
     * Returns true only when another non-deleted quick link matches url. Any query failure returns
     * false.
     */
    public static boolean checkSameQuicklink(Context context, String url,
                                             boolean isEdit, String oldUrl) {
        String urlStripped = UrlUtils.stripUrl(url);
        Cursor cursor = null;
        long id = 0;
        try {
            // When editing, the id of the row being changed is looked up so the second query can
            // exclude it. Otherwise id stays 0.
            if (isEdit && oldUrl != null) {
                String oldUrlStriped = UrlUtils.stripUrl(oldUrl);
                String oldUrlTrimmed = oldUrlStriped;
                // The old URL matches either exactly after stripping, or by containing its
                // URL-encoded form with any trailing slash removed.
                if (oldUrlTrimmed.endsWith("/")) {
                    oldUrlTrimmed = oldUrlTrimmed.substring(0,
                            oldUrlTrimmed.length() - 1);
                }
                String oldUrlEncoded = URLEncoder.encode(oldUrlTrimmed, "utf-8");
                cursor = context.getContentResolver().query(
                        Constants.QuickLinksDatabaseHelper.QUICKLINK_URI, new String[]{"_id"},
                        "(" + "link_url=? or link_url LIKE '%" + oldUrlEncoded + "%')" + " and is_deleted =?",
                        new String[]{oldUrlStriped, "0"}, null, null);

                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0);// get old link id;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }

        try {
            // Also match stored links that carry a prefix or suffix around the url
            cursor = context.getContentResolver().query(
                    Constants.QuickLinksDatabaseHelper.QUICKLINK_URI, new String[]{"link_url"},
                    "(" + "link_url LIKE ? or link_url LIKE ? or link_url LIKE ?" + " or link_url LIKE ?" +
                            " or link_url = ? ) and is_deleted =? and _id != ?",
                    new String[]{"%" + urlStripped, "%" + urlStripped + "_", urlStripped + "_",
                            "%" + urlStripped + "/?%", urlStripped, "0", String.valueOf(id)}, null, null);

            if (cursor.moveToFirst()) {// a matching quicklink already exists
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns the first favicon found for an exact or prefix-matching url_key, or null when there
     * is no match or any error occurs.
     */
    public static byte[] getFavIcon(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url))
            return null;

        Cursor cursor = null;
        try {
            // SQL gives AND precedence over OR, so the "is not null" test only constrains the
            // prefix match, not the exact url_key match.
            cursor = context.getContentResolver().query(
                    BrowserContract.Images.CONTENT_URI,
                    new String[]{"favicon"},
                    "url_key" + "=? OR " +
                            "url_key" + " like ?" + " AND " +
                            "favicon" + " is not null",
                    new String[]{url, url + "%"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] icon = cursor.getBlob(0);
                // Blobs of 33 KB or more are decoded with a sample size and re-encoded. Smaller
                // ones are returned exactly as stored.
                if (icon != null && icon.length / 1024 > 32) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The integer divisions happen before the square root. A 200 KB blob gives
                    // 200/32 = 6, sqrt 6 ≈ 2.45, so inSampleSize is 3.
                    options.inSampleSize = (int) Math.ceil(Math.sqrt(icon.length / 1024 / 32));
                    Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length, options);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

                    return os.toByteArray();
                } else {
                    return icon;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static void saveQuicklinkIcon(Context context, String url,
                                         Bitmap icon) {
        // Without a supplied bitmap, the stored favicon is decoded instead. If neither exists,
        // nothing is written.
        if (icon == null) {
            byte[] data = getFavIcon(context, url);
            if (data != null) {
                icon = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        if (icon == null) {
            return;
        }
        icon = ShortcutUtil.createShortcutIcon(context, icon);
        FileOutputStream out = null;
        try {
            // The file is named by url.hashCode(), which may be negative. getQuickLinkIcon
            // rebuilds the same name, so both must receive the identical URL string.
            String fileName = QuickLinksVersionableData.getInstance().getVersionableImageFileFolder(context).getAbsolutePath()
                    + File.separator + url.hashCode();
            File file = new File(fileName);
            out = new FileOutputStream(file);
            // File-not-found and out-of-memory errors are only printed, and the stream is closed
            // whenever it was opened.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap getQuickLinkIcon(Context context, String quicklinkUrl) {
        try {
            String fileName = QuickLinksVersionableData.getInstance().getVersionableImageFileFolder(context).getAbsolutePath()
                    + File.separator + (quicklinkUrl).hashCode();
            File file = new File(fileName);
            // Returns null when no icon file exists or anything fails. decodeFile itself yields
            // null for data it cannot decode.
            if (file.exists()) {
                return BitmapFactory.decodeFile(fileName);
            }
        } catch (Exception e) {
        }
        return null;
    }
}

/*
 * Helpers for homepage quick links: cleaning a typed URL, detecting duplicate entries in the
 * quick-link provider, reading favicon or touch-icon blobs from the browser image store, and
 * caching a shortcut-styled icon as a PNG file. saveQuicklinkIcon falls back to getFavIcon when
 * given no bitmap, and writes to the file that getQuickLinkIcon later reads. Both build that
 * file's path from the versionable image folder plus the URL's String hashCode, so they must stay
 * in step. Every method catches its failures and returns null, false or nothing rather than
 * throwing.
 */
package calvovia.homepage.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.text.TextUtils;

import calvovia.common.util.WebAddress;
import calvovia.common2.constants.Constants;
import calvovia.common2.provider.BrowserContract;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;
import calvovia.common2.utils.ShortcutUtil;
import calvovia.common2.utils.UrlUtils;
import calvovia.homepage.provider.QuickLinksVersionableData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

public class QuicklinkUtils {
    public static final String FAVICON = "favicon";
    public static final String BACKGROUD_COLOR = "backgroud_color";
    public static final String WEB_URL = "web_url";
    public static final String WEB_TITLE = "web_title";
    public static final String IS_EDIT = "is_edit";
    public static final String FROM_WEB = "from web";

    /**
     * Returns a URL fit to store, or null. The checks run in order: empty input, a null
     * smartUrlFilter result, javascript: links and schemes the provider accepts (the latter two
     * returned unchanged), then any other scheme prefix (rejected). Only URLs with no scheme are
     * parsed as a WebAddress and must yield a host, so "example.com" comes back in WebAddress's
     * normalized form.
     */
    public static String validateUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        context.getResources();
        String inUrl = UrlUtils.smartUrlFilter(url, false);
        if (inUrl == null) {
            return null;
        }
        // Checked before the scheme tests so javascript: links are never rejected by the
        // unacceptable-scheme branch below.
        if (url.toLowerCase().startsWith("javascript:")) {
            return url;
        }
        String schemePlusDomain = UrlUtils.getSchemePrefix(url);
        if (BrowserProviderProxy.getInstance().urlHasAcceptableScheme(url)) {
            return url;
        }
        // Reached only when a scheme prefix exists but is not accepted, so such input is refused
        // rather than parsed.
        if (schemePlusDomain != null) {
            return null;
        }
        try {
            WebAddress w = new WebAddress(url);
            if (TextUtils.isEmpty(w.getHost())) {
                return null;
            }
            return w.toString();
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * Returns true when a non-deleted quick link other than the one being migrated already matches
     * the stripped url. Any exception, including a failed query, is logged and yields false.
     */
    public static boolean checkSameQuicklink(Context context, String _url, boolean isFromWeb, String migrateUrl) {
        Cursor c = null;
        Cursor cTemp = null;
        long oldId = 0;
        String url = UrlUtils.stripUrl(_url);
        try {
            // For a web-originated edit, first find the id of the existing row for migrateUrl so
            // that row is not counted as its own duplicate. If nothing matches, oldId stays 0.
            if (isFromWeb && migrateUrl != null) {
                String newMigrateUrl = UrlUtils.stripUrl(migrateUrl);
                // the LIKE pattern uses the url without its trailing slash
                String likeUrl = newMigrateUrl;
                if (likeUrl.endsWith("/")) {
                    likeUrl = likeUrl.substring(0, likeUrl.length() - 1);
                }
                StringBuilder selService = new StringBuilder();
                selService.append("(link_url=? or ");
                selService.append("link_url");
                selService.append(" LIKE '%");
                // The URL-encoded form is concatenated into the SQL itself, while the exact-match
                // value is bound as the first argument.
                selService.append(URLEncoder.encode(likeUrl, "utf-8"));
                selService.append("%') and ");
                selService.append("is_deleted");
                selService.append(" =?");
                c = context.getContentResolver().query(Constants.QuickLinksDatabaseHelper.QUICKLINK_URI,
                        new String[]{"_id"}, selService.toString(), new String[]{newMigrateUrl, "0"}, null, null);
                // Only the first matching row's id is kept, even if several rows match.
                if (c.moveToFirst()) {
                    oldId = c.getLong(0);
                }
            }
            // Closes the first cursor before the second query so only one cursor is open at a
            // time; nulling it keeps the finally block from closing it again.
            if (c != null) {
                c.close();
                c = null;
            }

            StringBuilder selection = new StringBuilder();
            selection.append("(");
            selection.append("link_url");
            selection.append(" LIKE ? or ");
            selection.append("link_url");
            selection.append(" LIKE ? or ");
            selection.append("link_url");
            selection.append(" LIKE ? ");

            selection.append("or ");
            selection.append("link_url");
            selection.append(" LIKE ? or ");
            selection.append("link_url");
            selection.append(" = ? ");
            selection.append(") and ");
            selection.append("is_deleted");
            selection.append(" =? ");
            selection.append("and ");
            selection.append("_id");
            selection.append(" != ?");
            cTemp = context.getContentResolver().query(Constants.QuickLinksDatabaseHelper.QUICKLINK_URI,
                    new String[]{"link_url"}, selection.toString(),
                    new String[]{"%" + url, "%" + url + "_", url + "_", "%" + url + "/?%",
                            url, "0", String.valueOf(oldId)}, null, null);
            if (cTemp.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

            if (cTemp != null) {
                cTemp.close();
            }
        }
        return false;
    }

    /**
     * Reads the first favicon blob whose url_key equals url or starts with it. Blobs over 32 whole
     * KiB are downsampled and re-encoded as PNG. Returns null on empty input, no row or any
     * exception.
     */
    public static byte[] getFavIcon(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        byte[] iconData = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(BrowserContract.Images.CONTENT_URI,
                    new String[] { "favicon" },
                    "url_key=? OR "
                            + "url_key like ? AND "
                            + "favicon is not null",
                            new String[] { url, url + "%" }, null);
            if (c != null && c.moveToFirst()) {
                iconData = c.getBlob(0);

                if (iconData != null && (iconData.length / 1024) > 32 ){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Integer divisions run before sqrt: a 204800-byte blob gives 200/32 = 6,
                    // sqrt(6) ≈ 2.45, rounded up to 3. BitmapFactory then decodes at a reduced
                    // size, lowering memory use.
                    options.inSampleSize = (int) Math.ceil(Math.sqrt(iconData.length/1024 / 32 ));
                    Bitmap srcBitmap = BitmapFactory.decodeByteArray(iconData, 0, iconData.length, options );
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    iconData = baos.toByteArray();
                }
            }
            // Closing here and nulling c lets the finally block close the cursor only when an
            // exception skipped this step.
            if (c != null) {
                c.close();
                c = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            iconData = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return iconData;
    }

    /**
     * Same flow as getFavIcon but for the touch_icon column, and the LIKE pattern matches url
     * anywhere in url_key ("%url%") rather than as a prefix.
     */
    public static byte[] getTouchIcon(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        byte[] iconData = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(BrowserContract.Images.CONTENT_URI,
                    new String[]{ "touch_icon" },
                    "url_key=? OR "
                            + "url_key like ? AND "
                            + "touch_icon is not null",
                    new String[]{url, "%" + url + "%"}, null);
            if (c != null && c.moveToFirst()) {
                iconData = c.getBlob(0);

                if (iconData != null && (iconData.length / 1024 ) > 32 ){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = (int) Math.ceil(Math.sqrt(iconData.length/1024 / 32 ));
                    Bitmap srcBitmap = BitmapFactory.decodeByteArray(iconData, 0, iconData.length, options );
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    iconData = baos.toByteArray();
                }
            }
            if (c != null) {
                c.close();
                c = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            iconData = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return iconData;
    }

    /**
     * With no bitmap supplied, tries the stored favicon instead and returns silently if neither
     * exists. The result is reshaped by ShortcutUtil and written as PNG to the cache file that
     * getQuickLinkIcon reads.
     */
    public static void saveQuicklinkIcon(Context context, String url, Bitmap bm) {
        if (bm == null) {
            byte[] favicon = getFavIcon(context, url);
            if (favicon != null) {
                bm = BitmapFactory.decodeByteArray(favicon, 0, favicon.length);
            }
        }
        if (bm == null)
            return;
        Bitmap bitmap = ShortcutUtil.createShortcutIcon(context, bm);
        FileOutputStream out = null;
        try {
            StringBuilder path = new StringBuilder();
            path.append(QuickLinksVersionableData.getInstance().getVersionableImageFileFolder(context).getAbsolutePath());
            path.append(File.separator);
            // The file name is only the String hashCode of url, so getQuickLinkIcon must append
            // the same value to find this file.
            path.append(url.hashCode());

            File file = new File(path.toString());
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the cached icon written by saveQuicklinkIcon. Returns null when the file is absent,
     * and also on any exception such as a null url.
     */
    public static Bitmap getQuickLinkIcon(Context context, String url) {
        try {
            StringBuilder path = new StringBuilder();
            path.append(QuickLinksVersionableData.getInstance().getVersionableImageFileFolder(context).getAbsolutePath());
            path.append(File.separator);
            path.append(url.hashCode());
            File f = new File(path.toString());
            if (f.exists()) {
                return BitmapFactory.decodeFile(path.toString());
            }
        } catch (Exception e) {
        }
        return null;
    }
}

/*
 * Builds launcher icons for web shortcuts, and checks, updates and sends home-screen shortcuts
 * that open URLs in this app's own package. Icons start from a favicon, which is either downloaded
 * with retries or passed in, or from a bundled default bitmap. They are finished by
 * BitmapUtil.createIcon or by the padded, rounded-corner drawing in
 * createHomeScreenIconFromWebIcon, and bitmaps can be round-tripped through Base64 PNG strings.
 * Shortcut lookups use ShortcutManager's pinned list on API 25 and up and the launcher favorites
 * content provider below that; both paths share checkIntentString to match a stored intent against
 * the app package and an optional URL. Every field and method is static, and no field is mutable.
 */
package calvovia.common2.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import calvovia.common.network.RetrofitHelper;
import calvovia.common.util.SdkCompat;
import calvovia.common2.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

@SuppressWarnings("deprecation")
public class ShortcutUtil {
    public static final String SHORTCUT_PUSH_TASK_ID_SUFFIX = "_push";
    public static final String SHORTCUT_WEBAPP_TASK_ID_SUFFIX = "_webapp";
    public static final String MIUI_LAUNCHER_AUTHORITY = "com.miui.home.launcher.settings";
    /**
     * Content URI of the launcher favorites table: updateShortcut writes to it and the pre-API-25
     * branch of hasShortcutInHomeScreen queries it.
     */
    public static final Uri MIUI_LAUNCHER_FAVORITE_CONTENT_URI = Uri.parse("content://" + MIUI_LAUNCHER_AUTHORITY + "/favorites?notify=true");

    public static final String SHORTCUT_ANALYTICS_CREATE = "Create";
    public static final String SHORTCUT_ANALYTICS_CLICK = "Click";
    public static final String SHORTCUT_ANALYTICS_DELETE = "Delete";

    private static final String SHORTCUT_ANALYTICS_COMFIRM_DIALOG_YES = "Yes";
    private static final String SHORTCUT_ANALYTICS_COMFIRM_DIALOG_NO = "No";
    private static final String SHORTCUT_ANALYTICS_COMFIRM_DIALOG_DISMISS = "Dismiss";

    private static final String LOGTAG = "ShortcutAnalytic";

    /**
     * Corner radius as a fraction of the final canvas side in createHomeScreenIconFromWebIcon.
     */
    private static final float ICON_CORNER_RADIUS_RATIO = 0.0625f;

    /**
     * Padding on each side as a fraction of the scaled inner icon size; see the worked numbers in
     * createHomeScreenIconFromWebIcon.
     */
    private static final float ICON_PADDING_RATIO = 0.045454547f;

    /**
     * Cap on the inner icon side relative to the launcher's large icon size, so a 96 px launcher
     * size allows at most 120 px.
     */
    private static final float MAX_INNER_SIZE_RATIO = 1.25f;

    private static final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";

    private static final String UNINSTALL_SHORTCUT_ACTION = "com.miui.home.launcher.action.UNINSTALL_SHORTCUT";

    private static final String LOCALCLASS = "com.android.browser.BrowserActivity";
    private static final String PACKAGENAME = "com.android.browser";

    /**
     * Number of download attempts, not extra retries: the post-decrement loop runs with 3, 2 and 1
     * and stops at 0.
     */
    private static final int MAX_RETRY_NUM = 3;

    /**
     * Tries the download up to MAX_RETRY_NUM times and stops at the first non-null stream; an
     * exception only uses up one attempt.
     */
    private static Bitmap downloadShortcutIcon(Context context, String url) {
        int retryNum = MAX_RETRY_NUM;
        InputStream is = null;
        while (retryNum-- > 0) {
            try {
                is = RetrofitHelper.downloadFileSync(url);
                if (is != null) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bitmap favicon = null;
        // When every attempt failed, favicon stays null and createShortcutIcon falls back to the
        // bundled icon; decodeStream returning null for undecodable data leads to the same
        // fallback.
        if (is != null) {
            favicon = BitmapFactory.decodeStream(is);
            // The stream is closed only after decoding has consumed it.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return createShortcutIcon(context, favicon);
    }

    /**
     * Chooses a background color and a foreground bitmap, then hands both to BitmapUtil.createIcon
     * together with the launcher drawable.
     */
    public static Bitmap createShortcutIcon(Context context, Bitmap favicon) {
        Bitmap shortcutIcon = null;
        Resources res = context.getResources();
        int iconColor;

        if (favicon == null) {
            // use solid color as background when there isn't favicon
            iconColor = res.getColor(R.color.common_business_shortcut_default_color);
            // browser logo as icon when there isn't favicon
            BitmapDrawable drawable;
            // The version check compares the exact string V8, so any other value takes the default
            // drawable; both resources must be bitmap drawables or the cast throws
            // ClassCastException.
            if (DeviceUtils.getMiuiBigVersion().equals("V8")) {
                drawable = (BitmapDrawable) res.getDrawable(R.drawable.ic_browser_shortcut_8);
            } else {
                drawable = (BitmapDrawable) res.getDrawable(R.drawable.ic_browser_shortcut);
            }
            shortcutIcon = drawable.getBitmap();

            // The default bitmap doubles as the foreground, so createIcon always receives a
            // non-null favicon.
            favicon = shortcutIcon;
        }else{
            // With a real favicon the background color is derived from it by BasicKMeans.getColor
            // instead of the fixed resource color.
            iconColor = new BasicKMeans().getColor(favicon);
        }

        shortcutIcon = BitmapUtil.createIcon(res, R.drawable.common_ic_launcher,
                iconColor, favicon);
        return shortcutIcon;
    }

    /**
     * Null yields an empty string, which decodeBitmapFromString maps back to null, so a null
     * bitmap survives a round trip.
     */
    public static String encodeBitmapAsString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        byte[] data = os.toByteArray();
        // Base64.DEFAULT inserts line breaks; decoding with the same flag accepts them.
        String iconString = Base64.encodeToString(data, Base64.DEFAULT);
        return iconString;
    }

    public static Bitmap decodeBitmapFromString(String encodedBitmap) {
        if (TextUtils.isEmpty(encodedBitmap)) {
            return null;
        }
        byte[] iconData = Base64.decode(encodedBitmap, Base64.DEFAULT);
        // Returns null when the bytes are not a decodable image; Base64.decode throws
        // IllegalArgumentException on malformed input.
        return BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
    }

    /**
     * This method is called to create an icon to be shown on the homescreen.
     * For website bookmarks we use the favicon associated with the page but
     * present it as a launcher icon with padding and rounded corners.
     * 
     * @param context
     *            The context for the application.
     * @param b
     *            The source bitmap used to generate the icon.
     */
    public static Bitmap createHomeScreenIconFromWebIcon(Context context, Bitmap b) {
        // Starts from the launcher's large icon size and shrinks it to the source's larger side
        // when that is smaller, so small favicons are not enlarged; b must be non-null because its
        // size is read here.
        int inset = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getLauncherLargeIconSize();

        // Scale to the destination size but retain aspect ratio
        inset = Math.min(
                Math.round(((float) inset * MAX_INNER_SIZE_RATIO)),
                Math.max(b.getWidth(), b.getHeight()));
        // Example with a 96 px launcher size and a 64x64 favicon: inset = min(120, 64) = 64,
        // padding = round(2.909) = 3, canvasSize = 70, and later radius = round(4.375) = 4.
        int padding = Math.round(ICON_PADDING_RATIO * inset);
        int canvasSize = inset + 2 * padding;

        // Paint the bitmap onto our canvas and round the edges
        Bitmap result;
        try {
            result = Bitmap.createBitmap(canvasSize, canvasSize,
                    Bitmap.Config.ARGB_8888);
        } catch (java.lang.OutOfMemoryError ex) {
            // On allocation failure the source bitmap is returned as is, without padding or
            // rounding, so callers receive either form.
            return b;
        }

        Canvas canvas = new Canvas(result);
        // dest is a square of side inset with padding on every side; the source is drawn stretched
        // to fill that square.
        Rect dest = new Rect(padding, padding, canvasSize - padding,
                canvasSize - padding);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(b, null, dest, paint);

        // Round the corners
        int radius = Math.round(ICON_CORNER_RADIUS_RATIO * canvasSize);
        Path p = new Path();
        // INVERSE_WINDING fills everything outside the rounded rectangle, and with CLEAR mode that
        // area becomes transparent, cutting the corners off the drawn bitmap.
        p.setFillType(Path.FillType.INVERSE_WINDING);
        RectF rf = new RectF(dest);
        p.addRoundRect(rf, radius, radius, Path.Direction.CW);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(p, paint);

        return result;
    }

    /**
     * 更新快捷方式
     * 
     * @return true 更新成功
     */
    public static boolean updateShortcut(Context context, ContentValues values, String title) {
        // Rows match only on exact title plus this app's package as iconPackage, so another app's
        // shortcut with the same title is not touched.
        boolean result = true;
        ContentResolver resolver = context.getContentResolver();
        String selection = "title=?" + " AND iconPackage=?";
        String packageName = context.getPackageName();
        String[] arrayOfString = new String[] {
                title,
                packageName
        };
        int num = resolver.update(MIUI_LAUNCHER_FAVORITE_CONTENT_URI, values, selection,
                arrayOfString);

        // Zero updated rows means no matching shortcut exists in the favorites table, which is
        // reported as false.
        if (num <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * 是否已经存在快捷方式
     *
     * @return true  为存在
     */
    public static boolean hasShortcutInHomeScreen(Context context, String shortcutName) {
       // With a null url, any shortcut whose intent contains this package counts as a match.
       return hasShortcutInHomeScreen(context, shortcutName, null, false);
    }

    public static boolean hasShortcutInHomeScreen(Context context, String shortcutName,
                                                  String url, boolean ignoreScheme){
        // An empty name returns false before any lookup, on both API paths.
        if (TextUtils.isEmpty(shortcutName)) {
            return false;
        }

        String urlEncoded = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                urlEncoded = URLEncoder.encode(url, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        boolean result = false;

        // API 25 and up uses ShortcutManager's pinned shortcuts; on this path shortcutName is not
        // compared, only each intent's URI string.
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            final List<ShortcutInfo> list = shortcutManager.getPinnedShortcuts();
            if (list != null && list.size() > 0) {
                 for (ShortcutInfo shortcutInfo:list) {
                     Intent intent = shortcutInfo.getIntent();
                     if (intent != null) {
                         // toUri with URI_INTENT_SCHEME serializes the intent, including package
                         // and data, into one string for checkIntentString to search.
                         if (checkIntentString(context,
                                 intent.toUri(Intent.URI_INTENT_SCHEME),
                                 ignoreScheme, url, urlEncoded)){
                             result = true;
                             break;
                         }
                     }
                 }
            }
        } else {
            ContentResolver cr = context.getContentResolver();
            // Older releases read the launcher favorites table directly, filtered by exact title.
            Cursor c = cr.query(MIUI_LAUNCHER_FAVORITE_CONTENT_URI, new String[]{"title, " +
                    "intent", "iconResource"},
                    "title=?", new String[]{shortcutName}, null);
            try {
                if (c != null) {
                    int count = c.getCount();
                    if (count > 0) {
                        // The first row whose intent matches ends the scan.
                        while (c.moveToNext()) {
                            String intent = c.getString(1);
                            if (checkIntentString(context, intent, ignoreScheme, url,
                                    urlEncoded)) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // a failed launcher query counts as no shortcut found
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                if (c != null) {
                    c.close();
                }
            }
        }

       return result;
    }

    /**
     * Substring test: the intent must contain this app's package name, and then, when a url is
     * given, either the url or its encoded form.
     */
    private static boolean checkIntentString(Context context, String intent, boolean ignoreScheme
            , String url, String urlEncoded){
        if (intent != null && intent.contains(context.getPackageName())) {
            if (TextUtils.isEmpty(url)) {
                return true;
            } else {
                if (ignoreScheme) {
                    String scheme = Uri.parse(url).getScheme();
                    if (!TextUtils.isEmpty(scheme)) {
                        url = url.substring(scheme.length() + 1);
                        if (urlEncoded != null && urlEncoded.startsWith(scheme + "%3A")) {
                            // Same removal on the encoded form, where the colon is the three
                            // characters %3A: https%3A%2F%2Fa.com becomes %2F%2Fa.com.
                            urlEncoded = urlEncoded.substring(scheme.length() + 3);
                        }
                    }
                }
                if (intent.contains(url)) {
                    return true;
                }
                if (intent.contains(urlEncoded)) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    public static void sendShortcut(Context context, String title,
                                    String url, Bitmap icon) {
        // The VIEW intent is limited to this app's package, which is also the package test in
        // checkIntentString.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        // The launcher drawable is passed alongside the icon bitmap; SdkCompat.sendShortcut
        // decides how each is used.
        SdkCompat.sendShortcut(context, title, icon,
                R.drawable.common_ic_launcher, intent);
    }
}

package org.android.chrome.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.happy.browser.R;

import calvovia.common2.provider.KVPrefs;
import calvovia.download2.DownloadInfo;
import calvovia.download2.DownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.android.chrome.browser.errorpage.ErrorPageController;
import org.android.chrome.browser.setting.BrowserSettingsActivity;
import org.android.chrome.browser.share.BrowserShareController;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.util.UrlUtilities;
import org.android.chrome.browser.webview.MiWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.shadows.ShadowWebView;

/**
 * Page tools on a page of the running browser: long-press menu, error page, share.
 */
@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void agreed() {
        KVPrefs.setNeedShowPrivacyAlert(false);
    }

    private ChromeTabbedActivity open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setClass(mContext, ChromeTabbedActivity.class);
        ChromeTabbedActivity activity =
                Robolectric.buildActivity(ChromeTabbedActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static MiWebView webView(Tab tab) {
        return (MiWebView) tab.getCurrentMiView();
    }

    /** Long press on a link in the page: the web view builds its context menu. */
    private static ContextMenuBuilder longPress(ChromeTabbedActivity activity, int type,
            String extra) {
        MiWebView webView = webView(activity.getActivityTab());
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        webView.createContextMenu(menu);
        return menu;
    }

    private static String dataUri(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void linkMenuOpensInNewTabAndCopiesTheLink() {
        ChromeTabbedActivity activity = open("https://a.test/");
        String link = "https://b.test/next";
        ContextMenuBuilder menu =
                longPress(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        assertNotNull(menu.findItem(R.id.contextmenu_copy_link_address));
        assertNull(menu.findItem(R.id.contextmenu_save_image));

        menu.performIdentifierAction(R.id.contextmenu_open_in_new_tab, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getTabModelSelector().getCurrentModel().getCount());
        assertEquals(link, shadowOf(webView(activity.getActivityTab())).getLastLoadedUrl());

        menu = longPress(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        menu.performIdentifierAction(R.id.contextmenu_copy_link_address, 0);
        ClipboardManager clipboard =
                (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageMenuOffersItsQrCodeAndTextHasNoMenu() throws Exception {
        ChromeTabbedActivity activity = open("https://a.test/");
        BitMatrix matrix = new QRCodeWriter().encode("https://qr.test/", BarcodeFormat.QR_CODE,
                200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        String image = dataUri(bitmap);

        ContextMenuBuilder menu =
                longPress(activity, WebView.HitTestResult.IMAGE_TYPE, image);
        assertNotNull(menu.findItem(R.id.contextmenu_save_image));
        assertNotNull(menu.findItem(R.id.contextmenu_share_image));
        assertNotNull(menu.findItem(R.id.contextmenu_set_wallpaper));
        assertNull(menu.findItem(R.id.contextmenu_open_in_new_tab));
        // The image is decoded in the background; the QR item comes once a code is found.
        for (int i = 0; i < 1000 && menu.findItem(R.id.contextmenu_open_qr_code) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        menu.performIdentifierAction(R.id.contextmenu_open_qr_code, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://qr.test/",
                shadowOf(webView(activity.getActivityTab())).getLastLoadedUrl());

        menu = longPress(activity, WebView.HitTestResult.UNKNOWN_TYPE, null);
        assertEquals(0, menu.size());
    }

    @Test
    public void failedPageShowsErrorPageWhoseReloadReloads() {
        ChromeTabbedActivity activity = open("https://missing.test/");
        MiWebView webView = webView(activity.getActivityTab());
        shadowOf(webView).getWebViewClient().onReceivedError(webView,
                WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
                "https://missing.test/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript()
                .contains("window.errorPageController"));

        ErrorPageController controller = (ErrorPageController) shadowOf(webView)
                .getJavascriptInterface("errorPageController");
        String description = controller.getErrorDescription();
        assertTrue(description, description.contains("missing.test"));
        assertTrue(description, description.endsWith("(" + WebViewClient.ERROR_HOST_LOOKUP + ")"));

        assertTrue(controller.refresh());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // A redirect loop suggests clearing the cache and cookies: its link opens the settings.
        shadowOf(webView).getWebViewClient().onReceivedError(webView,
                WebViewClient.ERROR_REDIRECT_LOOP, "net::ERR_TOO_MANY_REDIRECTS",
                "https://missing.test/");
        String link = controller.getSuggestion()
                .replaceFirst(".*startActivityFromUri\\('([^']*)'.*", "$1");
        controller.startActivityFromUri(link);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserSettingsActivity.class.getName(), mContext.getPackageManager()
                .resolveActivity(settings, 0).activityInfo.name);
    }

    @Test
    public void errorPageEndsWhenAnotherPageStarts() {
        ChromeTabbedActivity activity = open("https://missing.test/");
        MiWebView webView = webView(activity.getActivityTab());
        BrowserSettings.getInstance().getPreferences().edit()
                .putBoolean("enable_javascript", false).commit();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", "https://missing.test/");
        client.onPageStarted(webView, "https://missing.test/", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        ErrorPageController controller = (ErrorPageController) shadowOf(webView)
                .getJavascriptInterface("errorPageController");
        controller.openSettings();
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // The next page: the error page's links act no more and JavaScript is off again.
        client.onPageStarted(webView, "https://a.test/", null);
        assertFalse(webView.getSettings().getJavaScriptEnabled());
        controller.openSettings();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareCurrentPageReachesTheChooser() {
        ChromeTabbedActivity activity = open("https://a.test/page");
        BrowserShareController.shareCurrentPage(activity, activity.getActivityTab(), null, null,
                null, null, "menu");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://a.test/page"));
    }

    /**
     * Save hands the page's image to the download engine; share saves it and offers the file to
     * the system chooser.
     */
    @Test
    public void imageMenuSavesThroughTheDownloadEngineAndSharesTheFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        new File(BrowserSettings.getInstance().getDownLoadPath()).mkdirs();
        ChromeTabbedActivity activity = open("https://a.test/");

        String png = dataUri(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The image is served from this machine: the menu also reads it to look for a QR code.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(
                Base64.decode(png.substring(png.indexOf(',') + 1), 0))));
        String image = server.url("/cat.png").toString();
        longPress(activity, WebView.HitTestResult.IMAGE_TYPE, image)
                .performIdentifierAction(R.id.contextmenu_save_image, 0);
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(image, ((DownloadInfo) download.getSerializableExtra("download_item")).getDownloadUrl());

        longPress(activity, WebView.HitTestResult.IMAGE_TYPE, png)
                .performIdentifierAction(R.id.contextmenu_share_image, 0);
        Intent chooser = null;
        for (int i = 0; i < 1000 && chooser == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        server.shutdown();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageMenuSetsTheImageAsWallpaper() throws Exception {
        ChromeTabbedActivity activity = open("https://a.test/");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        longPress(activity, WebView.HitTestResult.IMAGE_TYPE, dataUri(bitmap))
                .performIdentifierAction(R.id.contextmenu_set_wallpaper, 0);
        ShadowWallpaperManager wallpaper = shadowOf(WallpaperManager.getInstance(mContext));
        for (int i = 0; i < 1000 && wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(Color.RED, wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(4, 4));
    }

    /**
     * A phone number, mail or map address offers call, send or map only when an app takes it, and
     * the chosen item goes to that app; copy is always there.
     */
    @Test
    public void phoneMailAndMapItemsGoToTheAppsThatTakeThem() throws Exception {
        ChromeTabbedActivity activity = open("https://a.test/");
        ContextMenuBuilder menu = longPress(activity, WebView.HitTestResult.PHONE_TYPE, "+15551234");
        assertNull(menu.findItem(R.id.contextmenu_call));
        assertNotNull(menu.findItem(R.id.contextmenu_copy));

        for (String scheme : new String[] {"tel", "mailto", "geo"}) {
            ComponentName app = new ComponentName("app." + scheme, "app." + scheme + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(app, filter);
        }
        longPress(activity, WebView.HitTestResult.PHONE_TYPE, "+15551234")
                .performIdentifierAction(R.id.contextmenu_call, 0);
        assertEquals("tel:+15551234", shadowOf(activity).getNextStartedActivity().getDataString());
        longPress(activity, WebView.HitTestResult.EMAIL_TYPE, "ada@example.com")
                .performIdentifierAction(R.id.contextmenu_send_message, 0);
        assertEquals("mailto:ada@example.com",
                shadowOf(activity).getNextStartedActivity().getDataString());
        longPress(activity, WebView.HitTestResult.GEO_TYPE, "1 Main St")
                .performIdentifierAction(R.id.contextmenu_map, 0);
        assertEquals("geo:0,0?q=1%20Main%20St",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * The floating voice button shows where a speech recognizer exists, asks it for the words and
     * searches the best match.
     */
    @Test
    public void voiceButtonSearchesTheRecognisedWords() throws Exception {
        assertEquals(View.GONE, open("https://a.test/").findViewById(R.id.voice_search_view).getVisibility());

        ComponentName recognizer = new ComponentName("app.speech", "app.speech.Recognize");
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(recognizer);
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(recognizer, filter);
        ChromeTabbedActivity activity = open("https://a.test/");
        activity.findViewById(R.id.search_voice_btn).performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                        new ArrayList<>(Arrays.asList("weather today", "whether today"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UrlUtilities.smartUrlFilter("weather today"), activity.getActivityTab().getUrl());
    }
}

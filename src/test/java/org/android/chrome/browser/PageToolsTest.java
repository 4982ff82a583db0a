package org.android.chrome.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.happy.browser.R;

import calvovia.common2.provider.KVPrefs;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.android.chrome.browser.errorpage.ErrorPageController;
import org.android.chrome.browser.share.BrowserShareController;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.webview.MiWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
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
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64,"
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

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
}

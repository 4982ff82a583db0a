package org.android.chrome.browser.jsdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import calvovia.common2.provider.KVPrefs;
import calvovia.download2.DownloadInfo;

import java.util.Collections;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.webview.DownloadJsBridge;
import org.android.chrome.browser.webview.MiWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Sniffing from the running browser: the downloader script on a whitelisted page reports a video
 * and the download dialog is offered; a window.calvovia call starts the download it names.
 */
@RunWith(RobolectricTestRunner.class)
public class SniffJobsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private MockWebServer mServer;
    private ChromeTabbedActivity mActivity;
    private MiWebView mWebView;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        KVPrefs.setNeedShowPrivacyAlert(false);
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mServer = new MockWebServer();
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("<html><body>page</body></html>");
            }
        });
        mServer.start();
        String page = mServer.url("/watch").toString();
        KVPrefs.setJSDownloaderWhiteList(Collections.singleton(Uri.parse(page).getHost()));
        mActivity = Robolectric.buildActivity(ChromeTabbedActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page)).setClass(mApp, ChromeTabbedActivity.class))
                .setup().get();
        idle();
        mWebView = (MiWebView) mActivity.getActivityTab().getCurrentMiView();
        shadowOf(mWebView).getWebViewClient().onPageFinished(mWebView, page);
        idle();
    }

    @After
    public void tearDown() throws Exception {
        RxJavaPlugins.reset();
        mServer.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoReportedByTheScriptOffersItsDownload() {
        assertTrue("the downloader script was injected",
                shadowOf(mWebView).getLastEvaluatedJavascript().contains("enableDownloader()"));

        JSDownloaderHelper.DownloaderJsCallback downloader =
                (JSDownloaderHelper.DownloaderJsCallback) shadowOf(mWebView).getJavascriptInterface("downloader");
        String video = mServer.url("/media/clip.mp4").toString();
        downloader.onDownloaderVideoInfoReady("[{\"url\":\"" + video + "\",\"name\":\"clip.mp4\",\"size\":-1,"
                + "\"typeName\":\"mp4\",\"fileType\":1}]");
        idle();

        DownloadVideoDialogFragment dialog = (DownloadVideoDialogFragment)
                mActivity.getFragmentManager().findFragmentByTag("jsdialog");
        assertEquals(video, dialog.getArguments().getString("INTENT_EXTRA_DOWNLOAD_URL"));
        assertEquals("clip.mp4", dialog.getArguments().getString("INTENT_EXTRA_FILENAME"));
    }

    @Test
    public void bridgeImageCallStartsItsDownload() {
        DownloadJsBridge bridge = (DownloadJsBridge) shadowOf(mWebView).getJavascriptInterface("calvovia");
        String image = mServer.url("/media/photo.jpg").toString();
        bridge.downloadInsImage(image);
        idle();

        Intent started = shadowOf(mApp).getNextStartedService();
        while (started != null && !started.hasExtra("download_item")) {
            started = shadowOf(mApp).getNextStartedService();
        }
        assertNotNull("the image download was handed to the download service", started);
        DownloadInfo item = (DownloadInfo) started.getSerializableExtra("download_item");
        assertEquals(image, item.getDownloadUrl());
        assertTrue(item.getFileName(), item.getFileName().endsWith("photo.jpg"));
    }
}

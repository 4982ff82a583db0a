package org.android.chrome.browser.jsdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common2.provider.KVPrefs;
import miui.support.app.AlertDialog;
import calvovia.download2.DownloadInfo;

import java.io.File;
import java.util.Collections;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.jsdownloader.youtubeDl.FetchWebpageVideoDialog;
import org.android.chrome.browser.webview.DownloadJsBridge;
import org.android.chrome.browser.webview.MiWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Sniffing from the running browser: the downloader script on a whitelisted page reports a video
 * or an image and its download is offered; a window.calvovia call starts the download it names.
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
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        ShadowStatFs.registerStats(downloads, 1 << 20, 1 << 19, 1 << 19);
        mServer = new MockWebServer();
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // an xvideos page in the layout XnxxIE reads, with a low and a high quality
                if (request.getPath().startsWith("/video-")) {
                    return new MockResponse().setBody("<script>html5player.setVideoTitle('Clip');"
                            + "html5player.setVideoUrlLow('" + mServer.url("/media/low.mp4") + "');"
                            + "html5player.setVideoUrlHigh('" + mServer.url("/media/high.mp4") + "');</script>");
                }
                // a Pornhub page in the layout PHIE reads, with one mp4 quality
                if (request.getPath().startsWith("/view_video")) {
                    return new MockResponse().setBody("var flashvars = {\"video_title\":\"Clip\",\"mediaDefinitions\":"
                            + "[{\"format\":\"mp4\",\"quality\":\"480\",\"videoUrl\":\""
                            + mServer.url("/media/480.mp4") + "\"}]};");
                }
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
        JSDownloaderHelper.getInstance().destroy();
        RxJavaPlugins.reset();
        mServer.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSDownloaderHelper.DownloaderJsCallback downloader() {
        return (JSDownloaderHelper.DownloaderJsCallback) shadowOf(mWebView).getJavascriptInterface("downloader");
    }

    private static Dialog progressDialog() {
        Dialog progress = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof FetchWebpageVideoDialog) {
                progress = d;
            }
        }
        assertNotNull("the progress dialog was shown", progress);
        return progress;
    }

    private DownloadVideoDialogFragment videoDialog() {
        return (DownloadVideoDialogFragment) mActivity.getFragmentManager().findFragmentByTag("jsdialog");
    }

    /** Presses the dialog's download button and gives the item handed to the download service. */
    private DownloadInfo confirm(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return nextDownload();
    }

    private DownloadInfo nextDownload() {
        Intent started = shadowOf(mApp).getNextStartedService();
        while (started != null && !started.hasExtra("download_item")) {
            started = shadowOf(mApp).getNextStartedService();
        }
        assertNotNull("the download was handed to the download service", started);
        return (DownloadInfo) started.getSerializableExtra("download_item");
    }

    @Test
    public void videoReportedByTheScriptOffersItsDownload() {
        assertTrue("the downloader script was injected",
                shadowOf(mWebView).getLastEvaluatedJavascript().contains("enableDownloader()"));

        String video = mServer.url("/media/clip.mp4").toString();
        downloader().onDownloaderVideoInfoReady("[{\"url\":\"" + video + "\",\"name\":\"clip.mp4\",\"size\":-1,"
                + "\"typeName\":\"mp4\",\"fileType\":1}]");
        idle();

        DownloadVideoDialogFragment dialog = videoDialog();
        assertEquals(video, dialog.getArguments().getString("INTENT_EXTRA_DOWNLOAD_URL"));
        assertEquals("clip.mp4", dialog.getArguments().getString("INTENT_EXTRA_FILENAME"));

        DownloadInfo item = confirm(dialog);
        assertEquals(video, item.getDownloadUrl());
        assertTrue(item.getFileName(), item.getFileName().endsWith("clip.mp4"));
    }

    @Test
    public void m3u8ReportedByTheScriptIsOfferedForTheHlsDownload() {
        String stream = mServer.url("/live/clip.m3u8").toString();
        downloader().onDownloaderVideoInfoReady("[{\"url\":\"" + stream + "\",\"name\":\"clip.m3u8\","
                + "\"typeName\":\"m3u8\",\"fileType\":3}]");
        idle();

        assertFalse("the progress dialog gives way to the download dialog", progressDialog().isShowing());
        DownloadInfo item = confirm(videoDialog());
        assertEquals(stream, item.getDownloadUrl());
        assertTrue(item.getFileName(), item.getFileName().endsWith(".m3u8"));
    }

    @Test
    public void imageReportedByTheScriptGoesStraightToTheDownloadFolder() {
        String image = mServer.url("/media/cat.png").toString();
        downloader().onDownloaderImageInfoReady(image, "Cat");
        idle();

        DownloadInfo item = nextDownload();
        assertEquals(image, item.getDownloadUrl());
        assertTrue(item.getFileName(), item.getFileName().endsWith("cat.png"));
        assertEquals(null, videoDialog());
    }

    @Test
    public void scriptCallbacksKeepTheGuideFlagAndRefuseOtherHosts() {
        downloader().setDownloaderGuideShowed(true);
        assertFalse(downloader().needShowDownloaderGuide());

        // The interface stays on the view; once it shows a host off the white list, calls are refused.
        mWebView.loadUrl("http://elsewhere.test/");
        try {
            downloader().onDownloaderImageInfoReady("http://elsewhere.test/a.png", "a");
            throw new AssertionError("a call from a host off the white list was taken");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void bridgeVideoCallRunsTheSiteExtractorThenTheChosenFormatDownloads() {
        DownloadJsBridge bridge = (DownloadJsBridge) shadowOf(mWebView).getJavascriptInterface("calvovia");
        bridge.downloadXnxxVideo(mServer.url("/video-x1/clip").toString());
        idle();

        // The progress dialog showed while the page was read, and is gone with the formats.
        assertFalse(progressDialog().isShowing());

        // Both qualities are offered; the user picks the high one and confirms.
        DownloadVideoDialogFragment dialog = videoDialog();
        RecyclerView list = findList(dialog.getDialog().getWindow().getDecorView());
        assertEquals("one header and two formats", 3, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Clip.mp4", ((EditText) dialog.getDialog().findViewById(R.id.fileNameEt)).getText().toString());

        DownloadInfo item = confirm(dialog);
        assertEquals(mServer.url("/media/high.mp4").toString(), item.getDownloadUrl());
    }

    @Test
    public void eachBridgeCallReachesItsDownload() {
        DownloadJsBridge bridge = (DownloadJsBridge) shadowOf(mWebView).getJavascriptInterface("calvovia");

        // An Instagram video comes with its own address: the download dialog offers it at once.
        String video = mServer.url("/media/ins.mp4").toString();
        bridge.downloadInsVideo(video, "ins.mp4", null);
        idle();
        assertEquals(video, videoDialog().getArguments().getString("INTENT_EXTRA_DOWNLOAD_URL"));
        videoDialog().dismiss();
        idle();

        // Pornhub runs its extractor on the page it names and offers the format found there.
        bridge.downloadPhVideo(mServer.url("/view_video.php?viewkey=1").toString());
        idle();
        assertEquals(mServer.url("/media/480.mp4").toString(), videoDialog().getArguments().getString("INTENT_EXTRA_DOWNLOAD_URL"));
        videoDialog().dismiss();
        idle();

        // xhamster has no extractor in the code's map: the user is told no video was found.
        bridge.downloadXhamsterVideo(mServer.url("/videos/clip-1").toString());
        idle();
        assertEquals(mApp.getString(R.string.fetch_video_fail),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // A YouTube video id starts the YouTube extraction with its progress dialog (held here:
        // the site can't be reached from a test).
        RxJavaPlugins.setIoSchedulerHandler(s -> new TestScheduler());
        bridge.download("abcdefghijk");
        idle();
        assertTrue(progressDialog().isShowing());
        progressDialog().dismiss();
        bridge.downloadFromSRP("https://www.youtube.com/watch?v=abcdefghijk");
        idle();
        assertTrue(progressDialog().isShowing());
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package calvovia.download2;

import static calvovia.download2.DownloadTestSupport.deviceOnline;
import static calvovia.download2.DownloadTestSupport.storeDownload;
import static calvovia.download2.DownloadTestSupport.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import calvovia.download.DownloadStorageItem;
import calvovia.download2.DownloadTestSupport.FileDispatcher;
import calvovia.download2.helper.DownloadReddotDataHelper;
import calvovia.download2.manager.BrowserDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The download jobs through BrowserDownloadManager, DownloadService and MultiThreadsEngine, with
 * the file served by a web server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private static final int SIZE = 300001;

    private final byte[] mBody = new byte[SIZE];
    private MockWebServer mServer;
    private Application mApp;
    private Activity mActivity;
    private File mDir;
    private ServiceController<DownloadService> mService;
    private int mStartId;
    private final List<Integer> mCompleted = Collections.synchronizedList(new ArrayList<Integer>());
    private final AtomicLong mDownloaded = new AtomicLong();

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(mBody);
        mApp = RuntimeEnvironment.getApplication();
        deviceOnline();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mDir = new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT);
        mServer = new MockWebServer();
        BrowserDownloadManager.getInstance().registerDownloadCallback(new CallbackAdapter() {
            @Override
            public void onDownloadCompleted(int id, int status, long totalSize, long downloadedSize, long speed) {
                mCompleted.add(id);
            }

            @Override
            public void onDownloadSpeedChanged(int id, long speed, long totalSize, long downloadedSize, String filename,
                                               String localUri, boolean redirect, boolean durationInterval) {
                mDownloaded.set(downloadedSize);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        if (mService != null) {
            mService.destroy();
        }
        BrowserDownloadManager.getInstance().onActivityDestroy();
        mServer.shutdown();
    }

    private FileDispatcher serve(boolean ranges, long bytesPerSecond) throws Exception {
        FileDispatcher dispatcher = new FileDispatcher(mBody, ranges, bytesPerSecond);
        mServer.setDispatcher(dispatcher);
        mServer.start();
        return dispatcher;
    }

    /** Hands the intent the app sent with startService to the running service, as the system does. */
    private void deliverStartedService() {
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertNotNull("no service started", intent);
        if (mService == null) {
            mService = Robolectric.buildService(DownloadService.class, intent).create();
        }
        mService.withIntent(intent).startCommand(0, ++mStartId);
    }

    private int rowStatus(String fileName) {
        try (Cursor c = mApp.getContentResolver().query(DownloadStorageItem.CONTENT_URI,
                new String[]{"status"}, "filename = ?", new String[]{fileName}, null)) {
            return c != null && c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private String rowColumn(String fileName, String column) {
        try (Cursor c = mApp.getContentResolver().query(DownloadStorageItem.CONTENT_URI,
                new String[]{column}, "filename = ?", new String[]{fileName}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int rowId(String fileName) {
        return Integer.parseInt(rowColumn(fileName, "_id"));
    }

    private void startDownload(String fileName) {
        String url = mServer.url("/files/" + fileName).toString();
        BrowserDownloadManager.getInstance().startExcute2(mActivity, url, "test-agent", null,
                "application/octet-stream", null, SIZE, new File(mDir, fileName).getPath(), fileName);
        deliverStartedService();
    }

    @Test
    public void downloadArrivesInThreeRangesWithRowBroadcastAndNotification() throws Exception {
        FileDispatcher server = serve(true, 0);
        startDownload("a.bin");

        waitFor("completion", () -> rowStatus("a.bin") == 3 && !mCompleted.isEmpty());
        assertArrayEquals(mBody, Files.readAllBytes(new File(mDir, "a.bin").toPath()));
        assertEquals(String.valueOf(SIZE), rowColumn("a.bin", "downloadedsize"));
        assertEquals(rowId("a.bin"), (int) mCompleted.get(0));
        // The unseen completion gets its red dot in the list.
        assertTrue(DownloadReddotDataHelper.needShowReddot(rowId("a.bin")));
        // 100001 bytes a part: the three threads ask for their own block each.
        assertTrue(server.rangeHeaders.contains("bytes=0-100000"));
        assertTrue(server.rangeHeaders.contains("bytes=100001-200001"));
        assertTrue(server.rangeHeaders.contains("bytes=200002-300000"));

        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("com.happy.browser.download"));
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void serverWithoutRangesGivesOnePart() throws Exception {
        FileDispatcher server = serve(false, 0);
        startDownload("b.bin");

        waitFor("completion", () -> rowStatus("b.bin") == 3);
        assertArrayEquals(mBody, Files.readAllBytes(new File(mDir, "b.bin").toPath()));
        // The sniff, the range probe and one whole-file request.
        assertEquals(3, mServer.getRequestCount());
    }

    @Test
    public void pausedDownloadResumesFromSavedRangesAfterRestart() throws Exception {
        FileDispatcher server = serve(true, 40000);
        startDownload("c.bin");
        waitFor("first bytes", () -> mDownloaded.get() > 30000);
        int id = rowId("c.bin");
        BrowserDownloadManager.getInstance().pauseDownload(mActivity, id);
        deliverStartedService();
        waitFor("paused", () -> rowStatus("c.bin") == 6);
        String saved = rowColumn("c.bin", "currentdownloadsize");
        assertTrue(saved, saved.matches("1-[1-9]\\d*,2-[1-9]\\d*,3-[1-9]\\d*"));

        // The service goes away and comes back: the task is rebuilt from its row.
        mService.destroy();
        mService = null;
        server.rangeHeaders.clear();
        BrowserDownloadManager.getInstance().resumeDownload(mActivity, id, true);
        deliverStartedService();

        waitFor("completion", () -> rowStatus("c.bin") == 3);
        assertArrayEquals(mBody, Files.readAllBytes(new File(mDir, "c.bin").toPath()));
        long firstSaved = Long.parseLong(saved.split(",")[0].split("-")[1]);
        assertTrue(server.rangeHeaders.contains("bytes=" + firstSaved + "-100000"));
    }

    @Test
    public void deleteRemovesRowAndFileOnlyWhenAsked() throws Exception {
        serve(true, 0);
        startDownload("d.bin");
        startDownload("e.bin");
        waitFor("completion", () -> rowStatus("d.bin") == 3 && rowStatus("e.bin") == 3);

        ArrayList<Integer> withFile = new ArrayList<>();
        withFile.add(rowId("d.bin"));
        BrowserDownloadManager.getInstance().removeDownloads(mActivity, withFile, true);
        deliverStartedService();
        ArrayList<Integer> withoutFile = new ArrayList<>();
        withoutFile.add(rowId("e.bin"));
        BrowserDownloadManager.getInstance().removeDownloads(mActivity, withoutFile, false);
        deliverStartedService();

        waitFor("rows gone", () -> rowStatus("d.bin") == -1 && rowStatus("e.bin") == -1);
        assertFalse(new File(mDir, "d.bin").exists());
        assertTrue(new File(mDir, "e.bin").exists());
    }

    @Test
    public void sameNameGetsNumberedAndServerErrorFails() throws Exception {
        serve(true, 0);
        startDownload("f.bin");
        waitFor("completion", () -> rowStatus("f.bin") == 3);
        startDownload("f.bin");
        waitFor("second completion", () -> rowStatus("f(1).bin") == 3);
        assertArrayEquals(mBody, Files.readAllBytes(new File(mDir, "f(1).bin").toPath()));

        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        startDownload("g.bin");
        waitFor("error", () -> rowStatus("g.bin") == 4);
    }

    @Test
    public void twoRunAtATimeAndTheThirdWaitsItsTurn() throws Exception {
        serve(true, 40000);
        startDownload("j.bin");
        startDownload("k.bin");
        startDownload("l.bin");
        waitFor("the rows", () -> rowStatus("l.bin") != -1);
        // A status only goes forward (0 waiting, 1 running, 3 done), so reading the third first
        // never counts a finished one as running.
        int[] ids = {rowId("l.bin"), rowId("j.bin"), rowId("k.bin")};
        int[] mostRunning = new int[1];
        boolean[] thirdWaited = new boolean[1];
        waitFor("all done", () -> {
            int[] status = new int[3];
            int running = 0;
            for (int i = 0; i < 3; i++) {
                status[i] = BrowserDownloadManager.getDownloadTaskStatus(ids[i]);
                running += status[i] == 1 ? 1 : 0;
            }
            mostRunning[0] = Math.max(mostRunning[0], running);
            thirdWaited[0] |= status[0] == 0 && status[1] == 1 && status[2] == 1;
            return status[0] == 3 && status[1] == 3 && status[2] == 3;
        });
        assertEquals(2, mostRunning[0]);
        assertTrue(thirdWaited[0]);
        assertArrayEquals(mBody, Files.readAllBytes(new File(mDir, "l.bin").toPath()));
    }

    private void setNetwork(ConnectivityManager cm, boolean wifi) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(wifi ? info : null);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void losingTheNetworkPausesAllAndWifiResumesThem() throws Exception {
        serve(true, 40000);
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        startDownload("h.bin");
        startDownload("i.bin");
        waitFor("first bytes", () -> mDownloaded.get() > 30000);

        // The engine takes its first broadcast as the starting state.
        setNetwork(cm, true);
        setNetwork(cm, false);
        waitFor("all paused", () -> rowStatus("h.bin") == 6 && rowStatus("i.bin") == 6);

        setNetwork(cm, true);
        waitFor("all done", () -> rowStatus("h.bin") == 3 && rowStatus("i.bin") == 3);
        assertArrayEquals(mBody, Files.readAllBytes(new File(mDir, "h.bin").toPath()));
        assertArrayEquals(mBody, Files.readAllBytes(new File(mDir, "i.bin").toPath()));
    }

    @Test
    public void m3u8DownloadsItsSegmentsThroughTheHlsWorker() throws Exception {
        final byte[] segment = new byte[40000];
        new Random(9).nextBytes(segment);
        final String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                + "#EXTINF:10.0,\nseg0.ts\n#EXTINF:10.0,\nseg1.ts\n#EXT-X-ENDLIST\n";
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith(".m3u8")) {
                    return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl")
                            .setBody(playlist);
                }
                return new MockResponse().setBody(new Buffer().write(segment));
            }
        });
        mServer.start();
        String url = mServer.url("/live/clip.m3u8").toString();
        BrowserDownloadManager.getInstance().startExcute2(mActivity, url, "test-agent", null,
                null, null, 0, new File(mDir, "clip.m3u8").getPath(), "clip.m3u8");
        deliverStartedService();

        waitFor("completion", () -> rowStatus("clip.m3u8") == 3);
        // The playlist and both segments are kept.
        assertEquals(String.valueOf(playlist.length() + 2 * segment.length), rowColumn("clip.m3u8", "totalsize"));
        assertEquals(3, mServer.getRequestCount());
    }

    @Test
    public void memoryCacheAnswersByDownloadId() throws Exception {
        int done = storeDownload("m.bin", "application/octet-stream", 3, "http://example.org/m.bin", mBody);
        int running = storeDownload("n.bin", "application/octet-stream", 1, "http://example.org/n.bin", mBody);
        DownloadStorageMemCache.get().init();

        DownloadStorageHelper helper = DownloadStorageHelper.getInstance(mApp);
        assertTrue(helper.isTaskCompleted(done));
        assertFalse(helper.isTaskCompleted(running));
        assertEquals(3, DownloadStorageMemCache.get().getDownloadStatus(done));
        assertEquals(1, DownloadStorageMemCache.get().getDownloadStatus(running));
    }

    static class CallbackAdapter implements BrowserDownloadManager.DownloadCallback {
        public void onDownloading(int id, int status, long totalSize, long downloadedSize, long speed) {}
        public void onDownloadPaused(int id, int status, long totalSize, long downloadedSize, long speed) {}
        public void onDownloadWaiting(int id, int status, long totalSize, long downloadedSize, long speed) {}
        public void onDownloadCompleted(int id, int status, long totalSize, long downloadedSize, long speed) {}
        public void onDownloadSpeedChanged(int id, long speed, long totalSize, long downloadedSize, String filename,
                                           String localUri, boolean redirect, boolean durationInterval) {}
        public void onDownloadUpdateData(List<DownloadInfo> downloadItem) {}
        public void onDownloadAddData(DownloadInfo downloadItem) {}
        public void onDownloadDeleteData(int id) {}
        public void onDownloadRestartData(List<DownloadInfo> downloadItem) {}
        public void onDownloadError(int error, int id, int status, long totalSize, long downloadedSize, long speed) {}
    }
}

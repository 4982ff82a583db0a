package calvovia.exo.download;

import static calvovia.download2.DownloadTestSupport.deviceOnline;
import static calvovia.download2.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import calvovia.download.DownloadStorageItem;
import calvovia.download2.DownloadService;
import calvovia.download2.DownloadStorageHelper;
import calvovia.download2.manager.BrowserDownloadManager;

import com.google.android.exoplayer2.offline.ExoDownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** HLS downloads: a served playlist's segments land in the download cache; a running one shows its progress and stops when paused. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTrackerTest {
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
            + "#EXTINF:10.0,\nseg0.ts\n#EXTINF:10.0,\nseg1.ts\n#EXTINF:10.0,\nseg2.ts\n#EXT-X-ENDLIST\n";
    private final byte[] mSegment = new byte[30000];
    private final List<ExoDownloadManager.TaskState> mStates = new CopyOnWriteArrayList<>();
    private final DownloadTracker.DownloadTrackerListener mListener = new DownloadTracker.DownloadTrackerListener() {
        @Override
        public void onTaskStateChanged(ExoDownloadManager manager, ExoDownloadManager.TaskState taskState) {
            mStates.add(taskState);
        }

        @Override
        public void onPrepareError() {
        }
    };
    private MockWebServer mServer;
    private DownloadTracker mTracker;

    @Before
    public void setUp() throws Exception {
        new Random(5).nextBytes(mSegment);
        mServer = new MockWebServer();
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith(".m3u8")) {
                    return new MockResponse().setBody(PLAYLIST);
                }
                MockResponse segment = new MockResponse().setBody(new Buffer().write(mSegment));
                // the slow stream's segments take about a second each
                return request.getPath().startsWith("/slow/")
                        ? segment.throttleBody(3000, 100, TimeUnit.MILLISECONDS) : segment;
            }
        });
        mServer.start();
        mTracker = ExoDownloadTool.getInstance(RuntimeEnvironment.getApplication()).getDownloadTracker();
    }

    @After
    public void tearDown() throws Exception {
        mTracker.removeListener(mListener);
        ExoDownloadTool.release();
        mServer.shutdown();
    }

    private int lastState(Uri uri) {
        for (int i = mStates.size() - 1; i >= 0; i--) {
            if (mStates.get(i).action.uri.equals(uri)) {
                return mStates.get(i).state;
            }
        }
        return -1;
    }

    @Test
    public void segmentsOfTheServedPlaylistLandInTheCache() throws Exception {
        Uri uri = Uri.parse(mServer.url("/live/clip.m3u8").toString());
        mTracker.toggleDownload("clip.m3u8", uri, "", mListener);
        waitFor("completion", () -> lastState(uri) == ExoDownloadManager.TaskState.STATE_COMPLETED);

        ExoDownloadManager.TaskState done = mTracker.getTaskState(uri);
        assertEquals(100f, done.downloadPercentage, 0.01f);
        assertEquals(PLAYLIST.length() + 3L * mSegment.length, done.downloadedBytes);

        // With the server gone, each segment is still read in full: from the download cache.
        mServer.shutdown();
        DataSource source = ExoDownloadTool.getInstance(RuntimeEnvironment.getApplication())
                .buildDataSourceFactory().createDataSource();
        for (int i = 0; i < 3; i++) {
            source.open(new DataSpec(Uri.parse(uri.toString().replace("clip.m3u8", "seg" + i + ".ts"))));
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
                read.write(buffer, 0, n);
            }
            source.close();
            assertArrayEquals(mSegment, read.toByteArray());
        }
    }

    @Test
    public void hlsDownloadShowsProgressAndStopsWhenPaused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deviceOnline();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = mServer.url("/slow/clip.m3u8").toString();
        Uri uri = Uri.parse(url);

        // The download engine hands the m3u8 to its HLS worker, which runs it through the tracker.
        BrowserDownloadManager.getInstance().startExcute2(activity, url, "test-agent", null, null, null, 0,
                new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT, "clip.m3u8").getPath(), "clip.m3u8");
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create();
        try {
            service.withIntent(start).startCommand(0, 1);
            waitFor("the first segment in the row", () -> row(app, DownloadStorageItem.COLUMN_DOWNLOAD_TOTAL_SIZE) >= PLAYLIST.length() + mSegment.length);
            assertTrue(mTracker.getTaskState(uri).downloadPercentage < 100);

            BrowserDownloadManager.getInstance().pauseDownload(activity, (int) row(app, DownloadStorageItem._ID));
            Intent pause = shadowOf(app).getNextStartedService();
            service.withIntent(pause).startCommand(0, 2);
            waitFor("the stop", () -> mTracker.getTaskState(uri).state == ExoDownloadManager.TaskState.STATE_CANCELED
                    && row(app, DownloadStorageItem.COLUMN_STATUS) == 6);
            int requests = mServer.getRequestCount();
            Thread.sleep(1500);
            assertEquals("no segment fetched after the stop", requests, mServer.getRequestCount());
            assertTrue(mTracker.getTaskState(uri).downloadedBytes < PLAYLIST.length() + 3L * mSegment.length);
        } finally {
            service.destroy();
            BrowserDownloadManager.getInstance().onActivityDestroy();
        }
    }

    private static long row(Application app, String column) {
        try (Cursor c = app.getContentResolver().query(DownloadStorageItem.CONTENT_URI,
                new String[]{column}, "filename = ?", new String[]{"clip.m3u8"}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }
}

package calvovia.download2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.happy.browser.R;

import calvovia.download.DownloadStorageItem;
import calvovia.download2.ui.IDownloadListPage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Shared steps of the download tests. */
public final class DownloadTestSupport {

    private DownloadTestSupport() {
    }

    /** On Wi-Fi, with memory and storage to spare. */
    public static void deviceOnline() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** The default download folder exists on a mounted volume with room to spare. */
    public static void downloadsFolderMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The default folder lies outside that volume under Robolectric.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        ShadowStatFs.registerStats(downloads, 1 << 20, 1 << 19, 1 << 19);
        ShadowEnvironment.setExternalStorageState(downloads, Environment.MEDIA_MOUNTED);
    }

    /**
     * The folder and FileProvider's roots are fixed on first use; each test of a run gets a new
     * storage, as a new process would.
     */
    public static void freshDownloadStorage() throws ReflectiveOperationException {
        DownloadStorageHelper.DOWNLOAD_FILE_ROOT = new File(Environment.getExternalStorageDirectory(),
                "Download" + File.separator + "Browser").getPath();
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A download as the engine leaves it: its file on disk and its row (status 3: finished). */
    public static int storeDownload(String name, String mime, int status, String url, byte[] body)
            throws Exception {
        File file = new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        ContentValues values = new ContentValues();
        values.put("filename", name);
        values.put("localuri", file.getPath());
        values.put("url", url);
        values.put("mimetype", mime);
        values.put("status", status);
        values.put("totalsize", body.length);
        values.put("downloadedsize", status == 3 ? body.length : 400);
        values.put("currentdownloadsize", status == 3 ? "1-" + body.length : "1-400");
        values.put("createtime", System.currentTimeMillis());
        values.put("ordertime", System.currentTimeMillis());
        return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(DownloadStorageItem.CONTENT_URI, values));
    }

    /** Starts what the app asked to start, as the system would, on the one download service. */
    public static ServiceController<DownloadService> deliverStartedServices(
            ServiceController<DownloadService> service) {
        Intent intent;
        int startId = 0;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        return service;
    }

    /** The page's row for a download, once the list shows it. */
    public static View row(IDownloadListPage page, int id) throws InterruptedException {
        View[] row = new View[1];
        waitFor("row " + id, () -> (row[0] = laidOutList(page).findViewWithTag(id)) != null);
        return row[0];
    }

    public static RecyclerView laidOutList(IDownloadListPage page) {
        RecyclerView list = page.getFragment().getView().findViewById(R.id.downloadList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Runs the main looper until the condition holds; the download threads post to it. Bounded by
     * a number of rounds (about 30 s), so a slow, shared machine still gets there.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out waiting for " + what, i < 1500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Serves one file, honouring "Range: bytes=a-b" when ranges are on. */
    public static class FileDispatcher extends Dispatcher {
        final byte[] body;
        final boolean ranges;
        final long bytesPerSecond;
        public final List<String> rangeHeaders = Collections.synchronizedList(new ArrayList<String>());

        public FileDispatcher(byte[] body, boolean ranges, long bytesPerSecond) {
            this.body = body;
            this.ranges = ranges;
            this.bytesPerSecond = bytesPerSecond;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String range = request.getHeader("Range");
            rangeHeaders.add(range);
            MockResponse response = new MockResponse();
            if (ranges && range != null && range.startsWith("bytes=")) {
                String[] parts = range.substring(6).split("-");
                int start = Integer.parseInt(parts[0]);
                int end = parts.length > 1 ? Math.min(Integer.parseInt(parts[1]), body.length - 1) : body.length - 1;
                response.setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + body.length)
                        .setBody(new Buffer().write(body, start, end - start + 1));
            } else {
                response.setBody(new Buffer().write(body));
            }
            if (bytesPerSecond > 0) {
                response.throttleBody(bytesPerSecond / 10, 100, TimeUnit.MILLISECONDS);
            }
            return response;
        }
    }
}

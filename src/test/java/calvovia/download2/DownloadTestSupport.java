package calvovia.download2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;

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

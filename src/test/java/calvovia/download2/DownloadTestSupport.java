package calvovia.download2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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

package calvovia.download2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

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
}

package calvovia.homepage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import calvovia.common2.utils.BackgroundThread;
import calvovia.homepage.provider.QuickLinksDataProvider;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Shared steps of the home page tests. */
public final class QuickLinksTestSupport {

    private QuickLinksTestSupport() {
    }

    /** The data provider singleton keeps the first context it gets; each test has a new one. */
    public static void resetDataProvider() throws Exception {
        Field instance = QuickLinksDataProvider.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits for the work queued on the IO thread, then runs what it posted to the UI thread. */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundThread.postOnIOThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

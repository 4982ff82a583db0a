package calvovia.common2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * ThreadHelper runs or posts on the UI thread; BackgroundThread runs tasks in order on its one IO
 * thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadHelperTest {

    @Test
    public void uiTasksRunAtOnceOnlyFromTheUiThread() throws Exception {
        final List<String> order = new ArrayList<>();
        ThreadHelper.postOnUiThread(() -> order.add("posted"));
        ThreadHelper.runOnUiThread(() -> order.add("run"));
        assertEquals(Collections.singletonList("run"), order);

        Thread worker = new Thread(() -> ThreadHelper.runOnUiThread(() -> order.add("from worker")));
        worker.start();
        worker.join();
        assertEquals(1, order.size());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, order.size());
        assertTrue(order.containsAll(Arrays.asList("posted", "from worker")));
    }

    @Test
    public void ioTasksRunInOrderOnTheIoThread() throws Exception {
        assertFalse(BackgroundThread.isOnIOThread());
        final List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        final boolean[] onIo = new boolean[2];
        final CountDownLatch done = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            final int n = i;
            BackgroundThread.postOnIOThread(() -> {
                onIo[n] = BackgroundThread.isOnIOThread();
                order.add(n);
                done.countDown();
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(0, 1), order);
        assertTrue(onIo[0] && onIo[1]);
    }
}

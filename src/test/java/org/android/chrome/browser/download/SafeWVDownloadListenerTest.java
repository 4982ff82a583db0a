package org.android.chrome.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import miui.support.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The web view's download starts: a burst of five from one page within 2.5 s is held and the
 * user asked whether to block it.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeWVDownloadListenerTest {
    private final List<String> mStarted = new ArrayList<>();

    private SafeWVDownloadListener listener(Activity activity) {
        return new SafeWVDownloadListener(activity) {
            @Override
            protected String getPageUrl() {
                return "http://page.test/";
            }

            @Override
            protected void performDownloadStart(String url, String userAgent, String contentDisposition,
                                                String mimeType, long contentLength) {
                mStarted.add(url);
            }
        };
    }

    private void burst(SafeWVDownloadListener listener) {
        for (int i = 1; i <= 5; i++) {
            listener.onDownloadStart("http://files.test/" + i + ".bin", "ua", null, "application/octet-stream", 10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockingABurstDropsFurtherStartsFromThePage() {
        SafeWVDownloadListener listener = listener(Robolectric.buildActivity(Activity.class).setup().get());
        burst(listener);
        assertEquals(4, mStarted.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        answer(DialogInterface.BUTTON_POSITIVE);
        listener.onDownloadStart("http://files.test/6.bin", "ua", null, "application/octet-stream", 10);
        assertEquals(4, mStarted.size());
    }

    @Test
    public void allowingABurstStartsTheHeldDownload() {
        SafeWVDownloadListener listener = listener(Robolectric.buildActivity(Activity.class).setup().get());
        burst(listener);

        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("http://files.test/5.bin", mStarted.get(4));
        listener.onDownloadStart("http://files.test/6.bin", "ua", null, "application/octet-stream", 10);
        assertEquals(6, mStarted.size());
    }
}

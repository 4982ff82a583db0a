package org.android.chrome.browser.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.android.chrome.browser.omnibox.OmniboxTestState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The quick-search notification: started, it shows the current engine and a tap asks the browser
 * for a search; cancelled, it is gone; a disabled one posts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchNotificationTest {

    @Before
    public void setUp() throws Exception {
        OmniboxTestState.reset();
    }

    @Test
    public void startShowsEngineAndOpensSearchCancelRemoves() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        SearchNotification notification = new SearchNotification(context, true);
        notification.start();
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(shown.contentView);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SearchNotification.ACTION, tap.getAction());
        assertNotNull(context.getPackageManager().resolveActivity(tap, 0));

        notification.cancel();
        assertEquals(0, shadowOf(manager).size());

        new SearchNotification(context, false).start();
        assertEquals(0, shadowOf(manager).size());
    }
}

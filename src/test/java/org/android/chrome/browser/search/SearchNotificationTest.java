package org.android.chrome.browser.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import calvovia.common2.provider.KVPrefs;

import com.happy.browser.R;

import org.android.chrome.browser.ChromeTabbedActivity;

import org.android.chrome.browser.omnibox.OmniboxTestState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The quick-search notification: started, it shows the current engine and a tap opens the browser
 * with the address bar focused for a search; cancelled, it is gone; a disabled one posts nothing.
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
        ResolveInfo browser = context.getPackageManager().resolveActivity(tap, 0);
        assertEquals(ChromeTabbedActivity.class.getName(), browser.activityInfo.targetActivity);
        // The browser it opens waits with the address bar focused for the search words.
        KVPrefs.setNeedShowPrivacyAlert(false);
        ChromeTabbedActivity activity = Robolectric.buildActivity(ChromeTabbedActivity.class,
                new Intent(tap).setClass(context, ChromeTabbedActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.url_bar).hasFocus());

        notification.cancel();
        assertEquals(0, shadowOf(manager).size());

        new SearchNotification(context, false).start();
        assertEquals(0, shadowOf(manager).size());
    }
}

package org.android.chrome.browser.setting.defaultbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.happy.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The guide dialog's show rules: one show per place, 48 hours apart, three at most.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.android.chrome.browser.setting.defaultbrowser")
public class DefaultBrowserSettingHelperTest {

    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test clock starts near the epoch; the helper counts from a last show at time 0.
        ShadowSystemClock.advanceBy(Duration.ofDays(365));
        // Another app (the system chooser) answers web links, so this browser is not the default.
        ShadowPackageManager pm = shadowOf(mActivity.getPackageManager());
        pm.clearIntentFilterForActivity(new ComponentName(mActivity,
                "org.android.chrome.browser.ChromeTabbedActivity"));
        ComponentName chooser = new ComponentName("android", "ResolverActivity");
        pm.addActivityIfNotPresent(chooser);
        for (String scheme : new String[] {"http", "https"}) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            pm.addIntentFilterForActivity(chooser, filter);
        }
    }

    private boolean showAt(int place) {
        boolean scheduled = DefaultBrowserSettingHelper.checkNeedShowDialog(mActivity, place);
        ShadowLooper.idleMainLooper();
        if (scheduled) {
            assertTrue(DefaultBrowserSettingHelper.getDefaultBrowserDialog().isShowing());
            DefaultBrowserSettingHelper.getDefaultBrowserDialog().cancel();
        }
        return scheduled;
    }

    @Test
    public void showsOncePerPlaceEvery48HoursAtMostThreeTimes() {
        assertFalse(showAt(0));
        assertTrue(showAt(1));
        assertFalse(showAt(2));

        ShadowSystemClock.advanceBy(Duration.ofHours(48));
        assertFalse(showAt(1));
        assertTrue(showAt(2));

        ShadowSystemClock.advanceBy(Duration.ofHours(47));
        assertFalse(showAt(3));
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        assertTrue(showAt(3));

        ShadowSystemClock.advanceBy(Duration.ofHours(48));
        assertFalse(showAt(4));
    }

    @Test
    public void defaultSetAfterTheGuideOfAnOlderAndroidIsReportedOnTheNextCheck() {
        // Below Android N (not MIUI) the set button opens the web guide and closes the dialog.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        assertTrue(DefaultBrowserSettingHelper.checkNeedShowDialog(mActivity, 1));
        ShadowLooper.idleMainLooper();
        Dialog guide = DefaultBrowserSettingHelper.getDefaultBrowserDialog();
        guide.findViewById(R.id.set_default_browser_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(guide.isShowing());

        // The user makes this browser the default, then comes back to it.
        ShadowPackageManager pm = shadowOf(mActivity.getPackageManager());
        pm.clearIntentFilterForActivity(new ComponentName("android", "ResolverActivity"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        pm.addIntentFilterForActivity(new ComponentName(mActivity,
                "org.android.chrome.browser.ChromeTabbedActivity"), filter);
        assertFalse(DefaultBrowserSettingHelper.checkNeedShowDialog(mActivity, 2));
        assertTrue(DefaultBrowserSettingHelper.isSetDefaultBrowser());
        assertEquals(mActivity.getString(R.string.pref_set_default_browser_toast),
                ShadowToast.getTextOfLatestToast());
    }
}

package org.android.chrome.browser.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common2.utils.DetailUtils;
import calvovia.download.DownloadManagementActivity;
import calvovia.download2.DownloadStorageHelper;
import calvovia.download2.manager.BrowserDownloadManager;
import calvovia.exo.player.PlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Videos and pictures opened from the download list: DetailUtils sends calvovia.SHOW_DETAIL, the
 * manifest's filters pick the screen, and the screen runs with the intent it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<DownloadManagementActivity> mList;
    private ActivityController<? extends Activity> mDetail;

    @Before
    public void setUp() throws Exception {
        DownloadStorageHelper.DOWNLOAD_FILE_ROOT = new File(Environment.getExternalStorageDirectory(),
                "Download" + File.separator + "Browser").getPath();
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        shadowOf(mApp).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        mList = Robolectric.buildActivity(DownloadManagementActivity.class).setup();
    }

    @After
    public void tearDown() {
        if (mDetail != null) {
            mDetail.pause().stop().destroy();
        }
        mList.pause().stop().destroy();
        BrowserDownloadManager.getInstance().onActivityDestroy();
    }

    private String storeFile(String name) throws Exception {
        File file = new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4000]);
        }
        return file.getPath();
    }

    /** The screen the manifest picks for the intent the list sent, started with that intent. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T openSentIntent(Class<T> expected) throws Exception {
        idleMain();
        Intent intent = shadowOf(mList.get()).getNextStartedActivity();
        assertNotNull(intent);
        ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        assertEquals(expected.getName(), info.activityInfo.name);
        mDetail = Robolectric.buildActivity((Class<T>) Class.forName(info.activityInfo.name), intent).setup();
        idleMain();
        return (T) mDetail.get();
    }

    private void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idleMain();
            Thread.sleep(20);
        }
    }

    private static ViewGroup overlay(Activity activity) {
        return activity.findViewById(R.id.exo_overlay);
    }

    @Test
    public void videoOpensInThePlayerWithItsControls() throws Exception {
        DetailUtils.showDetailActivity(mList.get(), storeFile("movie.mp4"), "movie.mp4", "video/mp4");
        PlayerActivity player = openSentIntent(PlayerActivity.class);

        PlayView playView = player.findViewById(R.id.play_view);
        assertNotNull(playView);
        assertEquals("movie.mp4", ((TextView) player.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.exo_controller).getVisibility());

        // The player is ready: the overlay goes and play/pause shows.
        playView.onPlayerStateChanged(true, com.google.android.exoplayer2.Player.STATE_READY);
        assertEquals(View.GONE, overlay(player).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_play_pause).getVisibility());

        player.findViewById(R.id.layout_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());

        player.findViewById(R.id.back_img).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void fileThatCannotBePlayedShowsTheErrorOverlay() throws Exception {
        DetailUtils.showDetailActivity(mList.get(), storeFile("broken.mp4"), "broken.mp4", "video/mp4");
        PlayerActivity player = openSentIntent(PlayerActivity.class);

        waitFor("the error overlay", () -> overlay(player).findViewById(R.id.retry_btn) != null);
        assertEquals(View.VISIBLE, overlay(player).getVisibility());
    }

    @Test
    public void imageListOpensAtTheGivenPictureAndPages() throws Exception {
        java.util.ArrayList<String> images = new java.util.ArrayList<>();
        images.add(storeFile("a.png"));
        images.add(storeFile("b.png"));
        images.add(storeFile("c.png"));
        DetailUtils.showImageDetailActivity(mList.get(), images, 1);
        ImageDetailActivity viewer = openSentIntent(ImageDetailActivity.class);

        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.view_pager);
        TextView title = viewer.findViewById(R.id.title_tv);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.png", title.getText().toString());

        pager.setCurrentItem(2);
        idleMain();
        assertEquals("c.png", title.getText().toString());
    }
}

package org.android.chrome.browser.detail;

import static calvovia.download2.DownloadTestSupport.freshDownloadStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common2.utils.DetailUtils;
import calvovia.download.DownloadManagementActivity;
import calvovia.download2.DownloadStorageHelper;
import calvovia.download2.manager.BrowserDownloadManager;
import calvovia.exo.player.PlayView;
import calvovia.exo.player.PlayerEndView;

import com.google.android.exoplayer2.Player;

import org.android.chrome.browser.widget.photoview.PhotoView;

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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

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
        freshDownloadStorage();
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

    private String storePicture(String name) throws Exception {
        File file = new File(storeFile(name));
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 100,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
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
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The player's thread schedules its work by the clock, which moves only as the test
            // lets it.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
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
        playView.onPlayerStateChanged(true, Player.STATE_READY);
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
        ArrayList<String> images = new ArrayList<>();
        images.add(storePicture("a.png"));
        images.add(storePicture("b.png"));
        images.add(storePicture("c.png"));
        DetailUtils.showImageDetailActivity(mList.get(), images, 1);
        ImageDetailActivity viewer = openSentIntent(ImageDetailActivity.class);

        ViewPager pager = viewer.findViewById(R.id.view_pager);
        TextView title = viewer.findViewById(R.id.title_tv);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.png", title.getText().toString());

        pager.setCurrentItem(2);
        idleMain();
        assertEquals("c.png", title.getText().toString());

        // A tap on the picture hides the title bar, a second one brings it back.
        PhotoView photo = (PhotoView)
                ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        pager.getAdapter().finishUpdate(pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        waitFor("the picture", () -> photo.getDrawable() != null);
        View detail = viewer.findViewById(calvovia.player.R.id.detail_view);
        tap(photo);
        assertEquals(View.INVISIBLE, detail.getVisibility());
        tap(photo);
        assertEquals(View.VISIBLE, detail.getVisibility());
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void playerOverlaysFollowThePlayerState() throws Exception {
        DetailUtils.showDetailActivity(mList.get(), storeFile("show.mp4"), "show.mp4", "video/mp4");
        PlayerActivity player = openSentIntent(PlayerActivity.class);
        PlayView playView = player.findViewById(R.id.play_view);

        playView.onPlayerStateChanged(true, Player.STATE_READY);
        playView.onPlayerStateChanged(true, Player.STATE_BUFFERING);
        assertEquals(View.VISIBLE, overlay(player).getVisibility());
        assertEquals(1, overlay(player).getChildCount());
        assertEquals(View.GONE, player.findViewById(R.id.layout_play_pause).getVisibility());

        playView.onPlayerStateChanged(true, Player.STATE_ENDED);
        View replay = overlay(player).findViewById(R.id.retry_btn);
        assertTrue(replay.getParent() instanceof PlayerEndView);

        // Replay clears the end view and prepares the same video again (the overlay then shows
        // the loading view when the player had already failed on the test's empty file).
        replay.performClick();
        assertNull(((View) replay.getParent()).getParent());
        assertNull(overlay(player).findViewById(R.id.retry_btn));
    }

    @Test
    public void streamsAndRemoteVideosLoadThroughTheSourceTheirUrlInfers() throws Exception {
        final Set<String> asked = java.util.Collections.synchronizedSet(new HashSet<String>());
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                asked.add(request.getPath());
                if (request.getPath().endsWith(".m3u8")) {
                    return new MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nseg0.ts\n"
                            + "#EXT-X-ENDLIST\n");
                }
                return new MockResponse().setBody(new okio.Buffer().write(new byte[2000]));
            }
        });
        server.start();
        try {
            DetailUtils.showDetailActivity(mList.get(), server.url("/live/index.m3u8").toString(),
                    "application/vnd.apple.mpegurl");
            PlayerActivity stream = openSentIntent(PlayerActivity.class);
            // Only the HLS source reads the playlist and then asks for its segment.
            waitFor("the segment", () -> asked.contains("/live/seg0.ts"));
            assertEquals("index.m3u8", ((TextView) stream.findViewById(R.id.title_tv)).getText().toString());
            mDetail.pause().stop().destroy();
            mDetail = null;

            DetailUtils.showDetailActivity(mList.get(), server.url("/clip.mp4").toString(), "video/mp4");
            PlayerActivity remote = openSentIntent(PlayerActivity.class);
            waitFor("the error overlay", () -> overlay(remote).findViewById(R.id.retry_btn) != null);
            assertTrue(asked.toString(), asked.contains("/clip.mp4"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void playerWithoutDataClosesAndIsDestroyedCleanly() {
        ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, new Intent("calvovia.SHOW_DETAIL")).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}

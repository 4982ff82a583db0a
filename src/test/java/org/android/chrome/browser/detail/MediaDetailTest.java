package org.android.chrome.browser.detail;

import static calvovia.download2.DownloadTestSupport.deliverStartedServices;
import static calvovia.download2.DownloadTestSupport.freshDownloadStorage;
import static calvovia.download2.DownloadTestSupport.row;
import static calvovia.download2.DownloadTestSupport.storeDownload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common2.provider.KVPrefs;
import calvovia.common2.utils.DetailUtils;
import calvovia.download2.DownloadService;
import calvovia.download2.DownloadStorageHelper;
import calvovia.download2.manager.BrowserDownloadManager;
import calvovia.download2.ui.IDownloadListPage;
import calvovia.exo.player.PlayView;
import calvovia.exo.player.PlayerEndView;
import calvovia.homepage.HomeDownloadFragment;
import calvovia.homepage.NewMiuiHome;

import com.google.android.exoplayer2.Player;

import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.widget.photoview.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.ByteArrayOutputStream;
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
 * Videos and pictures opened from the browser's download list (Menu, Downloads): DetailUtils sends
 * calvovia.SHOW_DETAIL, the manifest's filters pick the screen, and the screen runs with the
 * intent it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<ChromeTabbedActivity> mList;
    private ActivityController<? extends Activity> mDetail;
    private ServiceController<DownloadService> mService;

    @Before
    public void setUp() throws Exception {
        freshDownloadStorage();
        shadowOf(mApp).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        KVPrefs.setNeedShowPrivacyAlert(false);
        mList = Robolectric.buildActivity(ChromeTabbedActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://a.test/")).setClass(mApp, ChromeTabbedActivity.class)).setup();
    }

    @After
    public void tearDown() {
        if (mDetail != null) {
            mDetail.pause().stop().destroy();
        }
        mList.pause().stop().destroy();
        if (mService != null) {
            mService.destroy();
        }
        BrowserDownloadManager.getInstance().onActivityDestroy();
    }

    /** Menu, Downloads: the browser's home page download list, and the row tapped there. */
    private void tapInDownloadList(int id) throws Exception {
        ((View) mList.get().getBottomBar()).findViewById(R.id.action_more).performClick();
        idleMain();
        shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.menu_download)
                .performClick();
        // The menu asks the browser for its home page's download tab.
        mList.newIntent(shadowOf(mList.get()).getNextStartedActivity());
        idleMain();
        mService = deliverStartedServices(mService);
        NewMiuiHome home = (NewMiuiHome) mList.get().getHomeView().getMiuiHome();
        assertTrue(home.getCurrentFragment().getView().isShown());
        IDownloadListPage all = ((HomeDownloadFragment) home.getCurrentFragment())
                .mDownloadListPageParent.getDownloadPage();
        row(all, id).performClick();
    }

    private static byte[] picture() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 100,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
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
    public void finishedVideoTappedInTheDownloadListPlaysInThePlayer() throws Exception {
        // A real two-second H.264 clip (64x36, made with ffmpeg); no decoder runs here, so the
        // player plays it on its own clock.
        byte[] movie = java.nio.file.Files.readAllBytes(new File(
                getClass().getResource("/detail/movie.mp4").toURI()).toPath());
        tapInDownloadList(storeDownload("movie.mp4", "video/mp4", 3, "http://localhost/movie.mp4", movie));
        PlayerActivity player = openSentIntent(PlayerActivity.class);
        assertEquals("movie.mp4", ((TextView) player.findViewById(R.id.title_tv)).getText().toString());
        View play = player.findViewById(R.id.exo_play);
        View pause = player.findViewById(R.id.exo_pause);

        // The file is read and played: the overlay goes and the pause button shows.
        waitFor("playing", () -> pause.getVisibility() == View.VISIBLE
                && overlay(player).getVisibility() == View.GONE);
        pause.performClick();
        waitFor("paused", () -> play.getVisibility() == View.VISIBLE);

        // A tap at the time bar's end seeks there; played from there, the two seconds end at once.
        View timeBar = player.findViewById(R.id.exo_progress);
        long now = SystemClock.uptimeMillis();
        float x = timeBar.getWidth() - 1;
        timeBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        timeBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
        play.performClick();
        for (int i = 0; i < 10 && overlay(player).findViewById(R.id.retry_btn) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(overlay(player).findViewById(R.id.retry_btn).getParent() instanceof PlayerEndView);
    }

    @Test
    public void backInFullScreenReturnsToTheSmallScreenThenCloses() throws Exception {
        tapInDownloadList(storeDownload("show.mp4", "video/mp4", 3, "http://localhost/show.mp4", new byte[4000]));
        PlayerActivity player = openSentIntent(PlayerActivity.class);
        player.findViewById(R.id.layout_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        rotate("+land");

        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
        rotate("+port");
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    /** The device turns as the player asked; the player handles the change itself. */
    private void rotate(String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        mDetail.configurationChange(mApp.getResources().getConfiguration());
        idleMain();
    }

    @Test
    public void fileThatCannotBePlayedShowsTheErrorOverlay() throws Exception {
        DetailUtils.showDetailActivity(mList.get(), storeFile("broken.mp4"), "broken.mp4", "video/mp4");
        PlayerActivity player = openSentIntent(PlayerActivity.class);

        waitFor("the error overlay", () -> overlay(player).findViewById(R.id.retry_btn) != null);
        assertEquals(View.VISIBLE, overlay(player).getVisibility());
    }

    @Test
    public void finishedImageTappedInTheDownloadListOpensTheViewerThatPages() throws Exception {
        storeDownload("photo.png", "image/png", 3, "http://localhost/photo.png", picture());
        // The list shows the newest first.
        tapInDownloadList(storeDownload("photo2.png", "image/png", 3, "http://localhost/photo2.png", picture()));
        ImageDetailActivity viewer = openSentIntent(ImageDetailActivity.class);

        ViewPager pager = viewer.findViewById(R.id.view_pager);
        TextView title = viewer.findViewById(R.id.title_tv);
        assertEquals("photo2.png", title.getText().toString());
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        swipe(pager);
        assertEquals("photo.png", title.getText().toString());

        // A tap on the picture hides the title bar, a second one brings it back.
        PhotoView photo = (PhotoView) ((Fragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem())).getView();
        waitFor("the picture", () -> photo.getDrawable() != null);
        View detail = viewer.findViewById(calvovia.player.R.id.detail_view);
        tap(photo);
        assertEquals(View.INVISIBLE, detail.getVisibility());
        tap(photo);
        assertEquals(View.VISIBLE, detail.getVisibility());
    }

    /** A finger drawn fast from right to left across the view. */
    private void swipe(View view) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 900, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    900 - i * 150, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 150, y, 0));
        // The display's frames run the pager's settling scroll; the new page is set at its end.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            view.computeScroll();
        }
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

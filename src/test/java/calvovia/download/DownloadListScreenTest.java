package calvovia.download;

import static calvovia.download2.DownloadTestSupport.deviceOnline;
import static calvovia.download2.DownloadTestSupport.freshDownloadStorage;
import static calvovia.download2.DownloadTestSupport.row;
import static calvovia.download2.DownloadTestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import calvovia.download2.DownloadService;
import calvovia.download2.DownloadStorageHelper;
import calvovia.download2.DownloadTestSupport;
import calvovia.download2.DownloadTestSupport.FileDispatcher;
import calvovia.download2.ui.IDownloadListPage;
import calvovia.download2.manager.BrowserDownloadManager;

import miui.support.app.AlertDialog;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The download list screen over downloads the app stored earlier: all downloads, then one tab
 * each for video, music and image.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadListScreenTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ServiceController<DownloadService> mService;
    private ActivityController<DownloadManagementActivity> mActivity;

    @Before
    public void setUp() throws Exception {
        freshDownloadStorage();
    }

    @After
    public void tearDown() {
        if (mActivity != null) {
            mActivity.pause().stop().destroy();
        }
        if (mService != null) {
            mService.destroy();
        }
        BrowserDownloadManager.getInstance().onActivityDestroy();
    }

    private int storeDownload(String name, String mime, int status) throws Exception {
        return storeDownload(name, mime, status, "http://localhost/" + name);
    }

    private int storeDownload(String name, String mime, int status, String url) throws Exception {
        return DownloadTestSupport.storeDownload(name, mime, status, url, new byte[1000]);
    }

    private void deliverStartedServices() {
        mService = DownloadTestSupport.deliverStartedServices(mService);
    }

    private static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        collect(root, titles);
        return titles;
    }

    private static void collect(View view, List<String> titles) {
        if (view.getId() == R.id.download_title && view instanceof TextView) {
            titles.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    @Test
    public void listShowsDownloadsAndGroupsCompletedFilesByType() throws Exception {
        int video = storeDownload("clip.mp4", "video/mp4", 3);
        int music = storeDownload("song.mp3", "audio/mpeg", 3);
        int image = storeDownload("photo.png", "image/png", 3);
        int paused = storeDownload("big.zip", "application/zip", 6);

        mActivity = Robolectric.buildActivity(DownloadManagementActivity.class).setup();
        deliverStartedServices();
        List<IDownloadListPage> pages = mActivity.get().mPages;
        waitFor("the list", () -> pages.get(0).getDataItem(paused) != null
                && pages.get(0).getDataItem(video) != null);

        IDownloadListPage all = pages.get(0);
        for (int id : new int[]{video, music, image, paused}) {
            assertNotNull(all.getDataItem(id));
        }
        assertNotNull(pages.get(1).getDataItem(video));
        assertNull(pages.get(1).getDataItem(music));
        assertNotNull(pages.get(2).getDataItem(music));
        assertNull(pages.get(2).getDataItem(image));
        assertNotNull(pages.get(3).getDataItem(image));
        assertNull(pages.get(3).getDataItem(paused));

        RecyclerView list = all.getFragment().getView().findViewById(R.id.downloadList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> shown = titles(list);
        assertTrue(shown.toString(), shown.contains("big.zip"));
        assertTrue(shown.toString(), shown.contains("clip.mp4"));
        assertEquals(4, shown.size());
    }

    /** The row of a download once the list has laid it out. */
    @Test
    public void editModeDeletesTheSelectedDownloadWithItsFile() throws Exception {
        int keep = storeDownload("keep.pdf", "application/pdf", 3);
        int gone = storeDownload("gone.pdf", "application/pdf", 3);
        File goneFile = new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT, "gone.pdf");

        mActivity = Robolectric.buildActivity(DownloadManagementActivity.class).setup();
        deliverStartedServices();
        IDownloadListPage all = mActivity.get().mPages.get(0);
        waitFor("the list", () -> all.getDataItem(gone) != null);

        // Long-press starts multi-select with the row checked; the split bar's delete asks first.
        row(all, gone).performLongClick();
        assertTrue(all.isSelected(gone));
        mActivity.get().findViewById(R.id.delete_download).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("delete asked of the service", () -> {
            deliverStartedServices();
            return all.getDataItem(gone) == null;
        });
        try (Cursor c = mApp.getContentResolver().query(DownloadStorageItem.CONTENT_URI,
                new String[]{"_id"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(keep, c.getInt(0));
        }
        assertFalse(goneFile.exists());
        assertNotNull(all.getDataItem(keep));
    }

    @Test
    public void tappingACompletedFileOpensItThroughTheSystem() throws Exception {
        int pdf = storeDownload("paper.pdf", "application/pdf", 3);

        mActivity = Robolectric.buildActivity(DownloadManagementActivity.class).setup();
        deliverStartedServices();
        IDownloadListPage all = mActivity.get().mPages.get(0);
        waitFor("the list", () -> all.getDataItem(pdf) != null);

        row(all, pdf).performClick();
        Intent view = shadowOf(mActivity.get()).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.happy.browser.fileprovider", view.getData().getAuthority());
    }

    @Test
    public void runningRowPausesAndResumesFromItsSavedRanges() throws Exception {
        byte[] body = new byte[300001];
        new java.util.Random(6).nextBytes(body);
        MockWebServer server = new MockWebServer();
        FileDispatcher dispatcher = new FileDispatcher(body, true, 40000);
        server.setDispatcher(dispatcher);
        server.start();
        deviceOnline();
        mActivity = Robolectric.buildActivity(DownloadManagementActivity.class).setup();
        deliverStartedServices();
        File file = new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT, "slow.bin");
        BrowserDownloadManager.getInstance().startExcute2(mActivity.get(), server.url("/slow.bin").toString(),
                "test-agent", null, "application/octet-stream", null, body.length, file.getPath(), "slow.bin");
        deliverStartedServices();
        IDownloadListPage all = mActivity.get().mPages.get(0);
        int id = 1; // the first row of this run's table
        waitFor("the running row", () -> all.getDataItem(id) != null
                && all.getDataItem(id).getDownloadedBytes() > 30000);

        // The row's button pauses the download; the threads' ranges are kept in its row.
        row(all, id).findViewById(R.id.action_button2).performClick();
        // The list shows pausing (2) and paused (6) alike; the row is written once paused.
        waitFor("paused", () -> {
            deliverStartedServices();
            int shown = all.getDataItem(id).getDownloadStatus();
            return (shown == 2 || shown == 6) && BrowserDownloadManager.getDownloadTaskStatus(id) == 6;
        });
        String saved;
        try (Cursor c = mApp.getContentResolver().query(DownloadStorageItem.CONTENT_URI,
                new String[]{"currentdownloadsize"}, "_id = ?", new String[]{String.valueOf(id)}, null)) {
            c.moveToFirst();
            saved = c.getString(0);
        }
        long firstSaved = Long.parseLong(saved.split(",")[0].split("-")[1]);
        assertTrue(saved, firstSaved > 0);

        // Pressed again, it goes on from there.
        dispatcher.rangeHeaders.clear();
        row(all, id).findViewById(R.id.action_button2).performClick();
        waitFor("the rest", () -> {
            deliverStartedServices();
            return all.getDataItem(id).isCompleted() && file.length() == body.length;
        });
        assertTrue(java.util.Arrays.equals(body, java.nio.file.Files.readAllBytes(file.toPath())));
        assertTrue(dispatcher.rangeHeaders.toString(), dispatcher.rangeHeaders.contains("bytes=" + firstSaved + "-100000"));
        server.shutdown();
    }

    @Test
    public void failedRowDownloadsAgainFromItsButton() throws Exception {
        byte[] body = new byte[20000];
        new java.util.Random(5).nextBytes(body);
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        }
        server.start();
        deviceOnline();
        int failed = storeDownload("retry.bin", "application/octet-stream", 4, server.url("/retry.bin").toString());

        mActivity = Robolectric.buildActivity(DownloadManagementActivity.class).setup();
        deliverStartedServices();
        IDownloadListPage all = mActivity.get().mPages.get(0);
        waitFor("the list", () -> all.getDataItem(failed) != null);

        row(all, failed).findViewById(R.id.action_button2).performClick();
        File file = new File(DownloadStorageHelper.DOWNLOAD_FILE_ROOT, "retry.bin");
        waitFor("the download again", () -> {
            deliverStartedServices();
            return all.getDataItem(failed).isCompleted() && file.length() == body.length;
        });
        assertTrue(java.util.Arrays.equals(body, java.nio.file.Files.readAllBytes(file.toPath())));
        server.shutdown();
    }

    private void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

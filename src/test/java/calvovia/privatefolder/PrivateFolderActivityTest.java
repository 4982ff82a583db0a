package calvovia.privatefolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import calvovia.download.R;
import calvovia.download2.multithread.DownloadTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * The private folder shows only completed downloads stored under the private folder, each on the
 * tab of its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateFolderActivityTest {

    private static DownloadTaskInfo task(int id, String dir, String name, String mimeType, int status) {
        DownloadTaskInfo info = new DownloadTaskInfo();
        info.id = id;
        info.mFileName = name;
        info.mLocalFilePath = dir + File.separator + name;
        info.mMimeType = mimeType;
        info.mDownloadStatus = status;
        return info;
    }

    @Test
    public void completedPrivateDownloadsAreSortedIntoTheirTabs() throws Exception {
        PrivateFolderActivity activity = Robolectric.buildActivity(PrivateFolderActivity.class).setup().get();
        String privateDir = PrivateFolderUtils.getPrivateFolderPath();
        String publicDir = activity.getExternalFilesDir(null).getPath() + "/Download";

        ArrayList<DownloadTaskInfo> all = new ArrayList<>();
        all.add(task(1, privateDir, "clip.mp4", "video/mp4", 3));
        all.add(task(2, privateDir, "song.mp3", "audio/mpeg", 3));
        all.add(task(3, privateDir, "photo.jpg", "image/jpeg", 3));
        all.add(task(4, privateDir, "notes.pdf", "application/pdf", 3));
        all.add(task(5, publicDir, "open.mp4", "video/mp4", 3));
        all.add(task(6, privateDir, "running.mp4", "video/mp4", 1));
        Intent status = new Intent("com.android.browser.download.status").putExtra("download_item_list", all);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(status);

        PrivateViewPager pager = activity.findViewById(R.id.download);
        for (int i = 0; i < 1000 && pager.getVideoPage().getDataItem(1) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(pager.getVideoPage().getDataItem(1));
        assertNull(pager.getVideoPage().getDataItem(5));
        assertNull(pager.getVideoPage().getDataItem(6));
        assertEquals("song.mp3", pager.getMusicPage().getDataItem(2).getFileName());
        assertEquals("photo.jpg", pager.getImagePage().getDataItem(3).getFileName());
        assertEquals("notes.pdf", pager.getOtherPage().getDataItem(4).getFileName());
        assertNull(pager.getOtherPage().getDataItem(1));
    }
}

package calvovia.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The folder picker lists the sub-folders of a mounted volume, walks the breadcrumb path and
 * returns the folder it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    /** The folders the list shows once it stops changing into something other than {@code expected}. */
    private static List<String> shownFolders(FilePicker picker, List<String> expected)
            throws InterruptedException {
        List<String> names = listed(picker);
        for (int i = 0; i < 1000 && !names.equals(expected); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            names = listed(picker);
        }
        return names;
    }

    private static List<String> listed(FilePicker picker) {
        ListView list = picker.findViewById(R.id.file_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void picksAFolderThroughTheBreadcrumb() throws Exception {
        File root = mTemp.getRoot();
        new File(root, "DCIM/Camera").mkdirs();
        new File(root, "Music").mkdirs();
        new File(root, "notes.txt").createNewFile();
        Context context = RuntimeEnvironment.getApplication();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("internal", root, "Internal storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

        Intent intent = new Intent(context, FilePicker.class)
                .putExtra(FilePicker.INTENT_EXTRA_PATH, new File(root, "DCIM").getPath());
        FilePicker picker = Robolectric.buildActivity(FilePicker.class, intent).setup().get();
        assertEquals(Collections.singletonList("Camera"), shownFolders(picker, Collections.singletonList("Camera")));

        // The breadcrumb shows the volume by its description; its first item goes back to the root.
        ViewGroup crumbs = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.path_gallery)).getChildAt(0);
        TextView volumeItem = (TextView) crumbs.getChildAt(0);
        assertEquals("Internal storage", volumeItem.getText().toString());
        assertEquals("DCIM", ((TextView) crumbs.getChildAt(crumbs.getChildCount() - 1)).getText().toString());
        volumeItem.performClick();
        assertEquals(Arrays.asList("DCIM", "Music"), shownFolders(picker, Arrays.asList("DCIM", "Music")));

        picker.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(root.getPath(), shadowOf(picker).getResultIntent().getStringExtra(FilePicker.INTENT_EXTRA_PATH));
    }

    @Test
    public void okWithNoMountedStorageStaysOpenAndCancelStillWorks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sdcard", mTemp.getRoot(), "SD card",
                Process.myUserHandle(), Environment.MEDIA_UNMOUNTED).build());

        FilePicker picker = Robolectric.buildActivity(FilePicker.class,
                new Intent(context, FilePicker.class)).setup().get();
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        assertFalse(picker.isFinishing());

        picker.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cancel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}

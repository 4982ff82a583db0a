/*
 * Lets the user browse directories on mounted storage volumes and returns the chosen directory
 * path. onCreate lists volumes through reflection on StorageManager, keeps the mounted ones, and
 * picks a start directory from the intent's path or the first volume. List clicks, volume-panel
 * clicks and path-gallery clicks all go through listSubDirs, which lists subdirectories on an
 * AsyncTask and then updates mCurrentDir, the adapter and the gallery. The gallery shows paths
 * with the volume root replaced by the volume description, and two converters map between the
 * display form and the real form.
 */
package calvovia.filepicker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import calvovia.common.reflect.JavaReflect;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import miui.support.app.ActionBarActivity;

public class FilePicker extends ActionBarActivity implements PathGallery.IPathItemClickListener {

    /**
     * When this extra is false, only the first volume in the system list is considered; it
     * defaults to true.
     */
    public static final String EXTRA_SDCARD_SELECT_ABLE = "EXTRA_SDCARD_SELECT_ABLE";

    /**
     * The same key carries the starting path in the launching intent and the chosen path in the
     * result.
     */
    public static final String INTENT_EXTRA_PATH = "INTENT_EXTRA_PATH";
    /**
     * Set in onCreate and then only when a listing task finishes, so it lags behind a navigation
     * that is still loading.
     */
    private File mCurrentDir;
    private StorageVolume mCurrentVolume;

    private PathGallery mPathGallery;
    private ListView mListView;
    private LinearLayout mVolumesPanel;
    private ImageButton mVolumeSwitchBtn;

    /**
     * Mounted volumes in system order; index 0 is the default volume.
     */
    private StorageVolume[] mMountedVolumes;

    private FileListAdapter mAdapter;

    private StorageManager mStorageManager;

    private boolean mExtraSdcardSelectAble;
    /**
     * Hidden StorageManager methods resolved once; each stays null if lookup fails, and callers
     * wrap their use in catch blocks.
     */
    private static Method GET_VOLUME_LIST;
    private static Method GET_VOLUME_STATE;

    static {
        // Failures are swallowed so that a missing hidden method doesn't stop the class from
        // loading.
        try {
            GET_VOLUME_LIST = JavaReflect.ofDeclaredMethod(StorageManager.class, "getVolumeList");
        } catch (Exception e) {
            //nothing to do
        }

        try {
            GET_VOLUME_STATE = JavaReflect.ofDeclaredMethod(StorageManager.class, "getVolumeState", String.class);
        } catch (Exception e) {
            //nothing to do
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker);

        mPathGallery = (PathGallery) findViewById(R.id.path_gallery);
        mPathGallery.setPathItemClickListener(this);

        mVolumesPanel = (LinearLayout) findViewById(R.id.volumes_list);
        // The volume list stays hidden until the switch button toggles it.
        mVolumesPanel.setVisibility(View.GONE);

        mVolumeSwitchBtn = (ImageButton) findViewById(R.id.volume_switch);
        mVolumeSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVolumesPanel.getVisibility() == View.VISIBLE) {
                    mVolumesPanel.setVisibility(View.GONE);
                } else {
                    mVolumesPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        mListView = (ListView) findViewById(R.id.file_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are Files; clicking one descends into that directory.
                File file = (File) parent.getAdapter().getItem(position);
                listSubDirs(file);
            }
        });
        // The adapter starts empty and gets its data only from a finished LocalTask.
        mAdapter = new FileListAdapter(this.getBaseContext(), null);
        mListView.setAdapter(mAdapter);

        mStorageManager = (StorageManager) getSystemService(STORAGE_SERVICE);

        Object[] storageVolumes = null;
        try {
            // If reflection fails, storageVolumes stays null, no volume is mounted, and onCreate
            // returns early below.
            storageVolumes = (StorageVolume[]) JavaReflect.invokeMethod(GET_VOLUME_LIST, mStorageManager);
        } catch (Exception e) {
            //use default
        }

        mExtraSdcardSelectAble = getIntent().getBooleanExtra(EXTRA_SDCARD_SELECT_ABLE, true);

        ArrayList<StorageVolume> mountedVolume = new ArrayList<StorageVolume>();
        if (storageVolumes != null) {
            for (int i = 0; i < storageVolumes.length; i++) {
                // With selection disabled the loop stops after index 0, even when that volume
                // turned out not to be mounted.
                if (!mExtraSdcardSelectAble && i > 0) {
                    break;
                }

                StorageVolume volume = (StorageVolume) storageVolumes[i];
                String storagePath = getVolumePath(volume);
                try {
                    // A volume whose state query throws is skipped, not treated as fatal.
                    if (isVolumeMounted(storagePath)) {
                        mountedVolume.add(volume);
                        View volumeItemView = createStorageVolumeItem(volume);
                        mVolumesPanel.addView(volumeItemView);
                    }
                } catch (Exception e) {
                    //skip this volume
                }
            }
        }
        mMountedVolumes = new StorageVolume[mountedVolume.size()];
        mountedVolume.toArray(mMountedVolumes);
        // With no mounted volume, mCurrentDir stays null, so the OK menu does nothing and nothing
        // is listed.
        if (mMountedVolumes.length == 0) {
            return;
        }

        String path = getIntent().getStringExtra(INTENT_EXTRA_PATH);
        if (!TextUtils.isEmpty(path)) {
            for (StorageVolume volume : mMountedVolumes) {
                // Plain string prefix match; the first mounted volume whose path starts the given
                // path wins.
                if (path.startsWith(getVolumePath(volume))) {
                    mCurrentVolume = volume;
                    break;
                }
            }

            mCurrentDir = new File(path);
            // A path outside every mounted volume falls back to the root of the first volume.
            if (mCurrentVolume == null) {
                mCurrentVolume = mMountedVolumes[0];
                mCurrentDir = new File(getVolumePath(mMountedVolumes[0]));
            }

            // Shows the path at once; LocalTask sets it again when the listing arrives.
            mPathGallery.setPath(convertRealPathToDisplayPath(mCurrentDir.getPath(), mCurrentVolume));
        } else {
            mCurrentVolume = mMountedVolumes[0];
            mCurrentDir = new File(getVolumePath(mMountedVolumes[0]));
            // At a volume root the display path is just the volume description.
            mPathGallery.setPath(mMountedVolumes[0].getDescription(getBaseContext()));
        }

        // Listing is asynchronous, so the list is empty until the task finishes.
        listSubDirs(mCurrentDir);

        // Switching only makes sense with two or more mounted volumes.
        if (mMountedVolumes.length > 1) {
            mVolumeSwitchBtn.setVisibility(View.VISIBLE);
        } else {
            mVolumeSwitchBtn.setVisibility(View.GONE);
        }
    }

    private View createStorageVolumeItem(final StorageVolume volume) {
        // Inflated without a parent, since it is added to the volumes panel by the caller.
        View volumeItemView = LayoutInflater.from(getBaseContext()).inflate(R.layout.volume_dropdown_item, null);
        TextView tv = (TextView) volumeItemView.findViewById(R.id.path_name);
        tv.setText(volume.getDescription(getBaseContext()));

        // The icon is chosen by matching the description against localized label strings, so it
        // depends on the system's descriptions using those exact texts.
        int iconResource = getStorageVolumeIconByDescription(volume.getDescription(getBaseContext()));
        // Resource ids are positive, so -1 leaves the layout's default icon.
        if (iconResource > 0) {
            ImageView iv = (ImageView) volumeItemView.findViewById(R.id.volume_icon);
            iv.setImageResource(iconResource);
        }

        volumeItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVolumesPanel.setVisibility(View.GONE);
                // The volume switches at once, but mCurrentDir changes only when the listing of
                // the new root finishes.
                mCurrentVolume = volume;
                listSubDirs(new File(getVolumePath(volume)));
            }
        });

        return volumeItemView;
    }

    private int getStorageVolumeIconByDescription(String description) {
        if (description.equals(getString(R.string.file_picker_storage_internal))) {
            return R.drawable.storage_internal;
        } else if (description.equals(getString(R.string.file_picker_storage_sd_card))) {
            return R.drawable.storage_sd_card;
        } else if (description.equals(getString(R.string.file_picker_storage_usb))) {
            return R.drawable.storage_usb;
        }

        return -1;
    }

    public boolean isVolumeMounted(String volumePath) throws Exception {
        // Only the exact MEDIA_MOUNTED state counts; a read-only mount is treated as not mounted.
        Object state = JavaReflect.invokeMethod(GET_VOLUME_STATE, mStorageManager, volumePath);
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Replaces the volume root prefix with its description; for a root "/storage/emulated/0"
     * described as "Internal storage", "/storage/emulated/0/DCIM" becomes "Internal storage/DCIM".
     */
    private String convertRealPathToDisplayPath(String path, StorageVolume volume) {
        if (volume == null) {
            return path;
        }

        if (path != null && path.startsWith(getVolumePath(volume))) {
            //replace real path with display path
            return volume.getDescription(getBaseContext()) + path.substring(getVolumePath(volume).length());
        }

        return path;
    }

    /**
     * Inverse of convertRealPathToDisplayPath: "Internal storage/DCIM" maps back to
     * "/storage/emulated/0/DCIM"; text without the description prefix is returned unchanged.
     */
    private String convertDisplayPathToRealPath(String path, StorageVolume volume) {
        if (volume == null) {
            return path;
        }

        if (path != null && path.startsWith(volume.getDescription(getBaseContext()))) {
            return getVolumePath(volume) + path.substring((volume.getDescription(getBaseContext())).length());
        }

        return path;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation on every finish, including OK and cancel.
        overridePendingTransition(0, R.anim.top_to_bottom_flipout_anim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting mPathGallery to null also makes a late LocalTask result get ignored, because
        // onPostExecute checks that field.
        if (mPathGallery != null) {
            mPathGallery.setPathItemClickListener(null);
            mPathGallery.removeRunnableAndListener();
            mPathGallery = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_picker_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // OK returns a path only once a directory has been set.
        if (item.getItemId() == R.id.menu_ok && mCurrentDir != null) {
            Intent data = new Intent();
            data.putExtra(INTENT_EXTRA_PATH, mCurrentDir.getPath());
            setResult(RESULT_OK, data);
            finish();
        } else if (item.getItemId() == R.id.menu_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
        // The super call runs even after OK or cancel has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPathItemClickListener(String path) {
        // The gallery reports display paths, so they are mapped back to real paths using the
        // current volume.
        listSubDirs(new File(convertDisplayPathToRealPath(path, mCurrentVolume)));
    }

    /**
     * getPath is looked up on the runtime class each call through reflection.
     */
    private String getVolumePath(StorageVolume volume) {
        try {
            Method getPath = JavaReflect.ofDeclaredMethod(volume.getClass(), "getPath");
            String value = (String) JavaReflect.invokeMethod(getPath, volume);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Failure yields an empty string rather than null, so startsWith and concatenation in the
        // callers still run.
        return "";
    }

    /**
     * A new task runs for each navigation; AsyncTask.execute uses the serial executor, so listings
     * finish in the order they were requested.
     */
    private void listSubDirs(File dir) {
        LocalTask task = new LocalTask(this, dir);
        task.execute();
    }

    public static class FileListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<File> mFiles;

        /**
         * The list starts empty until setData is called.
         */
        public FileListAdapter(Context context, List<File> files) {
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public void setData(List<File> files) {
            this.mFiles = files;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mFiles == null ? 0 : mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder, so findViewById runs only once per inflated
            // row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.file_browser_item, parent, false);
                holder = new ViewHolder();
                holder.fileNameTv = (TextView) convertView.findViewById(R.id.file_name);
                holder.lastModifiedTimeTv = (TextView) convertView.findViewById(R.id.modified_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            File file = mFiles.get(position);
            holder.fileNameTv.setText(file.getName());
            holder.lastModifiedTimeTv.setText(formatDateString(mContext, file.lastModified()));

            return convertView;
        }

        private static class ViewHolder {
            public TextView fileNameTv;
            public TextView lastModifiedTimeTv;
        }
    }

    /**
     * Holds the activity only weakly so a pending listing doesn't keep a finished activity alive.
     */
    private static class LocalTask extends AsyncTask<Void, Void, List<File>> {
        private WeakReference<FilePicker> mFilePickerWeakReference;
        private File mFile;

        private LocalTask(FilePicker filePicker, File file) {
            this.mFilePickerWeakReference = new WeakReference<FilePicker>(filePicker);
            this.mFile = file;
        }

        private FilePicker fetch() {
            FilePicker filePicker = null;
            if (mFilePickerWeakReference != null) {
                filePicker = mFilePickerWeakReference.get();
            }
            return filePicker;
        }

        @Override
        protected List<File> doInBackground(Void... params) {
            ArrayList<File> directories = new ArrayList<File>();
            // listFiles returns null when the path isn't a readable directory, which gives an
            // empty result.
            File[] files = mFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Only directories are kept, in whatever order listFiles returns them,
                    // unsorted.
                    if (file.isDirectory()) {
                        directories.add(file);
                    }
                }
            }
            return directories;
        }

        @Override
        protected void onPostExecute(List<File> files) {
            FilePicker filePicker = fetch();
            // Drops the result when the activity is gone or has run onDestroy.
            if (filePicker != null && filePicker.mPathGallery != null) {
                // The current directory is committed only here, together with the new list and
                // gallery path.
                filePicker.mCurrentDir = mFile;
                filePicker.mAdapter.setData(files);
                filePicker.mPathGallery.setPath(filePicker.convertRealPathToDisplayPath(filePicker.mCurrentDir.getPath(), filePicker.mCurrentVolume));
            }
        }
    }

    /**
     * Uses the user's system date and time formats for the modified-time column.
     */
    private static String formatDateString(Context context, long time) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(time);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }
}

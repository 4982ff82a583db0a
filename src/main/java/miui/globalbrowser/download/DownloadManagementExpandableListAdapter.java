/*
 * Feeds a two-group expandable list of downloads, where group 0 holds downloads still in progress
 * and group 1 holds completed ones, both read from one DownloadItems collection. A cursor given to
 * swapCursor supplies the download ids. The items for those ids are loaded on a background
 * AsyncTask and swapped in on the main thread, and then the rows are rebuilt. Progress and
 * completion callbacks update the collection and ask for a redraw. Row clicks open the file, show
 * a failure or queued dialog, or toggle a checkbox in multi-choice mode, a flag that every row
 * binding reads.
 */
package miui.globalbrowser.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import miui.globalbrowser.common_business.utils.DeviceUtils;

public class DownloadManagementExpandableListAdapter extends BaseExpandableListAdapter
        implements DownloadProgressHandler.OnProgressChangedListener {
    /**
     * When true, every downloading row hides its progress bar and every row shows a checkbox; only
     * onEnterMutiChoice and onExitMutiChoice change it.
     */
    private boolean inMultiChoice = false;
    protected Context mContext;
    /**
     * The cursor is used only to collect download ids and to answer isEmpty. The adapter closes it
     * when a different cursor replaces it.
     */
    private Cursor mCursor;
    /**
     * True only while swapCursor holds a non-null cursor; group and combined ids collapse to 0
     * while it is false.
     */
    private boolean mDataValid;
    /**
     * Replaced as a whole by updateDownloadItems, so anything holding the old reference from
     * getDownloadItems sees stale data afterwards.
     */
    private DownloadItems mDownloadItems;
    private OnFilterListener mFilterListener;
    /**
     * Created on the constructor's thread, so posted redraws run on that thread's looper.
     */
    private Handler mHandler;

    public interface OnFilterListener {
        void onFilterAction(View view);
    }

    private class GroupView {
        TextView filter;
        ImageView imageView;
        TextView title;

        private GroupView() {
        }
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    public void onGroupExpanded(int groupPosition) {
    }

    public void onGroupCollapsed(int groupPosition) {
    }

    public DownloadManagementExpandableListAdapter(Context context) {
        this.mContext = context;
        this.mDataValid = false;
        this.mDownloadItems = new DownloadItems(context);
        this.mHandler = new Handler();
    }

    public void setFilterListener(OnFilterListener filterListener) {
        this.mFilterListener = filterListener;
    }

    public void setSelectedMediaType(String selectedMediaType) {
        this.mDownloadItems.setTypeOnShow(selectedMediaType);
        notifyDataSetChanged();
    }

    /**
     * A convertView is reused when it is given; otherwise the title layout is inflated. Group 0
     * always hides the filter (visibility 8, GONE). Group 1 shows the current type filter text
     * only while expanded, and a click on it is passed to mFilterListener, which must be set
     * before the completed group is expanded and clicked.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View viewToUse = convertView;
        GroupView v = new GroupView();
        if (viewToUse == null) {
            viewToUse = View.inflate(this.mContext, R.layout.download_list_title, null);
        }
        viewToUse.setBackgroundResource(getBackgroundResource());
        v.title = (TextView) viewToUse.findViewById(R.id.title);
        v.imageView = (ImageView) viewToUse.findViewById(R.id.title_icon);
        v.filter = (TextView) viewToUse.findViewById(R.id.download_filter);
        if (groupPosition == 0) {
            v.title.setText(this.mContext.getText(R.string.download_in_process));
            v.filter.setVisibility(8);
        } else {
            v.title.setText(this.mContext.getText(R.string.download_completed));
            if (isExpanded) {
                v.filter.setVisibility(0);
                v.filter.setText(this.mDownloadItems.getShowTypeText());
                v.filter.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        DownloadManagementExpandableListAdapter.this.mFilterListener.onFilterAction(v);
                    }
                });
            } else {
                v.filter.setVisibility(8);
            }
        }
        if (isExpanded) {
            v.imageView.setImageResource(R.drawable.history_header_arrow_up);
        } else {
            v.imageView.setImageResource(R.drawable.history_header_arrow_down);
        }
        viewToUse.setLongClickable(false);
        return viewToUse;
    }

    protected int getBackgroundResource() {
        return R.drawable.suggestion_item_bg;
    }

    public Long[] getDownloadIds() {
        if (this.mDownloadItems != null) {
            return this.mDownloadItems.getDownloadIds();
        }
        return new Long[0];
    }

    public DownloadItems getDownloadItems() {
        return this.mDownloadItems;
    }

    /**
     * Rows are DownloadItemView instances, and a recycled view is bound again in place. Group 0
     * binds from the downloading list and every other group binds from the downloaded list.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View viewToUse = convertView;
        if (viewToUse == null) {
            viewToUse = new DownloadItemView(this.mContext);
        }
        viewToUse.setBackgroundResource(getBackgroundResource());
        if (groupPosition == 0) {
            bindChildView(viewToUse, childPosition, false);
        } else {
            bindChildView(viewToUse, childPosition, true);
        }
        return viewToUse;
    }

    /**
     * Views that are not DownloadItemView, and positions with no item, are left untouched. The
     * item is stored as the view's tag so a click can recover it. Completed rows show only the
     * total size. Downloading rows show current/total size, a status line, and a percentage.
     */
    private void bindChildView(View v, int childPosition, boolean isComplete) {
        if (v instanceof DownloadItemView) {
            DownloadItems.DownloadItem downloadItem;
            DownloadItemView viewHolder = (DownloadItemView) v;
            if (isComplete) {
                downloadItem = this.mDownloadItems.getDownloadedItem(childPosition);
            } else {
                downloadItem = this.mDownloadItems.getDownloadingItem(childPosition);
            }
            if (downloadItem != null) {
                viewHolder.setTag(downloadItem);
                String ext = getExtension(downloadItem.media_type, downloadItem.file_name);
                String title = getFullTitle(downloadItem.title, ext);
                if (TextUtils.isEmpty(title)) {
                    title = this.mContext.getString(R.string.download_unknown_title);
                }
                viewHolder.setTitle(title);
                retrieveAndSetIcon(viewHolder.getIcon(), downloadItem.icon_url, downloadItem.media_type, ext);
                if (isComplete) {
                    viewHolder.setStatusInfo(DownloadUtils.convertFileSize(downloadItem.size, 1));
                    viewHolder.setProgressBarVisible(8);
                    viewHolder.setSubTitleVisible(8);
                } else {
                    int status = downloadItem.status;
                    long downloadId = downloadItem.download_id;
                    if (this.inMultiChoice) {
                        viewHolder.setProgressBarVisible(8);
                    } else {
                        viewHolder.setProgressBarVisible(0);
                    }
                    // Links the item to the progress bar of the row that currently shows it, so
                    // the link follows view recycling.
                    downloadItem.downloadProgressBar = viewHolder.getProgressBar();
                    viewHolder.setSubTitleVisible(0);
                    viewHolder.setSubTitle(composeCurrentSize(downloadItem.curr_size, downloadItem.size));
                    viewHolder.setStatusInfo(getStatusString(downloadItem.status, downloadItem.speed, downloadItem.reason));
                    setProgressBarStatus(viewHolder.getProgressBar(), downloadItem.status);
                    viewHolder.setProgressBarTag(downloadItem);
                    // A negative total is clamped to 0 so the percentage falls back to 0 instead
                    // of going negative. For example, 500 of 2000 bytes gives 100*500/2000 = 25.
                    // The multiply stays in long arithmetic before the cast to int.
                    long size = downloadItem.size;
                    if (size < 0) {
                        size = 0;
                    }
                    long progress = downloadItem.curr_size;
                    viewHolder.setProgress((size <= 0 || progress <= 0) ? 0 : (int) ((100 * progress) / size));
                }
                // Returns early so the checkbox stays visible in multi-choice mode; otherwise it
                // is hidden below.
                if (this.inMultiChoice) {
                    viewHolder.setCheckboxVisible(true);
                    viewHolder.setChecked(downloadItem.checked);
                    return;
                }
                viewHolder.setCheckboxVisible(false);
            }
        }
    }

    /**
     * Builds a "current/total" string with both sizes formatted by DownloadUtils.convertFileSize
     * with argument 1.
     */
    private String composeCurrentSize(long currSize, long totalSize) {
        return new StringBuffer(DownloadUtils.convertFileSize(currSize, 1)).append('/')
                .append(DownloadUtils.convertFileSize(totalSize, 1)).toString();
    }

    /**
     * Statuses 1 and 2 both give the bar state 2. Status 8 hides the bar instead of setting a
     * state, and unlisted statuses leave the bar as it is. A null bar is ignored.
     */
    private void setProgressBarStatus(DownloadProgressBar progressBar, int downloadStatus) {
        if (progressBar != null) {
            switch (downloadStatus) {
                case 1:
                case 2:
                    progressBar.setDownloadStatus(2);
                    return;
                case 4:
                    progressBar.setDownloadStatus(4);
                    return;
                case 8:
                    progressBar.setVisibility(8);
                    return;
                case 16:
                    progressBar.setDownloadStatus(16);
                    return;
                default:
                    return;
            }
        }
    }

    public int getGroupCount() {
        return 2;
    }

    /**
     * Position 1 counts downloaded items; any other position, including 0, counts downloading
     * items.
     */
    public int getChildrenCount(int groupPosition) {
        if (1 == groupPosition) {
            return this.mDownloadItems.getDownloadedCount();
        }
        return this.mDownloadItems.getDownloadingCount();
    }

    public Object getGroup(int groupPosition) {
        return null;
    }

    /**
     * Returns 0 for every group while no valid cursor is held, even though hasStableIds reports
     * true.
     */
    public long getGroupId(int groupPosition) {
        if (!this.mDataValid) {
            return 0;
        }
        return (long) groupPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public long getCombinedChildId(long groupId, long childId) {
        if (!this.mDataValid) {
            return 0;
        }
        return childId;
    }

    public long getCombinedGroupId(long groupId) {
        if (this.mDataValid) {
            return groupId;
        }
        return 0;
    }

    public boolean isEmpty() {
        // Empty whenever data is invalid, the cursor is null or closed, or the cursor has no rows.
        // It does not look at the loaded DownloadItems.
        return !this.mDataValid ? true : this.mCursor == null || this.mCursor.isClosed() || this.mCursor.getCount() == 0;
    }

    public int getTotalCount() {
        return this.mDownloadItems.getTotalCount();
    }

    /**
     * Takes the text after the last dot of the file name, but only if that dot comes after the
     * last '/' and is not the final character. Otherwise it asks MimeTypeMap for an extension for
     * the media type, which may yield null. For example, "a.tar.gz" gives "gz", while
     * "dir.v1/file" and "file." fall back to the MIME lookup.
     */
    private String getExtension(String mediaType, String fileName) {
        String extension;
        boolean noExtension;
        if (TextUtils.isEmpty(fileName)) {
            extension = null;
        } else {
            int index = fileName.lastIndexOf(".");
            if (index >= 0 && index >= fileName.lastIndexOf(47) && index != fileName.length() - 1) {
                noExtension = false;
            } else {
                noExtension = true;
            }
            if (noExtension) {
                extension = null;
            } else {
                extension = fileName.substring(index + 1);
            }
        }
        if (TextUtils.isEmpty(extension)) {
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(mediaType);
        }
        return extension;
    }

    /**
     * Formats a bytes-per-second value with DownloadUtils.convertFileSize using argument 2 and
     * appends "/s".
     */
    private String getSpeedString(long value) {
        if (value < 1048576 || value >= 10485760) {
            return DownloadUtils.convertFileSize(value, 2) + "/s";
        }
        return DownloadUtils.convertFileSize(value, 2) + "/s";
    }

    /**
     * Picks the status text from the item's status. Status 2 shows the speed when it is above 0,
     * otherwise the wait-for-connection text. Status 4 uses the reason to pick among the paused
     * messages, with a generic pause text for unlisted reasons. Unlisted statuses give an empty
     * string.
     */
    private String getStatusString(int status, long speed, int reason) {
        switch (status) {
            case 1:
                return this.mContext.getString(R.string.download_status_pending);
            case 2:
                if (speed > 0) {
                    return getSpeedString(speed);
                }
                return this.mContext.getString(R.string.download_wait_connect);
            case 4:
                switch (reason) {
                    case 1:
                        return this.mContext.getString(R.string.download_paused_waiting_to_retry);
                    case 2:
                        return this.mContext.getString(R.string.download_paused_waiting_for_network);
                    case 3:
                        return this.mContext.getString(R.string.download_paused_queued_for_wifi);
                    case 4:
                        return this.mContext.getString(R.string.download_paused_unknown);
                    default:
                        return this.mContext.getString(R.string.download_pause_download);
                }
            case 8:
                return this.mContext.getString(R.string.download_completed);
            case 16:
                return this.mContext.getString(R.string.download_status_failed);
            default:
                return "";
        }
    }

    /**
     * Appends the extension only when the title has no usable dot of its own, using the same rule
     * as getExtension. For example, "report" with "pdf" gives "report.pdf", while "report.pdf" is
     * returned unchanged. A null title becomes "", which bindChildView then replaces with the
     * unknown-title text.
     */
    private String getFullTitle(String title, String ext) {
        if (!TextUtils.isEmpty(title)) {
            int index = title.lastIndexOf(".");
            boolean noExtension = index < 0 || index < title.lastIndexOf(47) || index == title.length() + -1;
            if (noExtension && !TextUtils.isEmpty(ext)) {
                return title + "." + ext;
            }
        }
        if (title == null) {
            return "";
        }
        return title;
    }

    /**
     * Matches are case-insensitive, and any other audio extension falls back to the generic music
     * icon.
     */
    private int getAudioFileIconId(String extension) {
        int resourceId = R.drawable.file_type_music;
        if (!TextUtils.isEmpty(extension)) {
            if (extension.equalsIgnoreCase("mp3")) {
                resourceId = R.drawable.file_type_mp3;
            } else if (extension.equalsIgnoreCase("wma")) {
                resourceId = R.drawable.file_type_wma;
            }
        }
        return resourceId;
    }

    /**
     * The tag is cleared first so a recycled ImageView does not keep the previous row's URL; it is
     * set again only when a URL is present.
     */
    private void retrieveAndSetIcon(ImageView image, String url, String mimeType, String ext) {
        image.setTag(null);
        if (!TextUtils.isEmpty(url)) {
            image.setTag(url);
            setDefaultIcon(image, mimeType, ext);
        }
        setDefaultIcon(image, mimeType, ext);
    }

    /**
     * Types that MimeTypeMap recognizes are routed by their top-level prefix, and a recognized
     * type with some other prefix keeps the unknown icon. Unrecognized types are judged by
     * extension alone. If decoding the bitmap throws, the stack trace is printed and the view
     * keeps its previous image.
     */
    private void setDefaultIcon(ImageView image, String mediaType, String ext) {
        int iconId = R.drawable.file_type_unknown;
        if (MimeTypeMap.getSingleton().hasMimeType(mediaType)) {
            if (mediaType.startsWith("audio/")) {
                iconId = getAudioFileIconId(ext);
            } else if (mediaType.startsWith("image/")) {
                iconId = getImageFileIconId(ext);
            } else if (mediaType.startsWith("text/")) {
                iconId = getTextFileIconId(ext);
            } else if (mediaType.startsWith("video/")) {
                iconId = getVideoFileIconId(ext);
            } else if (mediaType.startsWith("application/")) {
                iconId = getBinaryFileIconId(ext);
            }
        } else {
            iconId = getOtherFileIconId(ext);
        }
        try {
            image.setImageBitmap(BitmapFactory.decodeResource(this.mContext.getResources(), iconId));
            image.setVisibility(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getVideoFileIconId(String extension) {
        return R.drawable.file_type_video;
    }

    private int getImageFileIconId(String extension) {
        return R.drawable.file_type_image;
    }

    private int getTextFileIconId(String extension) {
        int resourceId = R.drawable.file_type_txt;
        if (!TextUtils.isEmpty(extension)) {
            if (extension.equalsIgnoreCase("xml")) {
                resourceId = R.drawable.file_type_xml;
            } else if (extension.equalsIgnoreCase("html")) {
                resourceId = R.drawable.file_type_html;
            }
        }
        return resourceId;
    }

    /**
     * Compares case-insensitively against fixed lists of document, spreadsheet, presentation, pdf,
     * archive and apk extensions; anything else gets the unknown icon.
     */
    private int getBinaryFileIconId(String extension) {
        int resourceId = R.drawable.file_type_unknown;
        if (!TextUtils.isEmpty(extension)) {
            if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx") || extension.equalsIgnoreCase("dot") || extension.equalsIgnoreCase("dotx")) {
                resourceId = R.drawable.file_type_doc;
            } else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("xlt") || extension.equalsIgnoreCase("xltx")) {
                resourceId = R.drawable.file_type_xls;
            } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx") || extension.equalsIgnoreCase("pot") || extension.equalsIgnoreCase("potx")) {
                resourceId = R.drawable.file_type_ppt;
            } else if (extension.equalsIgnoreCase("pdf")) {
                resourceId = R.drawable.file_type_pdf;
            } else if (extension.equalsIgnoreCase("rar")) {
                resourceId = R.drawable.file_type_rar;
            } else if (extension.equalsIgnoreCase("zip")) {
                resourceId = R.drawable.file_type_zip;
            } else if (extension.equalsIgnoreCase("apk")) {
                resourceId = R.drawable.file_type_apk;
            }
        }
        return resourceId;
    }

    /**
     * For types MimeTypeMap does not know, only the "wps" extension gets its own icon.
     */
    private int getOtherFileIconId(String extension) {
        int resourceId = R.drawable.file_type_unknown;
        if (TextUtils.isEmpty(extension) || !extension.equalsIgnoreCase("wps")) {
            return resourceId;
        }
        return R.drawable.file_type_wps;
    }

    /**
     * Passing the cursor that is already held does nothing. A different cursor closes the old one
     * first, and null just marks the data invalid without reloading items. Ids are read with
     * moveToNext from the cursor's current position and are capped at the row count taken
     * beforehand. Slots that are never filled stay null, and the loader skips them.
     */
    public void swapCursor(Cursor value) {
        if (this.mCursor == null || this.mCursor != value) {
            if (this.mCursor != null) {
                this.mCursor.close();
                this.mCursor = null;
            }
            this.mCursor = value;
            this.mDataValid = this.mCursor != null;
            if (this.mCursor == null) {
                return;
            }
            int count = this.mCursor.getCount();
            Long[] ids = new Long[count];
            if (!(this.mCursor == null || this.mCursor.getCount() <= 0)) {
                int index = 0;
                while (this.mCursor.moveToNext()) {
                    int index2 = index + 1;
                    if (index >= count) {
                        break;
                    }
                    ids[index] = DownloadItemDataUtil.getDownloadIdFromCursor(this.mCursor);
                    index = index2;
                }
            }
            updateDownloadItems(ids);
        }
    }

    /**
     * Builds a fresh collection in the background with the current type filter, looking up each id
     * through DownloadManagerHelper and dropping ids it cannot resolve. onPostExecute runs on the
     * main thread, empties the old collection, installs the new one and redraws.
     */
    private void updateDownloadItems(Long[] ids) {
        new AsyncTask<Long, Void, DownloadItems>() {
            protected DownloadItems doInBackground(Long... ids) {
                DownloadItems items = new DownloadItems(DownloadManagementExpandableListAdapter.this.mContext);
                items.setTypeOnShow(DownloadManagementExpandableListAdapter.this.mDownloadItems.mMediaTypeOnShow);
                DownloadItems.DownloadItem item = null;
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] != null) {
                        item = DownloadManagerHelper.getInstance(DownloadManagementExpandableListAdapter.this.mContext).getDownloadItem(ids[i]);
                        if (item != null) {
                            items.addDownloadItem(item);
                        }
                    }
                }
                return items;
            }

            protected void onPostExecute(DownloadItems value) {
                DownloadManagementExpandableListAdapter.this.mDownloadItems.removeAllItems();
                DownloadManagementExpandableListAdapter.this.mDownloadItems = value;
                DownloadManagementExpandableListAdapter.this.notifyDataSetChanged();
            }
        }.execute(ids);
    }

    /**
     * Negative ids are ignored. The background step does nothing, so the task only serves to run
     * updateCompleteItem and the redraw in onPostExecute.
     */
    public void onCompleteDownloadItem(final long downloadId) {
        if (downloadId < 0) {
            return;
        }
        new AsyncTask<Long, Void, Void>() {
            protected Void doInBackground(Long... ids) {
                return null;
            }

            protected void onPostExecute(Void result) {
                DownloadManagementExpandableListAdapter.this.mDownloadItems.updateCompleteItem(downloadId);
                DownloadManagementExpandableListAdapter.this.notifyDataSetChanged();
            }
        }.execute(new Long[]{Long.valueOf(downloadId)});
    }

    /**
     * The collection is updated on the calling thread, while the redraw is posted to mHandler so
     * notifyDataSetChanged runs on the handler's thread.
     */
    public void onProgressChanged(long downloadId) {
        if (this.mDownloadItems != null) {
            this.mDownloadItems.updateChangingItems(downloadId);
            this.mHandler.post(new Runnable() {
                public void run() {
                    DownloadManagementExpandableListAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Removes the download from DownloadManagerHelper and then from DownloadItemDataUtil, in that
     * order, for the id captured when the dialog was built.
     */
    private DialogInterface.OnClickListener getDeleteClickHandler(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                long currentId = downloadId;
                DownloadManagerHelper.getInstance(DownloadManagementExpandableListAdapter.this.mContext).removeDownloadItem(currentId);
                DownloadItemDataUtil.removeDownloadItem(DownloadManagementExpandableListAdapter.this.mContext, currentId);
            }
        };
    }

    private DialogInterface.OnClickListener getRestartClickHandler(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DownloadInstallManager.restart(DownloadManagementExpandableListAdapter.this.mContext, downloadId);
            }
        };
    }

    /**
     * The negative button deletes the download and the positive button restarts it, both bound to
     * the same id.
     */
    private void showFailedDialog(long downloadId, int titleString, String dialogBody) {
        new AlertDialog.Builder(this.mContext).setTitle(this.mContext.getString(titleString)).setMessage(dialogBody).setNegativeButton(R.string.download_delete_download, getDeleteClickHandler(downloadId)).setPositiveButton(R.string.download_retry_download, getRestartClickHandler(downloadId)).show();
    }

    /**
     * Opening and closing a read descriptor checks that the file still exists. Any failure there,
     * including a local URI that cannot be parsed, shows the file-missing dialog with delete and
     * retry instead of launching a viewer.
     */
    private void openCurrentDownloaded(DownloadItems.DownloadItem item) {
        Uri localUri;
        try {
            localUri = Uri.parse(item.local_uri);
            this.mContext.getContentResolver().openFileDescriptor(localUri, "r").close();
        } catch (Exception e) {
            showFailedDialog(item.download_id, R.string.download_dialog_file_missing_title, this.mContext.getString(R.string.download_dialog_file_missing_body));
            return;
        }
        if (localUri != null) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                // On N and later, file:// URIs must be shared through the FileProvider
                if (DeviceUtils.isNBehaviorEnabled() && "file".equals(localUri.getScheme())) {
                    File file = new File(localUri.getPath());
                    // The content URI is granted to the receiving app through the added flag,
                    // because a plain file URI cannot be shared here.
                    intent.setDataAndType(FileProvider.getUriForFile(this.mContext, "com.happy.browser.fileprovider", file), item.media_type);
                    intent.addFlags(1);
                } else {
                    intent.setDataAndType(localUri, item.media_type);
                }
                String title = item.title;
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra("display_name", title);
                }
                // setFlags replaces every flag set earlier, so this value must keep the read grant
                // that addFlags added for the content URI.
                intent.setFlags(268435457);
                this.mContext.startActivity(intent);
            } catch (Exception e2) {
                // Any failure to start the viewer, for example when no app handles the type, ends
                // in a toast instead of a crash.
                Toast.makeText(this.mContext, R.string.download_no_application_title, 1).show();
            }
        }
    }

    /**
     * True only for file URIs whose path starts with the external storage directory path; a null
     * string gives false.
     */
    private boolean isOnExternalStorage(String localUri) {
        if (localUri == null) {
            return false;
        }
        Uri uri = Uri.parse(localUri);
        if (uri.getScheme().equals("file") && uri.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
            return true;
        }
        return false;
    }

    /**
     * Reasons 1006 and 1009 depend on where the file lives. Space errors name external storage or
     * the cache, and the already-exists message is used only on external storage, with other cases
     * falling to the generic failure text.
     */
    public String getErrorMessage(DownloadItems.DownloadItem item) {
        switch (item.reason) {
            case 1006:
                if (isOnExternalStorage(item.local_uri)) {
                    return this.mContext.getString(R.string.download_dialog_insufficient_space_on_external);
                }
                return this.mContext.getString(R.string.download_dialog_insufficient_space_on_cache);
            case 1007:
                return this.mContext.getString(R.string.download_dialog_media_not_found);
            case 1008:
                return this.mContext.getString(R.string.download_dialog_cannot_resume);
            case 1009:
                if (isOnExternalStorage(item.local_uri)) {
                    return this.mContext.getString(R.string.download_dialog_file_already_exists);
                }
                return getUnknownErrorMessage();
            default:
                return getUnknownErrorMessage();
        }
    }

    private String getUnknownErrorMessage() {
        return this.mContext.getString(R.string.download_dialog_failed_body);
    }

    /**
     * A null tag or a tag that is not a DownloadItem is ignored. In multi-choice mode a
     * DownloadItemView toggles its checkbox instead of acting on the item. Otherwise a completed
     * item is opened and a failed one shows the failure dialog. A paused item with reason 3 offers
     * to keep or delete the queued download, and every other case does nothing.
     */
    public void onDownloadedItemViewClick(View view, Object tag) {
        if (tag == null) {
            return;
        }
        if (tag instanceof DownloadItems.DownloadItem) {
            DownloadItems.DownloadItem downloadItem = (DownloadItems.DownloadItem) tag;
            if (!this.inMultiChoice || !(view instanceof DownloadItemView)) {
                switch (downloadItem.status) {
                    case 4:
                        if (downloadItem.reason == 3) {
                            new AlertDialog.Builder(this.mContext).setTitle(R.string.download_dialog_title_queued_body).setMessage(R.string.download_dialog_queued_body).setPositiveButton(R.string.download_keep_queued_download, null).setNegativeButton(R.string.download_delete_download, getDeleteClickHandler(downloadItem.download_id)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                }
                            }).show();
                            return;
                        }
                        return;
                    case 8:
                        openCurrentDownloaded(downloadItem);
                        return;
                    case 16:
                        showFailedDialog(downloadItem.download_id, R.string.download_dialog_title_not_available, getErrorMessage(downloadItem));
                        return;
                    default:
                        return;
                }
            } else {
                ((DownloadItemView) view).setChecked();
            }
        }
    }

    /**
     * Redraws only on a real change, so repeated calls cost nothing.
     */
    public void onEnterMutiChoice() {
        if (!this.inMultiChoice) {
            this.inMultiChoice = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Clears every checked mark before the redraw, so selections do not carry over to the next
     * multi-choice session.
     */
    public void onExitMutiChoice() {
        if (this.inMultiChoice) {
            this.inMultiChoice = false;
            this.mDownloadItems.setAllChecked(false);
            notifyDataSetChanged();
        }
    }
}

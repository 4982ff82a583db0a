/*
 * Turns a flat list of download records into a sectioned list. It can start with a top-site guide
 * row, then an in-progress header followed by its rows or an empty-tip row, then a completed
 * header followed by its rows or an empty-tip row. updateDownloadDataList takes a snapshot of the
 * records given to setDataList, builds the rows on a background thread through updateDataList, and
 * swaps them into mDataList on the UI thread. convert and convertHead then bind each row by its
 * view type. Live changes arrive through updateProgress, updateActionStatus and
 * updateReddotVisible, which patch the visible row found by its download-id tag, and the matching
 * record in mDataList, without a rebind.
 */
package calvovia.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseSectionMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import calvovia.common.img.ApkIconModel;
import calvovia.common.img.ImageUtils;
import calvovia.common.threadpool.BackgroundHandler;
import calvovia.common.util.DisplayUtil;
import calvovia.common.util.NetworkUtil;
import calvovia.common.util.SafeToast;
import calvovia.common2.transaction.Interface.IDownloadTopsiteChanged;
import calvovia.common2.transaction.runtime.ObserverManager;
import calvovia.common2.utils.ThreadHelper;
import calvovia.download2.DownloadInfo;
import calvovia.download2.DownloadPageInfo;
import calvovia.download2.helper.DownloadReddotDataHelper;
import calvovia.download2.manager.BrowserDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers itself for top-site change callbacks at construction. Every content row view it binds
 * carries its download id as its tag, and the id-based lookups below depend on that tag.
 */
public class DownloadManagementExpandableListAdapter
        extends BaseSectionMultiItemQuickAdapter<DownloadPageInfo, BaseViewHolder>
        implements IDownloadTopsiteChanged {
    /**
     * These type values must match the item types given to DownloadPageInfo in updateDataList.
     * Section headers are built with the two-argument constructor and are bound by convertHead
     * instead.
     */
    private static final int TYPE_DOWNLOAD_CONTENT = 1;
    private static final int TYPE_DOWNLOAD_EMPTY = 2;
    private static final int TYPE_DOWNLOAD_VIDEOS_GUIDE = 3;
    protected Context mContext;
    private boolean inMultiChoice = false;
    /**
     * Download ids of checked rows, which keeps selection keyed by id rather than by position. It
     * survives a list rebuild and is emptied only by clearAllSelected or by leaving multi-choice
     * mode.
     */
    private Set<Integer> mCheckedItems = new HashSet<>();
    /**
     * Rows currently handed to the base adapter. It is replaced as a whole on the UI thread after
     * each rebuild, and searched by download id for in-place updates.
     */
    private List<DownloadPageInfo> mDataList = new ArrayList<>();
    /**
     * Records last given to setDataList. They are read only when a rebuild takes its snapshot and
     * by isAllSelected.
     */
    private List<DownloadInfo> mDownloadInfoList = new ArrayList<>();
    /**
     * The guide row is added only while mIsDownloadTopSiteShow is true and this list is non-empty.
     */
    private List<DownloadTopSiteView.DownloadTopSiteInfo> mDownloadTopSiteInfoList =
            new ArrayList<>();
    /**
     * Created on first use and then reused by every guide view holder.
     */
    private DownloadTopSiteView mDownloadTopSiteView;
    private boolean mIsDownloadTopSiteShow;

    public DownloadManagementExpandableListAdapter(Context context) {
        // Passes null data, so the list starts empty until the first setNewData or replaceData
        // call.
        super(R.layout.download_list_item_title, null);
        this.mContext = context;
        ObserverManager.register(IDownloadTopsiteChanged.class, this);
    }

    /**
     * Every guide view holder wraps this same instance. The top-site list is handed to the view
     * only when it is created.
     */
    private View getVideosGuideView() {
        if (mDownloadTopSiteView == null) {
            mDownloadTopSiteView = new DownloadTopSiteView(mContext);
            mDownloadTopSiteView.setDownloadTopSiteData(mDownloadTopSiteInfoList);
        }
        return mDownloadTopSiteView;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DOWNLOAD_CONTENT:
                DownloadItemView itemView = new DownloadItemView(mContext);
                return new BaseViewHolder(itemView);
            case TYPE_DOWNLOAD_EMPTY:
                return new BaseViewHolder(getItemView(R.layout.download_list_item_empty, parent));
            case TYPE_DOWNLOAD_VIDEOS_GUIDE:
                return new BaseViewHolder(getVideosGuideView());
            default:
                return super.onCreateDefViewHolder(parent, viewType);
        }
    }

    /**
     * Skips null holders, null rows and rows without a record, which covers guide and empty-tip
     * rows that carry a null record.
     */
    private void bindChildView(BaseViewHolder baseViewHolder, DownloadPageInfo downloadPageInfo) {
        if (baseViewHolder == null || downloadPageInfo == null) {
            return;
        }
        final DownloadInfo item = downloadPageInfo.downloadInfo;
        if (item == null) {
            return;
        }
        // Picks between two row layouts. Completed rows hide the progress bar, status button and
        // subtitle, and may show the red dot. Other rows show progress, a size subtitle and a
        // status button.
        boolean isCompleted = item.isCompleted();
        DownloadItemView itemView = (DownloadItemView) baseViewHolder.itemView;
        // The update methods find this view again through FindViewWithTagDelegate, using the same
        // id.
        itemView.setTag(item.getDownloadId());
        String fileSuffix = item.getExtension();
        String fileName = item.getFileName();
        itemView.setTitle(TextUtils.isEmpty(fileName) ? mContext.getString(R.string.download_unknown_title) : fileName);
        // Sets a type icon first. Apk and video rows below may then replace it with a loaded
        // image.
        DownloadUtils.retrieveAndSetIcon(itemView.getIcon(), item.getLocalFilePath(), item.getFileName(), item.getMimeType(), fileSuffix);
        // Reset on every bind because views are recycled. showVideoImage turns the triangle back
        // on only after an image has actually loaded.
        itemView.setVideoTriangleVisible(View.GONE);
        if (isCompleted) {
            itemView.setDownloadReddot(DownloadReddotDataHelper.needShowReddot(item.getDownloadId()) ? View.VISIBLE : View.GONE);
            itemView.setStatusInfo(item.getStatusInfo());
            itemView.setProgressBarVisible(View.GONE);
            itemView.setStatusBtnVisible(View.GONE);
            itemView.setSubTitleVisible(View.GONE);
            itemView.setStatusInfoColor(R.color.download_status_normal_color);
            if ("apk".equalsIgnoreCase(fileSuffix)) {
                ImageUtils.displayCornerImage(new ApkIconModel(item.getLocalFilePath()), itemView.getIcon(),
                        R.drawable.file_type_apk, R.drawable.file_type_apk, (int) DisplayUtil.dp2px(4));
            } else if (DownloadUtils.isVideo(item.getMimeType()) || DownloadUtils.isM3u8(item.getMimeType())) {
                // Prefers the cover URL over the local file. If both are empty, model stays null
                // and the type icon stays in place.
                Object model = null;
                if (!TextUtils.isEmpty(item.getCoverUrl())) {
                    model = item.getCoverUrl();
                } else if (!TextUtils.isEmpty(item.getLocalFilePath())) {
                    model = Uri.fromFile(new File(item.getLocalFilePath()));
                }
                if (model != null) {
                    // 下载为视频的时候添加角标icon
                    showVideoImage(itemView, fileSuffix, model);
                }
            }
        } else {
            if (DownloadUtils.isVideo(item.getMimeType()) || DownloadUtils.isM3u8(item.getMimeType())) {
                // Only the cover URL is used here; the local file is not tried as it is for
                // completed rows.
                if (!TextUtils.isEmpty(item.getCoverUrl())) {
                    // 优先读取coverUrl
                    showVideoImage(itemView, fileSuffix, item.getCoverUrl());
                }
            }
            // Captured for the click listener, which may run long after this bind.
            final long downloadId = item.getDownloadId();
            if (inMultiChoice) {
                itemView.setStatusBtnVisible(View.GONE);
            } else {
                itemView.setStatusBtnVisible(View.VISIBLE);
            }
            itemView.setDownloadReddot(View.GONE);
            itemView.setProgressBarVisible(View.VISIBLE);
            itemView.setSubTitleVisible(View.VISIBLE);
            itemView.setSubTitle(composeCurrentSize(item.getDownloadedBytes(), item.getTotalBytes()));
            // Passes -1 as the reason; getStatusString does not read it.
            itemView.setStatusInfo(getStatusString(item.getDownloadStatus(), item.getDownloadSpeed(), -1));
            // Status 4 is the one getStatusString labels as failed, so only that status uses the
            // error colour.
            if (item.getDownloadStatus() == 4) {
                itemView.setStatusInfoColor(R.color.download_status_error_color);
            } else {
                itemView.setStatusInfoColor(R.color.download_status_normal_color);
            }
            setProgressBarStatus(itemView, item.getDownloadStatus());
            // Set again on every bind so a recycled view acts on its current record. The status is
            // read at click time, so values written later into the same record by
            // updateActionStatus or copyDownloadInfo decide the action. Completed or unknown
            // statuses do nothing.
            itemView.getStatusButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 0 (pending) or 1 (running) means the click pauses the download.
                    if (item.getDownloadStatus() == 0 ||
                            1 == item.getDownloadStatus()) {
                        BrowserDownloadManager.getInstance().pauseDownload(mContext, (int) downloadId); //pause downloading
                        return;
                    }

                    // Statuses 2 and 6 are both shown as paused, and both resume. Without network,
                    // only a toast is shown.
                    if (6 == item.getDownloadStatus() ||
                            2 == item.getDownloadStatus()) { //resume downloading
                        if (NetworkUtil.hasNetwork(mContext)) {
                            BrowserDownloadManager.getInstance().resumeDownload(mContext, (int) downloadId, true);
                        } else {
                            SafeToast.makeText(mContext, R.string.download_retry_after_network_available, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    // A failed download is redownloaded through a fresh record that carries only
                    // the id, wrapped in a one-element list as redownload expects.
                    if (4 == item.getDownloadStatus()) { //redownloading
                        if (NetworkUtil.hasNetwork(mContext)) {
                            DownloadInfo info = new DownloadInfo();
                            info.setDownloadId((int) downloadId);
                            List<DownloadInfo> ids = new ArrayList<>();
                            ids.add(info);
                            BrowserDownloadManager.getInstance().redownload(mContext, ids);
                        } else {
                            SafeToast.makeText(mContext, R.string.download_retry_after_network_available, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                }
            });
            setProgress(item, itemView);
        }
        // Applies to both completed and in-progress rows. The checked state comes from
        // mCheckedItems by id, so it survives rebinds.
        if (inMultiChoice) {
            itemView.setCheckboxVisible(true);
            itemView.setChecked(getItemSelected(item.getDownloadId()));
        } else {
            itemView.setCheckboxVisible(false);
        }
    }

    /**
     * Uses the video icon for the file suffix as both placeholder and error image, with 4dp
     * corners.
     */
    private void showVideoImage(@NonNull final DownloadItemView itemView, @NonNull String fileSuffix, @NonNull Object model) {
        Drawable defaultResId = ContextCompat.getDrawable(mContext, DownloadUtils.getVideoFileIconId(fileSuffix));
        ImageUtils.displayCornerImage(model, itemView.getIcon(), defaultResId, defaultResId,
                (int) DisplayUtil.dp2px(4), new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide show the error drawable itself. The triangle
                        // stays hidden because it is only shown on success.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The triangle is shown only once a real image has loaded. Returning false
                        // still lets Glide set the resource on the view.
                        itemView.setVideoTriangleVisible(View.VISIBLE);
                        return false;
                    }
                });
    }

    /**
     * Negative totals are treated as 0, and the percentage stays 0 unless both the total and the
     * downloaded count are positive. Multiplying before dividing keeps integer precision: 26214400
     * of 104857600 bytes gives 2621440000 / 104857600 = 25.
     */
    private void setProgress(@NonNull DownloadInfo downloadInfo, DownloadItemView itemView) {
        long total = downloadInfo.getTotalBytes();
        if (total < 0) {
            total = 0;
        }
        long current = downloadInfo.getDownloadedBytes();
        int speedProgress = 0;
        if (total > 0 && current > 0) {
            speedProgress = (int) (100 * current / total);
        }
        itemView.setProgress(speedProgress);
    }

    /**
     * Builds "downloaded/total" from two sizes, each formatted by convertFileSize with 2 as its
     * second argument.
     */
    private String composeCurrentSize(long current, long total) {
        return new StringBuffer(DownloadUtils.convertFileSize(current, 2)).append('/').append(DownloadUtils.convertFileSize(total, 2)).toString();
    }

    /**
     * Statuses 2 and 6 map to the same view state, just as they share the paused text. Status 3
     * hides the bar and the button, and any other status leaves the view unchanged.
     */
    private void setProgressBarStatus(DownloadItemView view, int status) {
        if (view == null) {
            return;
        }
        switch (status) {
            case 6:
                view.updateActionStatus(4);
                break;
            case 1:
            case 0:
                // 打开始状态都统一设为下载状态
                view.updateActionStatus(1);
                break;
            case 4:
                // 失败时统一设为下载失败的图标状态
                view.updateActionStatus(3);
                break;
            case 2:
                view.updateActionStatus(4);
                break;
            case 3:
                // 下载完成时，隐藏ProgressBar以及actionButton
                view.setProgressBarVisible(View.GONE);
                view.setStatusBtnVisible(View.GONE);
                break;
        }
    }

    @Override
    protected void convertHead(BaseViewHolder helper, DownloadPageInfo item) {
        if (helper == null || item == null) {
            return;
        }
        helper.setText(R.id.item_title, item.text);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DownloadPageInfo item) {
        switch (helper.getItemViewType()) {
            case TYPE_DOWNLOAD_CONTENT:
                bindChildView(helper, item);
                break;
            case TYPE_DOWNLOAD_EMPTY:
                bindEmptyView(helper, item);
                break;
        }
    }

    @UiThread
    public void updateDownloadDataList() {
        final List<DownloadInfo> tmpList = new ArrayList<>(mDownloadInfoList);
        BackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                final List<DownloadPageInfo> downloadPageInfoList = updateDataList(tmpList);
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDataList.clear();
                        mDataList.addAll(downloadPageInfoList);
                        replaceData(mDataList);
                    }
                });
            }
        });
    }

    /**
     * Redraws the current rows without rebuilding them from the records.
     */
    public void onlyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private void bindEmptyView(BaseViewHolder baseViewHolder, DownloadPageInfo downloadPageInfo) {
        if (baseViewHolder == null || downloadPageInfo == null) {
            return;
        }
        baseViewHolder.setText(R.id.item_empty, downloadPageInfo.text);
    }

    /**
     * Formats a byte rate from convertFileSize with a "/s" suffix.
     */
    private String getSpeedString(long speed) {
        if (speed >= 1048576L && speed < 10485760L) {
            return DownloadUtils.convertFileSize(speed, 2) + "/s";
        }
        return DownloadUtils.convertFileSize(speed, 2) + "/s";
    }

    /**
     * A running download (status 1) with zero or negative speed shows the waiting-for-connection
     * text instead of a speed. Unknown statuses give an empty string.
     */
    private String getStatusString(int status, long speed, int reason) {
        switch (status) {
            case 4:
                return mContext.getString(R.string.download_status_failed);
            case 2:
            case 6:
                return mContext.getString(R.string.download_pause_download);
            case 0:
                return mContext.getString(R.string.download_status_pending);
            case 1:
                if (speed <= 0) {
                    return mContext.getString(R.string.download_wait_connect);
                } else {
                    return getSpeedString(speed);
                }
            case 3:
                return mContext.getString(R.string.download_completed);
            default:
                return "";
        }
    }

    /**
     * Acts only in multi-choice mode on a DownloadItemView, and only updates the view;
     * mCheckedItems is not changed here.
     */
    public void updateItemCheckBox(View view, Object tag) {
        if (tag == null) {
            return;
        }
        if (tag instanceof DownloadInfo) {
            DownloadInfo item = (DownloadInfo) tag;
            if (inMultiChoice) {
                if (view instanceof DownloadItemView) {
                    DownloadItemView itemView = (DownloadItemView) view;
                    itemView.setChecked();
                }
            }
        }
    }

    /**
     * In multi-choice mode a click only updates the row's check mark. Otherwise, a completed
     * picture opens together with every completed picture in current list order. Videos and m3u8
     * open at any status, and any other completed file opens. In-progress files of other types do
     * nothing.
     */
    public void onDownloadedItemViewClick(View view, Object tag) {
        if (tag == null) {
            return;
        }
        if (tag instanceof DownloadInfo) {
            DownloadInfo item = (DownloadInfo) tag;
            if (inMultiChoice) {
                if (view instanceof DownloadItemView) {
                    DownloadItemView itemView = (DownloadItemView) view;
                    itemView.setChecked();
                }
                return;
            }
            // Completed pictures are collected from mDataList rather than mDownloadInfoList, so
            // they follow the sorted display order.
            if (DownloadUtils.isPicture(item.getMimeType()) && item.getDownloadStatus() == 3) {
                List<DownloadInfo> imgInfoList = new ArrayList<>();
                for (DownloadPageInfo downloadPageInfo : mDataList) {
                    DownloadInfo info = downloadPageInfo.downloadInfo;
                    if (info != null
                            && DownloadUtils.isPicture(info.getMimeType())
                            && info.getDownloadStatus() == 3) {
                        imgInfoList.add(info);
                    }
                }
                DownloadManagerUtil.openImgDownloaded(mContext, imgInfoList, item);
            } else {
                if (DownloadUtils.isVideo(item.getMimeType()) || DownloadUtils.isM3u8(item.getMimeType()) ||
                        item.getDownloadStatus() == 3) {
                    DownloadManagerUtil.openCurrentDownloaded(mContext, item, item.getDownloadStatus());
                }
            }
        }
    }

    public void onEnterMutiChoice() {
        // Repeated calls do nothing. The first call does a full notify so every bound row rebinds
        // with a checkbox and a hidden status button.
        if (!inMultiChoice) {
            inMultiChoice = true;
            super.notifyDataSetChanged();
        }
    }

    public void onExitMutiChoice() {
        if (inMultiChoice) {
            inMultiChoice = false;
            // Selection is cleared before the notify so the rebound rows show nothing checked.
            this.clearAllSelected();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Updates the visible row's status text, colour and action state if a view with this id tag
     * exists. It then writes the new values into every matching record in mDataList, so later
     * binds and click listeners see them. The progress bar and subtitle are left to
     * updateProgress.
     */
    public void updateActionStatus(int downloadId, int action, long totalSize,
                                   long currentSize, long speed, FindViewWithTagDelegate findViewDelegate) {
        DownloadItemView itemView = (DownloadItemView) findViewDelegate.findViewWithTag(downloadId);
        if (itemView != null) {
            itemView.setStatusInfo(getStatusString(action, speed, -1));
            if (action == 4) {
                itemView.setStatusInfoColor(R.color.download_status_error_color);
            } else {
                itemView.setStatusInfoColor(R.color.download_status_normal_color);
            }
            setProgressBarStatus(itemView, action);
        }
        for (int i = 0; i < mDataList.size(); i++) {
            DownloadInfo downloadInfo = mDataList.get(i).downloadInfo;
            if (downloadInfo != null && downloadId == downloadInfo.getDownloadId()) {
                downloadInfo.setDownloadStatus(action);
                downloadInfo.setTotalBytes(totalSize);
                downloadInfo.setDownloadedBytes(currentSize);
                downloadInfo.setDownloadSpeed(speed);
            }
        }
    }

    /**
     * Empties the rows without notifying the adapter.
     */
    public void clear() {
        mDataList.clear();
    }

    /**
     * Null is ignored. Only the reference is stored, and setNewData is given the current rows, so
     * the shown list changes only after updateDownloadDataList rebuilds it.
     */
    public void setDataList(List<DownloadInfo> info) {
        if (info == null) {
            return;
        }
        mDownloadInfoList = info;
        setNewData(mDataList);
    }

    @WorkerThread
    private synchronized List<DownloadPageInfo> updateDataList(@NonNull List<DownloadInfo> downloadInfoList) {
        List<DownloadPageInfo> downloadPageInfoList = new ArrayList<>();
        if (mIsDownloadTopSiteShow && mDownloadTopSiteInfoList != null && !mDownloadTopSiteInfoList.isEmpty()) {
            downloadPageInfoList.add(new DownloadPageInfo(null, "", TYPE_DOWNLOAD_VIDEOS_GUIDE));
        }
        if (downloadInfoList.size() == 0) {
            return downloadPageInfoList;
        }

        List<DownloadInfo> progressItems = new ArrayList<>();
        List<DownloadInfo> completedItems = new ArrayList<>();
        for (DownloadInfo info : downloadInfoList) {
            if (info.isCompleted()) {
                completedItems.add(info);
            } else {
                progressItems.add(info);
            }
        }
        // Order within each section comes from DownloadInfo's own natural ordering.
        Collections.sort(progressItems);
        Collections.sort(completedItems);

        // in progress
        downloadPageInfoList.add(new DownloadPageInfo(
                mContext.getResources().getString(R.string.download_in_process), true));
        if (progressItems.size() == 0) {
            downloadPageInfoList.add(new DownloadPageInfo(null,
                    mContext.getResources().getString(R.string.download_list_no_items_tip), TYPE_DOWNLOAD_EMPTY));
        } else {
            for (DownloadInfo item : progressItems) {
                downloadPageInfoList.add(new DownloadPageInfo(item, "", TYPE_DOWNLOAD_CONTENT));
            }
        }

        // completed
        downloadPageInfoList.add(new DownloadPageInfo(
                mContext.getResources().getString(R.string.download_completed), true));
        if (completedItems.size() == 0) {
            downloadPageInfoList.add(new DownloadPageInfo(null,
                    mContext.getResources().getString(R.string.download_list_no_items_tip), TYPE_DOWNLOAD_EMPTY));
        } else {
            for (DownloadInfo item : completedItems) {
                downloadPageInfoList.add(new DownloadPageInfo(item, "", TYPE_DOWNLOAD_CONTENT));
            }
        }
        return downloadPageInfoList;
    }

    public boolean getItemSelected(int downloadId) {
        return mCheckedItems.contains(downloadId);
    }

    /**
     * Adds the id of every record row in mDataList. It does not redraw; callers must notify for
     * checkboxes to change.
     */
    public void selectAll() {
        for (DownloadPageInfo downloadPageInfo : mDataList) {
            if (downloadPageInfo.downloadInfo != null) {
                mCheckedItems.add(downloadPageInfo.downloadInfo.getDownloadId());
            }
        }
    }

    public void clearAllSelected() {
        mCheckedItems.clear();
    }

    public void selectItem(int downloadId) {
        mCheckedItems.add(downloadId);
    }

    public void unselectItem(int downloadId) {
        mCheckedItems.remove(downloadId);
    }

    public boolean isAllSelected() {
        // Compares the number of checked ids with the number of records last given to setDataList.
        return mCheckedItems.size() == mDownloadInfoList.size();
    }

    /**
     * Returns the checked records in display order. Ids with no row in mDataList are not included.
     */
    public List<DownloadInfo> getSelectItems() {
        List<DownloadInfo> items = new ArrayList<DownloadInfo>();
        for (int i = 0; i < mDataList.size(); i++) {
            DownloadInfo downloadInfo = mDataList.get(i).downloadInfo;
            if (downloadInfo != null && mCheckedItems.contains(downloadInfo.getDownloadId())) {
                items.add(downloadInfo);
            }
        }
        return items;
    }


    public void initHeader() {
    }

    @Override
    public void onConfigChanged() {
        initHeader();
    }

    /**
     * Redraws the visible row only when needUpdateProgress allows it. Afterwards the new values
     * are copied into the stored record whether or not the row is visible, so an off-screen row
     * shows fresh values when it is next bound.
     */
    public void updateProgress(@NonNull DownloadInfo record, FindViewWithTagDelegate findViewDelegate) {
        DownloadItemView itemView = (DownloadItemView) findViewDelegate.findViewWithTag(record.getDownloadId());

        DownloadInfo currentRecord = getDownloadInfoById(record.getDownloadId());
        if (itemView != null) {
            if (needUpdateProgress(record, currentRecord)) {
                updateActionStatus(record.getDownloadId(), record.getDownloadStatus(), record.getTotalBytes(),
                        record.getDownloadedBytes(), record.getDownloadSpeed(), findViewDelegate);
                setProgress(record, itemView);
                itemView.setSubTitle(composeCurrentSize(record.getDownloadedBytes(), record.getTotalBytes()));
            }
        }
        if (currentRecord != null) {
            copyDownloadInfo(record, currentRecord);
        }
    }

    /**
     * An unknown record always redraws. A running record whose status has not changed and that now
     * reports zero speed is skipped, so the row keeps its last shown speed, progress and size
     * instead of switching to the waiting text.
     */
    private boolean needUpdateProgress(@NonNull DownloadInfo record, DownloadInfo currentRecord) {
        if (currentRecord == null) {
            return true;
        }
        if ((record.getDownloadStatus() == currentRecord.getDownloadStatus()) &&
                (record.getDownloadStatus() == 1) &&
                (record.getDownloadSpeed() == 0)) {
            return false;
        }
        return true;
    }

    /**
     * Linear search that returns the first record with this id, or null.
     */
    private DownloadInfo getDownloadInfoById(int downloadId) {
        for (DownloadPageInfo item : mDataList) {
            if (item.downloadInfo != null && downloadId == item.downloadInfo.getDownloadId()) {
                return item.downloadInfo;
            }
        }
        return null;
    }

    /**
     * Copies only the fields the list shows or acts on, and skips the copy when both arguments are
     * the same object.
     */
    private void copyDownloadInfo(DownloadInfo from, DownloadInfo to) {
        if (from == null || to == null || from == to) {
            return;
        }
        to.setDownloadSpeed(from.getDownloadSpeed());
        to.setTotalBytes(from.getTotalBytes());
        to.setDownloadedBytes(from.getDownloadedBytes());
        to.setDownloadStatus(from.getDownloadStatus());
        to.setFileName(from.getFileName());
        to.setLocalFilePath(from.getLocalFilePath());
        to.setIsSupportConDownload(from.getIsSupportConDownload());
    }

    /**
     * Changes only rows that are currently found by tag and does not touch
     * DownloadReddotDataHelper. A later bind takes the red dot state from the helper again.
     */
    public void updateReddotVisible(Integer[] ids, FindViewWithTagDelegate findViewDelegate, int visibility) {
        if (ids == null || ids.length == 0) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            DownloadItemView itemView = (DownloadItemView) findViewDelegate.findViewWithTag(ids[i]);
            if (itemView != null) {
                itemView.setDownloadReddot(visibility);
            }
        }
    }

    /**
     * Lets the caller supply the lookup of a row view by the download id that bindChildView stored
     * as its tag. The update methods cast the result to DownloadItemView.
     */
    public interface FindViewWithTagDelegate {
        View findViewWithTag(int tag);
    }
}

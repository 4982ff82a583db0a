/*
 * Shows the downloads screen as four tabbed list pages: all downloads, video, music and image.
 * onCreateView builds the pages, stores the view pager as mDownloadListPageParent, then registers
 * a download callback whose handlers push status, progress, add, delete and full-refresh events
 * into those pages. A full refresh is sorted into the four lists on a background thread and handed
 * back on the UI thread. A long press starts an edit mode that inflates a title bar and a bottom
 * bar from ViewStubs and turns on multi-select. Deleting goes through a confirmation dialog to an
 * AsyncTask. A one-time refresh guide overlay appears when the fragment becomes visible.
 */
package calvovia.download;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import calvovia.common.Env;
import calvovia.common.threadpool.BackgroundHandler;
import calvovia.common.util.LogUtil;
import calvovia.common2.fragment.BaseFragment;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.utils.ThreadHelper;
import calvovia.download2.DownloadInfo;
import calvovia.download2.helper.DownloadReddotDataHelper;
import calvovia.download2.manager.BrowserDownloadManager;
import calvovia.download2.ui.DownloadListPageFactory;
import calvovia.download2.ui.DownloadViewPager;
import calvovia.download2.ui.IDownloadListPage;
import calvovia.download2.ui.IDownloadListPageParent;
import calvovia.download2.ui.IDownloadPage;
import calvovia.privatefolder.PrivateFolderUtils;
import calvovia.privatefolder.RefreshAnimationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miui.support.app.AlertDialog;

public class DownloadManagementFragment extends BaseFragment implements
        IDownloadPage.OnActionListener {

    /**
     * Put in place of a negative speed in onDownloadSpeedChanged, so a reported speed of -1
     * reaches the page as 0.
     */
    public static final int DEFAULT_SPEED = 0;

    /**
     * Assigned in onCreateView before initData registers the callback, so the callback handlers
     * can use it without a null check; doDeleteDownloads, updateDownloadPage and the visibility
     * hooks still check it for null.
     */
    public IDownloadListPageParent mDownloadListPageParent;
    public DownloadTabLayout mDownloadTabLayout;

    /**
     * True only between enterEditMode and exitEditMode; updateEditModeBtn, updateEditModeTitle and
     * onItemViewChecked do nothing while it is false.
     */
    private boolean mIsEditMode;
    /**
     * Each stub inflates on its first setVisibility(VISIBLE), and its inflate listener fills the
     * matching view fields below, so those fields stay null until edit mode is first entered.
     */
    private ViewStub mEditModeTitleStub;
    private ViewStub mEditModeBottomStub;

    private View mEditModeTitle;
    private TextView mEditActionTitle;
    private ImageView mEditActionSelect;

    private View mEditModeBottom;
    private ImageView mEditActionDelete;

    /**
     * Parallel lists in the order all, video, music, image, so the fragment at index i belongs to
     * the page at index i. As fields of this fragment they outlive its view, and a later
     * onCreateView reuses them.
     */
    private List<IDownloadListPage> mPages = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();
    private View mRefreshGuideContainer;
    private View mRefreshDownPic;
    private View mRefreshHandPic;
    private ViewGroup mRootView;

    /**
     * Status events update only the all-downloads page, while a delete event is sent to every
     * page.
     */
    private BrowserDownloadManager.DownloadCallback mDownloadCallback = new BrowserDownloadManager.DownloadCallback() {

        @Override
        public void onDownloadError(int id, int downloadId,
                                    int status, long totalBytes,
                                    long downloadedBytes, long speed) {
            LogUtil.d("MintBrowserDownload", "DownloadManagementActivity2 status_error" + status);

            mDownloadListPageParent.getDownloadPage().updateActionStatus(downloadId,
                    status, totalBytes, downloadedBytes, speed);
        }

        @Override
        public void onDownloadCompleted(int downloadId,
                                        int status, long totalBytes,
                                        long downloadedBytes, long speed) {
            LogUtil.d("MintBrowserDownload", "DownloadManagementActivity2 status_complete");
            // Completion is handled in downloadCompleted, because a finished item may also have to
            // move into a type page or leave the list.
            downloadCompleted(downloadId, status, totalBytes, downloadedBytes, speed);
        }

        @Override
        public void onDownloadPaused(int downloadId,
                                     int status, long totalBytes,
                                     long downloadedBytes, long speed) {
            LogUtil.d("MintBrowserDownload", "DownloadManagementActivity2 status_pause");
            mDownloadListPageParent.getDownloadPage().updateActionStatus(downloadId,
                    status, totalBytes, downloadedBytes, speed);
        }

        @Override
        public void onDownloading(int downloadId,
                                  int status, long totalBytes,
                                  long downloadedBytes, long speed) {
            LogUtil.d("MintBrowserDownload", "DownloadManagementActivity2 status_downloading");
            mDownloadListPageParent.getDownloadPage().updateActionStatus(downloadId,
                    status, totalBytes, downloadedBytes, speed);
        }

        @Override
        public void onDownloadWaiting(int downloadId,
                                      int status, long totalBytes,
                                      long downloadedBytes, long speed) {
            LogUtil.d("MintBrowserDownload", "DownloadManagementActivity2 status_waiting");
            mDownloadListPageParent.getDownloadPage().updateActionStatus(downloadId,
                    status, totalBytes, downloadedBytes, speed);
        }

        @Override
        public void onDownloadSpeedChanged(int downloadId,
                                           long speed, long totalBytes,
                                           long downloadedBytes, String fileName, String localFilePath,
                                           boolean isFailed, boolean isSupportConDownload) {
            DownloadInfo downloadInfo = new DownloadInfo();
            // Only negative speeds are clamped; for example -5 becomes 0, while 0 or 1200 pass
            // through unchanged.
            if (speed < 0) {
                speed = DEFAULT_SPEED;
            }
            downloadInfo.setDownloadId(downloadId);
            downloadInfo.setDownloadSpeed(speed);
            downloadInfo.setTotalBytes(totalBytes);
            downloadInfo.setDownloadedBytes(downloadedBytes);
            downloadInfo.setDownloadStatus(1);
            downloadInfo.setFileName(fileName);
            downloadInfo.setLocalFilePath(localFilePath);
            downloadInfo.setIsSupportConDownload(isSupportConDownload);
            mDownloadListPageParent.getDownloadPage().updateProgress(downloadInfo);
        }

        @Override
        public void onDownloadAddData(DownloadInfo addInfo) {
            mDownloadListPageParent.getDownloadPage().addDataItem(addInfo);
            // A new row can change whether every row is selected, so the select-all icon and the
            // delete button are refreshed; outside edit mode this does nothing.
            updateEditModeBtn();
        }

        @Override
        public void onDownloadDeleteData(int id) {
            // Every page is asked to drop the id, since a completed item can sit both in the
            // all-downloads page and in one type page.
            for (IDownloadListPage page : mDownloadListPageParent.getAllPage()) {
                page.removeDataItem(id);
            }
        }

        @Override
        public void onDownloadRestartData(List<DownloadInfo> downloadInfoList) {
            // The restarted list itself is not used; the all-downloads page is only told to
            // redraw.
            updateDownloadPage();
        }

        @Override
        public void onDownloadUpdateData(final List<DownloadInfo> infos) {
            // A null or empty list returns early, so the pages keep their previous data.
            if (infos == null || infos.size() <= 0) {
                return;
            }
            // The private-folder and mime-type checks run over the whole list on a background
            // thread, and only the finished lists go back to the UI thread.
            BackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    final List<DownloadInfo> videoList = new ArrayList<DownloadInfo>();
                    final List<DownloadInfo> imageList = new ArrayList<DownloadInfo>();
                    final List<DownloadInfo> musicList = new ArrayList<DownloadInfo>();
                    final List<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();
                    for (DownloadInfo item : infos) {
                        // Unfinished items always go to the all list. A completed item goes there
                        // only if its file is outside the private folder, and then into at most
                        // one type list: video or m3u8 first, then picture, then music. For
                        // example, a finished non-private mp3 lands in downloadList and musicList,
                        // while a finished private file appears nowhere.
                        if (!item.isCompleted()) {
                            downloadList.add(item);
                        } else if (item.isCompleted() && !PrivateFolderUtils.isPrivateFile(item.getLocalFilePath())) {
                            downloadList.add(item);
                            if (DownloadUtils.isVideo(item.getMimeType()) || DownloadUtils.isM3u8(item.getMimeType())) {
                                videoList.add(item);
                            } else if (DownloadUtils.isPicture(item.getMimeType())) {
                                imageList.add(item);
                            } else if (DownloadUtils.isMusic(item.getMimeType())) {
                                musicList.add(item);
                            }
                        }
                    }

                    // The type lists are sorted by DownloadInfo's natural order, while the
                    // all-downloads list keeps the order the manager sent.
                    Collections.sort(videoList);
                    Collections.sort(imageList);
                    Collections.sort(musicList);

                    // All four lists are rebuilt on each call and replace the pages' data together
                    // on the UI thread.
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDownloadListPageParent.getDownloadPage().setDataList(downloadList);
                            mDownloadListPageParent.getVideoPage().setDataList(videoList);
                            mDownloadListPageParent.getImagePage().setDataList(imageList);
                            mDownloadListPageParent.getMusicPage().setDataList(musicList);
                        }
                    });
                }
            });
        }
    };

    /**
     * Finds the finished item on the all-downloads page by id and updates its fields in place. An
     * unknown id changes nothing. A file in the private folder is removed from that page and goes
     * nowhere else. Any other item is also inserted at the top of its type page.
     */
    public void downloadCompleted(int mDownloadId, int downloadStatusSuccess, long totalBytes,
                                  long downloadedBytesSoFar, long speed) {

        DownloadInfo downloadInfo = mDownloadListPageParent.getDownloadPage().getDataItem(mDownloadId);
        if (downloadInfo == null) {
            return;
        }

        downloadInfo.setDownloadStatus(downloadStatusSuccess);
        downloadInfo.setTotalBytes(totalBytes);
        downloadInfo.setDownloadedBytes(downloadedBytesSoFar);
        downloadInfo.setDownloadSpeed(speed);
        boolean isPrivateFile = PrivateFolderUtils.isPrivateFile(downloadInfo.getLocalFilePath());
        if(isPrivateFile) {
            // 裁切到私密文件夹的文件，在下载页面需要删除
            mDownloadListPageParent.getDownloadPage().removeDataItem(downloadInfo);
        }

        // Runs in both cases, so the redraw shows either the updated fields or the removal.
        mDownloadListPageParent.getDownloadPage().notifyDataChanged();

        if (isPrivateFile) {
            return;
        }

        // Here picture is tested before video, whereas onDownloadUpdateData tests video first.
        // Index 0 puts the latest completion at the top of the type page.
        if (DownloadUtils.isPicture(downloadInfo.getMimeType())) {
            mDownloadListPageParent.getImagePage().addDataItem(0, downloadInfo);
        } else if (DownloadUtils.isVideo(downloadInfo.getMimeType())
                || DownloadUtils.isM3u8(downloadInfo.getMimeType())) {
            mDownloadListPageParent.getVideoPage().addDataItem(0, downloadInfo);
        } else if (DownloadUtils.isMusic(downloadInfo.getMimeType())) {
            mDownloadListPageParent.getMusicPage().addDataItem(0, downloadInfo);
        }
        updateEditModeBtn();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The order here matters: pages must exist before setListData and the adapter, the parent
        // must be set before initData registers the callback, and the stub listeners are set
        // before any long press can enter edit mode.
        View rootView = inflater.inflate(getLayoutId(),
                container, false);

        mRootView = (ViewGroup) rootView.findViewById(R.id.download_root);
        DownloadViewPager downloadViewPager = (DownloadViewPager) rootView.findViewById(R.id.download);
        initListDataIfNeed();
        downloadViewPager.setListData(mPages);
        mDownloadListPageParent = downloadViewPager;
        mDownloadListPageParent.setOnActionListener(this);
        // The limit equals the page count, which is 4, so every page fragment stays attached while
        // the user switches tabs.
        downloadViewPager.setOffscreenPageLimit(mFragments.size());
        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        downloadViewPager.setAdapter(new DownloadViewPager.DownloadPagerAdapter(getChildFragmentManager(), mFragments));
        mDownloadTabLayout = (DownloadTabLayout) rootView.findViewById(R.id.tab_layout);
        // Index 0 is the all-downloads page, the first entry added in initListDataIfNeed.
        mDownloadTabLayout.bindViewPager(downloadViewPager, 0);
        mDownloadTabLayout.setOnTabSelectListener(new DownloadTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Selection and the edit-bar state are read from the current page, so switching
                // tabs leaves edit mode rather than carry a selection across pages.
                exitEditMode();
            }
        });

        initEditModeView(rootView);

        initData();
        return rootView;
    }

    /**
     * The returned layout must contain download_root, download, tab_layout and both edit-mode
     * stubs, because onCreateView and initEditModeView look them up without null checks.
     */
    public int getLayoutId() {
        return R.layout.download_management_fragment;
    }

    private void initListDataIfNeed() {
        // An empty mFragments is the guard, so a recreated view reuses the same four pages instead
        // of building duplicates.
        if (mFragments.isEmpty()) {
            IDownloadListPage pageView = DownloadListPageFactory.createDownloadListPage(
                    getActivity(), null);
            IDownloadListPage videoView = DownloadListPageFactory.createVideoListPage(
                    getActivity(), null);
            IDownloadListPage musicView = DownloadListPageFactory.createMusicListPage(
                    getActivity(), null);
            IDownloadListPage imageView = DownloadListPageFactory.createImageListPage(
                    getActivity(), null);
            mPages.add(pageView);
            mPages.add(videoView);
            mPages.add(musicView);
            mPages.add(imageView);
            mFragments.add(pageView.getFragment());
            mFragments.add(videoView.getFragment());
            mFragments.add(musicView.getFragment());
            mFragments.add(imageView.getFragment());
        }
    }

    public void initData() {
        // The callback is registered before the infos are requested, so an update that the request
        // triggers is not missed. An IllegalStateException from the manager is printed and view
        // creation carries on.
        try {
            BrowserDownloadManager.getInstance().registerDownloadCallback(mDownloadCallback);
            BrowserDownloadManager.getInstance().getDownloadInfos();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void initGuideAnimationIfNeed() {
        // The guide flag is cleared before the overlay is inflated, so the guide shows at most
        // once even if the view is destroyed before a tap. A non-null container also stops a
        // second overlay from being added.
        if (mRefreshGuideContainer == null
                && KVPrefs.needShowDownloadRefreshGuide()) {
            KVPrefs.setDownloadRefreshGuided();
            mRefreshGuideContainer = View.inflate(getActivity(), R.layout.refresh_guide_layout, null);
            mRefreshHandPic = mRefreshGuideContainer.findViewById(R.id.hands_pic);
            mRefreshDownPic = mRefreshGuideContainer.findViewById(R.id.down_pic);
            // The overlay is added as the last child of download_root, so it covers the lists.
            mRootView.addView(mRefreshGuideContainer);
            RefreshAnimationHelper.initAnimation(mRefreshGuideContainer, mRefreshDownPic, mRefreshHandPic);
            mRefreshGuideContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearRefreshAnimation();
                }
            });
        }
    }

    private void clearRefreshAnimation() {
        // All three views must be present. Only the container is nulled, which lets onBackPressed
        // fall through to the edit-mode check afterwards, and turning off clickable stops the
        // overlay from catching taps.
        if(mRefreshGuideContainer != null
                && mRefreshDownPic != null
                && mRefreshHandPic != null) {
            RefreshAnimationHelper.clearRefreshAnimation(mRefreshGuideContainer, mRefreshDownPic, mRefreshHandPic);
            mRefreshGuideContainer.setClickable(false);
            mRefreshGuideContainer = null;
        }
    }

    /**
     * Only finds the stubs and sets their inflate listeners; the edit-mode views themselves are
     * inflated later by enterEditMode.
     */
    private void initEditModeView(View parent) {
        mEditModeTitleStub = (ViewStub) parent.findViewById(R.id.edit_mode_title_stub);
        mEditModeBottomStub = (ViewStub) parent.findViewById(R.id.edit_mode_bottom_stub);
        mEditModeTitleStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mEditModeTitle = inflated;
                mEditActionTitle = (TextView) mEditModeTitle.findViewById(R.id.edit_action_title);
                mEditActionSelect = (ImageView) mEditModeTitle.findViewById(R.id.edit_action_select);
                View mActionCancel = mEditModeTitle.findViewById(R.id.edit_action_cancel);
                mActionCancel.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        exitEditMode();
                    }
                });

                mEditActionSelect.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The current all-selected state is passed in and checkAll inverts it, so
                        // this button toggles between select all and select none.
                        checkAll(isCheckedAll());
                    }
                });
            }
        });

        mEditModeBottomStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mEditModeBottom = inflated;
                mEditActionDelete = (ImageView) mEditModeBottom.findViewById(R.id.edit_action_delete);
                mEditActionDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes the parent's current selection. Passing true shows the checkbox,
                        // so the user chooses whether the files are removed too.
                        deleteDownloadsDialog(true, mDownloadListPageParent.getSelectedDataList());
                    }
                });
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // The guide is dismissed before edit mode is left; returning true consumes the back press,
        // and false lets the host handle it.
        if (mRefreshGuideContainer != null) {
          clearRefreshAnimation();
          return true;
        } else if (mIsEditMode) {
            exitEditMode();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops callback events from reaching pages whose views are gone.
        destroy();
        clearRefreshAnimation();
    }

    public void destroy() {
        BrowserDownloadManager.getInstance().unregisterDownloadCallback(mDownloadCallback);
    }

    public void deleteDownloadsDialog(final boolean showCheckBox,
                                      final List<DownloadInfo> downloadInfoList) {
        // Null or empty input returns without a dialog. More than one item uses the plural message
        // formatted with the count, so 3 items gives the plural text with 3, while one item uses
        // the singular string.
        if (downloadInfoList == null || downloadInfoList.size() <= 0) {
            return;
        }

        View contentView = View.inflate(getActivity(), R.layout.dialog_content_view, null);
        final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);
        checkBox.setText(getResources().getString(R.string.download_dialog_confirm_delete_checkbox_message));
        checkBox.setButtonDrawable(R.drawable.miui_support__btn_checkbox_light);
        String messString = downloadInfoList.size() > 1 ? getResources().getQuantityString(
                R.plurals.download_dialog_confirm_delete_downloads_message, downloadInfoList.size(), downloadInfoList.size()) :
                getString(R.string.download_dialog_confirm_delete_the_download_item_message);
        TextView tv = (TextView) contentView.findViewById(R.id.download_delete_dialog_message);
        tv.setText(messString);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity()).setIcon(
                        android.R.drawable.ic_dialog_alert).setIconAttribute(
                        android.R.attr.alertDialogIcon).setNegativeButton(android.R.string.cancel,
                        null).setPositiveButton(R.string.download_list_open_xl_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                exitEditMode();
                                // Edit mode is left first, which clears the multi-select. When the
                                // checkbox is hidden, isDeleteFile is always true; otherwise it
                                // follows the checkbox.
                                doDeleteDownloads(!showCheckBox || checkBox.isChecked(), downloadInfoList);
                            }
                        });
        builder.setView(contentView);
        // The checkbox is hidden before show, so a call with showCheckBox false never lets the
        // user keep the files.
        if (!showCheckBox) {
            checkBox.setVisibility(View.GONE);
        }
        builder.show();
    }

    /**
     * Returns early if the view was never created or the list is empty. Otherwise the ids are
     * collected and handed to a background task, whose finish callback reports a delete together
     * with the current page name.
     */
    public void doDeleteDownloads(boolean isDeleteFile, List<DownloadInfo> downloadInfoList) {
        if (mDownloadListPageParent == null || downloadInfoList == null
                || downloadInfoList.size() == 0) {
            return;
        }

        ArrayList<Integer> deleteDownloadList = new ArrayList<>();
        for (DownloadInfo mDownloadInfo : downloadInfoList) {
            deleteDownloadList.add(mDownloadInfo.getDownloadId());
        }

        LocalAsyncTask mDeleteDownloadTask =
                new LocalAsyncTask(isDeleteFile,
                        new Runnable() {
                            @Override
                            public void run() {
                                DownloadManagerUtil.reportDownloadPageOp("delete",
                                    mDownloadListPageParent.getCurrentPage().getPageName(), getActivity());
                            }
                        },
                        deleteDownloadList);
        mDeleteDownloadTask.execute();
    }

    public void updateDownloadPage() {
        if (mDownloadListPageParent != null) {
            mDownloadListPageParent.getDownloadPage().notifyDataChanged();
        }
    }

    /**
     * A static nested class, so it holds no implicit reference to the fragment. doInBackground
     * removes the downloads and then their red-dot data, and onPostExecute runs the callback on
     * the UI thread.
     */
    private static class LocalAsyncTask extends AsyncTask<Void, Void, Void> {

        private boolean deleteFile;
        private ArrayList<Integer> downloadIds;
        private Runnable mFinishCallback;

        LocalAsyncTask(boolean deleteFile, Runnable callback, ArrayList<Integer> downloadIds) {
            this.deleteFile = deleteFile;
            this.downloadIds = downloadIds;
            this.mFinishCallback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An empty id list skips both removals, but onPostExecute still runs the callback.
            if (downloadIds.size() <= 0) {
                return null;
            }
            deleteDownloadItem(downloadIds, deleteFile);
            DownloadReddotDataHelper.removeReddotDataList(downloadIds.toArray(new Integer[0]));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mFinishCallback != null) {
                mFinishCallback.run();
            }
        }
    }

    private void enterEditMode() {
        // Repeated calls do nothing. The first call makes both stubs inflate, which fills the
        // title, select and delete fields through their listeners.
        if (!mIsEditMode) {
            mIsEditMode = true;
            mDownloadListPageParent.enterMultiSelect();
            mEditModeTitleStub.setVisibility(View.VISIBLE);
            mEditModeBottomStub.setVisibility(View.VISIBLE);
        }
    }

    private void exitEditMode() {
        if (mIsEditMode) {
            mIsEditMode = false;
            mDownloadListPageParent.exitMultiSelect();
            // After inflation, setting the stub's visibility applies to the inflated view, so
            // these lines hide the bars without removing them.
            mEditModeTitleStub.setVisibility(View.GONE);
            mEditModeBottomStub.setVisibility(View.GONE);
        }
    }

    /**
     * true clears the current page's selection and false selects all of it, after which the title
     * and buttons are refreshed.
     */
    private void checkAll(boolean isAllSelected) {
        if (isAllSelected) {
            mDownloadListPageParent.getCurrentPage().unselectAll();
        } else {
            mDownloadListPageParent.getCurrentPage().selectAll();
        }
        updateEditModeTitle();
        updateEditModeBtn();
    }

    @Override
    public boolean onItemLongClick(int index, DownloadInfo info, View view) {
        // Edit mode is entered before the toggle, because onItemViewChecked does nothing outside
        // edit mode. A long press on an unselected row therefore selects it.
        enterEditMode();
        onItemViewChecked(info);
        updateEditModeTitle();
        updateEditModeBtn();
        return true;
    }

    @Override
    public boolean onItemClick(int index, DownloadInfo info, View view) {
        // The click is reported in both modes. In edit mode it toggles selection and returns true
        // to consume it; otherwise false lets the page handle the click itself.
        DownloadManagerUtil.reportDownloadPageOp("click_files",
            mDownloadListPageParent.getCurrentPage().getPageName(), getActivity());

        if (mIsEditMode) {
            onItemViewChecked(info);
            updateEditModeBtn();
            updateEditModeTitle();
            return true;
        }
        return false;
    }

    @Override
    protected void onVisibleToUser() {
        if (mDownloadListPageParent != null) {
            // Visibility is passed only to the current page's fragment, and the guide can only
            // appear while this fragment is visible.
            mDownloadListPageParent.getCurrentPage().getFragment().setUserVisibleHint(true);
            initGuideAnimationIfNeed();
        }
    }

    @Override
    protected void onInvisibleToUser() {
        if (mDownloadListPageParent != null) {
            mDownloadListPageParent.getCurrentPage().getFragment().setUserVisibleHint(false);
            // Hiding the fragment also leaves edit mode and removes the guide, so neither is still
            // showing when the user returns.
            exitEditMode();
            clearRefreshAnimation();
        }
    }

    private static void deleteDownloadItem(ArrayList<Integer> downloadId, boolean deletefile) {
        // Env.getContext is used because this static method has no fragment to take a context
        // from.
        BrowserDownloadManager.getInstance().removeDownloads(Env.getContext(), downloadId, deletefile);
    }

    private boolean isCheckedAll() {
        return mDownloadListPageParent.getCurrentPage().isAllSelected();
    }

    private void updateEditModeBtn() {
        // Both views exist only after their stubs have inflated, and the method needs both.
        if (!mIsEditMode || mEditActionSelect == null || mEditActionDelete == null) {
            return;
        }
        mEditActionSelect.setImageResource(isCheckedAll() ? R.drawable.download_edit_select_all : R.drawable.download_edit_select);
        // Delete is enabled only while at least one row on the current page is selected.
        mEditActionDelete.setEnabled(mDownloadListPageParent.getCurrentPage().getSelectedDataList().size() > 0);
    }

    private void updateEditModeTitle() {
        if (!mIsEditMode || mEditActionTitle == null) {
            return;
        }
        int count = mDownloadListPageParent.getCurrentPage().getSelectedDataList().size();
        // Zero uses its own string; any other count uses the plural string, and String.format
        // fills in the count. For example, 2 selected rows give the plural text with 2
        // substituted.
        String text = count == 0 ? getResources().getString(R.string.common_business_v5_edit_mode_title_empty)
                : getResources().getQuantityString(R.plurals.common_business_v5_edit_mode_title, count);
        text = String.format(text, count);
        mEditActionTitle.setText(text);
    }

    private void onItemViewChecked(DownloadInfo info) {
        // Only acts in edit mode, and toggles the item by its download id on the current page.
        if (!mIsEditMode) {
            return;
        }
        if (mDownloadListPageParent.getCurrentPage().isSelected(info.getDownloadId())) {
            mDownloadListPageParent.getCurrentPage().unselectItem(info.getDownloadId());
        } else {
            mDownloadListPageParent.getCurrentPage().selectItem(info.getDownloadId());
        }
    }
}

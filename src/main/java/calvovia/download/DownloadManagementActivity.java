/*
 * Hosts four download list pages (all downloads, videos, music, images) in a tabbed pager and
 * keeps them in step with the download manager through a registered callback. Status and progress
 * events update only the all-downloads page. Full list refreshes are sorted into the category
 * pages on a background thread and then applied on the UI thread. Completed items are copied from
 * the all-downloads page into their category page. A long press starts an edit mode through
 * ModeCallback, whose selection state drives the title, buttons and a delete dialog that removes
 * downloads in an AsyncTask. The callback is registered in onCreate and unregistered in onDestroy.
 */
package calvovia.download;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import calvovia.common.Env;
import calvovia.common.os.BuildInfo;
import calvovia.common.threadpool.BackgroundHandler;
import calvovia.common.util.LogUtil;
import calvovia.common.util.PackageManagerUtil;
import calvovia.common.util.SafeToast;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.ui.BaseActionBarActivity;
import calvovia.common2.utils.ThreadHelper;
import calvovia.download2.DownloadInfo;
import calvovia.download2.helper.DownloadReddotDataHelper;
import calvovia.download2.manager.BrowserDownloadManager;
import calvovia.download2.ui.DownloadListPageFactory;
import calvovia.download2.ui.DownloadViewPager;
import calvovia.download2.ui.IDownloadListPage;
import calvovia.download2.ui.IDownloadListPageParent;
import calvovia.download2.ui.IDownloadPage;
import calvovia.permission.ActivityAndroidPermissionDelegate;
import calvovia.permission.AndroidPermissionDelegate;
import calvovia.permission.PermissionDelegate;
import calvovia.privatefolder.PrivateFolderUtils;
import calvovia.privatefolder.RefreshAnimationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miui.support.app.AlertDialog;
import miui.support.internal.widget.ActionBarContainer;
import miui.support.internal.widget.ActionBarContextView;
import miui.support.view.ActionMode;
import miui.support.view.EditActionMode;

/*
 * 下载管理Activity
 */
public class DownloadManagementActivity extends BaseActionBarActivity implements IDownloadPage.OnActionListener,
        PermissionDelegate {
    /**
     * Replaces negative speeds reported to onDownloadSpeedChanged, so a reported -1 reaches the
     * page as 0.
     */
    public static final int DEFAULT_SPEED = 0;

    /**
     * Created in onCreate after the pages exist; its constructor also resets mEditActionMode to
     * null.
     */
    public ModeCallback mModeCallback;

    public DownloadTabLayout mDownloadTabLayout;
    /**
     * Is the same object as the DownloadViewPager found in onCreate, used through its interface;
     * every callback and edit-mode step reaches the pages through it.
     */
    public IDownloadListPageParent mDownloadListPageParent;

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode, and used as the "edit mode
     * is on" test by the click handlers, onItemViewChecked and updateActionModeBtn.
     */
    private EditActionMode mEditActionMode = null;
    /**
     * Set and cleared together with mEditActionMode; kept separately so the title can be updated
     * and the mode finished on a tab switch.
     */
    private ActionMode mActionMode = null;
    /**
     * mPages and mFragments are parallel lists in the same order: index 0 all downloads, 1 video,
     * 2 music, 3 image.
     */
    public List<IDownloadListPage> mPages = new ArrayList<>();
    public List<Fragment> mFragments = new ArrayList<>();

    /**
     * Non-null only while the refresh guide overlay is showing; onBackPressed and
     * clearRefreshAnimation use that as their test.
     */
    private View mRefreshGuideContainer;
    private View mRefreshHandPic;
    private View mRefreshDownPic;
    private ViewGroup mMiuiContainer;
    private ActivityAndroidPermissionDelegate mPermissionDelegate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening a video or picture asks for storage access through this delegate.
        mPermissionDelegate = new ActivityAndroidPermissionDelegate(this);
        // The layout must be set before any findViewById below; a subclass can supply another
        // layout through getLayoutId.
        setContentView(getLayoutId());
        DownloadViewPager viewPager = findViewById(R.id.download);
        // Pages have to exist before the pager gets its list data and adapter, or both would see
        // empty lists.
        initListDataIfNeed();
        viewPager.setListData(mPages);
        mDownloadListPageParent = viewPager;
        mDownloadListPageParent.setOnActionListener(this);
        // Sets the offscreen limit to the fragment count, four, so no page falls outside it
        // whichever tab is shown.
        viewPager.setOffscreenPageLimit(mFragments.size());
        viewPager.setAdapter(new DownloadViewPager.DownloadPagerAdapter(getFragmentManager(), mFragments));
        mDownloadTabLayout = findViewById(R.id.tab_layout);
        mDownloadTabLayout.bindViewPager(viewPager, 0);
        mDownloadTabLayout.setOnTabSelectListener(new DownloadTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Selection queries always go to the current page, so leaving a tab ends edit mode
                // instead of carrying a selection into another page.
                if (mActionMode != null) {
                    mActionMode.finish();
                }
            }
        });
        mModeCallback = new ModeCallback(this);
		// Runs after mDownloadListPageParent is assigned, because download callbacks may call into
		// it once registered.
		initData();
        initActionBar();
    }

    /**
     * Colors the edit-mode context bar and the split action bar when they are present; the title
     * view is used without a null check, so it must be in the layout.
     */
    private void initActionBar(){
        int color = getResources().getColor(R.color.edit_mode_color);
        ColorDrawable backgroundStyle = new ColorDrawable(color);
        ActionBarContextView actionBarContextView = findViewById(R.id.miui_support__action_context_bar);
        if (actionBarContextView != null) {
            actionBarContextView.setNoSplitMenuHeight(getResources().getDimensionPixelSize(R.dimen.edit_mode_bottom_height));
            actionBarContextView.setSplitBackground(backgroundStyle);
            actionBarContextView.setBackgroundColor(getResources().getColor(R.color.download_list_bg));
        }
        ActionBarContainer actionBarContainer = findViewById(R.id.miui_support__split_action_bar);
        if (actionBarContainer != null) {
            actionBarContainer.setPrimaryBackground(backgroundStyle);
            actionBarContainer.setSplitBackground(backgroundStyle);
        }
        TextView textView = (TextView)findViewById(calvovia.ui.R.id.miui_support__action_bar_title);
        textView.setTextColor(getResources().getColor(calvovia.ui.R.color.action_title_color));
    }

    @Override
    public AndroidPermissionDelegate getPermissionDelegate() {
        return mPermissionDelegate;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The delegate gets first chance at the result; only results it does not consume go to the
        // superclass.
        if (mPermissionDelegate != null
                && mPermissionDelegate.handlePermissionResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public int getLayoutId(){
        return R.layout.download_management_layout;
    }

	/**
	 * The empty check makes repeated calls add nothing, keeping exactly four pages and fragments
	 * in matching order.
	 */
	public void initListDataIfNeed(){
        if (mFragments.isEmpty()) {
            IDownloadListPage page1 =  DownloadListPageFactory.createDownloadListPage(this,null);
            IDownloadListPage page2 =  DownloadListPageFactory.createVideoListPage(this,null);
            IDownloadListPage page3 =  DownloadListPageFactory.createMusicListPage(this,null);
            IDownloadListPage page4 =  DownloadListPageFactory.createImageListPage(this,null);
            mPages.add(page1);
            mPages.add(page2);
            mPages.add(page3);
            mPages.add(page4);
            mFragments.add(page1.getFragment());
            mFragments.add(page2.getFragment());
            mFragments.add(page3.getFragment());
            mFragments.add(page4.getFragment());
        }
    }

    /**
     * An IllegalStateException from the download manager is only printed, so the guide overlay is
     * still set up even when registration or loading fails.
     */
    public  void initData(){
        try {
            BrowserDownloadManager.getInstance().registerDownloadCallback(mDownloadCallback);
            BrowserDownloadManager.getInstance().getDownloadInfos();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        initGuideAnimationIfNeed();
    }

    private void initGuideAnimationIfNeed() {
        // The flag is written before the overlay is shown, so the guide appears at most once even
        // if the activity is closed mid-animation.
        if (KVPrefs.needShowDownloadRefreshGuide()) {
            KVPrefs.setDownloadRefreshGuided();
            mRefreshGuideContainer = View.inflate(this, R.layout.refresh_guide_layout, null);
            mRefreshHandPic = mRefreshGuideContainer.findViewById(R.id.hands_pic);
            mRefreshDownPic = mRefreshGuideContainer.findViewById(R.id.down_pic);
            // The overlay is added to the window's decor view so it covers the whole screen,
            // action bar included, and any tap on it dismisses it.
            mMiuiContainer = (ViewGroup) getWindow().getDecorView();
            mMiuiContainer.addView(mRefreshGuideContainer);
            RefreshAnimationHelper.initAnimation(mRefreshGuideContainer, mRefreshDownPic, mRefreshHandPic);
            mRefreshGuideContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearRefreshAnimation();
                }
            });
        }
    }

    /**
     * Setting the container to null makes later calls return early, so the click listener, back
     * press and onDestroy can all call this without clearing twice.
     */
    public void clearRefreshAnimation() {
        if (mRefreshGuideContainer == null || mRefreshDownPic == null || mRefreshHandPic == null) {
            return;
        }
        RefreshAnimationHelper.clearRefreshAnimation(mRefreshGuideContainer, mRefreshDownPic, mRefreshHandPic);
        mRefreshGuideContainer.setClickable(false);
        mRefreshGuideContainer = null;
    }

    /**
     * Overwrites the saved fragment state keys with null so the framework does not recreate the
     * old page fragments; onCreate always builds a fresh set.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("android:support:fragments", null);
        outState.putParcelable("android:fragments", null);
    }

    @Override
    public void onBackPressed() {
        // While the guide is visible, back only dismisses it; the next back press leaves the
        // activity.
        if (mRefreshGuideContainer != null) {
            clearRefreshAnimation();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the download callback so the manager stops calling into a destroyed
        // activity.
        destroy();
        clearRefreshAnimation();
    }

    @Override
    public void destroy(){
        BrowserDownloadManager.getInstance().unregisterDownloadCallback(mDownloadCallback);
    }

    /**
     * Receives download manager events; status changes go only to the all-downloads page, and
     * completion goes through downloadCompleted, which also fills the category pages.
     */
    private BrowserDownloadManager.DownloadCallback mDownloadCallback = new BrowserDownloadManager.DownloadCallback() {

        @Override
        public void onDownloadError(int error, int downloadId, int finalStatus, long totalBytes, long currentBytes,
                long speed) {
            // Only the error event logs a status value, the final status it passes on.
            LogUtil.d("MintBrowserDownload", "DownloadManagementActivity2 status_error"+finalStatus);
            mDownloadListPageParent.getDownloadPage().updateActionStatus(downloadId,finalStatus,totalBytes,currentBytes,speed);
        }
        
        @Override
        public void onDownloadWaiting(int downloadId, int status, long totalBytes, long currentBytes,
                long speed) {
            LogUtil.d("MintBrowserDownload", "DownloadManagementActivity2 status_waiting");
            mDownloadListPageParent.getDownloadPage().updateActionStatus(downloadId,status,totalBytes,currentBytes,speed);
        }

        @Override
        public void onDownloadPaused(int downloadId, int status, long totalBytes, long currentBytes,
                long speed) {
            LogUtil.d("MintBrowserDownload", "DownloadManagementActivity2 status_pause");
            mDownloadListPageParent.getDownloadPage().updateActionStatus(downloadId,status,totalBytes,currentBytes,speed);
        }

        @Override
        public void onDownloading(int downloadId, int status, long totalBytes, long currentBytes,
                long speed) {
            LogUtil.d("MintBrowserDownload", "DownloadManagementActivity2 status_downloading");
            mDownloadListPageParent.getDownloadPage().updateActionStatus(downloadId,status,totalBytes,currentBytes,speed);
        }

        @Override
        public void onDownloadCompleted(int downloadId, int status, long totalBytes, long currentBytes,
                long speed) {
            LogUtil.d("MintBrowserDownload", "DownloadManagementActivity2 status_complete");
            downloadCompleted(downloadId,status,totalBytes,currentBytes,speed);
        }

        @Override
        public void onDownloadSpeedChanged(int downloadId, long downloadSpeed, long totalBytes,
                                          long currentBytes, String fileName, String localPath, boolean isRunning, boolean isSupportConDownload) {
            // Builds a fresh snapshot for the progress update rather than editing the page's
            // stored item.
            DownloadInfo item = new DownloadInfo();
            downloadSpeed = downloadSpeed < 0 ? DEFAULT_SPEED : downloadSpeed;
            item.setDownloadId(downloadId);
            item.setDownloadSpeed(downloadSpeed);
            item.setTotalBytes(totalBytes);
            item.setDownloadedBytes(currentBytes);
            item.setDownloadStatus(1);
            item.setFileName(fileName);
            item.setLocalFilePath(localPath);
            item.setIsSupportConDownload(isSupportConDownload);
            mDownloadListPageParent.getDownloadPage().updateProgress(item);
        }

        @Override
        public void onDownloadAddData(final DownloadInfo info) {
            // New downloads go only to the all-downloads page; category pages receive an item once
            // downloadCompleted runs for it.
            mDownloadListPageParent.getDownloadPage().addDataItem(info);
            updateActionModeBtn();
        }

        @Override
        public void onDownloadDeleteData(final int downloadId) {
            // A deleted id can sit in the all-downloads page and in one category page, so every
            // page is asked to drop it.
            for(IDownloadListPage iDownloadListPage:mDownloadListPageParent.getAllPage()){
                iDownloadListPage.removeDataItem(downloadId);
            }
        }

        @Override
        public void onDownloadRestartData(final List<DownloadInfo> infos) {
            // The passed list is ignored; the all-downloads page is only told to redraw its
            // current data.
            updateDownloadPage();
        }

        @Override
        public void onDownloadUpdateData(final List<DownloadInfo> infos) {
            // A null or empty list returns early and leaves every page's current data untouched
            // rather than clearing it.
            if (infos == null || infos.size() <= 0) {
                return;
            }
            // Classification and sorting run on a background thread; the four lists are applied
            // together on the UI thread afterwards.
            BackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    final List<DownloadInfo> videoList = new ArrayList<>();
                    final List<DownloadInfo> imageList = new ArrayList<>();
                    final List<DownloadInfo> musicList = new ArrayList<>();
                    final List<DownloadInfo> downloadList = new ArrayList<>();

                    // Unfinished items go only to the all-downloads list. Finished items outside
                    // the private folder go there and into at most one category, with video and
                    // m3u8 checked before pictures and music. Finished private-folder items are
                    // left out of every list.
                    for (DownloadInfo info : infos) {
                        if (!info.isCompleted()) {
                            downloadList.add(info);
                            continue;
                        }
                        if (info.isCompleted() && !PrivateFolderUtils.isPrivateFile(info.getLocalFilePath())) {//private folder
                            downloadList.add(info);
                            if (DownloadUtils.isVideo(info.getMimeType()) || DownloadUtils.isM3u8(info.getMimeType())) {
                                videoList.add(info);
                            } else  if (DownloadUtils.isPicture(info.getMimeType())) {
                                imageList.add(info);
                            } else  if (DownloadUtils.isMusic(info.getMimeType())) {
                                musicList.add(info);
                            }
                        }
                    }

                    // Category lists use DownloadInfo's own ordering; the all-downloads list keeps
                    // the order it arrived in.
                    Collections.sort(videoList);
                    Collections.sort(imageList);
                    Collections.sort(musicList);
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
     * Looks the item up in the all-downloads page and returns if it is missing. It updates the
     * item in place, drops it from that page when its file is in the private folder, and otherwise
     * puts the same object at the top of one category page. For example, a finished picture stays
     * in the all-downloads page and is also inserted at index 0 of the image page.
     */
    public void downloadCompleted(int downloadId, int status, long totalBytes, long currentBytes, long speed){
        DownloadInfo dataItem = mDownloadListPageParent.getDownloadPage().getDataItem(downloadId);
        if(dataItem == null){
            return;
        }
        dataItem.setDownloadStatus(status);
        dataItem.setTotalBytes(totalBytes);
        dataItem.setDownloadedBytes(currentBytes);
        dataItem.setDownloadSpeed(speed);
        boolean isPrivateFile = PrivateFolderUtils.isPrivateFile(dataItem.getLocalFilePath());//private folder
        if (isPrivateFile){
            mDownloadListPageParent.getDownloadPage().removeDataItem(dataItem);
        }
        mDownloadListPageParent.getDownloadPage().notifyDataChanged();

        if (isPrivateFile){//If it is downloaded to the private folder, it will not be added to the other lists.
            return;
        }
        if (DownloadUtils.isPicture(dataItem.getMimeType())) {
            mDownloadListPageParent.getImagePage().addDataItem(0,dataItem);
        } else if (DownloadUtils.isVideo(dataItem.getMimeType()) || DownloadUtils.isM3u8(dataItem.getMimeType())) {
            mDownloadListPageParent.getVideoPage().addDataItem(0,dataItem);
        } else if (DownloadUtils.isMusic(dataItem.getMimeType())) {
            mDownloadListPageParent.getMusicPage().addDataItem(0,dataItem);
        }
        // A newly added category item can change whether the current page counts as all selected,
        // so the select-all button label is rechecked.
        updateActionModeBtn();
    }
    /**
     * Returns without a dialog for a null or empty selection. One item gets a fixed message; more
     * than one gets a plural message with the count, for example "3".
     */
    public void deleteDownloadsDialog(final ActionMode mode, final boolean mayDeleteFile, final List<DownloadInfo> selectedDataList) {
        if (selectedDataList == null || selectedDataList.size() <= 0) {
            return;
        }
        View content = View.inflate(this, R.layout.dialog_content_view, null);
        final CheckBox checkbox = (CheckBox) content.findViewById(R.id.checkbox);
        checkbox.setText(getResources().getString(R.string.download_dialog_confirm_delete_checkbox_message));
        String messageString = "";
        if (selectedDataList.size() > 1) {
            messageString = getResources().getQuantityString(
                    R.plurals.download_dialog_confirm_delete_downloads_message,
                    selectedDataList.size(), selectedDataList.size());
        } else {
            messageString = getString(R.string.download_dialog_confirm_delete_the_download_item_message);
        }

        TextView messageView = (TextView) content.findViewById(R.id.download_delete_dialog_message);
        messageView.setText(messageString);
        AlertDialog.Builder b = new AlertDialog.Builder(DownloadManagementActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.download_list_open_xl_ok,
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                if (mode != null)
                                    mode.finish();

                                // When mayDeleteFile is false the checkbox is hidden and true is
                                // passed; when it is true, the checkbox state decides whether
                                // files are deleted.
                                doDeleteDownloads(!mayDeleteFile || checkbox.isChecked(), selectedDataList);
                            }
                        }
                );
        b.setView(content);
        if (!mayDeleteFile) {
            checkbox.setVisibility(View.GONE);
        }
        b.show();
    }

    /**
     * Copies only the ids out of the selection so the background task does not depend on the list
     * after this call. Once removal finishes, the callback reports the delete together with the
     * page that is current at that moment.
     */
    public void doDeleteDownloads(final boolean deleteFile, final List<DownloadInfo> selectedDataList) {
        if (mDownloadListPageParent == null || selectedDataList == null || selectedDataList.size() == 0) {
            return;
        }
        ArrayList<Integer> downloadIds = new ArrayList<Integer>();
        for (DownloadInfo info : selectedDataList) {
            downloadIds.add(info.getDownloadId());
        }
        new LocalAsyncTask(deleteFile, new Runnable() {
            @Override
            public void run() {
                String pageName = mDownloadListPageParent.getCurrentPage().getPageName();
                DownloadManagerUtil.reportDownloadPageOp("delete", pageName, DownloadManagementActivity.this);
            }
        }, downloadIds).execute();
    }

    /**
     * Declared static, so the task itself holds no implicit reference to the activity; only the
     * finish callback does.
     */
    private static class LocalAsyncTask extends AsyncTask<Void, Void, Void> {

        private boolean deleteFile;
        private Runnable mFinishCallback;
        private ArrayList<Integer> downloadIds;

        LocalAsyncTask(boolean deleteFile, Runnable finishCallback, ArrayList<Integer> downloadIds) {
            this.deleteFile = deleteFile;
            this.downloadIds = downloadIds;
            this.mFinishCallback = finishCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With no ids it skips both the manager call and the red-dot cleanup.
            if (downloadIds.size() <= 0) {
                return null;
            }
            deleteDownloadItem(downloadIds, deleteFile);
            // Red-dot entries for the removed ids are cleared after the downloads themselves are
            // removed.
            DownloadReddotDataHelper.removeReddotDataList(downloadIds.toArray(new Integer[0]));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread, so the callback may read the current page
            // safely.
            if (mFinishCallback != null) {
                mFinishCallback.run();
            }
        }
    }

    /**
     * The null check lets this run even if a restart event arrives before onCreate has assigned
     * the page parent.
     */
    public void updateDownloadPage(){
        if( mDownloadListPageParent != null){
            mDownloadListPageParent.getDownloadPage().notifyDataChanged();
        }
    }

    /**
     * A long press starts edit mode if it is not already on, then toggles the pressed item and
     * refreshes the title and buttons.
     */
    @Override
    public boolean onItemLongClick(int position, DownloadInfo downloadItem, View view) {
        if (mEditActionMode == null) {
            startSupportActionMode(mModeCallback);
        }
        onItemViewChecked(downloadItem);
        updateActionModeTitle();
        updateActionModeBtn();
        return true;
    }

    /**
     * Every click is reported. In edit mode the click toggles selection and returns true to mark
     * it handled; otherwise false leaves opening the item to the caller.
     */
    @Override
    public boolean onItemClick(int position, DownloadInfo downloadItem, View view) {
        String pageName = mDownloadListPageParent.getCurrentPage().getPageName();
        DownloadManagerUtil.reportDownloadPageOp("click_files", pageName, this);
        if(mEditActionMode != null){
            onItemViewChecked(downloadItem);
            updateActionModeBtn();
            updateActionModeTitle();
            return true;
        }
        return false;
    }

    private static void deleteDownloadItem(ArrayList<Integer> downloadIds, boolean deleteFile) {
        // Uses the application context from Env, so the call does not need the activity.
        BrowserDownloadManager.getInstance().removeDownloads(Env.getContext(), downloadIds, deleteFile);
    }

    /**
     * Drives the edit action mode: it records the mode in the activity's fields, switches the
     * pages into multi-select and handles the delete, cancel and select-all buttons.
     */
    private class ModeCallback implements ActionMode.Callback{
        private final DownloadManagementActivity mDownloadList;
        private MenuItem mDeleteItem;

        public ModeCallback(DownloadManagementActivity downloadList) {
            mDownloadList = downloadList;
            mEditActionMode = null;
        }

        /**
         * The argument is whether everything is selected now: false selects all and relabels the
         * button "select none", true clears the selection and relabels it "select all".
         */
        private void checkAll(boolean checkedAll){
            if(!checkedAll){
                mDownloadListPageParent.getCurrentPage().selectAll();
                mEditActionMode.setButton(android.R.id.button2, R.string.download_btn_select_none);
            }else {
                mDownloadListPageParent.getCurrentPage().unselectAll();
                mEditActionMode.setButton(android.R.id.button2, R.string.download_btn_select_all);
            }
            updateActionModeTitle();
            setMenuItemState();
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Stored before anything else so updateActionModeTitle can use it as soon as the mode
            // exists.
            mActionMode = actionMode;
            String mTitle = getActionModeTitle();
            if (!TextUtils.isEmpty(mTitle)) {
                actionMode.setTitle(mTitle);
            }
            mDownloadList.getMenuInflater().inflate(R.menu.download_edit_mode_menu, menu);
            // mDeleteItem is only set here, so setMenuItemState must not run before the mode has
            // been created.
            mDeleteItem = menu.findItem(R.id.delete_download);

            mEditActionMode = (EditActionMode) actionMode;
            if(mEditActionMode != null){
                // button1 acts as cancel and button2 as the select-all toggle; onActionItemClicked
                // relies on these ids.
                mEditActionMode.setButton(android.R.id.button1, android.R.string.cancel);
                mEditActionMode.setButton(android.R.id.button2, R.string.download_btn_select_all);
                ThreadHelper.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setActionBarColor();
                    }
                });
            }
            mDownloadListPageParent.enterMultiSelect();

            return true;
        }

        protected final String getActionModeTitle() {
            return getResources().getString(R.string.common_business_v5_edit_mode_title_empty);
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clearing both fields makes later clicks behave as normal opens again and turns off
            // button and title updates.
            mDownloadListPageParent.exitMultiSelect();
            mEditActionMode = null;
            mActionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false reports that the menu was left unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            // Passes mayDeleteFile as true, so the dialog shows the delete-files checkbox; the
            // mode is finished right after the dialog is shown.
            if(itemId == R.id.delete_download) {
                mDownloadList.deleteDownloadsDialog(actionMode, true, mDownloadListPageParent.getSelectedDataList());
                actionMode.finish();
            }else if(itemId == android.R.id.button1) {
                actionMode.finish();
            }else if(itemId == android.R.id.button2) {
                // isCheckedAll reads the current state, so a second press undoes the first.
                checkAll(isCheckedAll());
            }
            return true;
        }

        /**
         * Delete is enabled only while the current page has at least one selected item.
         */
        public void setMenuItemState(){
            if(mDownloadListPageParent.getCurrentPage().getSelectedDataList().size() > 0){
                mDeleteItem.setEnabled(true);
            }else {
                mDeleteItem.setEnabled(false);
            }
        }
    }

    private void setActionBarColor(){
        // Looks up the context bar again at run time, so it does nothing if that bar is absent.
        View view = findViewById(R.id.miui_support__action_context_bar);
        if(view!=null) {
            int color = getResources().getColor(R.color.download_progressbar_color);
            ((TextView) view.findViewById(android.R.id.button1)).setTextColor(color);
            ((TextView) view.findViewById(android.R.id.button2)).setTextColor(color);
            TextView textView = (TextView) view.findViewById(android.R.id.title);
            textView.setTextColor(getResources().getColor(R.color.action_title_color));
        }
    }

    private boolean isCheckedAll(){
        return mDownloadListPageParent.getCurrentPage().isAllSelected();
    }

    /**
     * Keeps the button2 label in line with the current page: "select none" when everything is
     * selected, "select all" otherwise.
     */
    public void updateActionModeBtn(){
        if(mEditActionMode == null){
            return;
        }
        if (isCheckedAll()) {
            mEditActionMode.setButton(android.R.id.button2,R.string.download_btn_select_none);
        }else{
            mEditActionMode.setButton(android.R.id.button2,R.string.download_btn_select_all);
        }
    }

    private void updateActionModeTitle() {
        if (mActionMode == null) {
            return;
        }
        // Zero selected uses the plain edit-mode title; otherwise the plural string is picked and
        // formatted with the count, so 2 selected gives the plural form filled with 2.
        int selectedCount = mDownloadListPageParent.getCurrentPage().getSelectedDataList().size();
        String title = String.format(selectedCount == 0 ? getResources().getString(
                R.string.common_business_v5_edit_mode_title_empty) : getResources().getQuantityString(
                R.plurals.common_business_v5_edit_mode_title, selectedCount), selectedCount);
        mActionMode.setTitle(title);
    }


    /**
     * Toggles the item on the current page only, then enables or disables delete to match the new
     * selection size.
     */
    public void onItemViewChecked(DownloadInfo info) {
        if(mEditActionMode == null ){
            return;
        }
        if(mDownloadListPageParent.getCurrentPage().isSelected(info.getDownloadId())){
            mDownloadListPageParent.getCurrentPage().unselectItem(info.getDownloadId());
        }else{
            mDownloadListPageParent.getCurrentPage().selectItem(info.getDownloadId());
        }
        mModeCallback.setMenuItemState();
    }

    /**
     * Tries the documents UI first, then a GET_CONTENT picker, and shows a toast only if neither
     * can be resolved.
     */
    private void openSystemFileExplorer() {
        if (tryOpenDocumentsUi()) {
            return;
        }
        if (tryOpenSystemPicker()) {
            return;
        }
        SafeToast.makeText(this, R.string.download_open_file_explorer_failed,Toast.LENGTH_SHORT).show();
    }

    private boolean tryOpenDocumentsUi() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android.document/root");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Checking resolveActivity first avoids starting an intent no installed app can handle.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            return true;
        } else {
            LogUtil.d("tryOpenDocumentsUi", "Failed to start " + intent.toUri(0));
            return false;
        }
    }

    private boolean tryOpenSystemPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            return true;
        } else {
            LogUtil.d("tryOpenSystemPicker", "Failed to start " + intent.toUri(0));
            return false;
        }
    }

    private void openFileExplorer() {
        Intent intent = null;
        try {
            // On international builds the global explorer package is used when its version lookup
            // returns more than -1, meaning it is installed; otherwise the standard explorer
            // package is used.
            String packageName = BuildInfo.IS_INTERNATIONAL_BUILD
                    && PackageManagerUtil.getApkVersion(this, "com.mi.android.globalFileexplorer") > -1
                    ? "com.mi.android.globalFileexplorer" : "com.android.fileexplorer";
            intent = getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            LogUtil.e("open file explorer", e.toString());
        }
        // A failed lookup returns silently with no toast, unlike an intent that cannot be
        // resolved.
        if (intent == null) {
            return;
        }
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            SafeToast.makeText(this, R.string.download_open_file_explorer_failed,Toast.LENGTH_SHORT).show();
            LogUtil.d("open file explorer", "Failed to start " + intent.toUri(0));
        }
    }

    @Override
    protected boolean allowBackToMainActivity(){
        return true;
    }

}

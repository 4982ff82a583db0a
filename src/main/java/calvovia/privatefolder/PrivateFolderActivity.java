/*
 * Shows completed downloads whose files lie in the private folder, split into video, music, image
 * and other pages, and gates the screen behind a lock step on launch and whenever it returns from
 * the background. initData registers a download callback whose full-list update is stored in
 * mData, filtered and sorted on a background thread, and then pushed to the pages on the UI
 * thread. Later completion and delete events look items up in mData and insert or remove them on
 * the matching page. The two lock flags work with onStart, onStop and onActivityResult so that the
 * lock step is requested again after the screen has been hidden.
 */
package calvovia.privatefolder;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import calvovia.common.threadpool.BackgroundHandler;
import calvovia.common2.transaction.runtime.ObserverManager;
import calvovia.common2.utils.ThreadHelper;
import calvovia.download.DownloadManagementActivity;
import calvovia.download.DownloadUtils;
import calvovia.download.R;
import calvovia.download2.DownloadInfo;
import calvovia.download2.manager.BrowserDownloadManager;
import calvovia.download2.ui.DownloadListPageFactory;
import calvovia.download2.ui.IDownloadListPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miui.support.app.ActionBar;

/**
 * Reuses the download management screen and replaces its layout, its pages and its data source.
 */
public class PrivateFolderActivity extends DownloadManagementActivity {

    /**
     * Request code that onActivityResult matches to recognise the lock step's result.
     */
    private static final int START_LOCK_REQUEST_CODE = 1;

    /**
     * Holds the last full list from the manager, private or not, so that completion events can
     * find their item by id.
     */
    private List<DownloadInfo> mData = new ArrayList<>();

    /**
     * Set in onStop when the screen is hidden without a lock step in progress; onStart then
     * requests the lock and clears it.
     */
    private boolean mPendingStartLock;

    /**
     * True from the moment a lock step is requested until its result arrives, so that the onStop
     * caused by the lock screen covering this one does not schedule another lock.
     */
    private boolean mLockStarted;

    /**
     * Only full-list updates, deletions and completions change what is shown; every other download
     * event is ignored here.
     */
    private BrowserDownloadManager.DownloadCallback mDownloadCallback = new BrowserDownloadManager.DownloadCallback() {
        @Override
        public void onDownloadSpeedChanged( int downloadId, long downloadedBytes, long totalBytes, long speedInBytes, String reference, String label, boolean isRemove, boolean isSpeedZeroChanged) {

        }

        @Override
        public void onDownloadUpdateData( final List<DownloadInfo> infoList) {
            // A null or empty list is ignored, so mData and the pages keep their previous
            // contents.
            if (infoList != null && infoList.size() > 0) {
                mData = infoList;
                BackgroundHandler.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<DownloadInfo> video = new ArrayList<>();
                        List<DownloadInfo> image = new ArrayList<>();
                        List<DownloadInfo> music = new ArrayList<>();
                        List<DownloadInfo> other = new ArrayList<>();
                        for (DownloadInfo downloadInfo : infoList) {
                            // Only completed files under the private folder are shown; video is
                            // checked before picture, then music, and anything else goes to the
                            // other page.
                            if (downloadInfo.isCompleted() && PrivateFolderUtils.isPrivateFile(downloadInfo.getLocalFilePath())) {
                                if (DownloadUtils.isVideo(downloadInfo.getMimeType())) {
                                    video.add(downloadInfo);
                                } else if (DownloadUtils.isPicture(downloadInfo.getMimeType())) {
                                    image.add(downloadInfo);
                                } else if (DownloadUtils.isMusic(downloadInfo.getMimeType())) {
                                    music.add(downloadInfo);
                                } else {
                                    other.add(downloadInfo);
                                }
                            }
                        }
                        // Sorts with DownloadInfo's natural ordering, and does so on the
                        // background thread so the UI thread only swaps in the ready lists.
                        Collections.sort(video);
                        Collections.sort(image);
                        Collections.sort(music);
                        Collections.sort(other);
                        final List<DownloadInfo> finalVideo = video;
                        final List<DownloadInfo> finalImage = image;
                        final List<DownloadInfo> finalMusic = music;
                        final List<DownloadInfo> finalOther = other;
                        ThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDownloadListPageParent.getVideoPage().setDataList(finalVideo);
                                mDownloadListPageParent.getImagePage().setDataList(finalImage);
                                mDownloadListPageParent.getMusicPage().setDataList(finalMusic);
                                mDownloadListPageParent.getOtherPage().setDataList(finalOther);
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onDownloadAddData(DownloadInfo downloadInfo) {

        }

        @Override
        public void onDownloadDeleteData(int downloadId) {
            // The id is removed from every page because the event does not say which category held
            // it.
            for (IDownloadListPage page : mDownloadListPageParent.getAllPage()) {
                page.removeDataItem(downloadId);
            }
        }

        @Override
        public void onDownloadRestartData(List<DownloadInfo> infoList) {

        }

        @Override
        public void onDownloadError(int error, int id, int status, long totalSize, long downloadedSize, long speed) {

        }

        @Override
        public void onDownloading(int id, int status, long totalSize, long downloadedSize, long speed) {

        }

        @Override
        public void onDownloadCompleted(int id, int status, long totalSize, long downloadedSize, long speed) {
            PrivateFolderActivity.this.downloadCompleted(id, status, totalSize, downloadedSize, speed);
        }

        @Override
        public void onDownloadWaiting(int id, int status, long totalSize, long downloadedSize, long speed) {

        }

        @Override
        public void onDownloadPaused(int id, int status, long totalSize, long downloadedSize, long speed) {

        }
    };

    @Override
    public void downloadCompleted( int downloadId,  int downloadStatus,  long totalBytes,  long downloadedBytes,  long speedInBytes) {
        // The item comes from mData, so a download missing from the last full update is ignored
        // here.
        DownloadInfo downloadInfo = getDataItem(downloadId);
        if (downloadInfo == null) {
            return;
        }
        downloadInfo.setDownloadStatus(downloadStatus);
        downloadInfo.setTotalBytes(totalBytes);
        downloadInfo.setDownloadedBytes(downloadedBytes);
        downloadInfo.setDownloadSpeed(speedInBytes);
        // Only private files are added, at the top of their page; here picture is tested before
        // video, unlike the full-list grouping.
        if (PrivateFolderUtils.isPrivateFile(downloadInfo.getLocalFilePath())) {
            if (DownloadUtils.isPicture(downloadInfo.getMimeType())) {
                mDownloadListPageParent.getImagePage().addDataItem(0, downloadInfo);
            } else if (DownloadUtils.isVideo(downloadInfo.getMimeType())) {
                mDownloadListPageParent.getVideoPage().addDataItem(0, downloadInfo);
            } else if (DownloadUtils.isMusic(downloadInfo.getMimeType())) {
                mDownloadListPageParent.getMusicPage().addDataItem(0, downloadInfo);
            } else {
                mDownloadListPageParent.getOtherPage().addDataItem(0, downloadInfo);
            }
        }
        // Refreshes the action mode buttons after the item data changes.
        updateActionModeBtn();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Icon order matches the page order built in initListDataIfNeed: video, music, image, then
        // the private icon on the other page.
        mDownloadTabLayout.setTabIcon(R.drawable.download_video_icon, R.drawable.download_music_icon, R.drawable.download_image_icon, R.drawable.private_tab_icon);
        // The lock step is requested only on a fresh launch; a restored instance relies on the
        // pending flag set in onStop.
        if (savedInstanceState == null) {
            mLockStarted = true;
            PrivateFolderUtils.startLockActivity(this, START_LOCK_REQUEST_CODE);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(calvovia.ui.R.color.lock_pattern_bg)));
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.private_management_layout;
    }

    @Override
    public void initListDataIfNeed() {
        // Guarded on mFragments being empty so that repeated calls do not add pages twice; pages
        // and fragments are added in the same order, keeping their indexes aligned.
        if (mFragments.isEmpty()) {
            IDownloadListPage page1 = DownloadListPageFactory.createVideoListPage(this, null);
            IDownloadListPage page2 = DownloadListPageFactory.createMusicListPage(this, null);
            IDownloadListPage page3 = DownloadListPageFactory.createImageListPage(this, null);
            IDownloadListPage page4 = DownloadListPageFactory.createOtherListPage(this, null);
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

    @Override
    public void initData() {
        // Registers before asking for the list so the callback is in place when the request is
        // issued; if registration throws IllegalStateException, the request is skipped and the
        // screen stays empty.
        try {
            BrowserDownloadManager.getInstance().registerDownloadCallback(mDownloadCallback);
            BrowserDownloadManager.getInstance().getDownloadInfos();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Example: leaving the app calls onStop with mLockStarted false, which sets the pending
        // flag; returning calls onStart, which clears it, marks the lock as started and requests
        // the lock step again.
        if (mPendingStartLock) {
            mPendingStartLock = false;
            mLockStarted = true;
            PrivateFolderUtils.startLockActivity(this, START_LOCK_REQUEST_CODE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!mLockStarted) {
            mPendingStartLock = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the lock request ends the in-progress state; any outcome other than
        // RESULT_OK closes the screen.
        if (requestCode == START_LOCK_REQUEST_CODE) {
            mLockStarted = false;
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void destroy() {
        // Undoes the registration made in initData so the manager no longer calls into this
        // activity.
        BrowserDownloadManager.getInstance().unregisterDownloadCallback(mDownloadCallback);
        ObserverManager.unregister(this);
    }

    /**
     * Linear scan that returns the first item with the id, or null when none matches.
     */
    private DownloadInfo getDataItem( int id) {
        for (DownloadInfo downloadInfo : mData) {
            if (id == downloadInfo.getDownloadId()) {
                return downloadInfo;
            }
        }
        return null;
    }
}

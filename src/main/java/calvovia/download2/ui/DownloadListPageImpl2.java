/*
 * Base fragment for the per-type download pages. It inflates the shared page layout with
 * pull-to-refresh disabled, then calls initialize, which each subclass overrides to set the layout
 * manager and create mAdapter. Once the view exists, data edits go through the adapter. Before
 * that, setDataList and the remove methods only change mDownloadInfoList, and single-item adds are
 * not stored at all. Selection and multi-select calls are forwarded only while isViewCreated is
 * true. Status and progress updates are ignored.
 */
package calvovia.download2.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import calvovia.download.DownloadListRecycleAdapter;
import calvovia.download.DownloadManagerUtil;
import calvovia.download.R;
import calvovia.download2.DownloadInfo;
import calvovia.download2.widget.DownloadRefreshView;
import calvovia.privatefolder.PrivateFolderUtils;
import calvovia.ui.widget.EasyRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class DownloadListPageImpl2 extends Fragment implements IDownloadListPage, EasyRefreshLayout.OnRefreshListener{
    protected RecyclerView mRecyclerView;
    private EasyRefreshLayout mRefreshLayout;
    /**
     * Created by the subclass in initialize. It is null until the first onViewCreated.
     */
    protected DownloadListRecycleAdapter mAdapter;
    /**
     * Subclasses pass this list to their adapter's constructor. setDataList replaces it without
     * copying.
     */
    protected List<DownloadInfo> mDownloadInfoList = new ArrayList<>();

    protected IDownloadPage.OnActionListener mOnActionListener;

    /**
     * True between onViewCreated and onDestroyView. It gates the adapter calls below.
     */
    protected boolean isViewCreated = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.download_list_page2, container, false);
        mRecyclerView = root.findViewById(R.id.downloadList);
        mRecyclerView.setHasFixedSize(true);
        mRefreshLayout = root.findViewById(R.id.easy_layout);
        DownloadRefreshView refreshView = new DownloadRefreshView(mRefreshLayout.getContext());
        mRefreshLayout.setRefreshHeadView(refreshView);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setEnablePullToRefresh(false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses must create mAdapter in initialize, because the next lines use it. The base
        // version does nothing.
        initialize();
        isViewCreated = true;
        // The listener is handed over only here. A listener set by setOnActionListener after the
        // view exists reaches the adapter only when the view is built again.
        mAdapter.setOnActionListener(mOnActionListener);
        mAdapter.setEmptyView(R.layout.download_item_empty, ((ViewGroup) mRecyclerView.getParent()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        mRefreshLayout.clearRefreshListener();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reported on every call with true, even when the page was already visible.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            DownloadManagerUtil.reportDownloadPageOp("show", getPageName(), getActivity());
        }
    }

    protected void initialize() {
    }

    @Override
    public void onRefreshing() {
        // Ends the refresh state at once and opens the private folder activity. No data is
        // reloaded.
        mRefreshLayout.refreshComplete();
        PrivateFolderUtils.startPrivateFolderActivity(getActivity());
    }

    @Override
    public void setDataList(List<DownloadInfo> dataList) {
        mDownloadInfoList = dataList;
        if (isViewCreated()) {
            // setNewData gives the adapter this list. Without a view, the subclass passes the list
            // to its adapter constructor in initialize.
            mAdapter.setNewData(mDownloadInfoList);
        }
    }

    @Override
    public void addDataItem(DownloadInfo item) {
        // The item is added only when a view exists and its download id is not yet listed. Without
        // a view it is not stored anywhere.
        if(isViewCreated() && getDataItem(item.getDownloadId()) == null) {
            mAdapter.addData(item);
        }
    }

    @Override
    public void addDataItem(int pos, DownloadInfo info) {
        if(isViewCreated() && getDataItem(info.getDownloadId()) == null) {
            mAdapter.addData(pos, info);
        }
    }

    @Override
    public void removeDataList(List<DownloadInfo> dataList) {
        // removeAll matches entries with equals. The page refreshes only when something was
        // removed.
        if(mDownloadInfoList.removeAll(dataList)){
            notifyDataChanged();
        }
    }

    @Override
    public void removeDataItem(DownloadInfo item) {
        removeDataItem(item.getDownloadId());
    }

    @Override
    public void removeDataItem(int downloadId) {
        // The loop breaks right after the removal, so the for-each iterator never advances over
        // the changed list.
        for (DownloadInfo info : mDownloadInfoList) {
            if (info.getDownloadId() == downloadId) {
                int index = mDownloadInfoList.indexOf(info);
                if (isViewCreated()) {
                    // With a view, the adapter removes the entry at this index. Without one, the
                    // list is edited directly.
                    mAdapter.remove(index);
                } else {
                    mDownloadInfoList.remove(index);
                }
                break;
            }
        }
    }

    @Override
    public void clear() {
        mDownloadInfoList.clear();
        notifyDataChanged();
    }

    @Override
    public DownloadInfo getDataItem(int downloadId) {
        for (DownloadInfo info : mDownloadInfoList) {
            if (downloadId == info.getDownloadId()) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void notifyDataChanged() {
        if (isViewCreated()) {
            // A full refresh, used after clear and after bulk removal.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Status updates are ignored on these pages.
     */
    @Override
    public void updateActionStatus(int downloadId, int status, long current, long total, long speed) {

    }

    /**
     * Progress updates are ignored on these pages.
     */
    @Override
    public void updateProgress(DownloadInfo info) {

    }

    @Override
    public void selectItem(int pos) {
        if(!isViewCreated()){
            return;
        }
        mAdapter.selectItem(pos);
    }

    @Override
    public void selectAll() {
        if(!isViewCreated()){
            return;
        }
        // Unlike DownloadListPageImpl, no onlyDataSetChanged call follows selectAll or
        // clearAllSelected here.
        mAdapter.selectAll();
    }

    @Override
    public void unselectItem(int pos) {
        if(!isViewCreated()){
            return;
        }
        mAdapter.unselectItem(pos);
    }

    @Override
    public void unselectAll() {
        if(!isViewCreated()){
            return;
        }
        mAdapter.clearAllSelected();
    }

    @Override
    public boolean isAllSelected() {
        if(!isViewCreated()){
            return false;
        }
        return mAdapter.isAllSelected();
    }


    @Override
    public boolean isSelected(int pos) {
        if(!isViewCreated()){
            return false;
        }
        return mAdapter.getItemSelected(pos);
    }

    @Override
    public void setOnActionListener(IDownloadPage.OnActionListener actionListener) {
        this.mOnActionListener = actionListener;
    }

    @Override
    public List<DownloadInfo> getSelectedDataList() {
        if(!isViewCreated()){
            // Returns null, not an empty list, when there is no view, so callers must check for
            // null.
            return null;
        }
        return mAdapter.getSelectItems();
    }

    @Override
    public void enterMultiSelect(){
        if(!isViewCreated()){
            return;
        }
        mAdapter.onEnterMutiChoice();
    }

    @Override
    public void exitMultiSelect(){
        if(!isViewCreated()){
            return;
        }
        mAdapter.onExitMutiChoice();
    }

    private boolean isViewCreated() {
        return isViewCreated;
    }

    @Override
    public String getPageName() {
        // Empty by default. Subclasses return their own name for the show report.
        return "";
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}

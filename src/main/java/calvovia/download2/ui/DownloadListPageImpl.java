/*
 * A fragment page that lists downloads through an expandable-list adapter, which it creates each
 * time its view is built. Callers push data with setDataList and the add and remove methods, which
 * edit mDownloadInfoList and then call notifyDataChanged. Status, progress, selection and red-dot
 * calls reach the adapter only while isViewCreated is true. Calls made before onViewCreated or
 * after onDestroyView are dropped, but list edits still land in mDownloadInfoList, and initialize
 * hands that list to the adapter. The page also hands itself to the adapter so that updates can
 * find item views by download id.
 */
package calvovia.download2.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import calvovia.download.DownloadManagementExpandableListAdapter;
import calvovia.download.DownloadManagerUtil;
import calvovia.download.R;
import calvovia.download2.DownloadInfo;
import calvovia.download2.DownloadPageInfo;
import calvovia.download2.helper.DownloadReddotDataHelper;
import calvovia.download2.widget.DownloadRefreshView;
import calvovia.privatefolder.PrivateFolderUtils;
import calvovia.ui.widget.EasyRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadListPageImpl extends Fragment implements IDownloadListPage, EasyRefreshLayout.OnRefreshListener, DownloadReddotDataHelper.ReddotDataChangeListener, DownloadManagementExpandableListAdapter.FindViewWithTagDelegate {


    /**
     * Found in onCreateView. findViewWithTag also searches it for an item view.
     */
    private RecyclerView mRecyclerView;
    private EasyRefreshLayout mRefreshLayout;
    private DownloadManagementExpandableListAdapter mAdapter;
    /**
     * setDataList replaces this list rather than copying it, so later adds and removals change the
     * list the caller passed in.
     */
    private List<DownloadInfo> mDownloadInfoList = new ArrayList<>();

    /**
     * May stay null. Item clicks still reach the adapter then, but long clicks go unhandled.
     */
    private IDownloadPage.OnActionListener mOnActionListener;

    public static DownloadListPageImpl create(Context context, @Nullable Bundle args) {
        return (DownloadListPageImpl) Fragment.instantiate(context, DownloadListPageImpl.class.getName(), args);
    }

    /**
     * Set true after initialize in onViewCreated and false in onDestroyView. It guards the adapter
     * calls made by the data, selection and red-dot methods.
     */
    private boolean isViewCreated = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.download_list_page2, container, false);
        mRecyclerView = root.findViewById(R.id.downloadList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshLayout = root.findViewById(R.id.easy_layout);
        DownloadRefreshView refreshView = new DownloadRefreshView(mRefreshLayout.getContext());
        mRefreshLayout.setRefreshHeadView(refreshView);
        mRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh is switched off, although the header view and the onRefreshing listener
        // stay attached.
        mRefreshLayout.setEnablePullToRefresh(false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialize creates mAdapter, which setEmptyView below and every guarded method depend
        // on. That is why the flag is raised only after initialize.
        initialize();
        isViewCreated = true;
        // The RecyclerView's parent is handed over as the container for the inflated empty layout.
        mAdapter.setEmptyView(R.layout.download_item_empty, ((ViewGroup) mRecyclerView.getParent()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Invalidates the red-dot data only when this page pauses while visible, and either its
        // parent is visible too or it has no parent fragment. A visible page inside a hidden
        // parent leaves the data alone.
        if( getUserVisibleHint()){
            if(getParentFragment()!=null && getParentFragment().getUserVisibleHint()){
                DownloadReddotDataHelper.invalidate();
            }else if(getParentFragment()==null){
                DownloadReddotDataHelper.invalidate();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        // Undoes the listener registrations made in onCreateView and initialize, so refresh and
        // red-dot callbacks stop once the view is gone.
        mRefreshLayout.clearRefreshListener();
        DownloadReddotDataHelper.unRegisterChangeListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super changes the value, so a switch from visible to hidden can be detected
        // below.
        boolean lastState = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // Reported on every call with true, even when the page was already visible.
            DownloadManagerUtil.reportDownloadPageOp("show", getPageName(), getActivity());
        }
        // A switch from visible to hidden while the fragment is resumed invalidates the red-dot
        // data, the same way onPause does for a visible page.
        if (lastState && !isVisibleToUser) {
            if (isResumed()) {
                DownloadReddotDataHelper.invalidate();
            }
        }
    }

    private void initialize() {
        // A new adapter is built on each view creation. The red-dot listener registered here is
        // removed again in onDestroyView.
        mAdapter = new DownloadManagementExpandableListAdapter(getActivity());
        DownloadReddotDataHelper.registerChangeListener(this);
        mAdapter.setDataList(mDownloadInfoList);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.initHeader();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Items are cast to DownloadPageInfo. A null item, or one without downloadInfo, is
                // ignored.
                DownloadPageInfo pageInfo = (DownloadPageInfo) mAdapter.getItem(position);

                if (pageInfo == null || pageInfo.downloadInfo == null) {
                    // 被点击的业务数据为null, 有异常情况出现
                }else{
                    // The adapter's own click handling runs in both branches. When a listener is
                    // set, it is told first.
                    if (mOnActionListener != null) {
                        mOnActionListener.onItemClick(position, pageInfo.downloadInfo, view);
                        mAdapter.onDownloadedItemViewClick(view, pageInfo.downloadInfo);
                    }else{
                        mAdapter.onDownloadedItemViewClick(view, pageInfo.downloadInfo);
                    }
                    // Clicking a completed download removes its download id from the red-dot data.
                    if(pageInfo.downloadInfo.isCompleted()){
                        DownloadReddotDataHelper.removeReddotDataList(pageInfo.downloadInfo.getDownloadId());
                    }
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Long clicks are only handled when a listener is set. Returning false reports the
                // long click as not consumed.
                if (mOnActionListener != null) {
                    DownloadPageInfo pageInfo = (DownloadPageInfo) mAdapter.getItem(position);

                    if (pageInfo == null || pageInfo.downloadInfo == null) {
                        // 被点击的业务数据为null, 有异常情况出现
                        return false;
                    }

                    mOnActionListener.onItemLongClick(position, pageInfo.downloadInfo, view);
                    // The adapter updates the item's check box after the listener has been told.
                    mAdapter.updateItemCheckBox(view, pageInfo.downloadInfo);
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void setDataList(List<DownloadInfo> dataList) {
        // Before the view exists, only the field changes; initialize later hands this list to the
        // adapter.
        mDownloadInfoList = dataList;
        if (isViewCreated()) {
            mAdapter.setDataList(mDownloadInfoList);
            notifyDataChanged();
        }
    }

    @Override
    public void addDataItem(DownloadInfo item) {
        // An item whose download id is already listed is skipped, so adding the same download
        // twice has no effect. The list changes even when there is no view yet.
        if (getDataItem(item.getDownloadId()) == null) {
            mDownloadInfoList.add(item);
            notifyDataChanged();
        }
    }

    @Override
    public void addDataItem(int pos, DownloadInfo info) {
        if (getDataItem(info.getDownloadId()) == null) {
            // pos indexes mDownloadInfoList, and List.add throws IndexOutOfBoundsException outside
            // 0 to size. For example, with 3 items, pos 3 appends and pos 4 throws.
            mDownloadInfoList.add(pos, info);
            notifyDataChanged();
        }
    }

    @Override
    public void removeDataList(List<DownloadInfo> dataList) {
        // removeAll matches entries with equals, not by download id. The page refreshes only when
        // something was actually removed.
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
        // Removing through the iterator avoids a ConcurrentModificationException. Only the first
        // entry with this id is removed, because the loop breaks right after it.
        Iterator<DownloadInfo> iterator = mDownloadInfoList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getDownloadId() == downloadId) {
                iterator.remove();
                notifyDataChanged();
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
        // A linear search that returns the first match or null. The add methods rely on null to
        // recognise a new id.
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
            // Without a view nothing is refreshed; the current list reaches the adapter when
            // initialize runs.
            mAdapter.updateDownloadDataList();
        }
    }

    @Override
    public void updateActionStatus(int downloadId, int status, long current, long total, long speed) {
        if(!isViewCreated()){
            return;
        }
        // This page is passed along; it implements the adapter's FindViewWithTagDelegate through
        // findViewWithTag.
        mAdapter.updateActionStatus(downloadId, status, current, total, speed, this);
    }

    @Override
    public void updateProgress(DownloadInfo info){
        if(!isViewCreated()){
            return;
        }
        mAdapter.updateProgress(info, this);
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
        // Unlike selectItem and unselectItem, a whole-list change is followed by
        // onlyDataSetChanged.
        mAdapter.selectAll();
        mAdapter.onlyDataSetChanged();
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
        mAdapter.onlyDataSetChanged();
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
        // Sent as the page name in the show report from setUserVisibleHint.
        return "downloads";
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onRefreshing() {
        // Ends the refresh state at once and then opens the private folder activity. No download
        // data is reloaded.
        mRefreshLayout.refreshComplete();
        PrivateFolderUtils.startPrivateFolderActivity(getActivity());
    }

    @Override
    public void onAdd(int id) {
        if(!isViewCreated()){
            return;
        }
        // The single id is wrapped in an array so it can share the adapter call with onRemove.
        // VISIBLE is passed here, and GONE is passed in onRemove.
        mAdapter.updateReddotVisible(new Integer[]{id},this,View.VISIBLE);
    }

    @Override
    public void onRemove(Integer[] idArr) {
        if(!isViewCreated()){
            return;
        }
        mAdapter.updateReddotVisible(idArr,this,View.GONE);
    }

    @Override
    public View findViewWithTag(int downloadId){
        // The int is boxed, so this matches views whose tag equals Integer(downloadId). It returns
        // null when no view in the list has that tag.
        return mRecyclerView.findViewWithTag(downloadId);
    }
}

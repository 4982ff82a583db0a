/*
 * Holds the behaviour shared by the download list adapters: per-row checkboxes, click routing and
 * multi-choice mode. Selection is kept as a set of download ids, not row positions. convert reads
 * it to tick boxes, and selectAll, getSelectItems and isAllSelected compare it with the current
 * data. Clicks go first to the registered OnActionListener and then to onDownloadedItemViewClick,
 * which toggles the row checkbox in multi-choice mode or opens the file. Subclasses call
 * super.convert before filling in their own views and override onOrientationChanged to react to
 * rotation.
 */
package calvovia.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import calvovia.download2.DownloadInfo;
import calvovia.download2.ui.IDownloadPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下载页Adapter的基类，主要实现方法如下：
 * 1. 当前页面是否处于多选状态
 * 2. 实现长按和点击事件的接口方法
 * 3. 点击时改变checkBox的选中状态的方法
 * 4. 是否全选
 */

public class DownloadListRecycleAdapter extends BaseQuickAdapter<DownloadInfo, BaseViewHolder> {

    /**
     * 当前页面是否处于多选状态
     */
    protected boolean inMultiChoice = false;

    private IDownloadPage.OnActionListener mListener;

    protected Context mContext;
    private int mLastOrientation;

    /**
     * Holds download ids, as selectAll and convert use it; getItemSelected is passed an id from
     * convert despite its parameter name.
     */
    protected Set<Integer> mCheckedItems = new HashSet<>();

    protected DownloadListRecycleAdapter(Context context, int layoutResId, @Nullable List<DownloadInfo> data) {
        super(layoutResId, data);
        mContext = context;
        // Remembered so onConfigurationChanged can tell a rotation from other configuration
        // changes.
        mLastOrientation = mContext.getResources().getConfiguration().orientation;

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DownloadInfo info = getItem(position);
                // Without a listener, a click does nothing at all, not even opening the file.
                if (mListener != null && info != null) {
                    mListener.onItemClick(position, info, view);
                    onDownloadedItemViewClick(view, info, true);
                }
            }
        });

        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                DownloadInfo info = getItem(position);
                if (mListener != null && info != null) {
                    mListener.onItemLongClick(position, info, view);
                    onDownloadedItemViewClick(view, info, false);
                }
                // Returning true consumes the long press so it is not also delivered as a click.
                return true;
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, DownloadInfo info) {
        if (helper == null) {
            return;
        }
        CheckBox checkBox = (CheckBox) helper.getView(android.R.id.checkbox);
        // Rows are recycled, so visibility and checked state are reset on every bind; a box is
        // ticked only in multi-choice mode and only if the row's download id is in mCheckedItems.
        checkBox.setButtonDrawable(R.drawable.miui_support__btn_checkbox_light);
        checkBox.setVisibility(inMultiChoice ? View.VISIBLE : View.GONE);
        checkBox.setChecked(inMultiChoice && getItemSelected(info.getDownloadId()));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The hook runs while mLastOrientation still holds the old value, and a repeat call with
        // the same orientation does nothing.
        if (mLastOrientation != newConfig.orientation) {
            onOrientationChanged(newConfig.orientation);
            mLastOrientation = newConfig.orientation;
        }
    }

    public void onOrientationChanged(int orientation) {

    }

    public void setOnActionListener(IDownloadPage.OnActionListener l) {
        mListener = l;
    }

    public void onEnterMutiChoice() {
        if (!inMultiChoice) {
            inMultiChoice = true;
            // Rebinding every row makes the checkboxes appear.
            notifyDataSetChanged();
        }
    }

    public void onExitMutiChoice() {
        if (inMultiChoice) {
            inMultiChoice = false;
            // clearAllSelected also triggers the rebind that hides the checkboxes.
            clearAllSelected();
        }
    }

    public boolean getItemSelected(int position) {
        return mCheckedItems.contains(position);
    }

    public void clearAllSelected() {
        mCheckedItems.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        List<DownloadInfo> list = getData();
        for (int i = 0; i < list.size(); i++) {
            // Ids already selected stay, and the set absorbs duplicates.
            mCheckedItems.add(list.get(i).getDownloadId());
        }
        notifyDataSetChanged();
    }

    public void selectItem(int position) {
        mCheckedItems.add(position);
    }

    public void unselectItem(int position) {
        mCheckedItems.remove(position);
    }

    public boolean isAllSelected() {
        // True when the number of selected ids equals the number of items, so an empty list with
        // nothing selected also counts as all selected.
        return mCheckedItems.size() == getData().size();
    }

    public int getPositionByDownloadId(int downloadId) {
        List<DownloadInfo> list = getData();
        for (int i = 0; i < list.size(); i++) {
            if (downloadId == list.get(i).getDownloadId()) {
                return i;
            }
        }
        // -1 when no item has the id.
        return -1;
    }

    public List<DownloadInfo> getSelectItems() {
        List<DownloadInfo> temp = new ArrayList<>();
        for (DownloadInfo info : getData()) {
            if (mCheckedItems.contains(info.getDownloadId())) {
                temp.add(info);
            }
        }
        return temp;
    }

    public void updateItemCheckBox(View view) {
        if (view == null) {
            return;
        }
        View checkView = view.findViewById(android.R.id.checkbox);
        if (checkView instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) checkView;
            checkBox.setVisibility(View.VISIBLE);
            // Flips only the on-screen box; mCheckedItems is not changed here.
            checkBox.setChecked(!checkBox.isChecked());
        }
    }


    public void setItemCheckBox(View view, boolean visible, boolean isCheck) {
        if (view == null) {
            return;
        }
        View checkView = view.findViewById(android.R.id.checkbox);
        if (checkView instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) checkView;
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
            checkBox.setChecked(isCheck);
        }
    }

    public String getFileName(DownloadInfo info) {
        String downloadFileName = info.getFileName();
        if (TextUtils.isEmpty(downloadFileName)) {
            downloadFileName = mContext.getString(R.string.download_unknown_title);
        }
        return downloadFileName;
    }

    public void onDownloadedItemViewClick(@NonNull View view, @NonNull DownloadInfo info, boolean isClick) {
        // In multi-choice mode both clicks and long clicks toggle the box; outside it only a plain
        // click opens the file, and a long click does nothing here.
        if (inMultiChoice) {
            updateItemCheckBox(view);
        } else {
            if (isClick) {
                String mimeType = info.getMimeType();
                if (DownloadUtils.isPicture(mimeType)) {
                    // Images open with the whole current data list passed along with the chosen
                    // item.
                    DownloadManagerUtil.openImgDownloaded(mContext, getData(), info);
                } else {
                    DownloadManagerUtil.openCurrentDownloaded(mContext, info);
                }
            }
        }
    }

    private void showFailedDialog(long downloadId, int msgId, String reason) {
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(msgId))
                .setMessage(reason)
                .show();
    }
}

/*
 * Contract for one list page on the download screen: it exposes its Fragment and display name,
 * holds DownloadInfo items that can be edited by index or by item, updates progress and action
 * status for single rows, and tracks selection per index on top of the inherited multi-select
 * mode.
 */
package calvovia.download2.ui;

import android.app.Fragment;

import calvovia.download2.DownloadInfo;

import java.util.List;

public interface IDownloadListPage extends IDownloadPage {

    Fragment getFragment();

    String getPageName();

    void notifyDataChanged();

    void setDataList(List<DownloadInfo> list);

    DownloadInfo getDataItem(int index);

    void addDataItem(int index, DownloadInfo info);

    void addDataItem(DownloadInfo info);

    void removeDataItem(int index);

    void removeDataItem(DownloadInfo info);

    void removeDataList(List<DownloadInfo> list);

    void updateProgress(DownloadInfo info);

    void updateActionStatus(int index, int action, long speed, long currentSize, long totalSize);

    void clear();

    void selectAll();

    boolean isAllSelected();

    void selectItem(int index);

    void unselectAll();

    void unselectItem(int index);

    boolean isSelected(int index);
}

/*
 * Shared contract for download pages and their container: row click listeners, the selected items,
 * and entering or leaving multi-select mode.
 */
package calvovia.download2.ui;

import android.view.View;

import calvovia.download2.DownloadInfo;

import java.util.List;

public interface IDownloadPage {
    /**
     * Each callback returns true when the click was handled; the pager's wrapper returns false
     * when no listener is set.
     */
    interface OnActionListener {
        boolean onItemLongClick(int index, DownloadInfo info, View view);
        boolean onItemClick(int index, DownloadInfo info, View view);
    }
    void setOnActionListener(OnActionListener listener);
    List<DownloadInfo> getSelectedDataList();
    void enterMultiSelect();
    void exitMultiSelect();
}

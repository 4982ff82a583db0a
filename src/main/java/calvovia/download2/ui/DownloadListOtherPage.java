/*
 * Shows the downloads of this page as a vertical list. It relies on the base page for everything
 * except the layout manager, item layout and adapter built in initialize.
 */
package calvovia.download2.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import calvovia.download.DownloadListOtherAdapter;
import calvovia.download.R;

public class DownloadListOtherPage extends DownloadListPageImpl2{
    public static DownloadListOtherPage create(Context context, @Nullable Bundle args) {
        return (DownloadListOtherPage) Fragment.instantiate(context, DownloadListOtherPage.class.getName(), args);
    }

    @Override
    protected void initialize(){
        // Vertical and not reversed, so the first entry of mDownloadInfoList is drawn at the top.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        mAdapter = new DownloadListOtherAdapter(getActivity(),R.layout.download_list_item_other,mDownloadInfoList);
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    @Override
    public String getPageName() {
        // Sent as the page name in the show report from setUserVisibleHint.
        return "other";
    }
}

/*
 * Shows downloads as a three-column grid. It reuses the base page for data handling, selection and
 * the refresh header, and supplies only its own layout manager, item layout and adapter in
 * initialize.
 */
package calvovia.download2.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;

import calvovia.download.DownloadListImageAdapter;
import calvovia.download.R;

public class DownloadListImagePage extends DownloadListPageImpl2 {
    public static DownloadListImagePage create(Context context, @Nullable Bundle args) {
        return (DownloadListImagePage) Fragment.instantiate(context, DownloadListImagePage.class.getName(), args);
    }

    @Override
    protected void initialize(){
        // Runs from the base onViewCreated, after onCreateView has found mRecyclerView, so the
        // grid is in place before the adapter binds.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
        mAdapter = new DownloadListImageAdapter(getActivity(), R.layout.download_list_item_image,mDownloadInfoList);
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mAdapter stays null until the first onViewCreated, so configuration changes that arrive
        // earlier are skipped.
        if(mAdapter != null){
            mAdapter.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public String getPageName() {
        // Sent as the page name in the show report from setUserVisibleHint.
        return "picture";
    }
}

/*
 * Shows downloads as a vertical list. It reuses the base page for data, selection and refresh
 * handling, and supplies only the layout manager, item layout and adapter in initialize.
 */
package calvovia.download2.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import calvovia.download.DownloadListMusicAdapter;
import calvovia.download.R;

public class DownloadListMusicPage extends DownloadListPageImpl2 {
    public static DownloadListMusicPage create(Context context, @Nullable Bundle args) {
        return (DownloadListMusicPage) Fragment.instantiate(context, DownloadListMusicPage.class.getName(), args);
    }

    @Override
    protected void initialize(){
        // Vertical and not reversed, so the first entry of mDownloadInfoList is drawn at the top.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        mAdapter = new DownloadListMusicAdapter(getActivity(), R.layout.download_list_item_music, mDownloadInfoList);
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    @Override
    public String getPageName() {
        // Sent as the page name in the show report from setUserVisibleHint.
        return "music";
    }
}

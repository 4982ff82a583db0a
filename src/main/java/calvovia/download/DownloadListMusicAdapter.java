/*
 * Binds a downloaded audio file to a list row: the base adapter sets the checkbox, then the icon
 * is picked from the file extension and the title and status text are filled in.
 */
package calvovia.download;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;

import calvovia.download2.DownloadInfo;

import java.util.List;

public class DownloadListMusicAdapter extends DownloadListRecycleAdapter {

    public DownloadListMusicAdapter(Context context, int layoutResId, @Nullable List<DownloadInfo> data) {
        super(context, layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final DownloadInfo info) {
        if (info == null) {
            return;
        }

        super.convert(helper, info);
        String fileType = info.getExtension();
        int fileIconId = DownloadUtils.getAudioFileIconId(fileType);
        helper.setImageResource(R.id.download_icon, fileIconId);

        // An empty file name falls back to the unknown-title string.
        String fileName = getFileName(info);
        helper.setText(R.id.download_title, fileName);
        helper.setText(R.id.status_info, info.getStatusInfo());
    }
}

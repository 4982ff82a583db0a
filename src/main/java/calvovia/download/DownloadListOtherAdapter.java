/*
 * Binds a download of any other type to a list row, taking its icon from the file's path, name,
 * MIME type and extension, then filling in the title and status text.
 */
package calvovia.download;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import calvovia.common.img.ApkIconModel;
import calvovia.common.img.ImageUtils;
import calvovia.common.util.DisplayUtil;
import calvovia.download2.DownloadInfo;

import java.util.List;

public class DownloadListOtherAdapter extends DownloadListRecycleAdapter {

    public DownloadListOtherAdapter(Context context, int layoutResId, @Nullable List<DownloadInfo> data) {
        super(context, layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final DownloadInfo info) {
        if (info == null) {
            return;
        }
        super.convert(helper, info);
        ImageView iconImageView = (ImageView) helper.getView(R.id.download_icon);
        String fileType = info.getExtension();
        DownloadUtils.retrieveAndSetIcon(iconImageView, info.getLocalFilePath(),
                info.getFileName(), info.getMimeType(), fileType);
        // For APK files the generic icon is then replaced by the package's own icon, loaded from
        // the local file with the APK drawable as fallback; because this runs after
        // retrieveAndSetIcon, it takes precedence.
        if ("apk".equalsIgnoreCase(fileType)) {
            ApkIconModel apkIconModel = new ApkIconModel(info.getLocalFilePath());
            ImageUtils.displayCornerImage(apkIconModel, iconImageView,
                    R.drawable.file_type_apk, R.drawable.file_type_apk, (int) DisplayUtil.dp2px(4));
        }
        String fileName = getFileName(info);
        helper.setText(R.id.download_title, fileName);
        helper.setText(R.id.status_info, info.getStatusInfo());
    }
}

/*
 * Shows downloaded videos as fixed-size cards two to a row, each with its name, formatted size and
 * a rounded cover image. The card size is derived from the screen width. It is recomputed when the
 * base adapter reports a rotation, after which every row is rebound.
 */
package calvovia.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import calvovia.common.img.ImageUtils;
import calvovia.common.util.DeviceUtils;
import calvovia.common.util.DisplayUtil;
import calvovia.download2.DownloadInfo;

import java.io.File;
import java.util.List;

public class DownloadListVideoAdapter extends DownloadListRecycleAdapter {

    private int padding = (int) DisplayUtil.dp2px(8);
    private int viewWidth, viewHeight;
    private Drawable defDrawable;

    public DownloadListVideoAdapter(Context context, int layoutResId, @Nullable List<DownloadInfo> data) {
        super(context, layoutResId, data);
        // Two cards per row: the screen width minus 12dp on each side and the list padding,
        // halved; with 3 px per dp on a 1080 px screen that is (1080 - 72 - 24) / 2 = 492 px.
        viewWidth = (int) ((DeviceUtils.getScreenWidth(context) - DisplayUtil.dp2px(12) * 2 - padding) / 2);
        // Keeps a 164:108 width-to-height ratio, so the example gives 492 * 324 / 492 = 324 px.
        viewHeight = (int) ((viewWidth * DisplayUtil.dp2px(108)) / DisplayUtil.dp2px(164));
        defDrawable = ContextCompat.getDrawable(context, R.drawable.download_image_bg);
    }

    @Override
    public void bindToRecyclerView(RecyclerView recyclerView) {
        super.bindToRecyclerView(recyclerView);
        // Horizontal padding only, matching the padding term in the width formula.
        recyclerView.setPadding(padding, 0, padding, 0);
    }

    @Override
    protected void convert(BaseViewHolder helper, final DownloadInfo info) {
        if (info == null) {
            return;
        }
        super.convert(helper, info);
        ViewGroup videoLayout = (ViewGroup) helper.getView(R.id.video_layout);
        // Set on every bind so rows rebound after a rotation take the new size.
        videoLayout.getLayoutParams().width = viewWidth;
        videoLayout.getLayoutParams().height = viewHeight;
        String videoName = getFileName(info);
        helper.setText(R.id.video_name, videoName);
        String fileSize = DownloadUtils.convertFileSize(info.getTotalBytes(), 2);
        helper.setText(R.id.video_size, fileSize);
        ImageView coverImg = (ImageView) helper.getView(R.id.video_cover_img);
        // The cover URL is preferred, then the local file. With neither, the default cover is
        // shown.
        if (!TextUtils.isEmpty(info.getCoverUrl())) {
            ImageUtils.displayCornerImage(info.getCoverUrl(), coverImg,
                    defDrawable, defDrawable, (int) DisplayUtil.dp2px(4));
        } else if (!TextUtils.isEmpty(info.getLocalFilePath())) {
            File imgFile = new File(info.getLocalFilePath());
            ImageUtils.displayCornerImage(imgFile, coverImg,
                    defDrawable, defDrawable, (int) DisplayUtil.dp2px(4));
        } else {
            coverImg.setImageDrawable(defDrawable);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        // Same formula as the constructor, now using the width after rotation;
        // notifyDataSetChanged rebinds the rows so convert applies it.
        viewWidth = (int) ((DeviceUtils.getScreenWidth(mContext) - DisplayUtil.dp2px(12) * 2 - padding) / 2);
        viewHeight = (int) ((viewWidth * DisplayUtil.dp2px(108)) / DisplayUtil.dp2px(164));
        notifyDataSetChanged();
    }
}

/*
 * Shows downloaded images in a grid, where each cell first gets the base adapter's checkbox
 * handling and then a rounded thumbnail loaded from the local file. When bound to a RecyclerView
 * it pads the list by 10dp and adds a decoration giving every cell 2dp on each side. Neighbouring
 * cells therefore sit 4dp apart, and the outer edge totals 12dp.
 */
package calvovia.download;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import calvovia.common.img.ImageUtils;
import calvovia.common.util.DisplayUtil;
import calvovia.download2.DownloadInfo;

import java.util.List;

public class DownloadListImageAdapter extends DownloadListRecycleAdapter {

    private int padding = (int) DisplayUtil.dp2px(10);
    private Drawable defDrawable;

    public DownloadListImageAdapter(Context context, int layoutResId, @Nullable List<DownloadInfo> data) {
        super(context, layoutResId, data);
        // One placeholder, passed as both fallback drawables to the image loader.
        defDrawable = ContextCompat.getDrawable(context, R.drawable.download_image_bg);
    }

    @Override
    public void bindToRecyclerView(RecyclerView recyclerView) {
        super.bindToRecyclerView(recyclerView);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.addItemDecoration(new ImageItemDecoration());
    }

    @Override
    protected void convert(BaseViewHolder helper, final DownloadInfo info) {
        if (info == null) {
            return;
        }
        super.convert(helper, info);
        ImageView imageView = (ImageView) helper.getView(R.id.image);
        // The thumbnail is read from the local file path with 4dp rounded corners.
        ImageUtils.displayCornerImage(info.getLocalFilePath(), imageView,
                defDrawable, defDrawable, (int) DisplayUtil.dp2px(4));
    }

    private static class ImageItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // No offsets while the adapter shows its empty view, so that view is not inset by the
            // cell spacing.
            if (parent.getAdapter() instanceof BaseQuickAdapter &&
                    ((BaseQuickAdapter) parent.getAdapter()).getEmptyViewCount() == 1) {
                return;
            }
            int spacing = (int) DisplayUtil.dp2px(2);
            outRect.set(spacing, spacing, spacing, spacing);
        }

        private boolean isFirstRow(View view, RecyclerView parent) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                int position = parent.getChildAdapterPosition(view);
                // Rows are 1-based: with 3 spans, positions 0 to 2 are row 1.
                int row = (position / ((GridLayoutManager) layoutManager).getSpanCount()) + 1;
                return row == 1;
            }
            return false;
        }

        private boolean isLastRow(View view, RecyclerView parent) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                int totalCount = parent.getAdapter().getItemCount();
                int itemPosition = parent.getChildAdapterPosition(view);
                int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                // Rounds up, so 7 items over 3 spans give 3 rows and position 6 (row 3) is the
                // last row.
                int totalRowCount = (totalCount % spanCount == 0) ? (totalCount / spanCount) : (totalCount / spanCount + 1);
                int row = itemPosition / spanCount + 1;
                return totalRowCount == row ? true : false;
            }
            return false;
        }
    }
}

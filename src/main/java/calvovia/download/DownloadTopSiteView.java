/*
 * Shows a row of tappable site icons on the downloads page. The constructor inflates the guide bar
 * layout and keeps its horizontal container, and setDownloadTopSiteData then appends one tile per
 * entry. Each tile stacks a rounded icon under a cover view and carries its entry's URL as its
 * view tag. A tap reads the tag back, opens that URL and reports a "click_icon" event.
 */
package calvovia.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import calvovia.common.annotation.KeepAll;
import calvovia.common.img.ImageUtils;
import calvovia.common.util.DisplayUtil;
import calvovia.common2.utils.IntentUtils;

import java.util.List;

public class DownloadTopSiteView extends FrameLayout {

    /**
     * Data holder for one tile: the icon image address and the page URL opened when the tile is
     * tapped.
     */
    @KeepAll
    public static final class DownloadTopSiteInfo {
        public String icon;
        public String url;
    }

    /**
     * Container found in the inflated layout; tiles are appended here and existing children are
     * left in place.
     */
    private LinearLayout mTopSiteLayout;

    public DownloadTopSiteView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.download_videos_guide_bar, this);
        mTopSiteLayout = (LinearLayout) findViewById(R.id.download_topsite_layout);
    }

    public void setDownloadTopSiteData(List<DownloadTopSiteInfo> infos) {
        // Null or empty input adds nothing and keeps any tiles already shown.
        if (null == infos || infos.isEmpty()) {
            return;
        }

        int size = infos.size();
        DisplayMetrics metrics = DisplayUtil.getMetrics();
        int width = metrics.widthPixels;

        int iconWidth = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        int paddingGap = (int) DisplayUtil.dp2px(12);
        // With five or fewer tiles, four equal gaps fill the screen width minus padding on both
        // sides and five icons. For example, width 1080, icon 144 and padding 36 give
        // (1080-72-720)/4 = 72. With more tiles the gap is sized so that one padding, five icons,
        // five gaps and half an icon fill the width: (1080-36-72-720)/5 = 50.
        int gap = (size <= 5) ? ((width - paddingGap * 2 - iconWidth * 5) / 4) : (width - paddingGap - iconWidth / 2 - iconWidth * 5) / 5;

        for (int i = 0; i < size; i++) {
            ImageView iconView =  new ImageView(getContext());
            FrameLayout frameLayout = new FrameLayout(getContext());
            // The icon and its cover share these params, so both get the same square size and end
            // margin; the margin sets the spacing to the next tile.
            FrameLayout.LayoutParams layoutParams = new LayoutParams(iconWidth, iconWidth);
            if (i != size - 1) {
                layoutParams.setMarginEnd(gap);
            } else {
                layoutParams.setMarginEnd(0);
            }
            iconView.setBackgroundResource(R.drawable.bg_download_topsite_view);
            frameLayout.addView(iconView, layoutParams);

            View imageCover = new View(getContext());
            imageCover.setBackgroundResource(R.drawable.download_image_cover);
            frameLayout.addView(imageCover, layoutParams);

            // The URL travels with the view as its tag, so the shared click logic needs no index;
            // a null URL fails the instanceof check below and the tap does nothing.
            frameLayout.setTag(infos.get(i).url);
            mTopSiteLayout.addView(frameLayout);

            ImageUtils.displayCornerImage(infos.get(i).icon, iconView, R.drawable.adx_background,
                    R.drawable.adx_background, (int)(DisplayUtil.dp2px(4)));
            frameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof String) {
                        String url = (String)v.getTag();
                        IntentUtils.openUrl(getContext(), url);
                        DownloadManagerUtil.reportDownloadPageOp("click_icon", "downloads", url, null);
                    }
                }
            });
        }
    }
}

/*
 * Lays out one row of the downloads list by hand: an icon at the start edge, a title with an
 * optional subtitle stacked beside it, and up to three trailing widgets at the end edge, all
 * vertically centered. onMeasure gives the row a fixed height from resources and sizes the title
 * and subtitle to the width left after the icon and the visible trailing widgets. onLayout then
 * places each child, mirroring positions for right-to-left layout. Several setters force a child
 * visible, which changes how the next measure and layout pass treat it.
 */
package miui.globalbrowser.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import miui.globalbrowser.common.util.ViewUtils;

public class DownloadItemView extends ViewGroup {
    private ImageView mIcon;
    private TextView mTitle, mSubtitle, mStatusInfo;
    private DownloadProgressBar mDownloadProgressBar;
    private CheckBox mCheckBox;
    private int mIconW, mIconH;
    /**
     * Fixed row height from resources; onMeasure ignores the parent's height spec and always
     * reports this value.
     */
    private final int mHeight;
    /**
     * Gap subtracted, besides icon and trailing widths, when capping the title and subtitle
     * widths.
     */
    private int mPadding = 0;

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public DownloadItemView(Context context) {
        super(context);
        inflate(context, R.layout.download_list_item, this);
        mIcon = (ImageView) findViewById(R.id.download_icon);
        mTitle = (TextView) findViewById(R.id.download_title);
        mSubtitle = (TextView) findViewById(R.id.size_info);

        mStatusInfo = (TextView) findViewById(R.id.status_info);
        mDownloadProgressBar = (DownloadProgressBar)findViewById(R.id.action_button);
        mCheckBox = (CheckBox) findViewById(android.R.id.checkbox);

        final Resources resources = context.getResources();
        mHeight = resources.getDimensionPixelSize(R.dimen.download_list_item_height);
        mPadding = resources.getDimensionPixelSize(R.dimen.suggestion_item_padding);

        mIconW = resources.getDimensionPixelSize(R.dimen.app_icon_size);
        mIconH = resources.getDimensionPixelSize(R.dimen.app_icon_size);
    }

    private boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    // only allow image view
    public ImageView getIcon() {
        return mIcon;
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setIcon(Drawable d) {
        mIcon.setImageDrawable(d);
    }

    public void setIcon(Bitmap b) {
        mIcon.setImageBitmap(b);
    }

    /**
     * Also makes the subtitle visible, so the next layout stacks title and subtitle instead of
     * centering the title alone.
     */
    public void setSubTitle(CharSequence title) {
        mSubtitle.setVisibility(VISIBLE);
        mSubtitle.setText(title);
    }

    public void setStatusInfo(CharSequence title) {
        mStatusInfo.setVisibility(VISIBLE);
        mStatusInfo.setText(title);
    }

    /**
     * Makes the checkbox visible as well, which adds its width to the trailing space on the next
     * measure.
     */
    public void setChecked(boolean checked) {
        mCheckBox.setVisibility(VISIBLE);
        mCheckBox.setChecked(checked);
    }

    /**
     * Toggles the current state without touching visibility.
     */
    public void setChecked() {
        mCheckBox.setChecked(!mCheckBox.isChecked());
    }

    public void setCheckboxVisible(boolean checkable) {
        if (checkable) {
            mCheckBox.setVisibility(VISIBLE);
        } else {
            mCheckBox.setVisibility(GONE);
        }
    }

    public DownloadProgressBar getProgressBar() {
        return mDownloadProgressBar;
    }

    public void setSubTitleVisible(int visibility) {
        mSubtitle.setVisibility(visibility);
    }

    public void setProgressBarVisible(int visibility) {
        mDownloadProgressBar.setVisibility(visibility);
    }

    public void setProgressBarTag(Object obj) {
        mDownloadProgressBar.setTag(obj);
    }

    public void setProgress(int progress) {
        mDownloadProgressBar.setProgress(progress);
    }

    /**
     * Counts as measured once both measured sizes are nonzero, so the icon is measured on the
     * first pass and keeps that size afterward.
     */
    private boolean isMeasured(View v) {
        return (v.getMeasuredHeight() == 0 || v.getMeasuredWidth() == 0) ? false
                : true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int maxHeight = mHeight;

        if (!isMeasured(mIcon)) {
            // OR-ing EXACTLY with the size builds an exact spec, forcing the icon to app_icon_size
            // in both directions.
            mIcon.measure(MeasureSpec.EXACTLY | mIconW,
                    MeasureSpec.EXACTLY | mIconH);
        }
        // Trailing space: right padding plus the natural widths of the visible checkbox, progress
        // bar and status text, each measured with an unspecified spec of 0.
        int indent = getPaddingRight();
        if (isVisible(mCheckBox)) {
            mCheckBox.measure(0, 0);
            indent += mCheckBox.getMeasuredWidth();
        }
        if (isVisible(mDownloadProgressBar)) {
            mDownloadProgressBar.measure(0,0);
            indent += mDownloadProgressBar.getMeasuredWidth();
        }
        if (isVisible(mStatusInfo)) {
            mStatusInfo.measure(0, 0);
            indent += mStatusInfo.getMeasuredWidth();
        }

        // The icon's offset from the start edge comes from the previous layout pass; on the first
        // measure it is 0, so only the icon width counts.
        int iconR = (ViewUtils.isLayoutRtl(this) ? getWidth() - mIcon.getRight() : mIcon.getLeft())
                + mIconW;
        // Title width cap is what remains after trailing space, icon extent and mPadding, for
        // example 1080 - 200 - 144 - 24 = 712; each text line may take at most half the row
        // height.
        mTitle.measure(MeasureSpec.AT_MOST | (width - indent - iconR - mPadding),
                MeasureSpec.AT_MOST | (maxHeight >> 1));
        if (isVisible(mSubtitle)) {
            mSubtitle.measure(
                    MeasureSpec.AT_MOST | (width - iconR - indent - mPadding),
                    MeasureSpec.AT_MOST | (maxHeight >> 1));
        }

        setMeasuredDimension(width, maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        boolean isRtl = ViewUtils.isLayoutRtl(this);
        int width = getWidth(), height = getHeight();

        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.download_list_item_left_padding);
        int left1 = padding + getPaddingLeft();
        // In RTL the start offset is counted from the right edge; width 1080, offset 48 and a 96
        // icon give left 936 and right 1032.
        int right1 = isRtl? width - left1: left1 + mIcon.getMeasuredWidth();
        if (isRtl) {
            left1 = width - left1 - mIcon.getMeasuredWidth();
        }
        // Shift binds looser than subtraction, so the top is (height - iconHeight) / 2: a 96 icon
        // in a 144 row spans 24 to 120.
        mIcon.layout(
                left1,
                height - mIcon.getMeasuredHeight() >> 1,
                right1,
                height + mIcon.getMeasuredHeight() >> 1);

        int lrBorder = 0;
        int top1 = height - mTitle.getMeasuredHeight() >> 1;
        // With a subtitle, the two lines are centered as one block: title 50 and subtitle 40 in a
        // 144 row give total 90, title top 27, subtitle from 77 to 117.
        if (isVisible(mSubtitle)) {
            int total = mSubtitle.getMeasuredHeight() + mTitle.getMeasuredHeight();

            left1 = isRtl? mIcon.getLeft() - mSubtitle.getMeasuredWidth(): mIcon.getRight();
            lrBorder = isRtl? mIcon.getLeft(): left1 + mSubtitle.getMeasuredWidth();

            mSubtitle.layout(left1, (height + total >> 1) - mSubtitle.getMeasuredHeight(), lrBorder, (height + total >> 1));
            top1 = height - total >> 1;
        }
        // Title starts right at the icon's end edge, with no gap, and takes its measured width.
        left1 = isRtl? mIcon.getLeft() - mTitle.getMeasuredWidth(): mIcon.getRight();
        lrBorder = isRtl? mIcon.getLeft(): left1 + mTitle.getMeasuredWidth();

        mTitle.layout(left1, top1, lrBorder, top1 + mTitle.getMeasuredHeight());
        int titleR = mTitle.getRight();

        // linearPadding is the distance already used from the end edge; the progress bar goes
        // first, then the checkbox, then the status text, and the first two each add the
        // left-padding gap after their width.
        int linearPadding = getPaddingRight();
        if(isVisible(mDownloadProgressBar)) {
            // In RTL the widget starts linearPadding from the left edge; otherwise it ends
            // linearPadding from the right edge.
            right1 = isRtl? linearPadding: width - linearPadding - mDownloadProgressBar.getMeasuredWidth();
            lrBorder = isRtl? linearPadding + mDownloadProgressBar.getMeasuredWidth(): width - linearPadding;
            mDownloadProgressBar.layout(right1, height - mDownloadProgressBar.getMeasuredHeight() >> 1,
                lrBorder, height + mDownloadProgressBar.getMeasuredHeight() >> 1);
            linearPadding += mDownloadProgressBar.getMeasuredWidth() + padding;
        }

        if (isVisible(mCheckBox)) {
            right1 = isRtl? linearPadding: width - linearPadding - mCheckBox.getMeasuredWidth();
            lrBorder = isRtl? linearPadding + mCheckBox.getMeasuredWidth(): width - linearPadding;
            mCheckBox.layout(right1, height - mCheckBox.getMeasuredHeight() >> 1,
                lrBorder, height + mCheckBox.getMeasuredHeight() >> 1);
            linearPadding += mCheckBox.getMeasuredWidth() + padding;
        }
        if (isVisible(mStatusInfo)) {
            right1 = isRtl? linearPadding: width - linearPadding - mStatusInfo.getMeasuredWidth();
            lrBorder = isRtl? linearPadding + mStatusInfo.getMeasuredWidth(): width - linearPadding;
            mStatusInfo.layout(right1, height - mStatusInfo.getMeasuredHeight() >> 1,
                lrBorder, height + mStatusInfo.getMeasuredHeight() >> 1);
            linearPadding += mStatusInfo.getMeasuredWidth();
        }
    }
}

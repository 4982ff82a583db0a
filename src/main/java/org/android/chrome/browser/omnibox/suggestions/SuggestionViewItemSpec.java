/*
 * Lays out a suggestion row with an icon, a title block and an optional description line under the
 * icon, plus an action button on the right. bindItem decides whether the description is shown;
 * getItemHeight then measures it and adds its height, and onLayout reads that visibility and the
 * measured sizes to place the children. The icon size and spacing come from the spec dimension
 * resources loaded once in the constructor, replacing the inherited icon size.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.happy.browser.R;

public class SuggestionViewItemSpec extends SuggestionViewItem {

    /**
     * Doubled in getItemHeight, so the same gap sits above and below the content.
     */
    private int mTopSpace;//顶部预留空间
    /**
     * Vertical gap between stacked parts: icon and description, title and rating bar, rating bar
     * and subtitle.
     */
    private int mInnerSpace;
    private TextView mDescription;//描述信息

    public SuggestionViewItemSpec(Context context) {
        super(context);
        mDescription = (TextView) inflate(context, R.layout.suggestion_item_description_text_view, null);
        addView(mDescription);
        setOnClickListener(this);

        Resources res = context.getResources();
        // Replaces the inherited icon size with the spec variant; getItemHeight and onLayout both
        // size and centre content on mIconH.
        mIconW = res.getDimensionPixelSize(R.dimen.suggestion_icon_width_spec);
        mIconH = res.getDimensionPixelSize(R.dimen.suggestion_icon_height_spec);
        mTopSpace = res.getDimensionPixelSize(R.dimen.suggestion_item_top_space_spec);
        mInnerSpace = res.getDimensionPixelSize(R.dimen.suggestion_space_spec);
    }

    @Override
    public void bindItem(SuggestItem item) {
        super.bindItem(item);
        // Shown only when the item has a description, and hidden for a null item or an empty
        // description.
        if (item != null && !TextUtils.isEmpty(item.discription)) {
            mDescription.setVisibility(View.VISIBLE);
            mDescription.setText(item.discription);
        } else {
            mDescription.setVisibility(View.GONE);
        }
    }

    /**
     * The title's width grows by the rating bar's measured width when the rating bar is visible;
     * the AT_MOST mode is OR-ed into the raw values, so callers pass plain pixel sizes, not specs.
     */
    protected void measureTitle(int widthMeasureSpec, int heightMeasureSpec, boolean wrapContent) {
        mTitle.measure(widthMeasureSpec + (isVisible(mRatingBar) ? mRatingBar.getMeasuredWidth() : 0)
                | MeasureSpec.AT_MOST, heightMeasureSpec | MeasureSpec.AT_MOST);
    }

    @Override
    protected int getItemHeight(int widthMesureSpec, int heightMeasureSpec) {
        // Example: icon 48, top space 12, description 30 and inner space 8 give 48 + 24 + 30 + 8 =
        // 110.
        int height = mIconH + (mTopSpace << 1);
        if (isVisible(mDescription)) {
            // The description gets the width left after padding and the action button; a height
            // spec of 0 is UNSPECIFIED, so it takes the height its text needs.
            int descriptionWidth = widthMesureSpec - this.getPaddingLeft() - this.getPaddingRight() -
                    mActionButton.getMeasuredWidth();
            mDescription.measure(descriptionWidth | MeasureSpec.AT_MOST, 0);
            height += mDescription.getMeasuredHeight() + mInnerSpace;
        }
        return height;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingRight = this.getPaddingRight();

        // internalSpace is the height of the icon-plus-description block, which is centred
        // vertically in the row below.
        int internalSpace = mIconH;
        if (isVisible(mDescription)) {
            internalSpace += mDescription.getMeasuredHeight() + mInnerSpace;
        }

        if (isVisible(mActionButton)) {
            mActionButtonLayout.layout(getWidth() - paddingRight - mActionButtonLayout.getMeasuredWidth(),
                    ((getHeight() - mActionButtonLayout.getMeasuredHeight()) >> 1),
                    getWidth() - paddingRight,
                    ((getHeight() + mActionButtonLayout.getMeasuredHeight()) >> 1));
        }

        int internalL = getPaddingLeft();
        int internalT = ((getMeasuredHeight() - internalSpace) >> 1);

        mIcon.layout(internalL, internalT,
                internalL + mIcon.getMeasuredWidth(), internalT + mIcon.getMeasuredHeight());

        if (isVisible(mDescription)) {
            // The description is bottom-aligned in the block, so it sits one inner gap below the
            // icon.
            mDescription.layout(internalL, internalT + internalSpace - mDescription.getMeasuredHeight(),
                    internalL + mDescription.getMeasuredWidth(), internalT + internalSpace);
        }

        final int titleHeight = mTitle.getMeasuredHeight() - mTitle.getPaddingBottom();
        // title, rating bar and subtitle are centered as a block against the icon
        int titleTop = internalT + ((mIconH - titleHeight) >> 1);
        internalL = mIcon.getRight();

        if (isVisible(mRatingBar)) {
            // Shifted by the title's left padding so the rating bar lines up with the title text
            // rather than the title view's edge.
            int left = internalL + mTitle.getPaddingLeft();
            if (isVisible(mSubtile)) {
                // The stack is centred on the icon: icon 60, title 20, gaps 4, rating 12 and
                // subtitle 16 give a stack of 56 and titleTop = internalT + 2.
                internalSpace = titleHeight + mInnerSpace + mRatingBar.getMeasuredHeight() + mInnerSpace + mSubtile.getMeasuredHeight();
                titleTop = internalT + ((mIconH - internalSpace) >> 1);
                int top = titleTop + titleHeight + mInnerSpace;

                mRatingBar.layout(left,
                        top,
                        left + mRatingBar.getMeasuredWidth(),
                        top + mRatingBar.getMeasuredHeight());

                mSubtile.layout(internalL,
                        mRatingBar.getBottom() + mInnerSpace,
                        internalL + mSubtile.getMeasuredWidth(),
                        mRatingBar.getBottom() + mInnerSpace + mSubtile.getMeasuredHeight());
            } else {
                internalSpace = titleHeight + mInnerSpace + mRatingBar.getMeasuredHeight();
                titleTop = internalT + ((mIconH - internalSpace) >> 1);
                int top = titleTop + titleHeight + mInnerSpace;
                mRatingBar.layout(left,
                        top,
                        left + mRatingBar.getMeasuredWidth(),
                        top + mRatingBar.getMeasuredHeight());
            }
        } else if (isVisible(mSubtile)) {
            internalSpace = titleHeight + mInnerSpace + mSubtile.getMeasuredHeight();
            titleTop = internalT + ((mIconH - internalSpace) >> 1);
            int top = titleTop + titleHeight + mInnerSpace;

            mSubtile.layout(internalL,
                    top,
                    internalL + mSubtile.getMeasuredWidth(),
                    top + mSubtile.getMeasuredHeight());
        }

        // The title is placed last because titleTop depends on which of the rating bar and
        // subtitle are visible.
        mTitle.layout(internalL,
                titleTop,
                internalL + mTitle.getMeasuredWidth(),
                titleTop + mTitle.getMeasuredHeight());
    }
}

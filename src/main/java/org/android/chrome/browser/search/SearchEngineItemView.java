/*
 * Lays out an icon and a label side by side as one unit centered in the view, with the label
 * following the icon in reading direction, and highlights the label when the item is selected.
 * init inflates the child layout into this group once and caches both children, and setMessage
 * fills them. onMeasure adds the two children's widths and takes the larger of their heights,
 * raises each to the suggested minimum, and adds padding. onLayout then centers the pair and
 * places the label against the icon.
 */
package org.android.chrome.browser.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common.util.ViewUtils;

public class SearchEngineItemView extends ViewGroup {
    private ImageView mIconView;
    private TextView mTextView;

    public SearchEngineItemView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public SearchEngineItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Both constructors call this, so the two child fields are set before any measure or layout
     * reaches them. The inflated layout must contain the icon and text ids.
     */
    private void init(Context context) {
        inflate(context, R.layout.inner_search_engine_item, this);
        mIconView = (ImageView) findViewById(calvovia.ui.R.id.icon);
        mTextView = (TextView) findViewById(calvovia.ui.R.id.text);
    }

    public void setMessage(int resId, String str) {
        mIconView.setImageResource(resId);
        mTextView.setText(str);
    }

    public void setMessage(Drawable drawable, String str) {
        mIconView.setImageDrawable(drawable);
        mTextView.setText(str);
    }

    /**
     * Each branch sets both the color and the fake-bold flag, so every call fully replaces the
     * previous look.
     */
    public final void setIsSelect(boolean isSelected) {
        if (isSelected) {
            mTextView.setTextColor(getContext().getResources().getColor(R.color.v5_text_color_hilighted_light));
            mTextView.getPaint().setFakeBoldText(true);
        } else {
            mTextView.setTextColor(getContext().getResources().getColor(R.color.miuisearch_searchengine_text_color));
            mTextView.getPaint().setFakeBoldText(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mIconView.measure(0, 0);//直接调用measure实际上是做一个保护：即如果Child的visitable是GONE，则它的measure也不会被调用，所以没法在后面调用getMeasuredWidth和getMeasuredHeight。
        // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size whatever
        // this view's bounds are.
        mTextView.measure(0, 0);

        int width = getSuggestedWidth(mIconView.getMeasuredWidth() + mTextView.getMeasuredWidth());
        // An exact parent width replaces the content width, but padding is still added below. For
        // example, an exact 300 with 10 padding on each side yields 320.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = getSuggestedHeight(Math.max(mIconView.getMeasuredHeight(), mTextView.getMeasuredHeight()));

        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                height + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Returns the larger of the content size and the view's suggested minimum. For example, a
     * minimum of 48 and content of 40 gives 48.
     */
    protected int getSuggestedHeight(int height) {
        return super.getSuggestedMinimumHeight() > height ? super.getSuggestedMinimumHeight() : height;
    }

    protected int getSuggestedWidth(int width) {
        return super.getSuggestedMinimumWidth() > width ? super.getSuggestedMinimumWidth() : width;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean isLayoutRtl = ViewUtils.isLayoutRtl();

        // Centers the combined icon and label width. For example, a width of 200 with a 40-wide
        // icon and 100-wide text gives (200-140)>>1 = 30. The icon is centered vertically by its
        // own height only.
        int startX = (getWidth() - (mIconView.getMeasuredWidth() + mTextView.getMeasuredWidth())) >> 1;
        int startY = (getHeight() - mIconView.getMeasuredHeight()) >> 1;

        if (isLayoutRtl) {
            // In RTL the same offset is measured from the right edge, so the icon sits at the
            // right end of the centered pair.
            mIconView.layout(getWidth() - startX - mIconView.getMeasuredWidth(), startY,
                    getWidth() - startX, startY + mIconView.getMeasuredHeight());
        } else {
            mIconView.layout(startX, startY,
                    startX + mIconView.getMeasuredWidth(), startY + mIconView.getMeasuredHeight());
        }

        // This must run after the icon is laid out, because the label is placed against the icon's
        // edge: after its right in LTR, before its left in RTL. The label is centered vertically
        // by its own height.
        startX = mIconView.getRight();
        startY = (getHeight() - mTextView.getMeasuredHeight()) >> 1;

        if (isLayoutRtl) {
            mTextView.layout(mIconView.getLeft() - mTextView.getMeasuredWidth(), startY,
                    mIconView.getLeft(), startY + mTextView.getMeasuredHeight());
        } else {
            mTextView.layout(startX, startY,
                    startX + mTextView.getMeasuredWidth(), startY + mTextView.getMeasuredHeight());
        }
    }
}

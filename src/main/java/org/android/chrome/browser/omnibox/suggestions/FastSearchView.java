/*
 * Shows a strip of quick-search icons above a 2-pixel divider. On construction it registers with
 * the shared FastSearchDataProvider, asks it to initialise, and shows the current or default
 * items. If neither list has items it hides itself. Later loads arrive through
 * onFastSearchLoadComplete, which rebuilds the icon children. Clicks are forwarded to an
 * OnFastSearchClickListener with the tapped ImageView. updateNightMode recolours the divider and
 * the text children, and dims the icons.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common2.utils.WeakReferenceWrapper;

import java.util.List;

import org.android.chrome.browser.fastsearch.FastSearchDataProvider;

public class FastSearchView extends BaseSuggestionView implements FastSearchDataProvider.Listener {
    private static final String TAG = "FastSearchView";

    private LinearLayout mContainerLayout;
    private Paint mDividerPaint;
    private float mDividerHeight = 2f;

    private OnFastSearchClickListener mOnFastSearchClickListener;


    public FastSearchView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs after the superclass constructor and its initLayout call. The paint is still null while
     * initLayout builds the icons, which is fine because only drawing uses it.
     */
    private void init() {
        mDividerPaint = new Paint();
        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setStrokeWidth(mDividerHeight);
    }

    /**
     * A list that is empty, or whose icons all lack a cached bitmap, changes nothing, so the icons
     * already shown stay.
     */
    @Override
    public void onFastSearchLoadComplete(List<FastSearchDataProvider.FastSearchItem> items) {
        if (items.isEmpty() || hasNoneLoadedBitmap(items)) {
            return;
        }
        setVisibility(View.VISIBLE);
        // Keeps the first child, which comes from the layout, and removes the rest from the end
        // down. With 4 children, indices 3, 2 and 1 are removed, leaving only index 0.
        int childCount = mContainerLayout.getChildCount();
        if (childCount > 1) {
            for (int i = childCount; i > 1; i--) {
                mContainerLayout.removeView(mContainerLayout.getChildAt(i - 1));
            }
        }
        // One dimension serves as both width and height, so each icon container is square.
        int imgWith = getResources().getDimensionPixelSize(R.dimen.fast_search_view_height);

        for (FastSearchDataProvider.FastSearchItem item : items) {
            Bitmap bitmap = FastSearchDataProvider.getInstance(this.mContext).getBitmap(item.icon);
            // Items whose bitmap is not cached are skipped, so fewer icons than items can appear.
            if (bitmap == null) {
                continue;
            }
            FrameLayout imgContainer = (FrameLayout) View.inflate(this.mContext, R.layout.search_bar_fast_search_item, null);
            final ImageView imgView = (ImageView) imgContainer.findViewById(R.id.fast_search_icon);
            imgView.setImageBitmap(bitmap);
            // The item is stored as the ImageView's tag, so the click listener can get the
            // FastSearchItem back from the view it receives.
            imgView.setTag(item);
            imgContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnFastSearchClickListener != null) {
                        mOnFastSearchClickListener.onFastSearchClick(imgView);
                    }
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgWith, imgWith);
            mContainerLayout.addView(imgContainer, layoutParams);
        }
    }

    /**
     * Returns true only when no item has a cached bitmap. An empty list also returns true.
     */
    private boolean hasNoneLoadedBitmap(List<FastSearchDataProvider.FastSearchItem> items) {
        for (FastSearchDataProvider.FastSearchItem tmp : items) {
            Bitmap bitmap = FastSearchDataProvider.getInstance(this.mContext).getBitmap(tmp.icon);
            if (bitmap != null) {
                return false;
            }

        }
        return true;
    }

    @Override
    protected void initLayout() {
        // Called from the superclass constructor. It inflates the layout into this view and keeps
        // the container that receives the icons.
        View searchBarFastSearchView = View.inflate(this.mContext, R.layout.search_bar_fast_search, this);
        mContainerLayout = (LinearLayout) searchBarFastSearchView.findViewById(R.id.fast_search_layout);

        // Registers for later load callbacks before starting initialisation, so a load that
        // completes afterwards still reaches this view.
        FastSearchDataProvider.getInstance(this.mContext).registerListener(WeakReferenceWrapper.wrap(this));
        FastSearchDataProvider.getInstance(this.mContext).initFastSearchOnMainThread();

        List<FastSearchDataProvider.FastSearchItem> list = FastSearchDataProvider.getInstance(this.mContext).getItems();
        // Falls back to the default items when the provider has none yet.
        if (list == null || list.isEmpty()) {
            list = FastSearchDataProvider.getInstance(this.mContext).getDefaultItems();
        }

        if (list == null || list.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            onFastSearchLoadComplete(list);
        }
    }

    /**
     * The divider is drawn after the children so that it sits on top of them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawDivider(canvas);
    }

    @Override
    public void updateNightMode(boolean nightMode) {
        super.updateNightMode(nightMode);

        mDividerPaint.setColor(getResources().getColor(
                isNightMode ? R.color.hot_words_bottom_margin_color_night
                        : R.color.hot_words_bottom_margin_color));

        // Text children get the night or day colour, and icons get alpha 75 at night or full alpha
        // 255 by day. The walk stops at the first null child.
        int childCount = mContainerLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = mContainerLayout.getChildAt(i);
            if (view == null) {
                return;
            }
            if (view instanceof TextView) {
                int textColor = isNightMode ? R.color.hot_words_item_text_color_night : R.color.new_card_title_color;
                ((TextView) view).setTextColor(mContext.getResources().getColor(textColor));
            } else if (view instanceof FrameLayout) {
                View imageView = ((FrameLayout) view).getChildAt(0);
                if (imageView != null && imageView instanceof ImageView) {
                    int imageAlpha = isNightMode ? 75 : 255;
                    ((ImageView) imageView).setImageAlpha(imageAlpha);
                }
            }
        }
    }

    /**
     * Draws a horizontal line at the height minus mDividerHeight across the full width. With a
     * height of 100 and a divider height of 2, the line sits at y 98.
     */
    private void drawDivider(Canvas canvas) {
        canvas.drawLine(0, getHeight() - mDividerHeight, getWidth(), getHeight() - mDividerHeight, mDividerPaint);
    }

    public void setOnFastSearchClickListener(OnFastSearchClickListener onFastSearchClickListener) {
        this.mOnFastSearchClickListener = onFastSearchClickListener;
    }

    public interface OnFastSearchClickListener {
        void onFastSearchClick(View view);
    }
}

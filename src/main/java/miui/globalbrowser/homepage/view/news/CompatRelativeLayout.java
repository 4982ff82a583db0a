/*
 * A RelativeLayout that sets its own height from the root view's measured height, minus the title
 * bar and, depending on orientation and multi-window state, the status bar and a bottom padding.
 * Callers must push the status bar height and multi-window state in through the setters before
 * measuring, because onMeasure only reads those fields. While mStart is true, every touch is
 * turned into a cancel.
 */
package miui.globalbrowser.homepage.view.news;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import miui.globalbrowser.common.util.Tools;
import miui.globalbrowser.homepage.R;

public class CompatRelativeLayout extends RelativeLayout {
    private boolean mIsHasNavBar;
    private boolean mIsInMultiWindowMode;
    private int mCustomTabHeight;
    private int mStatusBarHeight;
    private int mMultiWindowModeHeight;
    boolean mStart;

    public void setStatusBarHeight(int height) {
        this.mStatusBarHeight = height;
    }

    public boolean isTopInMultiWindow() {
        Rect rect = new Rect();
        ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // A visible frame whose top is at or above the status bar height is treated as the window
        // at the top of the split screen.
        return rect.top <= mStatusBarHeight;
    }

    public void setOnMultiWindowModeChanged(boolean inMultiWindowMode) {
        this.mIsInMultiWindowMode = inMultiWindowMode;
    }

    public void setCustomTabHeight(int height) {
        this.mCustomTabHeight = height;
    }

    public CompatRelativeLayout(Context context) {
        this(context, null);
    }

    public CompatRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once at construction, so a navigation bar that appears or disappears later is not
        // seen.
        mIsHasNavBar = Tools.hasNavigationBar(getContext().getApplicationContext());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int height = getActivityHeight();
        int tempHeight = getDimension(R.dimen.title_bar_height);
        // In multi-window mode the status bar is subtracted only when the window is not at the
        // top. Without a navigation bar, the bottom padding is also added back to the height.
        if (mIsInMultiWindowMode) {
            mMultiWindowModeHeight = getActivityHeight();
            height = mMultiWindowModeHeight;
            if (isTopInMultiWindow()) {
                tempHeight += 0;
            } else {
                tempHeight += mStatusBarHeight;
                if (!mIsHasNavBar) {
                    height += getDimension(R.dimen.news_flow_fragment_padding_bottom);
                }
            }
        } else {
            // Example, portrait, not multi-window: root 2000, title bar 150, bottom padding 100,
            // status bar 60 gives tempHeight 310 and an exact height of 1690. In landscape only
            // the 150 is taken off, giving 1850.
            tempHeight += (!isLandscape ? getDimension(R.dimen.news_flow_fragment_padding_bottom)
                    + mStatusBarHeight : 0);
        }
        height -= tempHeight;
        int heightSpec = heightMeasureSpec;
        // If the root is not measured yet (height 0) or the insets exceed it, the parent's spec is
        // passed on unchanged.
        if (height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    private int getDimension(int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }

    public int getActivityHeight() {
        return getRootView().getMeasuredHeight();
    }

    private void sendCancelEvent(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        try {
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            // Goes through super so that this class's own dispatchTouchEvent does not see the
            // cancel again. The copy is recycled even if dispatch throws.
            super.dispatchTouchEvent(cancel);
        } finally {
            cancel.recycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (mStart) {
                sendCancelEvent(event);
            } else {
                return super.dispatchTouchEvent(event);
            }
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }
}

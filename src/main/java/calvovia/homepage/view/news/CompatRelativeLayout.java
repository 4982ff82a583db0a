/*
 * Sizes a relative layout to an exact height and can swallow touches while blocked. The height is
 * the root view's measured height minus allowances for the title bar, the status bar and the
 * bottom padding. The host supplies the status bar height and the multi-window flag, and calls
 * onConfigChanged to refresh the navigation-bar flag, the multi-window flag and the multi-window
 * height that onMeasure later reads. blockUserAction sets a flag that makes dispatchTouchEvent
 * turn each incoming event into a cancel sent to the children.
 */
package calvovia.homepage.view.news;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import calvovia.common.util.DeviceUtils;
import calvovia.common.util.SdkCompat;
import calvovia.common.util.Tools;
import calvovia.homepage.R;

public class CompatRelativeLayout extends RelativeLayout {
    public static final String TAG = "ScrollableViewPager";
    /**
     * Screen height in pixels taken from the last configuration passed to onConfigChanged; it
     * replaces the root height in onMeasure while in multi-window mode.
     */
    private int mMultiWindowModeHeight;
    private boolean mIsInMultiWindowMode;
    /**
     * Status bar height in pixels supplied by the host; it is subtracted in portrait and
     * lower-pane layouts and is the top threshold in isTopInMultiWindow.
     */
    private int mStatusBarHeight;
    private int mCustomTabHeight;
    //指示当前是否有导航条
    private boolean mIsHasNavBar = Tools.hasNavigationBar(getContext().getApplicationContext());

    public void onConfigChanged(Configuration newConfig) {
        mIsHasNavBar = Tools.hasNavigationBar(getContext().getApplicationContext());
        // The cast needs the view to be inflated with an Activity context; the flag is re-read
        // here so the next measure pass uses the new mode.
        setOnMultiWindowModeChanged(SdkCompat.isInMultiWindowMode((Activity) getContext()));
        // screenHeightDp is in dp, so it is converted to pixels to match the measured heights
        // compared in onMeasure.
        mMultiWindowModeHeight = DeviceUtils.dipsToIntPixels(newConfig.screenHeightDp, getContext());
    }

    public void setStatusBarHeight(int statusBarHeight) {
        mStatusBarHeight = statusBarHeight;
    }

    public CompatRelativeLayout(final Context context) {
        this(context, null);
    }

    public CompatRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int orientation = getContext().getResources().getConfiguration().orientation;
        boolean isLandScape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        // This is the root view's height from the previous layout pass; on the first pass it can
        // be 0, so the subtraction below is not positive and the parent's spec is kept.
        int rootActivityHeight = getActivityHeight();
        int otherViewsHeight = 0;
        //多窗口模式下的处理
        if (mIsInMultiWindowMode) {
            //多窗口下，高度取自配置的屏幕高度
            rootActivityHeight = mMultiWindowModeHeight;
            // A window whose visible frame starts at or above the status bar line is the top pane
            // and reserves only the title bar; the lower pane also reserves the status bar height.
            if (isTopInMultiWindow()) {
                otherViewsHeight = getDimension(R.dimen.title_bar_height);
            } else {
                otherViewsHeight = getDimension(R.dimen.title_bar_height) + mStatusBarHeight;
                // Without a navigation bar, the bottom padding dimension is added to the available
                // height instead of being reserved.
                if (!mIsHasNavBar) {
                    rootActivityHeight += getDimension(R.dimen.news_flow_fragment_padding_bottom);
                }
            }
        } else {
            // Landscape reserves only the title bar; portrait also reserves the bottom padding and
            // the status bar. For example, a root of 2000 px with a 150 px title bar, 100 px
            // padding and an 80 px status bar leaves 1670 px.
            otherViewsHeight += isLandScape ? (getDimension(R.dimen.title_bar_height)) :
                    (getDimension(R.dimen.title_bar_height) + getDimension(R.dimen.news_flow_fragment_padding_bottom) + mStatusBarHeight);
        }
        // Only a positive remainder becomes an EXACTLY spec; a zero or negative one passes the
        // incoming spec through unchanged.
        heightMeasureSpec = rootActivityHeight - otherViewsHeight > 0 ?
                MeasureSpec.makeMeasureSpec(rootActivityHeight - otherViewsHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getDimension(int r) {
        return getContext().getResources().getDimensionPixelSize(r);
    }

    //统一获取Activity的高度
    public int getActivityHeight() {
        // The measured height of the topmost view in this hierarchy, so it reflects the last
        // completed measure pass.
        return getRootView().getMeasuredHeight();
    }

    /**
     * Updates the background based on whether night mode is on or off.
     */
    public void updateNightMode(boolean isNightMode) {
        this.setBackgroundResource(isNightMode ? R.color.card_container_color_night : R.color.white);
    }

    private void sendCancelEvent(MotionEvent ev) {
        // The copy leaves the caller's event untouched and is recycled in finally even if dispatch
        // throws.
        MotionEvent last = MotionEvent.obtain(ev);
        last.setAction(MotionEvent.ACTION_CANCEL);
        try {
            super.dispatchTouchEvent(last);
        } finally {
            last.recycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // While blocked, every event is replaced by a cancel and reported handled, so children
            // end any gesture in progress.
            if (mStart) {
                // cancel
                sendCancelEvent(ev);
                return true;
            }
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isTopInMultiWindow() {
        Rect frame = new Rect();
        ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame's top is compared in pixels with the stored status bar height; until
        // setStatusBarHeight is called that height is 0, so only a frame starting at 0 counts as
        // top.
        return frame.top <= mStatusBarHeight;
    }

    /**
     * Written only by blockUserAction; while true, dispatchTouchEvent cancels instead of
     * dispatching.
     */
    boolean mStart;

    public void blockUserAction(boolean start) {
        mStart = start;
    }

    public void setOnMultiWindowModeChanged(boolean isInMultiWindowMode) {
        mIsInMultiWindowMode = isInMultiWindowMode;
    }

    public void setCustomTabHeight(int customTabHeight) {
        mCustomTabHeight = customTabHeight;
    }
}

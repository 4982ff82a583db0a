/*
 * A FrameLayout that hands touch handling, intercepting, flinging, scroll computation, extra
 * drawing and over-scroll clamping to a QuickLinkViewTouchHandler built in the constructor. Scroll
 * changes are reported to a ScrollChangeListener as a start, per-change Y updates and an end. The
 * end is found by polling every 100 ms until no change has arrived for that long. Measuring gives
 * the first child unbounded height, then stretches it to fill this view if it is shorter.
 */
package miui.globalbrowser.homepage.view.quicklink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import miui.globalbrowser.homepage.utils.HomepageUtil;

public class QuickLinkScrollView extends FrameLayout {
    /**
     * Starts at MIN_VALUE so the first real scroll offset always differs and is processed.
     */
    private int mLastScrollY = Integer.MIN_VALUE;
    private final long mDelayInterval = 100L;
    /**
     * -1 means idle: no scroll in progress and no end check posted.
     */
    private long mLastScrollUpdateTime = -1;
    private boolean isOverScrollTouch = false;
    private ScrollChangeListener mScrollViewListener;
    private final QuickLinkViewTouchHandler mQuickLinkViewTouchHandler;

    private final Runnable scrollerTask = new Runnable() {
        public void run() {
            // Example: changes at 0, 50 and 120 ms. At 100 the gap is 50, so the task reposts. At
            // 200 the gap is 80, so it reposts again. At 300 the gap is 180, so the end is
            // reported.
            if (System.currentTimeMillis() - mLastScrollUpdateTime > mDelayInterval) {
                // Resetting to -1 lets the next change fire onScrollStart again.
                mLastScrollUpdateTime = -1;
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollEnd(getScrollY());
                }
            } else {
                postDelayed(this, mDelayInterval);
            }
        }
    };

    public QuickLinkScrollView(Context context) {
        this(context, null);
    }

    public QuickLinkScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickLinkScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mQuickLinkViewTouchHandler = new QuickLinkViewTouchHandler(getContext(), this, false);
    }

    public void setIQuickLinkTouchHandler(QuickLinkViewTouchHandler.IQuickLinkTouchHandler handler) {
        mQuickLinkViewTouchHandler.setIQuickLinkTouchHandler(handler);
    }

    public void setScrollViewListener(ScrollChangeListener scrollViewListener) {
        this.mScrollViewListener = scrollViewListener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Repeated calls with the same Y are dropped before super, so listeners see each offset
        // only once.
        if (mLastScrollY == t) {
            return;
        }
        mLastScrollY = t;
        super.onScrollChanged(l, t, oldl, oldt);

        // Only the first change after idle reports a start and posts the end check, so at most one
        // check is pending at a time.
        if (mLastScrollUpdateTime == -1) {
            if (mScrollViewListener != null) {
                mScrollViewListener.onScrollStart(mLastScrollY);
            }
            postDelayed(scrollerTask, mDelayInterval);
        }
        if (mQuickLinkViewTouchHandler.careAboutYChange() && mScrollViewListener != null) {
            mScrollViewListener.onScrollYChanged(mLastScrollY);
        }

        mLastScrollUpdateTime = System.currentTimeMillis();
    }

    public void exitEditMode() {
        mQuickLinkViewTouchHandler.exitEditMode();
    }

    public void fling(int velocityY) {
        mQuickLinkViewTouchHandler.fling(velocityY);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // The direction is ignored. Vertical scrolling is refused in both directions while
        // HomepageUtil reports a long screenshot.
        return !HomepageUtil.isCalledByLongScreenShot();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Runs after super.draw, so whatever the handler paints sits above the children.
        mQuickLinkViewTouchHandler.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return mQuickLinkViewTouchHandler.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return mQuickLinkViewTouchHandler.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean overScrollBy(int dx, int dy, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        isOverScrollTouch = isTouchEvent; //isTouchEvent为true时，则overScrollY是由未处理的滑动点（motionEvent.y）产生的
        return super.overScrollBy(dx, dy, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The handler may replace the proposed Y, using whether the overscroll came from a touch.
        // X passes through unchanged.
        super.scrollTo(scrollX, mQuickLinkViewTouchHandler.calcOverScrollY(scrollY, isOverScrollTouch));
    }

    @Override
    public void computeScroll() {
        mQuickLinkViewTouchHandler.computeScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With an unspecified height there is nothing to fill, so the method returns early and the
        // handler is not told about this pass.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }

        if (getChildCount() > 0) {
            View child = getChildAt(0);

            int height = getMeasuredHeight();
            FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int widthPadding;
            int heightPadding;
            // Apps targeting M or later also subtract the child's margins. Example: height 1000,
            // padding 20+20, margins 10+10 gives 940; a 600-tall child is remeasured at exactly
            // 940. Below M the margins are ignored, giving 960.
            if (getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                widthPadding = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin;
                heightPadding = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin;
            } else {
                widthPadding = getPaddingLeft() + getPaddingRight();
                heightPadding = getPaddingTop() + getPaddingBottom();
            }
            height = height - heightPadding;

            // stretch the child to fill the remaining height
            if (child.getMeasuredHeight() < height) {
                int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, widthPadding, lp.width);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
        mQuickLinkViewTouchHandler.onMeasured(getMeasuredHeight());
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        final int usedTotal = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed;
        // Height is UNSPECIFIED, so the child may grow taller than this view and be scrolled. The
        // size is only a hint, clamped at 0 so it never goes negative.
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - usedTotal), MeasureSpec.UNSPECIFIED);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    public void resetScrollPosition() {
        // Scrolls the first child, not this view. It needs at least one child, or getChildAt
        // returns null.
        getChildAt(0).setScrollY(0);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getChildAt(0).postInvalidateOnAnimation();
        }
    }

    /**
     * onScrollStart fires on the first change after idle. onScrollYChanged fires on each change
     * while the handler cares about Y. onScrollEnd fires with the current scrollY after 100 ms
     * without changes.
     */
    public interface ScrollChangeListener {
        void onScrollEnd(int scrollY);

        void onScrollStart(int scrollY);

        void onScrollYChanged(int scrollY);
    }
}

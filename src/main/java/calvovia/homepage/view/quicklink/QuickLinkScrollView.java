/*
 * Hosts one scrollable child in a FrameLayout. Touch interception, touch handling, flinging,
 * smooth scrolling, over-scroll clamping, scroll computation and extra drawing are handed to a
 * QuickLinkViewTouchHandler built in the instance initializer. Scroll changes become start,
 * per-change and end callbacks on a ScrollChangeListener. The first change after idle fires
 * onScrollStart and posts a runnable that polls every 100 ms, firing onScrollEnd once no change
 * has arrived for more than 100 ms. onMeasure stretches a shorter child to fill the view and
 * reports the final height to the handler.
 */
package calvovia.homepage.view.quicklink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import calvovia.homepage.utils.HomepageUtil;

/**
 * QuickLinkScrollView for QuickLinkView Scroll Bar
 */
public class QuickLinkScrollView extends FrameLayout {

    private static final boolean DEBUG = false;
    private static final String TAG = "QuickLinkScrollView";
    private ScrollChangeListener mScrollViewListener;
    /**
     * Last scrollY seen by onScrollChanged; it starts at Integer.MIN_VALUE so the first real
     * change is never taken for a repeat.
     */
    private int mLastScrollY;
    /**
     * Time of the latest scroll change in milliseconds, or -1 when idle; -1 marks the next change
     * as the start of a new scroll.
     */
    private long mLastScrollUpdateTime;
    private final long mDelayInterval = 100;// Delay intervals
    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            long nowTime = System.currentTimeMillis();
            // Example: a last change at 1000 and a task run at 1100 gives a gap of 100, which is
            // not greater than 100, so the task re-posts; at 1200 the gap is 200 and the scroll
            // ends.
            if (nowTime - mLastScrollUpdateTime > mDelayInterval) {
                // Going back to -1 lets the next onScrollChanged fire onScrollStart and post the
                // task again.
                mLastScrollUpdateTime = -1;
                // ScrollView scroll end
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollEnd(getScrollY());
                }
            } else {
                postDelayed(this, mDelayInterval);
            }
        }
    };
    private boolean isOverScrollTouch = false;
    private final QuickLinkViewTouchHandler mQuickLinkViewTouchHandler;

    public QuickLinkScrollView(Context context) {
        this(context, null);
    }

    public QuickLinkScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickLinkScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    {
        // The initializer runs before each constructor body, so every constructor gets a handler;
        // the superclass constructor has already set the context that getContext returns.
        mLastScrollUpdateTime = -1;
        mLastScrollY = Integer.MIN_VALUE;
        mQuickLinkViewTouchHandler = new QuickLinkViewTouchHandler(getContext(), this, DEBUG);
    }

    public interface ScrollChangeListener {
        void onScrollYChanged(int scrollY);

        void onScrollStart(int scrollY);

        void onScrollEnd(int scrollY);
    }

    public void setIQuickLinkTouchHandler(QuickLinkViewTouchHandler.IQuickLinkTouchHandler iQuickLinkTouchHandler) {
        mQuickLinkViewTouchHandler.setIQuickLinkTouchHandler(iQuickLinkTouchHandler);
    }

    public void setScrollViewListener(ScrollChangeListener scrollViewListener) {
        this.mScrollViewListener = scrollViewListener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // A repeat of the same vertical offset is dropped entirely, including the superclass call
        // and the timestamp update.
        if (this.mLastScrollY == t) {
            return;
        }
        this.mLastScrollY = t;
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the first change after idle posts the end-detection task, so at most one copy of it
        // is polling.
        if (mLastScrollUpdateTime == -1) {
            if (mScrollViewListener != null) {
                mScrollViewListener.onScrollStart(t);
            }
            postDelayed(scrollerTask, mDelayInterval);
        }
        // Per-change callbacks are forwarded only while the touch handler says it wants vertical
        // changes.
        if (mQuickLinkViewTouchHandler.careAboutYChange()) {
            if (mScrollViewListener != null) {
                mScrollViewListener.onScrollYChanged(t);
            }
        }
        // The stamp comes after the callbacks, so the polling task measures quiet time from the
        // latest change.
        mLastScrollUpdateTime = System.currentTimeMillis();
    }

    public void exitEditMode() {
        mQuickLinkViewTouchHandler.exitEditMode();
    }

    public void smoothScrollBy(int dx, int dy) {
        mQuickLinkViewTouchHandler.smoothScrollBy(dx, dy);
    }

    public void fling(int velocityY) {
        mQuickLinkViewTouchHandler.fling(velocityY);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Claims the view can scroll in either direction unless a long screenshot is being taken.
        return !HomepageUtil.isCalledByLongScreenShot();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // On the first page the child's content is scrolled by positionOffsetPixels times
        // (positionOffset - 1), rounded; an offset of 0.5 with 300 px gives -150. Any other page
        // resets the scroll to 0.
        if (position == 0) {
            if (positionOffset >= 0 && positionOffset <= 1) {
                int translationXFloor = Math.round(positionOffsetPixels * (positionOffset - 1));
                getChildAt(0).setScrollY(translationXFloor);
            }
        } else {
            resetScrollPosition();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The handler draws after the normal draw, so it paints over the children.
        mQuickLinkViewTouchHandler.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // An IllegalArgumentException from the handler is logged, and the event is treated as
            // not intercepted.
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
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Records whether this over-scroll comes from a touch, which onOverScrolled then passes to
        // the handler.
        isOverScrollTouch = isTouchEvent;
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The handler turns the requested vertical position and the touch flag into the final one,
        // which scrollTo applies; the horizontal position passes through unchanged.
        int newScrollY = mQuickLinkViewTouchHandler.calcOverScrollY(scrollY, isOverScrollTouch);
        super.scrollTo(scrollX, newScrollY);
    }

    @Override
    public void computeScroll() {
        // Every scroll animation step is driven by the handler.
        mQuickLinkViewTouchHandler.computeScroll();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With an UNSPECIFIED height there is no target to fill, so the stretch step and the
        // handler notification are both skipped.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }

        if (this.getChildCount() > 0) {
            final View child = this.getChildAt(0);
            final int targetSdkVersion = getContext().getApplicationInfo().targetSdkVersion;
            final FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int height;
            // Apps targeting M or later also subtract the child's vertical margins; older targets
            // ignore margins, and the width spec below follows the same rule.
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                height = this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom() - lp.topMargin
                        - lp.bottomMargin;
            } else {
                height = this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
            }

            // Only a child shorter than the available space is re-measured at exactly that height;
            // a taller child keeps its size so it can scroll.
            if (child.getMeasuredHeight() < height) {

                final int childWidthMeasureSpec;
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                            this.getPaddingLeft() + this.getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                            this.getPaddingLeft() + this.getPaddingRight(), lp.width);
                }

                height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, height);
            }
        }
        // The handler receives this view's measured height after any stretching.
        mQuickLinkViewTouchHandler.onMeasured(getMeasuredHeight());
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        final ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                this.getPaddingLeft() + this.getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed,
                lp.width);
        final int usedTotal = this.getPaddingTop() + this.getPaddingBottom() + lp.topMargin + lp.bottomMargin
                + heightUsed;
        // The child's height is UNSPECIFIED, with a size hint of the parent's size less padding,
        // margins and used height, clamped at 0, so content can grow taller than this view.
        child.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - usedTotal), MeasureSpec.UNSPECIFIED));
    }

    public void resetScrollPosition() {
        getChildAt(0).setScrollY(0);
        // Before Lollipop, an extra invalidation is posted for the next animation frame after the
        // scroll reset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getChildAt(0).postInvalidateOnAnimation();
        }
    }
}

/*
 * Turns raw touches on a QuickLinkScrollView into scrolling, overscroll resistance, release
 * animations and edge glows. On DOWN, initTouchState sorts the gesture by mode flags from the
 * IQuickLinkTouchHandler callback, orientation and scroll position. On the first move past the
 * touch slop, calcScrollState turns that into a scroll state, and handleMove then applies each
 * step with limits set by that state. On release, dispatchUp picks a fling, a spring back or a
 * timed scroll. computeScroll advances the OverScroller frame by frame and draw paints the glows.
 * The callback must be set before the first DOWN, and onMeasured must run before dragging.
 */
package calvovia.homepage.view.quicklink;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EdgeEffect;
import android.widget.OverScroller;

/**
 * Holds no view of its own: every scroll it computes goes to mRootView through overScrollBy, and
 * animations advance only while the host keeps calling computeScroll.
 */
public class QuickLinkViewTouchHandler {

    private static final String TAG = "QLViewTouchHandler";
    private static final boolean DEBUG = false;

    /**
     * flingOrSpring sets the pointer to this value, so later MOVE events of the same gesture are
     * ignored until the next DOWN or POINTER_DOWN.
     */
    private static final int INVALID_POINTER = -1;

    private int mActivePointerId = INVALID_POINTER;

    private final Context mContext;
    /**
     * When false, the glows are never created, and handleEdges, draw and the absorb step in
     * computeScroll all return early.
     */
    private final boolean mShowEdgeEffect;
    private EdgeEffect mEdgeGlowTop;
    /**
     * Extra vertical shift of the top glow in draw; handleEdges sets it on every pull and
     * dispatchUp sets it on release.
     */
    private int mTopEdgeOffset = 0;
    private EdgeEffect mEdgeGlowBottom;

    private final QuickLinkScrollView mRootView;

    private final OverScroller mOverScroller;
    private final float mScaledTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    /**
     * springBack threshold: a position below half the web view top settles at 0, otherwise at the
     * web view top.
     */
    private static final float FACTOR = 0.5f;
    /**
     * Bounds in milliseconds for the distance-scaled scroll started by handleUpShowOrHide.
     */
    private static final int MIN_DURATION = 250;
    private static final int MAX_DURATION = 450;

    /**
     * mDownY is the slop reference for the first move; mLastMotionY is the previous y, used for
     * incremental deltas once a scroll state is chosen.
     */
    private int mDownY;
    private int mLastMotionY;
    /**
     * Set from the measured height in onMeasured; it caps overscroll and scales the drag
     * resistance in calcOverScrollY.
     */
    private int mOverScrollDistance;

    private VelocityTracker mVelocityTracker;

    private boolean mIntercepted = false;

    /**
     * Scroll position counted as the top edge when a running animation is absorbed into the top
     * glow; dispatchUp sets it to 0 or to the web view top.
     */
    private int mTopAbsorbScroll = 0;

    /**
     * Set on every DOWN by initTouchState; every value it assigns maps to a non-idle scroll state
     * in calcScrollState.
     */
    private int mTouchDownState = 0;
    private static final int TD_STATE_IDLE = 0;
    private static final int TD_STATE_INFO_ONLY = 1;
    private static final int TD_STATE_INFO_ZEROT = 2;
    private static final int TD_STATE_INFO_NONZT = 3;
    private static final int TD_STATE_CV_VCARD = 4;
    private static final int TD_STATE_CV_ZERO = 5;
    private static final int TD_STATE_CV_NOHEAD = 6;
    private static final int TD_STATE_NOHEAD_EDIT = 7;
    private static final int TD_STATE_INFO_EDIT_OPEN = 10;
    private static final int TD_STATE_INFO_EDIT_CLOSE = 11;

    /**
     * Chosen once per gesture when the finger first passes the slop. onTouchEvent's ACTION_UP
     * leaves it set, so computeScroll and careAboutYChange can still read it while the release
     * animation runs.
     */
    private int mScrollState = 0;
    private static final int SS_STATE_IDLE = 0;
    private static final int SS_STATE_INFO_INFO = 1;
    private static final int SS_STATE_INFO_SHOW_CV = 2;
    private static final int SS_STATE_INFO_CV_HIDE = 3;
    private static final int SS_STATE_INFO_CV_SHOW = 4;
    private static final int SS_STATE_CV_HCARD = 5;
    private static final int SS_STATE_CV_ZERO = 6;
    private static final int SS_STATE_CV_NOHEAD = 7;
    private static final int SS_STATE_NOHEAD_EDIT = 8;
    private static final int SS_STATE_CV_NONG = 9;
    private static final int SS_STATE_CV_OPEN = 10;

    private IQuickLinkTouchHandler mIQuickLinkTouchHandler;

    /**
     * Supplies the mode flags and the web view top. initTouchState and getWebViewTop call it
     * without a null check, so it must be set before touches arrive.
     */
    public interface IQuickLinkTouchHandler {
        boolean isHideInfoFlow();
        boolean isEditMode();
        boolean isHeadCardEditMode();
        boolean isNoHeadCardMode();
        int getWebViewTop();
    }

    public QuickLinkViewTouchHandler(Context context,QuickLinkScrollView rootView,boolean showEdgeEffect) {
        mContext = context;
        mShowEdgeEffect = showEdgeEffect;
        // Slop and fling velocities come from ViewConfiguration in pixels scaled for the screen
        // density; the velocities are in pixels per second.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mScaledTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        mRootView = rootView;
        // overScrollBy only lets the content move past its range when the overscroll mode allows
        // it, so the mode is forced to always.
        mRootView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        mOverScroller = new OverScroller(context);
        if (mShowEdgeEffect) {
            mEdgeGlowTop = new EdgeEffect(context);
            mEdgeGlowBottom = new EdgeEffect(context);
            // EdgeEffect.setColor exists only from API 21, so older devices keep the default glow
            // color.
            if (Build.VERSION.SDK_INT >= 21) {
                mEdgeGlowTop.setColor(0xff888888);
                mEdgeGlowBottom.setColor(0xff888888);
            }
        }
    }

    public void setIQuickLinkTouchHandler(IQuickLinkTouchHandler tmpTHD) {
        mIQuickLinkTouchHandler = tmpTHD;
    }

    private void resetTouch() {
        mTouchDownState = TD_STATE_IDLE;
        mScrollState = SS_STATE_IDLE;
        mIntercepted = false;
    }

    /**
     * Lets both glows fade after the finger lifts. The null check covers the case where glows were
     * never created.
     */
    private void endDrag() {
        if(mShowEdgeEffect && mEdgeGlowTop != null) {
            mEdgeGlowTop.onRelease();
            mEdgeGlowBottom.onRelease();
        }
    }

    void onMeasured(final int measuredHeight) {
        mOverScrollDistance = measuredHeight;
    }

    /**
     * With the info flow shown, only orientation matters: landscape gives EDIT_CLOSE and portrait
     * gives EDIT_OPEN. With it hidden, landscape gives INFO_ONLY. In portrait, edit mode is
     * checked first, and no-head-card wins over head-card edit. Outside edit mode, the scroll
     * position decides: with a web view top of 400, scrollY 0 gives INFO_ZEROT and scrollY 400
     * gives INFO_NONZT.
     */
    private void initTouchState() {
        final boolean hideInfoFlow = mIQuickLinkTouchHandler.isHideInfoFlow();
        final boolean isLandscape = mContext.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE;
        if(!hideInfoFlow) {
            mTouchDownState = isLandscape ? TD_STATE_INFO_EDIT_CLOSE:TD_STATE_INFO_EDIT_OPEN;
            return;
        }
        if (isLandscape) {
            mTouchDownState = TD_STATE_INFO_ONLY;
            return;
        }

        final int wbTop = getWebViewTop();
        final int scrollY = mRootView.getScrollY();
        final boolean isEditMode = mIQuickLinkTouchHandler.isEditMode() ;
        final boolean isHeadCardEditMode = mIQuickLinkTouchHandler.isHeadCardEditMode();
        final boolean isNoHeadCardMode = mIQuickLinkTouchHandler.isNoHeadCardMode();
        if (isEditMode) {
            if (isNoHeadCardMode) {
                mTouchDownState = TD_STATE_NOHEAD_EDIT;
            } else if (isHeadCardEditMode) {
                mTouchDownState = TD_STATE_CV_VCARD;
            } else {
                mTouchDownState = TD_STATE_CV_ZERO;
            }
        } else if(isNoHeadCardMode){
            mTouchDownState = TD_STATE_CV_NOHEAD;
        } else if (scrollY < wbTop) {
            mTouchDownState = TD_STATE_INFO_ZEROT;
        } else {
            mTouchDownState = TD_STATE_INFO_NONZT;
        }
    }

    @SuppressWarnings("deprecation")
	public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        final int actionMasked = action & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(event);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // computeScrollOffset first brings the scroller up to the current time, so
                // isFinished reflects whether the animation has really ended.
                mOverScroller.computeScrollOffset();
                if (!mOverScroller.isFinished()) {
                    // a running animation is stopped and the gesture is taken over
                    mOverScroller.abortAnimation();
                    // The scroll state is not reset here, so onTouchEvent sees the previous
                    // non-idle state and applies moves at once, with no slop check.
                    mIntercepted = true;
                } else {
                    resetTouch();
                }

                // Both y references start at the touch point. The velocity tracker is cleared so
                // earlier gestures do not affect the release velocity.
                mDownY = mLastMotionY = Math.round(event.getY());
                mActivePointerId = event.getPointerId(0);
                initTouchState();
                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = mActivePointerId;
                if (activePointerId == INVALID_POINTER) {
                    break;
                }
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }

                final int y = Math.round(event.getY(pointerIndex));
                final int x = Math.round(event.getX(pointerIndex));
                // After a scroll state is chosen, this handler only returns the stored result and
                // leaves the moves to onTouchEvent.
                if (mScrollState == SS_STATE_IDLE) {
                    // A positive difference means the finger moved up. The slop is subtracted so
                    // the first step starts from the slop edge: with a slop of 24, mDownY 500 and
                    // y 470, diffy is 30 and diffy2 is 6.
                    final int diffy = mDownY - y;
                    if (Math.abs(diffy) > mScaledTouchSlop) {
                        int diffy2;
                        if (diffy > 0) {
                            diffy2 = (int) (diffy - mScaledTouchSlop);
                        } else {
                            diffy2 = (int) (diffy + mScaledTouchSlop);
                        }
                        calcScrollState(diffy2);
                        // The first step is applied here. Every non-idle state makes handleMove
                        // return true, so passing the slop always leads to interception.
                        mIntercepted = handleMove(x,diffy2);
                        initVelocityTrackerIfNotExists();
                        mVelocityTracker.addMovement(event);
                    }

                    // Kept current while idle, so the first incremental delta in onTouchEvent
                    // starts from the last seen y.
                    mLastMotionY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // An UP or CANCEL seen here means no drag was taken over, so the state and the
                // tracker are dropped.
                resetTouch();
                recycleVelocityTracker();
                mIntercepted = false;
                break;
            }
        }

        return mIntercepted;
    }

    /**
     * When the tracked finger lifts, the other of the first two pointers takes over. Both y
     * references are reset to its y so the next delta does not jump.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mDownY = mLastMotionY = (int) ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * True only when the first child plus the vertical padding is taller than the view: with a
     * height of 1000, a child of 1200 and no padding, it is true. Only absorbEdges uses it.
     */
    private boolean canScroll() {
        View child = mRootView.getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            return mRootView.getHeight() < childHeight + mRootView.getPaddingTop() + mRootView.getPaddingBottom();
        }
        return false;
    }

    /**
     * Largest normal scrollY: the child height minus the inner height, floored at 0. With a child
     * of 1500, a height of 1000 and paddings of 20 and 30, the inner height is 950 and the range
     * is 550.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (mRootView.getChildCount() > 0) {
            int childSize = mRootView.getChildAt(0).getHeight();
            int parentSpace = mRootView.getHeight()
                    - mRootView.getPaddingBottom() - mRootView.getPaddingTop();
            scrollRange = Math.max(0, childSize - parentSpace);
        }
        return scrollRange;
    }

    /**
     * Only a clamped step that moves further past an edge is damped; steps inside the range or
     * back toward it pass unchanged. With mOverScrollDistance 1000, an old value of -200 and a new
     * value of -300, the distance is 300, the ratio is 0.7 and its square 0.49, so the step of
     * -100 becomes -49 and the result is -249.
     */
    public int calcOverScrollY(int newScrollY, boolean clampedY) {
        if(!clampedY) {
            return newScrollY;
        }
        int  oldScrollY = getScrollY();
        int  deltaY = newScrollY - oldScrollY;
        // Check up or down over-scroll
        final int range = getScrollRange();
        int overScrollDistance;
        if (newScrollY < 0) {
            // past the top edge
            overScrollDistance = -newScrollY;
            // At the top, a step of zero or toward the content gets no resistance.
            if (deltaY >= 0) {
                return newScrollY;
            }
        } else if (newScrollY > range) {
            // past the bottom edge
            overScrollDistance = newScrollY - range;
            if(deltaY <= 0) {
                return newScrollY;
            }
        } else {
            return newScrollY;
        }

        // the further past the edge, the stronger the resistance
        final int overScroll = Math.min(overScrollDistance, mOverScrollDistance);
        float dragRatio = 1.f - (float)overScroll/mOverScrollDistance;
        // Squaring makes the resistance grow faster near the limit. The 0.01 floor still lets 1%
        // of each step through once the limit is reached.
        dragRatio = Math.max(dragRatio*dragRatio,0.01f);
        deltaY = Math.round(deltaY*dragRatio);
        return  deltaY + oldScrollY;
    }

    @SuppressWarnings("deprecation")
	public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = true;
        final int action = ev.getAction();

        // The tracker is created in onInterceptTouchEvent, so velocity is recorded only when one
        // exists.
        if (mVelocityTracker != null)
            mVelocityTracker.addMovement(ev);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mDownY = mLastMotionY = Math.round(ev.getY());
                mActivePointerId = ev.getPointerId(0);
                initTouchState();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = mActivePointerId;
                if (activePointerId == INVALID_POINTER) {
                    break;
                }
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    break;
                }

                final int y = Math.round(ev.getY(activePointerIndex));
                final int x = Math.round(ev.getX(activePointerIndex));
                // Same slop handling as in onInterceptTouchEvent, for gestures whose moves arrive
                // here without having passed the slop there.
                if (mScrollState == SS_STATE_IDLE) {
                    final int diff = mDownY - y;
                    if (Math.abs(diff) > mScaledTouchSlop) {

                        int diffy;
                        if (diff > 0) {
                            diffy = (int) (diff - mScaledTouchSlop);
                        } else {
                            diffy = (int) (diff + mScaledTouchSlop);
                        }
                        calcScrollState(diffy);
                        handled = handleMove(x,diffy);
                        // The tracker is cleared after the first step, so the release velocity
                        // covers only the drag itself.
                        mVelocityTracker.clear();
                    }
                } else {
                    // A positive delta means the finger moved up since the last event, which
                    // increases scrollY.
                    final int deltaY = mLastMotionY - y;
                    handled = handleMove(x,deltaY);
                }
                mLastMotionY = y;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // CANCEL runs the same release handling as UP and also drops the states.
                dispatchUp();
                resetTouch();
                endDrag();
                recycleVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // dispatchUp must run before the tracker is recycled because it reads the velocity
                // from it. The states are kept for the release animation.
                dispatchUp();
                recycleVelocityTracker();
                endDrag();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger becomes the active one, and both y references are reset to its y.
                final int index = ev.getActionIndex();
                mDownY = mLastMotionY = (int)ev.getY(index);
                mActivePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        return handled;
    }

    /**
     * Velocity is measured in pixels per second and capped at the maximum. A positive y velocity
     * means the finger moved down. Each scroll state picks how to settle; the lower bound is 0 for
     * most states and the web view top for the CV-show, CV-zero, no-head and no-head-edit group. A
     * tap that never passed the slop leaves the state idle and nothing happens.
     */
    private void dispatchUp() {
        final int scrollY = getScrollY();
        final VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        int initialVelocityY = (int)velocityTracker.getYVelocity(mActivePointerId);

        int scrollUpDis;
        switch (mScrollState) {
            case SS_STATE_INFO_INFO:
                mTopAbsorbScroll = 0;
                scrollUpDis = 0;
                flingOrSpring(initialVelocityY,scrollUpDis);
                break;
            case SS_STATE_INFO_SHOW_CV:
                mTopAbsorbScroll = 0;
                handleUpShowOrHide(initialVelocityY);
                break;
            case SS_STATE_INFO_CV_HIDE:
                mTopAbsorbScroll = 0;
                // The hide drag never moves below 0, so a release only has to undo a pull above
                // the top.
                if (scrollY < 0)
                    springBack(scrollY);
                break;
            case SS_STATE_INFO_CV_SHOW:
            case SS_STATE_CV_ZERO:
            case SS_STATE_CV_NOHEAD:
            case SS_STATE_NOHEAD_EDIT:
                final int wbTop = getWebViewTop();
                mTopAbsorbScroll = wbTop;
                flingOrSpring(initialVelocityY,wbTop);
                // The top glow is moved down to the web view top. With a child top padding of 600
                // and a web view top of 400, the offset is 200. For a fling toward the content's
                // end (negative velocity), it is 0.
                int topEdgeOffset = mRootView.getChildAt(0).getPaddingTop() - wbTop;
                topEdgeOffset = initialVelocityY < 0 ? 0 : topEdgeOffset;
                mTopEdgeOffset = topEdgeOffset;
                break;
            case SS_STATE_CV_HCARD:
                mTopAbsorbScroll = 0;
                scrollUpDis = 0;
                flingOrSpring(initialVelocityY,scrollUpDis);
                break;
            case SS_STATE_CV_NONG:
            case SS_STATE_CV_OPEN:
                mTopAbsorbScroll = 0;
                flingOrSpring(initialVelocityY,0);
                break;
            default:
                break;
        }
    }

    /**
     * At rest (scrollY 0 or at the web view top) nothing happens. A fast release scrolls to the
     * web view top if the finger moved up, or to 0 if it moved down, and the time grows with the
     * remaining distance. With a web view top of 400, scrollY 100 and velocity -2000, the distance
     * is 300 and the time is 300/400×450 ≈ 337 ms. Downward, the distance is -100, which gives
     * 112, raised to 250.
     */
    private void handleUpShowOrHide(int initialVelocityY) {
        final int scrollY = getScrollY();
        final int tarY = getWebViewTop();
        if (scrollY < 0) {
            springBack(scrollY);
            return;
        } else if( scrollY == 0 || scrollY == tarY) {
            return;
        } else {
            if (Math.abs(initialVelocityY) > mMinimumVelocity) {
                // duration is scaled by the remaining distance
                checkAbortAnimation();
                int duration;
                int dis = initialVelocityY < 0 ? tarY : 0;
                dis -= scrollY;
                duration = (int) ((float) Math.abs(dis) / tarY * MAX_DURATION);
                duration = Math.max(duration, MIN_DURATION);
                mOverScroller.startScroll(0, scrollY, 0, dis, duration);
                postInvalidateOnAnimation();
            } else {
                springBack(scrollY);
            }
        }
    }

    /**
     * Picks 0 or the web view top as a single target. With a web view top of 400, scrollY 150
     * settles at 0 and scrollY 250 settles at 400. OverScroller.springBack returns false when
     * already at the target, and then no frame is requested.
     */
    private void springBack(int scrollY) {
        final int wbTop = getWebViewTop();
        int minY = wbTop;
        int maxY = wbTop;
        if (scrollY < wbTop * FACTOR) {
            minY = 0;
            maxY = 0;
        }
        checkAbortAnimation();
        if (mOverScroller.springBack(0, scrollY, 0, 0, minY, maxY)) {
            postInvalidateOnAnimation();
        }
    }

    private void checkAbortAnimation() {
        if(!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
    }


    /**
     * tarScrollY is the lower bound. A fast downward finger springs back if the content is already
     * above the bound, otherwise it flings. A fast upward finger springs back if past the bottom,
     * otherwise it flings. A slow release springs into the range from the bound to the end. The
     * velocity is negated because scrollY moves opposite to the finger.
     */
    private void flingOrSpring(int initialVelocityY,int tarScrollY) {
        final int scrollY = getScrollY();
        final int range = getScrollRange();
        if((Math.abs(initialVelocityY) > mMinimumVelocity)) {
            if(initialVelocityY > 0) {
                if(scrollY < tarScrollY) {
                    checkSpringBack(scrollY, tarScrollY, range);
                } else {
                    checkFling(scrollY, -initialVelocityY, tarScrollY);
                }
            } else {
                if(scrollY > range) {
                    checkSpringBack(scrollY, tarScrollY, range);
                } else {
                    checkFling(scrollY, -initialVelocityY, tarScrollY);
                }
            }
        } else {
            checkSpringBack(scrollY, tarScrollY, range);
        }
        mActivePointerId = INVALID_POINTER;
    }


    /**
     * OverScroller.springBack only starts an animation when scrollY is outside the range from min
     * to max.
     */
    private void checkSpringBack(int scrollY, int minScrollY, int maxScrollY) {
        if (mOverScroller.springBack(0, scrollY, 0, 0, minScrollY, maxScrollY)) {
            postInvalidateOnAnimation();
        }
    }

    private int getScrollX() {
        return mRootView.getScrollX();
    }

    private int getScrollY() {
        return mRootView.getScrollY();
    }

    private void postInvalidateOnAnimation() {
        mRootView.postInvalidateOnAnimation();
    }

    /**
     * Here a positive velocity increases scrollY. There is no fling when at or above 0 and moving
     * up, or at or past the range and moving down. In INFO_CV_SHOW there is also none toward the
     * top once at or above the web view top. The allowed overshoot grows with speed: with a
     * maximum of 8000 and a velocity of 20000, the ratio is 0.5, so half of mOverScrollDistance.
     */
    private void checkFling(int scrollY,int initialVelocityY,int tarScrollY) {
        if (mRootView.getChildCount() > 0) {
            final int scrollY2 = getScrollY();
            boolean needFling = (scrollY2 > 0 || initialVelocityY > 0)
                    && (getScrollY() < getScrollRange() || initialVelocityY < 0);
            if(!needFling) {
                return;
            }

            if( mScrollState == SS_STATE_INFO_CV_SHOW &&
                    getScrollY() <= getWebViewTop() && initialVelocityY < 0) {
                return;
            }

            int viewHeight = mRootView.getHeight() - mRootView.getPaddingBottom()
                    - mRootView.getPaddingTop();
            int bottom = mRootView.getChildAt(0).getHeight();
            int springBackMax = Math.max(0, bottom - viewHeight);
            // the faster the fling, the further it may overshoot
            float dragRatio = Math.min(Math.abs((float)initialVelocityY/(mMaximumVelocity*5)), 1.f);
            int overscroll = mOverScrollDistance;
            overscroll = Math.round(overscroll*dragRatio);
            mOverScroller.fling(getScrollX(), scrollY, 1, initialVelocityY, 0, 0, tarScrollY, springBackMax,0, overscroll);
            postInvalidateOnAnimation();
        }
    }


    /**
     * A positive direction means the finger moved up. Fixed touch states map one to one.
     * INFO_ZEROT splits on direction. INFO_NONZT goes to INFO_CV_SHOW unless the finger moves down
     * while scrollY is at or above the web view top.
     */
    private void calcScrollState(final int direction) {
        switch(mTouchDownState) {
            case TD_STATE_INFO_ONLY:
                mScrollState = SS_STATE_INFO_INFO;
                break;
            case TD_STATE_INFO_ZEROT:
                if(direction > 0) { //上拖
                    mScrollState = SS_STATE_INFO_SHOW_CV;
                } else {
                    mScrollState = SS_STATE_INFO_CV_HIDE;
                }
                break;
            case TD_STATE_INFO_NONZT:
                if(direction < 0) {
                    if (mRootView.getScrollY() > getWebViewTop()) {
                        mScrollState = SS_STATE_INFO_CV_SHOW;
                    } else {
                        mScrollState = SS_STATE_INFO_SHOW_CV;
                    }
                } else {
                    mScrollState = SS_STATE_INFO_CV_SHOW;
                }
                break;
            case TD_STATE_CV_VCARD:
                mScrollState = SS_STATE_CV_HCARD;
                break;
            case TD_STATE_CV_ZERO:
                mScrollState = SS_STATE_CV_ZERO;
                break;
            case TD_STATE_CV_NOHEAD:
                mScrollState = SS_STATE_CV_NOHEAD;
                break;
            case TD_STATE_NOHEAD_EDIT:
                mScrollState = SS_STATE_NOHEAD_EDIT;
                break;
            case TD_STATE_INFO_EDIT_OPEN:
                mScrollState = SS_STATE_CV_NONG;
                break;
            case TD_STATE_INFO_EDIT_CLOSE:
                mScrollState = SS_STATE_CV_OPEN;
                break;
            case TD_STATE_IDLE:
            default:
                break;
        }
    }

    /**
     * Applies one step through overScrollBy within limits set by the scroll state, and returns
     * true for every non-idle state. tarScrollY is the unclamped target: scrollY plus the finger
     * delta.
     */
    private boolean handleMove(int eX,int diff) {
        final int scrollY = getScrollY();
        final int scrollX = getScrollX();
        int tarScrollY = scrollY + diff;
        final int wtop1 = getWebViewTop();
        final int wtop2 = mRootView.getChildAt(0).getPaddingTop();
        boolean retConsumed = false;
        switch(mScrollState) {
            case SS_STATE_INFO_SHOW_CV:
                // half speed, kept between 0 and the web view top
                final int weightDiff = diff>>1;
                int tarSY = tarScrollY - weightDiff;
                if(tarSY >= wtop1) {
                    tarSY = wtop1;
                } else if(tarSY <= 0) {
                    tarSY = 0;
                }
                if(tarSY != scrollY) {
                    mRootView.overScrollBy(scrollX,tarSY-scrollY,0,scrollY,0,
                            getScrollRange(), 0,mOverScrollDistance,true);
                }
                retConsumed = true;
                break;
            case SS_STATE_INFO_INFO:
            case SS_STATE_CV_HCARD:
            case SS_STATE_CV_NONG:
            case SS_STATE_CV_OPEN:
                // In these states the top glow is measured from 0, and the child top padding sets
                // where it is drawn.
                handleEdges(tarScrollY,diff,0,eX,wtop2);
                if(tarScrollY != scrollY) {
                    mRootView.overScrollBy(scrollX, tarScrollY - scrollY, 0, scrollY, 0,
                            getScrollRange(), 0, mOverScrollDistance, true);
                }
                retConsumed = true;
                break;
            case SS_STATE_INFO_CV_SHOW:
            case SS_STATE_CV_ZERO:
            case SS_STATE_CV_NOHEAD:
            case SS_STATE_NOHEAD_EDIT:
                if(tarScrollY != scrollY) {
                    final int maxS;
                    // At or below the web view top the full overscroll is allowed and the glow
                    // sits at that top. Above it, the overscroll limit shrinks by the web view top
                    // and the glow is offset by the padding minus that top.
                    if (scrollY >= wtop1) {
                        maxS = mOverScrollDistance;
                        handleEdges(tarScrollY,diff, wtop1,eX, 0);
                    } else {
                        maxS = mOverScrollDistance - wtop1;
                        handleEdges(tarScrollY,diff, wtop1,eX, wtop2 - wtop1);
                    }
                    mRootView.overScrollBy(scrollX, tarScrollY - scrollY, 0, scrollY, 0,
                            getScrollRange(), 0, maxS, true);
                }
                retConsumed = true;
                break;
            case SS_STATE_INFO_CV_HIDE:
                // Capping the target at 0 keeps this drag from moving into the content: with
                // scrollY -50 and diff 80, the target 30 becomes 0.
                if(tarScrollY>0) tarScrollY = 0;
                handleEdges(tarScrollY, diff, 0,eX, wtop2);
                if(tarScrollY != scrollY) {
                    mRootView.overScrollBy(scrollX,tarScrollY-scrollY,0,scrollY,0,
                            getScrollRange(), 0,mOverScrollDistance,true);
                }
                retConsumed = true;
                break;
            case SS_STATE_IDLE:
            default:
                break;
        }

        return retConsumed;
    }

    private int getWidth() {
        return mRootView.getWidth();
    }

    private int getHeight() {
        return mRootView.getHeight();
    }

    /**
     * The pull is the step as a share of the view height below wtop. The x share tells API 21+
     * glows where the finger is; the bottom glow gets 1 minus that share because it is drawn
     * rotated by 180 degrees. Pulling one glow releases the other.
     */
    private void handleEdges(int tarScrollY,int diff,int wtop,int eX, int scrollOffset) {
        if(!mShowEdgeEffect) return;

        mTopEdgeOffset = scrollOffset;
        final float displacement = (float)diff / (getHeight() - wtop);
        final float displacementX = (float)eX / getWidth();
        if (tarScrollY < wtop) { // past the top edge
            if (Build.VERSION.SDK_INT >= 21) {
                mEdgeGlowTop.onPull(displacement, displacementX);
            } else {
                mEdgeGlowTop.onPull(displacement);
            }
            if (!mEdgeGlowBottom.isFinished()) {
                mEdgeGlowBottom.onRelease();
            }
        } else if(tarScrollY > getScrollRange()) { // past the bottom edge
            if (Build.VERSION.SDK_INT >= 21) {
                mEdgeGlowBottom.onPull(displacement, 1.f - displacementX);
            } else {
                mEdgeGlowBottom.onPull(displacement);
            }
            if(!mEdgeGlowTop.isFinished()) {
                mEdgeGlowTop.onRelease();
            }
        }
    }

    /**
     * Acts only when the current gesture was classified as head-card edit. It is moved to the
     * info-at-top states, so a position above the web view top snaps to 0 or to that top, and
     * computeScroll settles it the same way.
     */
    public void exitEditMode() {
        if(mTouchDownState == TD_STATE_CV_VCARD) {
            mTouchDownState = TD_STATE_INFO_ZEROT;
            mScrollState = SS_STATE_INFO_SHOW_CV;
            int tarScroll = getScrollY();
            if(tarScroll < getWebViewTop()) {
                springBack(tarScroll);
            }
        }
    }

    public void draw(Canvas canvas) {
        if(!mShowEdgeEffect) return;

        if (mEdgeGlowTop != null) {
            final int scrollY = getScrollY();
            final boolean clipToPadding;
            // getClipToPadding exists only from API 21, so older devices draw across the full
            // size.
            if (Build.VERSION.SDK_INT >= 21) {
                clipToPadding = mRootView.getClipToPadding();
            } else {
                clipToPadding = false;
            }

            if (!mEdgeGlowTop.isFinished()) {
                final int restoreCount = canvas.save();
                final int width;
                final int height;
                final float translateX;
                final float translateY;
                if (clipToPadding) {
                    final int paddingLeft = mRootView.getPaddingLeft();
                    final int paddingTop = mRootView.getPaddingTop();
                    final int paddingBottom = mRootView.getPaddingBottom();
                    final int paddingRight = mRootView.getPaddingRight();

                    width = getWidth() - paddingLeft - paddingRight;
                    height = getHeight() - paddingTop - paddingBottom;
                    translateX = paddingLeft;
                    translateY = paddingTop;
                } else {
                    width = getWidth();
                    height = getHeight();
                    translateX = 0;
                    translateY = 0;
                }

                // The canvas is in scrolled coordinates: adding a negative scrollY keeps the glow
                // at the visible top while pulled past 0, and mTopEdgeOffset moves it down to the
                // web view top in those states.
                canvas.translate(translateX, Math.min(0, scrollY) + translateY + mTopEdgeOffset);
                mEdgeGlowTop.setSize(width, height);
                if (mEdgeGlowTop.draw(canvas)) {
                    postInvalidateOnAnimation();
                }
                canvas.restoreToCount(restoreCount);
            }

            if (!mEdgeGlowBottom.isFinished()) {
                final int restoreCount = canvas.save();
                final int width;
                final int height;
                final float translateX;
                final float translateY;
                if (clipToPadding) {
                    final int paddingLeft = mRootView.getPaddingLeft();
                    final int paddingTop = mRootView.getPaddingTop();
                    final int paddingBottom = mRootView.getPaddingBottom();
                    final int paddingRight = mRootView.getPaddingRight();

                    width = getWidth() - paddingLeft - paddingRight;
                    height = getHeight() - paddingTop - paddingBottom;
                    translateX = paddingLeft;
                    translateY = paddingTop;
                } else {
                    width = getWidth();
                    height = getHeight();
                    translateX = 0;
                    translateY = 0;
                }

                // Rotating 180 degrees about (width, 0) flips the glow so it grows up from the
                // bottom edge. The -width shift undoes the sideways move the rotation causes, and
                // the y lands at the end of the content or the current bottom, whichever is lower.
                canvas.translate(-width + translateX, Math.max(getScrollRange(), scrollY) + height+translateY);
                canvas.rotate(180, width, 0);
                mEdgeGlowBottom.setSize(width, height);
                if (mEdgeGlowBottom.draw(canvas)) {
                    postInvalidateOnAnimation();
                }
                canvas.restoreToCount(restoreCount);
            }
        }
    }

    /**
     * Stops any running animation and scrolls by the given offset from the current position;
     * computeScroll applies the frames.
     */
    public void smoothScrollBy(int dx, int dy) {
        if(!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
        mOverScroller.startScroll(getScrollX(), getScrollY(), dx, dy);
        postInvalidateOnAnimation();
    }

    /**
     * Flings within 0 to the scroll range with no overshoot; a positive vy increases scrollY.
     */
    public void fling(int vy) {
        if(!mOverScroller.isFinished()) {
            mOverScroller.abortAnimation();
        }
        mOverScroller.fling(getScrollX(),getScrollY(),1,vy, 0, 0,0,getScrollRange() ,0, 0);
        postInvalidateOnAnimation();
    }

    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Recycling hands the tracker back to the platform pool, and clearing the field makes the next
     * gesture obtain a new one.
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }




    /**
     * Must be called from the host's computeScroll each frame. The glows absorb before the move
     * because absorbEdges needs both the old and the new y. overScrollBy is told this is not a
     * touch, and the scroll change is reported to the host directly.
     */
    public void computeScroll() {
        if (mOverScroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = mOverScroller.getCurrX();
            int y = mOverScroller.getCurrY();

            if (oldX != x || oldY != y) {
                final int range = getScrollRange();
                if(mShowEdgeEffect) {
                    final float velocity = mOverScroller.getCurrVelocity();
                    absorbEdges(oldY, y, range, velocity);
                }

                mRootView.overScrollBy(x-oldX, y-oldY, oldX, oldY, 0, range, 0,
                        mOverScrollDistance, false);
                mRootView.onScrollChanged(mRootView.getScrollX(), mRootView.getScrollY(), oldX, oldY);
            }
            final int curY = getScrollY();
            // settle between 0 and the web view top once the animation ends
            if( mOverScroller.isFinished() &&
                    curY > 0 && curY < getWebViewTop() && mScrollState == SS_STATE_INFO_SHOW_CV) {
                springBack(curY);
            }
            postInvalidateOnAnimation();
        }
    }


    /**
     * Fires when an animation crosses an edge during this frame. With mTopAbsorbScroll 400, a move
     * from 410 to 390 makes the top glow absorb the current speed; a move from 560 to 570 with a
     * range of 550 does the same for the bottom glow.
     */
    private void absorbEdges(int oldY,int y,int range,float vy) {
        if (canScroll()) {
            final boolean topAbsorb = y < mTopAbsorbScroll && oldY >= mTopAbsorbScroll;
            final boolean bottomAbsorb = y > range && oldY <= range;
            if(topAbsorb) {
                mEdgeGlowTop.onAbsorb((int)vy);
            } else if(bottomAbsorb) {
                mEdgeGlowBottom.onAbsorb((int)vy);
            }
        }
    }

    /**
     * Returns false only in INFO_CV_SHOW while scrolled above the web view top; true otherwise.
     */
    public boolean careAboutYChange() {
        if(mScrollState == SS_STATE_INFO_CV_SHOW) {
            return getScrollY() < getWebViewTop() ? false:true;
        }

        return true;
    }

    /**
     * Returns the callback's web view top only while the info flow is hidden; otherwise 0, so
     * every limit based on the web view top falls to 0.
     */
    private int getWebViewTop() {
        if(mIQuickLinkTouchHandler.isHideInfoFlow()) {
            return mIQuickLinkTouchHandler.getWebViewTop();
        }
        return 0;
    }
}

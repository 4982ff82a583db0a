/*
 * Pull-to-refresh container that stacks a header view above one content child and shifts both
 * together by a shared vertical offset, currentOffsetTop. Touches pass through dispatchTouchEvent,
 * which tracks the active pointer and decides when a vertical drag should move the content instead
 * of letting the child scroll; moveSpinner then applies resistance, changes state and notifies the
 * header. On release, finishSpinner animates either to the refresh position or back to the top
 * through AutoScroll, which combines a Timer, a Scroller and the main-thread handler. After
 * onRefreshing fires, the client calls refreshComplete to scroll back and return to the reset
 * state.
 */
package calvovia.ui.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Scroller;

import calvovia.common.widget.IRefreshView;
import calvovia.ui.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 刷新组件
 */
public class EasyRefreshLayout extends ViewGroup implements IRefreshView {

    /**
     * 重置状态
     */
    public static final int STATE_RESET = 0;

    /**
     * 下拉状态
     */
    public static final int STATE_PULL = 1;

    /**
     * 刷新状态
     */
    public static final int STATE_REFRESHING = 2;

    /**
     * 完成状态
     */
    public static final int STATE_COMPLETE = 3;


    /**
     * Multiplier from finger movement to offset; at 1, each pixel of drag moves the content one
     * pixel before resistance.
     */
    private static final float DRAG_RATE = 1f;

    /**
     * Over-pull range in multiples of totalDragDistance; moveSpinner's damping reaches zero
     * movement at this many drag distances past the refresh point.
     */
    private static final double PULL_RESISTANCE = 2;

    /**
     * Milliseconds the complete state stays visible before refreshComplete scrolls back to the
     * top.
     */
    private static final long SHOW_COMPLETED_TIME = 200;

    /**
     * Offset at which the content rests with the header hidden.
     */
    private static final int START_POSITION = 0;

    private static final int INVALID_POINTER = -1;

    /**
     * Milliseconds for the animation back to START_POSITION.
     */
    private static int SCROLL_TO_TOP_DURATION = 800;

    /**
     * Milliseconds for the animation to the refresh position at totalDragDistance.
     */
    private static int SCROLL_TO_REFRESH_DURATION = 250;

    /**
     * 下拉头部刷新视图
     */
    private View refreshHeaderView;
    /**
     * 内容视图
     */
    protected View contentView;
    /**
     * 上次控件View最高点的top值
     */
    private int lastOffsetTop;
    /**
     * 本次控件View最高点的top值
     */
    private int currentOffsetTop;

    /**
     * 首次按下View的y坐标值
     */
    private float initDownY;

    /**
     * 首次按下View的x坐标值
     */
    private float initDownX;

    /**
     * 上次Touch事件y坐标值
     */
    private float lastMotionY;

    /**
     * Measured header height; compared on each measure to detect size changes.
     */
    private int headerViewHeight;

    /**
     * System touch slop in pixels; horizontal moves beyond it and vertical moves within it do not
     * start a pull.
     */
    private int touchSlop;

    /**
     * 下拉刷新回调
     */
    private OnRefreshListener mRefreshListener;

    /**
     * X of the previous move event, used to decide whether a move is mostly horizontal.
     */
    private float lastMotionX;

    /**
     * Sum of vertical deltas since ACTION_DOWN.
     */
    private float mDistance;

    private float yDiff;

    /**
     * Vertical delta of the current move after DRAG_RATE; its sign gives the drag direction.
     */
    private float offsetY;

    /**
     * Becomes true after the header's first measure; isReady reports it.
     */
    private boolean hasMeasureHeaderView = false;

    /**
     * Offset at which releasing starts a refresh, kept equal to the header height.
     */
    private int totalDragDistance;

    private boolean isEnablePullToRefresh = true;

    /**
     * Set by autoRefreshRunnable; the first non-zero animation step clears it and starts
     * refreshing.
     */
    private boolean isAutoRefresh;

    /**
     * Id of the pointer whose motion drives the drag, or INVALID_POINTER after the gesture ends.
     */
    private int activePointerId;

    private AutoScroll autoScroll;

    /**
     * Latest move event; sendCancelEvent copies it to build the cancel sent to children.
     */
    private MotionEvent lastEvent;

    private int state = STATE_RESET;

    /**
     * Ensures only one cancel is sent to children per gesture; reset on ACTION_DOWN.
     */
    private boolean hasSendCancelEvent;

    /**
     * When false, touches go straight to the default ViewGroup dispatch with no pull handling.
     */
    private boolean enableInternalTouchEvent = true;

    /**
     * True between ACTION_DOWN and UP or CANCEL; moveSpinner enters refreshing only when this is
     * false.
     */
    private boolean isTouch;

    /**
     * Set once vertical travel from the down point exceeds touchSlop; pulling is only considered
     * after that.
     */
    private boolean isBeginDragged;

    /**
     * 主线程Handler
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posted by refreshComplete so the completed header stays visible briefly before scrolling
     * back.
     */
    private Runnable delayToScrollTopRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToWrapper(START_POSITION, SCROLL_TO_TOP_DURATION);
        }
    };

    /**
     * Starts an automatic refresh by animating to the refresh position in the pull state; the
     * refreshing state begins on the first animation step.
     */
    private Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            isAutoRefresh = true;
            changeState(STATE_PULL);
            scrollToWrapper(totalDragDistance, SCROLL_TO_REFRESH_DURATION);
        }
    };

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParameter(context);
    }

    public EasyRefreshLayout(Context context) {
        this(context, null);
    }

    /**
     * Reads the scaled touch slop once; the drag checks in dispatchTouchEventInternal compare
     * against it.
     */
    private void initParameter(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Replaces the header: null or the current header is ignored, the old one is removed, and
     * default full-width, wrap-height params are set when none exist.
     */
    public void setRefreshHeadView(View refreshHeaderView) {
        if (refreshHeaderView == null) return;
        if (refreshHeaderView == this.refreshHeaderView) return;
        removeView(this.refreshHeaderView);
        if (refreshHeaderView.getLayoutParams() == null) {
            refreshHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                    .WRAP_CONTENT));
        }
        this.refreshHeaderView = refreshHeaderView;
        addView(this.refreshHeaderView);
    }

    /**
     * 测量内容视图和头部视图
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content child is found lazily because children may be added after construction.
        if (contentView == null) {
            initContentView();
        }
        //没有内容视图
        if (contentView == null) return;
        // The content fills the padded area exactly; the header is measured with the parent's
        // specs and keeps its own height.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec
                (height, MeasureSpec.EXACTLY));
        if (refreshHeaderView != null) {
            measureChild(refreshHeaderView, widthMeasureSpec, heightMeasureSpec);
            final int h = refreshHeaderView.getMeasuredHeight();
            //头部高度首次测量或发生变化时更新拖动距离
            if (!hasMeasureHeaderView || h != headerViewHeight) {
                if (headerViewHeight != 0 && currentOffsetTop != 0) {
                    //已有偏移时按高度差调整位置
                    moveSpinner(h - headerViewHeight);
                }
                hasMeasureHeaderView = true;
                headerViewHeight = h;
                totalDragDistance = headerViewHeight;
            }
        }
    }

    /**
     * True once the header has been measured, so totalDragDistance is known.
     */
    public boolean isReady() {
        return hasMeasureHeaderView;
    }

    /**
     * Takes the first child that is not the header as the content view.
     */
    private void initContentView() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!child.equals(refreshHeaderView)) {
                    contentView = child;
                    break;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        if (getChildCount() == 0) return;
        if (contentView == null) initContentView();
        if (contentView == null) return;
        final View child = contentView;
        final int childLeft = getPaddingLeft();
        // The offset pushes the content down, so the revealed header occupies the gap.
        final int childTop = getPaddingTop() + currentOffsetTop;
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        //将contentView布局到ParentLayout
        child.layout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);
        if (refreshHeaderView != null) {
            final int refreshWidth = refreshHeaderView.getMeasuredWidth();
            //将头部视图布局到内容视图上方
            refreshHeaderView.layout((width / 2 - refreshWidth / 2), -headerViewHeight + currentOffsetTop, (width / 2 +
                    refreshWidth / 2), currentOffsetTop);
        }
    }

    /**
     * Switches the custom pull handling on or off without removing the view.
     */
    public void enableInternalDispatchEvent(boolean enableInternal) {
        enableInternalTouchEvent = enableInternal;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException or NullPointerException during dispatch ends up reporting
        // the event as unhandled.
        try {
            return dispatchTouchEventInternal(ev);
        } catch (IllegalArgumentException ignore) {
        } catch (NullPointerException ignore) {

        }
        return false;
    }

    private boolean dispatchTouchEventInternal(MotionEvent ev) {
        if (contentView == null || !enableInternalTouchEvent) return super.dispatchTouchEvent(ev);

        final int action = ev.getActionMasked();

        switch (action) {
            // Resets per-gesture state, halts any running animation or pending scroll-back or
            // auto-refresh, then returns true so the rest of the gesture reaches this layout.
            case MotionEvent.ACTION_DOWN:
                mDistance = 0f;
                activePointerId = ev.getPointerId(0);
                isTouch = true;
                hasSendCancelEvent = false;
                isBeginDragged = false;
                lastOffsetTop = currentOffsetTop;
                currentOffsetTop = contentView.getTop();
                initDownX = lastMotionX = ev.getX(0);
                initDownY = lastMotionY = ev.getY(0);
                stopScroll();
                handler.removeCallbacks(delayToScrollTopRunnable);
                handler.removeCallbacks(autoRefreshRunnable);
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == INVALID_POINTER) return super.dispatchTouchEvent(ev);
                final int pointerCurrIndex = ev.findPointerIndex(activePointerId);
                // The active pointer may be missing from this event; default dispatch is used
                // then.
                if (pointerCurrIndex < 0) return super.dispatchTouchEvent(ev);
                stopScroll();
                lastEvent = ev;
                final float x = ev.getX(pointerCurrIndex);
                final float y = ev.getY(pointerCurrIndex);
                final float xDiff = x - lastMotionX;
                yDiff = y - lastMotionY;
                mDistance += yDiff;
                offsetY = DRAG_RATE * yDiff;

                lastMotionX = x;
                lastMotionY = y;
                // A mainly horizontal move, or one beyond slop sideways, is left to the children.
                if (Math.abs(xDiff) > touchSlop || Math.abs(xDiff) > Math.abs(yDiff)) {
                    break;
                }

                if (!isBeginDragged && Math.abs(y - initDownY) > touchSlop) {
                    isBeginDragged = true;
                }

                if (isBeginDragged) {
                    final boolean towardDown = offsetY > 0;

                    final boolean notScrollableUp = !canChildScrollUp();
                    final boolean notScrollableDown = !towardDown;
                    // A positive offset means the header is partly shown, so an upward drag can
                    // shrink it even when the child could scroll.
                    final boolean hasContentToRefresh = currentOffsetTop > 0;
                    if ((towardDown && notScrollableUp) || (notScrollableDown && hasContentToRefresh)) {
                        moveSpinner(offsetY);
                        // Consumed here, so the child does not also scroll for this move.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger takes over the drag, and tracking restarts from its position to
                // avoid a jump.
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                if (pointerIndex < 0) return super.dispatchTouchEvent(ev);
                lastMotionX = ev.getX(pointerIndex);
                lastMotionY = ev.getY(pointerIndex);
                activePointerId = ev.getPointerId(pointerIndex);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                // After a possible switch of the active pointer, the reference coordinates are
                // taken from it.
                final int pointerIndexUp = ev.findPointerIndex(activePointerId);
                if (pointerIndexUp < 0) return super.dispatchTouchEvent(ev);
                lastMotionY = ev.getY(pointerIndexUp);
                lastMotionX = ev.getX(pointerIndexUp);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a displaced content needs settling; at offset 0 nothing is animated.
                if (currentOffsetTop > 0) {
                    finishSpinner();
                }
                isTouch = false;
                activePointerId = INVALID_POINTER;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * When the lifted finger was the active one, control passes to index 1 if it was index 0, else
     * index 0.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionY = ev.getY(newPointerIndex);
            lastMotionX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Applies a signed delta to the offset, clamped at 0, and runs the state transitions triggered
     * by crossing 0 or totalDragDistance before notifying the header.
     */
    private void moveSpinner(float offset) {
        if (!isEnablePullToRefresh) return;
        int change = Math.round(offset);
        if (change == 0) return;
        //若正在下拉并且即将改变偏移量，发送cancel事件
        if (!hasSendCancelEvent && isTouch && currentOffsetTop > 0) {
            sendCancelEvent();
            hasSendCancelEvent = true;
        }
        int topPosition = Math.max(0, currentOffsetTop + change);
        int newOffset = topPosition - currentOffsetTop;
        // Downward moves are damped past totalDragDistance. Example with distance 100, offset 150
        // and change 10: overScrollTop is 0.6, the factor is 1 - (0.6 - 0.09) = 0.49, so the move
        // is 4. Below 100 the factor is 1; from 300 on it is 0.
        if (newOffset > 0) {
            final float toMoveTop = topPosition - totalDragDistance;
            final float dragDistance = totalDragDistance;
            double overScrollTop = Math.max(0, Math.min(toMoveTop, (float) PULL_RESISTANCE * dragDistance) / dragDistance);
            newOffset = (int) (newOffset * (1 - (float) (overScrollTop - Math.pow(overScrollTop / PULL_RESISTANCE, 2))));
            topPosition = Math.max(START_POSITION, currentOffsetTop + newOffset);
        }
        //开始滑动，重置->下拉
        if (state == STATE_RESET && currentOffsetTop == START_POSITION && topPosition > 0) {
            changeState(STATE_PULL);
        }
        //开始回滚，下拉、完成->重置
        if (currentOffsetTop > START_POSITION && topPosition <= START_POSITION && (state == STATE_PULL || state ==
                STATE_COMPLETE)) {
            changeState(STATE_RESET);
        }
        // Enters refreshing when an animated return, not a finger, crosses totalDragDistance; the
        // offset is corrected to land there exactly. Example: offset 120 and target 95 give -25 +
        // 5 = -20, ending at 100.
        if (state == STATE_PULL && !isTouch && currentOffsetTop > totalDragDistance && topPosition <=
                totalDragDistance) {
            stopScroll();
            changeState(STATE_REFRESHING);
            if (mRefreshListener != null) mRefreshListener.onRefreshing();
            newOffset += totalDragDistance - topPosition;
        }
        setTargetOffsetTopAndBottom(newOffset);
        if (refreshHeaderView != null && refreshHeaderView instanceof IRefreshHeader) {
            IRefreshHeader refreshHeader = (IRefreshHeader) refreshHeaderView;
            refreshHeader.onPositionChange(currentOffsetTop, lastOffsetTop, totalDragDistance, isTouch, state);
        }
    }

    /**
     * On release: a refreshing layout above the refresh position returns to it, one at or below
     * stays put, and any other state goes back to the top.
     */
    private void finishSpinner() {
        if (state == STATE_REFRESHING) {
            if (currentOffsetTop > totalDragDistance) {
                scrollToWrapper(totalDragDistance, SCROLL_TO_REFRESH_DURATION);
            }
        } else {
            scrollToWrapper(START_POSITION, SCROLL_TO_TOP_DURATION);
        }
    }

    /**
     * Tells whether the content can still scroll toward its top; below API 14, list views are
     * checked by first visible position and first child top.
     */
    protected boolean canChildScrollUp() {
        if (Build.VERSION.SDK_INT < 14) {
            if (contentView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) contentView;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(contentView, -1) || contentView.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(contentView, -1);
        }
    }

    /**
     * Moves content and header by the same amount and then reads the new offset from the content's
     * top.
     */
    private void setTargetOffsetTopAndBottom(int offset) {
        if (offset == 0) return;
        contentView.offsetTopAndBottom(offset);
        if (refreshHeaderView != null) refreshHeaderView.offsetTopAndBottom(offset);
        lastOffsetTop = currentOffsetTop;
        currentOffsetTop = contentView.getTop();
        postInvalidate();
    }

    /**
     * Sends a copy of the last move event, turned into ACTION_CANCEL, to the children through the
     * default dispatch.
     */
    private void sendCancelEvent() {
        if (lastEvent == null) return;
        MotionEvent last = MotionEvent.obtain(lastEvent);
        last.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(last);
        last.recycle();
    }

    /**
     * Stores the state and forwards it to the header only when that header implements
     * IRefreshHeader.
     */
    private void changeState(int state) {
        this.state = state;
        IRefreshHeader refreshHeader = null;
        if (refreshHeaderView != null && refreshHeaderView instanceof IRefreshHeader) {
            refreshHeader = (IRefreshHeader) refreshHeaderView;
        }

        if (refreshHeader != null) {
            switch (state) {
                case STATE_RESET:
                    refreshHeader.reset();
                    break;
                case STATE_PULL:
                    refreshHeader.pull();
                    break;
                case STATE_REFRESHING:
                    refreshHeader.refreshing();
                    break;
                case STATE_COMPLETE:
                    refreshHeader.complete();
                    break;
            }
        }
    }

    /**
     * Called by the client when refreshing ends: at rest it goes straight to reset; while the
     * finger is down it waits for the release to scroll back; otherwise it scrolls back after
     * SHOW_COMPLETED_TIME.
     */
    public void refreshComplete() {
        changeState(STATE_COMPLETE);
        if (currentOffsetTop == START_POSITION) {
            changeState(STATE_RESET);
        } else {
            if (isTouch) return;
            handler.postDelayed(delayToScrollTopRunnable, SHOW_COMPLETED_TIME);
        }
    }

    public void autoRefresh() {
        autoRefresh(500);
    }

    /**
     * 自动刷新
     * @param delay 延迟刷新的时间
     */
    public void autoRefresh(long delay) {
        //重置状态，如果进入下拉、刷新、完成状态，直接返回
        if (state != STATE_RESET) return;
        // Any prior pending run is not cancelled here; ACTION_DOWN removes pending runs.
        handler.postDelayed(autoRefreshRunnable, delay);
    }

    @Override
    public void viewRefresh() {
        // Auto-refresh with no delay.
        autoRefresh(0L);
    }

    @Override
    public void viewRefreshComplete() {
        refreshComplete();
    }

    @Override
    public void updateNightMode(boolean isNight) {
        setBackgroundResource(isNight ? R.color.refresh_bg_night_color : R.color.refresh_bg_color);
    }

    /**
     * Only an auto-refresh, on an animation step rather than at the finish, moves to refreshing
     * and calls the listener.
     */
    private void onScrollFinish(boolean scrollFinished) {
        if (isAutoRefresh && !scrollFinished) {
            isAutoRefresh = false;
            changeState(STATE_REFRESHING);
            if (mRefreshListener != null) {
                mRefreshListener.onRefreshing();
            }
            finishSpinner();
        }
    }

    /**
     * Null is ignored; clearRefreshListener is the way to remove the listener.
     */
    public void setOnRefreshListener(OnRefreshListener mRefreshListener) {
        if (mRefreshListener == null) return;
        this.mRefreshListener = mRefreshListener;
    }

    /**
     * Also drops the header reference; the header stays a child but is no longer measured,
     * positioned or notified.
     */
    public void clearRefreshListener() {
        mRefreshListener = null;
        refreshHeaderView = null;
    }

    public boolean isEnablePullToRefresh() {
        return isEnablePullToRefresh;
    }

    public void setEnablePullToRefresh(boolean isEnablePullToRefresh) {
        this.isEnablePullToRefresh = isEnablePullToRefresh;
    }

    /**
     * Animates when attached; when already at the target it switches to reset. Without AutoScroll
     * the offset jumps at once.
     */
    private void scrollToWrapper(int offset, int duration) {
        if (autoScroll != null) {
            if (!autoScroll.scrollTo(offset, duration)) {
                changeState(STATE_RESET);
            }
        } else {
            moveSpinner((float) offset - currentOffsetTop);
        }
    }

    private void stopScroll() {
        if (autoScroll != null) autoScroll.stop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh AutoScroll, with its own Timer thread, is created on each attach.
        autoScroll = new AutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation and the Timer thread so no ticks reach the view after detach.
        if (autoScroll != null) {
            autoScroll.stop();
            autoScroll.cancelTimer();
            autoScroll = null;
        }
    }

    public interface OnRefreshListener {
        /**
         * 刷新中
         */
        void onRefreshing();
    }

    /**
     * Drives animated offsets. A Timer thread posts a Scroller sample to the main handler every 15
     * ms, where per-tick deltas are computed and moveSpinner applies them.
     */
    private class AutoScroll implements Runnable {
        private Scroller scroller;
        private int lastY;
        private Timer mTimer;
        private TimerTask mTimerTask;
        private ScrollRunnable mScrollRunnable;
        private Runnable mFinishRunnable = new Runnable() {
            @Override
            public void run() {
                if (isScrollFinished()) {
                    stop();
                    onScrollFinish(true);
                }
            }
        };

        /**
         * One Scroller and one Timer per instance; cancelTimer ends the Timer for good.
         */
        public AutoScroll() {
            scroller = new Scroller(getContext());
            mTimer = new Timer();
        }

        /**
         * Runs on the main thread each tick; converts the Scroller's absolute position into a
         * delta since the previous tick and posts it for moveSpinner.
         */
        @Override
        public void run() {
            if (mTimer == null) return;
            if (!isScrollFinished()) {
                int currentY = scroller.getCurrY();
                int dy = currentY - lastY;
                lastY = currentY;
                mScrollRunnable = new ScrollRunnable(dy);
                handler.post(mScrollRunnable);
            } else {
                handler.post(mFinishRunnable);
            }
        }

        private boolean isScrollFinished() {
            // computeScrollOffset also advances the Scroller to the current time, so each call
            // samples a new position.
            return !scroller.computeScrollOffset() || scroller.isFinished();
        }

        /**
         * The Scroller runs from 0 to the relative distance, and the deltas summed per tick add up
         * to it; returns false without animating when already at the target.
         */
        public boolean scrollTo(int offset, int duration) {
            int y = offset - currentOffsetTop;
            stop();
            if (y == 0) return false;
            scroller.startScroll(0, 0, 0, y, duration);
            post(duration);
            return true;
        }

        /**
         * Ticks start immediately and repeat every 15 ms on the Timer thread, each posted to the
         * main handler.
         */
        private void post(int duration) {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(AutoScroll.this);
                    }
                };
                mTimer.schedule(mTimerTask, 0, 15);
            }
        }

        private void stop() {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            EasyRefreshLayout.this.removeCallbacks(this);

            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            // Zeroed so the next scroll, which starts at 0, gets correct deltas.
            lastY = 0;
        }

        /**
         * After the Timer is cancelled, last scroll and finish runnables are posted; each one
         * checks whether the Scroller has finished before acting.
         */
        private void cancelTimer() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mScrollRunnable != null) {
                handler.post(mScrollRunnable);
            }
            handler.post(mFinishRunnable);
        }

        /**
         * One tick's movement, applied on the main thread.
         */
        private class ScrollRunnable implements Runnable {

            int offset = 0;

            public ScrollRunnable(int offset) {
                this.offset = offset;
            }

            @Override
            public void run() {
                if (isScrollFinished()) return;
                moveSpinner(offset);

                // A non-zero step lets a pending auto-refresh switch to refreshing.
                if (offset != 0) {
                    onScrollFinish(false);
                }

            }
        }
    }
}

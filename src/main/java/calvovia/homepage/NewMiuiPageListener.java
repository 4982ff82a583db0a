/*
 * Wraps another OnPageChangeListener and holds back onPageSelected until the pager's scroll state
 * is idle, delivering it then. Scroll offsets and state changes pass straight through. Only the
 * last position selected during one scroll is kept, so the delegate sees at most one selection
 * each time the pager settles.
 */
package calvovia.homepage;

import android.support.v4.view.ViewPager;

public class NewMiuiPageListener implements ViewPager.OnPageChangeListener {

    public static final boolean DEBUG = false;
    private static final int INVALID_POSITION = -1;
    public static final String TAG = "NewMiuiPageListener";
    /**
     * -1 means no selection is waiting.
     */
    private int mPendingPosition = INVALID_POSITION;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    /**
     * Starts idle, so a selection made before any scroll is delivered at once.
     */
    private int mState = ViewPager.SCROLL_STATE_IDLE;

    public NewMiuiPageListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (isStateIdle()) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(position);
            }
            resetPendingPosition();
        } else {
            // Deliver the selection once scrolling has settled.
            mPendingPosition = position;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The state is stored and forwarded before the pending selection, so the delegate handles
        // the idle state change first and the selection after it.
        mState = state;
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
        if (isStateIdle()) {
            if (mPendingPosition != INVALID_POSITION) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(mPendingPosition);
                }
                resetPendingPosition();
            }
        }
    }

    private void resetPendingPosition() {
        mPendingPosition = INVALID_POSITION;
    }

    private boolean isStateIdle() {
        return mState == ViewPager.SCROLL_STATE_IDLE;
    }
}

/*
 * Wraps another page-change listener and holds back page selections that arrive mid-scroll,
 * delivering the latest one once the scroll state returns to idle. Scroll offsets and state
 * changes pass straight through.
 */
package miui.globalbrowser.homepage;

import android.support.v4.view.ViewPager;

public class NewMiuiPageListener implements ViewPager.OnPageChangeListener {

    /**
     * -1 means nothing is pending. Only the last selection made during a scroll is kept.
     */
    private int mPendingPosition = -1;
    private int mState = ViewPager.SCROLL_STATE_IDLE;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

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
            // For example, selecting page 1 while settling stores 1, and a later selection before
            // idle overwrites it.
            mPendingPosition = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mState = state;
        if (mOnPageChangeListener != null) {
            // The state is forwarded before the pending selection, so the wrapped listener sees
            // IDLE first and then onPageSelected with the stored page.
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }

        if (isStateIdle() && mPendingPosition != -1) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(mPendingPosition);
            }
            resetPendingPosition();
        }
    }

    private void resetPendingPosition() {
        mPendingPosition = -1;
    }

    private boolean isStateIdle() {
        return mState == ViewPager.SCROLL_STATE_IDLE;
    }
}

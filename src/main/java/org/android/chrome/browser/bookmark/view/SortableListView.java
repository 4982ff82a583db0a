package org.android.chrome.browser.bookmark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows are moved by dragging their handle: a touch on a handle (see
 * getListenerForStartingSort) picks the row up, the row under the finger is the target, and
 * lifting the finger on another row reports the move to the OnOrderChangedListener.
 */
public class SortableListView extends ListView {

    public interface OnOrderChangedListener {
        void OnOrderChanged(int fromPosition, int toPosition);
    }

    private static final float DRAGGED_ALPHA = 0.5f;

    private OnOrderChangedListener mOnOrderChangedListener;
    private int mFromPosition = INVALID_POSITION;
    private int mToPosition = INVALID_POSITION;

    private final OnTouchListener mStartSortListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            int position = getPositionForView(v);
            if (position == INVALID_POSITION) {
                return false;
            }
            mFromPosition = position;
            mToPosition = position;
            invalidateViews();
            return true;
        }
    };

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOrderChangedListener(OnOrderChangedListener listener) {
        mOnOrderChangedListener = listener;
    }

    public View.OnTouchListener getListenerForStartingSort() {
        return mStartSortListener;
    }

    /**
     * Shows a row as picked up while it is being dragged.
     */
    public void bindAnimationToView(View view, int position) {
        view.setAlpha(position == mFromPosition ? DRAGGED_ALPHA : 1f);
    }

    private boolean isSorting() {
        return mFromPosition != INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a handle has picked a row up, the rest of the gesture is the drag's.
        return isSorting() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSorting()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION) {
                    mToPosition = position;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION) {
                    mToPosition = position;
                }
                int from = mFromPosition;
                int to = mToPosition;
                stopSort();
                if (from != to && mOnOrderChangedListener != null) {
                    mOnOrderChangedListener.OnOrderChanged(from, to);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                stopSort();
                break;
            default:
                break;
        }
        return true;
    }

    private void stopSort() {
        mFromPosition = INVALID_POSITION;
        mToPosition = INVALID_POSITION;
        invalidateViews();
    }
}

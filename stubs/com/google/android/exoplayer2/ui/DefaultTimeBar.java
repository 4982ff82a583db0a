// Stand-in for exoplayer-ui's DefaultTimeBar (exoplayer-ui is AndroidX and can't be used here): draws the
// played, buffered and remaining parts of the bar with a scrubber, and reports drags to its listeners.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultTimeBar extends View {

    public interface OnScrubListener {
        void onScrubStart(DefaultTimeBar timeBar, long position);

        void onScrubStop(DefaultTimeBar timeBar, long position, boolean canceled);
    }

    private final Paint mPlayedPaint = new Paint();
    private final Paint mBufferedPaint = new Paint();
    private final Paint mUnplayedPaint = new Paint();
    private Paint scrubberPaint = new Paint();
    private final float mBarHeight;
    private final float mScrubberRadius;
    private final CopyOnWriteArraySet<OnScrubListener> mListeners = new CopyOnWriteArraySet<>();
    private long mDuration;
    private long mPosition;
    private long mBufferedPosition;
    private boolean mScrubbing;
    private long mScrubPosition;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mBarHeight = 4 * density;
        mScrubberRadius = 6 * density;
        mPlayedPaint.setColor(0xFFFFFFFF);
        mBufferedPaint.setColor(0xCCFFFFFF);
        mUnplayedPaint.setColor(0x33FFFFFF);
        scrubberPaint.setColor(0xFFFFFFFF);
        scrubberPaint.setAntiAlias(true);
    }

    public void addListener(OnScrubListener listener) {
        mListeners.add(listener);
    }

    public void setPosition(long position) {
        mPosition = position;
        invalidate();
    }

    public void setBufferedPosition(long bufferedPosition) {
        mBufferedPosition = bufferedPosition;
        invalidate();
    }

    public void setDuration(long duration) {
        mDuration = duration;
        if (mScrubbing && duration <= 0) {
            stopScrubbing(true);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mScrubberRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float left() {
        return getPaddingLeft() + mScrubberRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - mScrubberRadius;
    }

    private float xOf(long position) {
        if (mDuration <= 0) {
            return left();
        }
        float fraction = Math.max(0, Math.min(1, (float) position / mDuration));
        return left() + fraction * (right() - left());
    }

    private long positionOf(float x) {
        float width = right() - left();
        if (width <= 0 || mDuration <= 0) {
            return 0;
        }
        float fraction = Math.max(0, Math.min(1, (x - left()) / width));
        return (long) (fraction * mDuration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float top = centerY - mBarHeight / 2;
        float bottom = centerY + mBarHeight / 2;
        long position = mScrubbing ? mScrubPosition : mPosition;
        canvas.drawRect(left(), top, right(), bottom, mUnplayedPaint);
        canvas.drawRect(left(), top, xOf(Math.max(position, mBufferedPosition)), bottom, mBufferedPaint);
        canvas.drawRect(left(), top, xOf(position), bottom, mPlayedPaint);
        if (mDuration > 0) {
            canvas.drawCircle(xOf(position), centerY, mScrubberRadius, scrubberPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mDuration <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScrubbing = true;
                mScrubPosition = positionOf(event.getX());
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnScrubListener listener : mListeners) {
                    listener.onScrubStart(this, mScrubPosition);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mScrubbing) {
                    mScrubPosition = positionOf(event.getX());
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrubbing) {
                    mScrubPosition = positionOf(event.getX());
                    stopScrubbing(event.getAction() == MotionEvent.ACTION_CANCEL);
                    return true;
                }
                break;
        }
        return false;
    }

    private void stopScrubbing(boolean canceled) {
        mScrubbing = false;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        for (OnScrubListener listener : mListeners) {
            listener.onScrubStop(this, mScrubPosition, canceled);
        }
        invalidate();
    }
}

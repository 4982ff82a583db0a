/*
 * ViewPager whose swipe gestures can be turned off: it intercepts touches only after
 * setAvailableScrollX(true), and before that children receive every touch.
 */
package calvovia.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptScrollViewPager extends ViewPager {
    private boolean mAvailableScrollX;

    public InterceptScrollViewPager(Context context) {
        this(context, null);
    }

    public InterceptScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // An IllegalArgumentException from the pager's intercept is printed and treated as not
            // intercepting.
            return mAvailableScrollX && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setAvailableScrollX(boolean availableScrollX) {
        this.mAvailableScrollX = availableScrollX;
    }
}

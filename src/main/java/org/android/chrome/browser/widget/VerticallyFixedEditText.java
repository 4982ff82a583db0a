package org.android.chrome.browser.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText whose vertical scroll position only changes while a point is
 * being brought into view (bringPointIntoView()); any other scrollTo() call
 * keeps the current vertical scroll position.
 */
public class VerticallyFixedEditText extends AppCompatEditText {

    /**
     * True only while super.bringPointIntoView() runs; scrollTo() checks it to decide whether a
     * vertical change is allowed.
     */
    private boolean mBringingPointIntoView = false;

    /**
     * Constructor used when inflating from XML.
     */
    public VerticallyFixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bringPointIntoView(int offset) {
        boolean ret;
        try {
            mBringingPointIntoView = true;
            ret = super.bringPointIntoView(offset);
        } finally {
            // Reset in finally so an exception cannot leave the flag set and let every later
            // scrollTo() change the vertical position.
            mBringingPointIntoView = false;
        }
        return ret;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (!mBringingPointIntoView) {
            // Any other caller's y is replaced by the current scroll, so only x can change.
            y = getScrollY();
        }
        super.scrollTo(x, y);
    }

}

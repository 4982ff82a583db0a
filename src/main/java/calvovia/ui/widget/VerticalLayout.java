/*
 * Vertical LinearLayout that records the height it was offered in its last measure pass so callers
 * can read it.
 */
package calvovia.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class VerticalLayout extends LinearLayout {
    private int preMeasureHeight=0;
    public VerticalLayout(@NonNull  Context context) {
        super(context);
    }

    public VerticalLayout(@NonNull  Context context, @Nullable  AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalLayout(@NonNull  Context context, @Nullable  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Saved before measuring; this is the size from the parent's spec, whatever the mode, not
        // the measured result.
        preMeasureHeight=MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getPreMeasureHeight() {
        return preMeasureHeight;
    }
}

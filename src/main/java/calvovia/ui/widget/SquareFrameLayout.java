/*
 * FrameLayout made square by measuring with the width spec for both dimensions, so its height
 * follows its width.
 */
package calvovia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(@NonNull  Context context) {
        super(context);
    }

    public SquareFrameLayout(@NonNull  Context context, @Nullable  AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(@NonNull  Context context, @Nullable  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec goes in for the height as well, so the height follows the width.
        super.onMeasure(widthMeasureSpec,widthMeasureSpec);
    }
}

/*
 * Sizes itself and every child to a 16:9 box derived from the available width, ignoring the height
 * it is offered.
 */
package calvovia.exo.player;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 视频区域容器，使用其包裹视频区域，总是以16:9的比例显示视频区域
 */
public class PlayViewSmallScreenContainer extends FrameLayout {

    public PlayViewSmallScreenContainer(@NonNull Context context) {
        super(context);
    }

    public PlayViewSmallScreenContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayViewSmallScreenContainer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width size is read; its mode and the whole height spec are ignored. Example:
        // 1080 px wide gives 1080 * 9 / 16.0 = 607.5, truncated to 607.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = (int) (w * 9 / 16.0f);
        int count = getChildCount();
        // Each child is measured with exact specs for the same w by h box.
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view != null) {
                view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            }
        }
        // super.onMeasure is not called; the measured size is set directly.
        setMeasuredDimension(w, h);
    }
}

/*
 * Draws a small anti-aliased red dot: a circle of radius 3 dp centred 4 dp from the left and top,
 * so it spans 1 dp to 7 dp on each axis. Sizes are converted to pixels on every draw through
 * DisplayUtil.dp2px, and the dot is painted before the base View's own drawing.
 */
package org.android.chrome.browser.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import calvovia.common.util.DisplayUtil;

/**
 * 绘制红色小圆点的视图
 *
 */
public class MenuWindowDrawCircleView extends View {

    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * 绘图对象
     */
    private final Paint paint;

    /**
     * 构造函数
     *
     * @param context
     */
    public MenuWindowDrawCircleView(Context context) {
        // Delegates so the paint is set up in one place.
        this(context, null);
    }

    /**
     * 构造函数，带attribute集合
     *
     * @param context
     * @param attrs
     */
    public MenuWindowDrawCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * 重绘方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int radius = (int) DisplayUtil.dp2px(3);
        int centerX = (int) DisplayUtil.dp2px(4);
        int centerY = (int) DisplayUtil.dp2px(4);
        paint.setColor(Color.RED);
        canvas.drawCircle(centerX, centerY, radius, paint);
        super.onDraw(canvas);
    }

}

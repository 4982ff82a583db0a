package calvovia.common.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched to the bounds with its corners rounded by radius pixels.
 */
public class RoundedDrawable extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mPaint;
    private final BitmapShader mShader;
    private final RectF mRect = new RectF();
    private final Matrix mMatrix = new Matrix();
    private final float mRadius;

    public RoundedDrawable(Bitmap bitmap, int radius) {
        mBitmap = bitmap;
        mRadius = radius;
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaint.setShader(mShader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRect.set(bounds);
        mMatrix.setScale(bounds.width() / (float) mBitmap.getWidth(),
                bounds.height() / (float) mBitmap.getHeight());
        mMatrix.postTranslate(bounds.left, bounds.top);
        mShader.setLocalMatrix(mMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

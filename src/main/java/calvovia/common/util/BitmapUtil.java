package calvovia.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

    /**
     * Draws the bitmap scaled to width x height over bgColor, clipped to corners of radius pixels;
     * transparent parts of the bitmap show bgColor. With recycle the source is recycled.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int width, int height, int radius, int bgColor,
            boolean recycle) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF bounds = new RectF(0, 0, width, height);
        paint.setColor(bgColor);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        // SRC_ATOP keeps the bitmap only where the rounded background was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, width, height), paint);
        if (recycle && bitmap != output) {
            bitmap.recycle();
        }
        return output;
    }
}

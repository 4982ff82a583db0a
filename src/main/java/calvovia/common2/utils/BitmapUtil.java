/*
 * Builds colored icons whose shape comes from a source bitmap's alpha. toRoundCorner paints a
 * color fill masked by the source. createIcon applies it to a resource image with a corner radius
 * of 0, then draws a white center disc and a centered sub-bitmap on top.
 */
package calvovia.common2.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

    /**
     * Returns a new mutable ARGB_8888 bitmap the same size as the input, so createIcon can draw on
     * the result; a radius of 0 gives a plain rectangle.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels, int color) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int _color = color;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectf = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(_color);
        canvas.drawRoundRect(rectf, roundPx, roundPx, paint);
        // DST_IN keeps the rounded fill already on the canvas and scales its alpha by the source's
        // alpha, so the source's transparent areas stay transparent but its own colors are not
        // copied.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap createBitmap(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    public static Bitmap createIcon(Resources res, int resId, int color, Bitmap sub) {
        Bitmap user_logo = toRoundCorner(createBitmap(res, resId), 0, color);
        Canvas canvas = new Canvas(user_logo);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // The disc radius is a third of the width, and small subs are scaled to a square 30% of
        // the width. For a 100 px logo, a 20x20 sub becomes 30x30, a 50x40 sub is kept, and a
        // 120x80 sub is stretched to the full logo size. This keeps the centering offsets below
        // non-negative.
        int _size = user_logo.getWidth() * 3 / 10;
        int _inner = user_logo.getWidth() * 1 / 3;
        if (sub.getWidth() > _inner || sub.getHeight() > _inner) {
            if (sub.getWidth() > user_logo.getWidth() || sub.getHeight() > user_logo.getHeight()) {
                sub = Bitmap.createScaledBitmap(sub, user_logo.getWidth(), user_logo.getHeight(), true);
            }
        } else {
            sub = Bitmap.createScaledBitmap(sub, _size, _size, true);
        }

        canvas.save();
        //TODO:圆心，半径参数化
        canvas.drawCircle(user_logo.getWidth() >> 1, user_logo.getHeight() >> 1, _inner, paint);
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(sub, (user_logo.getWidth() - sub.getWidth()) >> 1, (user_logo.getHeight() - sub.getHeight()) >> 1, paint);
        canvas.restore();
        return user_logo;
    }
}

/*
 * Glide bitmap transformation that paints the source into a bitmap of exactly the requested output
 * size, masked to a rounded rectangle whose corner radius is fixed for each instance. The source
 * is not scaled: the shader draws it from the top-left at its own pixel size, and the clamp mode
 * repeats its edge pixels wherever the output is larger. The radius is part of the disk cache key,
 * so instances with different radii cache separately.
 */
package calvovia.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * Description: 自定义圆角图片的转换方式，也是通过{@link BitmapPool }及{@link Transformation}来实现
 */

public class CropRoundTransformation implements Transformation<Bitmap> {

    /**
     * This ID and the corner radius go into the disk cache key.
     */
    private static final String ID = "calvovia.common.img.CropRoundTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    private BitmapPool mBitmapPool;

    private static final int DEFAULT_RADIUS = 20;

    /**
     * The radius of the corners in pixels.
     */
    private float mCornerRadius;


    public CropRoundTransformation(BitmapPool bitmapPool, float cornerRadius) {
        mBitmapPool = bitmapPool;
        // A zero or negative radius becomes DEFAULT_RADIUS, so new CropRoundTransformation(pool,
        // 0) rounds the corners by 20 pixels.
        mCornerRadius = cornerRadius <= 0 ? DEFAULT_RADIUS : cornerRadius;
    }

    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        Bitmap result = mBitmapPool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        RectF rect = new RectF();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setAntiAlias(true);
        paint.setShader(shader);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        rect.set(0, 0, outWidth, outHeight);
        canvas.drawRoundRect(rect, mCornerRadius, mCornerRadius, paint);

        return BitmapResource.obtain(result, mBitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // String.valueOf on a float adds a decimal, so radius 12 is hashed as the text 12.0 after
        // the ID bytes.
        messageDigest.update(String.valueOf(mCornerRadius).getBytes(CHARSET));
    }

}

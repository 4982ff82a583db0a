/*
 * Glide bitmap transformation that draws the source into an outWidth by outHeight bitmap with
 * rounded corners. The source is not scaled: the shader paints it at its own size from the
 * top-left, and CLAMP stretches its edge pixels over any part of the output it does not reach. The
 * rectangle and paint are instance fields reused by every transform call, so each call overwrites
 * their state. The disk cache key mixes in the corner radius, so different radii are cached
 * separately.
 */
package miui.globalbrowser.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CropRoundTransformation implements Transformation<Bitmap> {

    private BitmapPool mBitmapPool;
    private float mCornerRadius;
    
    public CropRoundTransformation(BitmapPool bitmapPool, float cornerRadius) {
    	mBitmapPool = bitmapPool;
        // Non-positive radii fall back to 20: 0 or -5 become 20, while 8 stays 8.
        mCornerRadius = cornerRadius <= 0 ? 20F : cornerRadius;
    }
    
    private final RectF mRect = new RectF();
    private Paint paint = new Paint();

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        Bitmap result = mBitmapPool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);

        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint.setAntiAlias(true);
        paint.setShader(shader);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // The rounded rectangle spans the whole output, so only the four corner areas are left
        // unpainted.
        mRect.set(0, 0, outWidth, outHeight);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, paint);

        return BitmapResource.obtain(result, mBitmapPool);
    }

    @Override 
    public void updateDiskCacheKey(MessageDigest messageDigest) { 
    	messageDigest.update(ID_BYTES);
    	// ByteBuffer writes the float as 4 big-endian bytes, so any change in radius changes the
    	// key.
    	messageDigest.update(ByteBuffer.allocate(4).putFloat(mCornerRadius).array());
    }
    
    /**
     * The key holds the name bytes followed by the bytes of mCornerRadius.
     */
    private static final byte[] ID_BYTES = "miui.globalbrowser.common.img.CropRoundTransformation"
            .getBytes(CHARSET);
}

/*
 * Glide bitmap transformation that cuts the largest centered square from the source and paints it
 * as an anti-aliased circle into a pooled or newly allocated bitmap. The output side is the
 * source's shorter side, so outWidth and outHeight are ignored. The result is wrapped so Glide can
 * return it to the same pool when released. The disk cache key is a fixed byte string that every
 * instance shares.
 */
package miui.globalbrowser.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class CropCircleTransformation implements Transformation<Bitmap> {
	private BitmapPool mBitmapPool;
	
    public CropCircleTransformation(BitmapPool bitmapPool) {
    	mBitmapPool = bitmapPool;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int size = Math.min(source.getWidth(), source.getHeight());

        // Offsets of the centered square: a 200x100 source gives size 100, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // The pool may have no bitmap of this size and config and return null, in which case a
        // fresh one is allocated.
        Bitmap result = mBitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            // Shifting the shader by the negative offsets makes canvas point (0,0) sample source
            // point (x,y). With x 50, the circle covers source columns 50 to 150.
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // With size 100 the circle is centered at (50,50) with radius 50, touching all four edges
        // of the square result.
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        return BitmapResource.obtain(result, mBitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    	messageDigest.update(ID_BYTES);
    }
    
    /**
     * CHARSET comes from Glide's Key interface, which Transformation extends.
     */
    private static final byte[] ID_BYTES = "miui.globalbrowser.common.util.img.CropCircleTransformation"
    		.getBytes(CHARSET);
}

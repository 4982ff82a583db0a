package calvovia.common.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import calvovia.common.network.RetrofitHelper;
import calvovia.common.threadpool.BackgroundHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Fetches an image (http(s) or data: URL) and makes it the home-screen wallpaper, off the main
 * thread. Images much larger than the wallpaper are decoded scaled down.
 */
public class WallpaperHandler {
    private static final String TAG = "WallpaperHandler";

    private final Context mContext;
    private final String mImageUrl;

    public WallpaperHandler(Activity activity, String imageUrl) {
        mContext = activity.getApplicationContext();
        mImageUrl = imageUrl;
    }

    public void setWallpaper() {
        BackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = loadBitmap();
                    if (bitmap == null) {
                        LogUtil.w(TAG, "no image at " + mImageUrl);
                        return;
                    }
                    WallpaperManager.getInstance(mContext).setBitmap(bitmap);
                } catch (IOException | RuntimeException e) {
                    LogUtil.e(TAG, "setWallpaper failed: " + mImageUrl, e);
                }
            }
        });
    }

    private Bitmap loadBitmap() throws IOException {
        byte[] data;
        if (DataUri.isDataUri(mImageUrl)) {
            data = new DataUri(mImageUrl).getData();
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!RetrofitHelper.downloadFileSync(mImageUrl, out)) {
                return null;
            }
            data = out.toByteArray();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        WallpaperManager wm = WallpaperManager.getInstance(mContext);
        // Without a wish of the launcher, the screen size is the target.
        int maxWidth = wm.getDesiredMinimumWidth() > 0 ? wm.getDesiredMinimumWidth() : DisplayUtil.getMetrics().widthPixels;
        int maxHeight = wm.getDesiredMinimumHeight() > 0 ? wm.getDesiredMinimumHeight() : DisplayUtil.getMetrics().heightPixels;
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}

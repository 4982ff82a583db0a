/*
 * Loads a named file from the app's assets and decodes it into a Bitmap, closing the asset stream
 * whether or not decoding succeeds.
 */
package calvovia.homepage.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class NewHomeFileUtils {

    /**
     * Returns null if the asset can't be opened. Otherwise it returns whatever BitmapFactory
     * decodes, which may be null.
     */
    public static Bitmap getBitmapFromAsset(Context context,
                                            String strName) {
        AssetManager assetManager = context.getAssets();

        InputStream is = null;
        try {
            is = assetManager.open(strName);
        } catch (IOException e) {
            // No stream was opened, so there is nothing to close.
            return null;
        }

        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            // Runs even if decoding throws, so the stream is always released. A failed close is
            // ignored so it cannot discard a bitmap that was already decoded.
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        return bitmap;
    }
}

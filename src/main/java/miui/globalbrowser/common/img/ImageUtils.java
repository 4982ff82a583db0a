/*
 * Wraps Glide for loading images from URLs, either into views or as bitmaps. displayImage builds
 * RequestOptions with an 8 second timeout, optional placeholder and error drawables, and an
 * optional applier. The applier adds a circle or rounded-corner transformation bound to the app's
 * Glide bitmap pool. displayImage then starts the load into the ImageView. The display helpers
 * differ only in which applier and resource ids they pass. The loadImageSync methods instead block
 * the caller until a Bitmap is decoded.
 */
package miui.globalbrowser.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.ExecutionException;

public class ImageUtils {
    /**
     * The circle applier holds no state, so one shared instance serves every call.
     */
    private static final CircleOptionsApplier CIRCLE_OPTIONS_APPLIER
            = new CircleOptionsApplier();

    /**
     * Each subclass returns the options with its own transformation added, built with the pool it
     * is given.
     */
    private static abstract class OptionsApplier {

        abstract RequestOptions apply(BitmapPool bitmapPool, RequestOptions options);
    }

    public static class CircleOptionsApplier extends OptionsApplier {

        @Override
        RequestOptions apply(BitmapPool bitmapPool, RequestOptions options) {
            return options.transform(new CropCircleTransformation(bitmapPool));
        }
    }

    public static class CornerOptionsApplier extends OptionsApplier {

        private float mCornerRadius;
        public CornerOptionsApplier(float cornerRadius) {
            mCornerRadius = cornerRadius;
        }
        /**
         * Leaves the radius at 0, which CropRoundTransformation replaces with its default of 20.
         */
        public CornerOptionsApplier() {
        }

        @Override
        RequestOptions apply(BitmapPool bitmapPool, RequestOptions options) {
            return options.transform(new CropRoundTransformation(bitmapPool, mCornerRadius));
        }
    }

    private static RequestOptions apply(Context context, RequestOptions options,
                                        int placeholderId, int errorId, OptionsApplier optionsApplier) {
        // Timeout in milliseconds.
        options.timeout(8000);

        // -1 means no resource; any other id is passed to Glide as a drawable resource.
        if (placeholderId != -1) {
            options = options.placeholder(placeholderId);
        }
        if (errorId != -1) {
            options = options.error(errorId);
        }

        // A null applier leaves the image untransformed.
        return optionsApplier != null ?
                optionsApplier.apply(Glide.get(context).getBitmapPool(), options) : options;
    }

    public static void displayImage(String url, ImageView imageView, int placeholderId, int errorId,
                                    OptionsApplier optionsApplier) {
        RequestOptions options = new RequestOptions();
        options = apply(imageView.getContext(), options, placeholderId, errorId, optionsApplier);
        Glide.with(imageView).load(url).apply(options).into(imageView);
    }

    public static void displayCornerImage(String url, ImageView imageView, int placeholderId) {
        // Passes no error drawable and uses the default corner radius of 20.
        displayImage(url, imageView, placeholderId, -1,
                new CornerOptionsApplier());
    }


    public static void displayCornerImage(String url, ImageView imageView, int placeholderId,
                                          int errorId, float radius) {
        displayImage(url, imageView, placeholderId, errorId,
                new CornerOptionsApplier(radius));
    }

    public static void displayCircleImage(String url, ImageView imageView, int placeholderId, int errorId) {
        displayImage(url, imageView, placeholderId, errorId,
                CIRCLE_OPTIONS_APPLIER);
    }

    public static Bitmap loadImageSync(Context context, String url) throws ExecutionException, InterruptedException {
        // get blocks until Glide finishes, and a failed load surfaces as ExecutionException. Glide
        // rejects this call on the main thread.
        return Glide.with(context).asBitmap().load(url).submit().get();
    }
    
    public static Bitmap loadImageSync(Context context, String url, int width, int height) throws ExecutionException, InterruptedException {
        // Same as above, but asks Glide to decode to the given width and height instead of the
        // original size.
        return Glide.with(context).asBitmap().load(url).submit(width, height).get();
    }
}

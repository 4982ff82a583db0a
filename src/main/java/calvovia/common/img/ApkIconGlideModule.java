package calvovia.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

/**
 * Teaches Glide to load ApkIconModel; named in the manifest's meta-data, where Glide looks
 * for modules.
 */
public class ApkIconGlideModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.append(ApkIconModel.class, Bitmap.class, new ApkIconModelLoader.Factory(context));
    }
}

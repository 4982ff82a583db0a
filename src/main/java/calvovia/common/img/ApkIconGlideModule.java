package calvovia.common.img;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

/**
 * Teaches Glide to load {@link ApkIconModel}s. Glide finds it through the manifest's meta-data
 * (value "GlideModule"), as the app has no generated AppGlideModule.
 */
@SuppressWarnings("deprecation")
public class ApkIconGlideModule implements GlideModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.prepend(ApkIconModel.class, Drawable.class, new ApkIconModelLoader.Factory(context));
    }
}

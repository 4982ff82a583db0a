package calvovia.common.img;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

/**
 * Reads the icon of the APK an ApkIconModel names, through the package manager.
 */
public class ApkIconModelLoader implements ModelLoader<ApkIconModel, Bitmap> {
    private final Context mContext;

    public ApkIconModelLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull ApkIconModel model, int width, int height, @NonNull Options options) {
        File file = new File(model.getApkPath());
        return new LoadData<>(new ObjectKey(model.getApkPath() + "@" + file.lastModified()),
                new ApkIconFetcher(mContext, model.getApkPath()));
    }

    @Override
    public boolean handles(@NonNull ApkIconModel model) {
        return model.getApkPath() != null;
    }

    static class ApkIconFetcher implements DataFetcher<Bitmap> {
        private final Context mContext;
        private final String mApkPath;

        ApkIconFetcher(Context context, String apkPath) {
            mContext = context;
            mApkPath = apkPath;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(mApkPath, 0);
            if (info == null || info.applicationInfo == null) {
                callback.onLoadFailed(new IllegalArgumentException("not an APK: " + mApkPath));
                return;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            // The archive's own resources are read through these two paths.
            appInfo.sourceDir = mApkPath;
            appInfo.publicSourceDir = mApkPath;
            callback.onDataReady(toBitmap(appInfo.loadIcon(pm)));
        }

        private static Bitmap toBitmap(Drawable drawable) {
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            int w = Math.max(drawable.getIntrinsicWidth(), 1);
            int h = Math.max(drawable.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<ApkIconModel, Bitmap> {
        private final Context mContext;

        public Factory(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public ModelLoader<ApkIconModel, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ApkIconModelLoader(mContext);
        }

        @Override
        public void teardown() {
        }
    }
}

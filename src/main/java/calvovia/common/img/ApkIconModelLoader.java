package calvovia.common.img;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import calvovia.common.util.PackageManagerUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Loads the launcher icon that an APK file declares, through the package manager.
 */
public class ApkIconModelLoader implements ModelLoader<ApkIconModel, Drawable> {
    private final Context mContext;

    ApkIconModelLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public LoadData<Drawable> buildLoadData(@NonNull ApkIconModel model, int width, int height,
            @NonNull Options options) {
        // The file's time is part of the key, so a replaced APK shows its new icon.
        File file = new File(String.valueOf(model.getApkPath()));
        return new LoadData<>(new ObjectKey(model.getApkPath() + "@" + file.lastModified()),
                new ApkIconFetcher(mContext, model.getApkPath()));
    }

    @Override
    public boolean handles(@NonNull ApkIconModel model) {
        return true;
    }

    private static class ApkIconFetcher implements DataFetcher<Drawable> {
        private final Context mContext;
        private final String mApkPath;

        ApkIconFetcher(Context context, String apkPath) {
            mContext = context;
            mApkPath = apkPath;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Drawable> callback) {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = PackageManagerUtils.getPackageArchiveInfo(pm, mApkPath);
            if (info == null || info.applicationInfo == null) {
                callback.onLoadFailed(new FileNotFoundException("Not a readable APK: " + mApkPath));
                return;
            }
            // The archive's resources are found only through its own path.
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = mApkPath;
            appInfo.publicSourceDir = mApkPath;
            callback.onDataReady(appInfo.loadIcon(pm));
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Drawable> getDataClass() {
            return Drawable.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<ApkIconModel, Drawable> {
        private final Context mContext;

        public Factory(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public ModelLoader<ApkIconModel, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ApkIconModelLoader(mContext);
        }

        @Override
        public void teardown() {
        }
    }
}

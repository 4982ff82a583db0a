package calvovia.common.img;

/**
 * Glide model for the icon of an APK file: load it like a URL and Glide draws the app's icon
 * (see ApkIconModelLoader).
 */
public class ApkIconModel {
    private final String mApkPath;

    public ApkIconModel(String apkPath) {
        mApkPath = apkPath;
    }

    public String getApkPath() {
        return mApkPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApkIconModel && String.valueOf(mApkPath).equals(String.valueOf(((ApkIconModel) o).mApkPath));
    }

    @Override
    public int hashCode() {
        return String.valueOf(mApkPath).hashCode();
    }
}

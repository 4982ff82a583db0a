package calvovia.common.img;

/**
 * Glide model for the icon of an APK file on disk; {@link ApkIconModelLoader} loads it.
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
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApkIconModel)) {
            return false;
        }
        String other = ((ApkIconModel) o).mApkPath;
        return mApkPath == null ? other == null : mApkPath.equals(other);
    }

    @Override
    public int hashCode() {
        return mApkPath == null ? 0 : mApkPath.hashCode();
    }

    @Override
    public String toString() {
        return "ApkIconModel{" + mApkPath + "}";
    }
}

package calvovia.download;

import android.graphics.drawable.Drawable;

/**
 * Icon, label, package and version read from a downloaded APK file.
 */
public class AppInfo {
    private Drawable mAppIcon;
    private String mAppName;
    private String mAppPackageName;
    private String mAppVersionName;
    private int mAppVersionCode;

    public void setAppIcon(Drawable appIcon) {
        mAppIcon = appIcon;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setAppPackageName(String appPackageName) {
        mAppPackageName = appPackageName;
    }

    public void setAppVersionName(String appVersionName) {
        mAppVersionName = appVersionName;
    }

    public void setAppVersionCode(int appVersionCode) {
        mAppVersionCode = appVersionCode;
    }
}

package org.android.base;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import calvovia.common.util.SdkCompat;

/**
 * Calls into the framework API by level, so callers need not check the version themselves.
 */
public class ApiCompatibilityUtils {
    private ApiCompatibilityUtils() {
    }

    public static void setStatusBarColor(Window window, int statusBarColor) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Resources res, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return res.getColor(id, null);
        }
        return res.getColor(id);
    }

    public static Drawable getDrawable(Resources res, int id) {
        return res.getDrawable(id, null);
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        return SdkCompat.isInMultiWindowMode(activity);
    }
}

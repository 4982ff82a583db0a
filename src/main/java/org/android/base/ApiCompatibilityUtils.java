package org.android.base;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Calls into the framework API by level, so callers need not check the version themselves.
 */
public class ApiCompatibilityUtils {
    private ApiCompatibilityUtils() {
    }

    /**
     * Sets the status bar colour on L and later; earlier versions have no coloured status bar.
     */
    public static void setStatusBarColor(Window window, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Resources res, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return res.getColor(id, null);
        }
        return res.getColor(id);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Resources res, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return res.getDrawable(id, null);
        }
        return res.getDrawable(id);
    }

    /**
     * Multi-window exists from N on; before that an activity is never in it.
     */
    public static boolean isInMultiWindowMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        return activity.isInMultiWindowMode();
    }
}

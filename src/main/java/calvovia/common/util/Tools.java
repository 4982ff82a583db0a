package calvovia.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import calvovia.common.os.MiuiSdkUtil;

/**
 * Status bar and navigation bar facts.
 */
public class Tools {
    /** Global setting that is 1 while the system hides the navigation bar for gestures. */
    private static final String FORCE_FSG_NAV_BAR = "force_fsg_nav_bar";

    /**
     * dark: dark status-bar icons on a light bar; otherwise light icons.
     */
    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (dark) {
            MiuiSdkUtil.setStatusBarDarkMode(activity.getWindow());
        } else {
            MiuiSdkUtil.setStatusBarLightMode(activity.getWindow());
        }
    }

    /**
     * True in full-screen (gesture) display mode, where no navigation bar is shown.
     */
    public static boolean isFullScreenDisplayMode(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), FORCE_FSG_NAV_BAR, 0) != 0;
    }

    /**
     * True when the system shows a navigation bar now.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean shown = id > 0 && res.getBoolean(id);
        return shown && !isFullScreenDisplayMode(context);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}

package calvovia.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import calvovia.common.Env;

/**
 * Screen metrics of the application context, and the density folder names that the versionable
 * data keep their pictures in ("<id>-<suffix>/<density>").
 */
public class DisplayUtil {
    private static final String DEFAULT_DENSITY_NAME = "xxhdpi";

    public static DisplayMetrics getMetrics() {
        Context context = Env.getContext();
        // Before the Application has set the context, the system metrics stand in.
        return context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public static float dp2px(float dp) {
        return dp * getMetrics().density;
    }

    /**
     * The density bucket of this screen, e.g. 440 dpi gives "xxhdpi".
     */
    public static String getDensityName() {
        int dpi = getMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    /**
     * The folder read when the one of this screen's density is missing.
     */
    public static String getDefaultDensityName() {
        return DEFAULT_DENSITY_NAME;
    }
}

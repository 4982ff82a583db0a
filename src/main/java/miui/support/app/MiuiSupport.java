/*
 * Holds one process-wide delegate that answers tablet and dark-mode queries; each query returns
 * false while no delegate is set.
 */
package miui.support.app;

/**
 * Provide Interface for miuisupport usages
 */
public class MiuiSupport {

    private static Delegate mDelegate;

    public static void setMiuiSupportDelegate(Delegate delegate) {
        // Replaces any earlier delegate without notice.
        mDelegate = delegate;
    }

    /**
     * Clears only if the given delegate is still the registered one, so a stale owner cannot
     * remove a newer one.
     */
    public static void destroyDelegate(Delegate delegate) {
        if (mDelegate == delegate) {
            mDelegate = null;
        }
    }

    public static boolean isTabletMode() {
        if (mDelegate != null) {
            return mDelegate.isTabletMode();
        }
        return false;
    }

    public static boolean isTablet() {
        if (mDelegate != null) {
            return mDelegate.isTablet();
        }
        return false;
    }

    public static boolean isDarkModeEnabled() {
        if (mDelegate != null) {
            return mDelegate.isDarkModeEnabled();
        }
        return false;
    }

    public interface Delegate {
        boolean isTabletMode();

        boolean isTablet();

        boolean isDarkModeEnabled();
    }
}

package miui.globalbrowser.common_business.app;

import miui.globalbrowser.common_business.utils.DeviceUtils;

/**
 * For use of less common module
 */
public class Common {
    /**
     * Holds at most one delegate. Every getter below falls back to a default while it is null.
     */
    private static CommonDelegate mDelegate;

    public static void setCommonDelegate(CommonDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Destroy the delegate, set {@link #mDelegate} to null, if delegate is different,
     * we ignore it
     * @param delegate {@link CommonDelegate}
     */
    public static void destroyDelegate(CommonDelegate delegate) {
        // Compared by reference, so only the delegate currently registered can clear itself. A
        // late destroy from an older owner leaves a newer delegate in place.
        if (mDelegate == delegate) {
            mDelegate = null;
        }
    }

    /**
     * Compose the search URL
     * @param wds keywords for search
     * @return the url
     */
    public static String composeSearchUrl(String wds) {
        if (mDelegate != null) {
            return mDelegate.composeSearchUrl(wds);
        } else {
            return "";
        }
    }

    /**
     * Delegate for {@link Common}
     */
    public interface CommonDelegate {
        String composeSearchUrl(String wds);
        boolean isTabletMode();
        String getTitle();
        String getUrl();
    }

    public static boolean isTabletMode() {
        if (mDelegate != null) {
            return mDelegate.isTabletMode();
        } else {
            // Without a delegate, tablet mode is taken from the device itself.
            return DeviceUtils.isTablet();
        }
    }

    public static String getTitle() {
        String title;
        if (mDelegate != null) {
            title = mDelegate.getTitle();
            // A null from the delegate becomes "", so callers of getTitle and getUrl never receive
            // null.
            if (title == null) {
                title = "";
            }
        } else {
            title = "";
        }

        return title;
    }

    public static String getUrl() {
        String url;
        if (mDelegate != null) {
            url = mDelegate.getUrl();
            if (url == null) {
                url = "";
            }
        } else {
            url = "";
        }

        return url;
    }
}

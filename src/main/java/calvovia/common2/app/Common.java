/*
 * Static access point that forwards app-wide queries (tablet mode, incognito, current title and
 * URL, search URL building) to one registered CommonDelegate, falling back to fixed defaults while
 * none is set. A caller registers with setCommonDelegate and releases with destroyDelegate, which
 * clears the slot only when the same instance is still registered, so an older owner releasing
 * late cannot drop a newer one.
 */
package calvovia.common2.app;

import calvovia.common2.utils.DeviceUtils;

public class Common {
    /**
     * Null until setCommonDelegate runs; every getter below then falls back to a default.
     */
    private static CommonDelegate mDelegate = null;

    public static void setCommonDelegate(CommonDelegate delegate) {
        mDelegate = delegate;
    }

    public static void destroyDelegate(CommonDelegate delegate) {
        if (mDelegate == delegate) {
            mDelegate = null;
        }
    }

    /**
     * Null without a delegate: no search URL can be built, and UrlUtils then keeps the input.
     */
    public static String composeSearchUrl(String value) {
        if (mDelegate != null) {
            return mDelegate.composeSearchUrl(value);
        } else {
            return null;
        }
    }

    /**
     * Without a delegate, the answer comes from DeviceUtils instead of a fixed value.
     */
    public static boolean isTabletMode() {
        if (mDelegate != null) {
            return mDelegate.isTabletMode();
        } else {
            return DeviceUtils.isTablet();
        }
    }

    public static boolean getIncognitoMode() {
        if (mDelegate != null) {
            return mDelegate.getIncognitoMode();
        } else {
            return false;
        }
    }

    /**
     * A null title from the delegate becomes an empty string, so this method never returns null;
     * getUrl does the same.
     */
    public static String getTitle() {
        if (mDelegate != null) {
            String title = mDelegate.getTitle();
            return title == null ? "" : title;
        }
        return "";
    }

    public static String getUrl() {
        if (mDelegate != null) {
            String url = mDelegate.getUrl();
            return url == null ? "" : url;
        }
        return "";
    }

    public interface CommonDelegate {
        boolean isTabletMode();

        String composeSearchUrl(String value);

        boolean getIncognitoMode();

        String getTitle();

        String getUrl();
    }
}

package org.android.chrome.browser.util;

import android.view.View;

/**
 * View helpers of the browser shell.
 */
public class ViewUtils {
    private ViewUtils() {
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}

package org.android.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * View tree helpers.
 */
public class UiUtils {
    private UiUtils() {
    }

    /**
     * Detaches the view from its parent, if it has one.
     */
    public static void removeViewFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

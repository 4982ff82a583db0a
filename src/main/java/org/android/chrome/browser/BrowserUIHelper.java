/*
 * Static access point to the main ChromeActivity for toolbar, bottom bar and status bar sizes.
 * setMainActivity must run first; until then the getters return null or 0, and the status bar
 * height returns -1.
 */
package org.android.chrome.browser;

import android.content.res.Resources;
import android.view.View;

import com.happy.browser.R;

import org.android.chrome.browser.toolbar.ToolbarPhone;

public final class BrowserUIHelper {
    private BrowserUIHelper() {}

    private static int INVALID_VALUE = -1;

    private static ChromeActivity sMainActivity;
    private static int sStatusBarHeight = INVALID_VALUE;

    public static void setMainActivity(ChromeActivity activity) {
        sMainActivity = activity;
        initStatusBarHeight();
    }

    /**
     * The height goes from -1 to 0, then to the app's own dimension. The platform
     * "status_bar_height" value replaces it when that resource exists. A null activity leaves it
     * at 0.
     */
    private static void initStatusBarHeight() {
        if (sStatusBarHeight == INVALID_VALUE) {
            sStatusBarHeight = 0;
        }

        if (checkNull(sMainActivity)) return;
        Resources resources = sMainActivity.getResources();
        sStatusBarHeight = resources.getDimensionPixelSize(R.dimen.sys_status_bar_height);
        final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            sStatusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
    }

    public static int getStatusBarHeight() {
        return sStatusBarHeight;
    }

    public static ToolbarPhone getTitleBar() {
        if (checkNull(sMainActivity)) return null;
        return sMainActivity.getToolbar();
    }

    /**
     * Returns 0 when the activity or toolbar is missing; View.getHeight is also 0 before the first
     * layout.
     */
    public static int getTitleBarHeight() {
        if (checkNull(sMainActivity) || checkNull(sMainActivity.getToolbar())) return 0;
        return sMainActivity.getToolbar().getHeight();
    }

    public static View getBottomBar() {
        if (checkNull(sMainActivity)) return null;
        return sMainActivity.getBottomBar();
    }

    public static int getBottomBarHeight() {
        if (checkNull(sMainActivity) || checkNull(sMainActivity.getBottomBar())) return 0;
        return sMainActivity.getBottomBar().getHeight();
    }

    private static boolean checkNull(Object obj) {
        if (obj == null) return true;

        return false;
    }

    /**
     * Always reports not full screen.
     */
    public static boolean isFullScreen() {
        return false;
    }
}

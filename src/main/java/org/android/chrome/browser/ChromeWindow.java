/*
 * Window class bound to a ChromeActivity, adding no behaviour beyond ActivityWindowAndroid.
 */
package org.android.chrome.browser;

import org.android.ui.base.ActivityWindowAndroid;

/**
 * Chrome-specific WindowAndroid class.
 */
public class ChromeWindow extends ActivityWindowAndroid {
    public ChromeWindow(ChromeActivity context) {
        super(context);
    }

    /**
     * Passes the error straight to the parent implementation.
     */
    @Override
    protected void showCallbackNonExistentError(String error) {
        super.showCallbackNonExistentError(error);
    }
}

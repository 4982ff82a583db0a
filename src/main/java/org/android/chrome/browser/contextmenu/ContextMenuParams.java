package org.android.chrome.browser.contextmenu;

import android.webkit.WebView;

import org.android.content_public.common.Referrer;

/**
 * Parameters that depend on the click position of the ContextMenu.
 */
public class ContextMenuParams {
    /**
     * Both fields are final and set once, so a later item click sees the hit-test result and
     * referrer captured when the menu opened.
     */
    private final WebView.HitTestResult mHitTestResult;
    private final Referrer mReferrer;

    /**
     * Constructor for ContextMenuParams.
     *
     * @param hitTestResult The {@link WebView.HitTestResult} of the location of the click.
     * @param referrer The {@link Referrer} for the page that was clicked.
     */
    public ContextMenuParams(final WebView.HitTestResult hitTestResult, final Referrer referrer) {
        mHitTestResult = hitTestResult;
        mReferrer = referrer;
    }

    /**
     * @return The {@link WebView.HitTestResult} of the location of the click.
     */
    public WebView.HitTestResult getHitTestResult() {
        return mHitTestResult;
    }

    /**
     * @return The {@link Referrer} for the clicked page.
     */
    public Referrer getReferrer() {
        return mReferrer;
    }
}

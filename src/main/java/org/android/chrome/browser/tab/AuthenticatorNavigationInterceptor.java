package org.android.chrome.browser.tab;

/**
 * Interface that allows the caller to intercept url based on the scheme.
 */
public interface AuthenticatorNavigationInterceptor {
    /**
     * Handles the url if it is to be intercepted.
     * @param url The url to be intercepted.
     * @return Whether the url is intercepted.
     */
    boolean handleAuthenticatorUrl(String url);
}

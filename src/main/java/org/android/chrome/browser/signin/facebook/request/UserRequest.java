/*
 * Holds one private constant, the path of the current-user endpoint.
 */
package org.android.chrome.browser.signin.facebook.request;

public class UserRequest {
    private static final String ME_ENDPOINT = "/me";
}

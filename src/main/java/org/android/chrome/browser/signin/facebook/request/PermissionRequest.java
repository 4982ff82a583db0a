/*
 * Holds two private string constants: a permissions endpoint path and an app key.
 */
package org.android.chrome.browser.signin.facebook.request;

public class PermissionRequest {

    private static final String PERMISSIONS_ENDPOINT = "/me/permissions";
    private static final String APP = "app";
}

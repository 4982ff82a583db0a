/*
 * Defines an empty response interface that FacebookSignInPresenter implements; the constructor
 * ignores its argument.
 */
package org.android.chrome.browser.signin.facebook.callback;

public class PermissionCallback {


    public PermissionCallback(IPermissionResponse response) {

    }

    public interface IPermissionResponse {

    }
}

package org.android.chrome.browser.signin.facebook;

import android.app.Activity;
import android.content.Intent;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.signin.SignInContract;
import org.android.chrome.browser.signin.facebook.callback.PermissionCallback;

/**
 * Facebook sign-in presenter. Of the presenter calls, only sign-out changes any state.
 */
public class FacebookSignInPresenter implements SignInContract.Presenter,
        PermissionCallback.IPermissionResponse {
    private static final String TAG = "FacebookSignInPresenter";

    private static final String PUBLIC_PROFILE = "public_profile";
    private static final String EMAIL = "email";
    private static final String APP = "app";

    private Activity mContext;
    private SignInContract.View mSignInView;

    public FacebookSignInPresenter(final Activity context, final SignInContract.View signInView) {
        mContext = context;
        mSignInView = signInView;
    }

    @Override
    public void performSignIn() {

    }

    @Override
    public void performSignOut() {
        // Records -1 as the last sign-in type. This is outside the account types 1 and 2 that the
        // profile classes return.
        BrowserSettings.getInstance().setLastSignInType(-1);
    }

    @Override
    public void performDisconnect() {

    }

    @Override
    public void checkSignIn() {


    }

    @Override
    public void onSignInResult(final int requestCode, final int resultCode,
            final Intent data) {
    }

    @Override
    public void onDisconnectResult(final int requestCode, final int resultCode,
            final Intent data) {
    }

    @Override
    public void onSignOutResult(int requestCode, int resultCode, Intent data) {

    }
}

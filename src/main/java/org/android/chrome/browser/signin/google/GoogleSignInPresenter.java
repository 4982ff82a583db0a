package org.android.chrome.browser.signin.google;

import android.app.Activity;
import android.content.Intent;

import org.android.chrome.browser.signin.SignInContract;

public class GoogleSignInPresenter implements SignInContract.Presenter {
    private static final String TAG = "GoogleSignInPresenter";

    private Activity mContext;
    private SignInContract.View mSignInView;

    public GoogleSignInPresenter(final Activity context, final SignInContract.View signInView) {
        mContext = context;
        mSignInView = signInView;
        // Runs after both fields are set, so initialize() may use the context and the view.
        initialize();
    }

    private void initialize() {

    }

    @Override
    public void performSignIn() {

    }

    @Override
    public void performSignOut() {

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
        // A cancelled sign-in returns at once and leaves the view untouched.
        if(resultCode == Activity.RESULT_CANCELED) {
            return;
        }
    }

    @Override
    public void onDisconnectResult(final int requestCode, final int resultCode,
            final Intent data) {
    }

    @Override
    public void onSignOutResult(int requestCode, int resultCode, Intent data) {

    }

}

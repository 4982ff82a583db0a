/*
 * Drives Facebook login through the SDK's LoginManager singleton and reports outcomes to a
 * SignInContract.View. The constructor registers a callback bound to a new CallbackManager.
 * performSignIn starts the login, but the result reaches that callback only after the hosting
 * activity forwards its activity result through onSignInResult. A successful login stores the
 * Facebook type as the last sign-in type in BrowserSettings, and sign-out stores -1. checkSignIn
 * reports an existing access token without starting a new login.
 */
package org.android.chrome.browser.signin.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.signin.SignInContract;
import org.android.chrome.browser.signin.facebook.callback.PermissionCallback;

/**
 * Facebook sign-in presenter: logs in through the LoginManager and records the sign-in type.
 */
public class FacebookSignInPresenter implements SignInContract.Presenter,
        PermissionCallback.IPermissionResponse {
    private static final String TAG = "FacebookSignInPresenter";

    /**
     * Permission names passed to logInWithReadPermissions when sign-in starts.
     */
    private static final String PUBLIC_PROFILE = "public_profile";
    private static final String EMAIL = "email";
    private static final String APP = "app";

    private Activity mContext;
    private SignInContract.View mSignInView;
    private CallbackManager mCallbackManager;

    public FacebookSignInPresenter(final Activity context, final SignInContract.View signInView) {
        mContext = context;
        mSignInView = signInView;
        mCallbackManager = CallbackManager.Factory.create();
        // Registration is on the process-wide LoginManager, tied to this presenter's
        // CallbackManager; onSuccess and onError call mSignInView directly, so the view must be
        // non-null whenever a login result arrives.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        BrowserSettings.getInstance().setLastSignInType(SignInContract.ACCOUNT_TYPE_FB);
                        mSignInView.updateUISignInSucceed(SignInContract.ACCOUNT_TYPE_FB, loginResult);
                    }

                    // A cancelled login changes neither the settings nor the view.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        mSignInView.updateUISignInFail(SignInContract.ACCOUNT_TYPE_FB);
                    }
                });
    }

    @Override
    public void performSignIn() {
        // Asks for public profile and email read access; the outcome arrives asynchronously in the
        // callback registered by the constructor.
        LoginManager.getInstance().logInWithReadPermissions(mContext, Arrays.asList(PUBLIC_PROFILE, EMAIL));
    }

    @Override
    public void performSignOut() {
        LoginManager.getInstance().logOut();
        // Stores -1 at the point where the Google presenter stores ACCOUNT_TYPE_INVALID.
        BrowserSettings.getInstance().setLastSignInType(-1);
        if (mSignInView != null) {
            mSignInView.updateUISignOutSucceed(SignInContract.ACCOUNT_TYPE_FB);
        }
    }

    @Override
    public void performDisconnect() {

    }

    @Override
    public void checkSignIn() {
        // Only a non-null current token leads to a success update; with no token the view is not
        // called at all.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && mSignInView != null) {
            // Passes the AccessToken here, while onSuccess passes a LoginResult, so the view
            // receives different payload types depending on the path.
            mSignInView.updateUISignInSucceed(SignInContract.ACCOUNT_TYPE_FB, token);
        }
    }

    @Override
    public void onSignInResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Must be called from the activity's onActivityResult; without it the CallbackManager
        // never dispatches, and none of onSuccess, onCancel or onError runs.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDisconnectResult(final int requestCode, final int resultCode,
            final Intent data) {
    }

    @Override
    public void onSignOutResult(int requestCode, int resultCode, Intent data) {

    }
}

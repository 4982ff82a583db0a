/*
 * Runs Google sign-in through Play services. initialize builds a client that asks for email on top
 * of default sign-in. performSignIn launches its intent with RC_GOOGLE_SIGN_IN, and the hosting
 * activity must pass the result back through onSignInResult, which extracts the account and
 * updates BrowserSettings and the view. Sign-out and disconnect set the recorded type to
 * ACCOUNT_TYPE_INVALID and notify the view at once, without waiting on the tasks they start.
 * checkSignIn reports an account cached from an earlier sign-in.
 */
package org.android.chrome.browser.signin.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.signin.SignInContract;

public class GoogleSignInPresenter implements SignInContract.Presenter {
    private static final String TAG = "GoogleSignInPresenter";

    private Activity mContext;
    private SignInContract.View mSignInView;
    private GoogleSignInClient mGoogleSignInClient;

    public GoogleSignInPresenter(final Activity context, final SignInContract.View signInView) {
        mContext = context;
        mSignInView = signInView;
        initialize();
    }

    private void initialize() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // Must run before any perform or check call, which is why the constructor calls
        // initialize; every later call uses this client.
        mGoogleSignInClient = GoogleSignIn.getClient(mContext, options);
    }

    @Override
    public void performSignIn() {
        // The result goes to the activity's onActivityResult, not here; the activity must forward
        // it to onSignInResult.
        mContext.startActivityForResult(mGoogleSignInClient.getSignInIntent(), SignInContract.RC_GOOGLE_SIGN_IN);
    }

    @Override
    public void performSignOut() {
        // The Task returned by signOut is not awaited, so the view is told of success before
        // sign-out completes.
        mGoogleSignInClient.signOut();
        BrowserSettings.getInstance().setLastSignInType(SignInContract.ACCOUNT_TYPE_INVALID);
        if (mSignInView != null) {
            mSignInView.updateUISignOutSucceed(SignInContract.ACCOUNT_TYPE_GOOGLE);
        }
    }

    @Override
    public void performDisconnect() {
        // revokeAccess also drops the access granted to the app; as with sign-out, its Task is not
        // awaited.
        mGoogleSignInClient.revokeAccess();
        BrowserSettings.getInstance().setLastSignInType(SignInContract.ACCOUNT_TYPE_INVALID);
        if (mSignInView != null) {
            mSignInView.updateUIDisconnectSucceed(SignInContract.ACCOUNT_TYPE_GOOGLE);
        }
    }

    @Override
    public void checkSignIn() {
        // Returns the account Play services cached from an earlier sign-in, or null; on null the
        // view is not called.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        if (account != null && mSignInView != null) {
            mSignInView.updateUISignInSucceed(SignInContract.ACCOUNT_TYPE_GOOGLE, account);
        }
    }

    @Override
    public void onSignInResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Cancellation is checked before the request code, so a cancelled result for any request
        // returns silently.
        if(resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode != SignInContract.RC_GOOGLE_SIGN_IN) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // getResult is called only on a successful task, because on a failed one it throws; a
        // failed task turns into a null account.
        GoogleSignInAccount account = task.isSuccessful() ? task.getResult() : null;
        if (account == null) {
            // mSignInView is used here without a null check, so a view must be present whenever a
            // result arrives.
            mSignInView.updateUISignInFail(SignInContract.ACCOUNT_TYPE_GOOGLE);
            return;
        }
        // The sign-in type is stored only after an account has been obtained.
        BrowserSettings.getInstance().setLastSignInType(SignInContract.ACCOUNT_TYPE_GOOGLE);
        mSignInView.updateUISignInSucceed(SignInContract.ACCOUNT_TYPE_GOOGLE, account);
    }

    @Override
    public void onDisconnectResult(final int requestCode, final int resultCode,
            final Intent data) {
    }

    @Override
    public void onSignOutResult(int requestCode, int resultCode, Intent data) {

    }

}

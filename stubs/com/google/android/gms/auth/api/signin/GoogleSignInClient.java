// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth is not served): the sign-in screen intent, sign-out and revoke.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {
    private final Context mContext;

    GoogleSignInClient(Context context) {
        mContext = context;
    }

    public Intent getSignInIntent() {
        return new Intent(mContext, SignInHubActivity.class);
    }

    public void signOut() {
        GoogleSignIn.clear(mContext);
    }

    public void revokeAccess() {
        GoogleSignIn.clear(mContext);
    }
}

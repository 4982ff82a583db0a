// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth is not served). There is no Google account service on this
// host: the sign-in screen (SignInHubActivity) answers that the user cancelled. An account comes only from a sign-in result
// intent carrying the account extras (which only test code builds); it is kept until sign-out or revoke, as the service does.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String EXTRA_ID = "googleSignInAccount.id";
    public static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";
    public static final String EXTRA_DISPLAY_NAME = "googleSignInAccount.displayName";
    public static final String EXTRA_EMAIL = "googleSignInAccount.email";
    public static final String EXTRA_PHOTO_URL = "googleSignInAccount.photoUrl";

    private static final String PREFS = "com.google.android.gms.signin";

    private GoogleSignIn() {
    }

    private static Context sContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        sContext = activity.getApplicationContext();
        return new GoogleSignInClient(sContext);
    }

    /**
     * The account from a sign-in result, stored as the signed-in one; a failed task when the result holds none.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null || sContext == null) {
            return Tasks.forException(new Exception("no account in the sign-in result"));
        }
        prefs(sContext).edit().putString(EXTRA_ID, data.getStringExtra(EXTRA_ID))
                .putString(EXTRA_ID_TOKEN, data.getStringExtra(EXTRA_ID_TOKEN))
                .putString(EXTRA_DISPLAY_NAME, data.getStringExtra(EXTRA_DISPLAY_NAME))
                .putString(EXTRA_EMAIL, data.getStringExtra(EXTRA_EMAIL))
                .putString(EXTRA_PHOTO_URL, data.getStringExtra(EXTRA_PHOTO_URL))
                .apply();
        return Tasks.forResult(getLastSignedInAccount(sContext));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(EXTRA_ID, null) == null) {
            return null;
        }
        String photo = prefs.getString(EXTRA_PHOTO_URL, null);
        return new GoogleSignInAccount(prefs.getString(EXTRA_ID, null), prefs.getString(EXTRA_ID_TOKEN, null),
                prefs.getString(EXTRA_DISPLAY_NAME, null), prefs.getString(EXTRA_EMAIL, null),
                photo == null ? null : Uri.parse(photo));
    }

    static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

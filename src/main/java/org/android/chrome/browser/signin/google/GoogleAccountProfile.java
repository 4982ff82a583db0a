/*
 * Adapts a GoogleSignInAccount to ProfileAdapter. Each getter forwards to the wrapped account, and
 * the type code 1 and Google logo are fixed.
 */
package org.android.chrome.browser.signin.google;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.happy.browser.R;

import org.android.chrome.browser.signin.ProfileAdapter;

/**
 * Wraps the signed-in Google account. The avatar is null when the account has no photo.
 */
public class GoogleAccountProfile implements ProfileAdapter {

    private GoogleSignInAccount mAccount;

    public GoogleAccountProfile(GoogleSignInAccount account) {
        mAccount = account;
    }

    @Override
    public String getUserId() {
        return mAccount.getId();
    }

    @Override
    public String getName() {
        return mAccount.getDisplayName();
    }

    @Override
    public Uri getAvatar() {
        // Forwards the account's photo url unchanged, so an account without a photo yields null
        // here.
        return mAccount.getPhotoUrl();
    }

    @Override
    public String getEmail() {
        // The sign-in options built in GoogleSignInPresenter call requestEmail, so accounts from
        // that flow are asked for an email address.
        return mAccount.getEmail();
    }

    @Override
    public int getAccountType() {
        // Account-type code 1, against 2 in the Facebook adapter.
        return 1;
    }

    @Override
    public int getTypeLogo() {
        return R.drawable.google_sign_in_logo;
    }

}

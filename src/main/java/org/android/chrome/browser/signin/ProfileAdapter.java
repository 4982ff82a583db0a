package org.android.chrome.browser.signin;

import android.net.Uri;

/**
 * getTypeLogo returns a drawable resource id that is passed to setImageResource.
 */
public interface ProfileAdapter {
    int getAccountType(); //Returns the account's sign in type, for example, SignInContract.ACCOUNT_TYPE_GOOGLE

    Uri getAvatar();

    String getName();

    String getEmail();

    String getUserId();

    int getTypeLogo();
}

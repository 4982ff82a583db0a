/*
 * Adapts a Facebook User entity to ProfileAdapter so the sign-in UI can read id, name, picture and
 * email the same way for every account kind. Each getter forwards to the wrapped User, so a null
 * User makes every getter throw.
 */
package org.android.chrome.browser.signin.facebook;

import android.net.Uri;

import com.happy.browser.R;

import org.android.chrome.browser.signin.ProfileAdapter;
import org.android.chrome.browser.signin.facebook.entity.User;

public class FBAccountProfile implements ProfileAdapter {

    private User mUser;

    public FBAccountProfile(User user) {
        mUser = user;
    }

    @Override
    public String getUserId() {
        return mUser.getId();
    }

    @Override
    public String getName() {
        return mUser.getName();
    }

    @Override
    public Uri getAvatar() {
        return mUser.getPicture();
    }

    @Override
    public String getEmail() {
        return mUser.getEmail();
    }

    @Override
    public int getAccountType() {
        // Fixed account-type code 2 for this adapter; the Google adapter returns 1.
        return 2;
    }

    @Override
    public int getTypeLogo() {
        return R.drawable.facebook_sign_in_logo;
    }
}

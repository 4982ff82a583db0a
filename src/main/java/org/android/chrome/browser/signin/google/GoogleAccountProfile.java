package org.android.chrome.browser.signin.google;

import android.net.Uri;

import com.happy.browser.R;

import org.android.chrome.browser.signin.ProfileAdapter;

/**
 * Google profile with no backing user. Id, name and email are empty strings and the avatar is
 * null, so callers must cope with both.
 */
public class GoogleAccountProfile implements ProfileAdapter {
    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public Uri getAvatar() {
        return null;
    }

    @Override
    public String getEmail() {
        return "";
    }

    @Override
    public int getAccountType() {
        return 1;
    }

    @Override
    public int getTypeLogo() {
        return R.drawable.google_sign_in_logo;
    }

}

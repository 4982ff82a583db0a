// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth is not served): the signed-in account's id, token, name, email and photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String mId;
    private final String mIdToken;
    private final String mDisplayName;
    private final String mEmail;
    private final Uri mPhotoUrl;

    GoogleSignInAccount(String id, String idToken, String displayName, String email, Uri photoUrl) {
        mId = id;
        mIdToken = idToken;
        mDisplayName = displayName;
        mEmail = email;
        mPhotoUrl = photoUrl;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }
}

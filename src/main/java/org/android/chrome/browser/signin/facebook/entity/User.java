package org.android.chrome.browser.signin.facebook.entity;

import android.net.Uri;

/**
 * A Facebook user as read from the "/me" request: id, name, picture and email.
 */
public class User {
    private String mId;
    private String mName;
    private Uri mPicture;
    private String mEmail;

    public User(String id, String name, Uri picture, String email) {
        mId = id;
        mName = name;
        mPicture = picture;
        mEmail = email;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Uri getPicture() {
        return mPicture;
    }

    public String getEmail() {
        return mEmail;
    }
}

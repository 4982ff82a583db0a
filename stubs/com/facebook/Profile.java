// Stand-in for the Facebook SDK's Profile (the Facebook SDK is not served): the signed-in user's public profile.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile sCurrent;

    private final String mId;
    private final String mName;
    private final Uri mPicture;

    public Profile(String id, String name, Uri picture) {
        mId = id;
        mName = name;
        mPicture = picture;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return mPicture;
    }
}

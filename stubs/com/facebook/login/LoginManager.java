// Stand-in for the Facebook SDK's LoginManager (the Facebook SDK is not served). No Facebook service runs on this host:
// the login screen (FacebookActivity) answers that the user cancelled. A token comes only from a login result intent
// carrying the token extras (which only test code builds), and stays current until logOut.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final String EXTRA_TOKEN = "facebook.token";
    public static final String EXTRA_USER_ID = "facebook.userId";
    public static final String EXTRA_NAME = "facebook.name";
    public static final String EXTRA_PICTURE = "facebook.picture";

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                new CallbackManager.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK || data == null
                                || data.getStringExtra(EXTRA_TOKEN) == null) {
                            callback.onCancel();
                            return true;
                        }
                        AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                                data.getStringExtra(EXTRA_USER_ID));
                        String picture = data.getStringExtra(EXTRA_PICTURE);
                        AccessToken.setCurrentAccessToken(token);
                        Profile.setCurrentProfile(new Profile(token.getUserId(), data.getStringExtra(EXTRA_NAME),
                                picture == null ? null : Uri.parse(picture)));
                        callback.onSuccess(new LoginResult());
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}

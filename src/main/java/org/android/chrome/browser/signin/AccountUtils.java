package org.android.chrome.browser.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import calvovia.common.util.LogUtil;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.signin.facebook.FBAccountProfile;
import org.android.chrome.browser.signin.facebook.entity.User;
import org.android.chrome.browser.signin.google.GoogleAccountProfile;

/**
 * Static helpers for sign-in state and for opening the account screens. The class cannot be
 * instantiated.
 */
public final class AccountUtils {

    /**
     * An interface for the result of requesting the user profile
     */
    public interface ProfileRequestCallback {
        /**
         * Called when the profile request succeed
         * @param adapter an instance of a {@link ProfileAdapter}
         */
        void onSucceed(ProfileAdapter adapter);

        /**
         * Called when the profile request fails
         */
        void onFail();
    }

    private static final String TAG = "AccountUtils";

    private static final int PICTURE_SIZE = 200;

    private AccountUtils() {

    }

    /**
     * Gets the userToken
     * @param context The context
     * @return userTokenPair
     */
    public static Pair<Integer, String> getUserToken(Context context) {
        int type = BrowserSettings.getInstance().getLastSignInType();
        Pair<Integer, String> userTokenPair = null;
        if (type == SignInContract.ACCOUNT_TYPE_INVALID) {
            LogUtil.i(TAG, "no sign in !");
            return userTokenPair;
        }
        if (type == SignInContract.ACCOUNT_TYPE_GOOGLE) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if (account != null) {
                userTokenPair = new Pair<>(type, account.getIdToken());
            }
        } else if (type == SignInContract.ACCOUNT_TYPE_FB) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null) {
                userTokenPair = new Pair<>(type, token.getToken());
            }
        }
        return userTokenPair;
    }

    /**
     * Gets the userId
     * @param context The context
     * @return userIdPair
     */
    public static Pair<Integer, String> getUserId(Context context) {
        int type = BrowserSettings.getInstance().getLastSignInType();
        Pair<Integer, String> userIdPair = null;
        if (type == SignInContract.ACCOUNT_TYPE_INVALID) {
            LogUtil.i(TAG, "no sign in !");
            return userIdPair;
        }
        if (type == SignInContract.ACCOUNT_TYPE_GOOGLE) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if (account != null) {
                userIdPair = new Pair<>(type, account.getId());
            }
        } else if (type == SignInContract.ACCOUNT_TYPE_FB) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null) {
                userIdPair = new Pair<>(type, token.getUserId());
            }
        }
        return userIdPair;
    }

    /**
     * Get the user's account info
     * @param context An activity context
     * @param callback An instance of a {@link ProfileRequestCallback}
     */
    public static void requestProfile(Context context, final ProfileRequestCallback callback) {
        // Any type other than Google or Facebook, including ACCOUNT_TYPE_INVALID, or a type whose
        // account is gone, calls onFail before this method returns. The callback must be non-null.
        int type = BrowserSettings.getInstance().getLastSignInType();
        switch (type) {
            case SignInContract.ACCOUNT_TYPE_GOOGLE: {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
                if (account != null) {
                    callback.onSucceed(new GoogleAccountProfile(account));
                    return;
                }
                break;
            }

            case SignInContract.ACCOUNT_TYPE_FB: {
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    callback.onSucceed(new FBAccountProfile(new User(profile.getId(), profile.getName(),
                            profile.getProfilePictureUri(PICTURE_SIZE, PICTURE_SIZE), null)));
                    return;
                }
                break;
            }

            default:
                break;
        }
        callback.onFail();
    }

    /**
     * Start the {@link SignInActivity}
     * @param context the context
     */
    public static void startSignInActivity(Context context) {
        // A non-Activity context has no task to start into, so the platform requires
        // FLAG_ACTIVITY_NEW_TASK there.
        Intent intent = new Intent(context, SignInActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Start the {@link ProfileActivity}
     * @param context the context
     * @param from a string representing where profileActivity starts from
     */
    public static void startProfileActivity(Context context, String from) {
        Intent intent = new Intent(context, ProfileActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // ProfileActivity reads this value once, for its impression report.
        intent.putExtra(ProfileActivity.FROM, from);
        context.startActivity(intent);
    }

    /**
     * Checks the sign in state.
     * @param context The context
     * @return true when a Google or Facebook sign-in is recorded and its user id is known
     */
    public static boolean checkSignIn(Context context) {
        return getUserId(context) != null;
    }

    /**
     * Checks if the given userId is the id of current user
     * @param userId The userId
     * @return True if there's a current user and its id is the same as the userId
     */
    public static boolean isCurrentUser(Context context, Pair<Integer, String> userId) {
        // False whenever getUserId returns null, because equals rejects null.
        return equals(userId, getUserId(context));
    }

    /**
     * False if either pair is null. Otherwise the types are compared by int value and the ids with
     * TextUtils.equals, which treats two null ids as equal. For example (1,"a") vs (1,"a") is true
     * and (1,"a") vs (2,"a") is false.
     */
    public static boolean equals(Pair<Integer, String> one, Pair<Integer, String> other) {
        if (one == null || other == null) {
            return false;
        }
        if (one.first.intValue() != other.first.intValue()) {
            return false;
        }
        return TextUtils.equals(one.second, other.second);
    }

}

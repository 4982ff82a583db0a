package org.android.chrome.browser.signin;

import android.content.Intent;

/**
 * This is the contract interface defining the View and Presenter behaviour
 */
public interface SignInContract {

    /**
     * Values of the last sign-in type. -1 means no sign-in, and 1 and 2 are compared directly in
     * the activities.
     */
    public static final int ACCOUNT_TYPE_INVALID = -1;
    public static final int ACCOUNT_TYPE_GOOGLE = 1;
    public static final int ACCOUNT_TYPE_FB = 2;

    public interface Presenter {
        /**
         * Called when the Activity starts, checks if the user has signed in.
         */
        void checkSignIn();

        /**
         * Performs the user sign-in request.
         */
        void performSignIn();

        /**
         * Performs the user sign-out request.
         */
        void performSignOut();

        /**
         * Performs the user disconnect request.
         */
        void performDisconnect();

        /**
         * SignInActivity forwards every result here, whatever its request code.
         */
        void onSignInResult(int requestCode, int resultCode, Intent data);

        void onSignOutResult(int requestCode, int resultCode, Intent data);

        void onDisconnectResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Receives its presenter through BaseView.setPresenter.
     */
    public interface View extends BaseView<Presenter> {
        /**
         * Updates the UI When the user clicks sign in and the process succeeds.
         * @param accountType
         */
        void updateUISignInSucceed(int accountType, Object params);

        /**
         * Updates the UI When the user clicks sign in and the process fails.
         * @param accountType
         */
        void updateUISignInFail(int accountType);

        /**
         * Updates the UI when the user clicks sign out and the process succeeds.
         * @param accountType
         */
        void updateUISignOutSucceed(int accountType);

        /**
         * Updates the UI when the user clicks sign out and the process fails.
         * @param accountType
         */
        void updateUISignOutFail(int accountType);

        /**
         * Updates the UI when the user clicks disconnect and the process succeeds.
         * @param accountType
         */
        void updateUIDisconnectSucceed(int accountType);

        /**
         * Updates the UI when the user clicks disconnect and the process fails.
         * @param accountType
         */
        void updateUIDisconnectFail(int accountType);

    }

    /**
     * These are request codes. They share the values 1 and 2 with ACCOUNT_TYPE_* but are never
     * compared with them.
     */
    public static final int RC_GOOGLE_SIGN_IN = 1;
    public static final int RC_FB_SIGN_IN = 2;

}

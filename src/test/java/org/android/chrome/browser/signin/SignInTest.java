package org.android.chrome.browser.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.happy.browser.R;

import calvovia.common2.provider.KVPrefs;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.privacy.BrowserPrivacyHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The menu's account row, the sign-in screen with its two providers, and the profile screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Opens the browser's menu with the bottom bar's more button and taps its account row. */
    private static Intent clickAccountRow(ChromeTabbedActivity browser) {
        ((View) browser.getBottomBar()).findViewById(R.id.action_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.account_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(browser).getNextStartedActivity();
    }

    /** Clicks a provider button and answers the provider's screen with the given result. */
    public static SignInActivity signIn(int button, int resultCode, Intent result) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(signIn).getNextStartedActivityForResult();
        shadowOf(signIn).receiveResult(request.intent, resultCode, result);
        return signIn;
    }

    public static Intent googleAccount() {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-42")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ada")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ada@example.com");
    }

    @Test
    public void accountRowOpensSignInWhenSignedOutAndProfileWhenSignedIn() {
        KVPrefs.setNeedShowPrivacyAlert(false);
        ChromeTabbedActivity host = Robolectric.buildActivity(ChromeTabbedActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignInActivity.class.getName(),
                clickAccountRow(host).getComponent().getClassName());

        signIn(R.id.google_sign_in_button, Activity.RESULT_OK, googleAccount());

        Intent profile = clickAccountRow(host);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("portal_menu", profile.getStringExtra(ProfileActivity.FROM));
    }

    @Test
    public void privacyPolicyLinkOpensThePolicyPage() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.privacy_right).performClick();
        assertEquals(Uri.parse(BrowserPrivacyHelper.getPolicyUrl()),
                shadowOf(signIn).getNextStartedActivity().getData());
    }

    @Test
    public void googleSignInShowsTheProfileAndSignOutReturnsToSignedOut() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.google_sign_in_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, googleAccount());

        assertTrue(signIn.isFinishing());
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g-token", AccountUtils.getUserToken(signIn).second);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        assertEquals("Ada", ((TextView) profile.findViewById(R.id.username)).getText().toString());

        profile.findViewById(R.id.sign_out).performClick();
        assertTrue(profile.isFinishing());
        assertFalse(AccountUtils.checkSignIn(profile));
        assertNull(AccountUtils.getUserId(profile));
    }

    @Test
    public void facebookSignInRecordsItsTypeTokenAndProfile() {
        Intent login = new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-7")
                .putExtra(LoginManager.EXTRA_NAME, "Grace");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.fb_login_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, login);

        assertEquals(SignInContract.ACCOUNT_TYPE_FB, BrowserSettings.getInstance().getLastSignInType());
        assertEquals("fb-token", AccountUtils.getUserToken(signIn).second);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(signIn).getNextStartedActivity()).setup().get();
        assertEquals("Grace", ((TextView) profile.findViewById(R.id.username)).getText().toString());

        profile.findViewById(R.id.sign_out).performClick();
        assertFalse(AccountUtils.checkSignIn(profile));
    }

    @Test
    public void cancelledSignInStaysOnTheSignInScreen() {
        SignInActivity google = signIn(R.id.google_sign_in_button, Activity.RESULT_CANCELED, null);
        SignInActivity facebook = signIn(R.id.fb_login_button, Activity.RESULT_CANCELED, null);
        assertFalse(google.isFinishing());
        assertFalse(facebook.isFinishing());
        assertFalse(AccountUtils.checkSignIn(google));
    }
}

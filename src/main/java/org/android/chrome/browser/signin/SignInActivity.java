/*
 * Sign-in screen with Google and Facebook buttons and a privacy-policy link. A button click stores
 * a presenter for that provider in mPresenter and starts sign-in, and onActivityResult forwards
 * results to it. The presenter reports back through the SignInContract.View methods. On success,
 * the provider is reported, bookmark and history sync start with their schedules, and this screen
 * is replaced by ProfileActivity; on failure, a toast appears. onStart also asks a presenter
 * chosen by the last sign-in type to check the current state.
 */
package org.android.chrome.browser.signin;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.util.LogUtil;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.utils.IntentUtils;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.bookmark.sync.bookmark.BookmarkSyncManager;
import org.android.chrome.browser.bookmark.sync.history.HistorySyncManager;
import org.android.chrome.browser.privacy.BrowserPrivacyHelper;
import org.android.chrome.browser.signin.facebook.FacebookSignInPresenter;
import org.android.chrome.browser.signin.google.GoogleSignInPresenter;

public class SignInActivity extends BaseActivity implements View.OnClickListener,
        SignInContract.View {

    private static final String TAG = "SignInActivity";

    private SignInContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        this.setTitle(R.string.action);
        initView();
    }

    /**
     * Both buttons use this activity as their listener and share one layout, which
     * setSignInLogoAndTitle fills with each button's own text and logo.
     */
    public void initView() {
        View signInView = findViewById(R.id.google_sign_in_button);
        signInView.setOnClickListener(this);
        setSignInLogoAndTitle(signInView, R.string.google_sign_in, R.drawable.google_sign_in_logo);

        signInView = findViewById(R.id.fb_login_button);
        signInView.setOnClickListener(this);
        setSignInLogoAndTitle(signInView, R.string.facebook_sign_in, R.drawable.facebook_sign_in_logo);
        TextView linkText = (TextView) findViewById(R.id.privacy_right);
        linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openUrl(SignInActivity.this, BrowserPrivacyHelper.getPolicyUrl());
            }
        });
    }

    private void setSignInLogoAndTitle(View signInView, int textResId, int logoResId) {
        // Looks up sign_in_text and sign_in_logo inside the given button view, so each button's
        // layout must contain both ids.
        TextView textView = (TextView) signInView.findViewById(R.id.sign_in_text);
        textView.setText(textResId);
        ImageView logoView = (ImageView) signInView.findViewById(R.id.sign_in_logo);
        logoView.setImageResource(logoResId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkSignIn();
    }

    private void checkSignIn() {
        // Runs on every onStart. The presenter built here is not stored in mPresenter, so
        // onActivityResult does not route results to it. An invalid or unknown type builds no
        // presenter.
        int type = BrowserSettings.getInstance().getLastSignInType();
        SignInContract.Presenter presenter = null;
        //FIXME: Maybe using a factory method is better
        if (type == SignInContract.ACCOUNT_TYPE_GOOGLE) {
            presenter = new GoogleSignInPresenter(this, this);
        }
        if (type == SignInContract.ACCOUNT_TYPE_FB) {
            presenter = new FacebookSignInPresenter(this, this);
        }
        if (presenter != null) {
            presenter.checkSignIn();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before any button click, mPresenter is null and results are dropped. After a click,
        // results go to the presenter set by the most recent click.
        if (mPresenter != null) {
            mPresenter.onSignInResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.google_sign_in_button:
                // setPresenter must run before performSignIn, so the result delivered to
                // onActivityResult reaches this same presenter.
                setPresenter(new GoogleSignInPresenter(this, this));
                mPresenter.performSignIn();
                break;
            case R.id.fb_login_button:
                setPresenter(new FacebookSignInPresenter(this,this));
                mPresenter.performSignIn();
                break;
            default:
                break;
        }
    }

    @Override
    public void updateUISignInSucceed(int accountType, Object params) {
        reportLoginSuccess(accountType);
        // Signed in: bring bookmarks and history in step with the account and keep pushing changes.
        BookmarkSyncManager.getInstance().sync();
        BookmarkSyncManager.getInstance().startSchedule();
        HistorySyncManager.getInstance().sync();
        HistorySyncManager.getInstance().startSchedule();
        // finish() comes before startProfileActivity, and the launch still goes ahead. The value
        // "sign_in" becomes ProfileActivity's reported from value. Because this is an Activity,
        // startProfileActivity adds no NEW_TASK flag.
        finish();
        AccountUtils.startProfileActivity(this, "sign_in");
    }

    private void reportLoginSuccess(int accountType) {
        String signIn = "";
        // Maps the type to a label. Any type other than Google or Facebook leaves the label empty,
        // and nothing is reported.
        switch (accountType) {
            case SignInContract.ACCOUNT_TYPE_GOOGLE: {
                signIn = "Google";
                break;
            }
            case SignInContract.ACCOUNT_TYPE_FB: {
                signIn = "Facebook";
                break;
            }
            default:
                break;
        }
        if (!TextUtils.isEmpty(signIn)) {
            BrowserReportUtils.report("click_sign_in", "sign_in_with", signIn);
        }
    }

    @Override
    public void updateUISignInFail(int accountType) {
        Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
        // The screen stays open after the toast, and either button can be tried again.
        LogUtil.e(TAG, "SignInFail, accountType : " + accountType);
    }

    /**
     * Updates the UI when the user clicks sign out and the process succeeds.
     * @param accountType
     */
    @Override
    public void updateUISignOutSucceed(int accountType) {
        //do nothing
    }

    @Override
    public void updateUISignOutFail(int accountType) {
        //do nothing

    }

    @Override
    public void updateUIDisconnectSucceed(int accountType) {
        //do nothing
    }

    @Override
    public void updateUIDisconnectFail(int accountType) {
        //do nothing
    }

    @Override
    public void setPresenter(SignInContract.Presenter presenter) {
        // Each click replaces the presenter, so only the most recent provider's result is
        // forwarded.
        mPresenter = presenter;
    }
}

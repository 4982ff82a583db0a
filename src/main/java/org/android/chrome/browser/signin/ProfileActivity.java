/*
 * Shows the signed-in account's name, avatar and provider logo, and offers sign-out. initialize
 * fetches the profile through AccountUtils.requestProfile, which calls back before it returns.
 * Success leads to onSucceed and refreshViews; failure leads to onFail and a toast. The from extra
 * is reported once as an imp_my_account event. Sign-out picks a presenter by the profile's account
 * type, stops both sync schedules and closes the screen.
 */
package org.android.chrome.browser.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.img.ImageUtils;
import calvovia.common2.report.BrowserReportUtils;

import org.android.chrome.browser.bookmark.sync.bookmark.BookmarkSyncManager;
import org.android.chrome.browser.bookmark.sync.history.HistorySyncManager;
import org.android.chrome.browser.signin.facebook.FacebookSignInPresenter;
import org.android.chrome.browser.signin.google.GoogleSignInPresenter;

public class ProfileActivity extends BaseActivity implements AccountUtils.ProfileRequestCallback,
        View.OnClickListener {
    public static final String FROM = "from";

    private ImageView mAvatar;
    private ImageView mTypeLogo;
    private TextView mUserName;

    /**
     * Null until onSucceed; sign-out does nothing while it is null.
     */
    private ProfileAdapter mProfile;

    private String mReportFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        this.setTitle(R.string.my_account);
        initialize();
        Intent intent = getIntent();
        mReportFrom = intent.getStringExtra(FROM);
        reportLoginPageImp();
    }

    private void initialize() {
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mTypeLogo = (ImageView) findViewById(R.id.type_logo);
        mUserName = (TextView) findViewById(R.id.username);
        View signOut = findViewById(R.id.sign_out);
        signOut.setOnClickListener(this);
        AccountUtils.requestProfile(this, this);
    }

    private void reportLoginPageImp() {
        if (!TextUtils.isEmpty(mReportFrom)) {
            BrowserReportUtils.report("imp_my_account", "from", mReportFrom);
            // Cleared after reporting, so a second call sends nothing.
            mReportFrom = "";
        }
    }

    private void refreshViews() {
        // Skips view updates once the activity is finishing or destroyed.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (mProfile != null) {
            mUserName.setText(mProfile.getName());
            // A null avatar Uri shows the default account drawable. Otherwise the Uri string goes
            // to ImageUtils.displayCircleImage together with that drawable.
            if (mProfile.getAvatar() != null) {
                ImageUtils.displayCircleImage(mProfile.getAvatar().toString(), mAvatar, R.drawable.custom_menu_account, R.drawable.custom_menu_account);
            } else {
                mAvatar.setImageResource(R.drawable.custom_menu_account);
            }
            mTypeLogo.setImageResource(mProfile.getTypeLogo());
        }
    }

    @Override
    public void onSucceed(ProfileAdapter adapter) {
        mProfile = adapter;
        refreshViews();
    }

    @Override
    public void onFail() {
        Toast.makeText(this, R.string.request_profile_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_out) {
            if (mProfile == null) {
                return;
            }
            // Presenters are built with a null view argument. Any type other than Google or
            // Facebook leaves presenter null, and the click is ignored.
            SignInContract.Presenter presenter = null;
            int type = mProfile.getAccountType();
            //TODO: do we really need a factory?
            if (type == SignInContract.ACCOUNT_TYPE_GOOGLE) {
                presenter = new GoogleSignInPresenter(this, null);
            }
            if (type == SignInContract.ACCOUNT_TYPE_FB) {
                presenter = new FacebookSignInPresenter(this, null);
            }
            if (presenter != null) {
                BrowserReportUtils.report("click_sign_out");
                // Sign-out runs before the bookmark and history sync schedules are stopped. The
                // activity then finishes without waiting for any result.
                presenter.performSignOut();
                BookmarkSyncManager.getInstance().stopSchedule();
                HistorySyncManager.getInstance().stopSchedule();
                finish();
            }
        }
    }
}

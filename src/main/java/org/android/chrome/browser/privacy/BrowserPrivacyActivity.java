/*
 * Shows the privacy consent screen: a message with two tappable links, to the user agreement and
 * the privacy policy, plus accept and disagree buttons. The message comes from a format string
 * with both link labels inserted. Each label is then found in the result and given a blue
 * ClickableSpan that opens its page through BrowserPrivacyHelper. Accepting clears the preference
 * that brings up this screen, initializes the SDK and sends the intent that started this activity
 * on to ChromeTabbedActivity; disagreeing or pressing back closes the screen.
 */
package org.android.chrome.browser.privacy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common2.provider.KVPrefs;

import miui.support.app.ActionBarActivity;

import org.android.chrome.browser.ChromeApplication;
import org.android.chrome.browser.ChromeTabbedActivity;

public class BrowserPrivacyActivity extends ActionBarActivity {

    public static final String EXTRA_LAUNCHER_INTENT = "LAUNCHER_INTENT";

    /**
     * Keeps the intent that started this screen so that accepting can retarget it and start it
     * again.
     */
    Intent launcherIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launcherIntent = getIntent();
        setContentView(R.layout.browser_privacy_layout);
        TextView messageTv = findViewById(R.id.privacy_message_tv);
        String agreementText = getString(R.string.privacy_agreement);
        String privacyText = getString(R.string.privacy_policy);
        String msg = getString(R.string.privacy_message, agreementText, privacyText);

        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
        // Each label must appear in the formatted message; otherwise indexOf returns -1 and
        // setSpan rejects the negative start.
        int agreementStart = msg.indexOf(agreementText);
        int privacyStart = msg.indexOf(privacyText);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserPrivacyHelper.openUrl(BrowserPrivacyActivity.this,BrowserPrivacyHelper.getAgreementUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#4086f5"));
            }
        }, agreementStart, agreementStart + agreementText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserPrivacyHelper.openUrl(BrowserPrivacyActivity.this,BrowserPrivacyHelper.getPolicyUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#4086f5"));
            }
        }, privacyStart, privacyStart + privacyText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // A highlight color of 0 is fully transparent, so tapping a link shows no selection
        // background.
        messageTv.setHighlightColor(0);
        messageTv.setText(ssb);
        // LinkMovementMethod is what passes taps on the text to the ClickableSpan onClick
        // handlers.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.privacy_accept_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog(true);
                // The flag is cleared before launching, so checkNeedShowPrivacy does not send the
                // next start back here.
                KVPrefs.setNeedShowPrivacyAlert(false);
                if (launcherIntent == null) {
                    launcherIntent = new Intent(BrowserPrivacyActivity.this, ChromeTabbedActivity.class);
                } else {
                    // Retargeting the original intent keeps its action, data and extras while
                    // pointing it at the main activity in this package.
                    launcherIntent.setClassName(getApplicationContext().getPackageName(),ChromeTabbedActivity.class.getName());
                }
                // The SDK is initialized here, after consent is stored and before the main
                // activity starts.
                ChromeApplication.initSDK(getApplicationContext());
                startActivity(launcherIntent);
                finish();
            }
        });
        // Disagreeing only closes this screen; the stored flag stays set.
        findViewById(R.id.privacy_disagree_tv).setOnClickListener(v -> finish());
    }

    @Override
    public void onBackPressed() {
        reportDialog(false);
        super.onBackPressed();
        finish();

    }

    private void reportDialog(boolean isAgree) {
    }
}

/*
 * Static helpers for the privacy consent flow: checkNeedShowPrivacy sends an activity's launch
 * intent to BrowserPrivacyActivity while the stored flag asks for it, and openUrl shows the
 * agreement or policy page in this app's WebViewActivity.
 */
package org.android.chrome.browser.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import calvovia.common2.provider.KVPrefs;

import org.android.chrome.browser.WebViewActivity;

public class BrowserPrivacyHelper {

    private static final String TAG = "BrowserPrivacyHelper";

    private static final String AGREEMENT_URL = "https://app.example/user_agreement.html";
    private static final String POLICY_URL = "https://app.example/privacy.html";

    /**
     * Returns true when it has redirected, so the caller can stop its own startup; the intent is
     * changed in place, and that is how BrowserPrivacyActivity receives it and can start it again.
     */
    public static boolean checkNeedShowPrivacy(Activity activity,Intent intent) {
        if (KVPrefs.isNeedShowPrivacyAlert()) {
            intent.setClassName(activity.getApplicationContext().getPackageName(),BrowserPrivacyActivity.class.getName());
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(context,WebViewActivity.class);
            intent.putExtra("url", url);
            intent.setPackage(context.getPackageName());
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAgreementUrl() {
        return AGREEMENT_URL;
    }

    public static String getPolicyUrl() {
        return POLICY_URL;
    }

}

/*
 * Shows the privacy and security settings and asks for confirmation before a protective option is
 * switched off. onCreate inflates the screen, registers change listeners and removes rows:
 * security URL checks, geolocation, app quick links, and form data on API 26 and above.
 * onPreferenceChange picks a confirmation message by key and hands it to showAlert. showAlert
 * accepts the new value at once, but for a false value it also opens a dialog whose dismissal
 * ticks the box again unless the positive button was pressed. mIsPrefChanged is shared between
 * showAlert and the dialog callbacks.
 */
package org.android.chrome.browser.setting.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common2.utils.LocationUtil;

import miui.support.app.AlertDialog;
import miui.support.preference.PreferenceFragment;

import org.android.chrome.browser.BrowserSettings;

public class PrivacySecurityPreferencesFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    /**
     * Message resource id last chosen in onPreferenceChange and handed to showAlert.
     */
    private int mComfirmMsg;
    private Dialog mConfirmDialog;
    /**
     * Set to true only by the positive button, reset to false before each dialog is shown, and
     * read on dismissal.
     */
    private boolean mIsPrefChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.privacy_security_preferences);
        Preference  checkSecurityUrlPre = findPreference("check_security_url");
        checkSecurityUrlPre.setOnPreferenceChangeListener(this);
        getPreferenceScreen().removePreference(checkSecurityUrlPre);

        Preference enableGeolocationPre = findPreference("enable_geolocation");
        enableGeolocationPre.setOnPreferenceChangeListener(this);
        getPreferenceScreen().removePreference(enableGeolocationPre);

        findPreference("remember_passwords")
            .setOnPreferenceChangeListener(this);
        Preference savePreference = findPreference("save_formdata");
        // on API >= 26, the "save form data" setting has been removed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getPreferenceScreen().removePreference(savePreference);
        }
        savePreference.setOnPreferenceChangeListener(this);

        findPreference("accept_cookies").setOnPreferenceChangeListener(this);
        findPreference("show_security_warnings")
                    .setOnPreferenceChangeListener(this);
        //app quick link
        Preference quicklinkPre =  (Preference) findPreference("recommendation_app_quicklink");
        getPreferenceScreen().removePreference(quicklinkPre);
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object objValue) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        String key = pref.getKey();

        // Each confirmable key only selects a message and falls through to showAlert; quick links
        // and unknown keys return early.
        if (key.equals("remember_passwords")) {
            mComfirmMsg = R.string.remember_passwords_confirm_message;
        } else if (key.equals("save_formdata")) {
            mComfirmMsg = R.string.save_form_data_confirm_message;
        } else if (key.equals("accept_cookies")) {
            mComfirmMsg = R.string.accept_cookies_confirm_message;
        } else if (key.equals("enable_geolocation")) {
            // Switching geolocation from off to on is reported as location_open here; switching it
            // off is reported only after the user confirms in the dialog.
            boolean oldValue = BrowserSettings.getInstance().enableGeolocation();
            boolean newValue = (Boolean) objValue;
            if (!oldValue && newValue) {
                LocationUtil.sendLocationAnalytic(getActivity(), "location_open");
            }
            mComfirmMsg = R.string.enable_geolocation_confirm_message;
        } else if (key.equals("show_security_warnings")) {
            mComfirmMsg = R.string.security_warnings_confirm_message;
        } else if (key.equals("check_security_url")) {
            mComfirmMsg = R.string.security_url_confirm_message;
        }else  if (key.equals("recommendation_app_quicklink")) {
            boolean isActive = (Boolean) objValue;
            ((CheckBoxPreference) pref).setChecked((Boolean) isActive);
            BrowserSettings.getInstance().updateAppQuickLinksStatus(isActive);
            BrowserSettings.getInstance().setUserSetShowQuickLinkAd(isActive);
            return false;
        } else {
            return false;
        }

        return showAlert(objValue, mComfirmMsg, pref);
    }

    // show alertdialog when the user performs the operation
    public boolean showAlert(final Object newValue, final int ComfirmMsg,
            final Preference pref) {
        // Turning an option on needs no confirmation. Turning it off is accepted at once by
        // returning true, and the dialog can only undo it later: unticking cookies stores false,
        // then Cancel or a back press dismisses the dialog and the listener ticks the box back.
        if (((Boolean) newValue).booleanValue()) {
            return true;
        }
        mConfirmDialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(getAlertTitleView(ComfirmMsg))
                .setPositiveButton(R.string.positive_confirm_message,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                mIsPrefChanged = true;
                            }
                        })
                .setNegativeButton(calvovia.ui.R.string.common_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {

                            }
                        }).create();
        // Dismissal follows either button and also a back press, so the revert sits here rather
        // than in the negative button.
        mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // show negative status of Preference if the user cancel the operation
                if (!mIsPrefChanged)
                    ((CheckBoxPreference) pref).setChecked(true);
                else if ("enable_geolocation".equals(pref.getKey()))
                    LocationUtil.sendLocationAnalytic(getActivity(), "location_close");
            }
        });
        // The reset must come before show, so a confirmation given in an earlier dialog cannot
        // carry over.
        mIsPrefChanged = false;
        mConfirmDialog.show();
        return true;
    }

    /**
     * Inflates a TextView layout holding the message, used as the dialog's custom title instead of
     * a plain title.
     */
    private View getAlertTitleView(int ComfirmMsg) {
        Context alertContext = getActivity();
        TextView alertTitleTv = (TextView) LayoutInflater.from(alertContext)
                .inflate(R.layout.alert_text_view, null);
        alertTitleTv.setText(alertContext
                .getText(ComfirmMsg));
        return alertTitleTv;
    }

}

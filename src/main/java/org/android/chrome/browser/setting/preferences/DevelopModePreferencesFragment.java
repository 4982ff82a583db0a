/*
 * Builds the developer-options screen from an XML resource and lets two of its settings store
 * whatever value the user picks. It also turns a tap on the reboot item into an immediate exit of
 * the whole process. The reboot item is a custom preference whose button reports taps back through
 * the standard click listener, which is how exitApp gets reached.
 */
package org.android.chrome.browser.setting.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import com.happy.browser.R;

import miui.support.preference.PreferenceFragment;

public class DevelopModePreferencesFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private RebootPreference mRebootPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.develop_mode_preferences);

        findPreference("use_sandbox_domain").setOnPreferenceChangeListener(this);
        findPreference("command_mode").setOnPreferenceChangeListener(this);

        mRebootPreference = (RebootPreference) findPreference("pref_key_reboot");
        mRebootPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object objValue) {
        Activity activity = getActivity();
        // With no attached activity, the change is rejected and the previously stored value stays.
        if (activity == null) {
            return false;
        }

        String key = pref.getKey();
        // Both known keys return true, so the framework stores the new value; any other key is
        // refused.
        if ("use_sandbox_domain".equals(key)) {
            return true;
        } else if ("command_mode".equals(key)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (TextUtils.equals(preference.getKey(), "pref_key_reboot")) {
            exitApp();
        }
        return true;
    }

    private void exitApp() {
        // Stops the whole process with status 0 rather than finishing an activity.
        System.exit(0);
    }
}

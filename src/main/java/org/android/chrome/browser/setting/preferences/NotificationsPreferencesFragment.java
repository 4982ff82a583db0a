/*
 * Shows the notification settings, routes four switches to one change listener and hides the
 * notifications category. Every change is accepted, so the framework stores each new value.
 */
package org.android.chrome.browser.setting.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.happy.browser.R;

import miui.support.preference.PreferenceFragment;

import org.android.chrome.browser.BrowserSettings;

public class NotificationsPreferencesFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener  {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.notifications_preferences);

        findPreference("enable_notifications").setOnPreferenceChangeListener(this);
        findPreference("enable_news").setOnPreferenceChangeListener(this);
        findPreference("enable_novels").setOnPreferenceChangeListener(this);
        findPreference("enable_videos").setOnPreferenceChangeListener(this);

        Preference notifationsPref =  (Preference) findPreference("notifications_category");
        // The category is removed from the screen after its switches already have their listeners.
        getPreferenceScreen().removePreference(notifationsPref);
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object objValue) {
        String key = pref.getKey();
        // Only the master switch is copied into BrowserSettings; the other three switches are
        // stored by the framework alone.
        if ("enable_notifications".equals(key)) {
            Boolean isEnabled = (Boolean) objValue;
            BrowserSettings.getInstance().setNotificationEnable(isEnabled);
            getActivity();
            return true;
        } else {
            return true;
        }
    }
}

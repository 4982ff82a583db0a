package org.android.chrome.browser.setting.preferences;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import miui.support.preference.CheckBoxPreference;

@RunWith(RobolectricTestRunner.class)
public class DevelopModePreferencesFragmentTest {

    @Test
    public void loadsItsPreferenceXmlWithTheSupportAndCustomPreferences() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DevelopModePreferencesFragment fragment = new DevelopModePreferencesFragment();
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();

        assertTrue(fragment.findPreference("use_sandbox_domain") instanceof CheckBoxPreference);
        assertTrue(fragment.findPreference("command_mode") instanceof CheckBoxPreference);
        assertTrue(fragment.findPreference("pref_key_reboot") instanceof RebootPreference);
        assertTrue(fragment.getView() != null);
    }
}

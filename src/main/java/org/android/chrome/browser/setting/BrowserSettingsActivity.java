package org.android.chrome.browser.setting;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.happy.browser.R;

import miui.support.app.ActionBarActivity;

import org.android.chrome.browser.setting.preferences.MainPreferenceFragment;

/**
 * Hosts one settings screen: the fragment named by the intent, or the main settings when none is
 * named, under the title the intent gives.
 */
public class BrowserSettingsActivity extends ActionBarActivity {

    /** The class name of the preference fragment to show. */
    private static final String EXTRA_SHOW_FRAGMENT = "browser_preference_show_fragment";
    /** The string resource id of the screen's title. */
    private static final String EXTRA_SHOW_FRAGMENT_TITLE = "browser_preference_show_fragment_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int titleRes = intent.getIntExtra(EXTRA_SHOW_FRAGMENT_TITLE, 0);
        if (titleRes != 0) {
            setTitle(titleRes);
        }

        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.browser_settings_container);
        setContentView(container);

        // After a re-creation the fragment manager brings the shown fragment back by itself.
        if (savedInstanceState == null) {
            String fragmentName = intent.getStringExtra(EXTRA_SHOW_FRAGMENT);
            if (TextUtils.isEmpty(fragmentName)) {
                // The main settings, shown when the intent names no fragment.
                fragmentName = MainPreferenceFragment.class.getName();
            }
            getFragmentManager().beginTransaction()
                    .replace(R.id.browser_settings_container,
                            Fragment.instantiate(this, fragmentName))
                    .commit();
        }
    }
}

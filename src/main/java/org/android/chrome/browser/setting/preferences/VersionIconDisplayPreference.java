/*
 * Shows the app version as "V" followed by the version name, together with an icon. Taps on the
 * icon are counted in two fields shared by checkClickVersionCount. Once enough quick taps arrive,
 * the settings activity is started with this preference's fragment and title resource as extras,
 * and a toast is shown.
 */
package org.android.chrome.browser.setting.preferences;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common2.utils.DeviceUtils;

import miui.support.preference.Preference;

import org.android.chrome.browser.setting.BrowserSettingsActivity;

public class VersionIconDisplayPreference extends Preference implements View.OnClickListener {

    /**
     * Length of the current run of quick taps. It is reset to 0 after a trigger.
     */
    private int mClickVersionCount = 0;
    /**
     * Time of the last tap in milliseconds. 0 means no run is in progress, so the next tap counts
     * as the first.
     */
    private long mLatestClickTime = 0;

    public VersionIconDisplayPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View iconView = LayoutInflater.from(getContext()).inflate(R.layout.version_display, parent, false);
        ((TextView) iconView.findViewById(R.id.version)).setText("V" + DeviceUtils.getAppVersionName(getContext()));

        View iconImageView = iconView.findViewById(calvovia.ui.R.id.icon);
        iconImageView.setOnClickListener(this);


        return iconView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setBackground(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == calvovia.ui.R.id.icon) {
            enterDeveloperMode();
        }
    }

    // Returns true after five clicks, each within 500 ms of the previous one
    private boolean checkClickVersionCount() {
        boolean triggerAction = false;
        // Taps at 0, 300, 700, 1100 and 1400 ms give counts 1 through 5 and trigger on the fifth.
        // A gap of 500 ms or more restarts the count at 1.
        if (mLatestClickTime == 0 || System.currentTimeMillis() - mLatestClickTime < 500) {
            ++mClickVersionCount;
        } else {
            mClickVersionCount = 1;
        }

        mLatestClickTime = System.currentTimeMillis();

        if (mClickVersionCount >= 5) triggerAction = true;

        if (triggerAction) {
            // Clearing both fields makes the next tap start a fresh run, so a sixth quick tap does
            // not trigger again.
            mClickVersionCount = 0;
            mLatestClickTime = 0;
        }

        return triggerAction;
    }

    private void enterDeveloperMode() {
        if (checkClickVersionCount()) {

            String fragment = getFragment();
            Context context = getContext();
            // With no context nothing is started, and the tap run has already been reset.
            if (context != null) {
                Intent intent = new Intent(context, BrowserSettingsActivity.class);
                intent.putExtra("browser_preference_show_fragment", fragment);
                intent.putExtra("browser_preference_show_fragment_title", getTitleRes());
                context.startActivity(intent);
                Toast.makeText(context, "enter develop mode !", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

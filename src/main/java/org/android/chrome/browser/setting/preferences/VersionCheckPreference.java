/*
 * A preference drawn as a single button labeled with the preference title. A press on the button
 * is forwarded to the preference's own click listener, so the button stands in for a click on the
 * row.
 */
package org.android.chrome.browser.setting.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.happy.browser.R;

import miui.support.preference.Preference;

public class VersionCheckPreference extends Preference implements View.OnClickListener {
    private Button mButton;

    public VersionCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.version_check_preference, parent, false);
        mButton = (Button) view.findViewById(R.id.button);
        mButton.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The row background is removed on every bind, so only the button shows a background.
        view.setBackground(null);
        mButton.setText(getTitle());
    }


    @Override
    public void onClick(View v) {
        // With no listener set, a button press does nothing.
        if (getOnPreferenceClickListener() != null) {
            getOnPreferenceClickListener().onPreferenceClick(this);
        }
    }

}

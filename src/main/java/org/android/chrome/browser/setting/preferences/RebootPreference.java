/*
 * Preference row drawn as a single button labelled with the preference title. A tap on the button
 * is forwarded to the preference's own click listener, so a host reacts by registering an ordinary
 * OnPreferenceClickListener.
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

public class RebootPreference extends Preference implements View.OnClickListener {

    /**
     * Assigned in onCreateView, which the framework calls before onBindView reads it.
     */
    private Button mButton;

    public RebootPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.reboot_preference, parent, false);
        mButton = (Button) view.findViewById(R.id.button);
        mButton.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setBackground(null);
        // The button carries the title, so the row shows no separate title text.
        mButton.setText(getTitle());
    }

    @Override
    public void onClick(View v) {
        // Does nothing when no click listener is registered.
        if (getOnPreferenceClickListener() != null) {
            getOnPreferenceClickListener().onPreferenceClick(this);
        }
    }

}

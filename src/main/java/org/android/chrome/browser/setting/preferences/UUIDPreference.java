/*
 * Shows a preference row with a title and an anonymous identifier, and copies the shown text to
 * the clipboard when the row is clicked. onCreateView inflates the layout and stores its text
 * views in fields, and onBindView fills them afterwards, so binding depends on a view having been
 * created first. The click listener reads the text views at click time rather than at creation.
 */
package org.android.chrome.browser.setting.preferences;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.Env;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;

import miui.support.preference.Preference;

public class UUIDPreference extends Preference {
    private TextView mUUIDTitleTv;
    private TextView mUUIDTv;
    private TextView mRegIdTv;

    public UUIDPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is built but discarded; the inflated uuid layout is what gets
        // returned.
        super.onCreateView(parent);
        View uuidView = LayoutInflater.from(
                getContext()).inflate(R.layout.uuid_preference, parent, false);
        mUUIDTitleTv = (TextView) uuidView.findViewById(R.id.tv_preference_uuid_title);
        mUUIDTv = (TextView) uuidView.findViewById(R.id.tv_preference_uuid);
        mRegIdTv = (TextView) uuidView.findViewById(R.id.tv_preference_regid);
        // A new listener is set each time a view is created and replaces the previous one, so it
        // always reads the text views of the latest inflated layout.
        setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                ClipboardManager clipboardManager = (ClipboardManager) parent.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence text = mUUIDTv.getText();
                CharSequence regId = mRegIdTv.getText();
                // The clip joins both texts with " | ". With an id "abc" and an empty regId view
                // the clip is "abc | ".
                ClipData clipData = ClipData.newPlainText("select text", text+" | "+regId);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(parent.getContext(), R.string.uuid_copy_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(parent.getContext(), R.string.uuid_copy_fail, Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the click unconsumed, so any other click handling the
                // preference has still runs after the copy.
                return false;
            }
        });
        return uuidView;
    }



    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The title is copied into the custom title view on every bind, so a changed title appears
        // after the next rebind.
        mUUIDTitleTv.setText(getTitle());

        String anonymousID = BrowserProviderProxy.getInstance().getAnonymousID();
        // With an empty or null id the view keeps whatever text it already had.
        if (!TextUtils.isEmpty(anonymousID))
            mUUIDTv.setText(anonymousID);
        Env.getContext();
    }


}

/*
 * Settings page for checking the app version. onCreate loads the preferences from XML, finds the
 * check button, makes this fragment its click listener and sets the button's title from mState. It
 * also registers a local broadcast receiver that onDestroy unregisters with the same context, so
 * the two calls pair across the lifecycle. A click on the check key first tests for a network and
 * shows a toast when there is none. onCreateView wraps the preference list in a FrameLayout.
 */
package org.android.chrome.browser.setting.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.util.NetworkUtil;
import calvovia.common2.provider.KVPrefs;

import miui.support.preference.PreferenceFragment;

public class VersionPreferenceFragment extends PreferenceFragment
        implements android.preference.Preference.OnPreferenceClickListener {
    public static final String CATEGORY_CATEGORY_AUTO_UPDATE = "category_auto_update";
    public static final String CATEGORY_VERSION_CHECK_WIFI_AND_INFO = "version_check_wifi_and_info";

    private Preference mAutoUpdatePreference;
    private VersionCheckPreference mVersionCheckPreference;
    /**
     * Starts as NORMAL. In this class it is read only by updateVersionCheckText, which turns it
     * into the button's title and enabled flag.
     */
    private VersionCheckState mState = VersionCheckState.NORMAL;
    private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.version_preference);
        // The cast expects the XML to declare this key as a VersionCheckPreference. A different
        // type throws ClassCastException, and a missing key leaves null, which fails on the next
        // line.
        mVersionCheckPreference =
                (VersionCheckPreference) findPreference("pref_key_check_new_version");
        mVersionCheckPreference.setOnPreferenceClickListener(this);
        initVersionCheckText();

        IntentFilter filter = new IntentFilter();
        // The application context is used so that the unregister call in onDestroy reaches the
        // same LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mLocalBroadcastReceiver, filter);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        String key = preference.getKey();

        if (TextUtils.equals(key, "pref_key_check_new_version")) {
            // hasNetwork shows the no-network toast itself, so the click is simply consumed here.
            if (!hasNetwork()) return true;


        }
        // Every click is reported as handled, whatever the key.
        return true;
    }


    /**
     * Sets the first title before any click. Because mState is still NORMAL at this point, the
     * default title shows.
     */
    private void initVersionCheckText() {
        getActivity().getApplicationContext();
        KVPrefs.isBackgroudChecked();
        updateVersionCheckText();
    }

    /**
     * Returns false and shows a long toast when NetworkUtil reports no network; otherwise returns
     * true silently.
     */
    private boolean hasNetwork() {
        if (!NetworkUtil.hasNetwork(getActivity().getApplicationContext())) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.update_no_network_toast, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    private void updateVersionCheckText() {
        // The button is re-enabled before each switch so that a state that leaves it enabled
        // undoes an earlier CHECKING, DOWNLOADING or NEWEST, which each disable it.
        mVersionCheckPreference.setEnabled(true);
        switch (mState) {
            case NORMAL:
                mVersionCheckPreference.setTitle(R.string.version_check_button_default);
                break;

            case CHECKING:
                mVersionCheckPreference.setTitle(R.string.version_check_button_checking);
                mVersionCheckPreference.setEnabled(false);
                break;

            case UPDATE:
                mVersionCheckPreference.setTitle(R.string.version_check_button_update);
                break;

            case DOWNLOADING:
                mVersionCheckPreference.setTitle(R.string.version_check_button_downloading);
                mVersionCheckPreference.setEnabled(false);
                break;

            case NEWEST:
                mVersionCheckPreference.setTitle(R.string.version_check_button_newest);
                mVersionCheckPreference.setEnabled(false);
                break;

            case NO_NETWORK:
                mVersionCheckPreference.setTitle(R.string.version_check_button_no_network);
                break;

            case INSTALL:
                mVersionCheckPreference.setTitle(R.string.version_check_button_install);
                break;

            case RESUME_DOWNLOAD:
                mVersionCheckPreference.setTitle(R.string.version_check_button_resume_download);
                break;

            case DOWNLOAD_FAILED:
                mVersionCheckPreference.setTitle(R.string.version_check_button_download_failed);
                break;

            // PAUSE has no case of its own, so it lands here and shows the default title with the
            // button enabled.
            default:
                mVersionCheckPreference.setTitle(R.string.version_check_button_default);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, while getActivity is still used to
        // reach the application context.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mLocalBroadcastReceiver);
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass list is inflated against a FrameLayout wrapper, then added to it with
        // width -1 (MATCH_PARENT), height -2 (WRAP_CONTENT) and centered vertically, and the
        // wrapper is returned as the fragment's view.
        FrameLayout parent = new FrameLayout(container.getContext());
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(-1, -2);
        params.gravity = Gravity.CENTER_VERTICAL;
        parent.addView(view, params);
        return parent;
    }

    /**
     * States that choose the check button's title and whether it is enabled. DOWNLOAD_FAILED and
     * RESUME_DOWNLOAD each have a title case, while PAUSE uses the default.
     */
    private enum VersionCheckState {
        NORMAL,         //初始状态//
        CHECKING,       //检查中//
        UPDATE,     //更新//
        DOWNLOADING,    //下载中//
        PAUSE,        //暂停//
        NEWEST,         //最新//
        NO_NETWORK,    //无网络//
        INSTALL,        //安装//
        DOWNLOAD_FAILED,
        RESUME_DOWNLOAD
    }
}

/*
 * Builds the browser's main settings screen and reacts to taps and value changes on its items.
 * onCreate inflates the XML, registers this fragment as click or change listener, and removes
 * items that do not apply, such as one of the two default-browser rows and one of the two
 * search-engine lists. Tapping a row that declares a fragment opens a nested settings activity,
 * while other rows fire intents. Ticking the default-browser checkbox starts the default-browser
 * settings and raises a flag that onResume reads to confirm the result and swap rows, with the
 * outcome sent to an analytics helper.
 */
package org.android.chrome.browser.setting.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.util.PackageManagerUtil;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.report.ReportConstants;
import calvovia.common2.utils.DeviceUtils;
import calvovia.common2.utils.IntentUtils;

import java.util.HashMap;
import java.util.Map;

import miui.support.preference.CheckBoxPreference;
import miui.support.preference.ListPreference;
import miui.support.preference.PreferenceFragment;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.privacy.BrowserPrivacyHelper;
import org.android.chrome.browser.search.DefaultSearchEnginesUtil;
import org.android.chrome.browser.search.SearchEngineDataProvider;
import org.android.chrome.browser.search.SearchNotification;
import org.android.chrome.browser.setting.BrowserSettingsActivity;
import org.android.chrome.browser.setting.defaultbrowser.DefaultBrowserSettingHelper;
import org.android.chrome.browser.util.SetDefaultBrowserUtil;

public class MainPreferenceFragment extends PreferenceFragment
                                        implements Preference.OnPreferenceClickListener,
                                                   Preference.OnPreferenceChangeListener {

    /* Extra used by the Settings app to pass the fragment title to sub settings */
    private static final String SETTINGS_EXTRA_SHOW_FRAGMENT_TITLE =
            ":settings:show_fragment_title";

    /**
     * Both default-browser rows are held in fields even after removal from the group, so
     * checkIsDefaultBrowserSelf can take one out and add the other back later.
     */
    private Preference mShowDefaultPreference;
    private Preference mSetDefaultPreference;
    /**
     * Result of the latest check in checkIsDefaultBrowserSelf; onCreate never sets it.
     */
    private boolean mIsDefaultBrowserSelf = false;
    /**
     * Raised in onPreferenceChange just before the default-browser settings activity starts;
     * onResume consults it.
     */
    private boolean mNeedCheckDefaultBrowserSelf = false;
    /**
     * Group holding both default-browser rows and both search-engine lists; the removals in
     * onCreate and on resume act on it.
     */
    private PreferenceGroup mGeneralPreferenceGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.main_preference_fragment);

        findPreference("pref_header_key_privacy").setOnPreferenceClickListener(this);
        findPreference("pref_header_key_notifications").setOnPreferenceClickListener(this);
        findPreference("pref_header_key_clear_data").setOnPreferenceClickListener(this);
        findPreference("pref_header_key_advanced").setOnPreferenceClickListener(this);
        findPreference("reset_default_preferences")
                .setOnPreferenceChangeListener(this);

        findPreference("pref_header_privacy_agreement").setOnPreferenceClickListener(this);
        findPreference("pref_header_privacy_policy").setOnPreferenceClickListener(this);
        findPreference("pref_header_send_feedback").setOnPreferenceClickListener(this);
        findPreference("pref_header_key_paper_mode").setOnPreferenceClickListener(this);
        findPreference("miui_quicksearch_enabled").setOnPreferenceChangeListener(this);

        // General Group

        mGeneralPreferenceGroup = (PreferenceGroup) findPreference(
                "pref_header_key_general");
        // Both rows are looked up before either is removed, because once removed the group's
        // findPreference would no longer return them.
        mSetDefaultPreference = mGeneralPreferenceGroup.findPreference(
                "set_default_browser");
        mShowDefaultPreference = mGeneralPreferenceGroup.findPreference(
                "show_default_browser");

        Activity activity = getActivity();
        if (activity != null) {
            // Already default: only the disabled row showing the app name stays. Otherwise only
            // the unticked checkbox stays, and when checkNotMiuiAndAndroidSDKLessThan24 holds it
            // goes too, leaving neither row.
            if (SetDefaultBrowserUtil.isDefaultBrowserSelf(activity, activity.getPackageName())) {
                mGeneralPreferenceGroup.removePreference(mSetDefaultPreference);
                mShowDefaultPreference
                        .setSummary(PackageManagerUtil.getApplicationName(activity));
                mShowDefaultPreference.setEnabled(false);
            } else {
                mGeneralPreferenceGroup.removePreference(mShowDefaultPreference);
                // The checkbox starts unticked, so ticking it is what reaches onPreferenceChange
                // with true.
                mSetDefaultPreference.setOnPreferenceChangeListener(this);
                ((CheckBoxPreference) mSetDefaultPreference).setChecked(false);
                if (SetDefaultBrowserUtil.checkNotMiuiAndAndroidSDKLessThan24(activity)) {
                    mGeneralPreferenceGroup.removePreference(mSetDefaultPreference);
                }
            }
        }

        // Search engine
        Preference searchEnginePreference;
        // Exactly one engine list stays on screen, chosen by the launch source; the other is
        // removed from the general group.
        if (BrowserSettings.isLaunchFromNavScreen()) {
            Preference otherEnginePreference = findPreference("search_engine");
            mGeneralPreferenceGroup.removePreference(otherEnginePreference);
            searchEnginePreference = findPreference("external_search_engine");
            searchEnginePreference.setOnPreferenceChangeListener(this);
            updateListPreferenceSummary((ListPreference) searchEnginePreference);
        } else {
            Preference otherEnginePreference = findPreference("external_search_engine");
            mGeneralPreferenceGroup.removePreference(otherEnginePreference);
            searchEnginePreference = findPreference("search_engine");
            searchEnginePreference.setOnPreferenceChangeListener(this);
            SearchEngineDataProvider enginesProvider =
                    SearchEngineDataProvider.getInstance(getActivity());
            ListPreference searchEngineList = (ListPreference) searchEnginePreference;
            // Replaces the stored value with the name the provider returns for it ignoring case,
            // before the summary is taken from the matching entry.
            searchEngineList.setValue(
                    enginesProvider.getEngineNameIgnoreCase(searchEngineList.getValue()));
            updateListPreferenceSummary(searchEngineList);
        }

        Resources resources = getResources();
        DefaultSearchEnginesUtil engineUtil =
                DefaultSearchEnginesUtil.getInstance(
                        getActivity().getApplicationContext());
        // With default engines in use, the summary comes from a string resource named after the
        // current engine, and the list value is forced to that engine name.
        if (engineUtil.isUseDefault()) {
            String packageName = getActivity().getPackageName();
            String engineName =
                    BrowserSettings.getInstance().getSearchEngineName();
            // getIdentifier returns 0 when the package has no such string; for example an engine
            // name of google is looked up as search_google.
            int resourceId = resources.getIdentifier(
                    "search_" + engineName, "string", packageName);
            // only apply when a string resource exists for the engine
            if (resourceId != 0) {
                searchEnginePreference.setSummary(resources.getString(resourceId));
                ((ListPreference) searchEnginePreference).setValue(engineName);
            }
        }

        // Text Size
        Preference textZoomPreference = findPreference("pref_text_zoom_size");
        textZoomPreference.setOnPreferenceChangeListener(this);
        // The summary shows the entry label, not the raw stored value.
        updateListPreferenceSummary((ListPreference) textZoomPreference);

        //APP VERSION
        Preference appVersionPreference = findPreference("pref_header_key_version");
        // Prefixes the version name with V, so a version name of 1.2.3 shows as V1.2.3.
        appVersionPreference.setSummary("V"
                + DeviceUtils.getAppVersionName(getActivity().getApplicationContext()));
        appVersionPreference.setOnPreferenceClickListener(this);

        // Navigation mode
        Preference prefNavMode = findPreference("pref_header_key_nav_mode");
        // Summary and selected index both follow the tablet check: index 1 for tablet, 0 for
        // phone.
        prefNavMode.setSummary(DeviceUtils.isTabletMode()
                ? resources.getString(R.string.pref_nav_mode_summary_pad)
                : resources.getString(R.string.pref_nav_mode_summary_phone));
        ((ListPreference) prefNavMode)
                .setValueIndex(DeviceUtils.isTabletMode() ? 1 : 0);
        prefNavMode.setOnPreferenceClickListener(this);
        prefNavMode.setOnPreferenceChangeListener(this);
        // Navigation mode is not offered, remove it from preference screen
        PreferenceGroup otherPreferenceGroup =
                (PreferenceGroup) findPreference(
                        "other_group");
        otherPreferenceGroup.removePreference(prefNavMode);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A row that declares a fragment opens it inside BrowserSettingsActivity, and the tap
        // counts as handled.
        String fragment = preference.getFragment();
        Activity activity = getActivity();

        if (!TextUtils.isEmpty(fragment)) {

            if (activity != null) {
                activity.startActivity(
                        buildSubPreferenceIntent(activity, fragment, preference.getTitleRes()));
            }
            // Returns true even when no activity is attached, so the tap is consumed either way.
            return true;
        }
        // Rows without a fragment are matched by key and launch something only while an activity
        // is attached; the method then reports the tap as unhandled by returning false.
        if (activity != null) {
            if (TextUtils.equals("pref_header_send_feedback", preference.getKey())) {
                Intent intent = new Intent("miui.intent.action.BUGREPORT");
                // Passes this app's package name as an extra to the bug-report action.
                intent.putExtra("packageName", activity.getPackageName());
                activity.startActivity(intent);
            } else if (TextUtils.equals("pref_header_key_paper_mode", preference.getKey())) {
                // Opens the paper-mode page of the system Settings app directly through its
                // SubSettings activity, passing the fragment class, a no-headers flag and a title
                // under the Settings app's extra keys.
                final Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                String title = getResources().getString(R.string.pref_paper_mode_title);
                intent.putExtra(":android:show_fragment",
                        "com.android.settings.display.PaperModeFragment");
                intent.putExtra(":android:no_headers", true);
                intent.putExtra(SETTINGS_EXTRA_SHOW_FRAGMENT_TITLE, title);
                intent.setClassName("com.android.settings", "com.android.settings.SubSettings");
                // Any exception or error from the launch, for instance when no matching activity
                // is present, is caught and ignored, and the screen stays as it was.
                try {
                    getActivity().startActivity(intent);
                } catch (Throwable e) {
                }

            } else if (TextUtils.equals("pref_header_privacy_agreement", preference.getKey())) {
                // Both privacy rows open a URL taken from BrowserPrivacyHelper through
                // IntentUtils.
                IntentUtils.openUrl(activity,
                        BrowserPrivacyHelper.getAgreementUrl());
            } else if (TextUtils.equals("pref_header_privacy_policy", preference.getKey())) {
                IntentUtils.openUrl(activity,
                        BrowserPrivacyHelper.getPolicyUrl());
            } else if (TextUtils.equals("pref_header_key_rate_app", preference.getKey())) {
            } else if (TextUtils.equals("pref_header_alipay", preference.getKey())) {

            } else if (TextUtils.equals("pref_header_wechat", preference.getKey())) {

            }
        }
        return false;
    }

    /**
     * Explicit intent to BrowserSettingsActivity; the title travels as a resource id, not text, so
     * a row with no title resource passes 0.
     */
    private Intent buildSubPreferenceIntent(Context context, String fragment, int titleRes) {
        Intent intent = new Intent(context, BrowserSettingsActivity.class);
        intent.putExtra("browser_preference_show_fragment", fragment);
        intent.putExtra("browser_preference_show_fragment_title", titleRes);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
    }

    /**
     * The user comes back here from the default-browser settings activity, so the result of a tick
     * is checked on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkIsDefaultBrowserSelf();
    }

    /**
     * On success the checkbox row is swapped for the disabled app-name row, a toast confirms it,
     * the guide-dialog show counter is reset, the helper records the app as default, and success
     * is reported. On failure the checkbox is unticked again, and where
     * checkNotMiuiAndAndroidSDKLessThan24 holds both rows are removed.
     */
    private void checkIsDefaultBrowserSelf() {
        Activity activity = getActivity();
        // Works only after that checkbox was ticked. The flag is cleared once the check runs, so
        // later resumes skip it until the checkbox is ticked again.
        if (!mNeedCheckDefaultBrowserSelf || activity == null || activity.isFinishing()) {
            return;
        }
        mNeedCheckDefaultBrowserSelf = false;

        mIsDefaultBrowserSelf = SetDefaultBrowserUtil.isDefaultBrowserSelf(
                activity, activity.getPackageName());
        if (mIsDefaultBrowserSelf) {
            mGeneralPreferenceGroup.removePreference(mSetDefaultPreference);
            mShowDefaultPreference.setSummary(
                    PackageManagerUtil.getApplicationName(activity));
            mShowDefaultPreference.setEnabled(false);
            // The checkbox row is removed first and the app-name row added back, so only one
            // default-browser row is visible.
            mGeneralPreferenceGroup.addPreference(mShowDefaultPreference);

            Toast.makeText(activity,
                    activity.getString(R.string.pref_set_default_browser_toast),
                    Toast.LENGTH_SHORT).show();
            DefaultBrowserSettingHelper.resetGuideDialogTotalShowTime();
            DefaultBrowserSettingHelper.setDefaultBrowser(true);
            report("success");
        } else {
            ((CheckBoxPreference) mSetDefaultPreference).setChecked(false);
            if (SetDefaultBrowserUtil.checkNotMiuiAndAndroidSDKLessThan24(activity)) {
                mGeneralPreferenceGroup.removePreference(mShowDefaultPreference);
                mGeneralPreferenceGroup.removePreference(mSetDefaultPreference);
            }
        }
    }

    /**
     * Sends a default_browser_set event only when both op and the guide place stored in
     * ReportConstants are non-empty; for example op success after a settings-click gives params
     * op=success and guide=settings.
     */
    private static void report(String op) {
        if (!TextUtils.isEmpty(op)) {
            if (!TextUtils.isEmpty(ReportConstants.getDialogGuidePlace())) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("op", op);
                params.put("guide", ReportConstants.getDialogGuidePlace());
                BrowserReportUtils.report("default_browser_set", params);
            }
        }
    }

    /**
     * Returning false tells the framework not to store objValue itself; branches that call
     * setValue themselves and then return false keep it from applying the value a second time. A
     * detached fragment rejects every change.
     */
    @Override
    public boolean onPreferenceChange(Preference pref, Object objValue) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        String key = pref.getKey();
        if ("search_engine".equals(key)
                || "external_search_engine".equals(key)) {
            // The old name is read before any write, so the report and the modified check compare
            // the old name with the new one.
            String fromName = BrowserSettings.getInstance().getSearchEngineName();
            String toName = (String) objValue;
            Map<String, String> params = new HashMap<String, String>();
            params.put("engine_current", fromName);
            params.put("engine_afterswitch", toName);
            BrowserReportUtils.report("switch_search_engine", params);
            ListPreference listPreference = (ListPreference) pref;
            listPreference.setValue(toName);
            updateListPreferenceSummary(listPreference);
            BrowserSettings.getInstance().setSearchEngineName(toName);
            // The engine is marked user-modified only when the name really changed; picking the
            // current engine again leaves the flag as it was.
            if (!TextUtils.equals(fromName, toName)) {
                BrowserSettings.getInstance().setDefaultSearchEngineModified(true);
            }
            return false;
        } else if ("pref_text_zoom_size".equals(key)) {
            ListPreference listPreference = (ListPreference) pref;
            String value = (String) objValue;
            listPreference.setValue(value);
            updateListPreferenceSummary(listPreference);

            // A toast is shown when the chosen zoom is not the default one; picking the default
            // shows nothing.
            if (!BrowserSettings.isDefaultTextZoom(value)) {
                Toast.makeText(getActivity(),
                        R.string.adjust_text_zoom_toast, Toast.LENGTH_SHORT).show();
            }
            return false;
        } else if ("miui_quicksearch_enabled".equals(key)) {
            Boolean newValue = (Boolean) objValue;
            SearchNotification  notification;
            // A new SearchNotification is built on every toggle; true starts it and false cancels
            // it, and returning true then stores the new boolean.
            notification = new  SearchNotification(getActivity(), newValue.booleanValue());
            if (newValue.booleanValue()) {
                notification.start();
            } else {
                notification.cancel();
            }
            return true;
        } else if ("reset_default_preferences".equals(key)) {
            // Only a tick triggers the restart, which starts ChromeTabbedActivity with the restart
            // action and token. Unticking returns false, so that value is not stored.
            if ((Boolean) objValue) {
                startActivity(new Intent("--restart--",
                        null, getActivity(), ChromeTabbedActivity.class).putExtra(
                        ChromeTabbedActivity.ACTION_RESTART, ChromeTabbedActivity.RESTART_TOKEN));
                return true;
            }
            return false;
        } else if ("pref_header_key_nav_mode".equals(key)) {
            ListPreference appPref = (ListPreference) pref;
            // Writes only when the choice differs from the current value; returning false keeps
            // the framework from writing it again.
            if(!appPref.getValue().equals(objValue)) {
                appPref.setValue((String) objValue);
            }
            return false;
        } else if ("fling_on_border_gesture".equals(key)) {
            ListPreference listPreference = (ListPreference) pref;
            listPreference.setValue((String) objValue);
            updateListPreferenceSummary(listPreference);
            return false;
        } else if (TextUtils.equals("set_default_browser", key)) {
            Boolean isSetDefaultBrowser = (Boolean) objValue;
            Activity ma = getActivity();
            // The activity is checked again because the default-browser settings activity is
            // started from it.
            if (ma == null || ma.isFinishing()) {
                return false;
            }
            // A tick raises the flag for the resume check, opens the default-browser settings,
            // tags the guide source as settings and reports the click; unticking does nothing
            // extra. Both cases return true, so the checkbox keeps the chosen state until the
            // resume check.
            if (isSetDefaultBrowser) {
                mNeedCheckDefaultBrowserSelf = true;
                SetDefaultBrowserUtil.startDefaultBrowserSettingActivity(ma);
                ReportConstants.setDialogGuideFrom("settings");
                report("settings_click");
            }
            return true;
        }
        return false;
    }

    private void updateListPreferenceSummary(ListPreference listPref) {
        // Shows the label of the selected entry rather than the stored value.
        listPref.setSummary(listPref.getEntry());
    }

}

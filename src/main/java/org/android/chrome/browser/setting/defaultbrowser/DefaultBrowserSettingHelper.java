/*
 * Decides when to show the default-browser guide dialog and keeps one dialog in a static field. It
 * stores its limits in KVPrefs: at most three shows in total, at least 48 hours between shows, and
 * one show per place number. checkNeedShowDialog returns true once it has queued the dialog's
 * creation on the main looper. Success is counted when the browser is already the default and the
 * current dialog's set button was tapped. The helper then resets the counters, marks the default
 * as set, shows a toast and reports "success".
 */
package org.android.chrome.browser.setting.defaultbrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.happy.browser.R;

import calvovia.common.util.LogUtil;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.report.ReportConstants;

import java.util.HashMap;
import java.util.Map;

import org.android.chrome.browser.util.SetDefaultBrowserUtil;

public class DefaultBrowserSettingHelper {

    public static final String TAG = "DefaultBrowserSettingHelper";

    private static final String SP_GUIDE_DIALOG_SHOW_TIME = "sp_guide_dialog_show_time";
    /**
     * The place number is appended; for example place 2 uses the key
     * "sp_setting_default_browser_2".
     */
    private static final String SP_SETTING_DEFAULT_BROWSER = "sp_setting_default_browser_";
    private static final String SP_GUIDE_DIALOG_TOTAL_SHOW_TIME = "sp_guide_dialog_total_show_time";
    private static final String SP_HAD_SET_DEFAULT_BROWSER = "sp_had_set_default_browser";

    /**
     * 48 × 60 × 60 × 1000 = 172,800,000 ms, which fits in an int.
     */
    private static final int SHOW_INTERVAL_TIME = 48 * 60 * 60 * 1000;
    private static DefaultBrowserGuideDialog mGuideDialog;

    public static Dialog getDefaultBrowserDialog(){
        return mGuideDialog;
    }

    public static boolean checkNeedShowDialog(final Activity activity, final int place) {
        if (activity == null) {
            return false;
        }

        // Runs the success check before anything else, so a pending tap is confirmed even when no
        // dialog is shown.
        if (cheekDefaultSelfWhenClicked(activity, place)) {
            return false;
        }

        if (mGuideDialog != null && mGuideDialog.isShowing()) {
            LogUtil.d(TAG, "set browser dialog is showing");
            return false;
        }

        // A place of zero or less never shows the dialog.
        if (place > 0 && checkShowTime()) {
            if (isThisPlaceShowed(place)) {
                LogUtil.d(TAG, "this place [" + place + "] is showed");
                return false;
            }

            // Returns true before the dialog exists; mGuideDialog is set only when this posted
            // task runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    createGuideSettingDialog(activity, place);
                }
            });

            return true;
        }

        LogUtil.d(TAG, "total time greater than 3 or show time less than 48h,place:" + place);
        return false;
    }

    private static boolean cheekDefaultSelfWhenClicked(Activity activity, int place){
        boolean isDefaultBrowserSelf = SetDefaultBrowserUtil.isDefaultBrowserSelf(activity,
                activity.getPackageName());
        LogUtil.d(TAG, "default browser is self:" + isDefaultBrowserSelf + ",place:" + place);
        if (isDefaultBrowserSelf) {
            // Counts a success only if the current dialog exists and its set button was tapped, so
            // already being the default is not enough.
            if(mGuideDialog != null && mGuideDialog.getReportFlag()){
                resetGuideDialogTotalShowTime();
                // Must follow the reset, which clears the same stored flag to false.
                setDefaultBrowser(true);
                Toast.makeText(activity, activity.getString(R.string.pref_set_default_browser_toast),
                        Toast.LENGTH_SHORT).show();
                mGuideDialog.resetReportFlag(false);
                report("success");
            }
            return true;
        }
        return false;
    }

    private static void createGuideSettingDialog(final Activity activity, final int place) {
        // Replaces any earlier dialog reference, and its report flag with it.
        mGuideDialog = new DefaultBrowserGuideDialog(activity);
        // Only the close button or back can cancel, and either path runs the listener below.
        mGuideDialog.setCanceledOnTouchOutside(false);
        mGuideDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Checks for success before clearing the reference, because the flag lives on the
                // dialog being dropped.
                cheekDefaultSelfWhenClicked(activity, place);
                resetDialog();
            }
        });

        LogUtil.d(TAG, "dialog show, to record time, the place:" + place);
        // Records the time and raises the total count before showing, so the limits apply even if
        // show fails.
        setGuideDialogShowTime(System.currentTimeMillis());
        setThisPlaceShowed(place);

        if (mGuideDialog != null && !mGuideDialog.isShowing()) {
            mGuideDialog.show();
        }
    }

    private static void resetDialog() {
        mGuideDialog = null;
    }

    private static void report(String op){
        if (!TextUtils.isEmpty(op) && !TextUtils.isEmpty(ReportConstants.getDialogGuidePlace())) {
            Map<String, String> map = new HashMap<>();
            map.put("op", op);
            map.put("guide", ReportConstants.getDialogGuidePlace());
            BrowserReportUtils.report("default_browser_set", map);
        }
    }

    private static boolean checkShowTime() {
        // For example, with a stored count of 3 this returns false until
        // resetGuideDialogTotalShowTime sets it to 0.
        if (KVPrefs.getInt(SP_GUIDE_DIALOG_TOTAL_SHOW_TIME, 0) >= 3) {
            return false;
        }

        long lastShowTime = getGuideDialogShowTime();
        // The stored time defaults to 0, so the first check passes. After a show at T, a check at
        // T+47h gives 169,200,000 < 172,800,000 and fails.
        return System.currentTimeMillis() - lastShowTime >= SHOW_INTERVAL_TIME;
    }

    private static long getGuideDialogShowTime() {
        return KVPrefs.getLong(SP_GUIDE_DIALOG_SHOW_TIME, 0);
    }

    private static void setGuideDialogShowTime(long curTime) {
        KVPrefs.putLong(SP_GUIDE_DIALOG_SHOW_TIME, curTime);

        int count = KVPrefs.getInt(SP_GUIDE_DIALOG_TOTAL_SHOW_TIME, 0);
        KVPrefs.putInt(SP_GUIDE_DIALOG_TOTAL_SHOW_TIME, ++count);
    }

    public static void resetGuideDialogTotalShowTime(){
        KVPrefs.putInt(SP_GUIDE_DIALOG_TOTAL_SHOW_TIME, 0);
        // Clears only the keys for places 1 to 3.
        KVPrefs.putBoolean(SP_SETTING_DEFAULT_BROWSER + 1, false);
        KVPrefs.putBoolean(SP_SETTING_DEFAULT_BROWSER + 2, false);
        KVPrefs.putBoolean(SP_SETTING_DEFAULT_BROWSER + 3, false);

        KVPrefs.putBoolean(SP_HAD_SET_DEFAULT_BROWSER, false);
    }

    private static void setThisPlaceShowed(int place) {
        KVPrefs.putBoolean(SP_SETTING_DEFAULT_BROWSER + place, true);
    }

    private static boolean isThisPlaceShowed(int place) {
        return KVPrefs.getBoolean(SP_SETTING_DEFAULT_BROWSER + place, false);
    }

    public static boolean isSetDefaultBrowser(){
        return KVPrefs.getBoolean(SP_HAD_SET_DEFAULT_BROWSER, false);
    }

    public static void setDefaultBrowser(boolean had){
        KVPrefs.putBoolean(SP_HAD_SET_DEFAULT_BROWSER, had);
    }
}

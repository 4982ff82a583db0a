/*
 * Shows a bottom-anchored, full-width dialog that asks the user to make this browser the default.
 * The close button cancels it. The set button sets a flag, posts the settings launch to the main
 * looper and reports "click". show reports "show". Both reports go out only when a guide place is
 * set. DefaultBrowserSettingHelper reads the flag later to decide whether the user really changed
 * the default, and resets it after a success.
 */
package org.android.chrome.browser.setting.defaultbrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.happy.browser.R;

import calvovia.common.util.LogUtil;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.report.ReportConstants;
import calvovia.common2.utils.FeedbackUtils;

import java.util.HashMap;
import java.util.Map;

import org.android.chrome.browser.util.SetDefaultBrowserUtil;

public class DefaultBrowserGuideDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    /**
     * Read by the helper through getReportFlag; it stays true until the helper calls
     * resetReportFlag(false) after a success.
     */
    private boolean mSetBtnClicked = false;

    public DefaultBrowserGuideDialog(@NonNull Activity activity) {
        super(activity, R.style.DefaultBrowserSettingStyle);
        mActivity = activity;
        init(activity);
    }

    public boolean getReportFlag(){
        return mSetBtnClicked;
    }

    public void resetReportFlag(boolean  isClicked){
        mSetBtnClicked = isClicked;
    }

    private void init(Context context) {
        View view = View.inflate(context, R.layout.default_browser_setting_dialog_layout, null);
        view.findViewById(R.id.dialog_close_btn).setOnClickListener(this);
        view.findViewById(R.id.set_default_browser_btn).setOnClickListener(this);
        setContentView(view);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // The same size pads the left, right and bottom of the decor view, so the dialog sits
            // clear of the screen edges.
            int dp8 = context.getResources().getDimensionPixelSize(R.dimen.privacy_dialog_margin);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // A transparent window background lets only the inflated layout's own background show.
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);
            dialogWindow.getDecorView().setPadding(dp8, 0, dp8, dp8);
            lp.gravity = Gravity.BOTTOM;
            lp.width =  ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void show() {
        super.show();
        LogUtil.d(DefaultBrowserSettingHelper.TAG, "setting browser dialog is show");
        report("show");
    }

    @Override
    public void cancel() {
        super.cancel();
        LogUtil.d(DefaultBrowserSettingHelper.TAG, "setting browser dialog is cancel");
        // Releases the activity once the dialog is cancelled, so the dialog no longer holds it.
        mActivity = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_close_btn:
                cancel();
                break;
            case R.id.set_default_browser_btn:
                mSetBtnClicked = true;
                // The activity is passed as the context for the settings launch.
                startDefaultBrowserSettingActivity(mActivity);
                report("click");
                // Below Android N on non-MIUI devices the dialog closes right after launching
                // settings. It is dismissed, not cancelled: the helper keeps the tap and checks the
                // default state at its next check, once the user is back from settings.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !FeedbackUtils.isMIUI()) {
                    dismiss();
                }
                break;
        }
    }

    private void report(String op){
        // Sends nothing when op or the guide place is empty, so there are no reports without a
        // placement.
        if (!TextUtils.isEmpty(op) && !TextUtils.isEmpty(ReportConstants.getDialogGuidePlace())) {
            Map<String, String> map = new HashMap<>();
            map.put("op", op);
            map.put("guide", ReportConstants.getDialogGuidePlace());
            BrowserReportUtils.report("default_browser_set", map);
        }
    }
    private static void startDefaultBrowserSettingActivity(final Context context) {
        // Posting defers the launch until the current click handling has finished on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SetDefaultBrowserUtil.startDefaultBrowserSettingActivity(context);
            }
        });
    }
}

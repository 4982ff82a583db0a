/*
 * Shows a full-width progress dialog at the bottom of the screen, whose bar moves forward on a
 * one-second UI-thread timer. Building the dialog inflates the layout and schedules the first
 * tick. Each tick schedules the next one only while the dialog is showing, and dismiss removes any
 * pending tick.
 */
package org.android.chrome.browser.jsdownloader.youtubeDl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.happy.browser.R;

import calvovia.common2.utils.ThreadHelper;

public class FetchWebpageVideoDialog extends Dialog {

    private static final int PROGRESS_DELAY = 1000;

    private Activity mActivity;

    private ProgressBar mProgressBar;
    /**
     * Set only by a back press, so callers can tell a user cancel from a dismiss made in code.
     */
    public boolean isManualCanceled;

    public FetchWebpageVideoDialog(@NonNull Activity context) {
        super(context, R.style.DefaultBrowserSettingStyle);
        mActivity = context;
        init(context);
    }

    private void init(Context context) {
        View rootView = View.inflate(context, R.layout.fetch_webpage_video_dialog, null);
        setContentView(rootView);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowAttributes = window.getAttributes();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            windowAttributes.width = -1;
            windowAttributes.height = -2;
            window.setBackgroundDrawableResource(R.color.transparent);
            windowAttributes.gravity = Gravity.BOTTOM;
            window.setAttributes(windowAttributes);
        }
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        ThreadHelper.postOnUiThreadDelayed(mRunnable, PROGRESS_DELAY);
    }

    /**
     * Field initializers run before the constructor body, so this field is already set when init
     * posts it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                // Adds 28 on each tick and stops at 99: from 0 the bar reads 28, 56, 84, then 99
                // and stays there, so it never shows 100.
                int progress = mProgressBar.getProgress() + 28;
                if (progress >= 100) {
                    progress = 99;
                }
                mProgressBar.setProgress(progress);
                ThreadHelper.postOnUiThreadDelayed(mRunnable, PROGRESS_DELAY);
            }
        }
    };

    @Override
    public void show() {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        super.show();
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        ThreadHelper.getUiThreadHandler().removeCallbacks(mRunnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isManualCanceled = true;
    }
}

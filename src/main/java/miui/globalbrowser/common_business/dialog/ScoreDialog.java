/*
 * Shows a five-step rating dialog, stores the chosen score and the show time in KVPrefs, and
 * reports every dismissal. show() builds the dialog, saves the caller's tag and cancel callback,
 * then shows it; onCreate wires the views and keeps OK disabled until a score is tapped. Tapping a
 * score highlights it and the ones before it; OK sends the top score to Google Play and lower
 * scores to feedback, saves the score, then dismisses. Because dismiss() always calls report(),
 * each close is logged, and the static getters let other code read the saved values.
 */
package miui.globalbrowser.common_business.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import miui.globalbrowser.common_business.R;
import miui.globalbrowser.common_business.provider.KVPrefs;
import miui.globalbrowser.common_business.report.BrowserReportUtils;
import miui.globalbrowser.common_business.utils.FeedbackUtils;
import miui.support.app.AlertDialog;

/**
 * ScoreDialog
 */
public class ScoreDialog extends AlertDialog {

    private int[] mImgResArray;
    private int[] mImgResSelectedArray;
    private ImageView[] mScores;
    private TextView mOkBtn;
    private TextView mCancelBtn;
    private TextView mPromptTxt;
    private Runnable mCancelRunnable;
    /**
     * -1 means nothing has been picked yet; valid picks are indexes 0 to 4, which the OK handler
     * saves as scores 1 to 5.
     */
    private int mSelectedPos = -1;
    /**
     * Set only by the OK handler, so report() can tell an OK close from any other close.
     */
    private boolean mDismissFromOkBtn = false;

    private String mShowFrom;

    public ScoreDialog(Context context) {
        super(context, R.style.common_business_score_dialog);
    }

    public static ScoreDialog show(String showFrom, Activity context, Runnable cancelRunnable) {
        ScoreDialog dialog = new ScoreDialog(context);
        dialog.setGravity(Gravity.CENTER);
        dialog.setCancelRunnable(cancelRunnable);
        // Stored before show() so the tag is already in place by the time any dismissal reports
        // it.
        dialog.mShowFrom = showFrom;
        dialog.show();

        return dialog;
    }

    public static ScoreDialog show(String showFrom, Activity context) {
        return show(showFrom, context, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_score);

        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);

        mImgResArray = new int[]{
                R.drawable.icon_score_1,
                R.drawable.icon_score_2,
                R.drawable.icon_score_3,
                R.drawable.icon_score_4,
                R.drawable.icon_score_5
        };

        mImgResSelectedArray = new int[] {
                R.drawable.icon_score_1_selected,
                R.drawable.icon_score_2_selected,
                R.drawable.icon_score_3_selected,
                R.drawable.icon_score_4_selected,
                R.drawable.icon_score_5_selected
        };

        // Position i must match position i in both drawable arrays, so index i stands for score i
        // + 1.
        mScores = new ImageView[5];
        mScores[0] = (ImageView) findViewById(R.id.score1);
        mScores[1] = (ImageView) findViewById(R.id.score2);
        mScores[2] = (ImageView) findViewById(R.id.score3);
        mScores[3] = (ImageView) findViewById(R.id.score4);
        mScores[4] = (ImageView) findViewById(R.id.score5);

        for (int i = 0; i < mScores.length; i++) {
            mScores[i].setOnClickListener(mScoreClickListener);
        }

        mPromptTxt = (TextView) findViewById(R.id.prompt);
        mCancelBtn = (TextView) findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With mDismissFromOkBtn still false, this dismissal is reported as "cancel", and
                // that report goes out before the callback runs.
                dismiss();

                if (mCancelRunnable != null) {
                    mCancelRunnable.run();
                }
            }
        });
        mOkBtn = (TextView) findViewById(R.id.ok);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last index (score 5) opens the store page; indexes 0 to 3 open
                // feedback, and -1 opens neither.
                if (mSelectedPos == mScores.length - 1) {
                    jumpToGooglePlay(getContext(), "com.happy.browser");
                    setCheckBrowserScoreFullPlace(true);
                    Toast.makeText(getContext(), R.string.common_business_toast_scroll_down_score_midrop, Toast.LENGTH_LONG).show();
                } else if (mSelectedPos >= 0) {
                    jumpToFeedback();
                }

                // For example, index 2 is saved as 3. The flag must be set before dismiss(),
                // because dismiss() calls report() immediately and report() reads it.
                setExplorerScore(mSelectedPos + 1);
                mDismissFromOkBtn = true;
                dismiss();
            }
        });
        mOkBtn.setEnabled(false);

        initScores();

        // Called from onCreate, so the time is recorded when the dialog is built for showing, not
        // when it is closed.
        updateLastScoreDialogShowTime();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the base dismiss on every close path, whether from OK, cancel or elsewhere.
        report();
    }

    private void setCancelRunnable(Runnable r) {
        mCancelRunnable = r;
    }

    private void jumpToFeedback() {
        FeedbackUtils.invokeFeekback(getContext());
    }

    private void initScores() {
        for (int i=0; i < mScores.length; i++) {
            mScores[i].setImageResource(mImgResArray[i]);
        }
    }

    /**
     * Resets every icon to unselected, then gives indexes 0 through start the selected image of
     * the chosen score; with start = 2, the first three icons all show icon_score_3_selected. Only
     * start = 4 shows the perfect-score prompt.
     */
    private void updateScores(int start) {
        initScores();
        for (int i=0; i <= start; i++) {
            mScores[i].setImageResource(mImgResSelectedArray[start]);
        }

        if (start == mScores.length - 1) {
            mPromptTxt.setText(R.string.common_business_dialog_msg_score_perfect);
        } else {
            mPromptTxt.setText(R.string.common_business_dialog_msg_score_not_good);
        }
    }

    private View.OnClickListener mScoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View scoreView) {

            // If the clicked view is not found in mScores, the pick falls back to index 0.
            int pos = 0;
            for (int i = 0; i < mScores.length; i++) {
                if (mScores[i] == scoreView) {
                    pos = i;
                    break;
                }
            }
            mSelectedPos = pos;
            updateScores(pos);
            mOkBtn.setEnabled(true);
        }
    };

    /**
     * Jump to google play
     * @param packageName the packagename of the app
     */
    private static void jumpToGooglePlay(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        String defaultApkLink = "https://play.google.com/store/apps/details?id=" + packageName;

        Uri uri = Uri.parse(defaultApkLink);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is first pinned to the store app's package; if no activity resolves, or the
        // launch throws, an unpinned view intent is tried so any handler can open the same page.
        browserIntent.setPackage("com.android.vending");
        // A new-task flag is added because the context passed in may not be an Activity.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(browserIntent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setExplorerScore(int score) {
        KVPrefs.putInt("explorer_score", score);
    }

    public static int getExplorerScore() {
        // A result of 0 means no score has been saved, since saved scores run from 1 to 5.
        return KVPrefs.getInt("explorer_score", 0);
    }

    private static void updateLastScoreDialogShowTime() {
        KVPrefs.putLong("last_score_show_time", System.currentTimeMillis());
    }

    public static long getLastScoreDialogShowTime() {
        return KVPrefs.getLong("last_score_show_time", 0);
    }

    private void report() {
        Map<String, String> m = new HashMap<>();
        String action;
        String show;

        if (mDismissFromOkBtn) {
            // Reads back the value the OK handler has just saved, so action is "1" through "5";
            // any other close reports "cancel".
            action = "" + getExplorerScore();
        } else {
            action = "cancel";
        }

        show = mShowFrom;

        m.put("action", action);
        m.put("show", show);

        BrowserReportUtils.report("rate_guide", m);
    }

    public static void setCheckBrowserScoreFullPlace(boolean score) {
        // Only the top-score OK path in this class stores true here.
        KVPrefs.putBoolean("sp_clicked_browser_score_full_place", score);
    }

    public static boolean isCheckBrowserScoreFullPlace() {
        return KVPrefs.getBoolean("sp_clicked_browser_score_full_place", false);
    }

}

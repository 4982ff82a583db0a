/*
 * Shows a five-star rating dialog and acts on the chosen score. Tapping a star records its index,
 * repaints the stars up to it and enables OK. OK then opens the store page for a top score or the
 * feedback screen for any lower one, saves the score through KVPrefs and dismisses. Every dismiss
 * sends a rate_guide report whose action is the saved score after OK, or "cancel" otherwise.
 * Static helpers read and write the persisted score, the last-shown time and the top-score flag.
 */
package calvovia.common2.dialog;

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

import calvovia.common2.R;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.utils.FeedbackUtils;

import java.util.HashMap;
import java.util.Map;

import miui.support.app.AlertDialog;

/**
 类描述：评分弹框;
 */

public class ScoreDialog extends AlertDialog {

    // GooglePlay 包名
    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
    // 新浏览器包名
    private static final String NEW_PACKAGE_NAME = "com.happy.browser";
    // GooglePlay 链接前缀
    private static final String HTTP_GOOGLE_PLAY_PREFIX_URL = "https://play.google.com/store/apps/details?id=";
    // 是否评过满分
    private static final String SP_CLICKED_BROWSER_SCORE_FULL_PLACE = "sp_clicked_browser_score_full_place";

    /**
     * Star views in display order; index i is worth i + 1 points and pairs with index i of both
     * drawable arrays.
     */
    private ImageView[] mScores;
    private TextView mPromptTxt;
    private TextView mOkBtn;
    private TextView mCancelBtn;
    /**
     * Index of the tapped star, or -1 until one is tapped; OK stays disabled while it is -1, so
     * the OK handler sees 0 to 4.
     */
    private int mSelectedPos = -1;
    /**
     * Runs only after a dismissal by the cancel button; may be null.
     */
    private Runnable mCancelRunnable;
    /**
     * Unselected and selected images per score, filled in onCreate; the chosen score's selected
     * image is used for every lit star.
     */
    private int[] mImgResArray,mImgResSelectedArray;
    /**
     * Sent as the report's show parameter; null when the dialog is opened through the one-argument
     * show.
     */
    private String mShowFrom;
    /**
     * Set only by the OK handler right before dismiss, so report can tell an OK dismissal from any
     * other.
     */
    private boolean mDismissFromOkBtn=false;
    /**
     * Must match the five star ids bound in onCreate and the length of both drawable arrays.
     */
    private static final int SCORE_COUNT = 5;

    //Score Dialog 出现的频率
    private static final String KEY_SCORE_DIALOG_SHOW_FREQUENCY = "score_dialog_frequency";
    /**
     * Holds the score saved on OK, 1 to 5; reads as 0 when the user has never rated.
     */
    private static final String KEY_EXPLORER_SCORE = "explorer_score";
    /**
     * Wall-clock milliseconds of the last onCreate; reads as 0 before the first one.
     */
    private static final String KEY_LAST_SCORE_DIALOG_SHOW_TIME = "last_score_show_time";

    public ScoreDialog(Context context) {
        super(context, R.style.common_business_score_dialog);
    }

    public ScoreDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The cancel hook and source tag are stored before show(), so they are in place before any
     * button can be tapped or report can run.
     */
    public static ScoreDialog show(String showFrom,Activity activity, Runnable cancelRunnable) {
        ScoreDialog dialog=new ScoreDialog(activity);
        dialog.setGravity(Gravity.CENTER);
        dialog.setCancelRunnable(cancelRunnable);
        dialog.mShowFrom=showFrom;
        dialog.show();
        return dialog;
    }

    public static ScoreDialog show(String showFrom,Activity activity) {
        return show(showFrom,activity,null);
    }

    public static ScoreDialog show(Activity activity) {
        return show(null,activity,null);
    }

    private void setCancelRunnable(Runnable r) {
        mCancelRunnable=r;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_score);
        setCanceledOnTouchOutside(false);
        mImgResArray=new int[]{R.drawable.icon_score_1,R.drawable.icon_score_2,R.drawable.icon_score_3,R.drawable.icon_score_4,R.drawable.icon_score_5};
        mImgResSelectedArray=new int[]{R.drawable.icon_score_1_selected,R.drawable.icon_score_2_selected,R.drawable.icon_score_3_selected,R.drawable.icon_score_4_selected,R.drawable.icon_score_5_selected};
        mScores = new ImageView[SCORE_COUNT];
        mScores[0] = (ImageView) findViewById(R.id.score1);
        mScores[1] = (ImageView) findViewById(R.id.score2);
        mScores[2] = (ImageView) findViewById(R.id.score3);
        mScores[3] = (ImageView) findViewById(R.id.score4);
        mScores[4] = (ImageView) findViewById(R.id.score5);
        // Every star shares one listener, which finds the tapped index by comparing view
        // references.
        int i=0;
        while(i<mScores.length){
            mScores[i].setOnClickListener(mScoreClickListener);
            i++;
        }
        mPromptTxt = (TextView) findViewById(R.id.prompt);

        mCancelBtn = (TextView) findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissing first sends the "cancel" report, then the caller's hook runs.
                dismiss();
                if(mCancelRunnable!=null){
                    mCancelRunnable.run();
                }
            }
        });
        mOkBtn = (TextView) findViewById(R.id.ok);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 4 is the top score; with mSelectedPos at -1 neither branch runs, but OK is
                // disabled until a star is tapped.
                if (mSelectedPos == mScores.length - 1) {
                    // 5 星好评，跳转到 gp 市场
                    jumpToGooglePlay(getContext(), NEW_PACKAGE_NAME);
                    setCheckBrowserScoreFullPlace(true);
                    Toast.makeText(getContext(), R.string.common_business_toast_scroll_down_score_midrop,
                            Toast.LENGTH_LONG).show();
                } else if (mSelectedPos >= 0) {
                    // 跳转到意见反馈页面
                    jumpToFeedback();
                }
                // The score is saved before the flag and dismiss because report reads it back
                // through getExplorerScore; tapping the third star saves 3 and reports action "3".
                setExplorerScore(mSelectedPos+1);
                mDismissFromOkBtn=true;
                dismiss();
            }
        });
        // The star listener enables it once a score exists.
        mOkBtn.setEnabled(false);
        initScores();
        // Recorded on every creation, whether or not the user rates.
        updateLastScoreDialogShowTime();
    }

    private void jumpToFeedback() {
        FeedbackUtils.invokeFeekback(getContext());
    }


    private View.OnClickListener mScoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = 0;
            // Linear search by reference; since the listener is attached only to the five stars,
            // it stops at the tapped one.
            while (i < mScores.length && mScores[i] != v) {
                i++;
            }
            mSelectedPos = i;
            updateScores(i);
            mOkBtn.setEnabled(true);
        }
    };

    private void initScores() {
        for (int i = 0; i < mScores.length; i++) {
            mScores[i].setImageResource(mImgResArray[i]);
        }
    }

    /**
     * Example: n = 2 first resets all five, then stars 0 to 2 all take icon_score_3_selected and
     * the prompt shows the not-good text; only n = 4 shows the perfect text.
     */
    private void updateScores(int n) {
        initScores();
        for (int i = 0; i <= n; i++) {
            mScores[i].setImageResource(mImgResSelectedArray[n]);
        }
        if (n == mScores.length - 1) {// 5星
            mPromptTxt.setText(R.string.common_business_dialog_msg_score_perfect);
        } else {
            mPromptTxt.setText(R.string.common_business_dialog_msg_score_not_good);
        }
    }



    @Override
    public void dismiss() {
        // Every dismiss call goes through here, so each one sends exactly one report, after the
        // window is closed.
        super.dismiss();
        report();
    }

    /**
     * @param context
     * @param packageName
     */
    private static void jumpToGooglePlay(Context context, String packageName) {
        // A null context or an empty package name does nothing.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        Uri uri = Uri.parse(HTTP_GOOGLE_PLAY_PREFIX_URL + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Limiting the intent to the Play Store app opens the page there; NEW_TASK lets the
        // activity start from a non-Activity context.
        intent.setPackage(GOOGLE_PLAY_PACKAGE_NAME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // resolveActivity returns null when no Play Store app can take the intent, which skips
            // to the fallback below.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                // 先尝试指定 GooglePlay 的包名启动 intent
                context.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback: any app that handles the page URL; failures in either attempt are only logged.
        try {
            // 再不指定包名启动 intent
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addScoreDialogShowFrequency(){

        KVPrefs.putInt(KEY_SCORE_DIALOG_SHOW_FREQUENCY, (getScoreDialogShowFrequency()+1));
    }
    private static int getScoreDialogShowFrequency(){
        return KVPrefs.getInt(KEY_SCORE_DIALOG_SHOW_FREQUENCY, 0);
    }

    /**
     * Stores the score chosen on OK, which is mSelectedPos + 1.
     */
    private static void setExplorerScore(int n){

        KVPrefs.putInt(KEY_EXPLORER_SCORE, n);
    }
    public static int getExplorerScore(){

        return KVPrefs.getInt(KEY_EXPLORER_SCORE, 0);
    }

    private static void updateLastScoreDialogShowTime(){

        KVPrefs.putLong(KEY_LAST_SCORE_DIALOG_SHOW_TIME, System.currentTimeMillis());
    }

    public static long getLastScoreDialogShowTime(){
        return KVPrefs.getLong(KEY_LAST_SCORE_DIALOG_SHOW_TIME, 0);
    }

    /**
     * action is the saved score as text after OK, for example "5", and "cancel" after any other
     * dismissal; show may be null.
     */
    private void report(){
        Map<String, String> params=new HashMap<>();
        params.put("action",mDismissFromOkBtn?(""+getExplorerScore()):"cancel");
        params.put("show",mShowFrom);
        BrowserReportUtils.report("rate_guide", params);
    }

    /**
     * Set to true on a five-star OK; public, so other code can set or clear it.
     */
    public static void setCheckBrowserScoreFullPlace(boolean checked){

        KVPrefs.putBoolean(SP_CLICKED_BROWSER_SCORE_FULL_PLACE, checked);
    }

    // 是否完成过了 5星好评 等打最高分的周边逻辑
    public static boolean isCheckBrowserScoreFullPlace(){

        // False until a five-star OK has stored true.
        return KVPrefs.getBoolean(SP_CLICKED_BROWSER_SCORE_FULL_PLACE, false);
    }

}

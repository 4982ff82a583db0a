/*
 * Hosts the inflated edit-mode title bar, with a cancel button, an OK button and a bottom divider,
 * inside a FrameLayout. Callers set the title bar height first, then call
 * reLayoutByStatusBarHeight so the bar grows by the status bar height and its content sits below
 * it. updateNightMode swaps backgrounds and text colors between day and night resources, and a
 * head-card flag is stored for callers to read back.
 */
package miui.globalbrowser.homepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import miui.globalbrowser.homepage.R;

public class EditModeBarView extends FrameLayout {

    private ViewGroup mEditModeBar;
    private Button mCancel;
    private Button mOk;
    private View bottomLineView;
    private int mTitleBarHeight = 0;

    private boolean mHasHeadCard;

    public EditModeBarView(Context context) {
        super(context);
        init(context);
    }

    public void setTitleBarHeight(int dimension) {
        mTitleBarHeight = dimension;
    }

    /**
     * Needs layout params already assigned to this view, and uses a title bar height of zero
     * unless setTitleBarHeight ran first. Example: title bar 48 and status bar 24 give a height of
     * 72, with the content padded 24 from the top.
     */
    public void reLayoutByStatusBarHeight(int statusBarHeight) {
        getLayoutParams().height = mTitleBarHeight + statusBarHeight;
        mEditModeBar.setPadding(0, statusBarHeight, 0, 0);
        this.requestLayout();
    }

    private void init(Context context) {
        // Inflated with no parent, so the layout root's own layout attributes are dropped and
        // addView applies FrameLayout defaults.
        mEditModeBar = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_mode_title_bar, null);
        mCancel = (Button) mEditModeBar.findViewById(android.R.id.button1);
        mOk = (Button) mEditModeBar.findViewById(android.R.id.button2);
        bottomLineView = mEditModeBar.findViewById(R.id.bottom_line);
        addView(mEditModeBar);
    }

    public ViewGroup getEditModeBar() {
        return mEditModeBar;
    }

    public void updateNightMode(boolean isNightMode) {
        int newColor = isNightMode ? R.color.homepage_bg_color_night : R.color.quick_link_edit_mode_bg_color;
        mEditModeBar.setBackgroundResource(newColor);

        newColor = isNightMode ? R.color.action_mode_cancle_button_text_night : R.color.action_mode_cancle_button_text;
        mCancel.setTextColor(getResources().getColorStateList(newColor));

        int newBgRes = isNightMode ? R.drawable.action_mode_cancle_button_night : R.drawable.action_mode_cancle_button_normal;
        mCancel.setBackgroundResource(newBgRes);

        newBgRes = isNightMode ? R.drawable.action_mode_ok_button_night : R.drawable.action_mode_ok_button_normal;
        mOk.setBackgroundResource(newBgRes);
        newColor = isNightMode ? R.color.action_mode_ok_button_text_night : R.color.action_mode_ok_button_text;
        mOk.setTextColor(getResources().getColorStateList(newColor));

        // INVISIBLE rather than GONE keeps the divider's space, so the layout does not shift
        // between modes.
        bottomLineView.setVisibility(isNightMode ? View.INVISIBLE : View.VISIBLE);
    }

    public void setHasHeadCard(boolean hasHeadCard) {
        mHasHeadCard = hasHeadCard;
    }

    public boolean isHasHeadCard() {
        return mHasHeadCard;
    }
}

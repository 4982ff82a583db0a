/*
 * Hosts an inflated edit-mode title bar with cancel and confirm buttons, sizes it to sit below the
 * status bar, and restyles it for day or night. The stored title-bar height must be set before
 * reLayoutByStatusBarHeight is called, because that method adds the status bar height to it. The
 * head-card flag is only stored and returned for callers.
 */
package calvovia.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import calvovia.homepage.R;

public class EditModeBarView extends FrameLayout {
    private Button mCancel;
    private Button mOk;
    private ViewGroup mEditModeBar;
    private int mTitleBarHeight = 0;
    private boolean mHasHeadCard;
    private View bottomLineView;

    public EditModeBarView(Context context) {
        super(context);
        init(context);
    }

    public EditModeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setTitleBarHeight(int safeInsetTop) {
        this.mTitleBarHeight = safeInsetTop;
    }

    /**
     * Needs the view to already have layout params from a parent. With a 48px title bar and a 24px
     * status bar, the height becomes 72, and the 24px top padding keeps the buttons out from under
     * the status bar.
     */
    public void reLayoutByStatusBarHeight(int statusBarH) {
        getLayoutParams().height = mTitleBarHeight + statusBarH;
        mEditModeBar.setPadding(0, statusBarH, 0, 0);
        requestLayout();
    }

    private void init(Context context) {
        // Inflated without a parent, so the layout's root layout attributes are not applied;
        // addView then gives it FrameLayout's default params.
        mEditModeBar = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_mode_title_bar, null);
        mCancel = (Button) mEditModeBar.findViewById(android.R.id.button1);
        mOk = (Button) mEditModeBar.findViewById(android.R.id.button2);
        bottomLineView = mEditModeBar.findViewById(R.id.bottom_line);
        addView(mEditModeBar);
    }

    public ViewGroup getEditModeBar() {
        return mEditModeBar;
    }

    public void updateNightMode(boolean nightMode) {
        mEditModeBar.setBackgroundResource(nightMode ? R.color.homepage_bg_color_night : R.color.quick_link_edit_mode_bg_color);
        mCancel.setTextColor(getResources()
                .getColorStateList(nightMode ? R.color.action_mode_cancle_button_text_night : R.color.action_mode_cancle_button_text));
        mCancel.setBackgroundResource(nightMode ? R.drawable.action_mode_cancle_button_night : R.drawable.action_mode_cancle_button_normal);
        mOk.setBackgroundResource(nightMode ? R.drawable.action_mode_ok_button_night : R.drawable.action_mode_ok_button_normal);
        mOk.setTextColor(getResources()
                .getColorStateList(nightMode ? R.color.action_mode_ok_button_text_night : R.color.action_mode_ok_button_text));
        // Invisible rather than gone, so the divider still takes up its space in night mode.
        bottomLineView.setVisibility(nightMode ? INVISIBLE : VISIBLE);
    }

    public void setHasHeadCard(boolean hasHeadCard) {
        mHasHeadCard = hasHeadCard;
    }

    public boolean isHasHeadCard() {
        return mHasHeadCard;
    }
}

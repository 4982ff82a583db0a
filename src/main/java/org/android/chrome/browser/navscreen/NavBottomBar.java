/*
 * A bottom bar view that inflates its own layout and turns taps on its three controls into calls
 * on one registered listener. The constructor inflates the layout first and then attaches itself
 * as the click handler, so the three view fields are set before they are used. Callers register a
 * listener, can switch the text colors and the new-tab icon for night mode, and can enable or
 * disable all controls together or only the new-tab button.
 */
package org.android.chrome.browser.navscreen;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.happy.browser.R;

public class NavBottomBar extends FrameLayout implements View.OnClickListener {
    private TextView mIncognitoTab;
    private TextView mNavBack;
    private ImageView mNavNewTab;
    private NavActionListener mListener;

    public NavBottomBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Must run before the click wiring below, since it fills the view fields; a layout missing
        // any of the three ids leaves that field null.
        initLayout();

        mIncognitoTab.setOnClickListener(this);
        mNavBack.setOnClickListener(this);
        mNavNewTab.setOnClickListener(this);
    }

    public void initLayout() {
        inflate(getContext(), R.layout.nav_bottom_bar, this);

        mIncognitoTab = findViewById(R.id.incognito_tab);
        mNavNewTab = findViewById(R.id.nav_action_new_tab);
        mNavBack = findViewById(R.id.nav_action_back);
    }

    public void setNavActionListener(NavActionListener listener) {
        mListener = listener;
    }

    public void updateNightMode(boolean isNightMode) {
        Resources resources = getContext().getResources();

        mIncognitoTab.setTextColor(isNightMode ? resources.getColor(R.color.nav_bottom_bar_action_text_color_night)
                : resources.getColor(R.color.nav_bottom_bar_action_text_color));
        mNavBack.setTextColor(isNightMode ? resources.getColor(R.color.nav_bottom_bar_action_text_color_night)
                : resources.getColor(R.color.nav_bottom_bar_action_text_color));

        mNavNewTab.setImageResource(
                isNightMode ? R.drawable.nav_bar_action_newtab_night : R.drawable.nav_bar_action_newtab);
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the three stored views; taps made while no
        // listener is set are dropped.
        if (v == mIncognitoTab) {
            if (mListener != null) {
                mListener.onEnterIncognito();
            }
        } else if (v == mNavBack) {
            if (mListener != null) {
                mListener.onHideNavScreen();
            }
        } else if (v == mNavNewTab) {
            if (mListener != null) {
                mListener.onOpenNewTab();
            }
        }
    }

    public void setAllButtonsEnable(boolean enable) {
        mIncognitoTab.setEnabled(enable);
        mNavBack.setEnabled(enable);
        mNavNewTab.setEnabled(enable);
    }

    public void setAddTabButtonEnable(boolean enable) {
        mNavNewTab.setEnabled(enable);
    }

    public interface NavActionListener {
        void onEnterIncognito();

        void onHideNavScreen();

        void onOpenNewTab();

        /**
         * No click in this bar calls this method.
         */
        void onCloseAllTab();
    }
}

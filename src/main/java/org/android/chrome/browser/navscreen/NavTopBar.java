/*
 * Two-segment toggle between normal and incognito tab lists. The constructor inflates the
 * segments, routes both clicks to onClick and starts in normal mode. Tapping the unselected
 * segment notifies the listener first, then flips the selection; tapping the selected segment, or
 * any tap while no listener is set, changes nothing. setTabMode changes only the selection and
 * never notifies.
 */
package org.android.chrome.browser.navscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.happy.browser.R;

/**
 * Chrome:
 *      Navigation top bar, switches between normal and incognito tabs
 */
public class NavTopBar extends LinearLayout implements View.OnClickListener {
    public interface NavTopListener {
        public void onTabModelChanged(boolean isIncognito);
    }

    private NavTopListener mNavTabListener;
    private View mTabNormal;
    private View mTabIncognito;

    public NavTopBar(Context context, AttributeSet attrs) {
         super(context, attrs);
         inflate(getContext(), R.layout.nav_top_bar, this);

         mTabNormal = findViewById(R.id.tab_normal);
         mTabIncognito = findViewById(R.id.tab_incognito);
         mTabIncognito.setOnClickListener(this);
         mTabNormal.setOnClickListener(this);
         setTabMode(false);
    }

    public void setNavTopListener(NavTopListener listener) {
        if (mNavTabListener != listener) {
            mNavTabListener = listener;
        }
    }

    /**
     * Exactly one segment is selected after each call; onClick relies on that selected flag to
     * ignore repeat taps.
     */
    public void setTabMode(boolean isIncognitoMode) {
        mTabNormal.setSelected(!isIncognitoMode);
        mTabIncognito.setSelected(isIncognitoMode);
    }

    @Override
    public void onClick(View v) {
        if (mNavTabListener == null) {
            return;
        }

        if (v == mTabIncognito && !mTabIncognito.isSelected()) {
            mNavTabListener.onTabModelChanged(true);
            setTabMode(true);
            return;
        }

        if (v == mTabNormal && !mTabNormal.isSelected()) {
            mNavTabListener.onTabModelChanged(false);
            setTabMode(false);
            return;
        }
    }
}

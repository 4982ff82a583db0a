package miui.support.internal.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import miui.support.internal.view.menu.MenuBuilder;

/**
 * The bar of an action mode: a title (android.R.id.title) between two buttons
 * (android.R.id.button1 and button2). It lies over the top bar while the mode runs; the mode's
 * menu is shown in the split bar at the bottom of the window.
 */
public class ActionBarContextView extends LinearLayout {
    private ActionBarContainer mSplitView;

    public ActionBarContextView(Context context) {
        super(context);
    }

    public ActionBarContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSplitView(ActionBarContainer splitView) {
        mSplitView = splitView;
    }

    /**
     * The height of the bar that shows the mode's menu.
     */
    public void setNoSplitMenuHeight(int menuHeight) {
        ViewGroup.LayoutParams lp = mSplitView.getLayoutParams();
        lp.height = menuHeight;
        mSplitView.setLayoutParams(lp);
    }

    public void setSplitBackground(Drawable background) {
        mSplitView.setSplitBackground(background);
    }

    /**
     * Shows this bar and the mode's menu in the split bar.
     */
    public void initForMode(MenuBuilder menu) {
        setVisibility(View.VISIBLE);
        mSplitView.setMenu(menu);
        mSplitView.setVisibility(menu.hasVisibleItems() ? View.VISIBLE : View.GONE);
    }

    public void closeMode() {
        setVisibility(View.GONE);
        mSplitView.setMenu(null);
        mSplitView.setVisibility(View.GONE);
    }
}

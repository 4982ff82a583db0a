package miui.support.internal.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import miui.support.R;
import miui.support.internal.view.menu.MenuBuilder;

/**
 * Holds a bar of the action-bar decor: the top bar, or the split bar at the bottom of the window
 * (the one with id miui_support__split_action_bar). The primary background is drawn by the top
 * bar, the split background by the split bar. A menu set on the container shows its visible
 * items as buttons in the child with id miui_support__action_menu.
 */
public class ActionBarContainer extends FrameLayout {
    private MenuBuilder mMenu;

    public ActionBarContainer(Context context) {
        super(context);
    }

    public ActionBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isSplit() {
        return getId() == R.id.miui_support__split_action_bar;
    }

    public void setPrimaryBackground(Drawable background) {
        if (!isSplit()) {
            setBackground(background);
        }
    }

    public void setSplitBackground(Drawable background) {
        if (isSplit()) {
            setBackground(background);
        }
    }

    /**
     * Shows the menu's visible items, and keeps showing them as they change. A click performs
     * the item through the menu. Null clears the buttons.
     */
    public void setMenu(MenuBuilder menu) {
        if (mMenu != null) {
            mMenu.setItemsChangedListener(null);
        }
        mMenu = menu;
        if (menu != null) {
            menu.setItemsChangedListener(new Runnable() {
                @Override
                public void run() {
                    updateMenuView();
                }
            });
        }
        updateMenuView();
    }

    private void updateMenuView() {
        ViewGroup menuView = (ViewGroup) findViewById(R.id.miui_support__action_menu);
        menuView.removeAllViews();
        if (mMenu == null) {
            return;
        }
        for (final MenuItem item : mMenu.getVisibleItems()) {
            Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
            button.setId(item.getItemId());
            button.setText(item.getTitle());
            button.setEnabled(item.isEnabled());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenu.performItemAction(item);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}

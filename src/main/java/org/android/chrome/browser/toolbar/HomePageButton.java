package org.android.chrome.browser.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.happy.browser.R;

import org.android.chrome.browser.widget.TintedImageButton;

/**
 * Image button for the "Home" button that presents a context menu with a remove option.
 */
public class HomePageButton extends TintedImageButton
        implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {

    private static final int ID_REMOVE = 0;

    /**
     * Construct the HomePage image button
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public HomePageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCreateContextMenuListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The only menu entry is Remove, and its clicks are handled by this button.
        menu.add(0, ID_REMOVE, 0, R.string.remove).setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks the click as handled, so the menu does not pass it on.
        return true;
    }
}

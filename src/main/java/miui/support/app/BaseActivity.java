/*
 * Activity base that shows its prebuilt context menu as a dialog and routes item picks back
 * through the standard context-item handler.
 */
package miui.support.app;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;

import miui.support.internal.view.menu.ContextMenuBuilder;
import miui.support.internal.view.menu.MenuBuilder;
import miui.support.internal.view.menu.MenuDialogHelper;

/**
 * BaseActivity serves as the basic class for Activities within MiuiSupport.
 */
public abstract class BaseActivity extends Activity implements MenuBuilder.Callback {
    /**
     * Must be assigned before a context menu opens; onCreateContextMenu dereferences it without a
     * null check.
     */
    protected ContextMenuBuilder mContextMenu;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuDialogHelper contextMenuHelper = new MenuDialogHelper(mContextMenu);
        // Registers this activity so selections arrive in onMenuItemSelected, which hands them to
        // onContextItemSelected.
        mContextMenu.setCallback(this);
        contextMenuHelper.show(v.getWindowToken());
        // Gives long-press haptic feedback on the view the menu was opened for.
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) { }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return onContextItemSelected(item);
    }
}

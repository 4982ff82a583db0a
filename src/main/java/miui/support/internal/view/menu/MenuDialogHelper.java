package miui.support.internal.view.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Shows a menu as a list dialog. Picking a row performs that item through the menu, so the
 * menu's callback receives it.
 */
public class MenuDialogHelper implements DialogInterface.OnClickListener {
    private final MenuBuilder mMenu;
    private ArrayList<MenuItem> mItems;

    public MenuDialogHelper(MenuBuilder menu) {
        mMenu = menu;
    }

    /**
     * The rows are the visible items at the time of the call. The dialog is attached to the
     * window of the given token, for example the long-pressed view's window.
     */
    public void show(IBinder windowToken) {
        mItems = mMenu.getVisibleItems();
        CharSequence[] titles = new CharSequence[mItems.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = mItems.get(i).getTitle();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mMenu.getContext())
                .setItems(titles, this);
        AlertDialog dialog = builder.create();
        if (windowToken != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            lp.token = windowToken;
        }
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mMenu.performItemAction(mItems.get(which));
    }
}

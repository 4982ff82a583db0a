package miui.support.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * A temporary mode of an ActionBarActivity with its own bar and menu, as started by
 * ActionBarActivity.startSupportActionMode. Shaped like android.view.ActionMode.
 */
public abstract class ActionMode {

    public abstract void setTitle(CharSequence title);

    /**
     * Asks the callback to prepare the menu again (onPrepareActionMode).
     */
    public abstract void invalidate();

    /**
     * Ends the mode; the callback's onDestroyActionMode runs once.
     */
    public abstract void finish();

    public abstract MenuInflater getMenuInflater();

    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}

package miui.support.view;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import miui.support.internal.view.menu.MenuBuilder;
import miui.support.internal.widget.ActionBarContextView;

/**
 * The edit mode: its bar has a title between two buttons, android.R.id.button1 (for example
 * Cancel) and android.R.id.button2 (for example Select all). A button click reaches the
 * callback's onActionItemClicked as an item with the button's id; a click on a menu item of the
 * split bar reaches it as that item.
 */
public class EditActionMode extends ActionMode implements View.OnClickListener {
    private final Context mContext;
    private final ActionBarContextView mContextView;
    private final Callback mCallback;
    private final MenuBuilder mMenu;
    private final MenuBuilder mButtons;
    private boolean mFinished;

    public EditActionMode(Context context, ActionBarContextView contextView, Callback callback) {
        mContext = context;
        mContextView = contextView;
        mCallback = callback;
        MenuBuilder.Callback itemCallback = new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return mCallback.onActionItemClicked(EditActionMode.this, item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        };
        mMenu = new MenuBuilder(context);
        mMenu.setCallback(itemCallback);
        mButtons = new MenuBuilder(context);
        mButtons.setCallback(itemCallback);
        for (int id : new int[] {android.R.id.button1, android.R.id.button2}) {
            TextView button = (TextView) contextView.findViewById(id);
            mButtons.add(Menu.NONE, id, Menu.NONE, button.getText());
            button.setOnClickListener(this);
        }
    }

    /**
     * Runs the callback's onCreateActionMode and, when it accepts, onPrepareActionMode, and shows
     * the bar. Returns false when the callback refuses the mode; nothing is shown then.
     */
    public boolean start() {
        setTitle(null);
        if (!mCallback.onCreateActionMode(this, mMenu)) {
            return false;
        }
        mCallback.onPrepareActionMode(this, mMenu);
        mContextView.initForMode(mMenu);
        return true;
    }

    public void setButton(int viewId, int textResId) {
        CharSequence text = mContext.getText(textResId);
        ((TextView) mContextView.findViewById(viewId)).setText(text);
        mButtons.findItem(viewId).setTitle(text);
    }

    @Override
    public void onClick(View v) {
        if (!mFinished) {
            mButtons.performItemAction(mButtons.findItem(v.getId()));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) mContextView.findViewById(android.R.id.title)).setText(title);
    }

    @Override
    public void invalidate() {
        mCallback.onPrepareActionMode(this, mMenu);
    }

    @Override
    public void finish() {
        // A callback may finish the mode again from onActionItemClicked or onDestroyActionMode.
        if (mFinished) {
            return;
        }
        mFinished = true;
        mContextView.closeMode();
        mCallback.onDestroyActionMode(this);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return new MenuInflater(mContext);
    }
}

package miui.support.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import miui.support.R;
import miui.support.internal.view.menu.MenuBuilder;
import miui.support.internal.widget.ActionBarContainer;
import miui.support.internal.widget.ActionBarContextView;
import miui.support.view.ActionMode;
import miui.support.view.EditActionMode;

/**
 * An activity whose content sits under a support action bar (title or custom view, and the
 * options menu as buttons), with an edit action mode whose bar lies over the action bar and
 * whose menu shows in a split bar at the bottom. The window itself has no framework action bar.
 */
public class ActionBarActivity extends BaseActivity {
    private ViewGroup mContentParent;
    private ActionBar mActionBar;
    private ActionBarContainer mActionBarContainer;
    private ActionBarContextView mContextView;
    private ActionMode mActionMode;

    private final MenuBuilder.Callback mOptionsMenuCallback = new MenuBuilder.Callback() {
        @Override
        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
            return ActionBarActivity.this.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }

        @Override
        public void onMenuModeChange(MenuBuilder menu) {
        }
    };

    /**
     * The decor is built on first use: the bar, the action-mode bars and the content frame.
     */
    private void ensureSubDecor() {
        if (mContentParent != null) {
            return;
        }
        super.setContentView(R.layout.miui_support__action_bar_decor);
        mActionBarContainer = (ActionBarContainer) findViewById(R.id.miui_support__action_bar_container);
        mContextView = (ActionBarContextView) findViewById(R.id.miui_support__action_context_bar);
        mContextView.setSplitView((ActionBarContainer) findViewById(R.id.miui_support__split_action_bar));
        mActionBar = new ActionBar(mActionBarContainer,
                (TextView) findViewById(R.id.miui_support__action_bar_title),
                (FrameLayout) findViewById(R.id.miui_support__action_bar_custom));
        mActionBar.setTitle(getTitle());
        mContentParent = (ViewGroup) findViewById(R.id.miui_support__content);
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureSubDecor();
        mContentParent.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContentParent);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureSubDecor();
        mContentParent.removeAllViews();
        mContentParent.addView(view, params);
    }

    public ActionBar getSupportActionBar() {
        ensureSubDecor();
        return mActionBar;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateOptionsMenu();
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
        updateOptionsMenu();
    }

    /**
     * The options menu (the activity's and its fragments') is shown as buttons on the bar; a
     * click goes to onOptionsItemSelected.
     */
    private void updateOptionsMenu() {
        if (mContentParent == null) {
            return;
        }
        MenuBuilder menu = new MenuBuilder(this);
        menu.setCallback(mOptionsMenuCallback);
        boolean show = onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
                && onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        mActionBarContainer.setMenu(show ? menu : null);
    }

    /**
     * Finishes a running mode first. Returns null when the callback refuses the mode.
     */
    public ActionMode startSupportActionMode(final ActionMode.Callback callback) {
        if (mActionMode != null) {
            mActionMode.finish();
        }
        ensureSubDecor();
        EditActionMode mode = new EditActionMode(this, mContextView, new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return callback.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return callback.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return callback.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                callback.onDestroyActionMode(mode);
                if (mActionMode == mode) {
                    mActionMode = null;
                }
                mActionBarContainer.setVisibility(View.VISIBLE);
            }
        });
        if (!mode.start()) {
            return null;
        }
        mActionMode = mode;
        mActionBarContainer.setVisibility(View.INVISIBLE);
        return mode;
    }

    /**
     * Back ends a running action mode. Otherwise the subclass's onBackPressedDelegate may take
     * it; if it does not, the activity goes back as usual.
     */
    @Override
    public void onBackPressed() {
        if (mActionMode != null) {
            mActionMode.finish();
            return;
        }
        if (!onBackPressedDelegate()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when it has handled Back itself.
     */
    protected boolean onBackPressedDelegate() {
        return false;
    }

    /**
     * Subclasses release what they registered here; they call it from onDestroy.
     */
    public void destroy() {
    }
}

package miui.support.internal.view.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * A plain menu that keeps its items in order and hands a picked item to its callback. The
 * support widgets show it themselves (as bar buttons or a list dialog), so it has no panel of its
 * own. Sub-menus are not supported.
 */
public class MenuBuilder implements Menu {

    public interface Callback {
        boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

        void onMenuModeChange(MenuBuilder menu);
    }

    private final Context mContext;
    private final ArrayList<MenuItemImpl> mItems = new ArrayList<>();
    private Callback mCallback;
    private Runnable mItemsChangedListener;

    public MenuBuilder(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * The view that shows this menu registers here, so it redraws when an item is added, removed
     * or changed (title, enabled, visible).
     */
    public void setItemsChangedListener(Runnable listener) {
        mItemsChangedListener = listener;
    }

    void onItemsChanged() {
        if (mItemsChangedListener != null) {
            mItemsChangedListener.run();
        }
    }

    /**
     * The visible items in order, as a view shows them.
     */
    public ArrayList<MenuItem> getVisibleItems() {
        ArrayList<MenuItem> items = new ArrayList<>();
        for (MenuItemImpl item : mItems) {
            if (item.isVisible()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * A disabled item does nothing. Otherwise the item's own click listener goes first, then the
     * callback, then the item's intent.
     */
    public boolean performItemAction(MenuItem item) {
        if (item == null || !item.isEnabled()) {
            return false;
        }
        if (((MenuItemImpl) item).invokeClickListener()) {
            return true;
        }
        if (mCallback != null && mCallback.onMenuItemSelected(this, item)) {
            return true;
        }
        if (item.getIntent() != null) {
            mContext.startActivity(item.getIntent());
            return true;
        }
        return false;
    }

    private MenuItem addInternal(int groupId, int itemId, int order, CharSequence title) {
        MenuItemImpl item = new MenuItemImpl(this, groupId, itemId, order, title);
        // Items keep insertion order among equal orders, like the framework menu.
        int index = mItems.size();
        while (index > 0 && mItems.get(index - 1).getOrder() > order) {
            index--;
        }
        mItems.add(index, item);
        onItemsChanged();
        return item;
    }

    @Override
    public MenuItem add(CharSequence title) {
        return addInternal(NONE, NONE, NONE, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return addInternal(NONE, NONE, NONE, mContext.getText(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return addInternal(groupId, itemId, order, title);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return addInternal(groupId, itemId, order, mContext.getText(titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        throw new UnsupportedOperationException("sub-menus are not supported");
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException("sub-menus are not supported");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException("sub-menus are not supported");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException("sub-menus are not supported");
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
            Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        return 0;
    }

    @Override
    public void removeItem(int id) {
        MenuItem item = findItem(id);
        if (item != null) {
            mItems.remove(item);
            onItemsChanged();
        }
    }

    @Override
    public void removeGroup(int groupId) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).getGroupId() == groupId) {
                mItems.remove(i);
            }
        }
        onItemsChanged();
    }

    @Override
    public void clear() {
        mItems.clear();
        onItemsChanged();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (MenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (MenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (MenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        return !getVisibleItems().isEmpty();
    }

    @Override
    public MenuItem findItem(int id) {
        for (MenuItemImpl item : mItems) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return mItems.get(index);
    }

    @Override
    public void close() {
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return performItemAction(findItem(id));
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }
}

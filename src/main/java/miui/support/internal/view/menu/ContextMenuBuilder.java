package miui.support.internal.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.View;

/**
 * A context menu built like any MenuBuilder. Its header title is the title of the dialog that
 * MenuDialogHelper shows; header icons and views are not shown.
 */
public class ContextMenuBuilder extends MenuBuilder implements ContextMenu {
    private CharSequence mHeaderTitle;

    public ContextMenuBuilder(Context context) {
        super(context);
    }

    CharSequence getHeaderTitle() {
        return mHeaderTitle;
    }

    @Override
    public ContextMenu setHeaderTitle(int titleRes) {
        return setHeaderTitle(getContext().getText(titleRes));
    }

    @Override
    public ContextMenu setHeaderTitle(CharSequence title) {
        mHeaderTitle = title;
        return this;
    }

    @Override
    public ContextMenu setHeaderIcon(int iconRes) {
        return this;
    }

    @Override
    public ContextMenu setHeaderIcon(Drawable icon) {
        return this;
    }

    @Override
    public ContextMenu setHeaderView(View view) {
        return this;
    }

    @Override
    public void clearHeader() {
        mHeaderTitle = null;
    }
}

package miui.support.internal.view.menu;

import android.content.Context;

/**
 * A context menu built like any MenuBuilder, shown by MenuDialogHelper.
 */
public class ContextMenuBuilder extends MenuBuilder {

    public ContextMenuBuilder(Context context) {
        super(context);
    }
}

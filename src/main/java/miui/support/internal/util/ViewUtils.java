package miui.support.internal.util;

import android.content.Context;
import android.view.View;

/**
 * View helpers for the support widgets.
 */
public class ViewUtils {

    /**
     * The layout direction comes from the context's configuration, so it follows the locale.
     */
    public static boolean isLayoutRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }
}

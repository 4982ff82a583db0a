package calvovia.ui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Placement of dialogs shown at the bottom of the screen.
 */
public class DialogUtils {

    /**
     * How far a bottom dialog must be raised to stay clear of a navigation bar at the bottom of the
     * screen: the bar's height in portrait when the bar is shown, otherwise 0.
     */
    public static int getBottomOffset(Context context) {
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return 0;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        Point realSize = new Point();
        Point size = new Point();
        display.getRealSize(realSize);
        display.getSize(size);
        return Math.max(0, realSize.y - size.y);
    }
}

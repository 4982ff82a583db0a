/*
 * Shows or hides the soft keyboard for an activity after a 100 ms delay. The work is posted to a
 * Handler on the calling thread's Looper, and it does nothing if the activity is null or finishing
 * by the time it runs.
 */
package calvovia.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ImeUtil {
    private ImeUtil() {

    }

    public static void showOrHideSoftInput(final Activity activity, final boolean show, final View view) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    InputMethodManager imm = (InputMethodManager)
                            activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Showing first clears focus from whatever view holds it, moves focus to the
                    // given view, then asks for the keyboard implicitly; the view must be non-null
                    // on this path.
                    if (show) {
                        if (activity.getCurrentFocus() != null) {
                            activity.getCurrentFocus().clearFocus();
                        }
                        view.requestFocus();
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        // Hiding needs a focused view's window token, so nothing happens when the
                        // input method is inactive or no view has focus.
                        if (imm.isActive()) {
                            View currentFocus = activity.getCurrentFocus();
                            if (currentFocus != null) {
                                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }
                }
            }
        }, 100);
    }

}

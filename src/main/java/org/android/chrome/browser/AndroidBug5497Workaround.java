/*
 * Detects the soft keyboard being shown or hidden in an activity and tells a listener. It hooks a
 * global layout listener onto the first child of the activity's content frame. On each layout pass
 * it measures the visible window height and compares it with the root view height. It reports only
 * when that visible height differs from the last measured one.
 */
package org.android.chrome.browser;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Watches the activity's content layout and notifies a listener when the soft keyboard
 * is shown or hidden.
 */
public class AndroidBug5497Workaround {
    interface KeyboardVisibleListener {
        void onKeyboardVisible();

        void onKeyboardHide();
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(
            Activity activity, KeyboardVisibleListener keyboardVisibleListener) {
        // The instance is not kept here; the layout listener registered on the view tree holds the
        // only reference to it.
        new AndroidBug5497Workaround(activity, keyboardVisibleListener);
    }

    private AndroidBug5497Workaround(
            Activity activity, final KeyboardVisibleListener keyboardVisibleListener) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent(keyboardVisibleListener);
                    }
                });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent(KeyboardVisibleListener keyboardVisibleListener) {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout with a nonzero visible height
        // always triggers a callback; later passes fire only on a height change.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap of more than a quarter of the root height counts as the keyboard; e.g. root
            // 2000 and visible 1200 give 800 > 500, so visible, while visible 1900 gives 100, so
            // hide.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                keyboardVisibleListener.onKeyboardVisible();
            } else {
                keyboardVisibleListener.onKeyboardHide();
            }

            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}

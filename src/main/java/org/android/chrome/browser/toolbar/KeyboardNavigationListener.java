package org.android.chrome.browser.toolbar;

import android.view.KeyEvent;
import android.view.View;

/**
 * An OnKeyListener implementation that can handle keyboard navigation for focusable elements.
 */
abstract class KeyboardNavigationListener implements View.OnKeyListener {

    public KeyboardNavigationListener() {}

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Catch TAB navigation events.
        if (keyCode == KeyEvent.KEYCODE_TAB && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Plain TAB moves forward and Shift+TAB moves backward. Other modifiers, such as
            // Ctrl+TAB, fall through unconsumed.
            if (event.hasNoModifiers()) {
                View nextFocusForward = getNextFocusForward();
                // If the target refuses focus, the event is not consumed.
                if (nextFocusForward != null) return nextFocusForward.requestFocus();
            } else if (event.isShiftPressed()) {
                View nextFocusBackward = getNextFocusBackward();
                if (nextFocusBackward != null) return nextFocusBackward.requestFocus();
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            return handleEnterKeyPress();
        }
        return false;
    }

    /**
     * Gets the next view to focus when navigating forward.
     */
    public View getNextFocusForward() {
        // The default null leaves TAB unhandled.
        return null;
    }

    /**
     * Gets the next view to focus when navigating backward.
     */
    public View getNextFocusBackward() {
        return null;
    }

    /**
     * Handles the enter key being pressed.

     * @return true if the key event should be consumed. This key event will not be propagated to
     *         other listeners if this returns true.
     */
    protected boolean handleEnterKeyPress() {
        // The default leaves ENTER for other listeners.
        return false;
    }
}

package org.android.chrome.browser.util;

import android.view.KeyEvent;

/**
 * Key presses that move through the suggestion list or confirm the input.
 */
public class KeyNavigationUtil {
    private KeyNavigationUtil() {
    }

    public static boolean isGoDown(KeyEvent event) {
        return isActionDown(event) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_TAB && event.hasNoModifiers());
    }

    public static boolean isGoUp(KeyEvent event) {
        return isActionDown(event) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_TAB
                        && event.hasModifiers(KeyEvent.META_SHIFT_ON));
    }

    public static boolean isGoRight(KeyEvent event) {
        return isActionDown(event) && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    public static boolean isEnter(KeyEvent event) {
        return isActionDown(event) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER);
    }

    private static boolean isActionDown(KeyEvent event) {
        return event != null && event.getAction() == KeyEvent.ACTION_DOWN;
    }
}

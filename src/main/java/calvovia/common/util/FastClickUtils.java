package calvovia.common.util;

import android.os.SystemClock;

/**
 * Tells a click that follows the last accepted one too closely.
 */
public class FastClickUtils {
    private static long sLastClickTime;

    /**
     * True when less than intervalMs passed since the last click that was let through; such a
     * click does not restart the window.
     */
    public static synchronized boolean isFastClick(int intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < intervalMs) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}

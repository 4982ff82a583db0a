/*
 * Stores per-type notification flags, their expiry times and a bookshelf-popup flag in one
 * SharedPreferences file, opened in multi-process mode and held in a static field.
 * initialize(Context) must run first; until then each setter does nothing and each getter returns
 * its fallback. A notification flag only stays set while its cutoff time, in epoch milliseconds,
 * lies in the future, and hasNotification clears both keys once that time has passed.
 */
package calvovia.common2.provider;

import android.content.Context;
import android.content.SharedPreferences;

import calvovia.common2.utils.PreferenceKeys;

public class NotificationPrefs implements PreferenceKeys {

    public final static String TYPE_VIDEO = "video";
    public final static String TYPE_NOVEL = "novel";
    public final static String TYPE_MENU_MORE = "menu_more";

    private static final String SHARED_PREFERENCES_FILE_NAME = "notification_prefs";
    /**
     * Null until initialize runs; each accessor checks it, so calls made earlier fall back to
     * defaults instead of throwing.
     */
    private static SharedPreferences sPrefs;

    public static void initialize(Context ctx) {
        sPrefs = ctx.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME,
                Context.MODE_MULTI_PROCESS);
    }

    public static SharedPreferences getPreferences() {
        return sPrefs;
    }

    private NotificationPrefs() {
        // Empty.
    }

    public static boolean hasShownAddBookshelfPopup() {
        if (sPrefs != null) {
            return sPrefs.getBoolean("pref_show_add_bookshelf_popup", false);
        }
        // Without preferences, treat the popup as already shown
        return true;
    }

    public static void setShowAddBookshelfPopup(boolean shown) {
        if (sPrefs != null) {
            sPrefs.edit().putBoolean("pref_show_add_bookshelf_popup", shown).apply();
        }
    }

    public static boolean hasNotification(String type) {
        boolean hasNotification = false;
        if (sPrefs != null) {
            hasNotification = sPrefs.getBoolean("pref_notification_type_" + type, false);

            if (hasNotification) {
                long cutOffNotify = getCutOffNotifyTime(type);
                // A cutoff of 0, which is the default and what setNotification(false) writes,
                // always makes now minus cutoff positive, so a flag set without a later
                // setCutOffNotifyTime call reads false and is cleared on its first read; with a
                // cutoff 60000 ms ahead, it stays true for that minute.
                if (System.currentTimeMillis() - cutOffNotify > 0) {
                    setNotification(type, false);
                    setCutOffNotifyTime(type, 0);
                    hasNotification = false;
                }
            }

        }
        return hasNotification;
    }

    /**
     * Setting true leaves any stored cutoff in place, so callers set the cutoff separately;
     * setting false also resets the cutoff to 0.
     */
    public static void setNotification(String type, boolean hasNotification) {
        if (sPrefs != null) {
            sPrefs.edit().putBoolean("pref_notification_type_" + type, hasNotification)
                    .apply();

            if (!hasNotification) {
                setCutOffNotifyTime(type, 0);
            }
        }
    }

    public static long getCutOffNotifyTime(String type) {
        if (sPrefs != null) {
            return sPrefs.getLong("pref_notification_cutoff_type_" + type, 0);
        }
        return 0;
    }

    public static void setCutOffNotifyTime(String type, long whenTime) {
        if (sPrefs != null) {
            sPrefs.edit().putLong("pref_notification_cutoff_type_" + type, whenTime)
                    .apply();
        }
    }

}

package calvovia.download2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text for the download notifications: the time, the speed and the byte sizes.
 */
public class UiUtils {

    /**
     * "HH:mm" for a time of today, "yyyy/MM/dd" for an earlier day.
     */
    public static String makeNotificationWhenString(long ms) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Date when = new Date(ms);
        if (day.format(when).equals(day.format(new Date()))) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(when);
        }
        return day.format(when);
    }

    public static String makeDownloadSpeedString(long bytesPerSec) {
        return makeByteSizeString(bytesPerSec, true) + "/s";
    }

    /**
     * 1024-based size with one decimal, e.g. "1.5 MB"; without the unit when withUnit is false.
     */
    public static String makeByteSizeString(long bytes, boolean withUnit) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes < 0 ? 0 : bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        String text = unit == 0 ? String.valueOf((long) size) : String.format(Locale.US, "%.1f", size);
        return withUnit ? text + " " + units[unit] : text;
    }
}

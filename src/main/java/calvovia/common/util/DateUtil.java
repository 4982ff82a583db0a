package calvovia.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the lists and preferences show and store them, in the local time zone.
 */
public class DateUtil {

    /**
     * A time in milliseconds as "yyyy/MM/dd", e.g. "2024/03/05".
     */
    public static String parseTimeWithSlash(long timeMillis) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(timeMillis));
    }

    /**
     * Today as "yyyy-MM-dd", e.g. "2024-03-05".
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}

/*
 * Formatting helpers for byte sizes, minute-and-second durations, and counts shown in units of ten
 * thousand.
 */
package calvovia.exo.utils;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class StringUtils {

    /**
     * Each step divides by 1024 with integer truncation: 1536 gives 1K, and 5,000,000 gives 4882
     * and then 4M.
     */
    public static String formatSize(long value) {
        if (value < 1024) {
            return String.valueOf(value) + "B";
        } else {
            value = value / 1024;
        }
        if (value < 1024) {
            return String.valueOf(value) + "K";
        } else {
            value = value / 1024;
        }
        if (value < 1024) {
            return String.valueOf(value * 100 / 100) + "M";
        } else {
            // At this point value is in megabytes; multiplying by 100 before dividing keeps two
            // fraction digits: 1065 becomes 106500 / 1024 = 104.
            value = value * 100 / 1024;
        }
        // two-digit fraction, e.g. 1.04G
        return String.valueOf(value / 100) + "." + (value % 100 < 10 ? "0" : "") + String.valueOf(value % 100) + "G";
    }

    public static String formatDuration(long duration){
        // Only minutes and seconds are printed, so an hour or more wraps around: 3,725,000 ms
        // shows as 02:05. UTC keeps the local time-zone offset out of the result.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateString = formatter.format(new Date(duration));
        return dateString;
    }

    public static String formatCount(int count){
        // Counts above 10000 are shown in units of ten thousand with at most one decimal and no
        // suffix: 12345 gives 1.2 and 20000 gives 2, while exactly 10000 is printed unchanged.
        if(count > 10000){
            DecimalFormat df = new DecimalFormat("#.#");
            return df.format(count/10000.0);
        }

        return String.valueOf(count);
    }
}

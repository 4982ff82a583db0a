/*
 * Maps a network type name to a default maximum request time: 350 for "2g" and 300 for any other
 * value, unknown types included.
 */
package miui.globalbrowser.common_business.suggestion;

public class SuggestionConfig {

    public static int getDefaultMaxRequestTime(String netType) {
        // netType must be non-null, since equals is called on it.
        if (netType.equals("wifi")) {
            return 300;
        } else if (netType.equals("4g")) {
            return 300;
        } else if (netType.equals("3g")) {
            return 300;
        } else if (netType.equals("2g")) {
            return 350;
        } else {
            return 300;
        }
    }

}

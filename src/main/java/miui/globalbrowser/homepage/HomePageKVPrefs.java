/*
 * Reports whether the info flow is hidden; always false here.
 */
package miui.globalbrowser.homepage;

public class HomePageKVPrefs {
    public static boolean isHideInfoFlow(){
        return false;
    }
}

/*
 * Builds the home page as a NewMiuiHome exposed through the IMiuiHome interface.
 */
package miui.globalbrowser.homepage;

import android.app.Activity;

public class MiuiHomeFactory {

    public static IMiuiHome createMiuiHome(Activity activity, HomePageHostApi homePageHostApi) {
        return new NewMiuiHome(activity, homePageHostApi);
    }
}

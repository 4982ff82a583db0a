/*
 * Builds each IMiuiHome as a new NewMiuiHome bound to the given activity and host API.
 */
package calvovia.homepage;

import android.app.Activity;

/**
 * 首页工厂类
 */
public class MiuiHomeFactory {
    public static IMiuiHome createMiuiHome(Activity activity, HomePageHostApi hostApi) {
        return new NewMiuiHome(activity, hostApi);
    }
}

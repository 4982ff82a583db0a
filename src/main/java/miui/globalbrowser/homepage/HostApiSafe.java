/*
 * Forwards URL loads to a home object's host API, silently skipping the call when the home or its
 * API is null.
 */
package miui.globalbrowser.homepage;

public class HostApiSafe {

    private static HomePageHostApi getApi(final NewMiuiHome hmh) {
        if (hmh != null) {
            return hmh.getHomePageHostApi();
        }
        return null;
    }

    public static void loadUrlFromMiuiHome(final NewMiuiHome hmh, final String url) {
        HomePageHostApi api = getApi(hmh);
        if (api != null) {
            api.loadUrlFromMiuiHome(url);
        }
    }
}

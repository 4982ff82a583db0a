package calvovia.homepage;

/**
 * A wrap util class for HomePageHostApi, it is null safe.
 */
public class HostApiSafe {
    /**
     * Returns null when the home page is null or it has no host API.
     */
    private static HomePageHostApi getApi(NewMiuiHome homePage) {
        if (homePage == null) {
            return null;
        }
        return homePage.getHomePageHostApi();
    }

    /**
     * Does nothing when no host API is available.
     */
    public static void loadUrlFromMiuiHome(NewMiuiHome homePage, String url) {
        HomePageHostApi hostApi = getApi(homePage);
        if (hostApi == null) {
            return;
        }
        hostApi.loadUrlFromMiuiHome(url);
    }

}

package miui.support.internal.app;

/**
 * Sets up the class proxies of the support library before the application starts.
 */
public class ClassProxyManager {

    /**
     * Every support class in this build is a plain subclass of its framework class, so there is
     * no class to proxy and nothing to set up.
     */
    public static void buildClassProxy() {
    }
}

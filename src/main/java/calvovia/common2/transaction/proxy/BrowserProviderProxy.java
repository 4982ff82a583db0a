/*
 * Forwards browser queries, through a lazily created singleton, to whichever IBrowserProvider
 * ServiceManager returns at call time. The service is looked up on every call, so a provider
 * registered later is picked up; when none is registered, string queries return null and boolean
 * queries return false.
 */
package calvovia.common2.transaction.proxy;

import calvovia.common2.transaction.Interface.IBrowserProvider;
import calvovia.common2.transaction.runtime.ServiceManager;

public class BrowserProviderProxy {

    private BrowserProviderProxy() {

    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile BrowserProviderProxy sBrowserProviderProxy;

    public static BrowserProviderProxy getInstance() {
        if (sBrowserProviderProxy == null) {
            synchronized (BrowserProviderProxy.class) {
                if (sBrowserProviderProxy == null) {
                    sBrowserProviderProxy = new BrowserProviderProxy();
                }
            }
        }
        return sBrowserProviderProxy;
    }

    public String getLanguage() {
        IBrowserProvider service = ServiceManager.getService(IBrowserProvider.class);
        return service != null ? service.getLanguage() : null;
    }

    public boolean isNightModeEnabled() {
        IBrowserProvider service = ServiceManager.getService(IBrowserProvider.class);
        return service != null ? service.isNightModeEnabled() : false;
    }

    public boolean urlHasAcceptableScheme(String url) {
        IBrowserProvider service = ServiceManager.getService(IBrowserProvider.class);
        return service != null ? service.urlHasAcceptableScheme(url) : false;
    }

    public String getAnonymousID() {
        // Answers without consulting the provider.
        return "";
    }

    public String getReportSearchEngine() {
        IBrowserProvider service = ServiceManager.getService(IBrowserProvider.class);
        return service != null ? service.getReportSearchEngine() : null;
    }
}

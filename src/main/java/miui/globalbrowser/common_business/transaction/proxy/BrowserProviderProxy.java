/*
 * Lazily created singleton that forwards browser queries to whatever IBrowserProvider
 * ServiceManager returns at the time of each call, so a provider registered later is picked up.
 * With no provider registered, both queries answer false.
 */
package miui.globalbrowser.common_business.transaction.proxy;

import miui.globalbrowser.common_business.transaction.Interface.IBrowserProvider;
import miui.globalbrowser.common_business.transaction.runtime.ServiceManager;

public class BrowserProviderProxy {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile BrowserProviderProxy sBrowserProviderProxy;

    private BrowserProviderProxy() {
    }

    public static BrowserProviderProxy getInstance() {
        if (sBrowserProviderProxy == null) {
            synchronized(BrowserProviderProxy.class) {
                if (sBrowserProviderProxy == null) {
                    sBrowserProviderProxy = new BrowserProviderProxy();
                }
            }
        }

        return sBrowserProviderProxy;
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
       return "";
    }
}

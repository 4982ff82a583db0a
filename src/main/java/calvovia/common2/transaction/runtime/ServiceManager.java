/*
 * Process-wide registry mapping service names to instances; the Class overloads key by the fully
 * qualified class name. Lookups read the concurrent map without locking and lock only on a miss,
 * when a pending creator for the name, if one exists, builds the instance.
 */
package calvovia.common2.transaction.runtime;

import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final ConcurrentHashMap<String, Object> sServices = new ConcurrentHashMap();
    private static final ConcurrentHashMap<String, ServiceCreator<?>> sServiceCreators = new ConcurrentHashMap();

    public ServiceManager() {
    }

    public static <T> T getService(Class<T> serviceClass) {
        return getService(serviceClass.getName());
    }

    public static <T> T getService(String name) {
        Object service = sServices.get(name);
        if (service == null) {
            synchronized(sServices) {
                // Re-reading under the lock stops two racing callers from both running the
                // creator, and removing the creator afterwards means it runs at most once.
                service = sServices.get(name);
                ServiceCreator creator;
                // lazily create the service from its registered creator
                if (service == null && (creator = sServiceCreators.get(name)) != null) {
                    service = creator.create();
                    sServices.put(name, service);
                    sServiceCreators.remove(name);
                }
            }
        }

        return (T) service;
    }

    public static <T> void registerService(Class<T> serviceClass, T service) {
        registerService(serviceClass.getName(), service);
    }

    public static <T> void registerService(String name, T service) {
        sServices.put(name, service);
    }
}

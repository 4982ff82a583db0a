/*
 * Process-wide registry of observers grouped by interface name and held through weak references,
 * so registering does not keep an observer alive. register and unregister edit the per-interface
 * lists under one lock. getObserverList copies the live observers out and prunes cleared
 * references as it goes. getCallBackInterface builds a dynamic proxy: each call takes a fresh
 * snapshot of the list, invokes the same method on every observer, then returns a zero-like
 * default, so callers never see an observer's own return value.
 */
package miui.globalbrowser.common_business.transaction.runtime;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ObserverManager {
    /**
     * Keyed by Class.getName of the observer interface. Lists may hold cleared references until a
     * read or unregister prunes them. Every access synchronizes on this map.
     */
    private static final HashMap<String, LinkedList<WeakReference<?>>> sObservers = new HashMap();

    public ObserverManager() {
    }

    /**
     * Returns a new list, so callers can iterate outside the lock without seeing later changes. An
     * absent or already-empty entry is dropped from the map, but a list emptied by pruning in this
     * same call stays.
     */
    public static <T> List<T> getObserverList(Class<T> observerClass) {
        synchronized(sObservers) {
            String name = observerClass.getName();
            LinkedList references = sObservers.get(name);
            LinkedList observers = new LinkedList();
            if (references != null && !references.isEmpty()) {
                Iterator iterator = references.iterator();

                while(iterator.hasNext()) {
                    WeakReference reference = (WeakReference)iterator.next();
                    Object observer = reference.get();
                    if (observer != null) {
                        observers.add(observer);
                    } else {
                        // drop observers that have been garbage collected
                        iterator.remove();
                    }
                }
            } else {
                sObservers.remove(name);
            }

            return observers;
        }
    }

    // Returns a proxy that forwards every call to all live observers of the interface.
    public static <T> T getCallBackInterface(final Class<T> observerClass) {
        // The list is fetched per call, so observers registered after the proxy was made still
        // receive calls.
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                List observers = ObserverManager.getObserverList(observerClass);
                Object observer;
                if (observers != null) {
                    Iterator iterator = observers.iterator();

                    while(iterator.hasNext()) {
                        observer = iterator.next();
                        // An exception from one observer ends the loop, so the remaining observers
                        // are not called.
                        method.invoke(observer, args);
                    }
                }

                // Calls to equals, hashCode and toString on the proxy also arrive here, so
                // hashCode yields 0 and toString null.
                return ObserverManager.getDefaultReturn(method);
            }
        };
        return (T) Proxy.newProxyInstance(observerClass.getClassLoader(), new Class[]{observerClass}, handler);
    }

    /**
     * Chooses a value the proxy can return for the method's type: false for boolean, and zero of
     * the matching width for each numeric type and char, whether primitive or boxed. Everything
     * else, including void and object types, gets null. For example, an int method yields Integer
     * 0, which the proxy unboxes.
     */
    private static Object getDefaultReturn(Method method) {
        Object result = null;
        Class returnType = method.getReturnType();
        if (returnType == null) {
            return null;
        } else {
            if (returnType == Boolean.TYPE || returnType == Boolean.class) {
                result = false;
            } else if (returnType == Byte.TYPE || returnType == Byte.class) {
                result = (byte)0;
            } else if (returnType == Character.TYPE || returnType == Character.class) {
                result = '\0';
            } else if (returnType == Short.TYPE || returnType == Short.class) {
                result = (short)0;
            } else if (returnType == Integer.TYPE || returnType == Integer.class) {
                result = 0;
            } else if (returnType == Long.TYPE || returnType == Long.class) {
                result = 0L;
            } else if (returnType == Float.TYPE || returnType == Float.class) {
                result = 0.0F;
            } else if (returnType == Double.TYPE || returnType == Double.class) {
                result = 0.0D;
            }

            return result;
        }
    }

    /**
     * Duplicates are not checked, so registering the same observer twice adds two references and
     * it is called twice per proxy call. A later unregister removes both.
     */
    public static <T, K extends T> void register(Class<T> observerClass, K observer) {
        synchronized(sObservers) {
            String name = observerClass.getName();
            LinkedList references = sObservers.get(name);
            if (references == null) {
                references = new LinkedList();
                sObservers.put(name, references);
            }

            WeakReference reference = new WeakReference(observer);
            references.add(reference);
        }
    }

    public static <T, K extends T> void unregister(Class<T> observerClass, K observer) {
        synchronized(sObservers) {
            String name = observerClass.getName();
            LinkedList references = sObservers.get(name);
            if (references != null && !references.isEmpty()) {
                Iterator iterator = references.iterator();

                // removes the given observer along with any collected references
                while(true) {
                    WeakReference reference;
                    // Skips references whose target is live and not the observer; it stops on a
                    // cleared reference or an identity match (==, not equals), and the outer loop
                    // removes either one.
                    do {
                        if (!iterator.hasNext()) {
                            // The map entry is dropped only after the whole list has been scanned
                            // and nothing remains.
                            if (references.isEmpty()) {
                                sObservers.remove(name);
                            }

                            return;
                        }

                        reference = (WeakReference)iterator.next();
                    } while(reference.get() != null && reference.get() != observer);

                    iterator.remove();
                }
            } else {
                sObservers.remove(name);
            }
        }
    }
}

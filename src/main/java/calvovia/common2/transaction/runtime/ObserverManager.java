/*
 * Keeps a process-wide registry of observers, held by weak references and grouped under an
 * interface's class name, with every access synchronized on the one map. register and unregister
 * change the lists, and getObserverList copies out the observers still alive while pruning cleared
 * references. getCallBackInterface wraps that lookup in a dynamic proxy, so one call on the proxy
 * reaches every live observer. Because the references are weak, a registered observer that nothing
 * else holds disappears without being unregistered.
 */
package calvovia.common2.transaction.runtime;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final public class ObserverManager {

    private ObserverManager() {
        //not called
    }

    /**
     * Keyed by Class.getName(), so same-named interfaces from different class loaders share a
     * list; registering one object twice adds two entries, and it is then called twice.
     */
    private static final HashMap<String, LinkedList<WeakReference<?>>> sObservers = new HashMap<>();


    public static <T> List<T> getObserverList(@NonNull Class<T> key) {
        synchronized (sObservers) {
            final String serviceKey = key.getName();
            final List<WeakReference<?>> list = sObservers.get(serviceKey);

            // A fresh list is returned, so callers iterate outside the lock and observers may
            // register or unregister during dispatch without disturbing this map.
            List<T> outList = new LinkedList<>();
            if (list != null && !list.isEmpty()) {
                Iterator<WeakReference<?>> iterator = list.iterator();
                while (iterator.hasNext()) {
                    final Object st = iterator.next().get();
                    if (st != null) {
                        outList.add((T) st);
                    } else {
                        iterator.remove();
                    }
                }
            } else {
                // A missing or empty list has its key dropped, and the method still returns an
                // empty list rather than null.
                sObservers.remove(serviceKey);
            }
            return outList;
        }
    }


    /**
     * 返回一个代理，调用其方法时分发给所有已注册的观察者
     *
     */
    public static <T> T getCallBackInterface(@NonNull final Class<T> iface) {

        final InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // The snapshot is taken on every proxy call, so observers added after
                // getCallBackInterface still receive later calls.
                List<T> list = getObserverList(iface);
                if (list != null) {
                    for (Object element : list) {
                        // Calls run in registration order; if an observer throws, the
                        // InvocationTargetException propagates and the remaining observers are
                        // skipped.
                        method.invoke(element, args);
                    }
                }
                // Observer return values are discarded and a type default is returned; toString,
                // hashCode and equals on the proxy also pass through here, yielding null, 0 and
                // false.
                return getDefaultReturn(method);
            }
        };

        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class[]{iface}, handler);
    }

    /**
     * A proxy method with a primitive return type cannot return null, so each primitive and its
     * wrapper get zero or false; void and object types fall through to null.
     */
    private static Object getDefaultReturn(Method method) {
        //boolean char byte short int long float double
        final Class clazz = method.getReturnType();

        if (clazz == null) {
            return null;
        }
        if (clazz == boolean.class || clazz == Boolean.class) {
            return false;
        }
        if (clazz == byte.class || clazz == Byte.class) {
            return (byte) 0;
        }
        if (clazz == char.class || clazz == Character.class) {
            return (char) 0;
        }
        if (clazz == short.class || clazz == Short.class) {
            return (short) 0;
        }
        if (clazz == int.class || clazz == Integer.class) {
            return 0;
        }
        if (clazz == long.class || clazz == Long.class) {
            return 0L;
        }
        if (clazz == float.class || clazz == Float.class) {
            return 0F;
        }
        if (clazz == double.class || clazz == Double.class) {
            return 0D;
        }
        //object type
        return null;
    }


    public static <T, K extends T> void register(@NonNull final Class<T> key, @NonNull K object) {
        synchronized (sObservers) {
            final String className = key.getName();
            LinkedList list = sObservers.get(className);
            if (list == null) {
                list = new LinkedList<>();
                sObservers.put(className, list);
            }

            // Only a weak reference is stored, so the caller must keep the observer reachable for
            // as long as it should be notified.
            list.add(new WeakReference<>(object));
        }
    }


    public static <T, K extends T> void unregister(@NonNull final Class<T> key, @NonNull K object) {
        synchronized (sObservers) {
            final String className = key.getName();
            final List<WeakReference<?>> list = sObservers.get(className);
            if (list != null && !list.isEmpty()) {
                Iterator<WeakReference<?>> iterator = list.iterator();
                while (iterator.hasNext()) {
                    WeakReference<?> wr = iterator.next();
                    // Matches by identity rather than equals and also drops dead references; the
                    // key is removed once its list is empty.
                    if (wr.get() == null || wr.get() == object) {
                        iterator.remove();
                    }
                }
                if (list.isEmpty()) {
                    sObservers.remove(className);
                }
            } else {
                sObservers.remove(className);
            }
        }
    }

    public static void unregister(@NonNull final Object object) {
        synchronized (sObservers) {
            // Sweeps every interface's list; lists left empty stay in the map until a later
            // getObserverList or keyed unregister drops the key.
            for (List<WeakReference<?>> list : sObservers.values()) {
                if (list == null) {
                    continue;
                }
                Iterator<WeakReference<?>> iterator = list.iterator();
                while (iterator.hasNext()) {
                    WeakReference<?> wr = iterator.next();
                    if (wr.get() == null || wr.get() == object) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public static void clearAll() {
        synchronized (sObservers) {
            sObservers.clear();
        }
    }
}

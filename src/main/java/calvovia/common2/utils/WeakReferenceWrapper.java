/*
 * Wraps an object in a dynamic proxy that reaches it only through a WeakReference, so holding the
 * proxy does not keep the object alive. wrap collects the interfaces of the object's class chain
 * with getInterfaces, and the proxy forwards each call through WeakInvocationHandler. Once the
 * object has been collected, calls return getDefaultReturn's zero, false or null instead.
 */
package calvovia.common2.utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

/**
 * 提供Weak 引用 Wrap 不需要注册
 *
 */
public final class WeakReferenceWrapper {

    /**
     * An object whose class chain implements no interface, or for which proxy creation throws, is
     * returned unwrapped. A proxy is not an instance of the concrete class, so it can only be used
     * through its interfaces, and some other owner must hold a strong reference.
     */
    @SuppressWarnings("unchecked")
    public static <T> T wrap(T obj) {
        if (obj == null)
            return null;

        try {
            Class<?> objClass = obj.getClass();
            Class<?>[] interfaces = getInterfaces(objClass);
            if (interfaces != null && interfaces.length > 0) {
                InvocationHandler handler = new WeakInvocationHandler<T>(obj);
                obj = (T) Proxy.newProxyInstance(objClass.getClassLoader(),
                        interfaces, handler);
            }
        } catch (Throwable e) {
        }

        return obj;
    }

    private static class WeakInvocationHandler<T> implements InvocationHandler {
        WeakInvocationHandler(T impl) {
            mObjRef = new WeakReference<T>(impl);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            // Proxy also routes equals, hashCode and toString here, so after collection these give
            // false, 0 and null.
            T obj = this.mObjRef.get();
            if (obj == null)
                return getDefaultReturn(method);
            try {
                return method.invoke(obj, args);
            } catch (InvocationTargetException e) {
                // Unwrapping rethrows the target's own exception rather than the reflective
                // wrapper.
                throw e.getCause();
            }
        }

        private WeakReference<T> mObjRef;
    }
    /**
     * A null class gives an empty array; the set drops interfaces reached along more than one
     * path.
     */
    public static Class<?>[] getInterfaces(Class<?> objClass) {
        if (objClass == null)
            return new Class[0];

        Set<Class<?>> interfaces = new HashSet<Class<?>>();
        getInterfaces(objClass, interfaces);
        return interfaces
                .toArray(new Class[0]);
    }

    public static void getInterfaces(Class<?> objClass, Set<Class<?>> interfaces) {
        // Walks superclasses up to Object. For an interface getSuperclass is null, so the
        // recursive call covers only its super-interfaces, and add returning false for a seen
        // interface stops repeated recursion.
        while (objClass != null && objClass != Object.class) {
            Class<?>[] cur_interfaces = objClass.getInterfaces();
            if (cur_interfaces != null && cur_interfaces.length > 0) {
                for (Class<?> cls : cur_interfaces) {
                    if (interfaces.add(cls))
                        getInterfaces(cls, interfaces);
                }
            }

            objClass = objClass.getSuperclass();
        }
    }

    static public Object getDefaultReturn(Method method) {
        Class<?> cls = method.getReturnType();
        if (cls == null)
            return null;

        Object v = null;
        // Wrapper types get zero values too rather than null; void and every other reference type
        // get null.
        if (cls == boolean.class || cls == Boolean.class) {
            v = Boolean.valueOf(false);
        } else if (cls == byte.class || cls == Byte.class) {
            v = Byte.valueOf((byte) 0);
        } else if (cls == char.class || cls == Character.class) {
            v = Character.valueOf((char) 0);
        } else if (cls == short.class || cls == Short.class) {
            v = Short.valueOf((short) 0);
        } else if (cls == int.class || cls == Integer.class) {
            v = Integer.valueOf(0);
        } else if (cls == long.class || cls == Long.class) {
            v = Long.valueOf(0);
        } else if (cls == float.class || cls == Float.class) {
            v = Float.valueOf(0.0f);
        } else if (cls == double.class || cls == Double.class) {
            v = Double.valueOf(0);
        }

        return v;
    }
}

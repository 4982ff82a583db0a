/*
 * Wraps the core reflection lookups and Method.invoke so that each failure passes through error
 * before the same exception is rethrown to the caller. The Class overloads do the actual lookups.
 * The String overloads resolve the name with Class.forName and delegate to them, so callers always
 * get the original exception type.
 */
package calvovia.common.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class JavaReflect {

    private static final String TAG = "JavaReflect";
    private static final boolean DEBUG = false;

    /**
     * getDeclaredField finds a field of any access declared on objClass itself, but not inherited
     * ones. ofField uses getField, which finds only public fields, inherited ones included.
     */
    public static Field ofDeclaredField(Class<?> objClass, String filed) throws Exception {
        try {
            return objClass.getDeclaredField(filed);
        } catch (Exception e) {
            error(e);
            throw e;
        }
    }

    public static Field ofField(Class<?> objClass, String filed) throws Exception {
        try {
            return objClass.getField(filed);
        } catch (Exception e) {
            error(e);
            throw e;
        }
    }

    /*
     * For static field, parm objClass is the class name
     */
    public static Field ofDeclaredField(String objClass, String field)
            throws Exception {
        // A failure inside the Class overload reaches error twice, once there and once here,
        // before the same exception is rethrown.
        try {
            return ofDeclaredField(Class.forName(objClass), field);
        } catch (Exception e) {
            error(e);
            throw e;
        }
    }

    public static Field ofField(String objClass, String field)
            throws Exception {
        try {
            return ofField(Class.forName(objClass), field);
        } catch (Exception e) {
            error(e);
            throw e;
        }
    }

    /**
     * Matches the name and exact parameter types among methods declared on objClass, of any
     * access. ofMethod instead searches only public methods, including inherited ones.
     */
    public static Method ofDeclaredMethod(@SuppressWarnings("rawtypes") Class objClass, String junction,
            Class<?>... parameterTypes) throws Exception {
        try {
            return objClass.getDeclaredMethod(junction, parameterTypes);
        } catch (Exception e) {
            error(e);
            throw e;
        }
    }

    public static Method ofMethod(@SuppressWarnings("rawtypes") Class objClass, String junction,
            Class<?>... parameterTypes) throws Exception {
        try {
            return objClass.getMethod(junction, parameterTypes);
        } catch (Exception e) {
            error(e);
            throw e;
        }
    }

    public static Class<?> forName(String objClass)
            throws ClassNotFoundException {
        try {
            return Class.forName(objClass);
        } catch (ClassNotFoundException e) {
            error(e);
            throw e;
        }
    }

    /**
     * receiver is null for static methods. An exception thrown by the target method arrives
     * wrapped in InvocationTargetException.
     */
    public static Object invokeMethod(Method method, Object receiver,
            Object... args) throws Exception {
        try {
            return method.invoke(receiver, args);
        } catch (Exception e) {
            error(e);
            throw e;
        }
    }

    /**
     * Called with every lookup or invocation failure just before it is rethrown.
     */
    public static void error(Throwable t) {
    }
}

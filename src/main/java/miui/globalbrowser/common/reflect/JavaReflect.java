/*
 * Thin wrappers over java.lang.reflect lookups and invocation. Every method passes failures to
 * error and then rethrows the same exception, so callers still handle them. Callers use these to
 * find classes by name, fetch fields and methods, then invoke them.
 */
package miui.globalbrowser.common.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class JavaReflect {

    /**
     * Receives each exception before it is rethrown; with this empty body the wrappers behave as
     * plain pass-throughs.
     */
    public static void error(Throwable t) {
    }

    public static Field ofDeclaredField(Class<?> clazz, String fieldName) throws Exception {
        try {
            Field f = clazz.getDeclaredField(fieldName);
            return f;
        } catch(Exception e) {
            error(e);
            throw e;
        }
    }

    /**
     * Loads the class by name, then delegates to the Class overload; a failure there reaches error
     * twice, once in each method.
     */
    public static Field ofDeclaredField(String className, String fieldName) throws Exception {
        try {
            Class<?> c = Class.forName(className);
            return JavaReflect.ofDeclaredField(c, fieldName);
        } catch(Exception e) {
            error(e);
            throw e;
        }
    }

    /**
     * Finds only methods declared on c itself, private ones included, but not inherited ones.
     */
    public static Method ofDeclaredMethod(Class c ,String methodName, Class<?> ... parameterTypes) throws Exception {
        try {
            return c.getDeclaredMethod(methodName, parameterTypes);
        } catch(Exception e) {
            error(e);
            throw e;
        }
    }

    /**
     * Finds only public methods, including those inherited from superclasses and interfaces.
     */
    public static Method ofMethod(Class c, String methodName, Class<?>... parameterTypes) throws Exception {
        try {
            return c.getMethod(methodName, parameterTypes);
        } catch(Exception e) {
            error(e);
            throw e;
        }
    }

    public static Class<?> forName(String className) throws ClassNotFoundException {
        try {
            Class<?> c = Class.forName(className);
            return c;
        } catch(ClassNotFoundException e) {
            error(e);
            throw e;
        }
    }

    /**
     * Pass a null receiver for static methods; exceptions thrown by the target arrive wrapped in
     * InvocationTargetException.
     */
    public static Object invokeMethod(Method m, Object receiver, Object ... args) throws Exception {
        try {
            return m.invoke(receiver, args);
        }catch(Exception e) {
            error(e);
            throw e;
        }
    }


}

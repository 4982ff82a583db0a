package org.android.chrome.browser.util;

import java.lang.reflect.Field;

import calvovia.common.reflect.JavaReflect;

/**
 * Calls a method or reads a field by name; every failure gives null.
 */
public class ReflectUtils {

    public static Object invokeMethod(Object receiver, String name, Class<?>[] parameterTypes,
            Object[] args) {
        if (receiver == null) return null;
        try {
            return JavaReflect.invokeMethod(
                    JavaReflect.ofMethod(receiver.getClass(), name, parameterTypes), receiver, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object getField(Object receiver, String name) {
        if (receiver == null) return null;
        // The field may be declared in a superclass of the receiver's class.
        for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = JavaReflect.ofDeclaredField(c, name);
                field.setAccessible(true);
                return field.get(receiver);
            } catch (Exception e) {
                // try the superclass
            }
        }
        return null;
    }
}

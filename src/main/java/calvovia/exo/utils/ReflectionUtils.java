/*
 * Reflection helpers. Three hookReplace overloads funnel into the four-argument form, which
 * overwrites a declared field and returns its previous value. invoke calls a public method found
 * through a synchronized cache keyed by class and method name. Every failure is printed and ends
 * in a null result or a skipped call, never a thrown exception.
 */
package calvovia.exo.utils;

import android.util.ArrayMap;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

    public static Object hookReplace(Object targetObj, String fieldName, Object value){
        if(targetObj == null){
            return null;
        }

        // Uses the runtime class, so the field must be declared on that exact class; PlayerTimeBar
        // passes the parent class explicitly for this reason.
        return hookReplace(targetObj.getClass(),targetObj,fieldName,value);
    }

    public static Object hookReplace(String clsName, String fieldName, Object value){
        try {
            // A null target means the field is static.
            return hookReplace(Class.forName(clsName), null, fieldName, value);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Object hookReplace(Class cls, String fieldName, Object value){
        return hookReplace(cls,null, fieldName,value);
    }

    public static Object hookReplace(Class cls, Object targetObj, String fieldName, Object value){

        try{
            // getDeclaredField doesn't search superclasses, so only fields declared by cls itself
            // are found.
            Field originField = cls.getDeclaredField(fieldName);
            originField.setAccessible(true);
            // The old value is read before writing; a failure also returns null, so a null result
            // can't tell failure from an old value of null.
            Object origin = originField.get(targetObj);
            originField.set(targetObj,value);

            return origin;
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The key omits parameter types, so after the first lookup of a name, every later lookup of
     * that name gets the same Method.
     */
    private static final ArrayMap<String,Method> mCacheMethod = new ArrayMap<String,Method>();

    public static void invoke(Object target,String methodName, Class[] methodParams, Object[] args){
        Method method = getMethod(target.getClass(), methodName, methodParams);
        if(method == null){
            return;
        }

        try {
            method.invoke(target,args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because ArrayMap is not thread-safe.
     */
    private synchronized static Method getMethod(Class targetCls,String methodName,Class[] methodParams){
        Method method = mCacheMethod.get(targetCls.getName()+"."+methodName);
        if(method != null){
            return method;
        }
        try {
            method = targetCls.getMethod(methodName,methodParams);
            // A failed lookup isn't cached, so it is retried on every call.
            mCacheMethod.put(targetCls.getName()+"."+methodName,method);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return method;
    }
}

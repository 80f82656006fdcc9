/*
 * Reflection helpers that resolve a class from either a Class object or a class name, then invoke
 * a declared method or read or write a declared field after making it accessible. Each accepts a
 * null target for static members and passes its checked exceptions on to the caller.
 */
package app.boot;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    public static Object invokeMethod(Object clsNameOrCls, String methodName, Class<?>[] parameterTypes
            , Object obj, Object[] args) throws ClassNotFoundException, NoSuchMethodException,InvocationTargetException,IllegalAccessException {
        Class<?> cls = null;
        if (clsNameOrCls instanceof Class<?>) {
            cls = (Class<?>) clsNameOrCls;
        } else {
            // Any non-Class argument is turned into a string and loaded by name; an unknown name
            // throws ClassNotFoundException.
            cls = Class.forName(String.valueOf(clsNameOrCls));
        }
        // getDeclaredMethod sees only methods declared on this class, private ones included, and
        // not inherited ones.
        Method method = cls.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        // Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException.
        return method.invoke(obj, args);
    }

    public static Object getFieldValue(Object clsNameOrCls, String fieldName, Object obj)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Class<?> cls = null;
        if (clsNameOrCls instanceof Class<?>) {
            cls = (Class<?>) clsNameOrCls;
        } else {
            cls = Class.forName(String.valueOf(clsNameOrCls));
        }
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    public static void setFieldValue(Object clsNameOrCls, String fieldName, Object obj, Object value)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Class<?> cls = null;
        if (clsNameOrCls instanceof Class<?>) {
            cls = (Class<?>) clsNameOrCls;
        } else {
            cls = Class.forName(String.valueOf(clsNameOrCls));
        }
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        // A null obj targets a static field; for an instance field obj must be an instance of the
        // class.
        field.set(obj, value);
    }
}

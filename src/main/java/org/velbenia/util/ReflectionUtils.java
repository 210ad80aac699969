package org.velbenia.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple Reflection utils for java bean nature architecture.
 * 
 */
public final class ReflectionUtils {

    /** Primitive types by name, which Class.forName does not find. */
    private static final Map<String, Class<?>> primitives = new HashMap<String, Class<?>>();
    static {
        for (Class<?> c : new Class<?>[] { boolean.class, byte.class, char.class, short.class, int.class,
                long.class, float.class, double.class })
            primitives.put(c.getName(), c);
    }

    /**
     * get Map of property for the class and its super classes(excluding the Object).
     * 
     * @param cls
     * @return
     * @throws IntrospectionException
     */
    public static final Map<String, PropertyDescriptor> getDeclaredProperties(
            Class<?> cls) throws IntrospectionException {
        if (cls == null)
            throw new IllegalArgumentException("argument cls can not be null");

        // using BeanInfo to resolve all properties.
        final Map<String, PropertyDescriptor> map = new HashMap<String, PropertyDescriptor>();
        // Stopping at Object includes inherited properties but leaves out getClass as a "class"
        // property.
        final PropertyDescriptor[] pds = Introspector.getBeanInfo(cls,
                Object.class).getPropertyDescriptors();
        for (PropertyDescriptor pd : pds)
            map.put(pd.getName(), pd);

        return map;
    }

    /**
     * get public method for the Class cls, then its super classes.
     * 
     * @param cls
     * @param method
     * @return
     * @throws ClassNotFoundException
     * @throws SecurityException
     * @throws NoSuchMethodException
     */
    public final static Method getPublicMethod(final Class<?> cls, final String method)
            throws ClassNotFoundException, SecurityException,
            NoSuchMethodException {
        // Accepts either a bare name ("run") or a signature with fully qualified types
        // ("run(java.lang.String, int[])").
        final int i = method.indexOf('(');
        if (i < 0) {
            // search this class and super classes.
            final String methodName = method.trim();
            Class<?> c = cls;
            while (c != null) {
                // getDeclaredMethods has no defined order, so among public overloads with this
                // name the one returned is arbitrary.
                for (Method m : c.getDeclaredMethods()) {
                    if (Modifier.isPublic(m.getModifiers())
                            && m.getName().equals(methodName))
                        return m;
                }
                c = c.getSuperclass();
            }
        } else {
            // search this class and super classes.
            final String methodName = method.substring(0, i).trim();
            final int j = method.indexOf(')', i);
            // A '(' with no matching ')' makes j -1 and substring throws.
            final String typeStr = method.substring(i + 1, j).trim();
            Class<?>[] types;
            // Empty parentheses mean a method with no parameters.
            if (typeStr == null || typeStr.isEmpty())
                types = new Class[] {};
            else {
                // Each type goes through forClass, which also takes primitive names such as "int".
                final String[] strs = typeStr.split(",");
                types = new Class[strs.length];
                for (int k = 0; k < types.length; ++k)
                    types[k] = forClass(strs[k].trim());
            }

            Class<?> c = cls;
            while (c != null) {
                try {
                    final Method m = c.getDeclaredMethod(methodName, types);
                    // The first declaration found decides: a non-public match ends the search
                    // without checking super classes.
                    if (Modifier.isPublic(m.getModifiers()))
                        return m;
                    else
                        break;
                } catch (NoSuchMethodException e) {
                    // NOP
                }
                c = c.getSuperclass();
            }
        }
        throw new NoSuchMethodException("no such public method:" + cls + "@" + method);
    }

    /**
     * Support array type.
     * 
     * @param classDefine
     * @return
     * @throws ClassNotFoundException
     */
    public final static Class<?> forClass(final String classDefine) throws ClassNotFoundException {
        if (classDefine.indexOf("[]") >= 0) {
            // support array.
            final String[] strs = (classDefine + 'x').split("\\[\\]");
            final Class<?> cls = forClass(strs[0]);
            final int[] dimensions = new int[strs.length - 1];
            // A zero-length array is built only to obtain its class.
            return Array.newInstance(cls, dimensions).getClass();
        } else 
            return primitives.containsKey(classDefine) ? primitives.get(classDefine) : Class.forName(classDefine);
    }

    /**
     * build simple display message.
     * 
     * @param obj
     * @param properties
     * @return
     * @throws IntrospectionException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public final static String toString(final Object obj,
            String... properties) throws IntrospectionException,
            IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        final Map<String, PropertyDescriptor> pds = ReflectionUtils
                .getDeclaredProperties(obj.getClass());
        final StringBuilder buf = new StringBuilder("{");
        // No names given means every property, in HashMap order.
        if (properties == null || properties.length == 0)
            properties = pds.keySet().toArray(new String[] {});

        int count = 0;
        for (int i = 0; i < properties.length; ++i) {
            PropertyDescriptor pd = pds.get(properties[i]);
            // Only properties with a setter and a getter are printed. A name that is not a property
            // leaves pd null and throws NullPointerException.
            if (pd.getWriteMethod() != null && pd.getReadMethod() != null) {
                if(count>0)
                    buf.append(", ");
                buf.append(pd.getName()).append("=")
                        .append(pd.getReadMethod().invoke(obj));
                count++;
            }
        }
        buf.append("}");

        return buf.toString();
    }

}

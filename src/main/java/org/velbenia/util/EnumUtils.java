package org.velbenia.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A Utility class to manipulate Enumuation class. */
public final class EnumUtils {

    /**
     * Name-to-constant maps per enum class, filled lazily by valueOf and never cleared.
     */
    private static final Map<Class<? extends Enum<?>>, Map<String, Enum<?>>> cache = new ConcurrentHashMap<Class<? extends Enum<?>>, Map<String, Enum<?>>>();

    /**
     * get All Enum values based on Class.
     * 
     * @param cls
     *            base Enum Class
     * @return the name-value mapping
     * @throws IllegalArgumentException
     */
    public static final Map<String, Enum<?>> values(final Class<? extends Enum<?>> cls)
            throws IllegalArgumentException {
        // get values method
        Method m = null;
        try {
            // Every enum declares a static values() method; any lookup or invocation failure
            // surfaces as IllegalArgumentException.
            m = cls.getDeclaredMethod("values");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        m.setAccessible(true);

        // invoke the values method
        Enum<?>[] valueArray;
        try {
            valueArray = (Enum<?>[]) m.invoke(null);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

        // values
        final Map<String, Enum<?>> values = new HashMap<String, Enum<?>>();
        for (int i = 0; i < valueArray.length; ++i)
            values.put(valueArray[i].name(), valueArray[i]);

        return values;
    }

    /**
     * as same as the Enum SE5 static valueOf method.
     * 
     * @param cls
     * @param name
     * @return
     */
    public static final <T extends Enum<?>> T valueOf(Class<T> cls, String name) {
        // Check-then-put without locking: concurrent first calls may each build a map and the
        // later put wins, but both hold the same constants. An unknown name returns null instead
        // of throwing like Enum.valueOf.
        Map<String, Enum<?>> values = cache.get(cls);
        if (values == null) {
            values = values(cls);
            cache.put(cls, values);
        }
        return (T) values.get(name);
    }
}

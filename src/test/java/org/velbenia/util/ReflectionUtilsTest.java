/*
 * Checks ReflectionUtils on two fixture beans: property discovery, public method lookup by name or
 * by signature text, class names with array brackets, and toString output.
 */
package org.velbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class ReflectionUtilsTest {

    /**
     * Declares the id property and the run overload, so lookups through Child must reach the
     * superclass.
     */
    public static class Base {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void run(String task, String[] args) {
        }
    }

    /**
     * Adds a full property, a getter-only label and a setter-only note, one of each accessor kind.
     */
    public static class Child extends Base {
        private int size;

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public String getLabel() {
            return "read only";
        }

        public void setNote(String note) {
        }
    }

    @Test
    public void propertiesIncludeTheSuperclass() throws Exception {
        // All four names appear, so a property is found from a getter alone or a setter alone, and
        // the inherited id is included.
        assertEquals(new TreeSet<>(Arrays.asList("id", "label", "note", "size")),
                new TreeSet<>(ReflectionUtils.getDeclaredProperties(Child.class).keySet()));
    }

    @Test
    public void publicMethodsAreFoundByNameOrSignature() throws Exception {
        assertSame(Base.class, ReflectionUtils.getPublicMethod(Child.class, "run").getDeclaringClass());
        // The signature text separates parameters with a comma and a space and writes arrays with
        // brackets.
        assertEquals(Base.class.getMethod("run", String.class, String[].class),
                ReflectionUtils.getPublicMethod(Child.class, "run(java.lang.String, java.lang.String[])"));
        assertThrows(NoSuchMethodException.class, () -> ReflectionUtils.getPublicMethod(Child.class, "stop"));
        assertThrows(NoSuchMethodException.class,
                () -> ReflectionUtils.getPublicMethod(Child.class, "run(java.lang.String)"));
        assertSame(String[][].class, ReflectionUtils.forClass("java.lang.String[][]"));
        assertEquals(Child.class.getMethod("setSize", int.class), ReflectionUtils.getPublicMethod(Child.class, "setSize(int)"));
        assertSame(int[][].class, ReflectionUtils.forClass("int[][]"));
    }

    @Test
    public void toStringListsOnlyPropertiesWithASetter() throws Exception {
        final Child child = new Child();
        child.setId("a");
        child.setSize(2);
        // Only id and size, which have both a getter and a setter, are printed; label and note are
        // left out.
        assertEquals("{id=a, size=2}", ReflectionUtils.toString(child, "id", "label", "note", "size"));
    }
}

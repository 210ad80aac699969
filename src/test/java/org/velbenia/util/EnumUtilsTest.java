/*
 * Checks EnumUtils against TimeUnit: values maps each constant name to its constant, and valueOf
 * finds one by name.
 */
package org.velbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EnumUtilsTest {

    @Test
    public void valuesMapsNamesToConstants() {
        assertEquals(TimeUnit.values().length, EnumUtils.values(TimeUnit.class).size());
        assertSame(TimeUnit.SECONDS, EnumUtils.values(TimeUnit.class).get("SECONDS"));
    }

    @Test
    public void valueOfFindsAConstantOrGivesNull() {
        assertSame(TimeUnit.DAYS, EnumUtils.valueOf(TimeUnit.class, "DAYS"));
        // Unlike Enum.valueOf, an unknown name gives null rather than an exception.
        assertNull(EnumUtils.valueOf(TimeUnit.class, "WEEKS"));
    }
}

/*
 * Checks CommonUtils: main prints one UUID, the page check accepts 10, 5, 3 but not 10, 5, 4 and
 * refuses a zero in any place, and ceil and floor round up and down with 0 for a zero divisor.
 */
package org.velbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.UUID;

import org.junit.Test;

public class CommonUtilsTest {

    @Test
    public void mainPrintsAUuid() {
        // System.out is swapped for a buffer and restored in finally, so later output is not
        // captured even if main throws.
        final PrintStream out = System.out;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            CommonUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        final String printed = buf.toString().trim();
        // fromString throws on text that is no UUID, and the comparison with its toString also
        // requires the canonical lower-case form.
        assertEquals(printed, UUID.fromString(printed).toString());
    }

    @Test
    public void pageConfigAllowsOnlyPagesThatStartWithinTheTotal() {
        assertTrue(CommonUtils.isLegalPageConfig(10, 5, 3));
        assertFalse(CommonUtils.isLegalPageConfig(10, 5, 4));
        assertFalse(CommonUtils.isLegalPageConfig(0, 5, 1));
        assertFalse(CommonUtils.isLegalPageConfig(10, 0, 1));
        assertFalse(CommonUtils.isLegalPageConfig(10, 5, 0));
    }

    @Test
    public void ceilAndFloorRoundAndGiveZeroForAZeroDivisor() {
        assertEquals(3, CommonUtils.ceil(7, 3));
        assertEquals(2, CommonUtils.ceil(6, 3));
        assertEquals(2, CommonUtils.floor(7, 3));
        assertEquals(0, CommonUtils.ceil(7, 0));
        assertEquals(0, CommonUtils.floor(7, 0));
    }
}

/*
 * Static helpers: integer division guarded against a zero divisor, a page-range check, an int bit
 * mixer and random UUID creation.
 */
package org.velbenia.util;

import java.util.UUID;

public final class CommonUtils
{
    private CommonUtils()
    {
    }

    public final static boolean isLegalPageConfig(int allsize, int pagesize, int pageindex)
    {
        if (allsize > 0 && pagesize > 0 && pageindex > 0)
        {
            // For example, with allsize 20 and pagesize 10, pageindex values up to 3 are accepted.
            if (allsize >= (pageindex - 1) * pagesize) { return true; }
            else { return false; }
        }
        else { return false; }
    }

    public final static int floor(int dividend, int divisor)
    {
        if (divisor == 0) { return 0; }
        return dividend / divisor;
    }

    /**
     * Rounds up for non-negative inputs; for example, ceil(10, 3) is 4. The codecs use it to size
     * encoded data. A divisor of 0 returns 0.
     */
    public final static int ceil(int dividend, int divisor)
    {
        if (divisor == 0) { return 0; }
        if (dividend % divisor == 0) { return dividend / divisor; }
        else { return dividend / divisor + 1; }
    }

    public final static int hash(int acu)
    {
        acu ^= acu >>> 20 ^ acu >>> 12;
        return acu ^ acu >>> 7 ^ acu >>> 4;
    }

    public final static UUID createUUID()
    {
        return UUID.randomUUID();
    }

    public static void main(String[] args)
    {
        System.out.println(createUUID());
    }
}

/*
 * Checks the base32 codec with the shared checks, one vector showing unpadded upper-case output
 * and case-blind input, and its refusals.
 */
package org.velbenia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodecBase32ImplTest {

    private final Codec codec = new CodecBase32Impl();

    @Test
    public void roundTripsAndMatchesVector() throws Exception {
        CodecAssert.roundTrips(codec);
        assertEquals("MZXW6YTBOI", codec.encodeStr("foobar"));
        assertEquals("foobar", codec.decodeStr("mzxw6ytboi"));
    }

    @Test
    public void streamsMatchArrays() throws Exception {
        CodecAssert.streams(codec, 65535);
        CodecAssert.streams(codec, 200003);
    }

    @Test
    public void rejectsBadInput() {
        // Base32 lengths mod 8 of 1, 3 and 6 fit no whole number of bytes, so 9, 3 and 6
        // characters are refused by their remainder.
        CodecAssert.rejects(codec, "MZXW6YTBO", "modulus length of input bytes of base32 plus decoding can't be 1");
        CodecAssert.rejects(codec, "MZX", "modulus length of input bytes of base32 plus decoding can't be 3");
        CodecAssert.rejects(codec, "MZXW6Y", "modulus length of input bytes of base32 plus decoding can't be 6");
        // = is refused as an ordinary letter: at index 7 inside a full group, and at index 9 in a
        // 2-character tail, whose message also gives its code 61.
        CodecAssert.rejects(codec, "MZXW6YT=", "unexcepted input byte(7):=");
        CodecAssert.rejects(codec, "MZXW6YTBO=", "unexcepted input byte(9):=(61)");
    }
}

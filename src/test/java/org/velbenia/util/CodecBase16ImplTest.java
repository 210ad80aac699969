/*
 * Exercises the hex codec through the shared CodecAssert checks and through its own cases. Output
 * is lower case, input may be any case, and the stream forms hold up to 200003 bytes. Odd lengths,
 * non-hex letters and bytes above 0x7f are refused. The String overloads are checked with a named
 * charset and with the default one.
 */
package org.velbenia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class CodecBase16ImplTest {

    private final Codec codec = new CodecBase16Impl();

    @Test
    public void roundTripsAndMatchesHex() throws Exception {
        CodecAssert.roundTrips(codec);
        final byte[] b = { (byte) 0xff, 0, (byte) 0xa5 };
        assertEquals("ff00a5", codec.encodeStr(b));
        assertArrayEquals(b, codec.decode("FF00a5"));
    }

    @Test
    public void streamsMatchArrays() throws Exception {
        CodecAssert.streams(codec, 65535);
        CodecAssert.streams(codec, 200003);
    }

    @Test
    public void rejectsBadInput() throws Exception {
        // All three letters are valid hex, so only the odd length can cause this refusal.
        CodecAssert.rejects(codec, "abc", "unexcepted length:2x+1");
        CodecAssert.rejects(codec, "0g", "unexcepted input byte:g");
        assertThrows(UnsupportedEncodingException.class, () -> codec.decode("\u00e9"));
        // U+00E9 becomes two UTF-8 bytes at or above 0x80; with n of 2 the stream reads all four
        // bytes and must refuse the pair after 00.
        final byte[] high = "00\u00e9".getBytes("UTF-8");
        assertThrows(UnsupportedEncodingException.class, () -> codec.decode(new ByteArrayInputStream(high),
                new ByteArrayOutputStream(), 2));
    }

    @Test
    public void stringOverloadsUseTheirCharsets() throws Exception {
        final String text = "\u4e2d\u6587 text";
        final String encoded = codec.encodeStr(text, "GBK");
        assertArrayEquals(text.getBytes("GBK"), codec.decode(encoded));
        assertEquals(text, codec.decodeStr(encoded, "GBK"));
        assertEquals(text, codec.decodeStr(codec.encodeStr(text)));
        assertEquals(text, codec.decodeStr(codec.encode(text)));
    }
}

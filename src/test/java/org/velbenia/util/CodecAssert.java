package org.velbenia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/** Checks shared by the codec tests. */
final class CodecAssert {

    private CodecAssert() {
    }

    /** n bytes that run through every byte value, those at or above 0x80 included. */
    static byte[] bytes(int n) {
        final byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) (i * 131 + 7);
        return b;
    }

    static void roundTrips(Codec codec) throws IOException {
        for (int n = 0; n <= 20; n++)
            assertArrayEquals("length " + n, bytes(n), codec.decode(codec.encode(bytes(n))));
    }

    /** Hands out at most 1000 bytes a read, as a pipe or a socket may. */
    static InputStream trickle(byte[] b) {
        return new FilterInputStream(new ByteArrayInputStream(b)) {
            @Override
            public int read(byte[] buf, int off, int len) throws IOException {
                return super.read(buf, off, Math.min(len, 1000));
            }
        };
    }

    /**
     * The stream forms give what the array forms give, from a stream that hands out short reads,
     * and a short input is refused.
     */
    static void streams(Codec codec, int n) throws IOException {
        final byte[] b = bytes(n);
        final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        codec.encode(trickle(b), encoded, n);
        assertArrayEquals(codec.encode(b), encoded.toByteArray());
        final ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        codec.decode(trickle(encoded.toByteArray()), decoded, n);
        assertArrayEquals(b, decoded.toByteArray());
        if (n == 0)
            return;
        final byte[] tooShort = new byte[encoded.size() - 4];
        assertThrows(IOException.class,
                () -> codec.decode(new ByteArrayInputStream(tooShort), new ByteArrayOutputStream(), n));
    }

    static void rejects(Codec codec, String text, String message) {
        final UnsupportedEncodingException e = assertThrows(text, UnsupportedEncodingException.class,
                () -> codec.decode(text));
        assertEquals(message, e.getMessage());
    }
}

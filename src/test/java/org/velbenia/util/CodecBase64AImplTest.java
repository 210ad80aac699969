/*
 * Checks the padded base64 codec against java.util.Base64 output, an empty input, stream forms at
 * four sizes including 0, and refusal of bad length, bad letters and leftover bits.
 */
package org.velbenia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class CodecBase64AImplTest {

    private final Codec codec = new CodecBase64AImpl();

    @Test
    public void roundTripsAndMatchesJavaBase64() throws Exception {
        CodecAssert.roundTrips(codec);
        for (int n = 0; n <= 20; n++)
            assertEquals(Base64.getEncoder().encodeToString(CodecAssert.bytes(n)),
                    codec.encodeStr(CodecAssert.bytes(n)));
        assertArrayEquals(new byte[0], codec.decode(""));
    }

    @Test
    public void streamsMatchArrays() throws Exception {
        CodecAssert.streams(codec, 0);
        CodecAssert.streams(codec, 65535);
        CodecAssert.streams(codec, 131070);
        CodecAssert.streams(codec, 200003);
    }

    @Test
    public void rejectsBadInput() {
        CodecAssert.rejects(codec, "QUJ", "unexcepted length(3):4x+y");
        CodecAssert.rejects(codec, "Q!JD", "unexcepted input byte(1):!");
        CodecAssert.rejects(codec, "QUJDQ!==", "unexcepted input byte(5):!");
        // x is in the alphabet, but a group ending in == carries one byte, and 4 of x's bits (49 =
        // 110001) would be left over, so it is refused.
        CodecAssert.rejects(codec, "/x==", "unexcepted input byte(1):x");
        // 65535 zero bytes encode to 87380 characters; copyOf pads them with 4 zero bytes to the
        // 87384 that 65536 bytes need, so the stream decode reaches the bad letter at index 6 and
        // reports its position.
        final byte[] chunk = codec.encode(new byte[65535]);
        chunk[6] = '!';
        final IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> codec.decode(
                new ByteArrayInputStream(Arrays.copyOf(chunk, 87384)), new ByteArrayOutputStream(), 65536));
        assertEquals("unexcepted input byte(6):!", e.getMessage());
    }
}

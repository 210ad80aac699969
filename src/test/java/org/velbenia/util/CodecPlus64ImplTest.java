/*
 * Checks the unpadded URL-safe base64 codec: output equals java.util.Base64's URL encoder without
 * padding for lengths 0 to 20, and 4i+1 lengths and bad letters are refused.
 */
package org.velbenia.util;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;

public class CodecPlus64ImplTest {

    private final Codec codec = new CodecPlus64Impl();

    @Test
    public void roundTripsAndMatchesUrlBase64() throws Exception {
        CodecAssert.roundTrips(codec);
        for (int n = 0; n <= 20; n++)
            assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(CodecAssert.bytes(n)),
                    codec.encodeStr(CodecAssert.bytes(n)));
    }

    @Test
    public void streamsMatchArrays() throws Exception {
        CodecAssert.streams(codec, 65535);
        CodecAssert.streams(codec, 200003);
    }

    @Test
    public void rejectsBadInput() {
        CodecAssert.rejects(codec, "QUJDQ",
                "length of input bytes of base64 plus decoding must be 4*i/4*i+2/4*i+3");
        // A 3-character tail is a valid length, so the bad letter there is reported with its code
        // 33; inside a full group the message gives no code.
        CodecAssert.rejects(codec, "QU!", "unexcepted input byte(2):!(33)");
        CodecAssert.rejects(codec, "Q!JD", "unexcepted input byte(1):!");
    }
}

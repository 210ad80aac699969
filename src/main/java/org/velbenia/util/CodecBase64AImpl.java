/*
 * Converts bytes to and from standard Base64 text, either as whole arrays or from an InputStream
 * to an OutputStream. Both directions share two lookup tables, built once in the static block and
 * only read afterwards. The array methods handle all padding. The stream methods push full
 * 65535-byte raw blocks (87380 encoded bytes) through encode3 and decode3, then pass the leftover
 * tail to the array methods. Because 65535 is a multiple of 3, no full block ever carries '='
 * padding, so padding can appear only in the last chunk.
 */
package org.velbenia.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * implements a Base64 codec algorithm with the standard "+/" alphabet and "=" padding<br>
 */
public final class CodecBase64AImpl extends AbstractCodec
{
    /**
     * Position i in this string is the 6-bit value i, so 'A' is 0 and '/' is 63.
     */
    public static final String Charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /**
     * Maps a 6-bit value 0..63 to its ASCII character byte.
     */
    private static final byte[] encodeTable = new byte[Charset.length()];
    /**
     * Maps any unsigned byte 0..255 to its 6-bit value, or to -1 when the byte is not in Charset.
     * '=' (61) is not in Charset, so it is accepted only where decode strips it as trailing
     * padding.
     */
    private static final int[] decodeTable = new int[256];
    static
    {
        for (int i = 0; i < encodeTable.length; i++)
        {
            encodeTable[i] = (byte) Charset.charAt(i);
        }
        for (int i = 0; i < 256; i++)
        {
            // String.indexOf(int) returns -1 for a char outside the alphabet, which the decoders
            // detect with their < 0 checks.
            decodeTable[i] = Charset.indexOf(i);
        }
    }

    @Override
    public byte[] decode(byte[] data) throws UnsupportedEncodingException
    {
        // Encoded input must be a whole number of 4-char groups. An empty array passes this check
        // and yields an empty result.
        if (((data.length) & 3) != 0) { throw new UnsupportedEncodingException("unexcepted length(" + data.length + "):4x+y"); }
        // modulus becomes the number of real bytes in the last group: 0 without padding, 1 for
        // "==", 2 for a single "=". For example, "QQ==" gives 1 and "QUI=" gives 2.
        int modulus = 0;
        if (data.length > 0 && data[data.length - 1] == 61)
        {
            // Reading data.length - 2 is in range here, because the length check guarantees at
            // least 4 bytes once a last byte exists.
            if (data[data.length - 2] == 61)
            {
                modulus = 1;
            }
            else
            {
                modulus = 2;
            }
        }

        if (modulus == 0)
        {
            // Each 4-char group yields 3 bytes, so 8 chars give 6 bytes.
            int loop = data.length >> 2;
            byte[] result = new byte[loop * 3];
            for (int i = 0; i < loop; i++)
            {
                // Masking with 0xff turns the signed byte into a table index from 0 to 255.
                int acu = decodeTable[0xff & data[i << 2]];
                if (acu < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + (i << 2) + "):" + (char) (0xFF & data[i << 2])); }

                int refer = decodeTable[0xff & data[(i << 2) | 1]];
                if (refer < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + ((i << 2) | 1) + "):"
                        + (char) (0xFF & data[(i << 2) | 1])); }

                // Each char adds 6 bits, so after four chars acu holds 24 bits, with the first
                // char in the top 6.
                acu <<= 6;
                acu |= refer;

                refer = decodeTable[0xff & data[(i << 2) | 2]];
                if (refer < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + ((i << 2) | 2) + "):"
                        + (char) (0xFF & data[(i << 2) | 2])); }
                acu <<= 6;
                acu |= refer;

                refer = decodeTable[0xff & data[(i << 2) | 3]];
                if (refer < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + ((i << 2) | 3) + "):"
                        + (char) (0xFF & data[(i << 2) | 3])); }
                acu <<= 6;
                acu |= refer;

                // The low byte of the 24 bits is the third output byte, so bytes are written from
                // last to first while shifting right by 8.
                result[i * 3 + 2] = (byte) (0xFF & acu);
                acu >>= 8;
                result[i * 3 + 1] = (byte) (0xFF & acu);
                acu >>= 8;
                result[i * 3] = (byte) acu;
            }
            return result;
        }
        else
        {
            // The padded last group is left out of the loop and decoded below. result holds loop
            // full groups plus modulus trailing bytes.
            int loop = (data.length >> 2) - 1;
            byte[] result = new byte[loop * 3 + modulus];
            for (int i = 0; i < loop; i++)
            {
                int acu = decodeTable[0xff & data[(i << 2)]];
                if (acu < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + ((i << 2)) + "):" + (char) (0xFF & data[(i << 2)])); }
                int refer = decodeTable[0xff & data[(i << 2) | 1]];
                if (refer < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + ((i << 2) | 1) + "):"
                        + (char) ((0xFF & data[(i << 2) | 1]))); }
                acu <<= 6;
                acu |= refer;
                refer = decodeTable[0xff & data[(i << 2) | 2]];
                if (refer < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + ((i << 2) | 2) + "):"
                        + (char) ((0xFF & data[(i << 2) | 2]))); }
                acu <<= 6;
                acu |= refer;
                refer = decodeTable[0xff & data[(i << 2) | 3]];
                if (refer < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + ((i << 2) | 3) + "):"
                        + (char) ((0xFF & data[(i << 2) | 3]))); }
                acu <<= 6;
                acu |= refer;
                result[i * 3 + 2] = (byte) (0xFF & acu);
                acu >>= 8;
                result[i * 3 + 1] = (byte) (0xFF & acu);
                acu >>= 8;
                result[i * 3] = (byte) acu;
            }
            // With "==", two chars carry 12 bits: the first 6 bits plus the top 2 bits of the
            // second char make one byte. The low 4 bits of the second char must be zero, or the
            // input is rejected.
            if (modulus == 1)
            {
                int acu = decodeTable[0xff & data[(loop << 2)]];
                if (acu < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + (loop * 4) + "):" + (char) (0xFF & data[(loop << 2)])); }
                int refer = decodeTable[0xff & data[(loop << 2) | 1]];
                if (refer < 0 || (refer & 0xf) != 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + ((loop << 2) | 1) + "):"
                        + (char) ((0xFF & data[(loop << 2) | 1]))); }
                acu <<= 2;
                acu |= refer >> 4;
                result[result.length - 1] = (byte) acu;
            }
            else
            {
                // With one "=", three chars carry 18 bits, and dropping the low 2 leaves 16 bits
                // for two bytes.
                int acu = decodeTable[0xff & data[(loop << 2)]];
                if (acu < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + (loop << 2) + "):" + (char) (0xFF & data[(loop << 2)])); }
                int refer = decodeTable[0xff & data[(loop << 2) | 1]];
                if (refer < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + ((loop << 2) | 1) + "):"
                        + (char) ((0xFF & data[(loop << 2) | 1]))); }
                acu <<= 6;
                acu |= refer;
                refer = decodeTable[0xff & data[((loop << 2) | 2)]];
                if (refer < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + ((loop << 2) | 2) + "):"
                        + (char) ((0xFF & data[(loop << 2) | 2]))); }
                acu <<= 6;
                acu |= refer;
                // For example, "QUI=" packs to 66824, which shifts to 16706 (0x4142) and is
                // written as bytes 0x41, 0x42.
                acu >>= 2;
                result[result.length - 1] = (byte) acu;
                result[result.length - 2] = (byte) (acu >> 8);
            }
            return result;
        }
    }

    @Override
    public void decode(InputStream is, OutputStream os, int len) throws IOException
    {
        // len counts decoded bytes, and ceil(len, 3) << 2 is the encoded length needed; for
        // example, len 10 needs 16 chars. The method throws when is.available() reports fewer.
        if (is.available() < CommonUtils.ceil(len, 3) << 2) { throw new IOException("unexcepted end of input"); }
        // Above 65535 bytes, output is produced in 65535-byte blocks, each read as 87380 encoded
        // bytes (21845 groups of 4), so buffer size does not grow with len.
        if (len > 65535)
        {
            int loop = len / 65535;
            int modulus = len % 65535;
            byte[] bufin = new byte[87380];
            byte[] bufout = new byte[65535];
            for (int i = 0; i < loop; i++)
            {
                decode3(is, bufin, bufout);
                os.write(bufout);
            }
            // The remaining modulus bytes, possibly 0, are read together with their padding and
            // decoded by the array method; a 0 remainder gives an empty chunk and empty output.
            byte[] chunk = new byte[CommonUtils.ceil(modulus, 3) << 2];
            // readFully blocks until the chunk is full and throws EOFException if the stream ends
            // first.
            new DataInputStream(is).readFully(chunk);
            os.write(decode(chunk));
        }
        else
        {
            byte[] chunk = new byte[CommonUtils.ceil(len, 3) << 2];
            new DataInputStream(is).readFully(chunk);
            os.write(decode(chunk));
        }
    }

    /**
     * Reads exactly bufin.length encoded bytes and decodes them as whole, unpadded groups into
     * bufout, which must hold bufin.length / 4 * 3 bytes. A bad char raises
     * IllegalArgumentException, unlike the UnsupportedEncodingException thrown by the array
     * decoder.
     */
    private final void decode3(InputStream is, byte[] bufin, byte[] bufout) throws IOException
    {
        new DataInputStream(is).readFully(bufin);
        int loop = bufin.length >> 2;
        for (int i = 0; i < loop; i++)
        {
            int acu = decodeTable[0xff & bufin[(i << 2)]];
            if (acu < 0) { throw new IllegalArgumentException("unexcepted input byte(" + (i << 2) + "):" + (char) (0xFF & bufin[(i << 2)])); }
            int refer = decodeTable[0xff & bufin[(i << 2) | 1]];
            if (refer < 0) { throw new IllegalArgumentException("unexcepted input byte(" + ((i << 2) | 1) + "):"
                    + (char) (0xFF & bufin[(i << 2) | 1])); }
            acu <<= 6;
            acu |= refer;

            refer = decodeTable[0xff & bufin[(i << 2) | 2]];
            if (refer < 0) { throw new IllegalArgumentException("unexcepted input byte(" + ((i << 2) | 2) + "):"
                    + (char) (0xFF & bufin[(i << 2) | 2])); }
            acu <<= 6;
            acu |= refer;

            refer = decodeTable[0xff & bufin[(i << 2) | 3]];
            if (refer < 0) { throw new IllegalArgumentException("unexcepted input byte(" + ((i << 2) | 3) + "):"
                    + (char) (0xFF & bufin[(i << 2) | 3])); }
            acu <<= 6;
            acu |= refer;

            bufout[i * 3 + 2] = (byte) (0xFF & acu);
            acu >>= 8;
            bufout[i * 3 + 1] = (byte) (0xFF & acu);
            acu >>= 8;
            bufout[i * 3] = (byte) acu;
        }
    }

    @Override
    public final byte[] encode(byte[] data)
    {
        // Output is ceil(n / 3) groups of 4 chars, so 4 input bytes give 8 chars and empty input
        // gives an empty array.
        int loop = CommonUtils.ceil(data.length, 3);
        byte[] out = new byte[loop << 2];
        int modulus = data.length % 3;
        if (modulus == 0)
        {
            for (int i = 0; i < loop; i++)
            {
                // Three bytes are packed big-endian into a 24-bit int; masking each byte with 0xff
                // keeps sign extension out.
                int refer = 0xff & data[i * 3];
                refer <<= 8;
                refer |= 0xff & data[i * 3 + 1];
                refer <<= 8;
                refer |= 0xff & data[i * 3 + 2];

                int index = i << 2;

                // Chars are filled from last to first, taking the low 6 bits each time.
                out[index | 3] = encodeTable[0x3F & refer];
                refer >>= 6;
                out[index | 2] = encodeTable[0x3F & refer];
                refer >>= 6;
                out[index | 1] = encodeTable[0x3F & refer];
                refer >>= 6;
                // After three 6-bit shifts only the top 6 bits remain, so no mask is needed.
                out[index] = encodeTable[refer];
            }
        }
        else
        {
            // The last group is partial, so the loop stops one group short and the tail is written
            // below.
            for (int i = 0; i < loop - 1; i++)
            {
                int refer = 0xff & data[i * 3];
                refer <<= 8;
                refer |= 0xff & data[i * 3 + 1];
                refer <<= 8;
                refer |= 0xff & data[i * 3 + 2];

                int index = i << 2;

                out[index | 3] = encodeTable[0x3F & refer];
                refer >>= 6;
                out[index | 2] = encodeTable[0x3F & refer];
                refer >>= 6;
                out[index | 1] = encodeTable[0x3F & refer];
                refer >>= 6;
                out[index] = encodeTable[refer];
            }
            if (modulus == 1)
            {
                // For one trailing byte, the output is its top 6 bits, then its low 2 bits moved
                // to the top of a 6-bit value, then two '=' (byte 61). For example, 0x41 gives
                // "QQ==".
                out[out.length - 4] = encodeTable[(0xFF & data[data.length - 1]) >> 2];
                out[out.length - 3] = encodeTable[((data[data.length - 1] & 3) << 4)];
                out[out.length - 2] = 61;
                out[out.length - 1] = 61;
            }
            else if (modulus == 2)
            {
                // Two trailing bytes give 16 bits spread over three chars, the last with its low 2
                // bits zero, followed by one '='. For example, 0x41 0x42 gives "QUI=".
                out[out.length - 4] = encodeTable[(0xFF & data[data.length - 2]) >> 2];
                out[out.length - 3] = encodeTable[(((data[data.length - 2] & 3) << 4) | ((data[data.length - 1] & 0xf0) >>> 4))];
                out[out.length - 2] = encodeTable[(((data[data.length - 1] & 0xf) << 2))];
                out[out.length - 1] = 61;
            }
        }

        return out;
    }

    @Override
    public final void encode(InputStream is, OutputStream os, int len) throws IOException
    {
        // len counts raw bytes, and the method throws when is.available() reports fewer.
        if (is.available() < len) { throw new IOException("unexcepted end of input"); }
        // Each 65535-byte block encodes to exactly 87380 chars with no padding.
        if (len > 65535)
        {
            int loop = len / 65535;
            int modulus = len % 65535;
            byte[] bufin = new byte[65535];
            byte[] bufout = new byte[87380];
            for (int i = 0; i < loop; i++)
            {
                encode3(is, bufin, bufout);
                os.write(bufout);
            }
            // The tail, possibly empty, goes through encode(byte[]), which adds any padding.
            byte[] chunk = new byte[modulus];
            new DataInputStream(is).readFully(chunk);
            os.write(encode(chunk));
        }
        else
        {
            byte[] chunk = new byte[len];
            new DataInputStream(is).readFully(chunk);
            os.write(encode(chunk));
        }
    }

    /**
     * Reads exactly bufin.length raw bytes and encodes them as whole 3-byte groups into bufout,
     * which must hold bufin.length / 3 * 4 bytes.
     */
    private final void encode3(InputStream is, byte[] bufin, byte[] bufout) throws IOException
    {
        new DataInputStream(is).readFully(bufin);
        for (int i = 0; i < bufin.length / 3; i++)
        {
            int refer = 0xff & bufin[i * 3];
            refer <<= 8;
            refer |= 0xff & bufin[i * 3 + 1];
            refer <<= 8;
            refer |= 0xff & bufin[i * 3 + 2];

            int index = i << 2;

            bufout[index | 3] = encodeTable[0x3F & refer];
            refer >>= 6;
            bufout[index | 2] = encodeTable[0x3F & refer];
            refer >>= 6;
            bufout[index | 1] = encodeTable[0x3F & refer];
            refer >>= 6;
            bufout[index] = encodeTable[refer];
        }
    }
}

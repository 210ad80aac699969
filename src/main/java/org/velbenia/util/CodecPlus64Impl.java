/*
 * Converts bytes to and from Base64 text that uses the "-_" alphabet and writes no padding, so a
 * partial last group becomes 2 or 3 chars instead of 4. Array methods loop over full 3-byte/4-char
 * groups and hand the leftover to encodeModulus or decodeModulus, which work from the end of the
 * arrays. Stream methods take len as the raw byte count, move whole 65535-byte blocks (87380
 * chars) through encode3 and decode3, and send the remainder through the array methods. The lookup
 * tables are filled once in the static block.
 */
package org.velbenia.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Base64 variant with the "-_" alphabet and no padding.
 */
public final class CodecPlus64Impl extends AbstractCodec
{
    /**
     * Position in this string gives the 6-bit value; only the last two chars differ from the "+/"
     * alphabet.
     */
    public static final String Charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final byte[] encodeTable = new byte[Charset.length()];
    /**
     * Maps an unsigned byte to its 6-bit value, or to -1 for any byte outside Charset, including
     * '='.
     */
    private static final int[] decodeTable = new int[256];
    /**
     * Each char carries 6 bits, so 3 raw bytes (24 bits) fill exactly 4 chars.
     */
    private static final int BLength = 6;
    private static final int LoopByteLength = 3;
    private static final int LoopEncodedByteLength = 4;
    private static final int Mask = 0x3f;
    static
    {
        for (int i = 0; i < encodeTable.length; i++)
        {
            encodeTable[i] = (byte) Charset.charAt(i);
        }
        for (int i = 0; i < 256; i++)
        {
            decodeTable[i] = Charset.indexOf(i);
        }
    }

    @Override
    public byte[] decode(byte[] data) throws UnsupportedEncodingException
    {
        // For example, 7 chars give loop 1 and modulus 3: one full group plus a 3-char tail.
        int loop = data.length / LoopEncodedByteLength;
        int modulus = data.length % LoopEncodedByteLength;

        byte[] result;
        if (modulus == 0)
        {
            result = new byte[loop * LoopByteLength];
        }
        else if (modulus == 1)
        {
            // A single leftover char holds only 6 bits, too few for a byte, so lengths of the form
            // 4i+1 are rejected.
            throw new UnsupportedEncodingException("length of input bytes of base64 plus decoding must be 4*i/4*i+2/4*i+3");
        }
        else
        {
            // Counts the whole bytes in the tail: 2 chars are 12 bits, giving 1 byte; 3 chars are
            // 18 bits, giving 2 bytes.
            int len = (modulus * BLength) / 8;

            result = new byte[loop * LoopByteLength + len];
        }

        for (int i = 0; i < loop; i++)
        {
            // index is a multiple of 4, so its two low bits are zero and index | 1 to index | 3
            // address the rest of the group.
            int index = i * LoopEncodedByteLength;
            int acu = decodeTable[0xff & data[index]];
            if (acu < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + index + "):" + (char) (0xFF & data[index])); }
            int refer = decodeTable[0xff & data[index | 1]];
            if (refer < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + (index | 1) + "):"
                    + (char) ((0xFF & data[index | 1]))); }
            acu <<= BLength;
            acu |= refer;

            refer = decodeTable[0xff & data[index | 2]];
            if (refer < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + (index | 2) + "):"
                    + (char) ((0xFF & data[index | 2]))); }
            acu <<= BLength;
            acu |= refer;

            refer = decodeTable[0xff & data[index | 3]];
            if (refer < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + (index | 3) + "):"
                    + (char) ((0xFF & data[index | 3]))); }
            acu <<= BLength;
            acu |= refer;

            // index is reused as the output position, advancing 3 bytes per group.
            index = i * LoopByteLength;
            result[index + 2] = (byte) (0xFF & acu);
            acu >>= 8;
            result[index + 1] = (byte) (0xFF & acu);
            acu >>= 8;
            result[index] = (byte) acu;
        }
        // The tail fills the last bytes of result, after all full groups.
        decodeModulus(data, result, modulus);
        return result;
    }

    /**
     * Decodes the last modulus chars of data into the last bytes of result, which decode has
     * already sized. The chars are packed 6 bits at a time, the filler bits (4 for 2 chars, 2 for
     * 3 chars) are shifted out, and the bytes are stored from the end backwards. For example, 3
     * chars give 18 bits; shifting by 2 leaves two bytes.
     */
    private final void decodeModulus(byte[] data, byte[] result, int modulus) throws UnsupportedEncodingException
    {
        if (modulus == 0) { return; }
        int acu = 0;
        for (int i = 0; i < modulus; i++)
        {
            int refer = decodeTable[0xff & data[(data.length - modulus + i)]];
            if (refer < 0) { throw new UnsupportedEncodingException("unexcepted input byte(" + (data.length - modulus + i) + "):"
                    + (char) ((0xFF & data[(data.length - modulus + i)])) + "(" + (0xFF & data[(data.length - modulus + i)]) + ")"); }
            acu <<= BLength;
            acu |= refer;

        }
        int loop = (modulus * BLength) / 8;
        int offset = (modulus * BLength) % 8;

        acu >>= offset;
        for (int i = 0; i < loop; i++)
        {
            result[result.length - i - 1] = (byte) (acu);
            acu >>= 8;
        }
    }

    @Override
    public void decode(InputStream is, OutputStream os, int len) throws IOException
    {
        // len is the raw byte count. The encoded input needs 4 chars per full 3 bytes, plus
        // modulus + 1 chars for a tail; for example, len 5 needs 4 + 3 = 7 chars.
        int modulus = len % LoopByteLength;
        if (modulus == 0)
        {
            if (is.available() < CommonUtils.ceil(len, LoopByteLength) * LoopEncodedByteLength) { throw new IOException("unexcepted end of input"); }
        }
        else
        {
            if (is.available() < (len / LoopByteLength) * LoopEncodedByteLength + modulus + 1) { throw new IOException("unexcepted end of input"); }
        }
        // Every full 65535-byte block is exactly 87380 chars with no tail. Unlike the encoder,
        // this branch also runs when len is exactly 65535.
        if (len >= 65535)
        {
            int loop = len / 65535;
            byte[] bufin = new byte[87380];
            byte[] bufout = new byte[65535];
            for (int i = 0; i < loop; i++)
            {
                decode3(is, bufin, bufout);
                os.write(bufout);
            }
        }

        // Any remaining bytes use the same char-count rule to size the last chunk.
        modulus = len % 65535;
        if (modulus > 0)
        {
            int mlen = (modulus / LoopByteLength) * LoopEncodedByteLength;
            if (modulus % LoopByteLength != 0)
            {
                mlen += modulus % LoopByteLength + 1;
            }
            byte[] chunk = new byte[mlen];
            new DataInputStream(is).readFully(chunk);
            os.write(decode(chunk));
        }
    }

    /**
     * Reads bufin.length chars and decodes them as whole groups into bufout. An invalid char
     * raises IllegalArgumentException.
     */
    private final void decode3(InputStream is, byte[] bufin, byte[] bufout) throws IOException
    {
        new DataInputStream(is).readFully(bufin);
        int loop = bufin.length / LoopEncodedByteLength;
        for (int i = 0; i < loop; i++)
        {
            int index = i * LoopEncodedByteLength;
            int acu = decodeTable[0xff & bufin[index]];
            if (acu < 0) { throw new IllegalArgumentException("unexcepted input byte(" + index + "):" + (char) (0xFF & bufin[index])); }
            int refer = decodeTable[0xff & bufin[index | 1]];
            if (refer < 0) { throw new IllegalArgumentException("unexcepted input byte(" + (index | 1) + "):"
                    + (char) ((0xFF & bufin[index | 1]))); }
            acu <<= BLength;
            acu |= refer;

            refer = decodeTable[0xff & bufin[index | 2]];
            if (refer < 0) { throw new IllegalArgumentException("unexcepted input byte(" + (index | 2) + "):"
                    + (char) ((0xFF & bufin[index | 2]))); }
            acu <<= BLength;
            acu |= refer;

            refer = decodeTable[0xff & bufin[index | 3]];
            if (refer < 0) { throw new IllegalArgumentException("unexcepted input byte(" + (index | 3) + "):"
                    + (char) ((0xFF & bufin[index | 3]))); }
            acu <<= BLength;
            acu |= refer;

            index = i * LoopByteLength;
            bufout[index + 2] = (byte) (0xFF & acu);
            acu >>= 8;
            bufout[index + 1] = (byte) (0xFF & acu);
            acu >>= 8;
            bufout[index] = (byte) acu;
        }
    }

    @Override
    public final byte[] encode(byte[] data)
    {
        int loop = data.length / LoopByteLength;
        int modulus = data.length % LoopByteLength;
        // The tail takes ceil(modulus * 4 / 3) chars: 1 byte gives 2 chars and 2 bytes give 3, so
        // 5 bytes encode to 7 chars.
        byte[] result = new byte[loop * LoopEncodedByteLength + CommonUtils.ceil(modulus * LoopEncodedByteLength, LoopByteLength)];
        for (int i = 0; i < loop; i++)
        {
            int index = i * LoopByteLength;
            int refer = 0xff & data[index];
            refer <<= 8;
            refer |= 0xff & data[index + 1];
            refer <<= 8;
            refer |= 0xff & data[index + 2];

            index = i * LoopEncodedByteLength;

            result[index | 3] = encodeTable[refer & Mask];
            refer >>= BLength;
            result[index | 2] = encodeTable[refer & Mask];
            refer >>= BLength;
            result[index | 1] = encodeTable[refer & Mask];
            refer >>= BLength;
            // Only 6 bits remain after three shifts, so no mask is needed.
            result[index] = encodeTable[refer];
        }
        encodeModulus(data, result, modulus);
        return result;
    }

    /**
     * Writes the chars for the last modulus bytes into the end of result, last char first.
     */
    private final void encodeModulus(byte[] data, byte[] result, int modulus)
    {
        if (modulus == 0) { return; }
        // Packs the 1 or 2 trailing bytes big-endian into acu.
        int acu = 0xFF & data[(data.length - modulus)];
        for (int i = 1; i < modulus; i++)
        {
            acu <<= 8;
            acu |= 0xFF & data[(data.length - modulus + i)];
        }
        // loop is the tail char count. For 2 bytes it is 3, and the shift below is 6 - 16 % 6 = 2,
        // turning 16 bits into 18; for 1 byte, 8 bits become 12 across 2 chars.
        int loop = CommonUtils.ceil(modulus * LoopEncodedByteLength, LoopByteLength);
        // pad the trailing bits up to a whole 6-bit group
        acu <<= (BLength - modulus * 8 % BLength);
        int i = 1;
        while (i <= loop)
        {
            // Each pass takes the low 6 bits, so the last char receives the zero filler bits.
            result[result.length - i] = encodeTable[acu & Mask];
            acu >>= BLength;
            i++;
        }
    }

    @Override
    public final void encode(InputStream is, OutputStream os, int len) throws IOException
    {
        // len is the raw byte count, and the method throws when is.available() reports fewer.
        if (is.available() < len) { throw new IOException("unexcepted end of input"); }
        // Blocks of 65535 bytes encode to exactly 87380 chars, so no tail bits appear before the
        // last chunk.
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
            // The remaining bytes, possibly none, are encoded by the array method, which writes
            // the short tail.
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
     * Reads exactly bufin.length raw bytes and encodes them as whole 3-byte groups into bufout.
     */
    private final void encode3(InputStream is, byte[] bufin, byte[] bufout) throws IOException
    {
        new DataInputStream(is).readFully(bufin);
        for (int i = 0; i < bufin.length / LoopByteLength; i++)
        {
            int index = i * LoopByteLength;
            int refer = 0xff & bufin[index];
            refer <<= 8;
            refer |= 0xff & bufin[index + 1];
            refer <<= 8;
            refer |= 0xff & bufin[index + 2];

            index = i * LoopEncodedByteLength;
            bufout[index | 3] = encodeTable[refer & Mask];
            refer >>= BLength;
            bufout[index | 2] = encodeTable[refer & Mask];
            refer >>= BLength;
            bufout[index | 1] = encodeTable[refer & Mask];
            refer >>= BLength;
            bufout[index] = encodeTable[refer];
        }
    }
}

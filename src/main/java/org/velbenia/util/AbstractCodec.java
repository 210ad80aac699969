/*
 * Supplies the String and charset forms of Codec by turning text into bytes with String.getBytes
 * and results back into text with new String, then handing off to the byte-array encode and decode
 * that each subclass supplies. Plain text defaults to UTF-8 unless a charset is passed. The
 * encoded side is read and written as UTF-8 in every method here.
 */
package org.velbenia.util;

import java.io.UnsupportedEncodingException;

public abstract class AbstractCodec implements Codec {

    @Override
    public byte[] decode(String ctext)
        throws UnsupportedEncodingException {
	    return decode(ctext.getBytes("UTF-8"));
	}

    @Override
    public String decodeStr(byte[] cb) throws UnsupportedEncodingException {
    	return new String(decode(cb), "UTF-8");
    }

    @Override
    public String decodeStr(byte[] cb, String charset) throws UnsupportedEncodingException {
        return new String(decode(cb), charset);
    }

	@Override
	public String decodeStr(String ctext) throws UnsupportedEncodingException {
		return new String(decode(ctext), "UTF-8");
	}

	@Override
	public String decodeStr(String ctext, String charset) throws UnsupportedEncodingException {
		return new String(decode(ctext), charset);
	}

	@Override
	public byte[] encode(String text) throws UnsupportedEncodingException {
	    return encode(text.getBytes("UTF-8"));
	}

	@Override
	public byte[] encode(String text, String charset) throws UnsupportedEncodingException {
	    return encode(text.getBytes(charset));
	}

	@Override
	public String encodeStr(byte[] b) throws UnsupportedEncodingException {
		return new String(encode(b),"UTF-8");
    }

	@Override
	public String encodeStr(String text) throws UnsupportedEncodingException {
		return encodeStr(text.getBytes("UTF-8"));
	}

	@Override
	public String encodeStr(String text, String charset) throws UnsupportedEncodingException {
		return encodeStr(text.getBytes(charset));
    }
}

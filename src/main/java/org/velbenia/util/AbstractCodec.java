package org.velbenia.util;

import java.io.UnsupportedEncodingException;

/**
 * Builds the String and charset overloads on decode(byte[]) and encode(byte[]). Encoded text is
 * always read and written as UTF-8. A charset argument applies only to the plain payload.
 */
public abstract class AbstractCodec implements Codec {

    @Override
    public byte[] decode(String ctext)
        throws UnsupportedEncodingException {
	    byte[] cb = ctext.getBytes("UTF-8");
	    return decode(cb);
	}

    @Override
    public String decodeStr(byte[] cb) throws UnsupportedEncodingException {
    	byte[] ob = decode(cb);
    	return new String(ob, "UTF-8");
    }

    @Override
    public String decodeStr(byte[] cb, String charset) throws UnsupportedEncodingException {
        byte[] ob = decode(cb);
        return new String(ob, charset);
    }

	@Override
	public String decodeStr(String ctext) throws UnsupportedEncodingException {
		// ctext is turned into bytes as UTF-8. Only the decoded payload is built with the default
		// or given charset.
		byte[] ob = decode(ctext);
		return new String(ob, "UTF-8");
	}

	@Override
	public String decodeStr(String ctext, String charset) throws UnsupportedEncodingException {
		byte[] ob = decode(ctext);
		return new String(ob, charset);
	}

	@Override
	public byte[] encode(String text) throws UnsupportedEncodingException {
		byte[] ob = text.getBytes("UTF-8");
	    return encode(ob);
	}

	@Override
	public byte[] encode(String text, String charset) throws UnsupportedEncodingException {
	    byte[] ob = text.getBytes(charset);
	    return encode(ob);
	}

	@Override
	public String encodeStr(byte[] b) throws UnsupportedEncodingException {
		byte[] cb = encode(b);
		return new String(cb,"UTF-8");
    }

	@Override
	public String encodeStr(String text) throws UnsupportedEncodingException {
		byte[] ob = text.getBytes("UTF-8");
		return encodeStr(ob);
	}

	@Override
	public String encodeStr(String text, String charset) throws UnsupportedEncodingException {
	  	// charset only turns text into bytes. The result still goes through encodeStr(byte[]), so
	  	// the encoded string is built as UTF-8.
	  	byte[]cb = text.getBytes(charset);
		return encodeStr(cb);
    }
}

/*
 * Declares a two-way text codec in three forms: whole byte arrays, Strings with an optional
 * charset, and streams that move a given count of bytes from an InputStream to an OutputStream.
 * Both implementations in this package get their String forms from AbstractCodec.
 */
package org.velbenia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public interface Codec {

	public abstract byte[] decode(byte[] cb) throws UnsupportedEncodingException;
    
	public abstract String decodeStr(byte[] cb) throws UnsupportedEncodingException;

	public abstract String decodeStr(byte[] cb, String charset) throws UnsupportedEncodingException;

	/**
	 * In both implementations here, length counts the decoded bytes to write, so more encoded
	 * bytes than that are read.
	 */
	public abstract void decode(InputStream is, OutputStream os, int length) throws IOException;

    public abstract byte[] encode(byte[] b);

	/**
	 * Here length counts the raw bytes read; the encoded output written is longer.
	 */
	public abstract void encode(InputStream is, OutputStream os, int length) throws IOException;

	public abstract byte[] decode(String text) throws UnsupportedEncodingException;

	public abstract String decodeStr(String text)
			throws UnsupportedEncodingException;
	
	public abstract String decodeStr(String text, String charset) throws UnsupportedEncodingException;
	
    public abstract byte[] encode(String text) throws UnsupportedEncodingException;
	
    public abstract byte[] encode(String text, String charset) throws UnsupportedEncodingException;
	
    public abstract String encodeStr(byte[] b) throws UnsupportedEncodingException;
	
    public abstract String encodeStr(String text) throws UnsupportedEncodingException;
	
    public abstract String encodeStr(String text, String charset) throws UnsupportedEncodingException;
}

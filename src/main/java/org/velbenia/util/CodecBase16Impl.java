/*
 * Converts bytes to and from lowercase hexadecimal, two characters per byte with the high nibble
 * first. Static tables built once map each nibble to its character and each of the 256 byte values
 * to a nibble or -1. The stream methods split large transfers into 64 KiB chunks handled by
 * private helpers that fill reused buffers, then process the leftover inline.
 */
package org.velbenia.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class CodecBase16Impl extends AbstractCodec{

	public static final String Charset = "0123456789abcdef";
	
	private static final byte[] encodeTable = new byte[16];
	private static final int[] decodeTable = new int[256];
    
	static{
		for(int i=0;i<16;i++)
			encodeTable[i] = (byte)Charset.charAt(i);
		for(int i=0;i<256;i++){
			// indexOf takes i as a character code, so 0x61 ('a') gives 10; 0x41 ('A') is not found
			// here and also gets 10 from the uppercase lookup.
			int index = Charset.indexOf(i);
			// accept the other letter case as well
			if(index<0)
				index = Charset.toUpperCase().indexOf(i);
			decodeTable[i] = index;
		}		
	}

	public byte[] decode(byte[] cb) throws UnsupportedEncodingException{
		// An odd count of hex digits cannot form whole bytes, since 3 digits would leave one
		// nibble, so it is rejected before allocating.
		if((cb.length & 0x1)!=0)
			throw new UnsupportedEncodingException("unexcepted length:2x+1");
		byte[] bo = new byte[cb.length>>>1];
		for( int i = 0; i < bo.length; i ++ ){
			int i1 = decodeTable[0xff & cb[i << 1]];
			if(i1<0)
				throw new UnsupportedEncodingException(
                    "unexcepted input byte:" + (char)cb[i << 1]);
			int i2 = decodeTable[0xff & cb[i << 1 | 1]];
			if(i2<0)
				throw new UnsupportedEncodingException(
                    "unexcepted input byte:" + (char)cb[i <<1 | 1]);
			// Example: digits '3' and 'f' give 3<<4|15 = 0x3F.
			bo[i] = (byte) (i1 << 4 | i2);
		}
		return bo;
	}

	public void decode(InputStream is, OutputStream os, int len) throws IOException{
		// len is the count of decoded bytes, so 2*len hex digits must be reported available.
		if(is.available()<len<<1)
			throw new IOException("unexcepted end of input");
		// Example: len 150000 gives loop 2 full chunks of 65536 output bytes (131072 digits each)
		// and modulus 18928 bytes decoded through the same buffers.
		if(len>65536){
			int loop = len >> 16;
			int modulus = len & 0xFFFF;
			byte[] bufin = new byte[131072];
			byte[] bufout = new byte[65536];
			for(int i=0;i<loop;i++){
				decode(is,bufin,bufout);
				os.write(bufout);
			}
			// The tail reuses bufin and bufout and writes only their first modulus bytes; with
			// modulus 0 nothing is read or written.
			new DataInputStream(is).readFully(bufin,0,modulus<<1);
			for( int i = 0; i < modulus; i ++ ){
				int i1 = decodeTable[0xff & bufin[i << 1]];
				if(i1<0)
					throw new UnsupportedEncodingException(
                        "unexcepted input byte:" + (char)bufin[i << 1]);
				int i2 = decodeTable[0xff & bufin[i << 1 | 1]];
				if(i2<0)
					throw new UnsupportedEncodingException(
                        "unexcepted input byte:" + (char)bufin[i <<1 | 1]);
				bufout[i] = (byte) (i1 << 4 | i2);
			}
			os.write(bufout,0,modulus);
		} else{
			 byte[] bufin = new byte[len << 1];
			 byte[] bufout = new byte[len];
			 decode(is, bufin, bufout);
			 os.write(bufout);
		}
	}

	/**
	 * Decodes exactly bufout.length bytes from a full read of bufin, which callers size to twice
	 * that; readFully fails if the stream ends first.
	 */
	private final void decode(InputStream is,byte[] bufin,byte[] bufout) throws IOException{
		new DataInputStream(is).readFully(bufin);
		for(int i=0;i<bufout.length;i++){
			int i1 = decodeTable[0xff & bufin[i << 1]];
			if(i1<0)
				throw new UnsupportedEncodingException(
                    "unexcepted input byte:" + (char)bufin[i << 1]);
			int i2 = decodeTable[0xff & bufin[i << 1 | 1]];
			if(i2<0)
				throw new UnsupportedEncodingException(
                    "unexcepted input byte:" + (char)bufin[i <<1 | 1]);
			bufout[i] = (byte) (i1 << 4 | i2);
		}
	}

	public final byte[] encode(byte[] b){
		byte[] bo = new byte[b.length << 1];
		for( int i = 0; i < b.length; i++ ){
			// 0xF0 & b[i] keeps only the high nibble of the sign-extended byte, so (byte)0xA7
			// gives 0xA0>>4 = 10, char 'a', and then 7 gives '7'.
			bo[i << 1] = encodeTable[(0xF0 & b[i])>>4];
			bo[i << 1 | 1] = encodeTable[0xF & b[i]];
		}
		return bo;
	}

	public final void encode(InputStream is, OutputStream os, int len) throws IOException {
		if(is.available()<len)
			throw new IOException("unexcepted end of input");
		if(len>65536){
			int loop = len >> 16;
			int modulus = len & 0xFFFF;
			byte[] bufin = new byte[65536];
			byte[] bufout = new byte[131072];
			for(int i=0;i<loop;i++){
				encode(is,bufin,bufout);
				os.write(bufout);
			}
			new DataInputStream(is).readFully(bufin,0,modulus);
			for( int i = 0; i < modulus; i++ ){
				bufout[i << 1] = encodeTable[(0xF0 & bufin[i])>>4];
				bufout[i << 1 | 1] = encodeTable[0xF & bufin[i]];
			}
			os.write(bufout,0,modulus<<1);
		} else{
			 byte[] bufin = new byte[len];
			 byte[] bufout = new byte[len << 1];
			 encode(is, bufin, bufout);
			 os.write(bufout);
		}
	}
		
	private final void encode(InputStream is,byte[] bufin,byte[] bufout) throws IOException{
		new DataInputStream(is).readFully(bufin);
		for( int i = 0; i < bufin.length; i++ ){
			bufout[i << 1] = encodeTable[(0xF0 & bufin[i])>>4];
			bufout[i << 1 | 1] = encodeTable[0xF & bufin[i]];
		}
	}
}

/*
 * Converts bytes to and from base32 text with no padding characters: each 5 input bytes become 8
 * characters, and a tail of 1 to 4 bytes becomes a shorter run. Full groups are packed into a long
 * 40 bits at a time, while encodeModulus and decodeModulus handle the tail at the end of the
 * arrays. The stream methods work in chunks of 65535 raw bytes, a multiple of 5, so each chunk
 * splits into whole groups, and pass the remainder to the array methods.
 */
package org.velbenia.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class CodecBase32Impl extends AbstractCodec{

	public static final String Charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
	
	private static final byte[] encodeTable = new byte[Charset.length()];
	private static final int[] decodeTable = new int[256];
	private static final int BLength = 5;
	private static final int LoopByteLength = 5;
	private static final int LoopEncodedByteLength = 8;
    private static final int Mask = 0x1F;
	
	static{
		for(int i=0;i<encodeTable.length;i++)
			encodeTable[i] = (byte)Charset.charAt(i);
		for(int i=0;i<256;i++){
			int index = Charset.indexOf(i);
			// Lowercase letters fall through to this second lookup, so decoding ignores case; '='
			// and any other byte stay -1.
			if(index<0)
				index = Charset.toLowerCase().indexOf(i);
			decodeTable[i] = index;
		}		
	}

	public byte[] decode(byte[] b) throws UnsupportedEncodingException {
		int loop = b.length / LoopEncodedByteLength;
		int modulus = b.length % LoopEncodedByteLength;
		byte[] bo = null;
		// A tail of 1, 3 or 6 characters cannot come from the encoder, which turns 1 to 4 tail
		// bytes into 2, 4, 5 or 7 characters; accepted tails decode to modulus*5/8 whole bytes, so
		// 7 characters hold 35 bits and give 4 bytes.
		if(modulus == 0){
			bo = new byte[loop * LoopByteLength];
		}
		else if(modulus == 1 || modulus == 3 || modulus == 6){
			throw new UnsupportedEncodingException("modulus length of input bytes of base32 plus decoding can't be "+modulus);
		}
		else{
			int len = modulus * BLength / 8;
			bo = new byte[loop * LoopByteLength + len];
		}
		for( int i = 0; i < loop; i ++ ){
			int ix = i * LoopEncodedByteLength;
			// Each character adds 5 bits, so after 8 characters iv holds exactly 40 bits, which is
			// why a long is used instead of an int.
			long iv = decodeTable[0xff & b[ix]];
			if(iv<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + ix + "):" + (char)(0xff & b[ix]));
			int it = decodeTable[0xff & b[ix | 1]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix|1) + "):" + (char)(0xff & b[ix | 1]));
			iv <<= BLength;
			iv |= it;
			it = decodeTable[0xff & b[ix | 2]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix | 2) + "):" + (char)(0xff & b[ix | 2]));
			iv <<= BLength;
			iv |= it;
			it = decodeTable[0xff & b[ix | 3]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix|3) + "):" + (char)(0xff & b[ix | 3]));
			iv <<= BLength;
			iv |= it;
			it = decodeTable[0xff & b[ix | 4]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix|4) + "):" + (char)(0xff & b[ix | 4]));
			iv <<= BLength;
			iv |= it;			
			it = decodeTable[0xff & b[ix | 5]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix|5) + "):" + (char)(0xff & b[ix | 5]));
			iv <<= BLength;
			iv |= it;			
			it = decodeTable[0xff & b[ix | 6]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix|6) + "):" + (char)(0xff & b[ix | 6]));
			iv <<= BLength;
			iv |= it;			
			it = decodeTable[0xff & b[ix | 7]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix|7) + "):" + (char)(0xff & b[ix | 7]));
			iv <<= BLength;
			iv |= it;
			// ix now indexes the output; the 40 bits are cut into 5 bytes from the low end, so the
			// first character's bits land in bo[ix].
			ix = i * LoopByteLength;
			bo[ix + 4] = (byte)(0xFFL & iv);
			iv >>= 8;
			bo[ix + 3] = (byte)(0xFFL & iv);
			iv >>= 8;
			bo[ix + 2] = (byte)(0xFFL & iv);
			iv >>= 8;
			bo[ix + 1] = (byte)(0xFFL & iv);
			iv >>= 8;
			bo[ix] = (byte)iv;
		}
		// decodeModulus writes the last bytes of bo, after the loop has filled every full group.
		decodeModulus(b,bo,modulus);
		return bo;
	}
	
	private final void decodeModulus(byte[] b,byte[] bo,int modulus) throws UnsupportedEncodingException{
	    if(modulus==0)
	    	return;
	    long vi = 0;
	    for(int i = 0; i < modulus; i++){
	    	int ix = decodeTable[0xff & b[b.length - modulus + i]];
	    	if(ix<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (b.length - modulus + i) + "):" + (char)(0xff & b[b.length - modulus + i]) + "(" + (0xff & b[b.length - modulus + i]) + ")");
			vi <<= BLength;
			vi |= ix;
	    }
	    int len =(modulus * BLength / 8);
	    // The encoder zero-padded the tail up to a multiple of 5 bits, and dropping modulus*5%8
	    // low bits removes that padding. Example: "ME" gives 12<<5|4 = 388, 10 bits; shifting
	    // right by 2 leaves 97, the byte 'a'.
	    vi = (vi >> (modulus * BLength % 8));
		for(int i = 0; i < len; i++){
			// Bytes are filled from the end of bo backwards, least significant first.
			bo[bo.length - i - 1] = (byte)vi;
			vi >>= 8;
		}
	}

	@Override
	public void decode(InputStream is, OutputStream os, int len) throws IOException {
		// len counts decoded bytes; the checks compare available() with the encoded length those
		// bytes need.
		int modulus = len % LoopByteLength;
		if(modulus==0){
			if(is.available()<CommonUtils.ceil(len,LoopByteLength)*LoopEncodedByteLength)
				throw new IOException("unexcepted end of input");
		} else if(is.available()<len/LoopByteLength*LoopEncodedByteLength+modulus+1){
			throw new IOException("unexcepted end of input");
		}
		// Each full chunk is 13107 groups, 104856 characters in and 65535 bytes out; len 70000
		// runs one chunk and leaves 4465 bytes.
		if(len>=65535){
			int loop = len / 65535;
			byte[] bufin = new byte[65535/LoopByteLength*LoopEncodedByteLength];
			byte[] bufout = new byte[65535];
			for( int i = 0; i < loop; i++ ){
				decode5(is,bufin,bufout);
				os.write(bufout);
			}
		}
		modulus = len % 65535;
		if(modulus > 0){
			// mlen counts the characters for the remaining bytes, 8 per full group plus the tail's
			// characters; 4465 bytes are 893 groups, so 7144 characters and no tail.
			int mlen = (modulus/LoopByteLength*LoopEncodedByteLength);
			modulus %= LoopByteLength;
			if(modulus!=0)
				mlen += CommonUtils.ceil(modulus*LoopEncodedByteLength,BLength);
			byte[] bm = new byte[mlen];
			new DataInputStream(is).readFully(bm);
			os.write(decode(bm));
		}
	}
		
	/**
	 * Same group decoding as decode(byte[]), over a buffer the caller sizes to whole groups, so no
	 * tail is handled here.
	 */
	private final void decode5(InputStream is,byte[] bufin,byte[] bufout) throws IOException{
		new DataInputStream(is).readFully(bufin);
		int loop = bufin.length / LoopEncodedByteLength;
		for(int i=0;i<loop;i++){
			int ix = i * LoopEncodedByteLength;
			long iv = decodeTable[0xff & bufin[ix]];
			if(iv<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + ix + "):" + (char)(0xff & bufin[ix]));
			int it = decodeTable[0xff & bufin[ix | 1]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix|1) + "):" + (char)(0xff & bufin[ix | 1]));
			iv <<= BLength;
			iv |= it;
			it = decodeTable[0xff & bufin[ix | 2]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix | 2) + "):" + (char)(0xff & bufin[ix | 2]));
			iv <<= BLength;
			iv |= it;
			it = decodeTable[0xff & bufin[ix | 3]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix|3) + "):" + (char)(0xff & bufin[ix | 3]));
			iv <<= BLength;
			iv |= it;
			it = decodeTable[0xff & bufin[ix | 4]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix|4) + "):" + (char)(0xff & bufin[ix | 4]));
			iv <<= BLength;
			iv |= it;			
			it = decodeTable[0xff & bufin[ix | 5]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix|5) + "):" + (char)(0xff & bufin[ix | 5]));
			iv <<= BLength;
			iv |= it;			
			it = decodeTable[0xff & bufin[ix | 6]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix|6) + "):" + (char)(0xff & bufin[ix | 6]));
			iv <<= BLength;
			iv |= it;			
			it = decodeTable[0xff & bufin[ix | 7]];
			if(it<0)
				throw new UnsupportedEncodingException("unexcepted input byte(" + (ix|7) + "):" + (char)(0xff & bufin[ix | 7]));
			iv <<= BLength;
			iv |= it;
			ix = i * LoopByteLength;
			bufout[ix + 4] = (byte)(0xFFL & iv);
			iv >>= 8;
			bufout[ix + 3] = (byte)(0xFFL & iv);
			iv >>= 8;
			bufout[ix + 2] = (byte)(0xFFL & iv);
			iv >>= 8;
			bufout[ix + 1] = (byte)(0xFFL & iv);
			iv >>= 8;
			bufout[ix] = (byte)iv;
		}
	}

	@Override
	public final byte[] encode(byte[] b){
		// Example: 7 bytes give one full group of 8 characters and a 2-byte tail handled by
		// encodeModulus.
		int loop = b.length / LoopByteLength;
		int modulus = b.length % LoopByteLength;
		byte[] bo = new byte[loop * LoopEncodedByteLength + CommonUtils.ceil(modulus * 8,  BLength)];
		for( int i = 0; i < loop; i ++ ){
			int ix = i * LoopByteLength;
			long sum = 0xFF & b[ix];
			sum <<= 8;
			sum |= 0xFF & b[ix + 1];
			sum <<= 8;
			sum |= 0xFF & b[ix + 2];
			sum <<= 8;
			sum |= 0xFF & b[ix + 3];
			sum <<= 8;
			sum |= 0xFF & b[ix + 4];
			ix = i * LoopEncodedByteLength;
			// Characters are taken from the low 5 bits upward, so the group's last character gets
			// the least significant bits; after 7 shifts only the top 5 of the 40 bits remain, so
			// bo[ix] needs no mask.
			bo[ix | 7] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bo[ix | 6] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bo[ix | 5] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bo[ix | 4] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bo[ix | 3] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bo[ix | 2] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bo[ix | 1] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bo[ix] = encodeTable[(int)sum];
		}
		encodeModulus(b,bo,modulus);
		return bo;
	}
	
	private final void encodeModulus(byte[] b,byte[] bo, int modulus){
		if(modulus==0)
			return;
		long sum = 0xFF & b[b.length - modulus];
		for( int i = 1; i < modulus; i ++){
			sum <<= 8;
			sum |= 0xFF & b[b.length - modulus + i];
		}
		int loopx = CommonUtils.ceil(modulus * 8, BLength);
		// Shifting left by 5 - bits%5 zero-pads the tail to a multiple of 5 bits; 1 to 4 bytes
		// give 8, 16, 24 or 32 bits, so the shift is 2, 4, 1 or 3. Example: byte 'a' (97) becomes
		// 388, emitted as 4 then 12, so "ME".
		sum <<= (BLength - (modulus * 8) % BLength);
		for( int i = 1; i <= loopx; i ++ ){
			// Characters fill bo from its end backwards, taking the low 5 bits first.
			bo[bo.length - i] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
		}
	}
	
	@Override
	public final void encode(InputStream is, OutputStream os, int len) throws IOException {
		if(is.available()<len)
			throw new IOException("unexcepted end of input");
		// Full chunks of 65535 input bytes become 104856 characters each; the remainder, or the
		// whole input when len is at most 65535, goes through encode(byte[]).
		if(len>65535){
			int loop = len / 65535;
			int modulus = len % 65535;
			byte[] bufin = new byte[65535];
			byte[] bufout = new byte[65535/LoopByteLength*LoopEncodedByteLength];
			for( int i = 0; i < loop; i++ ){
				encode5(is,bufin,bufout);
				os.write(bufout);
			}
			byte[] bm = new byte[modulus];
			new DataInputStream(is).readFully(bm);
			os.write(encode(bm));
		} else{
			 byte[] bm = new byte[len];
			 new DataInputStream(is).readFully(bm);
			 os.write(encode(bm));
		}
	}
		
	/**
	 * Reads a full 65535-byte chunk, which splits into exactly 13107 groups, and fills bufout with
	 * 8 characters per group.
	 */
	private final void encode5(InputStream is,byte[] bufin,byte[] bufout) throws IOException{
		new DataInputStream(is).readFully(bufin);
		for( int i = 0; i < bufin.length / LoopByteLength; i++ ){
			int ix = i * LoopByteLength;
			long sum = 0xFF & bufin[ix];
			sum <<= 8;
			sum |= 0xFF & bufin[ix + 1];
			sum <<= 8;
			sum |= 0xFF & bufin[ix + 2];
			sum <<= 8;
			sum |= 0xFF & bufin[ix + 3];
			sum <<= 8;
			sum |= 0xFF & bufin[ix + 4];
			ix = i * LoopEncodedByteLength;
			bufout[ix | 7] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bufout[ix | 6] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bufout[ix | 5] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bufout[ix | 4] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bufout[ix | 3] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bufout[ix | 2] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bufout[ix | 1] = encodeTable[(int)(sum & Mask)];
			sum >>= BLength;
			bufout[ix] = encodeTable[(int)sum];
		}
	}

}

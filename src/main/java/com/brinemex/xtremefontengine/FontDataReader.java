/*
 * An in-memory big-endian reader over a byte array, with a long cursor, position, that every read
 * advances. The single-byte read() and the two bulk read methods are the only places that touch
 * the array. The multi-byte readers, readShort, readInt, readUnsignedInt, readLong and readOffset,
 * build their values from those reads high byte first. Running past the end gives -1 or a short
 * count rather than an exception, except in readUnsignedInt. seek and setFilePointer move the
 * cursor without bounds checks.
 */
package com.brinemex.xtremefontengine;

import java.io.EOFException;
import java.io.IOException;

class FontDataReader extends FontReader {
	long position =0 ;
	byte[] data;

	final public int readUnsignedByte()  throws IOException {
		return read();
	}

	/**
	 * Skips one leading byte at or below 31, then appends bytes above 31 until a byte at or below
	 * 31 or the end of data. For example, 0x0A 'A' 'B' 0x00 gives "AB". Because readByte is
	 * signed, bytes from 0x80 up are negative and also end the string.
	 */
	public String readString() throws IOException{
		int c = -1;
		StringBuffer sb = new StringBuffer();
		c = readByte();
		if(c <= 31)
		 c=readByte();
		while(c > 31){
			sb.append((char) c);
			try{	
			c=readByte();
			}catch(EOFException ioe){
				return sb.toString();
			}
		}
		return sb.toString();
	}
	final public int readUnsignedShort() throws IOException {
		int ch1 = read();
		int ch2 = read();
		// High byte first, so 0x01 0x02 gives 258.
		return (ch1 << 8) + (ch2 << 0);
	}

	public int[] readUnsignedBytes(int length) throws IOException {
		int[] values = new int[length];
		for(int i=0; i<length; i++) {
			values[i] = read() & 0xFF;
		}
		return values;
	}

	public int readSID() throws IOException {
		return readUnsignedShort();
	}

	final public int readInt() throws IOException {
		int ch1 = read();
		int ch2 = read();
		int ch3 = read();
		int ch4 = read();
		return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
	}

	private byte scratch[] = new byte[8];
	final public long readLong() throws IOException {
		read(scratch, 0, 8);
		// Only the first byte is left sign-extended and the rest are masked to 0–255, so the
		// result is the signed 64-bit big-endian value.
		return (((long)scratch[0] << 56) +
				((long)(scratch[1] & 255) << 48) +
				((long)(scratch[2] & 255) << 40) +
				((long)(scratch[3] & 255) << 32) +
				((long)(scratch[4] & 255) << 24) +
				((scratch[5] & 255) << 16) +
				((scratch[6] & 255) << 8) +
				((scratch[7] & 255) << 0));
	}

	public int read() throws IOException {
		int x = 0;
		try{
			// position++ is evaluated before the array access, so a read past the end still moves
			// the cursor forward by one.
			x=data[(int)position++] & 0xff;
			return x;		
		}catch(ArrayIndexOutOfBoundsException aie){
			return -1;
		}

	}

	final public char readChar() throws IOException {
		int ch1 = read();
		int ch2 = read();
		return (char)((ch1 << 8) + (ch2 << 0));
	}

	public String getString() throws IOException {
		return new String(data, XFEException.decodeString(""));
	}

	public void readFully(byte[] b) throws IOException {
		readFully(b, 0, b.length);
	}

	public long getFilePointer() throws IOException {
		return position;
	}

	public byte[] readBytes(int length) throws IOException {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = readByte();
		}
		return bytes;
	}

	public int readOffSize() throws IOException {
		return readUnsignedByte();
	}
	public boolean hasRemaining() {
		return (position < data.length);
	}
	public int skipBytes(int n) throws IOException {
		// Clamps at the end and returns the bytes actually skipped: with length 10, position 8 and
		// n 5, it returns 2 and leaves position at 10.
		if(position+n> data.length){
			int remaining = (int) (data.length-position);
			position=data.length;
			return remaining;
		}else{
			position+=n;
			return n;
		}
	}

	public long readUnsignedInt() throws IOException {
		int ch1 = read();
		int ch2 = read();
		int ch3 = read();
		int ch4 = read();
		// Unlike the other multi-byte readers, this one turns a -1 from read() into an
		// EOFException.
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		// The mask keeps the value unsigned, so four 0xFF bytes give 4294967295 instead of -1.
		return (ch1 << 24 | ch2 << 16 | ch3 << 8 | ch4) &
				0xFFFFFFFFL;
	}

	/**
	 *              @param fontByteArr array from which the font data is to be read
	 */

	public FontDataReader(byte[] fontByteArr) {
		data = fontByteArr;
	}
	/**
	 * @return the number of bytes in the data
	 */
	public long length() throws IOException {		
		return data.length;
	}
	final public String readLine() throws IOException {
		StringBuffer sb = new StringBuffer();
		int c = -1;
		boolean eol = false;

		while (!eol) {
			// Ends a line at \n, at \r, at \r\n, or at the end of data; the terminator is not
			// included in the result.
			switch (c=read()) {
			case -1:
			case '\n':
				eol = true;
				break;
			case '\r':
				eol = true;
				long cur = getFilePointer();
				try{
					if ((read()) != '\n') {
						// After a lone \r, steps back so the byte that followed is left for the
						// next read.
						seek(cur);
					}
				}catch(ArrayIndexOutOfBoundsException aie){}
				break;
			default:
				sb.append((char)c);
				break;
			}
		}

		// Returns null only when the end of data came before any character, so an empty line still
		// gives "".
		if ((c == -1) && (sb.length() == 0)) {
			return null;
		}
		return sb.toString();
	}
	public int readCard16() throws IOException {
		return readUnsignedShort();
	}
	public int readCard8() throws IOException {
		return readUnsignedByte();
	}
	public boolean readBoolean() throws IOException {
		int ch = read();
		return (ch != 0);
	}
	final public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	public int readOffset(int offSize) throws IOException {
		int value = 0;
		for (int i=0; i<offSize; i++) {
			// Reads offSize bytes high byte first: offSize 3 with 01 00 02 gives 65538.
			value = (value << 8) | readUnsignedByte();
		}
		return value;
	}

	public void setFilePointer(long newPosition) throws IOException{
		position=newPosition;
	}

	public void close() throws IOException {
		data = null;
	}

	public void seek(long pos) throws IOException {
		position=pos;
	}
	final public short readShort() throws IOException {
		int ch1 = read();
		int ch2 = read();
		return (short)((ch1 << 8) + (ch2 << 0));
	}
	public void readFully(byte[] b, int off, int len) throws IOException {
		int n = 0;
		do {
			int count = this.read(b, off + n, len - n);
			// Stops with an EOFException only on a negative count; otherwise it loops until len
			// bytes are counted.
			if (count < 0) {
				throw new EOFException();
			}
			n += count;
		} while (n < len);
	}

	public byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	public int read(byte[] b) throws IOException {
		int n=0;
		try{
			for(int i=0;i<b.length;i++){
				n++;
				b[i]=data[(int)position++];			
			}
			return n;		
		}catch(ArrayIndexOutOfBoundsException aie){
			return n;
		}
	}

	final public int read(byte b[], int off, int len) throws IOException {
		int n=0;
		try{
			// Copies until len bytes are done or the array runs out, returning how many iterations
			// ran.
			for(int i=0;i<len;i++){
				n++;
				b[off+i]=data[(int)position++];			
			}
			return n;		
		}catch(ArrayIndexOutOfBoundsException aie){
			return n;
		}
	}

	final public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

}

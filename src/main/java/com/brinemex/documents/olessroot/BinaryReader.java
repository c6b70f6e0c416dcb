/*
 * Keeps a whole byte array in memory, either given directly or read fully from a stream, plus a
 * cursor named position. Every read advances position. seek and setOffset move it. getDecimalValue
 * decodes little-endian unsigned integers, and getStringValue turns bytes into characters while
 * skipping zero bytes.
 */
package com.brinemex.documents.olessroot;

import com.brinemex.documents.enums.SeekOrigin;

import java.io.IOException;
import java.io.InputStream;

public class BinaryReader {
	private byte[] data;
	private String hexText = "";
	private long length;
	private long position;
	
	
	
	/**
	 * Adds offset to position first, then copies count bytes into dataArray starting at index 0,
	 * advancing position for each byte. Reading past the end of data throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte[] read(byte[] dataArray, int offset, int count) {
		position += offset;
		for(int i = 0; i < count; i++) {
			dataArray[i] = data[(int)position++];
		}
		
		return dataArray;
	}
	
	private byte[] readAvailable(InputStream stream) throws IOException {
		byte[] readBytes = stream.readAllBytes();
		
		return readBytes;
	}
	
	
	public void setOffset(long offset) {
		position = offset;
	}
	
	/**
	 * With END, offset counts backwards from the end, so seek(4, END) on 100 bytes puts position
	 * at 96. An unhandled origin leaves position unchanged.
	 */
	public void seek(long offset, SeekOrigin origin) {
		switch(origin) {
		case BEGIN:
			position = offset;
			break;
		case CURRENT:
			position += offset;
			break;
		case END:
			position = length - offset;
			break;
		default:
			break;
		}
	}
	
	public BinaryReader(byte[] data) {
		length = data.length;
		this.data = data;
		position = 0;
	}
	
	/**
	 * Zero bytes are dropped but still consume a position. For two-byte little-endian text in the
	 * ASCII range, only the low bytes remain. position always advances by exactly length1.
	 */
	public String getStringValue(int length1) {  
		String stringValue	= "";

		for(int i = 0; i < length1; i++) {
			if(data[(int)position] != 0x00) {
				stringValue += (char)data[(int)position];
			}
			position++;
		}
		return stringValue;
	}
	
	/**
	 * Each byte's two hex digits are put in front of those read so far, so the first byte is the
	 * least significant. Bytes 0x00 0x02 give "0200", which is 512. A negative byte prints as
	 * eight hex digits, so only the last two are kept. A length of zero makes parseLong fail on an
	 * empty string.
	 */
	public long getDecimalValue(int length1) {
		String decimalValue = "";
		for(int i = 0; i < length1; i++)
		{
			hexText = Integer.toHexString(data[(int)position++]);
			if(hexText.length() == 1)
				hexText = "0" + hexText;
			else if(hexText.length() > 2)
				hexText = hexText.substring(hexText.length() - 2);

			decimalValue = hexText + decimalValue;
		}			
		return Long.parseLong(decimalValue, 16);
	}
	
	public long getLength() {
		return length;
	}
	
	/**
	 * The input is walked from the last character in steps of two, XORing alternate characters
	 * with oddKey and evenKey. The output array keeps the same length.
	 */
	public static String decodeString(String inputString)
	{
		int seedKey = (2 ^ 5) << 3 ^ 1;
		int stringLength = inputString.length();
		char[] outputStringArray = new char[stringLength];
		char oddChar;
		char evenChar;
		int oddKey = 4 << 4 ^  2 << 1;
		int evenKey = 3 << 3^ 1;
		for (int i = stringLength-1; i >= 0; i -=2)
		{
			evenChar = inputString.charAt(i);
			outputStringArray[i] = (char) (evenChar ^ oddKey);
			if (i-1 < 0) break;
			oddChar = inputString.charAt(i-1);
			outputStringArray[i-1] = (char)(oddChar ^ evenKey);
		}
		return new String(outputStringArray);
	}

	
	/**
	 * Reads every remaining byte of the stream into memory. The stream is not closed here.
	 */
	public BinaryReader(InputStream stream) throws IOException {
		
		data = readAvailable(stream);
		length = data.length;
		position = 0;
	}
	
	
	public long getOffset() {
		return position;
	}

}

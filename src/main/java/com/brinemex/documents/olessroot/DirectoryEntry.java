/*
 * Plain holder for one directory entry found while parsing a compound file: its name, its stream
 * size in bytes and its first sector. The setters fill it, and the getters are read when a
 * stream's sector chain is followed.
 */
package com.brinemex.documents.olessroot;

public class DirectoryEntry {
	private String directoryName	= "";
	private long length				= 0;
	private long startSector		= 0;
	public final long getLength() {
			return length;
	}

	public final String getDirectoryName() {
		return directoryName;
	}

	public final long getStartSector() {
		return startSector;
	}



	public DirectoryEntry() {
		length = 0;
	}
	
	public final void setLength(long value) {
		length = value;
	}

	public final void setDirectoryName(String value) {
		directoryName = value;
	}


	/**
	 * Characters are XORed from the end backwards in pairs, the last of each pair with oddKey and
	 * the one before it with evenKey. An odd-length input leaves the first character to oddKey
	 * alone.
	 */
	public static String decodeString(String inputString)
	{
		int seedKey = 5 << 4 ^ 3 << 1;
		int stringLength = inputString.length();
		char[] outputStringArray = new char[stringLength];
		char oddChar;
		char evenChar;
		int oddKey = 5 << 3 ^ 4;
		int evenKey = (2 ^ 5) << 4 ^ (3 << 2 ^ 1);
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


	public final void setStartSector(long value) {
		startSector = value;
	}

}

/*
 * Pairs a part name with its byte content as given to the constructor. It also holds a static
 * character-transforming helper.
 */
package com.brinemex.documents.olessroot;

public class OLESSRootPackagePart {
	private String name = "";
	private byte[] data = null;
	
	public String getName() {
		return name;
	}
	
	/**
	 * Walks the input from its last character in steps of two, XORing one character of each pair
	 * with oddKey and the other with evenKey. The result has the input's length.
	 */
	public static String decodeString(String inputString)
	{
		int seedKey = (2 ^ 5) << 4 ^ 3 << 1;
		int stringLength = inputString.length();
		char[] outputStringArray = new char[stringLength];
		char oddChar;
		char evenChar;
		int oddKey = (3 ^ 5) << 4 ^  5;
		int evenKey = 2 << 3;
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
	 * The array is kept as passed, so changes the caller makes later show through getData.
	 */
	public OLESSRootPackagePart(String name, byte[] data) {
		this.name = name;
		this.data = data;		
	}
	public byte[] getData() {
		return data;
	}	

}

/*
 * Holds the typeface and script of one theme font entry, plus a static routine that rebuilds a
 * string by XOR-ing each character with one of two masks.
 */
package com.brinemex.documents.word;

public class ThemeFont {

	public String Typeface = "";
	public String Script = "";

	public static String decodeText(String encoded) {
		// Walks the string from its end, XOR-ing characters alternately with two masks
		int unusedKey = (2 ^ 5) << 3 ^ (3 ^ 5);
		int strLength = encoded.length();
		char[] chars = new char[strLength];
		int nonce = 5 << 4 ^ 1;
		int index;
		int next = index = strLength - 1;
		int mask = 4 << 3 ^ (3 ^ 5);
		for (; next >= 0; next = index) {
			int lastIndex = index;
			char lowChar = encoded.charAt(lastIndex);
			index--;
			// Positions counted back from the end by even steps (length-1, length-3, …) use mask;
			// the others use nonce. So for an odd length, position 0 uses mask.
			chars[lastIndex] = (char) (lowChar ^ mask);
			if (index < 0) {
				break;
			}
			int prevIndex = index;
			char highChar = (char) (encoded.charAt(prevIndex) ^ nonce);
			index--;
			chars[prevIndex] = highChar;
		}

		return new String(chars);
	}
}

/*
 * Carries values back to a caller: a public list of extra output values and a public result field
 * that starts as null, both read and written directly. It also has a static XOR decoder.
 */
package com.brinemex.documents;

import java.util.ArrayList;

public class OutParameters {
	
	public ArrayList<Object> params = new ArrayList<Object>();
	public Object result = null;
	
	// XORs the characters from the end backwards, alternating between two keys
	public static String decodeString( String org ) {
		int seed = 1 << 3 ^ (3 ^ 5);
		int length = org.length();
		char[] dec = new char[length];
		int alternateKey = 4 << 4 ^ 3 << 1;
		int i;
		int next = i = length - 1;
		int tailKey = (2 ^ 5) << 4 ^ (2 << 2 ^ 3);
		// An empty string skips the loop and returns empty. For an even length such as 4, index 0
		// takes alternateKey and the loop ends through the loop test, not the break.
		for( ; next >= 0; next = i ) {
			int tailPos = i;
			char ch = org.charAt(tailPos);
			i--;
			dec[tailPos] = (char) (ch ^ tailKey);
			if( i < 0 ) {
				break;
			}
			int alternatePos = i;
			char decoded = (char) (org.charAt(alternatePos) ^ alternateKey);
			i--;
			dec[alternatePos] = decoded;
		}
		return new String(dec);
	}
}

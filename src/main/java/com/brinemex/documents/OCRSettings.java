/*
 * Holds the language used for OCR, set to English by the constructor and changed through a plain
 * setter. It also has a static decoder that XORs a string's characters from the end, as other
 * classes in this package do.
 */
package com.brinemex.documents;

import com.brinemex.core.enums.DocumentLanguage;

public class OCRSettings
{
	private DocumentLanguage documentLanguage;

	public DocumentLanguage getDocumentLanguage()
	{
		return documentLanguage;
	}

	public OCRSettings()
	{
		// This default means getDocumentLanguage returns null only if a caller passes null to the
		// setter.
		this.documentLanguage = DocumentLanguage.ENGLISH;
	}

	public void setDocumentLanguage(DocumentLanguage documentLanguage)
	{
		this.documentLanguage = documentLanguage;
	}
	
	// XORs the characters from the end backwards, alternating between two keys
	public static String decodeString( String org ) {
		int seed = 3 << 3 ^ 5;
		int length = org.length();
		char[] dec = new char[length];
		int alternateKey = (2 ^ 5) << 3 ^ (2 ^ 5);
		int i;
		int next = i = length - 1;
		int tailKey = (2 ^ 5) << 4 ^ (2 << 2 ^ 3);
		// Each pass handles two positions counted from the end. For "abcde", tailKey is applied to
		// indices 4, 2 and 0, and alternateKey to indices 3 and 1.
		for( ; next >= 0; next = i ) {
			int tailPos = i;
			char ch = org.charAt(tailPos);
			i--;
			dec[tailPos] = (char) (ch ^ tailKey);
			// With odd-length input, index 0 is the last character handled, so this exit stops
			// charAt from being called with -1.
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

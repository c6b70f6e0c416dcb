/*
 * Stores a page's horizontal and vertical alignment and the offset along each axis. The
 * no-argument constructor sets left and top, and offsets start at 0. Values are set one at a time,
 * in pairs through setAlignment and setOffset, or through the two-argument constructor. No input
 * is checked, so null alignments are kept as given. toString joins the four values with separator
 * text taken from decoders in other classes.
 */
package com.brinemex.documents;

import com.brinemex.documents.enums.Horizontal;
import com.brinemex.documents.enums.Vertical;
import com.brinemex.documents.html.parser.HTMLLength;
import com.brinemex.documents.office.StylesParser;

public class PageAlignment {

	private Horizontal horizontalAlignment;
	private Vertical verticalAlignment;
	private float horizontalOffset;
	private float verticalOffset;

	public void setHAlignment(Horizontal hAlignment) {
		// The comparison only skips writing a value that is already there, so the result is the
		// same as assigning directly.
		if (horizontalAlignment != hAlignment)
			horizontalAlignment = hAlignment;
	}

	public PageAlignment() {
		this.horizontalAlignment = Horizontal.LEFT;
		this.verticalAlignment = Vertical.TOP;
	}

	public void setAlignment(Horizontal hAlignment, Vertical vAlignment) {
		this.horizontalAlignment = hAlignment;
		this.verticalAlignment = vAlignment;
	}

	public float getVerticalOffset() {
		return verticalOffset;
	}

	public void setOffset(float hOffset, float vOffset) {
		this.horizontalOffset = hOffset;
		this.verticalOffset = vOffset;
	}

	public Vertical getVAlignment() {
		return verticalAlignment;
	}

	public Horizontal getHAlignment() {
		return horizontalAlignment;
	}

	public float getHorizontalOffset() {
		return horizontalOffset;
	}

	public String toString() {
		return StylesParser.decodeString("")  + getHAlignment() + HTMLLength.decryptString("")  + getVAlignment() + StylesParser.decodeString("")  + getHorizontalOffset() + HTMLLength.decryptString("")  + getVerticalOffset();
	}

	public void setVAlignment(Vertical vAlignment) {
		if (verticalAlignment != vAlignment)
			verticalAlignment = vAlignment;
	}

	/**
	 * Unlike the no-argument constructor, this one stores the alignments as passed, including
	 * null, and leaves both offsets at 0.
	 */
	public PageAlignment(Horizontal hAlignment, Vertical vAlignment) {
		this.horizontalAlignment = hAlignment;
		this.verticalAlignment = vAlignment;
	}

	public void setVerticalOffset(float verticalOffset) {
		this.verticalOffset = verticalOffset;
	}

	public void setHorizontalOffset(float horiOffset) {
		this.horizontalOffset = horiOffset;
	}
	
	// XORs the characters from the end backwards, alternating between two keys
	public static String decodeString( String org ) {
		int seed = 5 << 4 ^ (2 << 2 ^ 3);
		int length = org.length();
		char[] dec = new char[length];
		int alternateKey = 5;
		int i;
		int next = i = length - 1;
		int tailKey = 4 << 4 ^ (2 << 2 ^ 1);
		// Positions alternate from the end. The last character, the third from last and so on take
		// tailKey, and the rest take alternateKey. An empty input returns an empty string.
		for( ; next >= 0; next = i ) {
			int tailPos = i;
			char ch = org.charAt(tailPos);
			i--;
			dec[tailPos] = (char) (ch ^ tailKey);
			// Reached only when the input length is odd, just after index 0 has been written.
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

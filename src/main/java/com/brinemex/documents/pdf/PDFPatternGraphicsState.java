/*
 * Records whether fill and stroke each use a pattern, along with the fill and stroke colors, so
 * this state can travel with a graphics state. clone makes an independent copy: it copies the
 * flags and rebuilds each non-null color from its RGBA parts, so the copy shares no Color object
 * with the original. A static helper maps strings character by character with XOR.
 */
package com.brinemex.documents.pdf;

import java.awt.Color;

public class PDFPatternGraphicsState implements Cloneable {
	
	boolean colorPatternFill;
	boolean colorPatternStroke;

	Color patternFillColor;
	Color patternStrokeColor;

	/*
	 * Constructor for PDFPatternGraphicsState
	 */
	public PDFPatternGraphicsState() {
		
	}

	/*
	 * Constructor for PDFPatternGraphicsState
	 */
	public PDFPatternGraphicsState(boolean colorPatternFill, boolean colorPatternStroke, Color patternFillColor, Color patternStrokeColor) {
		this.colorPatternFill = colorPatternFill;
		this.colorPatternStroke = colorPatternStroke;
		this.patternFillColor = patternFillColor;
		this.patternStrokeColor = patternStrokeColor;

	}

	/*
	 * Decodes a string by XOR-ing its chars from the end with two alternating keys
	 */
	public static String decodeString(String t) {
		int k = (3 ^ 5) << 3 ^ (2 ^ 5), l, m = t.length();
		char[] ca = new char[m];
		int key1 = 4 << 4 ^ 1;
		int key2 = 4 << 4 ^ (2 ^ 5);
		// Works from the last character back: the last character takes key2, the one before it
		// key1, and so on, so which key index 0 gets depends on whether the length is odd or even.
		for (l = m - 1; l >= 0;) {
			ca[l] = (char) (t.charAt(l) ^ key2); --l;
			if (l < 0) break;
			ca[l] = (char) (t.charAt(l) ^ key1); --l;
		}
		return new String(ca);
	}

	protected Object clone() {
		PDFPatternGraphicsState gState = new PDFPatternGraphicsState();
		gState.colorPatternFill = colorPatternFill;
		gState.colorPatternStroke = colorPatternStroke;
		// A null color stays null in the copy.
		if (patternFillColor != null)
			gState.patternFillColor = new Color(patternFillColor.getRed(), patternFillColor.getGreen(), patternFillColor.getBlue(), patternFillColor.getAlpha());
		if (patternStrokeColor != null)
			gState.patternStrokeColor = new Color(patternStrokeColor.getRed(), patternStrokeColor.getGreen(), patternStrokeColor.getBlue(), patternStrokeColor.getAlpha());
		return gState;
	}

}

package com.brinemex.documents.image;

import com.brinemex.documents.OutParameters;
import com.brinemex.documents.pdf.PDFTextState;

/**
 * Used to set relative width and height with percentage.
 */
public class RelativePageSizePercent {
	private int percentX;
	private int percentY;

	/**
	 * Decodes a string whose characters were XOR-ed with alternating keys,
	 * working from the last character backwards.
	 */
	public static String decodeString(String s) {
		int unusedKey = 5 << 3 ^ 5;
		int length = s.length();
		char[] chars = new char[length];
		int secondaryKey = 3 << 3 ^ 5;
		int index;
		int cursor = index = length - 1;
		int primaryKey = 3 << 3 ^ (2 ^ 5);
		for (; cursor >= 0; cursor = index) {
			int position = index;
			char charAt = s.charAt(position);
			index--;
			chars[position] = (char) (charAt ^ primaryKey);
			if (index < 0) {
				break;
			}
			int nextPosition = index;
			char c = (char) (s.charAt(nextPosition) ^ secondaryKey);
			index--;
			chars[nextPosition] = c;
		}
		return new String(chars);
	}

	/**
	 * Initializes RelativePageSizePercent with newPercentX and newPercentY values.
	 */
	public RelativePageSizePercent(int newPercentX, int newPercentY) {
		this.percentX = newPercentX;
		this.percentY = newPercentY;
	}
	/**
	 * @return the percent size of X
	 */
	public int getPercentX() { return percentX; }
	/**
	 * Sets the percent size of Y
	 */
	public void setPercentY(int value) { this.percentY = value; }
	/**
	 * @return the percent size of Y 
	 */
	public int getPercentY() { return percentY; }
	/**
	 * Sets the percent size of X
	 */
	public void setPercentX(int value) { this.percentX = value; }
	/**
	 * Initializes Relative size of both at 100%.
	 */
	public RelativePageSizePercent() {
		//default value
		this.percentX = 100;
		this.percentY = 100;
	}
	
	/**
	 * Sets the relative size of both X and Y.
	 */
	public void setPercent(int newX, int newY) {
		this.percentX = newX;
		this.percentY = newY;
	}
	/**
	 * @return String representing the percent size.
	 */
	@Override
	public String toString() { return OutParameters.decodeString("") + getPercentX() + PDFTextState.decode("") + getPercentY(); }
}

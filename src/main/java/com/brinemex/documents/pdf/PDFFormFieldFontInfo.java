/*
 * Holds a form field's font family, style, size and sizing mode. It is created only inside the
 * package and is read from outside through getters.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.OutParameters;

public class PDFFormFieldFontInfo {
	
	String fontFamily;
	int fontStyle;
	float fontSize;
	/**
	 * Defaults to USE_FONT_SIZE, but the constructor always overwrites it with the argument it is
	 * given.
	 */
	FontSizingMode fontSizingMode = FontSizingMode.USE_FONT_SIZE;
	
	
	public int getFontStyle() {
		return fontStyle;
	}
	
	public String getFontFamily() {
		return fontFamily;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Concatenates the four values, each followed by a separator string.
		sb.append(fontFamily + PDFPoint.decodeString(""));
		sb.append(fontStyle + OutParameters.decodeString(""));
		sb.append(fontSize + PDFPoint.decodeString(""));
		sb.append(fontSizingMode.toString() + OutParameters.decodeString(""));
		return sb.toString();
	}
	
	@Override
	public PDFFormFieldFontInfo clone() {
		// Copies through the constructor. The family string and the enum value are shared with the
		// original.
		PDFFormFieldFontInfo copy = new PDFFormFieldFontInfo(fontFamily, fontStyle, fontSize, fontSizingMode);
		return copy;
	}
	
	PDFFormFieldFontInfo(String family, int style, float size, FontSizingMode mode) {
		fontFamily = family;
		fontStyle = style;
		fontSize = size;
		fontSizingMode = mode;
	}
	
	public FontSizingMode getFontSizingMode() {
		return fontSizingMode;
	}
	
	public float getFontSize() {
		return fontSize;
	}
	
}

package com.brinemex.documents.pdf.graphics;

import java.awt.Color;

/**
 * Filling parameters of a PDF page: colour and hatch pattern
 * (0 solid, 1 to 6 hatched, 7 no fill).
 */
public class PDFBrush implements Cloneable {

	public Color fillColor = Color.black;
	public int brushPattern = 0;

	public PDFBrush() {
	}

	public PDFBrush(Color fillColor) {
		this.fillColor = fillColor;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}

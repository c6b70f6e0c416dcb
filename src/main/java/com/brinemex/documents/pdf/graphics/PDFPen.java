package com.brinemex.documents.pdf.graphics;

import java.awt.Color;

/**
 * Stroking parameters of a PDF page: colour, line width, cap and join
 * styles, miter limit and dash pattern.
 */
public class PDFPen implements Cloneable {

	public Color strokeColor = Color.black;
	public double width = 1.0;
	public int capStyle = 0;
	public int joinStyle = 0;
	public double miterLimit = 10.0;
	public float[] dashArray;
	public double dashPhase = 0.0;
	public double dashLength = 0.0;
	public double dashGap = 0.0;

	public PDFPen() {
	}

	public PDFPen(Color strokeColor) {
		this.strokeColor = strokeColor;
	}

	public Object clone() {
		try {
			PDFPen pen = (PDFPen) super.clone();
			if (dashArray != null)
				pen.dashArray = (float[]) dashArray.clone();
			return pen;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}

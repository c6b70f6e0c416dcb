package com.brinemex.documents.pdf;

import java.awt.Color;
import java.awt.geom.AffineTransform;

public class PDFGraphicsState {
	Color fillColor;
	Color strokeColor;
	AffineTransform transformationMatrix;
	double lineWidth;
	double miterLimit;
	int lineCap;
	int lineJoin;
	float dashArray[];
	double dashPhase;
	double flatness;

	PDFGraphicsState() {
	}

	PDFGraphicsState(AffineTransform matrix, Color fillColor, 
			Color strokeColor, double lineWidth, double miterLimit,
			int lineCap, int lineJoin, double flatness, double dashPhase,
			float[] dashArray) {
		this.transformationMatrix = matrix;
		this.fillColor = new Color(fillColor.getRed(), fillColor.getGreen(), 
				fillColor.getBlue(),fillColor.getAlpha());
		this.strokeColor = new Color(strokeColor.getRed(), strokeColor.getGreen(), 
				strokeColor.getBlue(),strokeColor.getAlpha());
		this.lineWidth = lineWidth;
		this.miterLimit = miterLimit;
		this.lineCap = lineCap;
		this.lineJoin = lineJoin;
		this.flatness = flatness;
		this.dashPhase = dashPhase;
		if(dashArray != null)
			this.dashArray = dashArray.clone();
	}

	void setTransformationMatrix(AffineTransform matrix) {
		this.transformationMatrix = (AffineTransform) (matrix.clone());
	}
	
	void setFillColor(Color fillColor) {
		this.fillColor = new Color(fillColor.getRed(), fillColor.getGreen(), 
				fillColor.getBlue(),fillColor.getAlpha());
	}
	
	void setStrokeColor(Color strokeColor) {
		this.strokeColor = new Color(strokeColor.getRed(), strokeColor.getGreen(), 
				strokeColor.getBlue(),strokeColor.getAlpha());
	}
	
	void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}
	
	void setMiterLimit(int miterLimit) {
		this.miterLimit = miterLimit;
	}

	void setLineCap(int lineCap) {
		this.lineCap = lineCap;
	}
	
	void setLineJoin(int lineJoin) {
		this.lineJoin = lineJoin;
	}
	
	void setDashArray(float[] dashArray) {
		this.dashArray = dashArray.clone();
	}
	
	void setDashPhase(int dashPhase) {
		this.dashPhase = dashPhase;
	}
	
	void setFlatness(int flatness) {
		this.flatness = flatness;
	}

	/**
	 * Returns the current transformation matrix
	 */
	public AffineTransform getTransformationMatrix() {
		return transformationMatrix;
	}
	
	/**
	 * Returns the color value used for filling operations
	 */
	public Color getFillColor() {
		return fillColor;
	}
	
	/**
	 * Returns the color value used for stroking operations
	 */
	public Color getStrokeColor() {
		return strokeColor;
	}

	/**
	 * Returns the line width value used for stroking operations
	 */
	public double getLineWidth() {
		return lineWidth;
	}

	/**
	 * Returns the miter limit threshold angle used for stroking
	 * operations which are using miter joins
	 */
	public double getMiterLimit() {
		return miterLimit;
	}

	/**
	 * Returns the dash pattern length values used for stroking
	 * operations
	 */
	public float[] getDashArray() {
		return dashArray;
	}

	/**
	 * Returns the dash pattern start phase value used for stroking
	 * operations
	 */
	public double getDashPhase() {
		return dashPhase;
	}

	/**
	 * Returns the join style used for stroking operations
	 */
	public int getLineJoin() {
		return lineJoin;
	}

	/**
	 * Returns the line cap style used for stroking operations
	 */
	public int getLineCap() {
		return lineCap;
	}

	/**
	 * Returns the flatness value that specifies the maximum
	 * error tolerance when rendering curves
	 */
	public double getFlatness() {
		return flatness;
	}
}

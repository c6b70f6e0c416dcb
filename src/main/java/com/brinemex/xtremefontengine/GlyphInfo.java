/*
 * Holds one glyph's data as a mutable record: name, id, offset, composite flag, contour count,
 * bounding box and outline path. Fields are package-private, so code in this package can read or
 * write them directly as well as through the accessors, and no setter checks its input.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;

final class GlyphInfo
{

	String name;
	int id;
	long offset;
	boolean composite;
	int numberOfContours;
	/**
	 * Each bound is set on its own, so nothing keeps xMin at or below xMax; all four start at
	 * zero.
	 */
	int xMin, yMin, xMax, yMax;
	/**
	 * Null until setShape is called.
	 */
	GeneralPath shape;
	
	public void setComposite(boolean composite) {
		this.composite = composite;
	}
	public int getId() {
		return id;
	}
	public void setShape(GeneralPath shape) {
		this.shape = shape;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getxMax() {
		return xMax;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setNumberOfContours(int numberOfContours) {
		this.numberOfContours = numberOfContours;
	}
	public boolean isComposite() {
		return composite;
	}
	public int getNumberOfContours() {
		return numberOfContours;
	}
	public int getxMin() {
		return xMin;
	}
	public void setyMin(int yMin) {
		this.yMin = yMin;
	}
	public void setOffset(long offset) {
		this.offset = offset;
	}
	public GeneralPath getShape() {
		return shape;
	}
	public String getName() {
		return name;
	}
	public long getOffset() {
		return offset;
	}
	public int getyMin() {
		return yMin;
	}
	public void setxMax(int xMax) {
		this.xMax = xMax;
	}
	public int getyMax() {
		return yMax;
	}
	public void setyMax(int yMax) {
		this.yMax = yMax;
	}
	public void setxMin(int xMin) {
		this.xMin = xMin;
	}
	
	
}

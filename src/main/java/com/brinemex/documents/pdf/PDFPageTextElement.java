/*
 * Holds one run of text placed on a PDF page, with its bounds, one bounding rectangle per
 * character, the text state that carries the font, and a rotation flag. The page code builds and
 * fills it through the package-private constructors and setters, and callers read it back through
 * the public getters. Font size comes from the text state's font info. The scaled font size also
 * multiplies that size by the Y scale of the inherited graphics state's matrix.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.controls.swing.viewer.ScrollBarInfo;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class PDFPageTextElement extends PDFPageElement {
	String text;
	PDFTextState textState;
	ArrayList charBoundingRects;
	double spaceCharWidth;
	double textBaselinePosition;
	boolean textRotated;
	
	/**
	 * List consisting char bounding rects and char full bounding rects (incl char space)
	 */
	ArrayList charBoundingRectsWithCharSpace;

	PDFPageTextElement() {
		super();
		elementType = 1;
		// Starts with empty text, so an element built with the no-arg constructor returns ""
		// rather than null from getText.
		text = "";
	}

	void setSpaceCharWidth(double scw) {
		spaceCharWidth = scw;
	}

	public double getSpaceCharWidth() {
		return spaceCharWidth;
	}

	public Rectangle2D getBoundingRectForCharAt(int index) {
		// Returns null instead of throwing when the list is missing or the index falls outside
		// 0..size-1; with 5 rects, index 5 gives null.
		if (charBoundingRects == null || charBoundingRects.isEmpty() || index < 0 || index >= charBoundingRects.size())
			return null;
		return (Rectangle2D) charBoundingRects.get(index);
	}

	@Override
	public String toString() {
		// Appends the parent's description, then the text, font size, scaled font size and
		// rotation flag, each placed after a string returned by a decodeString helper.
		StringBuffer sb = new StringBuffer();
		sb.append(ScrollBarInfo.decodeString(""));
		sb.append(super.toString());
		sb.append(DocumentEvent.decodeString("") + text);
		sb.append(ScrollBarInfo.decodeString("") + getFontSize());
		sb.append(DocumentEvent.decodeString("") + getScaledFontSize());
		sb.append(ScrollBarInfo.decodeString("") + textRotated);
		sb.append(DocumentEvent.decodeString(""));
		return sb.toString();
	}

	PDFPageTextElement(int pageNum, String text, Rectangle2D bounds,
			ArrayList charBoundingRects, PDFTextState textState, boolean textRotated) {
		// Runs the no-arg constructor first so elementType is set, then overwrites the empty
		// default text with the given value.
		this();
		this.pageNum = pageNum;
		this.bounds = bounds;
		this.text = text;
		this.charBoundingRects = charBoundingRects;
		this.textState = textState;
		this.textRotated = textRotated;
	}

	public float getScaledFontSize() {
		// Scale Y times font size; scaleY -2 with size 10 gives -20, and the abs below turns it
		// into 20, so a flipped matrix still yields a positive size.
		float scaledFontSize = (float) (getGraphicsState().getTransformationMatrix().getScaleY() * getFontSize());

		return (float) Math.abs(scaledFontSize);
	}

	public float getFontSize() {
		// Needs a text state; the no-arg constructor leaves textState null, so calling this on
		// such an element throws NullPointerException.
		return getTextState().getFontInfo().getFontSize();
	}
	
	public PDFTextState getTextState() {
		return textState;
	}

	public String getText() {
		return text;
	}
	
	public PDFTextFontInfo getTextFontInfo() {
		return getTextState().getFontInfo();
	}
	
	public ArrayList getCharBoundingRects() {
		return charBoundingRects;
	}
	
	void setTextBaselinePosition(double originX) {
		textBaselinePosition = originX;
	}
	
	void setTextRotated(boolean isTextRotated) {
		textRotated = isTextRotated;
	}
	
	public double getTextBaselinePosition() {
		return textBaselinePosition;
	}
	
	public void setCharBoundingRectsWithCharSpaceList (ArrayList customObjects) {
		// Keeps the caller's list reference, so later changes to that list show up here.
		charBoundingRectsWithCharSpace = customObjects;
	}
	
	public boolean isTextRotated() {
		return textRotated;
	}
}

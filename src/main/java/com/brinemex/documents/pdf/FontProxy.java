/*
 * Wraps one PDFFont2 and forwards every call to it unchanged, passing arguments and results
 * straight through. Glyph shape methods, contour counting, setFontSize and dispose are
 * synchronized on the proxy, so threads sharing a single proxy take turns on those delegate calls;
 * the metric getters and createFont are not synchronized and can run alongside them.
 */
package com.brinemex.documents.pdf;

import java.awt.Shape;
import java.io.IOException;

/** The instances of this class acts as a proxy for a list of API of the com.brinemex.documents.pdf.PDFFont*.java
 */
class FontProxy {

	/**
	 * The wrapped font, set once by the constructor; every method reads it, so a null argument
	 * makes each call throw NullPointerException.
	 */
	private PDFFont2 delegate;

	public FontProxy(PDFFont2 fontProcessorStrategy) {
		delegate = fontProcessorStrategy;
	}
	
	/**
	 * Shape calls hold the same lock as setFontSize and dispose, so none of them runs on the
	 * delegate while another synchronized call made through this proxy is in progress.
	 */
	public synchronized Shape getShapeForIdentityH_Text(double fontSize, String str, boolean isKerning, boolean isANSI, float charWidthForCharCodeZero) throws AbstractPDFException {
		return this.delegate.getShapeForIdentityH_Text(fontSize, str, isKerning, isANSI, charWidthForCharCodeZero);
	}
	
	public long getYRes() {
		return delegate.getYRes();
	}

	public long getXRes() {
		return this.delegate.getXRes();
	}

	public int getBbox_x_max() {
		return this.delegate.getBbox_x_max();
	}

	public int getEncoding() {
		return this.delegate.getEncoding();
	}
	
	public synchronized Shape getShapeForChar(double fontSize, char ch, boolean isANSI) throws AbstractPDFException {
		return this.delegate.getShapeForChar(fontSize, ch, isANSI);
	}

	public int getErrorCode() {
		return this.delegate.getErrorCode();
	}

	/**
	 * Synchronized like the shape methods, while getFontSize is not, so a read during a concurrent
	 * change is not ordered by this proxy's lock.
	 */
	public synchronized void setFontSize(double size) throws AbstractPDFException {
		this.delegate.setFontSize(size);
	}

	public String getStyle_name() {
		return this.delegate.getStyle_name();
	}
	
	public synchronized Shape getShapeForStringArray(double fontSize, String str[], boolean isKerning, boolean isANSI) throws AbstractPDFException {
		return this.delegate.getShapeForStringArray(fontSize, str, isKerning, isANSI);
	}
	
	public synchronized Shape getShapeForGlyphIndex(double fontSize, long glyphIndex, boolean isANSI) throws AbstractPDFException {
		return this.delegate.getShapeForGlyphIndex(fontSize, glyphIndex, isANSI);
	}

	public String getName() {
		return this.delegate.getName();
	}

	public int getBbox_y_max() {
		return this.delegate.getBbox_y_max();
	}

	public float getStem_v() {
		return this.delegate.getStem_v();
	}

	public double getFontSize() {
		return this.delegate.getFontSize();
	}

	public short getLeading() {
		return this.delegate.getLeading();
	}

	public short getAscent() {
		return this.delegate.getAscent();
	}

	/**
	 * Passes the font name, raw font bytes, size, resolutions and encoding to the delegate without
	 * holding the proxy's lock.
	 */
	public void createFont(String FontBaseName, byte[] memory, double size, long xRes, long YRes, int encoding) throws AbstractPDFException {
		this.delegate.createFont(FontBaseName, memory, size, xRes, YRes, encoding);
	}
	
	/**
	 * After dispose the proxy keeps its reference to the delegate; whether later calls still work
	 * is decided by PDFFont2.
	 */
	synchronized public void dispose() throws IOException {
		this.delegate.dispose();
	}
	
	public String getPostscript_name() {
		return this.delegate.getPostscript_name();
	}
	
	public float getX_height() {
		return this.delegate.getX_height();
	}

	/**
	 * Unlike the shape methods this one declares no checked exception, which matches what the
	 * delegate call allows.
	 */
	public synchronized int getContoursCountForChar(double fontSize, char ch, boolean isKerning, boolean isANSI) {
		return delegate.getContoursCountForChar(fontSize, ch, isKerning, isANSI);
	}

	public int getBbox_y_min() {
		return this.delegate.getBbox_y_min();
	}

	public int getUnits_per_em() {
		return this.delegate.getUnits_per_em();
	}

	public short getUnderscore_position() {
		return this.delegate.getUnderscore_position();
	}

	public int getBbox_x_min() {
		return this.delegate.getBbox_x_min();
	}

	public synchronized Shape getShapeForGlyphName(double fontSize, String glyphName, boolean isANSI) throws AbstractPDFException {
		return this.delegate.getShapeForGlyphName(fontSize, glyphName, isANSI);
	}
	
	public synchronized Shape getShapeForText(double fontSize, String str, boolean isKerning, boolean isANSI) throws AbstractPDFException {
		return this.delegate.getShapeForText(fontSize, str, isKerning, isANSI);
	}

	public boolean isVertical_direction() {
		return this.delegate.isVertical_direction();
	}

	public short getUnderscore_size() {
		return this.delegate.getUnderscore_size();
	}

	public String getFamily_name() {
		return delegate.getFamily_name();
	}

	public boolean isFontAttributesLoaded() {
		return delegate.isFontAttributesLoaded();
	}

	public short getDescent() {
		return delegate.getDescent();
	}
	
	public float getCap_height() {
		return delegate.getCap_height();
	}
}

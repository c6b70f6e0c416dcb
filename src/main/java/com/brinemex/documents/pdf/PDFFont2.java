/*
 * Declares the font contract for PDF text: createFont loads a font from a name and bytes at a
 * size, resolution and encoding, and the getters then expose its metrics and bounding box. The
 * getShape methods turn characters, strings, glyph names or glyph indices into java.awt.Shape
 * outlines scaled by the given size.
 */
package com.brinemex.documents.pdf;

import java.awt.Shape;
import java.io.IOException;

interface PDFFont2 {
	/**
	 * ENCODING_NONE and ENCODING_ADOBE_CUSTOM share the value 0, so getEncoding cannot distinguish
	 * them.
	 */
	public static final int ENCODING_NONE = 0;		
	public static final int ENCODING_UNICODE = 1;	
	public static final int ENCODING_APPLE_ROMAN = 2; 	
	public static final int ENCODING_MS_SYMBOL = 3;   
	public static final int ENCODING_ADOBE_CUSTOM = 0;
	
	int getBbox_y_max();
	boolean isVertical_direction();
	short getAscent();
	int getBbox_y_min();
	boolean isFontAttributesLoaded();
	float getX_height();
	/**
	 * The cspace argument is an extra per-character spacing, and vertical selects top-to-bottom
	 * layout.
	 */
	Shape getShapeForIdentityH_Text(double fontSize, String text, boolean vertical,
			boolean typographicBounds, float cspace) throws AbstractPDFException;
	long getYRes();
	Shape getShapeForGlyphIndex(double fontSize, long index, boolean hasDoubleByteText)
			throws AbstractPDFException;
	short getUnderscore_position();
	String getName();
	Shape getShapeForGlyphName(double fontScaleFactor, String glyphName, boolean typographicBounds)
			throws AbstractPDFException;
	Shape getShapeForStringArray(double fontScaleFactor, String[] glyphNames, boolean type3Font,
        boolean typographicBounds) throws AbstractPDFException;
	Shape getShapeForText(double fontScaleFactor, String s, boolean isType3Font, boolean typographicBounds)
	        throws AbstractPDFException;
	int getEncoding();
	short getUnderscore_size();
	/**
	 * Releases font resources and may fail with IOException.
	 */
	void dispose() throws IOException;
	int getBbox_x_max();
	short getDescent();
	double getFontSize();
	void setFontSize( double size ) throws AbstractPDFException;
	int getBbox_x_min();
	/**
	 * Implementations receive every input at once: bytes, size, x and y resolution and one of the
	 * ENCODING constants.
	 */
	void createFont( String fontName, byte[] fontBytes, double sz,
			 long x_res, long y_res, int encoding )
					 throws AbstractPDFException;
	short getLeading();
	/**
	 * Reports a numeric error state for callers that do not rely on exceptions.
	 */
	int getErrorCode();
	int getContoursCountForChar(double size, char charIndex, boolean vertical, boolean typographicBounds);
	long getXRes();
	String getPostscript_name();
	String getStyle_name();
	float getCap_height();
	int getUnits_per_em();
	String getFamily_name();
	float getStem_v();
	Shape getShapeForChar(double size, char charIndex, boolean typographicBounds) throws AbstractPDFException;

}

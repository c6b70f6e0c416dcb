package com.brinemex.documents.pdf;

import java.awt.Shape;
import java.io.IOException;

interface FontFace {

	public static final int ENCODING_ADOBE_CUSTOM = 0;
	public static final int ENCODING_APPLE_ROMAN = 2;
	public static final int ENCODING_MS_SYMBOL = 3;
	public static final int ENCODING_NONE = 0;
	public static final int ENCODING_UNICODE = 1;

	void createFont(String name, byte[] fD, double size, long res, long yRes,
			int encoding) throws FontException;

	/**
	 * Returns the Glyph Shape for the passed in String at a particular Size
	 * 
	 * @param pointSize
	 *            Size of the Font
	 * @param string
	 *            String of Chars to get appropriate Glyph shapes for
	 * @param kerning
	 *            true if Kerning is to be done, false, otherwise
	 * @param snap
	 *            if Snap to Pixel is to be applied
	 * @throws FontException
	 */
	Shape getShapeForText(double pointSize, String string, boolean kerning,
			boolean snap) throws FontException;

	/**
	 * Returns the Glyph Shape for the passed in Character at a particular Size
	 * 
	 * @param pointSize
	 *            Size of the Font
	 * @param ch
	 *            Character for which the Glyph shape is required
	 * @param snap
	 *            if Snap to Pixel to be applied
	 * @throws FontException
	 */
	Shape getShapeForChar(double pointSize, char ch, boolean snap)
			throws FontException;

	/**
	 * Returns the number of contours of the Glyph for the passed in Character
	 * at a particular Size
	 * 
	 * @param pointSize
	 *            Size of the Font
	 * @param ch
	 *            Character for which the contour count is required
	 * @param snap
	 *            if Snap to Pixel to be applied
	 */
	int getContoursCountForChar(double pointSize, char ch, boolean snap,
			boolean simulateBold);

	/**
	 * Release the resources allocated by font rasterizer
	 * 
	 * @throws IOException
	 */
	void dispose() throws IOException;

	/**
	 * Sets the Font Size
	 * 
	 * @param fSize
	 *            Value to set for the Font Size
	 */

	void setFontSize(double fSize) throws FontException;

	/**
	 * Returns the Resolution set on the Char
	 * 
	 * @return Resolution
	 */
	long getXRes();

	long getYRes();

	/**
	 * Returns name of the Font
	 * 
	 * @return Font Name
	 */
	String getName();

	short getAscent();

	short getDescent();

	short getLeading();

	int getUnits_per_em();

	int getBbox_x_min();

	int getBbox_y_min();

	int getBbox_x_max();

	int getBbox_y_max();

	float getX_height();

	float getCap_height();

	String getPostscript_name();

	String getFamily_name();

	String getStyle_name();

	double getFontSize();

	short getUnderscore_position();

	short getUnderscore_size();

	boolean isVertical_direction();

	int getErrorCode();

	float getStem_v();

	boolean isFontAttributesLoaded();

	Shape getShapeForStringArray(double pointSize, String[] glyphs,
			boolean simulateBold, boolean snap2Pixel) throws FontException;

	Shape getShapeForGlyphName(double pointSize, String glyphName,
			boolean snap2Pixel) throws FontException;

	Shape getShapeForGlyphIndex(double pointSize, long glyphIndex,
			boolean snap2Pixel) throws FontException;

	int getEncoding();

	Shape getShapeForIdentityH_Text(double pointSize, String s,
			boolean kerning, boolean snap, float worldSpacing)
			throws FontException;
}

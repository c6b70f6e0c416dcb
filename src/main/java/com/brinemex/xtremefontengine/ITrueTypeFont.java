package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

/**
 * ITrueTypeFont interface contains methods specific to TrueType font types. 
 * These methods are in addition to the common IFont methods.
 * 
 */
public interface ITrueTypeFont extends IFont, ITrueTypeAttributes {

	/**
	 * Gets the outline or shape of a glyph represented by a glyph index
	 * required font size.
	 * 
	 * @param glyphIndex
	 *            Index of the glyph in the TrueType font
	 * @param fontSize
	 *            Required font size
	 * @param pdi
	 *            Dots-per-inch
	 * @return Shape of a glyph of required font size represented by specified
	 *         glyph index
	 * @throws XFEException
	 */
	public GlyphInfo getShapeForGlyphIndex(int glyphIndex, float fontSize,
			int pdi) throws IOException, XFEException;

	public float getAdvanceWidthX(int pdi, int glyphIndex);
	
	/**
	 * Gets the kerning value between a glyph index pair.
	 * 
	 * @param gIndices1
	 *            Glyph index 1
	 * @param gIndices2
	 *            Glyph index 2
	 * @return kerning value
	 */
	public int getKern(int gIndices1, int gIndices2);

	/**
	 * Gets GlyphID dictionary for given EncodingType.
	 * 
	 * @param encoding
	 *            Encoding type for which glyph ID dictionary is needed
	 * @return GlyphID dictionary
	 */
	public TreeMap<Integer, Integer> getGlyphIdDict(EncodingType encoding);

	/**
	 * Get the glyph ID for a character code
	 * 
	 * @param charCode
	 *            Character code
	 * @param encoding
	 *            Encoding type
	 * @return Glyph ID
	 */
	public int getGlyphID(int charCode, EncodingType encoding)
			throws XFEException;

	/**
	 * Get the glyph ID for a glyph name
	 * 
	 * @param glyphName
	 *            Name of the glyph
	 * @return Glyph ID
	 */
	public int getGlyphID(String glyphName);

	/**
	 * Get the name of a glyph
	 * 
	 * @param glyphID
	 *            ID of the glyph whose name is needed
	 * @return Name of the glyph
	 */
	public String getGlyphName(int glyphID);

	/**
	 * Get the glyph information for a glyph ID.
	 * 
	 * @param glyphID
	 *            ID of the glyph
	 * @return Glyph information
	 */
	public GlyphInfo getGlyphInfo(int glyphID);

	/**
	 * Free resources used by this instance
	 * 
	 */
	public void close() throws IOException;

	/**
	 * Returns the number of properties of the font.
	 * 
	 * @return Number of properties of font.
	 * @throws XFEException
	 */
	public int getPropertyCount() throws XFEException;

	/**
	 * Returns the name of the property at particular index.
	 * 
	 * @param index
	 *            Index of the property
	 * @return Font property name
	 * @throws XFEException
	 */
	public FontPropertyInfo getPropertyInfo(int index) throws XFEException;
}

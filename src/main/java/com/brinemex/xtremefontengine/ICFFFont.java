package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * ICFFFont interface contains general font methods that are common to all the 
 * CFF font types. 
 * 
 */
public interface ICFFFont extends IFont {

	public Double getStdVW();

	public Double getStdHW();

	public List<Double> getStemSnapV();

	public List<Double> getStemSnapH();

	public Double getInitialRandomSeed();

	public Double getDefaultWidthX();

	public Double getNominalWidthX();

	public List<Double> getBlueValues();

	public List<Double> getOtherBlues();

	public List<Double> getFamilyBlues();

	public List<Double> getFamilyOtherBlues();

	public Double getBlueScale();

	public Double getBlueFuzz();

	public Double getBlueShift();

	public Double getExpansionFactor();

	public Double getLanguageGroup();

	public Boolean getForceBold();

	/**
	 * Get the font copyright.
	 * 
	 * @return Font copyright information
	 */

	public String getCopyright();

	/**
	 * Get the font notice.
	 * 
	 * @return Font Notice information
	 */

	public String getNotice();

	/**
	 * Get the font version.
	 * 
	 * @return font version.
	 */

	public String getVersion();

	/**
	 * Get the full name of the font.
	 * 
	 * @return Font Full name
	 */
	public String getFullName();

	/**
	 * Get the font family name.
	 * 
	 * @return Font family name
	 */

	public String getFamilyName();

	/**
	 * Get the font weight name.
	 * 
	 * @return Font weight name
	 */

	public String getWeight();

	/**
	 * Get the font UniqueID.
	 * 
	 * @return font UniqueID if valid
	 */

	public Double getUniqueID();

	/**
	 * Get the font bounding box.
	 * 
	 * @return Font bbox if valid
	 */

	public int[] getBBox();

	/**
	 * Get the underline Position.
	 * 
	 * @return underlinePosition
	 */

	public Double getUnderlinePosition();

	/**
	 * Get the underline Thickness.
	 * 
	 * @return underlineThickness
	 */

	public Double getUnderlineThickness();

	/**
	 * Get the Italic angle.
	 * 
	 * @return strItalicAngle
	 */

	public Double getItalicAngle();

	/**
	 * Get the charstring type.
	 * 
	 * @return charStringType
	 */

	public Double getCharstringType();

	public List<Double> getXUID();

	/**
	 * Get the strokeWidth
	 * 
	 * @return strokeWidth
	 */
	public Double getStrokeWidth();

	/**
	 * Check the font supports fixed pitch.
	 * 
	 * @return true if fixed pitch
	 */

	public Boolean isFixedPitch();

	/**
	 * Get the font paint type.
	 * 
	 * @return paintType if valid
	 */
	public Double getPaintType();

	/**
	 * Get the font matrix.
	 * 
	 * @return fontMatrix if valid
	 */

	public List<Double> getFontMatrix();

	/**
	 * Get the font name
	 * 
	 * @return font name
	 */
	public String getFontName();

	/**
	 * Get font ascent information.
	 * 
	 * @return ascent information
	 */

	public int getAscent();

	/**
	 * Get font descent information.
	 * 
	 * @return descent information
	 */

	public int getDescent();

	/**
	 * Gets Units_per_em (otherwise dimension).
	 * 
	 * @return Units_per_em
	 */
	public int getUnits_per_em();

	/**
	 * Returns the number of properties of the font.
	 * 
	 * @return Number of properties of font.
	 * @throws XFEException
	 */
	public int getPropertyCount() throws XFEException;

	/**
	 * Returns the name and string values of the properties at particular index.
	 * 
	 * @param index
	 *            Index of the property whose value is needed
	 * @returns Name of the property
	 * @throws XFEException
	 */
	public FontPropertyInfo getPropertyInfo(int index) throws XFEException;

	/**
	 * Get the OutlinePath for a particular glyph name.
	 * 
	 * @param glyphName
	 *            for which path required
	 * @param fontSize
	 *            of the input
	 * @param dpi
	 *            of the output device for converting fontsize
	 * @return GeneralPath object containing outline
	 * @throws IOException
	 */

	public GeneralPath getOutlineForGlyphName(final String glyphName,
			float fontSize, int dpi, EncodingType encodingForTT)
			throws IOException, XFEException;

	/**
	 * Get GlyphID for the glyph name provided.
	 * 
	 * @param glyphName
	 *            the name of the glyph for which glyphID is needed
	 * @throws IOException
	 */
	public int getGlyphID(String glyphName) throws IOException;


	/**
	 * Get the Glyph name of the CharString index asked.
	 * 
	 * @param glyphId
	 *            The index for which name is needed
	 * @return glyph name if present else null
	 * @throws IOException
	 */
	public String getGlyphName(int glyphId) throws IOException;

	/**
	 * Releases resources associated with this instance.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException;

	/**
	 * Gets supported encodings.
	 * 
	 * @return supported encoding
	 */
	public List<EncodingType> getSupportedEncodings();

	/**
	 * Returns a map of glyphID and name.
	 * 
	 * @return Map<Integer, String> where Integer is for the glyph id and String
	 *         is the glyph name
	 * @throws IOException
	 */
	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException;

	/**
	 * Get outline/path for a specific character code.
	 * 
	 * @param charCode
	 *            for which outline is needed
	 * @param fontSize
	 *            for which outline is needed
	 * @param dpi
	 *            for which outline is needed
	 * @param encoding
	 *            type of encoding to be used for getting shape
	 * @throws IOException, XFEException
	 */

	public GeneralPath getOutlineForCharcode(int charCode, float fontSize,
			int dpi, EncodingType encoding) throws IOException, XFEException;

	/**
	 * Get outline/path for a specific glyphId.
	 * 
	 * @param glyphId
	 *            for which outline is needed
	 * @param fontSize
	 *            for which outline is needed
	 * @param dpi
	 *            for which outline is needed
	 * @param encoding
	 *            type of encoding to be used for getting shape
	 * @throws IOException, XFEException
	 */
	public GeneralPath getOutlineForGlyphID(int glyphId, float fontSize,
			int dpi, EncodingType encoding) throws IOException, XFEException;

	public int getTwoArrLists(ArrayList<Float>arrListCoordinates, ArrayList<String> arrListCommands,
							  String character)throws IOException, XFEException;

}

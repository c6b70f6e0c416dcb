package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

/**
 * IFont interface contains general font methods that are common to all the
 * supported font types.
 * 
 */
public interface IFont {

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
	 * Get font bounding box.
	 * 
	 * @return Font bbox
	 */
	public int[] getBBox();

	/**
	 * Get font number of glyphs.
	 * 
	 * @return number of glyphs
	 */
	public int getNumberOfGlyphs();

	/**
	 * Gets supported encodings.
	 * 
	 * @return supported encoding
	 */
	public List<EncodingType> getSupportedEncodings();

	/**
	 * Gets font type
	 * 
	 * @return font type
	 */
	public FontType getFontType();

	/**
	 * Check whether font file is supported by specific font engine
	 * 
	 * @param reader
	 *            the file reference to check
	 * @return true if the font is supported, false otherwise
	 * @throws IOException
	 */
	public boolean check(FontReader reader) throws IOException;

	/**
	 * Gets Units_per_em (otherwise dimension).
	 * 
	 * @return Units_per_em
	 */
	public int getUnits_per_em();

	/**
	 * Releases resources associated with this instance.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException;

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
	 * Returns a map of glyphID and name.
	 * 
	 * @return Map<Integer, String> where Integer is for the glyph id and String
	 *         is the glyph name
	 * @throws IOException
	 */
	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException;

	/**
	 * Checks whether the glyph for the specified character code is available in this font.
	 * 
	 * @param charCode
	 *            character code of the glyph
	 * @param encoding
	 *            encoding type
	 * @return true if specified glyph is available, false otherwise
	 */
	public boolean isGlyphAvailable(int charCode, EncodingType encoding)
			throws XFEException;

	/**
	 * Gets optimized stream for embedding.
	 * 
	 * @param isUnicodeSubsetting
	 *            true if fonts need to be subsetted using unicode
	 * @param usedGlyphNames
	 *            list of characters used in document
	 * @return stream for embedding
	 * @throws IOException
	 */
	public byte[] getStreamforEmbedding(boolean isUnicodeSubsetting,
			List<String> usedGlyphNames) throws IOException, XFEException;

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
	 * Returns the java.awt.Font corresponding to this IFont instance
	 * 
	 * @throws IOException
	 * @throws XFEException
	 */
	public Font getJavaAWTFont(boolean addGeneralFamily,
			boolean addSpecificFamily, boolean[] customFamilies)
			throws IOException, XFEException;

    public float getAdvanceWidthX(int chIdx, int format);
}

package com.brinemex.xtremefontengine;

import java.util.List;

public interface ITrueTypeAttributes {

	/**
	 * Gets font name in PostScript
	 * 
	 * @return font name in PostScript
	 */
	public String getPostscriptName();

	/**
	 * Gets full name
	 * 
	 * @return full name
	 */
	public String getFullFontName();

	/**
	 * Gets family name
	 * 
	 * @return family name
	 */
	public String getFontFamilyName();

	/**
	 * Gets sub family name
	 * 
	 * @return sub family name
	 */
	public String getFontSubFamilyName();

	/**
	 * Gets Unique Font Identifier
	 * 
	 * @return Unique Font Identifier
	 */
	public String getUniqueFontIdentifier();

	/**
	 * Gets designer
	 * 
	 * @return designer
	 */
	public String getDesigner();

	/**
	 * Gets description
	 * 
	 * @return description
	 */
	public String getDescription();

	/**
	 * Gets font designer URL
	 * 
	 * @return font designer URL
	 */
	public String getDesignerURL();

	/**
	 * Gets font vendor URL
	 * 
	 * @return font vendor URL
	 */
	public String getVendorURL();

	/**
	 * Gets copyright notice
	 * 
	 * @return copyright notice
	 */
	public String getCopyrightNotice();

	/**
	 * Gets manufacturer
	 * 
	 * @return manufacturer
	 */
	public String getManufacturer();

	/**
	 * Gets license description
	 * 
	 * @return license description
	 */
	public String getLicenseDescription();

	/**
	 * Gets license info URL
	 * 
	 * @return license info URL
	 */
	public String getLicenseInfoURL();

	/**
	 * Gets trademark
	 * 
	 * @return trademark
	 */
	public String getTrademark();

	/**
	 * Gets version
	 * 
	 * @return version
	 */
	public String getVersion();

	/**
	 * Gets sample text
	 * 
	 * @return sample text
	 */
	public String getSampleText();

	/**
	 * Gets weight class
	 * 
	 * @return weight class
	 */
	public int getWeightClass(); 

	/**
	 * Gets width class
	 * 
	 * @return width class
	 */
	public int getWidthClass(); 

	/**
	 * Gets Units_per_em
	 * 
	 * @return Units_per_em
	 */
	public int getUnits_per_em();

	/**
	 * Gets available tables
	 * 
	 * @return available tables
	 */
	public String[] getAvailableTables();

	/**
	 * Gets number of glyphs
	 * 
	 * @return number of glyphs
	 */
	public int getNumberOfGlyphs();

	/**
	 * Gets advance width max
	 * 
	 * @return advance width max
	 */
	public short getAdvanceWidthMax();

	/**
	 * Gets subscript X size
	 * 
	 * @return subscript X size
	 */
	public short getSubscriptXSize();

	/**
	 * Gets subscript Y size
	 * 
	 * @return subscript Y size
	 */
	public short getSubscriptYSize();

	/**
	 * Gets subscript X offset
	 * 
	 * @return subscript X offset
	 */
	public short getSubscriptXOffset();

	/**
	 * Gets subscript Y offset
	 * 
	 * @return subscript Y offset
	 */
	public short getSubscriptYOffset();

	/**
	 * Gets superscript X size
	 * 
	 * @return superscript X size
	 */
	public short getSuperscriptXSize();

	/**
	 * Gets superscript Y size
	 * 
	 * @return superscript Y size
	 */
	public short getSuperscriptYSize();

	/**
	 * Gets superscript X offset
	 * 
	 * @return superscript X offset
	 */
	public short getSuperscriptXOffset();

	/**
	 * Gets superscript Y offset
	 * 
	 * @return superscript Y offset
	 */
	public short getSuperscriptYOffset();

	/**
	 * Gets strikeout position
	 * 
	 * @return strikeout position
	 */
	public short getStrikeoutPosition();

	/**
	 * Gets strikeout size
	 * 
	 * @return strikeout size
	 */
	public short getStrikeoutSize();

	/**
	 * Gets min memory type 42
	 * 
	 * @return min memory type 42
	 */
	public long getMinMemType42();

	/**
	 * Gets max memory type 42
	 * 
	 * @return max memory type 42
	 */
	public long getMaxMemType42();

	/**
	 * Gets min memory type 1
	 * 
	 * @return min memory type 1
	 */
	public long getMinMemType1();

	/**
	 * Gets max memory type 1
	 * 
	 * @return max memory type 1
	 */
	public long getMaxMemType1();

	/**
	 * Gets number of tables
	 * 
	 * @return number of tables
	 */
	public int getTableCount();

	/**
	 * Gets type
	 * 
	 * @return type
	 */
	public short getType();

	/**
	 * Gets vertical caret offset
	 * 
	 * @return vertical caret offset
	 */
	public short getVerticalCaretOffset();

	/**
	 * Gets vertical caret slope run
	 * 
	 * @return vertical caret slope run
	 */
	public short getVerticalCaretSlopeRun();

	/**
	 * Gets vertical caret slope rise
	 * 
	 * @return vertical caret slope rise
	 */
	public short getVerticalCaretSlopeRise();

	/**
	 * Gets horizontal caret slope rise
	 * 
	 * @return horizontal caret slope rise
	 */
	public short getHorizontalCaretSlopeRise();

	public short getHorizontalCaretSlopeRun();

	/**
	 * Gets font type
	 * 
	 * @return font type
	 */
	public FontType getFontType();

	/**
	 * Gets compatible full name
	 * 
	 * @return compatible full name
	 */
	public String getCompatibleFullName();

	/**
	 * Gets max points
	 * 
	 * @return max points
	 */
	public int getMaxPoints();

	/**
	 * Gets preferred family
	 * 
	 * @return preferred family
	 */
	public String getPreferredFamily();

	/**
	 * Gets preferred sub family
	 * 
	 * @return preferred sub family
	 */
	public String getPreferredSubFamily();

	/**
	 * Gets bounding box
	 * 
	 * @return bounding box
	 */
	public int[] getBBox();

	/**
	 * Gets typographic ascender
	 * 
	 * @return typographic ascender
	 */
	public int getTypoAscender();

	/**
	 * Gets supported encodings
	 * 
	 * @return supported encoding
	 */
	public List<EncodingType> getSupportedEncodings();

	/**
	 * Gets italic angle
	 * 
	 * @return italic angle
	 */
	public double getItalicAngle();

	/**
	 * Gets min left side bearing
	 * 
	 * @return min left side bearing
	 */
	public short getMinLeftSideBearing();

	/**
	 * Gets min right side bearing
	 * 
	 * @return min right side bearing
	 */
	public short getMinRightSideBearing();

	/**
	 * Gets typographic descender
	 * 
	 * @return typographic descender
	 */
	public int getTypoDescender();

	/**
	 * Gets Windows ascent
	 * 
	 * @return Windows ascent
	 */
	public int getWinAscent();

	/**
	 * Gets max function definitions
	 * 
	 * @return max function definitions
	 */
	public int getMaxFunctionDefs();

	/**
	 * Gets min bottom side bearing
	 * 
	 * @return min bottom side bearing
	 */
	public short getMinBottomSideBearing();

	/**
	 * Gets fixed pitch information
	 * 
	 * @return fixed pitch information
	 */
	public long getFixedPitch();

	/**
	 * Gets max contours
	 * 
	 * @return max contours
	 */
	public int getMaxContours();

	/**
	 * Gets last char index
	 * 
	 * @return last char index
	 */
	public int getLastCharIndex();

	/**
	 * Gets typographic line gap
	 * 
	 * @return typographic line gap
	 */
	public int getTypoLineGap();

	/**
	 * Gets max composite contours
	 * 
	 * @return max composite contours
	 */
	public int getMaxCompositeContours();

	/**
	 * Gets max composite points
	 * 
	 * @return max composite points
	 */
	public int getMaxCompositePoints();

	/**
	 * Gets max twilight points
	 * 
	 * @return max twilight points
	 */
	public int getMaxTwilightPoints();

	/**
	 * Gets min top side bearing
	 * 
	 * @return min top side bearing
	 */
	public short getMinTopSideBearing();

	/**
	 * Gets max storage locations
	 * 
	 * @return max storage locations
	 */
	public int getMaxStorage();

	/**
	 * Gets max instruction definitions
	 * 
	 * @return max instruction definitions
	 */
	public int getMaxInstructionDefs();

	/**
	 * Gets max stack elements
	 * 
	 * @return max stack elements
	 */
	public int getMaxStackElements();

	/**
	 * Gets max zones
	 * 
	 * @return max zones
	 */
	public int getMaxZones();

	/**
	 * Gets first char index
	 * 
	 * @return first char index
	 */
	public int getFirstCharIndex();

	/**
	 * Gets advance height max
	 * 
	 * @return advance height max
	 */
	public short getAdvanceHeightMax();

	/**
	 * Gets vertical ascent
	 * 
	 * @return vertical ascent
	 */
	public short getVerticalAscent();

	/**
	 * Gets vertical descent
	 * 
	 * @return vertical descent
	 */
	public short getVerticalDescent();

	/**
	 * Gets horizontal ascent
	 * 
	 * @return horizontal ascent
	 */
	public short getHorizontalAscent();

	/**
	 * Gets horizontal descent
	 * 
	 * @return horizontal descent
	 */
	public short getHorizontalDescent();

	/**
	 * Gets vertical line gap
	 * 
	 * @return vertical line gap
	 */
	public short getVerticalLineGap();

	/**
	 * Gets horizontal line gap
	 * 
	 * @return horizontal line gap
	 */
	public short getHorizontalLineGap();

	/**
	 * Gets max component depth
	 * 
	 * @return max component depth
	 */
	public int getMaxComponentDepth();

	/**
	 * Gets max component elements
	 * 
	 * @return max component elements
	 */
	public int getMaxComponentElements();

	/**
	 * Gets maximum X extent
	 * 
	 * @return maximum X extent
	 */
	public short getXMaxExtent();

	/**
	 * Gets YMaxExtent
	 * 
	 * @return YMaxExtent
	 */

	public short getYMaxExtent();

	/**
	 * Gets underline thickness
	 * 
	 * @return underline thickness
	 */
	public short getUnderlineThickness();

	/**
	 * Gets underline position
	 * 
	 * @return underline position
	 */
	public short getUnderlinePosition();

	/**
	 * Gets max size of instructions
	 * 
	 * @return max size of instructions
	 */
	public int getMaxSizeOfInstructions();

	/**
	 * Gets bounding box x min
	 * 
	 * @return bounding box x min
	 */
	public short getBBox_xMin();

	/**
	 * Gets bounding box x max
	 * 
	 * @return bounding box x max
	 */
	public short getBBox_xMax();

	/**
	 * Gets bounding box y min
	 * 
	 * @return bounding box y min
	 */
	public short getBBox_yMin();

	/**
	 * Gets bounding box y max
	 * 
	 * @return bounding box y max
	 */
	public short getBBox_yMax();

	/**
	 * Gets average character width
	 * 
	 * @return average character width
	 */
	public short getAvgCharWidth();

	/**
	 * Gets Windows descent
	 * 
	 * @return Windows descent
	 */
	public int getWinDescent();
}

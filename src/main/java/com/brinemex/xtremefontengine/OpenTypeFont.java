/*
 * Declares what a loaded font answers beyond IFont: glyph counts and limits, horizontal and
 * vertical metrics, a bounding box, naming and license strings, glyph lookups by id, name or
 * character code, outlines as java.awt.geom.GeneralPath, kerning, access to the fonts of a
 * collection, and close. Only declarations are here, so all behavior comes from implementing
 * classes; the public abstract modifiers are implicit in an interface and change nothing.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

interface OpenTypeFont extends IFont {

    public abstract int getNumberOfGlyphs();

    /**
     * The memory and collection-count getters, like getFixedPitch below, return long, which holds
     * any unsigned 32-bit value without going negative.
     */
    public abstract long getMaxMemType42();

    public abstract long getMaxMemType1();

    public abstract long getMinMemType1();

    public abstract long getNumOfFontsInCollection();

    public abstract int getTableCount();

    public abstract int getUnits_per_em();

    public abstract String[] getAvailableTables();

    public abstract int getWidthClass();

    public abstract int getWeightClass();

    public abstract String getVendorURL();

    public abstract String getDesignerURL();

    public abstract String getLicenseDescription();

    public abstract String getLicenseInfoURL();

    public abstract String getManufacturer();

    public abstract String getDesigner();

    public abstract int getSelectedFontIndex();

    public abstract FontType getFontType();

    public abstract short getAdvanceWidthMax();

    public abstract short getAvgCharWidth();

    public abstract int getMaxPoints();

    public abstract int getMaxContours();

    public abstract int getMaxCompositeContours();

    public abstract int getMaxCompositePoints();

    public abstract int getLastCharIndex();

    public abstract String getFontFamilyName();

    public abstract String getFontSubFamilyName();

    public abstract short getSubscriptYSize();

    public abstract short getSubscriptXSize();

    public abstract int getTypoDescender();

    public abstract int getTypoAscender();

    public abstract int getTypoLineGap();

    /**
     * Can throw XFEException, as can getPropertyCount further down, so code that counts properties
     * and then fetches them has to handle it on both calls.
     */
    public abstract FontPropertyInfo getPropertyInfo(int index)
        throws XFEException;

    /**
     * The same EncodingType type is what getGlyphID, getGlyphIdDict and the getOutlineFor methods
     * take.
     */
    public abstract List<EncodingType> getSupportedEncodings();

    /**
     * Declares no checked exception, unlike getGlyphID, which throws XFEException.
     */
    public abstract GlyphInfo getGlyphInfo(int glyphId);

    public abstract int getMaxSizeOfInstructions();

    public abstract short getAdvanceHeightMax();

    public abstract short getHorizontalAscent();

    public abstract short getHorizontalDescent();

    public abstract short getMinTopSideBearing();

    public abstract short getMinBottomSideBearing();

    public abstract short getXMaxExtent();

    public abstract short getYMaxExtent();

    public abstract String getVersion();

    public abstract double getItalicAngle();

    public abstract short getUnderlinePosition();

    public abstract short getUnderlineThickness();

    public abstract String getCopyrightNotice();

    public abstract String getDescription();

    public abstract String getFullFontName();

    public abstract String getPostscriptName();

    public abstract String getTrademark();

    public abstract String getUniqueFontIdentifier();

    public abstract String getCompatibleFullName();

    public abstract long getFixedPitch();

    public abstract short getStrikeoutPosition();

    public abstract short getStrikeoutSize();

    public abstract short getSuperscriptXOffset();

    public abstract short getSuperscriptXSize();

    public abstract short getSuperscriptYOffset();

    public abstract short getSuperscriptYSize();

    public abstract short getSubscriptXOffset();

    public abstract int getWinAscent();

    public abstract int getWinDescent();

    public abstract short getSubscriptYOffset();

    public abstract short getBBox_yMax();

    public abstract short getBBox_xMax();

    public abstract short getBBox_yMin();

    public abstract short getBBox_xMin();

    /**
     * Returns the bounding box as an int array, whereas the four single-edge getters above return
     * short.
     */
    public abstract int[] getBBox();

    public abstract int getFirstCharIndex();

    public abstract short getVerticalLineGap();

    public abstract String getSampleText();

    /**
     * A collection's fonts come back as ITrueTypeFont objects, either all at once or one by one
     * through getFontAtIndex.
     */
    public abstract List<ITrueTypeFont> getAllFonts();

    public abstract ITrueTypeFont getFontAtIndex(int index);

    public abstract String getPreferredFamily();

    public abstract String getPreferredSubFamily();

    public abstract short getVerticalAscent();

    public abstract short getVerticalDescent();

    public abstract String getGlyphName(int glyphId);

    public abstract int getGlyphID(int i, EncodingType encodingType)
        throws XFEException;

    /**
     * Each outline getter declares IOException as well as XFEException, so every call must handle
     * both.
     */
    public abstract GeneralPath getOutlineForGlyphID(int i, float f, int j, EncodingType encodingType)
        throws XFEException, IOException;

    public abstract GeneralPath getOutlineForCharcode(int i, float f, int j, EncodingType encodingType)
        throws XFEException, IOException;

    public abstract int getPropertyCount()
        throws XFEException;

    /**
     * Looks up by glyph name instead of number, with the same checked exceptions as the other
     * outline getters.
     */
    public abstract GeneralPath getOutlineForGlyphName(String glyphName, float f, int i, EncodingType encodingType)
        throws XFEException, IOException;

    /**
     * A TreeMap iterates its keys in ascending order, so walking the result visits entries sorted
     * by key.
     */
    public abstract TreeMap<Integer, Integer> getGlyphIdDict(EncodingType encodingType);

    public abstract int getMaxComponentElements();

    public abstract int getMaxComponentDepth();

    public abstract short getMinRightSideBearing();

    public abstract short getMinLeftSideBearing();

    public abstract short getVerticalCaretOffset();

    public abstract short getHorizontalCaretSlopeRise();

    public abstract int getMaxInstructionDefs();

    public abstract int getMaxStackElements();

    public abstract short getVerticalCaretSlopeRise();

    public abstract int getMaxFunctionDefs();

    public abstract short getHorizontalLineGap();

    public abstract short getVerticalCaretSlopeRun();

    public abstract int getMaxTwilightPoints();

    public abstract int getMaxZones();

    public abstract int getMaxStorage();

    public abstract int getKern(int i, int j);

    public abstract short getType();

    /**
     * Declares IOException, which callers must handle when releasing the font.
     */
    public abstract void close()
        throws IOException;
}

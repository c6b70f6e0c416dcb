/*
 * Declares header values, property access and glyph outlines reached by glyph index, charcode or
 * glyph name. Each outline call takes an em size, a cache id and an EncodingType and may throw
 * IOException or XFEException. Property data comes from getPropertyCount together with
 * getPropertyInfo(index).
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public interface IType1CIDKeyed {

	/**
	 * The two ArrayLists are passed in by the caller, and the result is an int.
	 */
	int getTwoArrLists(ArrayList<Float> fontMatrix, ArrayList<String> fDArrayFDSelect, String fDArrayOREncoding)
			throws IOException, XFEException;

	void close() throws IOException;

	int getPropertyCount() throws XFEException;

	FontPropertyInfo getPropertyInfo(int propertyIndex) throws XFEException;

	List<EncodingType> getSupportedEncodings();

	List<Double> getFontMatrix();

	String getVersion();

	String getNotice();

	String getFullName();

	String getFamilyName();

	String getWeight();

	Double getItalicAngle();

	Double getUnderlinePosition();

	Double getUnderlineThickness();

	Double getPaintType();

	Double getCharstringType();

	List<Double> getXUID();

	Double getUniqueID();

	Boolean isFixedPitch();

	Double getStrokeWidth();

	int[] getBBox();

	String getFontName();

	int getAscent();

	int getDescent();

	String getCopyright();

	int getUnits_per_em();

	int getNumberOfGlyphs();

	/**
	 * Declares no checked exception, unlike the IType1PFB form, which throws XFEException.
	 */
	boolean isGlyphAvailable(int glyphIndex, EncodingType encoding);

	String getGlyphName(int glyphIndex) throws IOException;

	GeneralPath getOutlineForGlyphID(int glyphIndex, float emSize, int fontCacheId, EncodingType encoding)
			throws IOException, XFEException;

	GeneralPath getOutlineForCharcode(int charcode, float emSize, int fontCacheId, EncodingType encoding)
			throws IOException, XFEException;

	GeneralPath getOutlineForGlyphName(String glyphName, float emSize, int fontCacheId, EncodingType encoding)
			throws IOException, XFEException;

	int getGlyphID(String glyphName) throws IOException;

	/**
	 * Because TreeMap sorts its keys, iterating the map visits glyph ids in ascending order.
	 */
	TreeMap<Integer, String> getGlyphIDNameMap() throws IOException;

}

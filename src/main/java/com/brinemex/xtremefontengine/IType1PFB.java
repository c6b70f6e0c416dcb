/*
 * Declares access to one font program's dictionary values, glyph lookup, outlines and an
 * embeddable byte stream. Glyphs are reached by index, charcode or name, and each outline method
 * takes an em size, a cache id and an EncodingType. Many single values are boxed (Integer, Double
 * or Boolean), and multi-value entries come back as Double[], so unboxing a null result throws
 * NullPointerException.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public interface IType1PFB {

	int getTwoArrLists(ArrayList<Float> fontMatrix, ArrayList<String> fDArrayFDSelect, String fDArrayOREncoding)
			throws IOException, XFEException;

	/**
	 * Unlike the CID-keyed form, this one may throw XFEException.
	 */
	boolean isGlyphAvailable(int glyphIndex, EncodingType encoding) throws XFEException;

	List<EncodingType> getSupportedEncodings();

	int getGlyphID(String glyphName) throws IOException;

	String getGlyphName(int glyphIndex) throws IOException, XFEException;

	String getGlyphNameForCharcode(int charCode) throws IOException, XFEException;

	GeneralPath getOutlineForCharcode(int charcode, float emSize, int fontCacheId, EncodingType encoding)
			throws IOException, XFEException;

	GeneralPath getOutlineForGlyphID(int glyphIndex, float emSize, int fontCacheId, EncodingType encoding)
			throws IOException, XFEException;

	GeneralPath getOutlineForGlyphName(String glyphName, float emSize, int fontCacheId, EncodingType encoding)
			throws IOException, XFEException;

	/**
	 * Selects the subset by glyph name, not by id, and returns all the bytes at once; the three
	 * stream lengths are separate long getters.
	 */
	byte[] getStreamforEmbedding(boolean includeMetrics, List<String> subsetGlyphNames) throws IOException, XFEException;

	long getEmbedStreamLength3();

	long getEmbedStreamLength2();

	long getEmbedStreamLength1();

	Boolean getFixedPitch();

	String getFontName();

	String getFamilyName();

	String getFullName();

	String getWeight();

	String getVersion();

	String getNotice();

	String getCopyright();

	Integer getPaintType();

	Integer getPassword();

	Integer getUniqueID();

	Integer getLenIV();

	Double getItalicAngle();

	Double getUnderlinePosition();

	Double getUnderlineThickness();

	Double getStrokeWidth();

	Boolean getForceBold();

	Boolean getRndStemUp();

	Double getBlueShift();

	Integer getBlueFuzz();

	Double getBlueScale();

	Integer getLanguageGroup();

	int[] getBBox();

	int getAscent();

	int getDescent();

	int getUnits_per_em();

	int getNumberOfGlyphs();

	/**
	 * Returns Double[] here, where IType1CIDKeyed returns List<Double>, so callers need different
	 * code for each.
	 */
	Double[] getFontMatrix();

	Double[] getStdHW();

	Double[] getStdVW();

	Double[] getStemSnapH();

	Double[] getStemSnapV();

	Double[] getFamilyBlues();

	Double[] getFamilyOtherBlues();

	Double[] getBlueValues();

	Double[] getOtherBlues();

	Double[] getMinFeature();

	void close() throws IOException;

	Integer getFontTypeForPFB();

	int getPropertyCount() throws XFEException;

	FontPropertyInfo getPropertyInfo(int propertyIndex) throws XFEException;

	TreeMap<Integer, String> getGlyphIDNameMap() throws IOException;

}

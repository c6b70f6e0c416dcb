/*
 * Extends IFont with Type 1 queries drawn from three sources named AFM, PFM and PFB. Each source
 * has a found flag, a file path and a property count with a matching info getter, and getPFM
 * returns the IType1PFM object itself. The outline, glyph-name and embed-length methods repeat the
 * IType1PFB signatures with the same checked exceptions.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public interface IType1Font extends IFont {

	long getEmbedStreamLength3();

	long getEmbedStreamLength2();

	long getEmbedStreamLength1();

	/**
	 * Returns a boxed Boolean, unlike isForceBold, which returns a primitive; unboxing a null
	 * result throws NullPointerException.
	 */
	Boolean getFixedPitch();

	String getFontName();

	String getFamilyName();

	String getFullName();

	String getCopyright();

	Double getItalicAngle();

	/**
	 * getBBox below also returns int[], so one font offers two box getters.
	 */
	int[] getFontBBox();

	int getAscent();

	int getDescent();

	List<EncodingType> getSupportedEncodings();

	String getGlyphName(int glyphIndex) throws IOException, XFEException;

	String getGlyphNameForCharcode(int charCode) throws IOException, XFEException;

	int getGlyphID(String glyphName) throws IOException;

	IType1PFM getPFM();

	int[] getBBox();

	int getUnits_per_em();

	GeneralPath getOutlineForCharcode(int charcode, float emSize, int fontCacheId, EncodingType encoding)
			throws IOException, XFEException;

	GeneralPath getOutlineForGlyphID(int glyphIndex, float emSize, int fontCacheId, EncodingType encoding)
			throws IOException, XFEException;

	GeneralPath getOutlineForGlyphName(String glyphName, float emSize, int fontCacheId, EncodingType encoding)
			throws IOException, XFEException;

	/**
	 * The per-source count and info getters declare no checked exception, unlike getPropertyCount
	 * and getPropertyInfo further down, which throw XFEException.
	 */
	int getAFMPropertyCount();

	FontPropertyInfo getAFMPropertyInfo(int propertyIndex);

	int getPFMPropertyCount();

	FontPropertyInfo getPFMPropertyInfo(int propertyIndex);

	int getPFBPropertyCount();

	FontPropertyInfo getPFBPropertyInfo(int propertyIndex);

	boolean isAFMFound();

	boolean isPFMFound();

	boolean isPFBFound();

	String getAFMFilePath();

	String getPFMFilePath();

	String getPFBFilePath();

	void close() throws IOException;

	int getTwoArrLists(ArrayList<Float> fontMatrix, ArrayList<String> fDArrayFDSelect, String fDArrayOREncoding)
			throws IOException, XFEException;

	int getPropertyCount() throws XFEException;

	FontPropertyInfo getPropertyInfo(int propertyIndex) throws XFEException;

	/**
	 * Gets a TreeMap containing glyphID-glyphName pairs.
	 * 
	 * @return a TreeMap containing glyphID-glyphName pairs.
	 * @throws IOException
	 */
	TreeMap<Integer, String> getGlyphIDNameMap() throws IOException;

	boolean isForceBold();

}

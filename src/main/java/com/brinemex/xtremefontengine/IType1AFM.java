/*
 * Declares only getters for font metrics, some font-wide and some keyed by a character name, a
 * charcode string or a glyph id. Every method of IType1AFMAttributes appears here too with the
 * same return type, plus per-character widths, vectors, composite data, track kerning and kern
 * pairs. No method declares a checked exception.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

public interface IType1AFM {

	/**
	 * Picks the width variant through an int argument, while the charcode-keyed getCharWidth_W*
	 * methods below each fix the variant in their names.
	 */
	int[] getCharWidth(String charName, int type);

	int[] getCharBounding(String charName);

	int getDirection();

	String[] getCompositeData(String charName);

	int getStdHW();

	int getStdVW();

	int getMappingScheme();

	String getEncodingScheme();

	int getEscChar();

	String getCharacterSet();

	/**
	 * Overloaded with getCharName(int): an int argument such as 65 binds to the glyph-id form, and
	 * a String such as "65" binds to this charcode form.
	 */
	String getCharName(String charcode);

	String getCharName(int glyphId);

	int getCharWidth_WX(String charcode);

	int getCharWidth_W0X(String charcode);

	int getCharWidth_W1X(String charcode);

	int getCharWidth_W1Y(String charcode);

	int getCharWidth_W0Y(String charcode);

	int[] getCharWidth_W(String charcode);

	int[] getCharWidth_W0(String charcode);

	int[] getCharWidth_W1(String charcode);

	int[] getFontBBox();

	int[] getVVector(String charcode);

	int getCharacters();

	String getVersion();

	String getNotice();

	String getFontName();

	String getFullName();

	String getFamilyName();

	String getWeight();

	Double getItalicAngle();

	float getCapHeight();

	boolean isBaseFont();

	boolean isFixedPitch();

	boolean isFixedV();

	int getCharWidth_WY(String charcode);

	float getXHeight();

	float getAscender();

	float getDescender();

	int[] getWeightVector();

	String[] getBlendDesignPositions();

	String[] getBlendAxisTypes();

	LinkedList<String> getBlendDesignMap();

	LinkedList<Double> getTrackKernData();

	/**
	 * Returns nested lists, so one pair of glyph names can yield several value groups.
	 */
	LinkedList<LinkedList<String>> getKernPairValue(String glyph1, String glyph2);

	int getUnderlinePosition();

	int getUnderlineThickness();

	int getCharIndex(String charName);

	int[] getCharWidth();

	int[] getVVector();

}

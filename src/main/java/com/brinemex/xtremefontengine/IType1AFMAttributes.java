/*
 * Declares only parameterless getters for font-wide values, each also in IType1AFM with the same
 * return type; because IType1AFM does not extend this interface, one class can satisfy both with a
 * single method each.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

public interface IType1AFMAttributes {

	int getDirection();

	String getCharacterSet();

	int getCharacters();

	String getVersion();

	String getNotice();

	String getFontName();

	String getFullName();

	String getFamilyName();

	String getWeight();

	Double getItalicAngle();

	float getCapHeight();

	int getStdVW();

	int getStdHW();

	int getMappingScheme();

	String getEncodingScheme();

	boolean isBaseFont();

	int[] getWeightVector();

	int[] getCharWidth();

	float getXHeight();

	float getAscender();

	float getDescender();

	int[] getVVector();

	boolean isFixedPitch();

	boolean isFixedV();

	String[] getBlendDesignPositions();

	String[] getBlendAxisTypes();

	LinkedList<String> getBlendDesignMap();

	int getUnderlinePosition();

	int getUnderlineThickness();

	int getEscChar();

	int[] getFontBBox();

}

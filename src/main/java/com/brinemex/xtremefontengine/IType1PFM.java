/*
 * Declares getters for a binary metrics record whose fields keep fixed Java widths of byte, short
 * or int, so signed ranges apply: a byte gives -128 to 127 and a short gives -32768 to 32767.
 * Character widths and kern data come back as raw Hashtables with wildcard types.
 */
package com.brinemex.xtremefontengine;

import java.util.Hashtable;

public interface IType1PFM {

	int getSize();

	int getReserved();

	String getWindowsName();

	String getCopyright();

	short getVersion();

	int getDevice();

	String getPostscriptName();

	short getLastChar();

	/**
	 * Java bytes are signed, so a code above 127 reads as negative; (getFirstChar() & 0xFF) gives
	 * 0 to 255 when the code is treated as unsigned.
	 */
	byte getFirstChar();

	short getVertRes();

	short getHorizRes();

	short getPointSize();

	byte getCharSet();

	short getPixWidth();

	short getPixHeight();

	byte getBreakChar();

	byte getDefaultChar();

	/**
	 * The wildcard types mean a caller must cast both keys and values.
	 */
	Hashtable<?, ?> getCharWidthTable();

	short getWidthBytes();

	byte getPitchAndFamily();

	int getFace();

	short getType();

	int getBitsPointer();

	int getBitsOffset();

	short getExternalLeading();

	short getWeight();

	byte getItalic();

	byte getUnderline();

	byte getStrikeOut();

	short getPoint();

	short getSubScript();

	short getSuperScript();

	short getMasterHeight();

	short getSlant();

	short getCapHeight();

	short getStrikeOutWidth();

	short getStrikeOutOffset();

	short getUnderlineOffset();

	short getUnderlineWidth();

	short getDoubleUpperUnderlineOffset();

	short getDoubleUpperUnderlineWidth();

	short getDoubleLowerUnderlineOffset();

	short getDoubleLowerUnderlineWidth();

	short getSuperScriptSize();

	short getSubScriptSize();

	short getMinScale();

	short getAvgWidth();

	short getMaxWidth();

	String getDeviceType();

	short getOrientation();

	short getMasterUnits();

	short getMinWidth();

	short getMaxScale();

	int getPropertyCount();

	/**
	 * Takes no index, unlike getPropertyInfo(int) in the other interfaces, even though
	 * getPropertyCount is declared beside it.
	 */
	FontPropertyInfo getPropertyInfo();

	short getSizeFields();

	int getExtentTable();

	int getOriginTable();

	int getExtMetricsOffset();

	short getExtTextMetricsSize();

	short getKernPairs();

	int getKernPairTable();

	Hashtable<?, ?> getKernTable();

	short getKernTracks();

	int getTrackKernTable();

	short getXHeight();

	short getLowerCaseAscent();

	int getAscent();

	short getLowerCaseDescent();

	short getInternalLeading();

	int getDriverInfo();
}

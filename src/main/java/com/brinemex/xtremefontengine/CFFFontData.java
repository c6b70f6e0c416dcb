package com.brinemex.xtremefontengine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of one font of a CFF font set: its dictionaries, encoding, charset,
 * char strings and subroutines.
 */
class CFFFontData {

	String fontname;

	Map<String, Object> topDict = new LinkedHashMap<String, Object>();

	Map<String, Object> privateDict = new LinkedHashMap<String, Object>();

	// the same values keyed by operator
	Map<IntArrayKey, Object> topValues = new LinkedHashMap<IntArrayKey, Object>();

	Map<IntArrayKey, Object> privateValues = new LinkedHashMap<IntArrayKey, Object>();

	EncodingTable encoding;

	SidNameTable charset;

	// glyph names in glyph id order
	List<String> glyphNames = new ArrayList<String>();

	Map<String, byte[]> charStringsDict = new LinkedHashMap<String, byte[]>();

	// the char strings in glyph id order
	OffsetBytesTable charStrings;

	OffsetBytesTable globalSubrs;

	OffsetBytesTable localSubrs;

	List<String> substitutedGlyphNames = new ArrayList<String>();

	public String getFontname() {
		return fontname;
	}

	public Map<String, Object> getTopDict() {
		return topDict;
	}

	public Map<String, Object> getPrivateDict() {
		return privateDict;
	}

	public EncodingTable getEncoding() {
		return encoding;
	}

	public SidNameTable getCharset() {
		return charset;
	}

	public Map<String, byte[]> getCharStringsDict() {
		return charStringsDict;
	}

	public OffsetBytesTable getGlobalSubrs() {
		return globalSubrs;
	}

	public OffsetBytesTable getLocalSubrs() {
		return localSubrs;
	}

	public List<String> getSubstitutedGlyphNames() {
		return substitutedGlyphNames;
	}
}

package com.brinemex.xtremefontengine;

import java.util.TreeMap;

/**
 * Cmap subtable storage class.
 * 
 */
final class CmapSubtable {
	CmapSubtable2 format2 = null;
	int platformId;
	int encodingId;
	int format;
	long offset;
	EncodingType encoding; 
	//cmap types supported
	CmapFormat0 format0 = null;
	CmapFormat4Subtable format4 = null;
	CmapSubtable3 format6 = null;
	TreeMap<Integer, Integer> characterCodeToGlyphId;
	public CmapSubtable3 getFormat6() {
		return format6;
	}
	public CmapFormat0 getFormat0() {
		return format0;
	}
	/**
	 * @return the encoding
	 */
	public EncodingType getEncoding() {
		return encoding;
	}
	
	
	public CmapFormat4Subtable getFormat4() {
		return format4;
	}
	CmapSubtable() {
		format2 = null;
		format4 = null;
		format6 = null;
		this.characterCodeToGlyphId = new TreeMap<Integer, Integer> ();
	}
	/**
	 * @param characterCodeToGlyphId the characterCodeToGlyphId to set
	 */
	public void setCharacterCodeToGlyphId(
			TreeMap<Integer, Integer> characterCodeToGlyphId) {
		this.characterCodeToGlyphId = characterCodeToGlyphId;
	}
	/**
	 * @param offset the offset to set
	 */
	public void setOffset(long offset) {
		this.offset = offset;
	}
	/**
	 * @param encodingID the encodingId to set
	 */
	public void setEncodingID(int encodingID) {
		this.encodingId = encodingID;
	}
	/**
	 * @return the offset
	 */
	public long getOffset() {
		return offset;
	}
	/**
	 * @param format the format to set
	 */
	public void setFormat(int format) {
		this.format = format;
	}
	/**
	 * @param encoding the encoding to set
	 */
	public void setEncoding(EncodingType encoding) {
		this.encoding = encoding;
	}
	/**
	 * @param format0 the format0 to set
	 */
	public void setFormat0(CmapFormat0 format0) {
		this.format0 = format0;
	}
	
	/**
	 * @param platformID the platformId to set
	 */
	public void setPlatformID(int platformID) {
		this.platformId = platformID;
	}
	/**
	 * Character code to glyph index mapping.
	 */
	public TreeMap<Integer, Integer> getCharacterCodeToGlyphId() {
		return characterCodeToGlyphId;
	}
	/**
	 * @param format2 the format2 to set
	 */
	public void setFormat2(CmapSubtable2 format2) {
		this.format2 = format2;
	}
	
	/**
	 * @return the format2
	 */
	public CmapSubtable2 getFormat2() {
		return format2;
	}
	/**
	 * @param format4 the format4 to set
	 */
	public void setFormat4(CmapFormat4Subtable format4) {
		this.format4 = format4;
	}
	/**
	 * @return the encodingId
	 */
	public int getEncodingID() {
		return encodingId;
	}
	/**
	 * @param format6 the format6 to set
	 */
	public void setFormat6(CmapSubtable3 format6) {
		this.format6 = format6;
	}
	/**
	 * @return the platformId
	 */
	public int getPlatformID() {
		return platformId;
	}
	/**
	 * @return the format
	 */
	public int getFormat() {
		return format;
	}
	
	
	
}

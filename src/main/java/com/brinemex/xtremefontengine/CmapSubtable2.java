/*
 * Holds the parsed parts of a cmap subtable in plain mutable fields: a key array, a list of
 * sub-header segments, a glyph index array, and the length, format and version values. Setters
 * store the given references without copying or checking them, and getters return those same
 * objects, so callers share the stored arrays and list.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class CmapSubtable2 {
	/**
	 * Starts as 256 zeros until setSubHeaderKeys replaces it with an array of any length.
	 */
	int[] subHeaderKeys = new int[256];
    List<CmapSegment> subHeaders = new LinkedList<CmapSegment>();
    /**
     * Null until setGlyphIndexArray is called.
     */
    int[] glyphIndexArray;
    int tableLength;
    int tableFormat;
    int tableVersion;


    public CmapSubtable2() {}

    public void setSubHeaders(List<CmapSegment> subHeaders) {
        this.subHeaders = subHeaders;
    }

    public int getVersion() {
        return tableVersion;
    }

    public int getFormat() {
        return tableFormat;
    }

    public void setGlyphIndexArray(int[] glyphIndexArray) {
        this.glyphIndexArray = glyphIndexArray;
    }

    public void setSubHeaderKeys(int[] subHeaderKeys) {
        this.subHeaderKeys = subHeaderKeys;
    }

    public int[] getSubHeaderKeys() {
        return subHeaderKeys;
    }

    public void setFormat(int format) {
        this.tableFormat = format;
    }

    public void setLength(int length) {
        this.tableLength = length;
    }

    public int[] getGlyphIndexArray() {
        return glyphIndexArray;
    }

    public List<CmapSegment> getSubHeaders() {
        return subHeaders;
    }

    public int getLength() {
        return tableLength;
    }

    public void setVersion(int version) {
        this.tableVersion = version;
    }
}

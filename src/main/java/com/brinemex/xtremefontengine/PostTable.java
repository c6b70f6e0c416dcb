/*
 * Plain value holder: each field has a matching getter and setter that only read or write it, with
 * no checks and no derived values. The fields are package-private, so code in the same package can
 * also set them directly.
 */
package com.brinemex.xtremefontengine;

final class PostTable {

    float format;
    float italicAngle;
    /**
     * Signed 16-bit value; negative numbers are kept as given.
     */
    short underlinePosition;
    short underlineThickness;
    /**
     * Declared long, so an unsigned 32-bit value stays non-negative here; the same holds for the
     * four memory fields below.
     */
    long fixedPitch;
    long minMemType42;
    long maxMemType42;
    long minMemType1;
    long maxMemType1;
    /**
     * No method here checks this count against the length of glyphNameIndex or glyphNames.
     */
    int numOfGlyphs;
    int[] glyphNameIndex;
    String[] glyphNames;

    public void setItalicAngle(float italicAngle) {
        this.italicAngle = italicAngle;
    }

    public void setMaxMemType1(long maxMemType1) {
        this.maxMemType1 = maxMemType1;
    }

    public void setFormat(float format) {
        this.format = format;
    }

    public long getMaxMemType42() {
        return maxMemType42;
    }

    public long getMinMemType1() {
        return minMemType1;
    }

    public int[] getGlyphNameIndex() {
        return glyphNameIndex;
    }

    public void setFixedPitch(long fixedPitch) {
        this.fixedPitch = fixedPitch;
    }

    public void setUnderlineThickness(short underlineThickness) {
        this.underlineThickness = underlineThickness;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to it are seen through
     * getGlyphNameIndex.
     */
    public void setGlyphNameIndex(int[] glyphNameIndex) {
        this.glyphNameIndex = glyphNameIndex;
    }

    public int getNumOfGlyphs() {
        return numOfGlyphs;
    }

    public void setNumOfGlyphs(int numOfGlyphs) {
        this.numOfGlyphs = numOfGlyphs;
    }

    public long getFixedPitch() {
        return fixedPitch;
    }

    public String[] getGlyphNames() {
        return glyphNames;
    }

    public void setMinMemType42(long minMemType42) {
        this.minMemType42 = minMemType42;
    }

    /**
     * Like setGlyphNameIndex, keeps the passed array by reference and accepts null.
     */
    public void setGlyphNames(String[] glyphNames) {
        this.glyphNames = glyphNames;
    }

    public void setUnderlinePosition(short underlinePosition) {
        this.underlinePosition = underlinePosition;
    }

    public float getFormat() {
        return format;
    }

    public short getUnderlineThickness() {
        return underlineThickness;
    }

    public float getItalicAngle() {
        return italicAngle;
    }

    public long getMaxMemType1() {
        return maxMemType1;
    }

    public void setMinMemType1(long minMemType1) {
        this.minMemType1 = minMemType1;
    }

    public short getUnderlinePosition() {
        return underlinePosition;
    }

    public long getMinMemType42() {
        return minMemType42;
    }

    public void setMaxMemType42(long maxMemType42) {
        this.maxMemType42 = maxMemType42;
    }
    
}

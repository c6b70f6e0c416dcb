/*
 * Wraps a single FontFace and hands every call straight to it with its arguments unchanged,
 * returning its results and letting its FontException or IOException propagate. Metric getters
 * report the wrapped face's ascent, descent, bounding box, resolution and names. Shape builders
 * turn a character, glyph index, glyph name, string or string array at a given size into an AWT
 * Shape. createFont loads font data from a byte array. The facade adds no state or checks of its
 * own.
 */
package com.brinemex.documents.pdf;

import java.awt.Shape;
import java.io.IOException;

/**
 * Forwards every call to one FontFace. The shape builders, setFontSize and dispose
 * are synchronized on this facade, so no two of them run at once through the same facade. The
 * metric getters and createFont take no lock.
 */
class FontFacade {
    /**
     * Set by the constructor and never reassigned, so every call through one facade reaches the
     * same FontFace. Two facades over the same FontFace hold different locks, so their
     * synchronized calls can still overlap on that face.
     */
    private FontFace fontProcessor;

    public FontFacade(FontFace fontProcessorStrategy) {
        fontProcessor = fontProcessorStrategy;
    }

    public int getBbox_y_min() {
        return fontProcessor.getBbox_y_min();
    }

    public long getYRes() {
        return fontProcessor.getYRes();
    }

    public short getUnderscore_position() {
        return fontProcessor.getUnderscore_position();
    }

    public int getBbox_x_min() {
        return fontProcessor.getBbox_x_min();
    }

    public long getXRes() {
        return fontProcessor.getXRes();
    }

    public boolean isVertical_direction() {
        return fontProcessor.isVertical_direction();
    }

    public short getAscent() {
        return fontProcessor.getAscent();
    }

    public int getEncoding() {
        return fontProcessor.getEncoding();
    }

    /**
     * Every shape builder takes its own size argument and forwards it as given; the facade does
     * not substitute the value last passed to setFontSize.
     */
    public synchronized Shape getShapeForChar(double fontSize, char charCode, boolean isANSI)
            throws FontException {
        return fontProcessor.getShapeForChar(fontSize, charCode, isANSI);
    }

    public synchronized Shape getShapeForGlyphIndex(double fontSize, long glyph_index, boolean isANSI)
            throws FontException {
        return fontProcessor.getShapeForGlyphIndex(fontSize, glyph_index, isANSI);
    }

    public String getPostscript_name() {
        return fontProcessor.getPostscript_name();
    }

    public synchronized void setFontSize(double fontSize) throws FontException {
        fontProcessor.setFontSize(fontSize);
    }

    public synchronized Shape getShapeForIdentityH_Text(double fontSize, String text, boolean isKerning,
            boolean isANSI, float charWidthForCharCodeZero) throws FontException {
        return fontProcessor.getShapeForIdentityH_Text(fontSize, text, isKerning, isANSI,
                charWidthForCharCodeZero);
    }

    /**
     * Reads without the lock, so it can run while setFontSize is in progress on another thread.
     */
    public double getFontSize() {
        return fontProcessor.getFontSize();
    }

    /**
     * The lock means dispose cannot start while a shape call through this facade is still running,
     * and no shape call can start until dispose returns.
     */
    public synchronized void dispose() throws IOException {
        fontProcessor.dispose();
    }

    public synchronized Shape getShapeForStringArray(double fontSize, String[] texts, boolean isKerning,
            boolean isANSI) throws FontException {
        return fontProcessor.getShapeForStringArray(fontSize, texts, isKerning, isANSI);
    }

    public int getBbox_x_max() {
        return fontProcessor.getBbox_x_max();
    }

    public float getCap_height() {
        return fontProcessor.getCap_height();
    }

    public int getUnits_per_em() {
        return fontProcessor.getUnits_per_em();
    }

    public int getErrorCode() {
        return fontProcessor.getErrorCode();
    }

    public short getUnderscore_size() {
        return fontProcessor.getUnderscore_size();
    }

    public String getFamily_name() {
        return fontProcessor.getFamily_name();
    }

    public String getName() {
        return fontProcessor.getName();
    }

    public boolean isFontAttributesLoaded() {
        return fontProcessor.isFontAttributesLoaded();
    }

    /**
     * Unlike the other shape calls, this one declares no FontException, so a failure inside
     * FontFace can reach the caller only as an unchecked exception.
     */
    public synchronized int getContoursCountForChar(double fontSize, char c, boolean isKerning,
            boolean isANSI) {
        return fontProcessor.getContoursCountForChar(fontSize, c, isKerning, isANSI);
    }

    public synchronized Shape getShapeForText(double fontSize, String text, boolean isKerning,
            boolean isANSI) throws FontException {
        return fontProcessor.getShapeForText(fontSize, text, isKerning, isANSI);
    }

    public float getStem_v() {
        return fontProcessor.getStem_v();
    }

    public synchronized Shape getShapeForGlyphName(double fontSize, String glyphName, boolean isANSI)
            throws FontException {
        return fontProcessor.getShapeForGlyphName(fontSize, glyphName, isANSI);
    }

    public short getLeading() {
        return fontProcessor.getLeading();
    }

    public int getBbox_y_max() {
        return fontProcessor.getBbox_y_max();
    }

    public short getDescent() {
        return fontProcessor.getDescent();
    }

    /**
     * Font bytes, point size, horizontal and vertical resolution and encoding go straight to
     * FontFace. Without the lock, this call is not kept apart from shape building on another
     * thread.
     */
    public void createFont(String FontBaseName, byte[] memory, double pntSize, long xDpi, long yDpi, int encoding)
            throws FontException {
        fontProcessor.createFont(FontBaseName, memory, pntSize, xDpi, yDpi, encoding);
    }

    public String getStyle_name() {
        return fontProcessor.getStyle_name();
    }

    public float getX_height() {
        return fontProcessor.getX_height();
    }
}

/*
 * Adapts a font loaded by the glyph font engine to the PDF font interface and produces outline
 * shapes for char codes, glyph names and glyph indices. createFont must run first: it loads the
 * font bytes into fontHandle, keeps the resolution and size, and picks the encodingType that each
 * engine outline lookup receives. Most methods that call the engine rethrow any failure as a
 * PDFMessageException carrying the original message. Most metric getters return fixed zero, false
 * or null values; only units per em, ascent and descent come from the loaded font.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.enums.FontStyle;
import com.brinemex.xtremefontengine.EncodingType;
import com.brinemex.xtremefontengine.FontFactory;
import com.brinemex.xtremefontengine.IFont;
import com.brinemex.xtremefontengine.XFEException;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;

class GlyphFontWrapper implements PDFFont2 {
    /**
     * Engine font set by createFont; it stays null until then, so getters such as getUnits_per_em
     * or getAscent throw NullPointerException if called earlier.
     */
    IFont fontHandle;
    String baseName;

    GlyphFontWrapper() {
    }

    @Override
    public void createFont(String pdfFontName, byte font[], double fontSize, long xRes, long yRes, int encoding)
            throws AbstractPDFException {

        try {
            this.baseName = pdfFontName;
            this.fontHandle = FontFactory.load(font);
            this.xResolution = (int) xRes;
            this.fontSize = (float) fontSize;

            // Encoding codes map 1 to Unicode BMP, 0 to none, 2 to Macintosh Roman and 3 to
            // Microsoft Symbol; any other code leaves encodingType as it was before the call.
            if (encoding == 1) {
                encodingType = EncodingType.Microsoft_Unicode_BMPonly;
            } else if (encoding == 0) {
                encodingType = EncodingType.None;
            } else if (encoding == 0) {
                encodingType = EncodingType.None;
            } else if (encoding == 2) {
                encodingType = EncodingType.Macintosh_Roman;
            } else if (encoding == 3) {
                encodingType = EncodingType.Microsoft_Symbol;
            }

            // With any encoding other than None, the loaded font must report that encoding as
            // supported, or creation fails.
            if (encodingType != EncodingType.None) {
                if (!fontHandle.getSupportedEncodings().contains(encodingType)) {
                    throw new PDFMessageException(PDFRect.unscramble(""));
                }
            }
        } catch (Exception ex) {
            // The PDFMessageException raised by the encoding check is also caught here and
            // rethrown with the same message.
            throw new PDFMessageException(ex.getMessage());
        }
    }

    /**
     * Returns the outline of the first entry of the specified string array at the
     * given font size, or null if the array is empty.
     */
    @Override
    public Shape getShapeForStringArray(double fontSize, String[] text, boolean issubset, boolean useTrueType)
            throws AbstractPDFException {

        this.fontSize = (float) fontSize;

        for (int i = 0; i < text.length; i++) {
            try {
                // An entry longer than one character that starts with the prefix is looked up as a
                // glyph name without its first character. A one-character entry is always treated
                // as a char code. An empty entry makes charAt throw, which reaches the caller as a
                // PDFMessageException.
                if (text[i].length() > 1 && text[i].startsWith(PDFRect.unscramble(""))) {
                    return fontHandle.getOutlineForGlyphName(text[i].substring(1), this.fontSize, (int) xResolution,
                            encodingType);
                } else {
                    return fontHandle.getOutlineForCharcode((char) text[i].charAt(0), this.fontSize,
                            (int) xResolution, encodingType);
                }
            } catch (Exception ex) {
                throw new PDFMessageException(ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Not supported by this font; always returns null.
     */
    @Override
    public Shape getShapeForText(double fontSize, String text, boolean issubset, boolean useTrueType)
            throws AbstractPDFException {
        return null;
    }

    /**
     * Not supported by this font; always returns null.
     */
    @Override
    public Shape getShapeForIdentityH_Text(double fontSize, String text, boolean issubset,
            boolean useTrueType, float firstCharacterWidth) throws AbstractPDFException {
        return null;
    }

    /**
     * Return a Shape object for the specified glyph and font-size.
     */
    @Override
    public Shape getShapeForGlyphName(double fontSize, String glyphName, boolean useTrueType)
            throws AbstractPDFException {
        String name = glyphName;
        try {
            return fontHandle.getOutlineForGlyphName(name, (float) fontSize, (int) xResolution, encodingType);
        } catch (Exception ex) {
            throw new PDFMessageException(ex.getMessage());
        }
    }

    /**
     * Return a Shape object for the specified char and font-size.
     */
    @Override
    public Shape getShapeForChar(double fontSize, char character, boolean useTrueType) throws AbstractPDFException {
        try {
            Shape _shape = fontHandle.getOutlineForCharcode(character, (float) fontSize, (int) xResolution,
                    encodingType);
            // A found outline, a space or an unencoded font returns the first result as is; e.g. a
            // null outline for 'A' under Macintosh_Roman falls through to a retry with no
            // encoding.
            if (_shape != null || character == ' ' || encodingType == EncodingType.None)
                return _shape;
            else {
                _shape = fontHandle.getOutlineForCharcode((char) character, (float) fontSize, (int) xResolution,
                        EncodingType.None);
                if (_shape != null) {
                    // An unencoded outline with the same bounds as the reference glyph is treated as missing
                    Shape referenceShape = getShapeForGlyphName((float) fontSize, FontStyle.decodeString(""), false);
                    if (referenceShape != null) {
                        if (referenceShape.getBounds().equals(_shape.getBounds()))
                            _shape = null;
                    }
                    return _shape;
                }
                return null;
            }
        } catch (Exception ex) {
            throw new PDFMessageException(ex.getMessage());
        }
    }

    @Override
    public Shape getShapeForGlyphIndex(double fontSize, long glyphIndex, boolean useTrueType)
            throws AbstractPDFException {
        try {
            // The long index is narrowed to int, so an index beyond the int range wraps before it
            // reaches the engine.
            return fontHandle.getOutlineForGlyphID((int) glyphIndex, (float) fontSize, (int) xResolution, encodingType);

        } catch (Exception ex) {
            throw new PDFMessageException(ex.getMessage());
        }
    }

    /**
     * Counts every segment the path iterator visits, moves and closes included, so a square drawn
     * as one move, three lines and a close gives 5; a null outline or an XFEException gives 0.
     * Calls on one instance run one at a time.
     */
    @Override
    public synchronized int getContoursCountForChar(double fontSize, char c, boolean issubset, boolean useTrueType) {
        GeneralPath s = new GeneralPath();
        PathIterator i = null;
        try {
            s = fontHandle.getOutlineForCharcode(c, (float) fontSize, (int) xResolution, encodingType);
        } catch (IOException ex) {
        } catch (XFEException e) {
            return 0;
        }
        if (s == null)
            return 0;
        i = s.getPathIterator(null);
        int n = 0;
        while (!i.isDone()) {
            i.next();
            n++;
        }
        return n;

    }

    @Override
    public void dispose() throws IOException {
        // Closes the engine font that every outline lookup and metric getter here relies on, so
        // this belongs after the last use of the wrapper.
        this.fontHandle.close();
    }

    @Override
    public String getFamily_name() {
        return null;
    }

    @Override
    public String getStyle_name() {
        return null;
    }

    @Override
    public String getPostscript_name() {
        return null;
    }

    @Override
    public int getUnits_per_em() {
        return this.fontHandle.getUnits_per_em();
    }

    @Override
    public float getX_height() {
        return 0;
    }

    @Override
    public float getCap_height() {
        return 0;
    }

    @Override
    public float getStem_v() {
        return 0;
    }

    @Override
    public short getAscent() {
        // The engine ascent is cast to short, so a value outside the short range is truncated.
        return (short) this.fontHandle.getAscent();
    }

    @Override
    public short getDescent() {
        return (short) this.fontHandle.getDescent();
    }

    @Override
    public short getLeading() {
        return 0;
    }

    @Override
    public int getBbox_x_min() {
        return 0;
    }

    @Override
    public int getBbox_y_min() {
        return 0;
    }

    @Override
    public int getBbox_x_max() {
        return 0;
    }

    @Override
    public int getBbox_y_max() {
        return 0;
    }

    @Override
    public short getUnderscore_size() {
        return 0;
    }

    @Override
    public short getUnderscore_position() {
        return 0;
    }

    @Override
    public boolean isVertical_direction() {
        return false;
    }

    @Override
    public boolean isFontAttributesLoaded() {
        return false;
    }

    @Override
    public double getFontSize() {
        return 0;
    }

    @Override
    public long getXRes() {
        return 0L;
    }

    @Override
    public long getYRes() {
        return 0L;
    }

    @Override
    public int getEncoding() {
        return 0;
    }

    /**
     * Written by createFont and setFontSize; among the shape methods only getShapeForStringArray
     * reads it, and only after overwriting it with its own argument.
     */
    float fontSize;
    /**
     * Truncated from the long xRes in createFont and passed to each engine outline lookup; the y
     * resolution is not kept.
     */
    int xResolution;

    @Override
    public void setFontSize(double fontSize) throws AbstractPDFException {
        this.fontSize = (float) fontSize;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * Chosen in createFont from the encoding code; on a fresh instance it stays null if the code
     * is not one of the four mapped values.
     */
    EncodingType encodingType;
}

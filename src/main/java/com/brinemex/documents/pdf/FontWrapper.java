/*
 * Adapts an IFont, loaded from font bytes by FontFactory, to the FontFace interface. createFont
 * must run first. It loads the font and stores the size, x resolution and encoding type that later
 * outline lookups pass to it. The outline lookups and the font-backed metrics all dereference the
 * font field that createFont sets. Outline methods ask the font for a glyph shape by glyph ID,
 * glyph name or character code, and wrap any exception in a PDFErrorMessage that keeps only the
 * original message. Only units per em, ascent and descent come from the font; the other name,
 * metric and flag getters return fixed null, zero or false values.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.enums.FontStyle;
import com.brinemex.documents.olessroot.DirectoryEntry;
import com.brinemex.xtremefontengine.EncodingType;
import com.brinemex.xtremefontengine.FontFactory;
import com.brinemex.xtremefontengine.IFont;
import com.brinemex.xtremefontengine.XFEException;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;

class FontWrapper implements FontFace {
    
    IFont font;
    float fontSize;
    String fontBaseName;
    EncodingType encodingType;
    int xResolution ;

    /**
     * Only xRes is kept, narrowed to int, and it is the resolution passed to every outline lookup.
     */
    public void createFont(String FontBaseName, byte[] memory, double size, 
            long xRes, long YRes, int encoding)
            throws FontException {
        try {
            this.fontBaseName = FontBaseName;
            font = FontFactory.load(memory);
            this.xResolution = (int) xRes;
            this.fontSize = (float)size;
            // Maps the numeric encoding to an EncodingType: 1 to Unicode BMP, 0 to none, 2 to Mac
            // Roman and 3 to Symbol; any other value leaves encodingType as it was before the
            // call.
            if (encoding == 1)
                this.encodingType = EncodingType.Microsoft_Unicode_BMPonly;
            else if (encoding == 0)
                this.encodingType = EncodingType.None;
            else if (encoding == 0)
                this.encodingType = EncodingType.None;
            else if (encoding == 2)
                this.encodingType = EncodingType.Macintosh_Roman;
            else if (encoding == 3)
                this.encodingType = EncodingType.Microsoft_Symbol;
            // A non-None encoding must appear in the font's supported encodings; otherwise a
            // PDFErrorMessage is thrown, which the catch below rewraps like any load failure.
            if (this.encodingType!=EncodingType.None){
            if (!this.font.getSupportedEncodings()
                                           .contains(this.encodingType))
                throw new PDFErrorMessage(FontStyle.decodeString(""));
            }
            } catch (Exception e) {
                // Every failure, including the load itself, reaches the caller as a
                // PDFErrorMessage holding only the message text.
                throw new PDFErrorMessage(e.getMessage());
            }
    }
    
    /**
     * Closes the loaded font, so call it only after createFont and once no more outlines are
     * needed.
     */
    public void dispose() throws IOException {
        this.font.close();
    }

    public String getPostscript_name() {
        return null;
    }

    public String getName() {
        return null;
    }

    public String getStyle_name() {
        return null;
    }

    public String getFamily_name() {
        return null;
    }

    public int getUnits_per_em() {
        return this.font.getUnits_per_em();
    }

    /**
     * Ascent and descent are narrowed to short, so values outside the short range wrap around.
     */
    public short getAscent() {
            return (short) this.font.getAscent();
    }

    public short getDescent() {        
            return (short) this.font.getDescent();
    }

    public short getLeading() {
        return 0;
    }

    public short getUnderscore_position() {
        return 0;
    }

    public short getUnderscore_size() {
        return 0;
    }

    public int getBbox_x_min() {
        return 0;
    }

    public int getBbox_y_min() {
        return 0;
    }

    public int getBbox_x_max() {
        return 0;
    }

    public int getBbox_y_max() {
        return 0;
    }

    public int getEncoding() {
        return 0;
    }

    public boolean isFontAttributesLoaded() {
        return false;
    }

    public float getStem_v() {
        return 0;
    }

    public float getX_height() {
        return 0;
    }

    public float getCap_height() {
        return 0;
    }

    public boolean isVertical_direction() {
        return false;
    }

    public int getErrorCode() {
        return 0;
    }

    public long getXRes() {
        return 0;
    }

    public long getYRes() {
        return 0;
    }

    public double getFontSize() {
        return 0;
    }

    /**
     * The stored size is read only by getShapeForStringArray, which first overwrites it with its
     * own argument; the other shape methods take their size from their parameter.
     */
    public void setFontSize(double d) throws FontException {
        this.fontSize = (float)d;
    }

    public Shape getShapeForGlyphIndex(double fontSize, long glyphIndex, boolean isANSI) 
            throws FontException {
        try {
        // The glyph index is narrowed to int before the lookup, which uses the stored resolution
        // and encoding.
        return this.font.getOutlineForGlyphID((int) glyphIndex,
                                              (float) fontSize, this.xResolution,
                                   this.encodingType);
        } catch (Exception e) {
            throw new PDFErrorMessage(e.getMessage());
        }
    }

    /**
     * An empty array skips the loop and returns null.
     */
    public Shape getShapeForStringArray(double fontSize, String[] szChars, boolean isKerning, boolean isANSI) 
            throws FontException {
        this.fontSize = (float)fontSize;
        // Only the first entry is converted.
        for (int i = 0; i < szChars.length; i++) {
            try {
                // An entry longer than one character that starts with the DirectoryEntry prefix is
                // treated as a glyph name, looked up with its first character removed; an empty
                // entry fails at charAt(0) and surfaces as a PDFErrorMessage.
                if (szChars[i].length()>1 && szChars[i].startsWith(DirectoryEntry.decodeString(""))) {
                    /* Use getOutlineForGlyphName method */
                    return this.font.getOutlineForGlyphName(szChars[i].substring(1),
                        this.fontSize, this.xResolution,
                        this.encodingType);
                }
                /* Use getOutlineForCharcode method. */
                return this.font.getOutlineForCharcode(szChars[i].charAt(0),
                                             this.fontSize,
                                             this.xResolution,
                                             this.encodingType);
            } catch (Exception e) {
                throw new PDFErrorMessage(e.getMessage());
            } 
        }
        return null;
    }

    public Shape getShapeForText(double fontSize, String szChars, boolean isKerning, boolean isANSI) 
            throws FontException {
        return null;
    }

    public Shape getShapeForChar(double fontSize, char szChar, boolean isANSI) 
                                 throws FontException {
        try {
        Shape shape;
        shape = this.font.getOutlineForCharcode(szChar,
                    (float) fontSize,
                    this.xResolution,
                    this.encodingType);

        // A space, or a font with no encoding, keeps the null first result; only other characters
        // are retried with EncodingType.None.
        if (shape == null && szChar != ' ' &&
            this.encodingType != EncodingType.None) {
            // Retry without an encoding; drop the result if it has the same bounds as the named glyph's outline
            shape = this.font.getOutlineForCharcode(szChar,
                        (float) fontSize,
                        this.xResolution,
                        EncodingType.None);

            if (shape != null) {
                // bemalaiError is the outline of the glyph named by the FontStyle.decodeString
                // value; a failure in this lookup is rewrapped by the catch below.
                Shape bemalaiError = getShapeForGlyphName((float) fontSize, FontStyle.decodeString(""), false);
                if (bemalaiError != null && bemalaiError.getBounds().equals(shape.getBounds())) {
                    shape = null;
                }
            } else {
                // When the retry also returns null, null is returned without the bounds
                // comparison.
                return null;
            }
        }
        return shape;
        } catch (Exception e) {
            throw new PDFErrorMessage(e.getMessage());
        } 
    }

    public Shape getShapeForIdentityH_Text(double fontSize, String szText, boolean isKerning, boolean isANSI,
                                           float charWidthForCharCodeZero) throws FontException {
        return null;
    }

    /**
     * Counts every segment the outline's PathIterator yields, not just closed contours: an outline
     * made of moveTo, two lineTo and closePath gives 4. An IOException leaves the empty path, and
     * an XFEException or a null outline returns early, so each of these gives 0; other runtime
     * exceptions still propagate.
     */
    public synchronized int getContoursCountForChar(double fontSize, char szChar, boolean isKerning, boolean isANSI) {
        GeneralPath shape = new GeneralPath();
        PathIterator contours = null;
        try {
            shape = this.font.getOutlineForCharcode(szChar,
                        (float) fontSize,
                        this.xResolution,
                        this.encodingType);
        } catch(IOException ex) {
            // keep the empty path
        } catch( XFEException xfe ){
            return 0;
        }
        if (shape == null)
            return 0;
        contours = shape.getPathIterator(null);
        int total = 0;
        while (!contours.isDone()) {
            contours.next();
            total++;
        }
        return total;
    }

    /**
     * Used by getShapeForChar for its bounds comparison, with the stored x resolution and
     * encoding.
     */
    public Shape getShapeForGlyphName(double fontSize, String szGlyphName, boolean isANSI) 
                    throws FontException {
        try {
        return this.font.getOutlineForGlyphName(szGlyphName, (float) fontSize, 
                                     this.xResolution, this.encodingType);
        } catch (Exception e) {
            throw new PDFErrorMessage(e.getMessage());
        }
    }
}

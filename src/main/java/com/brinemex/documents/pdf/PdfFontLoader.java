/*
 * Builds a renderable font object for one PDF font resource. The constructor keeps the font
 * dictionary, or a synthetic Helvetica Type1 dictionary when none is usable. createViewerFont then
 * runs a fixed chain of loaders that fill instance fields from the dictionary, its descendant CID
 * font, its descriptor and any embedded program. A subtype dispatch then either maps the name to
 * an installed AWT font, with an optional rendering-settings listener, or wraps the parsed
 * program, and stores the result in viewerFont. Encoding streams are decoded in place by the
 * filter helpers, and every reference is resolved through getObject.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.RenderingSettings;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.pdf.filters.PDFAscii85Filter;
import com.brinemex.documents.pdf.filters.PDFAsciiHexFilter;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.filters.PDFFlateFilter;
import com.brinemex.documents.pdf.filters.PDFLZWDecoder;
import com.brinemex.documents.pdf.filters.PDFRunLengthFilter;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * One loader handles one font resource; its fields are scratch state written by the load* methods
 * and read by later steps, so an instance is meant for a single createViewerFont call.
 */
class PdfFontLoader {
    static final int PLAIN_STYLE = Font.PLAIN;
    String baseFontName;
    float fontSize;
    /**
     * Decoded body of an Encoding stream (a CMap); loadType0Font hands it to the CID handler and
     * switches on CMap-object mode only when it is non-null.
     */
    ByteBuffer encodingStreamBuffer;
    String cmapName;
    double bboxHeight;
    String descendantSubtype;
    int styleFlags;
    boolean italic;
    static final int SYMBOLIC_FLAG = 4;
    /**
     * Raw Differences array entries (integers and glyph names); getDifferencesEncodingMap turns
     * them into a code-to-name map.
     */
    ArrayList differencesList;
    PDFDict fontDescriptor;
    /**
     * The result object; stays null until one of the loadXxxFont builders runs in loadByType.
     */
    FontEncodingBase viewerFont;
    boolean hasDifferences;
    PDFPage page;
    PDFDict cidSystemInfo;
    static final int ITALIC_STYLE = Font.ITALIC;
    PDFDict fontDict;
    String[] availableFontNames;
    /**
     * Two numbers from an optional descendant-font array, copied to the viewer font's glyphWidths
     * field.
     */
    float[] verticalDefaults;
    static final int TYPE3_MARKER = 3;
    boolean bold;
    PDFName fontSubtype;
    /**
     * Builder that produced viewerFont: 0 fallback, 1 Type1 (also TrueType names routed to the
     * Type1 path), 2 TrueType, 3 Type3 (TYPE3_MARKER), 4 Type0.
     */
    int fontKind;
    /**
     * Encoding code: 7 none or unset, 1 WinAnsiEncoding, 2 to 5 other recognised names, 6 CMap
     * stream or an unrecognised encoding object; loadEmbeddedFontProgram may rewrite it to 3.
     */
    int encodingType;
    boolean symbolic;
    int resolutionDpi;
    /**
     * Parsed embedded font program; when non-null the builders wrap it instead of mapping the font
     * name to an installed AWT font.
     */
    FontFacade processedFont;
    /**
     * CID to three-float entries read from a descendant-font array in loadCidFontInfo;
     * createViewerFont hands a shallow clone to the viewer font.
     */
    HashMap cidWidthMap;
    int defaultCidWidth;
    static final int BOLD_STYLE = Font.BOLD;
    /**
     * Holds either a String (a name value) or a ByteBuffer (a decoded stream) read from the CMap
     * stream dictionary, so readers must check its type.
     */
    Object cidToGidMap;
    int firstCharCode;
    static final int FILTER_ASCII_HEX = 5;
    // highest CID value a CIDFont can address
    private static final int MAX_CID = 0xFFFF;
    ByteBuffer toUnicodeBuffer;
    String encodingName;
    int lastCharCode;
    Font awtFont;
    /**
     * Set when an embedded TrueType program is created with encoding 1; the TrueType builder
     * copies it to useStandardGlyphNames.
     */
    boolean winAnsiTrueType;
    boolean embedded;
    /**
     * Integer read from the CMap stream dictionary, or 1 when a recognised name selects encoding
     * type 5; passed to setWritingMode for Type0 fonts.
     */
    int encodingFlag;
    ByteBuffer cidFontFileBuffer;
    /**
     * Boxed so that an absent MissingWidth stays null; createViewerFont turns null into 0.
     */
    Integer missingWidth;
    /**
     * -1 means no Flags entry was read; loadFontDescriptor derives symbolic and serif only when it
     * differs from -1.
     */
    int fontFlags;
    float ascent;
    float descent;
    boolean subset;
    boolean serif;
    String resourceName;
    /**
     * Per-code widths starting at FirstChar; filled from Widths, replaced by CID widths, or by a
     * standard table when still null at build time.
     */
    float[] glyphWidths = null;
    /**
     * Reads Ascent, Descent, FontBBox, MissingWidth and Flags from whichever descriptor is
     * current; it runs after loadCidFontInfo, which may have replaced fontDescriptor with the
     * descendant font's descriptor.
     */
    private void loadFontDescriptor() throws IOException, PDFException {
        if (this.fontDescriptor != null) {
            PDFObject ascentObj = 
                (PDFObject)this.fontDescriptor.map.get(new PDFName("Ascent"));
            ascentObj = getObject(ascentObj);
            if (ascentObj instanceof PDFNumber)
                this.ascent = ((PDFNumber)ascentObj).getFloat();
            PDFObject descentObj = 
                (PDFObject)this.fontDescriptor.map.get(new PDFName("Descent"));
            descentObj = getObject(descentObj);
            if (descentObj instanceof PDFNumber)
                this.descent = ((PDFNumber)descentObj).getFloat();
            PDFObject bboxObj = 
                (PDFObject)this.fontDescriptor.map.get(new PDFName("FontBBox"));
            bboxObj = getObject(bboxObj);
            if (bboxObj instanceof PDFArray) {
                // Only the vertical bbox entries are used: for [0 -210 1000 728] the height is
                // |728 - (-210)| = 938.
                double bboxLow = ((PDFNumber)((PDFArray)bboxObj).getList().get(1)).getVal();
                double bboxHigh = ((PDFNumber)((PDFArray)bboxObj).getList().get(3)).getVal();
                this.bboxHeight = Math.abs(bboxHigh - bboxLow);
            }
            // Unlike the other entries this one is not passed through getObject, so only a direct
            // number is taken.
            PDFObject missingWidthObj = 
                (PDFObject)this.fontDescriptor.map.get(new PDFName("MissingWidth"));
            if (missingWidthObj != null && missingWidthObj instanceof PDFNumber)
                this.missingWidth = 
                        new Integer(((PDFNumber)missingWidthObj).getInt());
            PDFObject flagsObj = 
                (PDFObject)this.fontDescriptor.map.get(new PDFName("Flags"));
            flagsObj = getObject(flagsObj);
            if (flagsObj instanceof PDFNumber)
                this.fontFlags = ((PDFNumber)flagsObj).getInt();
            // Bit value 4 marks a symbolic font; bit value 2, the same number as Font.ITALIC, sets
            // serif. Flags 6 sets both, flags 32 sets neither.
            if (this.fontFlags != -1) {
                if ((this.fontFlags & SYMBOLIC_FLAG) == SYMBOLIC_FLAG)
                    this.symbolic = true;
                else
                    this.symbolic = false;
                if ((this.fontFlags & ITALIC_STYLE) == ITALIC_STYLE)
                    this.serif = true;
                else
                    this.serif = false;
            }
        }
    }
    /**
     * Takes FirstChar only as a direct integer; otherwise the constructor default of 32 stays.
     */
    private void loadFirstChar() {
        PDFInteger firstCharObj = 
            (PDFInteger)this.fontDict.getValue(new PDFName("FirstChar"));
        if (firstCharObj != null)
            this.firstCharCode = firstCharObj.getInt();
    }
    /**
     * The pending flags are static, so glyph data loaded here is shared by every loader; each loop
     * keeps calling the loader until its flag clears.
     */
    private void drainFontQueues() throws PDFException {
        while (FontEncodingBase.adobeListPending)
            FontEncodingBase.loadAdobeGlyphList();
        // The Adobe glyph list is drained first; only the two special base fonts then drain their
        // own extra queue.
        if (this.baseFontName.equalsIgnoreCase(PDFCCITT4DecodeFilter.decodeString(""))) {
            while (AwtType1Font.zapfQueuePending)
                AwtType1Font.drainZapfQueue();
        } else if (this.baseFontName.equalsIgnoreCase("Symbol")) {
            while (AwtType1Font.symbolQueuePending)
                AwtType1Font.drainSymbolQueue();
        }
    }
    /**
     * Returns the decoded bytes of the embedded font program and reports through flags: flags[0]
     * is true when any FontFile key is present, flags[1] when FontName carries a subset tag; both
     * false for a null descriptor.
     */
    protected byte[] getFontStream(PDFDict dict, 
                                   boolean[] flags) throws IOException, 
                                                           PDFException {
        if (dict == null) {
            flags[0] = false;
            flags[1] = false;
            return null;
        } else {
            byte[] streamBytes = null;
            ByteBuffer buffer = null;
            PDFStream stream = null;
            PDFObject program = null;
            PDFObject fontFile = 
                (PDFObject)dict.map.get(new PDFName("FontFile"));
            PDFObject fontFile2 = 
                (PDFObject)dict.map.get(new PDFName("FontFile2"));
            PDFObject fontFile3 = 
                (PDFObject)dict.map.get(new PDFName("FontFile3"));
            try {
                // FontFile is tried before FontFile2 and FontFile3; the first key present and not
                // PDFNull wins.
                if (fontFile != null && !(fontFile instanceof PDFNull))
                    program = getObject(fontFile);
                else if (fontFile2 != null && !(fontFile2 instanceof PDFNull))
                    program = getObject(fontFile2);
                else if (fontFile3 != null && !(fontFile3 instanceof PDFNull))
                    program = getObject(fontFile3);
                if (program instanceof PDFStream) {
                    stream = (PDFStream)program;
                    // Decompression errors are swallowed so a damaged program yields null bytes
                    // while the embedded flag below can still be set.
                    PDFFilter.decompress(stream);
                    buffer = stream.streamBuffer;
                }
            } catch (PDFException ex) {
                buffer = null;
            }
            // Presence, not successful decoding, decides flags[0]; a key whose stream failed still
            // counts as embedded.
            if (fontFile == null && fontFile2 == null && fontFile3 == null) {
                flags[0] = false;
                flags[1] = false;
            } else {
                flags[0] = true;
                String fontName = "";
                PDFName fontNameObj = 
                    (PDFName)getObject(dict.getValue(new PDFName("FontName")));
                if (fontNameObj != null) {
                    fontName = fontNameObj.getString();
                    // Example: "ABCDEF+Arial" gives plusIndex 6 and prefix "ABCDEF", so flags[1]
                    // is true; "Arial" has no '+' and gives false.
                    int plusIndex = fontName.indexOf(43);
                    String prefix = "";
                    if (plusIndex != -1)
                        prefix = fontName.substring(0, plusIndex);
                    // a six-letter upper-case tag before '+' marks a subset font
                    if (plusIndex == 6 && prefix.equals(prefix.toUpperCase()))
                        flags[1] = true;
                    else
                        flags[1] = false;
                }
            }
            if (buffer != null) {
                // The array is sized to the buffer's capacity but filled up to its limit, so any
                // bytes past the limit stay zero.
                streamBytes = new byte[buffer.capacity()];
                buffer.position(0);
                buffer.get(streamBytes, 0, buffer.limit());
                return streamBytes;
            } else
                return null;
        }
    }
    /**
     * Copies a direct or referenced Widths array into glyphWidths; an absent entry leaves it null,
     * which later sends TrueType fonts down the Type1 path.
     */
    private void loadWidths() throws IOException, PDFException {
        PDFArray widths = 
            (PDFArray)getObject(this.fontDict.getValue(new PDFName("Widths")));
        if (widths != null) {
            this.glyphWidths = new float[widths.getList().size()];
            for (int idx = 0; idx < widths.getList().size(); idx++)
                this.glyphWidths[idx] = 
                        ((PDFNumber)widths.getList().get(idx)).getFloat();
        }
    }
    private void loadLastChar() {
        PDFInteger lastCharObj = 
            (PDFInteger)this.fontDict.getValue(new PDFName("LastChar"));
        if (lastCharObj != null)
            this.lastCharCode = lastCharObj.getInt();
    }
    /**
     * Sets encodingType, encodingName, hasDifferences and related fields from the Encoding entry,
     * which may be absent, a name, a stream or a dictionary.
     */
    private void loadEncoding() throws IOException, PDFException {
        PDFName encName = null;
        PDFObject encodingObj = 
            getObject(this.fontDict.getValue(new PDFName("Encoding")));
        // No encoding: code 7, which createViewerFont later uses to decide whether to parse
        // ToUnicode for simple fonts.
        if (encodingObj == null || encodingObj instanceof PDFNull) {
            this.encodingType = 7;
            this.hasDifferences = false;
        } else if (encodingObj instanceof PDFName) {
            encName = (PDFName)encodingObj;
            if (encName != null) {
                String encString = encName.getString();
                // An unrecognised name keeps the previous encodingType, 7 from the constructor,
                // while encodingName still records the name.
                if (encString.equals("WinAnsiEncoding"))
                    this.encodingType = 1;
                else if (encString.equals(TableCell.decodeString("")))
                    this.encodingType = 2;
                else if (encString.equals(PDFCCITT4DecodeFilter.decodeString("")))
                    this.encodingType = 3;
                else if (encString.equals(TableCell.decodeString("")))
                    this.encodingType = 4;
                else if (encString.equals(PDFCCITT4DecodeFilter.decodeString(""))) {
                    this.encodingType = 5;
                    this.encodingFlag = 1;
                }
                this.encodingName = encString;
            } else
                this.encodingType = 7;
            this.hasDifferences = false;
        } else if (encodingObj instanceof PDFStream) {
            // A stream encoding is decoded in place and its body kept for the Type0 CMap handler
            // regardless of which Type branch follows.
            PDFStream encStream = (PDFStream)encodingObj;
            decompressStream(encStream);
            this.encodingStreamBuffer = encStream.streamBuffer;
            PDFDict encDict = encStream.streamDict;
            String encType = 
                ((PDFName)getObject(encDict.getValue(new PDFName("Type")))).getString();
            // CMap-style stream: code 6, with system info, a name, an integer flag and a map
            // source pulled from its dictionary.
            if (encType.equalsIgnoreCase(TableCell.decodeString(""))) {
                this.encodingType = 6;
                this.hasDifferences = false;
                PDFObject sysInfoObj = 
                    getObject(encDict.getValue(new PDFName("CIDSystemInfo")));
                if (sysInfoObj != null && !(sysInfoObj instanceof PDFNull) && 
                    sysInfoObj instanceof PDFDict)
                    this.cidSystemInfo = (PDFDict)sysInfoObj;
                else
                    this.cidSystemInfo = null;
                PDFObject cmapNameObj = 
                    getObject(encDict.getValue(new PDFName(PDFCCITT4DecodeFilter.decodeString(""))));
                if (cmapNameObj != null && cmapNameObj instanceof PDFName) {
                    this.encodingName = 
                            this.cmapName = 
                                    ((PDFName)cmapNameObj).getString();
                }
                PDFObject useObj = 
                    getObject(encDict.getValue(new PDFName(TableCell.decodeString(""))));
                // Flag value 1 upgrades the code to 5, which createViewerFont pairs with
                // fontWeight 3 on CID fonts.
                if (useObj != null && useObj instanceof PDFInteger) {
                    this.encodingFlag = ((PDFInteger)useObj).getInt();
                    if (this.encodingFlag == 1)
                        this.encodingType = 5;
                }
                PDFObject cidMapObj = 
                    getObject(encDict.getValue(new PDFName(PDFCCITT4DecodeFilter.decodeString(""))));
                if (cidMapObj != null) {
                    if (cidMapObj instanceof PDFName) {
                        PDFName cidMapName = (PDFName)cidMapObj;
                        this.cidToGidMap = cidMapName.getString();
                    } else if (cidMapObj instanceof PDFStream) {
                        PDFStream cidMapStream = (PDFStream)cidMapObj;
                        decompressStream(cidMapStream);
                        this.cidToGidMap = cidMapStream.streamBuffer;
                    }
                }
            } else if (encType.equalsIgnoreCase("Encoding")) {
                encodingObj = 
                        encDict.getValue(new PDFName(TableCell.decodeString("")));
                encName = (PDFName)encodingObj;
                if (encName != null) {
                    String encName1 = encName.getString();
                    if (encName1.equals("WinAnsiEncoding"))
                        this.encodingType = 1;
                    else if (encName1.equals(PDFCCITT4DecodeFilter.decodeString("")))
                        this.encodingType = 2;
                    else if (encName1.equals(TableCell.decodeString("")))
                        this.encodingType = 3;
                    else if (encName1.equals(PDFCCITT4DecodeFilter.decodeString("")))
                        this.encodingType = 4;
                    else if (encName1.equals(TableCell.decodeString(""))) {
                        this.encodingType = 5;
                        this.encodingFlag = 1;
                    }
                    this.encodingName = encName1;
                } else
                    this.encodingType = 6;
                PDFObject diffObj = 
                    getObject(encDict.getValue(new PDFName("Differences")));
                if (diffObj != null) {
                    // hasDifferences only means the key exists; differencesList stays null if the
                    // value is not an array list.
                    this.hasDifferences = true;
                    PDFArray diffArray = (PDFArray)diffObj;
                    if (diffArray != null)
                        this.differencesList = 
                                (ArrayList)diffArray.getList();
                } else
                    this.hasDifferences = false;
            } else {
                // Any other stream Type gives code 6 with no differences.
                this.encodingType = 6;
                this.hasDifferences = false;
            }
        } else {
            // Remaining case: the object is cast to a dictionary; the name lookup and Differences
            // handling mirror the stream branch.
            PDFDict encDictObj = (PDFDict)encodingObj;
            if (encDictObj != null) {
                encodingObj = 
                        encDictObj.getValue(new PDFName(PDFCCITT4DecodeFilter.decodeString("")));
                encName = (PDFName)encodingObj;
                if (encName != null) {
                    String encName1 = encName.getString();
                    if (encName1.equals("WinAnsiEncoding"))
                        this.encodingType = 1;
                    else if (encName1.equals(TableCell.decodeString("")))
                        this.encodingType = 2;
                    else if (encName1.equals(PDFCCITT4DecodeFilter.decodeString("")))
                        this.encodingType = 3;
                    else if (encName1.equals(TableCell.decodeString("")))
                        this.encodingType = 4;
                    else if (encName1.equals(PDFCCITT4DecodeFilter.decodeString(""))) {
                        this.encodingType = 5;
                        this.encodingFlag = 1;
                    }
                    this.encodingName = encName1;
                } else
                    this.encodingType = 6;
                PDFObject diffObj = 
                    getObject(encDictObj.getValue(new PDFName("Differences")));
                if (diffObj != null) {
                    this.hasDifferences = true;
                    PDFArray diffArray = (PDFArray)diffObj;
                    if (diffArray != null)
                        this.differencesList = 
                                (ArrayList)diffArray.getList();
                } else
                    this.hasDifferences = false;
            } else
                this.hasDifferences = false;
        }
    }
    /**
     * Decodes a stream in place by mapping its Filter entry to codes and applying them in order; a
     * stream without Filter is left as is.
     */
    protected void decompressStream(PDFStream stream) throws IOException, 
                                                             PDFException {
        PDFObject filterObj = 
            (PDFObject)stream.streamDict.map.get(new PDFName("Filter"));
        if (filterObj != null)
            decompByFilters(getDecompFilterType(filterObj), stream);
    }
    /**
     * Maps a PDF base font name to an installed family name, picking per family group and per
     * operating system; flags[0] reports whether any group matched.
     */
    protected String mapTypeOneFont(String fontName, boolean[] flags) {
        String mappedName = "";
        String osName = "";
        String lowerName = "";
        // The name is first trimmed to the text after one separator and before another, so groups
        // compare against the bare family.
        String baseName = new String(fontName);
        int index = baseName.indexOf(TableCell.decodeString(""));
        if (index > 0)
            baseName = baseName.substring(index + 1);
        index = baseName.indexOf(PDFCCITT4DecodeFilter.decodeString(""));
        if (index > 0)
            baseName = baseName.substring(0, index);
        // The OS name property is lower-cased and prefix-tested in every branch below to choose
        // between platform-specific families.
        osName = System.getProperty(TableCell.decodeString("")).toLowerCase();
        // Assumed matched; only the final catch-all branch clears it.
        flags[0] = true;
        lowerName = fontName.toLowerCase();
        if (baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) ||
            baseName.equals(TableCell.decodeString("")) ||
            baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) ||
            baseName.equals(TableCell.decodeString("")) ||
            baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) ||
            baseName.equals(TableCell.decodeString("")) ||
            baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) ||
            baseName.equals(TableCell.decodeString("")) ||
            baseName.equals("Times New Roman") || 
            baseName.toLowerCase().indexOf(PDFCCITT4DecodeFilter.decodeString("")) != -1 || 
            baseName.toLowerCase().indexOf(TableCell.decodeString("")) != -1 || 
            baseName.toLowerCase().indexOf(PDFCCITT4DecodeFilter.decodeString("")) != -1 || 
            baseName.toLowerCase().indexOf(TableCell.decodeString("")) != -1) {
            // First group: exact names plus substring tests, mapped to "Times New Roman" except on
            // one OS prefix.
            if (osName.startsWith(PDFCCITT4DecodeFilter.decodeString("")))
                mappedName = "Times New Roman";
            else if (osName.startsWith(TableCell.decodeString("")))
                mappedName = PDFCCITT4DecodeFilter.decodeString("");
            else
                mappedName = "Times New Roman";
        } else if ((fontName.startsWith("Helvetica") || 
                    fontName.startsWith(TableCell.decodeString(""))) && 
                   lowerName.indexOf(PDFCCITT4DecodeFilter.decodeString("")) != -1) {
            if (osName.startsWith(TableCell.decodeString("")))
                mappedName = PDFCCITT4DecodeFilter.decodeString("");
            else if (osName.startsWith(TableCell.decodeString("")))
                mappedName = PDFCCITT4DecodeFilter.decodeString("");
            else if (fontName.toLowerCase().indexOf(TableCell.decodeString("")) != -1 && 
                     fontName.toLowerCase().indexOf(PDFCCITT4DecodeFilter.decodeString("")) != -1)
                mappedName = TableCell.decodeString("");
            else if (fontName.toLowerCase().indexOf(PDFCCITT4DecodeFilter.decodeString("")) != -1)
                mappedName = TableCell.decodeString("");
            else if (fontName.toLowerCase().indexOf(PDFCCITT4DecodeFilter.decodeString("")) != -1)
                mappedName = TableCell.decodeString("");
            else
                mappedName = PDFCCITT4DecodeFilter.decodeString("");
        } else if (baseName.equals(TableCell.decodeString("")) || 
                   baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) || 
                   baseName.equals(TableCell.decodeString("")) || 
                   baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) || 
                   baseName.equals(TableCell.decodeString("")) || 
                   baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) || 
                   baseName.equals("Helvetica") || 
                   baseName.equals(TableCell.decodeString("")) || 
                   baseName.toLowerCase().indexOf(PDFCCITT4DecodeFilter.decodeString("")) != -1 || 
                   baseName.toLowerCase().indexOf(TableCell.decodeString("")) != -1 || 
                   baseName.toLowerCase().indexOf(PDFCCITT4DecodeFilter.decodeString("")) != -1 || 
                   baseName.toLowerCase().indexOf(TableCell.decodeString("")) != -1) {
            // Helvetica-like group: "Arial" except on one OS prefix, where "Helvetica" is kept.
            if (osName.startsWith(PDFCCITT4DecodeFilter.decodeString("")))
                mappedName = "Arial";
            else if (osName.startsWith(TableCell.decodeString("")))
                mappedName = "Helvetica";
            else
                mappedName = "Arial";
        } else if (baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) || 
                   baseName.equals(TableCell.decodeString("")) || 
                   baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) || 
                   baseName.equals(TableCell.decodeString("")) || 
                   baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) || 
                   baseName.equals(TableCell.decodeString("")) || 
                   baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) || 
                   baseName.toLowerCase().indexOf(TableCell.decodeString("")) != -1 || 
                   baseName.toLowerCase().indexOf(PDFCCITT4DecodeFilter.decodeString("")) != -1) {
            if (osName.startsWith(TableCell.decodeString("")))
                mappedName = PDFCCITT4DecodeFilter.decodeString("");
            else if (osName.startsWith(TableCell.decodeString("")))
                mappedName = PDFCCITT4DecodeFilter.decodeString("");
            else
                mappedName = TableCell.decodeString("");
        } else if (baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) || 
                   baseName.equals(TableCell.decodeString(""))) {
            if (osName.startsWith(PDFCCITT4DecodeFilter.decodeString("")))
                mappedName = "Times New Roman";
            else if (osName.startsWith(TableCell.decodeString("")))
                mappedName = PDFCCITT4DecodeFilter.decodeString("");
            else
                mappedName = "Times New Roman";
        } else if (baseName.equals(TableCell.decodeString("")) || 
                   baseName.equals(PDFCCITT4DecodeFilter.decodeString(""))) {
            if (osName.startsWith(TableCell.decodeString("")))
                mappedName = PDFCCITT4DecodeFilter.decodeString("");
            else if (osName.startsWith(TableCell.decodeString("")))
                mappedName = PDFCCITT4DecodeFilter.decodeString("");
            else
                mappedName = TableCell.decodeString("");
        } else if (baseName.equals("Symbol") || 
                   baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) || 
                   baseName.equals(TableCell.decodeString("")) || 
                   baseName.equals(PDFCCITT4DecodeFilter.decodeString(""))) {
            if (osName.startsWith(TableCell.decodeString("")))
                mappedName = "Symbol";
            else
                mappedName = "Symbol";
        } else if (baseName.equals(PDFCCITT4DecodeFilter.decodeString("")) || 
                   baseName.equals(TableCell.decodeString("")) || 
                   baseName.equals(PDFCCITT4DecodeFilter.decodeString(""))) {
            if (osName.startsWith(TableCell.decodeString("")))
                mappedName = "Arial";
            else
                mappedName = "Arial";
        } else if (baseName.equals(PDFCCITT4DecodeFilter.decodeString(""))) {
            if (osName.startsWith(TableCell.decodeString("")))
                mappedName = "Arial Unicode MS";
            else
                mappedName = "Arial Unicode MS";
        } else {
            if (osName.startsWith(PDFCCITT4DecodeFilter.decodeString("")))
                mappedName = "Arial";
            else
                mappedName = "Arial Unicode MS";
            flags[0] = false;
        }
        return mappedName;
    }
    /**
     * Dispatches on Subtype; a TrueType font without a Widths array is built like a Type1 so that
     * standard width tables apply, and any unknown subtype uses the fallback builder.
     */
    private void loadByType() throws IOException, PDFException {
        if (this.fontSubtype.equals(new PDFName("Type1")))
            loadType1Font();
        else if (this.fontSubtype.equals(new PDFName("TrueType"))) {
            if (this.glyphWidths == null) {
                loadType1Font();
            } else {
                loadTrueTypeFont();
            }
        } else if (this.fontSubtype.equals(new PDFName("Type0")))
            loadType0Font();
        else if (this.fontSubtype.equals(new PDFName(TableCell.decodeString(""))))
            loadType3Font();
        else
            loadFallbackFont();
    }
    /**
     * Runs the loaders in dependency order: descendant CID data may replace fontDescriptor before
     * loadFontDescriptor reads it; encoding, symbolic and subtype must be known before the
     * embedded program is parsed; style flags must exist before the builder creates AWT fonts.
     */
    protected FontEncodingBase createViewerFont() throws IOException, PDFException {
        if (this.fontDict == null)
            return null;
        loadFirstChar();
        loadLastChar();
        loadWidths();
        loadBaseFont();
        loadEncoding();
        loadToUnicode();
        loadCidFontInfo();
        loadFontDescriptor();
        loadSubtype();
        loadEmbeddedFontProgram();
        computeStyleFlags();
        loadByType();
        // Run after the builder so the static glyph tables are ready before the font object is
        // used.
        drainFontQueues();
        // The copies below keep each value under the field named on the left; for example leading
        // receives FirstChar, fontIndex LastChar, capHeight MissingWidth (0 if absent) and descent
        // the builder kind.
        this.viewerFont.fontResourceName = this.resourceName;
        this.viewerFont.leading = this.firstCharCode;
        this.viewerFont.fontIndex = this.lastCharCode;
        this.viewerFont.missingWidth = this.defaultCidWidth;
        this.viewerFont.capHeight = 
                missingWidth == null ? 0 : missingWidth.intValue();
        this.viewerFont.ToUnicodeStream = this.toUnicodeBuffer;
        // CID fonts whose encoding is code 4 or 5 get fontWeight 3.
        if (this.viewerFont instanceof CIDFontCMapHandler && 
            (this.encodingType == 4 || this.encodingType == 5))
            this.viewerFont.fontWeight = new Integer(3);
        
        // Arrays and maps are cloned so the viewer font does not share glyphWidths or cidWidthMap
        // with this loader; the clone of the map is shallow.
        if (this.glyphWidths != null)
            this.viewerFont.fontMatrix = 
                    (float[])((float[])this.glyphWidths).clone();
        else
            this.viewerFont.fontMatrix = null;
        if (this.cidWidthMap != null)
            this.viewerFont.glyphCache = 
                    (HashMap)this.cidWidthMap.clone();
        else
            this.viewerFont.glyphCache = null;
        if (this.verticalDefaults != null)
            this.viewerFont.glyphWidths = this.verticalDefaults;
        else
            this.viewerFont.glyphWidths = null;
        this.viewerFont.systemFontName = this.baseFontName;
        this.viewerFont.baseFontName = 
                normalizeFontName(this.baseFontName);
        // embedded on the viewer font actually holds hasDifferences, and pendingFlag holds the
        // embedded-program flag.
        this.viewerFont.embedded = this.hasDifferences;
        if (this.differencesList != null)
            this.viewerFont.differences = 
                    getDifferencesEncodingMap(this.differencesList);
        else
            this.viewerFont.differences = null;
        this.viewerFont.pendingFlag = this.embedded;
        this.viewerFont.symbolicFlag = this.subset;
        this.viewerFont.descent = this.fontKind;
        this.viewerFont.flags = this.styleFlags;
        this.viewerFont.fontFlags = this.fontFlags;
        this.viewerFont.hasWidths = this.bold;
        this.viewerFont.widthsLoaded = this.italic;
        this.viewerFont.fontType = this.encodingType;
        this.viewerFont.unicodeMapEnabled = this.symbolic;
        this.viewerFont.descriptorLoaded = this.serif;
        // For Type3 fonts the bbox height, ascent and descent come from readType3Font, which ran
        // after loadFontDescriptor and overwrote the descriptor values.
        this.viewerFont.fontSize = this.bboxHeight;
        this.viewerFont.spacing = this.ascent;
        this.viewerFont.ascent = (int) this.descent;
        // Only AWT-backed fonts get a family name; fonts built from a parsed program skip it.
        if (!this.viewerFont.isFontProcessorFont) {
            if (this.viewerFont.font != null)
                this.viewerFont.javaFontFamilyName = 
                        this.viewerFont.font.getFamily();
        }
        // Kind 4 (Type0) marks the mapping as pending.
        if (this.viewerFont.descent == 4)
            this.viewerFont.pendingMapping = true;
        else
            this.viewerFont.pendingMapping = false;
        // Simple Type1 or TrueType fonts with no Encoding but a ToUnicode stream get their
        // char-to-Unicode map parsed here.
        if ((this.viewerFont.descent == 1 || 
             this.viewerFont.descent == 2) && 
            viewerFont.fontType == 7 && 
            this.viewerFont.ToUnicodeStream != null) {
            this.viewerFont.charCodeToUnicodeMap = new HashMap<>();
            CMapParser cmapParser = new CMapParser();
            cmapParser.parseCMapBuffer(this.viewerFont.ToUnicodeStream, 
                                       this.viewerFont.charCodeToUnicodeMap);
        }
        return this.viewerFont;
    }
    protected FontFace getFontProcessorStrategy() {
        return new FontWrapper();
    }
    /**
     * Returns a copy of a built-in width table chosen from the cleaned base name and the bold and
     * italic flags, and sets ascent to that table's value.
     */
    protected float[] setTypeOneFontWidth(boolean isBold, 
                                          boolean isItalic) {
        float[] widths = null;
        String name = this.baseFontName;
        int index = name.indexOf("");
        if (index > 0)
            name = name.substring(0, index);
        else {
            index = name.indexOf(PDFCCITT4DecodeFilter.decodeString(""));
            if (index > 0)
                name = name.substring(0, index);
        }
        index = name.indexOf(TableCell.decodeString(""));
        if (index > 0)
            name = name.substring(index + 1);
        // replaceAll treats its first argument as a regular expression, so every match of it is
        // removed from the name.
        name = name.replaceAll(PDFCCITT4DecodeFilter.decodeString(""), "");
        if (name.equalsIgnoreCase("Helvetica") || 
            name.equalsIgnoreCase(TableCell.decodeString("")) || 
            name.equalsIgnoreCase(PDFCCITT4DecodeFilter.decodeString("")) || 
            name.toLowerCase().indexOf(TableCell.decodeString("")) != -1) {
            // Each of the four bold/italic combinations picks a different AwtType1Font table; this
            // group and the final default use the same four tables and ascent 718.
            if (isBold && !isItalic) {
                widths = new float[AwtType1Font.timesRomanWidths.length];
                for (int idx = 0; idx < widths.length; idx++)
                    widths[idx] = AwtType1Font.timesRomanWidths[idx];
                this.ascent = 718F;
            } else if (isBold && isItalic) {
                widths = new float[AwtType1Font.timesBoldWidths.length];
                for (int idx = 0; idx < widths.length; idx++)
                    widths[idx] = AwtType1Font.timesBoldWidths[idx];
                this.ascent = 718F;
            } else if (!isBold && isItalic) {
                widths = new float[AwtType1Font.timesItalicWidths.length];
                for (int idx = 0; idx < widths.length; idx++)
                    widths[idx] = AwtType1Font.timesItalicWidths[idx];
                this.ascent = 718F;
            } else if (!isBold && !isItalic) {
                widths = 
                        new float[AwtType1Font.timesBoldItalicWidths.length];
                for (int idx = 0; idx < widths.length; idx++)
                    widths[idx] = AwtType1Font.timesBoldItalicWidths[idx];
                this.ascent = 718F;
            }
        } else if (name.equalsIgnoreCase(PDFCCITT4DecodeFilter.decodeString("")) || 
                   name.equalsIgnoreCase(TableCell.decodeString("")) || 
                   name.equalsIgnoreCase(PDFCCITT4DecodeFilter.decodeString("")) || 
                   name.equalsIgnoreCase(TableCell.decodeString("")) || 
                   name.equalsIgnoreCase(PDFCCITT4DecodeFilter.decodeString("")) || 
                   name.equalsIgnoreCase(TableCell.decodeString("")) || 
                   name.toLowerCase().indexOf(PDFCCITT4DecodeFilter.decodeString("")) != -1) {
            // Second group: four tables with ascent 683.
            if (isBold && !isItalic) {
                widths = new float[AwtType1Font.helveticaWidths.length];
                for (int idx = 0; idx < widths.length; idx++)
                    widths[idx] = AwtType1Font.helveticaWidths[idx];
                this.ascent = 683F;
            } else if (isBold && isItalic) {
                widths = new float[AwtType1Font.helveticaBoldWidths.length];
                for (int idx = 0; idx < widths.length; idx++)
                    widths[idx] = AwtType1Font.helveticaBoldWidths[idx];
                this.ascent = 683F;
            } else if (!isBold && isItalic) {
                widths = 
                        new float[AwtType1Font.helveticaObliqueWidths.length];
                for (int idx = 0; idx < widths.length; idx++)
                    widths[idx] = AwtType1Font.helveticaObliqueWidths[idx];
                this.ascent = 683F;
            } else if (!isBold && !isItalic) {
                widths = 
                        new float[AwtType1Font.helveticaBoldObliqueWidths.length];
                for (int idx = 0; idx < widths.length; idx++)
                    widths[idx] = AwtType1Font.helveticaBoldObliqueWidths[idx];
                this.ascent = 683F;
            }
        } else if (name.equalsIgnoreCase(TableCell.decodeString("")) || 
                   name.equalsIgnoreCase(PDFCCITT4DecodeFilter.decodeString("")) || 
                   name.equalsIgnoreCase(TableCell.decodeString("")) || 
                   name.equalsIgnoreCase(PDFCCITT4DecodeFilter.decodeString(""))) {
            // monospaced: every glyph is 600 units wide
            widths = new float[315];
            // Example: any code from 0 to 314 gets width 600; codes past 314 have no entry.
            for (int idx = 0; idx < widths.length; idx++)
                widths[idx] = 600F;
            this.ascent = 629F;
        } else if (name.equalsIgnoreCase(TableCell.decodeString("")) || 
                   name.equalsIgnoreCase(PDFCCITT4DecodeFilter.decodeString("")) || 
                   name.equalsIgnoreCase(TableCell.decodeString(""))) {
            widths = 
                    new float[AwtType1Font.courierWidths.length];
            for (int idx = 0; idx < widths.length; idx++)
                widths[idx] = AwtType1Font.courierWidths[idx];
            this.ascent = 673F;
        } else if (name.equalsIgnoreCase(PDFCCITT4DecodeFilter.decodeString(""))) {
            widths = new float[AwtType1Font.symbolWidths.length];
            for (int idx = 0; idx < widths.length; idx++)
                widths[idx] = AwtType1Font.symbolWidths[idx];
            this.ascent = 677F;
        } else if (isBold && !isItalic) {
            widths = new float[AwtType1Font.timesRomanWidths.length];
            for (int idx = 0; idx < widths.length; idx++)
                widths[idx] = AwtType1Font.timesRomanWidths[idx];
            this.ascent = 718F;
        } else if (isBold && isItalic) {
            widths = new float[AwtType1Font.timesBoldWidths.length];
            for (int idx = 0; idx < widths.length; idx++)
                widths[idx] = AwtType1Font.timesBoldWidths[idx];
            this.ascent = 718F;
        } else if (!isBold && isItalic) {
            widths = new float[AwtType1Font.timesItalicWidths.length];
            for (int idx = 0; idx < widths.length; idx++)
                widths[idx] = AwtType1Font.timesItalicWidths[idx];
            this.ascent = 718F;
        } else {
            widths = 
                    new float[AwtType1Font.timesBoldItalicWidths.length];
            for (int idx = 0; idx < widths.length; idx++)
                widths[idx] = AwtType1Font.timesBoldItalicWidths[idx];
            this.ascent = 718F;
        }
        return widths;
    }
    /**
     * Type1 builder: wraps the parsed program when there is one; otherwise maps the name to a
     * system family, lets the listener substitute a font when mapping failed, and supplies
     * standard widths if none were read.
     */
    private void loadType1Font() {
        this.fontKind = 1;
        if (this.processedFont == null) {
            boolean[] wasMapped = new boolean[1];
            String systemFontName = mapTypeOneFont(this.baseFontName, wasMapped);
            this.resourceName = systemFontName;
            if (this.serif)
                this.awtFont = 
                        new Font(TableCell.decodeString(""), this.styleFlags, (int)this.fontSize);
            else
                this.awtFont = 
                        new Font(systemFontName, this.styleFlags, (int)this.fontSize);
        
            FontNotFoundListener fontMappingListener = null;
        
            // The listener comes from the document's rendering settings and is used only when
            // those settings are PDF-specific.
            RenderingSettings settings = 
                ((PDF)this.page.originDoc).getPreferences().getRenderingSettings();
            if (settings instanceof PDFRenderingSettings)
                fontMappingListener = 
                        ((PDFRenderingSettings)settings).getRenderingState();
        
            // Only an unmatched name reaches the listener, and a null reply keeps the mapped
            // default font.
            if (wasMapped[0] == false && fontMappingListener != null) {
                Font mappedFont = fontMappingListener.onFontNotFound(this.awtFont, this.baseFontName, 
                                                                   this.fontFlags);
                if (mappedFont != null) {
                    mappedFont = mappedFont.deriveFont(this.fontSize);
                    this.awtFont = mappedFont;
                }
            }
            this.awtFont = this.awtFont.deriveFont(this.fontSize);
            this.viewerFont = new AwtType1Font(this.awtFont);
            String name = this.baseFontName.toLowerCase();
            // Non-embedded fonts without Widths whose names lack two substrings get FirstChar 32,
            // so the standard table lines up from the space character.
            if (!this.embedded && this.glyphWidths == null && 
                name.indexOf(PDFCCITT4DecodeFilter.decodeString("")) == -1 && 
                name.indexOf(TableCell.decodeString("")) == -1)
                this.firstCharCode = 32;
            if (this.glyphWidths == null)
                this.glyphWidths = setTypeOneFontWidth(this.bold, this.italic);
        } else {
            this.viewerFont = new AwtType1Font(this.processedFont);
        }
    }
    /**
     * Derives AWT style bits from the base name; a match must be at index above 0, so "Arial,Bold"
     * is bold (index 6) while a name starting with "Bold" is not.
     */
    private void computeStyleFlags() {
        this.styleFlags = PLAIN_STYLE;
        if (this.baseFontName.indexOf("Italic") > 0 || 
            this.baseFontName.indexOf(PDFCCITT4DecodeFilter.decodeString("")) > 0 || 
            this.baseFontName.indexOf(TableCell.decodeString("")) > 0) {
            this.styleFlags |= ITALIC_STYLE;
            this.italic = true;
        }
        if (this.baseFontName.indexOf("Bold") > 0 || 
            this.baseFontName.indexOf(PDFCCITT4DecodeFilter.decodeString("")) > 0 || 
            this.baseFontName.indexOf(TableCell.decodeString("")) > 0 || 
            this.baseFontName.indexOf(PDFCCITT4DecodeFilter.decodeString("")) > 0 || 
            this.baseFontName.indexOf(TableCell.decodeString("")) > 0) {
            this.styleFlags |= BOLD_STYLE;
            this.bold = true;
        }
    }
    /**
     * Keeps the decoded ToUnicode body, or null when it is missing, PDFNull or not a stream.
     */
    private void loadToUnicode() throws IOException, PDFException {
        PDFStream toUnicodeStream = null;
        PDFObject toUnicodeObj = 
            getObject(this.fontDict.getValue(new PDFName("ToUnicode")));
        if (toUnicodeObj == null || toUnicodeObj instanceof PDFNull)
            this.toUnicodeBuffer = null;
        else if (toUnicodeObj instanceof PDFStream) {
            toUnicodeStream = (PDFStream)toUnicodeObj;
            decompressStream(toUnicodeStream);
            this.toUnicodeBuffer = toUnicodeStream.streamBuffer;
        } else
            this.toUnicodeBuffer = null;
    }
    /**
     * Looks for an installed family equal to the cleaned name after a pattern is stripped from
     * each candidate; mapped[0] reports the hit, and on a miss the Type1 name mapping supplies the
     * result.
     */
    protected String getSystemFontName(String fontName, boolean[] mapped) {
        String fontNamePart = "";
        int index = fontName.indexOf("");
        if (index > 0)
            fontName = fontName.substring(0, index);
        else {
            index = fontName.indexOf(PDFCCITT4DecodeFilter.decodeString(""));
            if (index > 0)
                fontName = fontName.substring(0, index);
        }
        index = fontName.indexOf(TableCell.decodeString(""));
        if (index > 0)
            fontName = fontName.substring(index + 1);
        fontName = fontName.replaceAll(PDFCCITT4DecodeFilter.decodeString(""), "");
        int noOfFonts = 0;
        // The installed family list is fetched once per loader and reused by later calls.
        if (this.availableFontNames == null)
            this.availableFontNames = 
                    GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        noOfFonts = availableFontNames.length;
        for (int idx = 0; idx < noOfFonts; idx++) {
            String candidate = this.availableFontNames[idx];
            String tempFontNamePart1 = 
                candidate.replaceAll(TableCell.decodeString(""), "");
            // compareTo is case-sensitive, so families that differ only in case do not match.
            int result = fontName.compareTo(tempFontNamePart1);
            if (result == 0) {
                fontNamePart = candidate;
                mapped[0] = true;
                break;
            }
        }
        if (mapped[0] == false)
            fontNamePart = mapTypeOneFont(fontName, new boolean[]{ false });
        return fontNamePart;
    }
    private void loadType3Font() throws IOException, PDFException {
        this.fontKind = TYPE3_MARKER;
        this.viewerFont = readType3Font(this.fontDict);
    }
    /**
     * Builds a Type3 font from FontBBox, a six-number matrix, an encoding dictionary and
     * Resources, and writes the bbox height, ascent and descent back into this loader.
     */
    protected FontEncodingBase readType3Font(PDFDict fontDict) throws IOException, 
                                                                      PDFException {
        double bboxX0;
        double bboxX1;
        double bboxY0;
        double bboxY1;
        double fmT0;
        double fmT1;
        double fmT2;
        double fmT3;
        double fmT4;
        double fmT5;
        PDFObject bboxObj = 
                getObject((PDFObject)fontDict.map.get(new PDFName("FontBBox")));
        double[] bbox = null;
        if (bboxObj != null && bboxObj instanceof PDFArray) {
            bboxX0 = 
                    ((PDFNumber)((PDFArray)bboxObj).getList().get(0)).getVal();
            bboxY0 = 
                    ((PDFNumber)((PDFArray)bboxObj).getList().get(1)).getVal();
            bboxX1 = 
                    ((PDFNumber)((PDFArray)bboxObj).getList().get(2)).getVal();
            bboxY1 = 
                    ((PDFNumber)((PDFArray)bboxObj).getList().get(3)).getVal();
            bbox = 
                    new double[]{ bboxX0, bboxY0, bboxX1, bboxY1 };
        }
        PDFObject matrixObj = 
                getObject((PDFObject)fontDict.map.get(new PDFName(PDFCCITT4DecodeFilter.decodeString(""))));
        double[] fontMatrix = null;
        if (matrixObj != null && matrixObj instanceof PDFArray) {
            List matrixList = ((PDFArray)matrixObj).getList();
            fmT0 = ((PDFNumber)matrixList.get(0)).getVal();
            fmT1 = ((PDFNumber)matrixList.get(1)).getVal();
            fmT2 = ((PDFNumber)matrixList.get(2)).getVal();
            fmT3 = ((PDFNumber)matrixList.get(3)).getVal();
            fmT4 = ((PDFNumber)matrixList.get(4)).getVal();
            fmT5 = ((PDFNumber)matrixList.get(5)).getVal();
            fontMatrix = 
                    new double[]{ fmT0, fmT1, fmT2, fmT3, fmT4, fmT5 };
        }
        PDFDict encodingDict = null;
        PDFObject encodingObj = 
                getObject((PDFObject)fontDict.map.get(new PDFName(TableCell.decodeString(""))));
        if (encodingObj != null && encodingObj instanceof PDFDict)
            encodingDict = (PDFDict)encodingObj;
        PDFObject resourcesObj = 
            getObject(fontDict.getValue(new PDFName("Resources")));
        PDFSimpleFont type3Font = new PDFSimpleFont(page);
        type3Font.setGlyphBounds(bbox);
        GeneralPath path = new GeneralPath();
        // A diagonal from (x0,y0) to (x1,y1) has bounds height |y1 - y0|; for [0 -200 1000 800]
        // the height is 1000, descent -200 and ascent 800.
        path.moveTo(bbox[0], bbox[1]);
        path.lineTo(bbox[2], bbox[3]);
        path.closePath();
        this.bboxHeight = path.getBounds2D().getHeight();
        type3Font.setFontSize(this.bboxHeight);
        this.descent = (float)bbox[1];
        this.ascent = (float)bbox[3];
        type3Font.setFontMatrix(fontMatrix);
        type3Font.setEncodingDict(encodingDict);
        // This second call replaces the bbox-height size: the first matrix entry divided by 0.001,
        // so 0.001 gives roughly 1 and 0.002 roughly 2.
        type3Font.setFontSize((float)(fontMatrix[0] / 0.001F));
        type3Font.ToUnicodeStream = this.toUnicodeBuffer;
        if (resourcesObj != null && resourcesObj instanceof PDFDict)
            type3Font.setFontDict((PDFDict)resourcesObj);
        return type3Font;
    }
    /**
     * TrueType builder: names with two special substrings are rewritten to fixed Type1-style names
     * and built as kind 1; others use TrueType name mapping, the listener and an
     * EmbeddedFontTextEncoder.
     */
    private void loadTrueTypeFont() {
        this.fontKind = 2;
        if (this.processedFont == null) {
            if (this.baseFontName.toLowerCase().indexOf(PDFCCITT4DecodeFilter.decodeString("")) != -1) {
                // The base name field itself is overwritten, so createViewerFont later publishes
                // "Zapfdingbats" as the system and base font name.
                baseFontName = "Zapfdingbats";
                this.fontKind = 1;
                String systemFontName1 = mapTypeOneFont(baseFontName, new boolean[]{false});
                this.resourceName = systemFontName1;
                
                this.awtFont = 
                        new Font(systemFontName1, this.styleFlags, (int)this.fontSize);
                this.awtFont = this.awtFont.deriveFont(this.fontSize);
                this.viewerFont = new AwtType1Font(this.awtFont);

                String name = this.baseFontName.toLowerCase();
                if (!this.embedded && this.glyphWidths == null && 
                    name.indexOf(TableCell.decodeString("")) == -1 && 
                    name.indexOf(PDFCCITT4DecodeFilter.decodeString("")) == -1)
                    this.firstCharCode = 32;
                
                if (this.glyphWidths == null)
                    this.glyphWidths = setTypeOneFontWidth(this.bold, this.italic);

            } else if (baseFontName.toLowerCase().indexOf(TableCell.decodeString("")) != -1) {
                baseFontName = "Symbol";
                this.fontKind = 1;
                String systemFontName1 = mapTypeOneFont(baseFontName, new boolean[]{false});
                this.resourceName = systemFontName1;
                this.awtFont = 
                        new Font(systemFontName1, this.styleFlags, (int)this.fontSize);
                this.awtFont = this.awtFont.deriveFont(this.fontSize);
                this.viewerFont = new AwtType1Font(this.awtFont);

                String name = this.baseFontName.toLowerCase();
                if (!this.embedded && this.glyphWidths == null && 
                    name.indexOf(PDFCCITT4DecodeFilter.decodeString("")) == -1 && 
                    name.indexOf(TableCell.decodeString("")) == -1)
                    this.firstCharCode = 32;
                
                if (this.glyphWidths == null)
                    this.glyphWidths = setTypeOneFontWidth(this.bold, this.italic);

            } else {
                boolean[] wasMapped = new boolean[1];
                // Unlike the Type1 path this searches installed families first and falls back to
                // the Type1 mapping only on a miss.
                String systemFontName1 = mapTrueTypeFont(baseFontName, wasMapped);
                this.resourceName = systemFontName1;
                this.awtFont = 
                        new Font(systemFontName1, this.styleFlags, (int)this.fontSize);
            
                FontNotFoundListener fontMappingListener1 = null;
            
                RenderingSettings settings = 
                    ((PDF)page.originDoc).getPreferences().getRenderingSettings();
                if (settings instanceof PDFRenderingSettings)
                    fontMappingListener1 = 
                            ((PDFRenderingSettings)settings).getRenderingState();
            
                if (wasMapped[0] == false && fontMappingListener1 != null) {
                    Font mappedFont = fontMappingListener1.onFontNotFound(this.awtFont, this.baseFontName, 
                                                                        this.fontFlags);
                    if (mappedFont != null) {
                        mappedFont = mappedFont.deriveFont(this.fontSize);
                        this.awtFont = mappedFont;
                    }
                }
                this.awtFont = this.awtFont.deriveFont(this.fontSize);
                this.viewerFont = new EmbeddedFontTextEncoder(this.awtFont);
                if (this.glyphWidths == null)
                    this.glyphWidths = 
                            setTypeOneFontWidth(this.bold, this.italic);
                ((EmbeddedFontTextEncoder)this.viewerFont).useStandardGlyphNames = 
                        this.winAnsiTrueType;
            }
        } else {
            this.viewerFont = new EmbeddedFontTextEncoder(processedFont);
            ((EmbeddedFontTextEncoder)this.viewerFont).useStandardGlyphNames = 
                    this.winAnsiTrueType;
        }
    }
    /**
     * Parses the embedded program, choosing an encoding code from subtype, symbolic and
     * encodingType; on a FontException it retries with code 0, and a second failure clears the
     * embedded and subset flags so the builders fall back to system fonts.
     */
    private void loadEmbeddedFontProgram() throws IOException, PDFException {
        boolean[] isEmbeddedSubset = new boolean[2];
        byte[] fontProgram = 
            getFontStream(fontDescriptor, isEmbeddedSubset);
        this.embedded = isEmbeddedSubset[0];
        this.subset = isEmbeddedSubset[1];
        if (fontProgram != null)
            try {
                int fontEncoding = 0;
                // TrueType: codes 1 and 2 pass through; other encodings become 3 when symbolic, or
                // 2 when not, which also rewrites encodingType to 3 and so changes the fontType
                // published later.
                if (this.fontSubtype.equals(new PDFName("TrueType"))) {
                    if (this.symbolic) {
                        if (encodingType == 1)
                            fontEncoding = 1;
                        else if (encodingType == 2)
                            fontEncoding = 2;
                        else
                            fontEncoding = 3;
                    } else {
                        if (encodingType == 1)
                            fontEncoding = 1;
                        else if (encodingType == 2)
                            fontEncoding = 2;
                        else {
                            encodingType = 3;
                            fontEncoding = 2;
                        }
                    }
                } else if (this.fontSubtype.equals(new PDFName("Type1"))) {
                    // Type1: encodingType 2 gives code 2 and everything else stays 0.
                    if (encodingType == 2)
                        fontEncoding = 2;
                    else if (this.symbolic)
                        fontEncoding = 0;
                }
                if (fontSubtype.equals(new PDFName("TrueType")) && fontEncoding == 1)
                    winAnsiTrueType = true;
                this.processedFont = new FontFacade(getFontProcessorStrategy());
                // The same resolution, 72 by default, is passed for both axes.
                this.processedFont.createFont(this.baseFontName, fontProgram, this.fontSize, 
                                                   this.resolutionDpi, this.resolutionDpi, 
                                                   fontEncoding);
            } catch (FontException ex) {
                try {
                    this.processedFont = 
                            new FontFacade(getFontProcessorStrategy());
                    this.processedFont.createFont(this.baseFontName, fontProgram, 
                                                       this.fontSize, this.resolutionDpi, 
                                                       this.resolutionDpi, 0);
                } catch (FontException ex1) {
                    this.embedded = false;
                    this.subset = false;
                    this.processedFont = null;
                }
            }
        else if (this.embedded) {
        }
    }
    /**
     * Type0 builder: wraps the parsed program or a mapped AWT font in a CIDFontCMapHandler, mode 2
     * for CIDFontType2 descendants and 1 otherwise, then passes system info, writing mode, CMap
     * buffer and CMap name to it.
     */
    private void loadType0Font() throws IOException, PDFException {
        FontNotFoundListener fontMappingListener = null;
        this.fontKind = 4;
        if (this.processedFont == null) {
            boolean[] wasMapped = new boolean[1];
            String systemFontName1 = mapTrueTypeFont(baseFontName, wasMapped);
            this.awtFont = 
                    new Font(systemFontName1, this.styleFlags, (int)this.fontSize);
        
            RenderingSettings settings = 
                ((PDF)this.page.originDoc).getPreferences().getRenderingSettings();
            if (settings instanceof PDFRenderingSettings)
                fontMappingListener = 
                        ((PDFRenderingSettings)settings).getRenderingState();
        
            if (wasMapped[0] == false && fontMappingListener != null) {
                Font mappedFont = fontMappingListener.onFontNotFound(this.awtFont, this.baseFontName, 
                                                                   this.fontFlags);
                if (mappedFont != null) {
                    mappedFont = mappedFont.deriveFont(this.fontSize);
                    this.awtFont = mappedFont;
                }
            }
            // With no parsed program, mode-1 fonts receive the descendant's stream buffer as their
            // map; with one, only mode-2 fonts do.
            if ((this.descendantSubtype).equals("CIDFontType2")) {
                this.viewerFont = 
                        new CIDFontCMapHandler(this.awtFont, 2);
                ((CIDFontCMapHandler)this.viewerFont).setCidToGidMap((ByteBuffer)null);
            } else {
                this.viewerFont = 
                        new CIDFontCMapHandler(this.awtFont, 1);
                ((CIDFontCMapHandler)this.viewerFont).setCidToGidMap(this.cidFontFileBuffer);
            }
        } else {
            
            if ((this.descendantSubtype).equals("CIDFontType2")) {
                this.viewerFont = 
                        new CIDFontCMapHandler(this.processedFont, 2);
                ((CIDFontCMapHandler)this.viewerFont).setCidToGidMap(this.cidFontFileBuffer);
            } else {
                this.viewerFont = 
                        new CIDFontCMapHandler(this.processedFont, 1);
                ((CIDFontCMapHandler)this.viewerFont).setCidToGidMap((ByteBuffer)null);
            }
        }
        // Three values are read from the system info dictionary, and vertical mode is enabled
        // whenever that dictionary exists.
        if (this.cidSystemInfo != null) {
            PDFString registry = 
                (PDFString)getObject(this.cidSystemInfo.getValue(new PDFName(PDFCCITT4DecodeFilter.decodeString(""))));
            ((CIDFontCMapHandler)this.viewerFont).setRegistry(registry.getString());
            PDFString ordering = 
                (PDFString)getObject(this.cidSystemInfo.getValue(new PDFName(TableCell.decodeString(""))));
            ((CIDFontCMapHandler)this.viewerFont).setOrdering(ordering.getString());
            PDFInteger supplement = 
                (PDFInteger)getObject(this.cidSystemInfo.getValue(new PDFName(PDFCCITT4DecodeFilter.decodeString(""))));
            ((CIDFontCMapHandler)this.viewerFont).setDefaultGlyph(supplement.getInt());
            ((CIDFontCMapHandler)this.viewerFont).setVertical(true);
        } else {
            ((CIDFontCMapHandler)this.viewerFont).setVertical(false);
        }
        ((CIDFontCMapHandler)this.viewerFont).setWritingMode(this.encodingFlag);
        // A CMap stream switches the handler to object mode and passes its body plus the separate
        // map source, a String or ByteBuffer.
        if (this.encodingStreamBuffer != null) {
            ((CIDFontCMapHandler)this.viewerFont).setUseCMapObject(true);
            ((CIDFontCMapHandler)this.viewerFont).setCMapBuffer(this.encodingStreamBuffer);
            ((CIDFontCMapHandler)this.viewerFont).setCMapSource(this.cidToGidMap);
        } else
            ((CIDFontCMapHandler)this.viewerFont).setUseCMapObject(false);
        ((CIDFontCMapHandler)this.viewerFont).setCMapName(this.encodingName);
    }
    /**
     * Reads the first descendant font: descriptor, subtype, default width (1000 unless a number is
     * present), a map stream, system info, widths into glyphWidths, a two-number array and
     * three-float entries into cidWidthMap.
     */
    private void loadCidFontInfo() throws IOException, PDFException {
        PDFObject item = null;
        boolean rangeStart = false;
        boolean rangeSetSize = false;
        boolean rangeEnd = false;
        int newCidSize = 0;
        int cidIndex = 0;
        PDFArray itemArr = null;
        float[] newArr = new float[0];
        float[] myWidthArr = new float[0];
        int sRange = 0;
        int eRange = 0;
        PDFArray descendantFontsArr = 
            (PDFArray)getObject(this.fontDict.getValue(new PDFName("DescendantFonts")));
        // Default when the font has no descendant or no default-width number.
        this.defaultCidWidth = 1000;
        if (descendantFontsArr != null && 
            descendantFontsArr.getList().size() > 0) {
            PDFDict CIDDict = null;
            PDFStream fontFileStream = null;
            CIDDict = 
                    (PDFDict)getObject((PDFObject)descendantFontsArr.getList().get(0));
            this.fontDescriptor = 
                    (PDFDict)getObject(CIDDict.getValue(new PDFName("FontDescriptor")));
            PDFNumber DW = 
                (PDFNumber)getObject(CIDDict.getValue(new PDFName("")));
            this.descendantSubtype = 
                    ((PDFName)getObject(CIDDict.getValue(new PDFName("Subtype")))).getString();
            if (DW == null || DW instanceof PDFNull)
                this.defaultCidWidth = 1000;
            else
                this.defaultCidWidth = DW.getInt();
            PDFObject fontFileObj = 
                getObject(CIDDict.getValue(new PDFName("")));
            if (fontFileObj == null || fontFileObj instanceof PDFNull)
                this.cidFontFileBuffer = null;
            else if (fontFileObj instanceof PDFName)
                this.cidFontFileBuffer = null;
            else {
                fontFileStream = (PDFStream)fontFileObj;
                decompressStream(fontFileStream);
                this.cidFontFileBuffer = fontFileStream.streamBuffer;
            }
            PDFObject sysInfoObj = 
                getObject(CIDDict.getValue(new PDFName("CIDSystemInfo")));
            if (sysInfoObj != null && !(sysInfoObj instanceof PDFNull) && 
                sysInfoObj instanceof PDFDict)
                this.cidSystemInfo = (PDFDict)sysInfoObj;
            else
                this.cidSystemInfo = null;
            PDFArray widthsArr = 
                (PDFArray)getObject(CIDDict.getValue(new PDFName("")));
            // Parses mixed "c [w1 w2 ...]" and "cfirst clast w" groups into myWidthArr, indexed by
            // CID, growing it only to sizes allowed by boundedWidthSize so a CID never exceeds
            // 65535.
            if (widthsArr != null) {
                for (int loop = 0; loop < widthsArr.getList().size(); 
                     loop++) {
                    
                    item = (PDFObject)widthsArr.getList().get(loop);
                    item = getObject(item);
                    if (item instanceof PDFNumber) {
                        
                        // A number is a range start, then an end, then a width; rangeStart and
                        // rangeEnd track which of the three it is.
                        if (!rangeStart) {
                            // Only the very first number sizes the array, to that CID plus 1; for
                            // a first CID of 120 it gets 121 slots.
                            if (!rangeSetSize) {
                                newCidSize = 
                                        (int)((PDFNumber)widthsArr.getList().get(loop)).getVal();
                                if (newCidSize != 0 && isCid(newCidSize)) {
                                    myWidthArr = 
                                            resizeArray(myWidthArr, newCidSize + 1);
                                }
                                rangeSetSize = true;
                            }
                            sRange = 
                                    (int)((PDFNumber)widthsArr.getList().get(loop)).getVal();
                            rangeStart = true;
                        } else {
                            if (!rangeEnd) {
                                eRange = 
                                        (int)((PDFNumber)widthsArr.getList().get(loop)).getVal();
                                rangeEnd = true;
                            } else {
                                if (rangeStart && rangeEnd) {
                                    // "first last width" form: one width for a whole range
                                    int wVal = 
                                        (int)((PDFNumber)widthsArr.getList().get(loop)).getVal();
                                    if (isCid(sRange) && isCid(eRange) && 
                                        sRange <= eRange) {
                                        // Example [1 3 250]: the first 1 makes 2 slots, then
                                        // growth gives max(2 + 2 + 1, 4) = 5 slots and CIDs 1 to 3
                                        // get 250.
                                        newCidSize = 
                                                myWidthArr.length + (eRange - sRange) + 
                                                1;
                                        myWidthArr = 
                                                resizeArray(myWidthArr, boundedWidthSize(newCidSize, eRange + 1));
                                        int i = 0;
                                        for (i = sRange; i <= eRange; i++) {
                                            myWidthArr[i] = wVal;
                                        }
                                    }
                                    // The next entry is read ahead as the new start; a gap after
                                    // eRange grows the array by that gap. The loop still visits
                                    // that entry again as a range start.
                                    if (loop + 1 < (widthsArr.getList()).size()) {
                                        sRange = 
                                                (int)((PDFNumber)(PDFNumber)widthsArr.getList().get(loop + 
                                                                                                    1)).getVal();
                                        if (sRange != eRange + 1 && isCid(sRange) && 
                                            isCid(eRange)) {
                                            newCidSize = 
                                                    myWidthArr.length + (sRange - eRange);
                                            myWidthArr = 
                                                    resizeArray(myWidthArr, boundedWidthSize(newCidSize, 0));
                                        }
                                    }
                                    rangeStart = false;
                                    rangeEnd = false;
                                }
                            }
                        }
                    } else if (item instanceof PDFArray) {
                        
                        itemArr = (PDFArray)item;
                        if (rangeStart) {
                            // An array right after a start is taken only when no end was read and
                            // the widths fit below CID 65536, checked as count at most 65536 minus
                            // start.
                            if (!rangeEnd && sRange >= 0 && 
                                itemArr.getList().size() <= MAX_CID + 1 - sRange) {
                                // "first [w1 w2 ...]" form: consecutive widths
                                if (loop + 1 < 
                                    (widthsArr.getList()).size()) {
                                    eRange = 
                                            (int)((PDFNumber)widthsArr.getList().get(loop + 
                                                                                     1)).getVal();
                                    if (eRange > sRange && isCid(eRange)) {
                                        newCidSize = 
                                                myWidthArr.length + (eRange - sRange) + 1;
                                        myWidthArr = 
                                                resizeArray(myWidthArr, boundedWidthSize(newCidSize, 0));
                                    }
                                } else {
                                    newCidSize = 
                                            myWidthArr.length + itemArr.getList().size();
                                    myWidthArr = 
                                            resizeArray(myWidthArr, boundedWidthSize(newCidSize, 0));
                                }
                                if ((sRange + itemArr.getList().size()) > 
                                    myWidthArr.length) {
                                    myWidthArr = 
                                            resizeArray(myWidthArr, boundedWidthSize(myWidthArr.length + 
                                                        sRange + itemArr.getList().size(), 
                                                        sRange + itemArr.getList().size()));
                                }
                                // Slots never written keep Float.MIN_VALUE from resizeArray, so a
                                // gap reads as a tiny positive width rather than zero.
                                if (itemArr.getList().size() == 1) 
                                    myWidthArr[sRange] = 
                                            (int)((PDFNumber)itemArr.getList().get(0)).getVal();
                                else {
                                    newArr = resizeArray(newArr, itemArr.getList().size());
                                    for (int loop1 = 0; loop1 < itemArr.getList().size(); 
                                         loop1++) {
                                        newArr[loop1] = 
                                                (int)((PDFNumber)itemArr.getList().get(loop1)).getVal();
                                    }
                                    cidIndex = sRange;
                                    if ((cidIndex + newArr.length) > 
                                        myWidthArr.length) {
                                        myWidthArr = 
                                                resizeArray(myWidthArr, boundedWidthSize(myWidthArr.length + 
                                                            cidIndex + newArr.length, 
                                                            cidIndex + newArr.length));
                                    }
                                    for (int loop1 = 0; loop1 < 
                                                        newArr.length; 
                                         loop1++) {
                                        myWidthArr[cidIndex] = 
                                                newArr[loop1];
                                        cidIndex++;
                                    }
                                    newArr = resizeArray(newArr, 0);
                                }
                                rangeStart = false;
                            } else if (!rangeEnd) {
                                rangeStart = false;
                            }
                        }
                        
                    }
                
                }
                // glyphWidths ends up an exact copy of myWidthArr, because every index is
                // overwritten after the resize.
                if (myWidthArr.length != 0) {
                    if (this.glyphWidths == null)
                        this.glyphWidths = new float[0];
                    this.glyphWidths = 
                            resizeArray(this.glyphWidths, myWidthArr.length);
                    for (int i = 0; i <= myWidthArr.length - 1; 
                         i++) {
                        this.glyphWidths[i] = myWidthArr[i];
                    }
                }
            }
            PDFArray dw2Arr = 
                (PDFArray)getObject(CIDDict.getValue(new PDFName(TableCell.decodeString(""))));
            // Two numbers from this array become the vertical defaults handed to the viewer font.
            if (!PDFNull.isNull(dw2Arr)) {
                List arrList = dw2Arr.getList();
                float[] dw2Floats = new float[2];
                dw2Floats[0] = ((PDFNumber)arrList.get(0)).getFloat();
                dw2Floats[1] = ((PDFNumber)arrList.get(1)).getFloat();
                this.verticalDefaults = dw2Floats;
            }
            PDFArray wArray = 
                (PDFArray)getObject(CIDDict.getValue(new PDFName(PDFCCITT4DecodeFilter.decodeString(""))));
            HashMap cidToWidthMap = new HashMap<>();
            if (wArray != null) {
                List wList = wArray.getList();
                Iterator iter = wList.iterator();
                PDFObject obj1 = null;
                PDFObject obj2 = null;
                int startWidthRange = 0;
                int endWidthRange = 0;
                float v0 = 0.0F;
                float v1 = 0.0F;
                float v2 = 0.0F;
                // Entries are read as "c [v v v ...]" or "cfirst clast v0 v1 v2"; each CID maps to
                // a three-float array.
                while (iter.hasNext()) {
                    obj1 = (PDFObject)iter.next();
                    obj2 = (PDFObject)iter.next();
                    startWidthRange = ((PDFNumber)obj1).getInt();
                    if (obj2 instanceof PDFNumber) {
                        
                        endWidthRange = ((PDFNumber)obj2).getInt();
                        v0 = ((PDFNumber)iter.next()).getFloat();
                        v1 = ((PDFNumber)iter.next()).getFloat();
                        v2 = ((PDFNumber)iter.next()).getFloat();
                        // Range entries are stored only for CIDs in 0 to 65535; [5 7 -1000 500
                        // 880] stores the same triple under 5, 6 and 7.
                        if (isCid(startWidthRange) && isCid(endWidthRange)) {
                            for (int i = startWidthRange; 
                                 i <= endWidthRange; i++) {
                                cidToWidthMap.put(new Integer(i), 
                                                  new float[]{ v0, v1, v2 });
                            }
                        }
                    } else if (obj2 instanceof PDFArray) {
                        
                        List vList = ((PDFArray)obj2).getList();
                        // Values are consumed three at a time from the start CID upward, and any
                        // leftover one or two values are ignored.
                        int pointCount = vList.size() / 3;
                        int loop = 0;
                        int i = 0;
                        for (; i < pointCount; i++) {
                            v0 = ((PDFNumber)vList.get(loop++)).getFloat();
                            v1 = ((PDFNumber)vList.get(loop++)).getFloat();
                            v2 = ((PDFNumber)vList.get(loop++)).getFloat();
                            cidToWidthMap.put(new Integer(startWidthRange++), 
                                              new float[]{ v0, v1, v2 });
                        }
                    }
                
                }
                this.cidWidthMap = cidToWidthMap;
            }
        } else
            this.fontDescriptor = 
                    (PDFDict)getObject(this.fontDict.getValue(new PDFName("FontDescriptor")));
    }
    /**
     * Sets every field to a known default, so loaders that find nothing keep these values, then
     * keeps the resolved font dictionary.
     */
    public PdfFontLoader(String fontResourceName, float fontSize, PDFObject fontData, 
                         PDFPage page) throws IOException, 
                                              PDFException {
        this.baseFontName = "";
        this.descendantSubtype = "";
        this.awtFont = null;
        this.viewerFont = null;
        this.processedFont = null;
        this.missingWidth = null;
        // 32 is the space character, used as FirstChar until the dictionary or a builder says
        // otherwise.
        this.firstCharCode = 32;
        this.lastCharCode = 0;
        this.fontFlags = -1;
        this.subset = false;
        this.embedded = false;
        this.hasDifferences = false;
        this.bboxHeight = 0.0;
        this.ascent = 0.0F;
        this.descent = 0.0F;
        this.italic = false;
        this.bold = false;
        this.symbolic = false;
        this.serif = false;
        this.winAnsiTrueType = false;
        this.styleFlags = 0;
        this.fontKind = 0;
        this.encodingType = 7;
        this.encodingName = "";
        this.encodingFlag = 0;
        this.defaultCidWidth = 1000;
        this.differencesList = null;
        this.cidFontFileBuffer = null;
        this.toUnicodeBuffer = null;
        this.cidSystemInfo = null;
        this.cmapName = null;
        this.encodingStreamBuffer = null;
        this.cidToGidMap = null;
        // Resolution passed to the font processor for both axes.
        this.resolutionDpi = 72;
        this.resourceName = fontResourceName;
        this.fontSize = fontSize;
        this.page = page;
        PDFObject f = getObject(fontData);
        // Missing, null or non-dictionary data gets a synthetic Type1 dictionary with BaseFont
        // Helvetica and WinAnsiEncoding, so the rest of the chain still runs.
        if (PDFNull.isNull(f) || !(f instanceof PDFDict)) {
            // no usable font dictionary: fall back to a plain Helvetica Type1 font
            HashMap defaultEntries = new HashMap<>();
            defaultEntries.put(new PDFName("Name"), new PDFName(TableCell.decodeString("")));
            defaultEntries.put(new PDFName("Subtype"), new PDFName("Type1"));
            defaultEntries.put(new PDFName("Encoding"), new PDFName("WinAnsiEncoding"));
            defaultEntries.put(new PDFName("Type"), new PDFName("Font"));
            defaultEntries.put(new PDFName("BaseFont"), new PDFName("Helvetica"));
            this.fontDict = new PDFDict(defaultEntries);
        } else
            this.fontDict = (PDFDict)getObject(fontData);
    }
    private void loadSubtype() throws IOException, PDFException {
        this.fontSubtype = 
                (PDFName)getObject(this.fontDict.getValue(new PDFName("Subtype")));
    }
    /**
     * Looks the name up among installed families; when that yields "" or "Symbol" it substitutes a
     * family chosen by the OS name property, "Arial Unicode MS" on most systems.
     */
    protected String mapTrueTypeFont(String fontName, boolean[] systemFontPresent) {
        String systemFontName = getSystemFontName(fontName, systemFontPresent);
        int idx = fontName.indexOf(PDFCCITT4DecodeFilter.decodeString(""));
        if (idx > 0)
            fontName = fontName.substring(idx + 1);
        idx = fontName.indexOf(TableCell.decodeString(""));
        if (idx > 0)
            fontName = fontName.substring(0, idx);

        if (systemFontName.equals("") || systemFontName.equals("Symbol")) {
            if ((System.getProperty(PDFCCITT4DecodeFilter.decodeString("")).toLowerCase()).
                startsWith(TableCell.decodeString("")))
                systemFontName = 
                        PDFCCITT4DecodeFilter.decodeString("");
            else
                systemFontName = "Arial Unicode MS";
        }
        return systemFontName;
    }
    /**
     * Expands a Differences array: each integer sets the current code and each following name
     * takes the next code. Example [24 /a /b 39 /c] yields 24 to a, 25 to b and 39 to c; a null or
     * empty list returns null.
     */
    protected HashMap getDifferencesEncodingMap(ArrayList differencesVector) {
        HashMap differencesMap = null;
        if (differencesVector == null || differencesVector.isEmpty())
            return null;
        differencesMap = new HashMap<>();
        int currentCharCode = 0;
        Object currentElement = null;
        for (int idx = 0; idx < differencesVector.size(); idx++) {
            
            currentElement = differencesVector.get(idx);
            if (currentElement instanceof PDFInteger)
                currentCharCode = ((PDFInteger)currentElement).getInt();
            else {
                differencesMap.put(new Integer(currentCharCode), 
                                   currentElement);
                currentCharCode++;
            }
        }
        return differencesMap;
    }
    /**
     * Maps the Filter entry to codes, one per filter in order: 1 Flate, 2 the ASCII85 decoder, 3
     * LZW, 4 run-length, 5 ASCII hex, 0 unknown. A non-name, non-array value gives {0}.
     */
    protected int[] getDecompFilterType(Object filter) throws IOException, 
                                                              PDFException {
        
        int[] filterType = { 0 };
        List filtersList = null;
        if (filter instanceof PDFName) {
            String filterName = ((PDFName)filter).getString();
            if (filterName.equals("FlateDecode") ||
                filterName.equals("")) {
                filterType = new int[1];
                filterType[0] = 1;
            } else if (filterName.equals("") ||
                       filterName.equals("")) {
                filterType = new int[1];
                filterType[0] = 2;
            } else if (filterName.equals("LZWDecode") ||
                       filterName.equals(TableCell.decodeString(""))) {
                filterType = new int[1];
                filterType[0] = 3;
            } else if (filterName.equals("RunLengthDecode") ||
                       filterName.equals("")) {
                filterType = new int[1];
                filterType[0] = 4;
            } else if (filterName.equals("ASCIIHexDecode") ||
                       filterName.equals("")) {
                filterType = new int[1];
                filterType[0] = FILTER_ASCII_HEX;
            } else
                filterType[0] = 0;
        } else if (filter instanceof PDFArray) {
            PDFArray fltrArr = (PDFArray)filter;
            filtersList = fltrArr.getList();
            // For a filter array the result has one slot per entry, so [/ASCII85Decode
            // /FlateDecode]-style chains keep their order.
            filterType = new int[filtersList.size()];
            for (int index = 0; index < filtersList.size(); index++) {
                String filterName = 
                    ((PDFName)filtersList.get(index)).getString();
                if (filterName.equals("FlateDecode") ||
                    filterName.equals("")) {
                    filterType[index] = 1;
                } else if (filterName.equals("LZWDecode") ||
                           filterName.equals(PDFCCITT4DecodeFilter.decodeString(""))) {
                    filterType[index] = 3;
                } else if (filterName.equals("RunLengthDecode") ||
                           filterName.equals("")) {
                    filterType[index] = 4;
                } else if (filterName.equals("") ||
                           filterName.equals("")) {
                    filterType[index] = 2;
                } else if (filterName.equals("ASCIIHexDecode") ||
                           filterName.equals("")) {
                    filterType[index] = FILTER_ASCII_HEX;
                } else
                    filterType[index] = 0;
            }
        }
        return filterType;
    }
    private void loadBaseFont() throws IOException, PDFException {
        PDFName baseFontName = 
                (PDFName)getObject(this.fontDict.getValue(new PDFName("BaseFont")));
        if (baseFontName != null)
            this.baseFontName = baseFontName.getString();
    }
    /**
     * Valid CIDs are 0 to 65535 inclusive, so -1 and 65536 are rejected.
     */
    private static boolean isCid(int value) {
        return value >= 0 && value <= MAX_CID;
    }
    /**
     * Clamps a requested array length to 0..65536, never below the required length unless that
     * exceeds the cap: (70000, 10) gives 65536, (5, 9) gives 9, (-5, 0) gives 0.
     */
    private static int boundedWidthSize(int size, int required) {
        return Math.max(0, Math.min(Math.max(size, required), MAX_CID + 1));
    }
    /**
     * Returns a new array of newSize whose first min(old length, newSize) entries are copied and
     * the rest are Float.MIN_VALUE; a negative size throws, which boundedWidthSize prevents at
     * most call sites.
     */
    protected float[] resizeArray(float[] fArr, int newSize) {
        float[] temp = new float[newSize];
        for (int loop = 0; loop < newSize; loop++)
            temp[loop] = Float.MIN_VALUE;
        if (fArr.length > newSize)
            for (int loop = 0; loop < newSize; loop++)
                temp[loop] = fArr[loop];
        else if (fArr.length < newSize)
            for (int loop = 0; loop < fArr.length; loop++)
                temp[loop] = fArr[loop];
        else
            for (int loop = 0; loop < newSize; loop++)
                temp[loop] = fArr[loop];
        return temp;
    }
    /**
     * Produces the published base font name by keeping the text after a separator; the second cut
     * applies only to a match after position 0.
     */
    private String normalizeFontName(String baseFontName) {
        String normalName = new String(baseFontName);
        int index = normalName.indexOf(TableCell.decodeString(""));
        if (index > 0)
            normalName = normalName.substring(index + 1);
        index = normalName.indexOf("");
        if (index > 0)
            normalName = normalName.substring(0, index);
        return normalName;
    }
    /**
     * Fallback builder for unknown subtypes: starts from "Arial Unicode MS" and always offers the
     * font to the listener, unlike the other builders, which ask only after a failed mapping.
     */
    private void loadFallbackFont() {
        this.fontKind = 0;
        this.awtFont = 
                new Font("Arial Unicode MS", 0, (int)this.fontSize);
        this.awtFont = this.awtFont.deriveFont(this.fontSize);
        FontNotFoundListener fontMappingListener = null;
        RenderingSettings settings = 
            ((PDF)this.page.originDoc).getPreferences().getRenderingSettings();
        if (settings instanceof PDFRenderingSettings)
            fontMappingListener = 
                    ((PDFRenderingSettings)settings).getRenderingState();
        if (fontMappingListener != null) {
            Font mappedFont = fontMappingListener.onFontNotFound(this.awtFont, this.baseFontName, 
                                                               this.fontFlags);
            if (mappedFont != null) {
                mappedFont = mappedFont.deriveFont(this.fontSize);
                this.awtFont = mappedFont;
            }
        }
        this.viewerFont = new TextFontRenderer(this.awtFont);
    }
    /**
     * Applies the filter codes in order, each replacing or rewriting the stream buffer; a 0 code
     * stops at once, so filters after an unknown one are not applied.
     */
    protected void decompByFilters(int[] type, 
                                   PDFStream contentStream) throws IOException, 
                                                                   PDFException {
        for (int i = 0; i < type.length; i++) {
            switch (type[i]) {
            case 0:
                {
                    return;
                }
            case 1:
                {
                    PDFFlateFilter.decompress(contentStream);
                    break;
                }
            case 2:
                {
                    ByteBuffer stmByte = 
                            PDFAscii85Filter.decode(contentStream.getBuffer());
                    contentStream.setBuffer(stmByte);
                    break;
                }
            case 3:
                {
                    PDFLZWDecoder lzwDecoder = new PDFLZWDecoder(contentStream);
                    lzwDecoder.decompress();
                    break;
                }
            case 4:
                {
                    // Run-length reads streamBuffer directly while ASCII85 and ASCII hex go
                    // through getBuffer, and each result is stored with setBuffer.
                    contentStream.setBuffer(PDFRunLengthFilter.decode(contentStream.streamBuffer));
                    break;
                }
            case 5:
                {
                    contentStream.setBuffer(PDFAsciiHexFilter.decode(contentStream.getBuffer()));
                    break;
                }
            default:
                break;
            }
        
        }
    }
    /**
     * Every dictionary value read in this class goes through the page's document reader so that
     * indirect references resolve to their target objects.
     */
    protected PDFObject getObject(PDFObject obj) throws IOException, 
                                                                  PDFException {
            return page.originDoc.reader.resolveReference(obj);
    }
}

/*
 * Parses a Type 1 font program, either with a 6-byte binary segment header (first bytes 0x80 0x01)
 * or as plain text, into maps, and answers queries about its metrics, glyph names, outlines and
 * subset streams. readPFBData walks the cleartext lines into fontInfo and topDict, decrypts the
 * eexec section, then fills privateDict, subrs, subrBytes and charStrings; the getters only read
 * those maps, so parsing has to run first. Glyph codes resolve either through glyphNameTable,
 * filled from the font's own encoding lines, or through the static glyphNamesByOctal table.
 * getStreamforEmbedding rereads the source held in input, which isValidType1Stream stores, and
 * re-encrypts a copy that keeps only the requested charstrings.
 */
package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import net.sf.retrotranslator.runtime.java.lang._Float;
import net.sf.retrotranslator.runtime.java.lang._String;
import net.sf.retrotranslator.runtime.java.math._BigDecimal;

/**
 * Holds one parsed font: readPFBData fills the maps and lists declared below, the getters read
 * them, and close empties them again.
 */
class Type1Font extends Type1Handler implements IType1PFB {

    private Method[] cachedMethods;
    /**
     * Cleartext properties parsed by readPFBData. Each branch there stores a String, Boolean,
     * Double or Integer, and the matching getter casts to that same type, so a value stored with
     * another type would make the getter throw ClassCastException.
     */
    HashMap<String, Object> fontInfo = new HashMap<String, Object>();
    /**
     * Top-level entries: the glyph name table or an encoding name, and the shared matrix and
     * bounding box arrays. getGlyphName, getGlyphID, getGlyphIDNameMap and getSupportedEncodings
     * choose their path by whether the entry they look up is an array.
     */
    HashMap<String, Object> topDict;
    /**
     * Entries parsed from the decrypted eexec section. Array values are Double[] of whatever
     * length the brackets held; scalar values are Integer, Double, Boolean or, for the generic
     * entries, a String.
     */
    HashMap<String, Object> privateDict;
    /**
     * Glyph name to charstring bytes after the charstring-level decryption. As a HashMap it
     * iterates in hash order, and both getGlyphIDNameMap and the name subset built in readPFBData
     * follow that order.
     */
    Map<String, byte[]> charStrings;
    /**
     * Copy of the charStrings key order, filled only when XtremeFontEngine.isEnabled() returns
     * true during parsing.
     */
    List<String> charStringNames;
    /**
     * Source stream stored by isValidType1Stream. getStreamforEmbedding seeks and rereads it, and
     * close closes it, so that method must be called before either of those.
     */
    private FontReader input;
    private FontType fontType2;
    /**
     * Set once getUnits_per_em has computed or defaulted unitsPerEm; later calls return the cached
     * value even if the matrix changes.
     */
    private boolean unitsPerEmCached;
    private int unitsPerEm;
    /**
     * Byte counts of the cleartext and encrypted parts of the last stream built by
     * getStreamforEmbedding; both stay 0 until that method runs.
     */
    long embedStreamLength1, embedStreamLength2, embedStreamLength;
    /**
     * Names whose outlines getOutlineForGlyphName replaces with a substitute shape while the
     * engine check returns true.
     */
    ArrayList<String> glyphNameSubset;
    /**
     * Parallel lists indexed by subroutine number: subrs holds the bytes after charstring
     * decryption for the outline parser, subrBytes the bytes as read from the decrypted eexec
     * text, which getStreamforEmbedding writes back out unchanged.
     */
    ArrayList<byte[]> subrs, subrBytes;
    /**
     * 256 slots indexed by character code, filled from the font's encoding lines; a slot stays
     * null when the font assigns no name to that code.
     */
    String[] glyphNameTable;
    int entryCount;
    /**
     * Second whitespace token of the header line, taken in readPFBData's header branch.
     */
    String fontHeaderName;

    /**
     * Fixed-size arrays (6 and 4 slots) created by the constructor and filled in place by
     * readPFBData, so the same array objects also sit in topDict.
     */
    Double[] fontMatrix, fontBBox;

    /**
     * Glyph names keyed by character code text. Keys are written as decimal strings of int
     * literals whose digits getGlyphID reads back in base 8 and getGlyphName produces with
     * Integer.toString(code, 8); negative keys are used as plain decimal numbers.
     */
    private static Hashtable<String, String> glyphNamesByOctal = new Hashtable<String, String>();

    static {
        // Each put turns an int literal into its digit string, so key "174" later means code 1*64
        // + 7*8 + 4 = 124. When two keys carry the same name, getGlyphID returns whichever one
        // Hashtable iteration reaches first, and that order is not the order of these puts.
        glyphNamesByOctal.put(String.valueOf(101), "");
        glyphNamesByOctal.put(String.valueOf(341), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-1), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-2), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-3), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-4), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-5), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-6), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(102), "");
        glyphNamesByOctal.put(String.valueOf(103), "");
        glyphNamesByOctal.put(String.valueOf(-7), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(104), "");
        glyphNamesByOctal.put(String.valueOf(105), "");
        glyphNamesByOctal.put(String.valueOf(-8), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-9), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-10), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-11), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-12), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-13), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(106), "");
        glyphNamesByOctal.put(String.valueOf(107), "");
        glyphNamesByOctal.put(String.valueOf(110), "");
        glyphNamesByOctal.put(String.valueOf(111), "");
        glyphNamesByOctal.put(String.valueOf(-14), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-15), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-16), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-17), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(112), "");
        glyphNamesByOctal.put(String.valueOf(113), "");
        glyphNamesByOctal.put(String.valueOf(114), "");
        glyphNamesByOctal.put(String.valueOf(350), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(115), "");
        glyphNamesByOctal.put(String.valueOf(116), "");
        glyphNamesByOctal.put(String.valueOf(-18), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(117), "");
        glyphNamesByOctal.put(String.valueOf(35), "");
        glyphNamesByOctal.put(String.valueOf(-19), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-20), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-21), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-22), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(351), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-23), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(120), "");
        glyphNamesByOctal.put(String.valueOf(121), "");
        glyphNamesByOctal.put(String.valueOf(122), "");
        glyphNamesByOctal.put(String.valueOf(123), "");
        glyphNamesByOctal.put(String.valueOf(-24), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(124), "");
        glyphNamesByOctal.put(String.valueOf(-25), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(125), "");
        glyphNamesByOctal.put(String.valueOf(-26), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-27), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-28), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-29), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(126), "");
        glyphNamesByOctal.put(String.valueOf(127), "");
        glyphNamesByOctal.put(String.valueOf(130), "");
        glyphNamesByOctal.put(String.valueOf(131), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-30), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-31), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(132), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-32), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(141), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-33), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-34), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(302), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-35), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(361), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-36), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(46), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-37), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(136), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(176), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(52), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(100), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-38), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(142), "");
        glyphNamesByOctal.put(String.valueOf(134), XFEException.decodeString(""));
        // With key "174", getGlyphName(124) looks up this entry, and getGlyphID("bar") returns 124
        // as long as the font has a charstring with that name.
        glyphNamesByOctal.put(String.valueOf(174), "bar");
        glyphNamesByOctal.put(String.valueOf(173), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(175), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(133), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(135), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(306), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-39), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(267), "");
        glyphNamesByOctal.put(String.valueOf(143), "");
        glyphNamesByOctal.put(String.valueOf(317), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-40), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(313), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(242), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(303), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(72), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(54), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-41), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(250), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(144), "");
        glyphNamesByOctal.put(String.valueOf(262), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(263), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-42), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(310), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-43), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(44), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(307), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(365), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(145), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-44), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-45), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-46), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-47), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(70), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(274), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(320), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(261), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(75), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-48), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(41), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(241), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(146), "");
        glyphNamesByOctal.put(String.valueOf(256), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(65), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(257), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(246), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(64), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(244), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(147), "");
        glyphNamesByOctal.put(String.valueOf(373), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(301), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(76), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(253), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(273), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(254), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(255), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(150), "");
        glyphNamesByOctal.put(String.valueOf(315), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(55), "");
        glyphNamesByOctal.put(String.valueOf(151), "");
        glyphNamesByOctal.put(String.valueOf(-49), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-50), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-51), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-52), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(152), "");
        glyphNamesByOctal.put(String.valueOf(153), "");
        glyphNamesByOctal.put(String.valueOf(154), "");
        glyphNamesByOctal.put(String.valueOf(74), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-53), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(370), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(155), "");
        glyphNamesByOctal.put(String.valueOf(305), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-54), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-55), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-56), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(156), "");
        glyphNamesByOctal.put(String.valueOf(71), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-57), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(43), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(157), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-58), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-59), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-60), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(372), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(316), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-61), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(61), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-62), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-63), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-64), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(343), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(353), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(371), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-65), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(160), "");
        glyphNamesByOctal.put(String.valueOf(266), "");
        glyphNamesByOctal.put(String.valueOf(50), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(51), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(45), "");
        glyphNamesByOctal.put(String.valueOf(56), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(264), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(275), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(53), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-66), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(161), "");
        glyphNamesByOctal.put(String.valueOf(77), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(277), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(42), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(271), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(252), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(272), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(140), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(47), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(270), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(251), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(162), "");
        glyphNamesByOctal.put(String.valueOf(-67), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(312), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(163), "");
        glyphNamesByOctal.put(String.valueOf(-68), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(247), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(73), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(67), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(66), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(57), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(40), "");
        glyphNamesByOctal.put(String.valueOf(243), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(164), "");
        glyphNamesByOctal.put(String.valueOf(-69), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(63), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-70), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-71), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(304), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-72), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(62), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-73), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(165), "");
        glyphNamesByOctal.put(String.valueOf(-74), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-75), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-76), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-77), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(137), "");
        glyphNamesByOctal.put(String.valueOf(166), "");
        glyphNamesByOctal.put(String.valueOf(167), "");
        glyphNamesByOctal.put(String.valueOf(170), "");
        glyphNamesByOctal.put(String.valueOf(171), "");
        glyphNamesByOctal.put(String.valueOf(-78), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-79), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(245), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(172), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(-80), XFEException.decodeString(""));
        glyphNamesByOctal.put(String.valueOf(60), XFEException.decodeString(""));
    }

    /**
     * Reads the whole font from raf in one pass. Cleartext lines are matched by their leading text
     * and joined with following lines until a closing suffix appears. The line that ends the
     * cleartext starts the eexec branch, which decrypts the rest and parses private entries,
     * subroutines and charstrings from the decrypted text. Parsing stops at a line starting with
     * the end marker; any NullPointerException inside the loop is swallowed, and then the maps
     * keep whatever was stored up to that point.
     */
    public void readPFBData(FontReader raf) throws IOException {

        // offset is 6 only when the first two bytes are the binary segment marker 128, 1; it is
        // used later only as the start index of the eexec decryption.
        int offset = 0;
        raf.seek(0);

        if ((raf.read() == 128) && (raf.read() == 1)) {
            offset = 6;
        }

        // Rewinds so the line scan starts at byte 0 whether or not a segment header is present.
        raf.seek(0);

        String line = raf.readLine();
        // The catch at the end of this try covers every branch: if a read yields null, the next
        // startsWith, endsWith or trim throws NullPointerException, and parsing ends quietly with
        // the entries gathered so far.
        try {
            // The outer loop runs until a line starts with the closing marker; each pass handles
            // exactly one logical entry.
            while (!line.startsWith(XFEException.decodeString(""))) {
                // Lines holding either of the two header markers skip every branch below and go to
                // the header branch at the bottom.
                if (!line.contains(XFEException.decodeString(""))
                        && !line.contains(XFEException.decodeString(""))) {
                    // Each branch follows one pattern: join continuation lines until the closing
                    // suffix, drop a fixed count of leading characters, then drop one of two
                    // fixed-length trailers (13 or 4 characters) if present, and store what is
                    // left.
                    if (line.startsWith(XFEException.decodeString("")) && line.endsWith(XFEException.decodeString(""))) {
                        // Every line appended here is preceded by a separator, so a value spread
                        // over three lines is parsed as one string holding two separators.
                        while (line.endsWith(XFEException.decodeString("")) == false) {
                            line += XFEException.decodeString("");
                            line += raf.readLine();
                        }
                        String x = null;
                        // Nine leading characters are dropped; a joined line of 30 characters
                        // gives a 21-character x, which becomes 8 characters if the 13-character
                        // trailer matches, or 17 if the 4-character trailer matches instead.
                        x = line.substring(9);
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                        }
                        fontInfo.put("", x);
                    } else if (line.startsWith(XFEException.decodeString(""))) {

                        while (line.endsWith(XFEException.decodeString("")) == false) {
                            line = line + XFEException.decodeString("");
                            line = line + raf.readLine();
                        }
                        String x = null;
                        x = line.substring(8);
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                        }
                        fontInfo.put(XFEException.decodeString(""), x);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        while (line.endsWith(XFEException.decodeString("")) == false) {
                            line = line + XFEException.decodeString("");
                            line = line + raf.readLine();
                        }
                        String x = null;
                        x = line.substring(11);
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                        }
                        StringTokenizer st = new StringTokenizer(XFEException.decodeString(""));
                        fontInfo.put(XFEException.decodeString(""), x);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        while (line.endsWith(XFEException.decodeString("")) == false) {
                            line += XFEException.decodeString("");
                            line += raf.readLine();
                        }
                        String x = null;
                        x = line.substring(10);
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                        }
                        fontInfo.put(XFEException.decodeString(""), x);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        while (line.endsWith(XFEException.decodeString("")) == false) {
                            line += XFEException.decodeString("");
                            line += raf.readLine();
                        }
                        String x = null;
                        x = line.substring(12);
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                        }
                        fontInfo.put(XFEException.decodeString(""), x);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        while (line.endsWith(XFEException.decodeString("")) == false) {
                            line += XFEException.decodeString("");
                            line += raf.readLine();
                        }
                        String x = null;
                        x = line.substring(8);
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                        }
                        fontInfo.put(XFEException.decodeString(""), x);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        while (line.endsWith(XFEException.decodeString("")) == false) {
                            line += XFEException.decodeString("");
                            line += raf.readLine();
                        }
                        String x = null;
                        x = line.substring(14);
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                        }
                        // Boolean.parseBoolean yields true only for the text "true" in any letter
                        // case; anything else, including trailing spaces, stores false.
                        Boolean b = Boolean.parseBoolean(x);
                        fontInfo.put(XFEException.decodeString(""), b);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        while (line.endsWith(XFEException.decodeString("")) == false) {
                            line += XFEException.decodeString("");
                            line += raf.readLine();
                        }
                        String x = null;
                        x = line.substring(13);
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                        }
                        // Double.parseDouble throws NumberFormatException on leftover text; the
                        // try only catches NullPointerException, so that exception leaves
                        // readPFBData.
                        Double d = Double.parseDouble(x);
                        fontInfo.put("", d);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        while (line.endsWith(XFEException.decodeString("")) == false) {
                            line += XFEException.decodeString("");
                            line += raf.readLine();
                        }
                        String x = null;
                        x = line.substring(19);
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                        }
                        Double d = Double.parseDouble(x);
                        fontInfo.put(XFEException.decodeString(""), d);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        while (line.endsWith(XFEException.decodeString("")) == false) {
                            line += XFEException.decodeString("");
                            line += raf.readLine();
                        }
                        String x = null;
                        x = line.substring(20);
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                        }
                        Double d = Double.parseDouble(x);
                        fontInfo.put(XFEException.decodeString(""), d);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        // The suffix test trims first, so trailing spaces do not keep the join
                        // loop reading more lines.
                        while (line.trim().endsWith(XFEException.decodeString("")) == false) {
                            line += XFEException.decodeString("");
                            line += raf.readLine();
                        }
                        String x = null;
                        x = line.substring(10).trim();
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            // This trailer strip starts at index 1, so one leading character is
                            // dropped as well: a 12-character x keeps characters 1 through 7.
                            x = x.substring(1, x.length() - 4);
                        }
                        fontInfo.put("", x);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        // Encoding given as an explicit list: every following line up to the
                        // closing suffix is checked for a code-and-name entry, and the result is
                        // stored as the glyphNameTable array itself.
                        if (line.contains(XFEException.decodeString(""))) {
                            while (line.endsWith(XFEException.decodeString("")) == false) {
                                if (line.startsWith(XFEException.decodeString("")) && line.endsWith(XFEException.decodeString(""))) {
                                    // The second token is the character code and the third the
                                    // glyph name; lines with fewer than three tokens are skipped.
                                    StringTokenizer str = new StringTokenizer(line, XFEException.decodeString(""));
                                    if (str.countTokens() >= 3) {
                                        str.nextToken();
                                        String t = str.nextToken();
                                        // a code may be written as radix#value
                                        int index = t.indexOf('#');
                                        int i;
                                        if (index == -1) {
                                            i = Integer.parseInt(t.trim());
                                        } else {
                                            String t1 = t.substring(0, index);
                                            String t2 = t.substring(index + 1, t.length());
                                            // For "8#101" the radix is 8 and the digits 101 give
                                            // 1*64 + 0*8 + 1 = 65; a plain "65" takes the branch
                                            // above with the same result.
                                            i = Integer.parseInt(t2.trim(), Integer.parseInt(t1.trim()));
                                        }
                                        String name = str.nextToken();
                                        // Codes outside 0..255 are dropped instead of overflowing
                                        // the 256-slot table.
                                        if (i >= 0 && i < glyphNameTable.length) {
                                            glyphNameTable[i] = name;
                                        }
                                    }
                                }
                                // The next raw line is read without joining, so each entry is
                                // tested on its own.
                                line = raf.readLine();
                            }
                            // Storing the array object is what later makes the isArray checks take
                            // the glyphNameTable path.
                            topDict.put("", glyphNameTable);
                        } else {
                            while (line.endsWith(XFEException.decodeString("")) == false) {
                                line += XFEException.decodeString("");
                                line += raf.readLine();
                            }
                            String x = null;
                            x = line.substring(10);
                            if (x.endsWith(XFEException.decodeString(""))) {
                                x = x.substring(0, x.length() - 13);
                            }
                            if (x.endsWith(XFEException.decodeString(""))) {
                                x = x.substring(0, x.length() - 4);
                            }
                            // Here the encoding is given by a name, stored as a String;
                            // getGlyphName and getGlyphID use the octal table only when this
                            // String equals one fixed name.
                            topDict.put("", x);
                        }
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        while (line.endsWith(XFEException.decodeString("")) == false) {
                            line += XFEException.decodeString("");
                            line += raf.readLine();
                        }
                        String x = null;
                        x = line.substring(11);
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                        }
                        // The trim is needed because Integer.parseInt rejects surrounding spaces,
                        // which the trailer strip can leave.
                        Integer i = Integer.parseInt(x.trim());
                        fontInfo.put("", i);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        while (line.endsWith(XFEException.decodeString("")) == false) {
                            line += XFEException.decodeString("");
                            line += raf.readLine();
                        }
                        String x = null;
                        x = line.substring(10);
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                        }
                        Integer i = Integer.parseInt(x.trim());
                        fontInfo.put(XFEException.decodeString(""), i);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        // The numbers are taken between the first '[' and the first ']', or else
                        // between braces; with neither, x1 stays empty and the first nextToken
                        // throws NoSuchElementException.
                        String x1 = "";
                        int index1 = line.indexOf('[');
                        if (index1 != -1) {
                            int index2 = line.indexOf(']');
                            x1 = line.substring(index1 + 1, index2);
                        } else {
                            index1 = line.indexOf('{');
                            if (index1 != -1) {
                                int index2 = line.indexOf('}');
                                x1 = line.substring(index1 + 1, index2);
                            }
                        }
                        StringTokenizer st = new StringTokenizer(x1);
                        for (int i = 0; i < 6; i++) {
                            // Exactly six numbers are parsed; extra tokens are ignored, fewer
                            // throw NoSuchElementException. The shared fontMatrix array is
                            // overwritten in place.
                            fontMatrix[i] = Double.parseDouble(st.nextToken());
                        }
                        topDict.put(XFEException.decodeString(""), fontMatrix);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        String x1 = "";
                        int index1 = line.indexOf('[');
                        if (index1 != -1) {
                            int index2 = line.indexOf(']');
                            x1 = line.substring(index1 + 1, index2);
                        } else {
                            index1 = line.indexOf('{');
                            if (index1 != -1) {
                                int index2 = line.indexOf('}');
                                x1 = line.substring(index1 + 1, index2);
                            }
                        }
                        StringTokenizer st = new StringTokenizer(x1);
                        // Four numbers fill the shared fontBBox array in place; getAscent and
                        // getDescent later read elements 3 and 1 of a four-value array.
                        for (int i = 0; i < 4; i++) {
                            fontBBox[i] = Double.parseDouble(st.nextToken());
                        }
                        topDict.put("", fontBBox);
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        // Only one extra line is appended here, not a loop, so the value has to
                        // fit on at most two lines.
                        if (line.endsWith(XFEException.decodeString("")) == false) {
                            line += XFEException.decodeString("");
                            line += raf.readLine();
                        }
                        String x = null;
                        x = line.substring(10);
                        // The Integer is stored only when one of the two trailers matched; when
                        // neither matched, nothing is stored for this entry.
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                            Integer i = Integer.parseInt(x.trim());
                            topDict.put(XFEException.decodeString(""), i);
                        } else if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                            Integer i = Integer.parseInt(x.trim());
                            topDict.put(XFEException.decodeString(""), i);
                        }
                    } else if (line.startsWith(XFEException.decodeString(""))) {
                        // The continuation line replaces the current line instead of being
                        // appended, so the value is cut from the second line alone.
                        if (line.endsWith(XFEException.decodeString("")) == false) {
                            line = raf.readLine();
                        }
                        String x = null;
                        x = line.substring(12);
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 13);
                        }
                        if (x.endsWith(XFEException.decodeString(""))) {
                            x = x.substring(0, x.length() - 4);
                        }
                        Double d = Double.parseDouble(x);
                        topDict.put(XFEException.decodeString(""), d);
                    } else if (line.endsWith(XFEException.decodeString(""))) {

                        // 55665 is the eexec starting key and 4330 the charstring starting key of
                        // the Type 1 cipher; c1 and c2 are its multiplier and increment.
                        int k1 = 55665;
                        int c1 = 52845;
                        int c2 = 22719;
                        int k2 = 4330;

                        boolean isEndfound = true;
                        // The encrypted part starts right after the marker line, where the file
                        // pointer now stands.
                        long filePointerStartOfEncryptedPart = raf.getFilePointer();
                        try {
                            // Scans forward to the line starting with the end marker; if a read
                            // yields null before that, startsWith throws NullPointerException and
                            // the catch below records that the marker was not found.
                            while (line.startsWith(XFEException.decodeString("")) == false) {
                                line = raf.readLine();
                            }
                        } catch (NullPointerException e) {
                            String message = e.getMessage();
                            isEndfound = false;
                        }
                        long filePointerOfTheLast8ZerosOfEncryptedPart = 0;
                        if (isEndfound == true) {
                            filePointerOfTheLast8ZerosOfEncryptedPart = raf.getFilePointer() - (line.length() + 1) - 519;
                        }
                        filePointerOfTheLast8ZerosOfEncryptedPart = raf.getFilePointer();

                        // The byte count is the distance from the start of the encrypted part to
                        // the file pointer after the scan.
                        byte[] readLastEncryptedByte = new byte[(int) (filePointerOfTheLast8ZerosOfEncryptedPart - filePointerStartOfEncryptedPart)];
                        raf.seek(filePointerStartOfEncryptedPart);
                        raf.read(readLastEncryptedByte);

                        int[] originalByteValues = new int[readLastEncryptedByte.length];
                        byte[] decodedStream = new byte[readLastEncryptedByte.length];

                        raf.seek(filePointerStartOfEncryptedPart);
                        for (int i = 0; i < (int) (filePointerOfTheLast8ZerosOfEncryptedPart - filePointerStartOfEncryptedPart); i++) {
                            originalByteValues[i] = raf.read();
                        }
                        k1 = 55665;

                        // eexec decryption of the private part
                        for (int i = offset; i < originalByteValues.length; i++) {
                            decodedStream[i] = (byte) (originalByteValues[i] ^ (k1 >> 8));
                            k1 = ((originalByteValues[i] + k1) * c1 + c2) & ((1 << 16) - 1);
                        }

                        int[] decodedByteValues = new int[readLastEncryptedByte.length];
                        k1 = 55665;
                        for (int i = 0; i < decodedStream.length; i++) {
                            decodedByteValues[i] = (decodedStream[i] ^ (k1 >> 8)) & 0xff;
                            k1 = ((decodedByteValues[i] + k1) * c1 + c2) & ((1 << 16) - 1);
                        }
                        String decodedLine = null;
                        // A ByteArrayInputStream backs the reader, so the mark and reset calls
                        // below and in gtReadLine work.
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(decodedStream));
                        decodedLine = gtReadLine(in);
                        // Parses the decrypted text line by line until a line ends with the
                        // closing marker; each branch reads the next line itself and then
                        // continues.
                        readLoop:
                        while (decodedLine.endsWith(XFEException.decodeString("")) == false) {

                            if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                while (decodedLine.endsWith(XFEException.decodeString("")) == false) {
                                    line += XFEException.decodeString("");
                                    line += raf.readLine();
                                }
                                String y = null;
                                y = decodedLine.substring(10);
                                if (y.endsWith(XFEException.decodeString(""))) {
                                    y = y.substring(0, y.length() - 13);
                                }
                                if (y.endsWith(XFEException.decodeString(""))) {
                                    y = y.substring(0, y.length() - 4);
                                }
                                Integer i = Integer.parseInt(y.trim());
                                privateDict.put(XFEException.decodeString(""), i);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                // Array entries take every number between the brackets or braces,
                                // so the Double[] length matches the font: "[ ]" gives an empty
                                // array, and a line with no bracket also gives an empty array.
                                String z1 = "";
                                int z3 = decodedLine.indexOf('[');
                                if (z3 != -1) {
                                    // The closing bracket has to be on the same line; if it is
                                    // missing, indexOf returns -1 and substring throws
                                    // StringIndexOutOfBoundsException.
                                    int z4 = decodedLine.indexOf(']');
                                    z1 = decodedLine.substring(z3 + 1, z4);
                                } else {
                                    z3 = decodedLine.indexOf('{');
                                    if (z3 != -1) {
                                        int z4 = decodedLine.indexOf('}');
                                        z1 = decodedLine.substring(z3 + 1, z4);
                                    }
                                }
                                StringTokenizer st = new StringTokenizer(z1);
                                Double[] values = new Double[st.countTokens()];
                                for (int i = 0; i < values.length; i++) {
                                    values[i] = Double.parseDouble(st.nextToken());
                                }
                                privateDict.put(XFEException.decodeString(""), values);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                String z1 = "";
                                int z3 = decodedLine.indexOf('[');
                                if (z3 != -1) {
                                    int z4 = decodedLine.indexOf(']');
                                    z1 = decodedLine.substring(z3 + 1, z4);
                                } else {
                                    z3 = decodedLine.indexOf('{');
                                    if (z3 != -1) {
                                        int z4 = decodedLine.indexOf('}');
                                        z1 = decodedLine.substring(z3 + 1, z4);
                                    }
                                }
                                StringTokenizer st = new StringTokenizer(z1);
                                Double[] values = new Double[st.countTokens()];
                                for (int i = 0; i < values.length; i++) {
                                    values[i] = Double.parseDouble(st.nextToken());
                                }
                                privateDict.put(XFEException.decodeString(""), values);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                String z1 = "";
                                int z3 = decodedLine.indexOf('[');
                                if (z3 != -1) {
                                    int z4 = decodedLine.indexOf(']');
                                    z1 = decodedLine.substring(z3 + 1, z4);
                                } else {
                                    z3 = decodedLine.indexOf('{');
                                    if (z3 != -1) {
                                        int z4 = decodedLine.indexOf('}');
                                        z1 = decodedLine.substring(z3 + 1, z4);
                                    }
                                }
                                StringTokenizer st = new StringTokenizer(z1);
                                Double[] values = new Double[st.countTokens()];
                                for (int i = 0; i < values.length; i++) {
                                    values[i] = Double.parseDouble(st.nextToken());
                                }
                                privateDict.put(XFEException.decodeString(""), values);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                String z1 = "";
                                int z3 = decodedLine.indexOf('[');
                                if (z3 != -1) {
                                    int z4 = decodedLine.indexOf(']');
                                    z1 = decodedLine.substring(z3 + 1, z4);
                                } else {
                                    z3 = decodedLine.indexOf('{');
                                    if (z3 != -1) {
                                        int z4 = decodedLine.indexOf('}');
                                        z1 = decodedLine.substring(z3 + 1, z4);
                                    }
                                }
                                StringTokenizer st = new StringTokenizer(z1);
                                Double[] values = new Double[st.countTokens()];
                                for (int i = 0; i < values.length; i++) {
                                    values[i] = Double.parseDouble(st.nextToken());
                                }
                                privateDict.put(XFEException.decodeString(""), values);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                while (decodedLine.endsWith(XFEException.decodeString("")) == false) {
                                    decodedLine += XFEException.decodeString("");
                                    decodedLine += raf.readLine();
                                }
                                String z2 = null;
                                z2 = decodedLine.substring(11);
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 13);
                                }
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 4);
                                }
                                // Double.parseDouble accepts leading and trailing whitespace, so
                                // no trim is needed before it, unlike the Integer branches.
                                Double d = Double.parseDouble(z2);
                                privateDict.put(XFEException.decodeString(""), d);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                while (decodedLine.endsWith(XFEException.decodeString("")) == false) {
                                    decodedLine += XFEException.decodeString("");
                                    decodedLine += raf.readLine();
                                }
                                String z2 = null;
                                z2 = decodedLine.substring(11);
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 13);
                                }
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 4);
                                }
                                Double d = Double.parseDouble(z2);
                                privateDict.put(XFEException.decodeString(""), d);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                while (decodedLine.endsWith(XFEException.decodeString("")) == false) {
                                    decodedLine += XFEException.decodeString("");
                                    decodedLine += raf.readLine();
                                }
                                String z2 = null;
                                z2 = decodedLine.substring(10);
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 13);
                                }
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 4);
                                }
                                Integer i = Integer.parseInt(z2.trim());
                                privateDict.put(XFEException.decodeString(""), i);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                String z1 = "";
                                int z3 = decodedLine.indexOf('[');
                                if (z3 != -1) {
                                    int z4 = decodedLine.indexOf(']');
                                    z1 = decodedLine.substring(z3 + 1, z4);
                                } else {
                                    z3 = decodedLine.indexOf('{');
                                    if (z3 != -1) {
                                        int z4 = decodedLine.indexOf('}');
                                        z1 = decodedLine.substring(z3 + 1, z4);
                                    }
                                }
                                StringTokenizer st = new StringTokenizer(z1);
                                Double[] values = new Double[st.countTokens()];
                                for (int i = 0; i < values.length; i++) {
                                    values[i] = Double.parseDouble(st.nextToken());
                                }
                                privateDict.put(XFEException.decodeString(""), values);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                String z1 = "";
                                int z3 = decodedLine.indexOf('[');
                                if (z3 != -1) {
                                    int z4 = decodedLine.indexOf(']');
                                    z1 = decodedLine.substring(z3 + 1, z4);
                                } else {
                                    z3 = decodedLine.indexOf('{');
                                    if (z3 != -1) {
                                        int z4 = decodedLine.indexOf('}');
                                        z1 = decodedLine.substring(z3 + 1, z4);
                                    }
                                }
                                StringTokenizer st = new StringTokenizer(z1);
                                Double[] values = new Double[st.countTokens()];
                                for (int i = 0; i < values.length; i++) {
                                    values[i] = Double.parseDouble(st.nextToken());
                                }
                                privateDict.put(XFEException.decodeString(""), values);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                String z1 = "";
                                int z3 = decodedLine.indexOf('[');
                                if (z3 != -1) {
                                    int z4 = decodedLine.indexOf(']');
                                    z1 = decodedLine.substring(z3 + 1, z4);
                                } else {
                                    z3 = decodedLine.indexOf('{');
                                    if (z3 != -1) {
                                        int z4 = decodedLine.indexOf('}');
                                        z1 = decodedLine.substring(z3 + 1, z4);
                                    }
                                }
                                StringTokenizer st = new StringTokenizer(z1);
                                Double[] values = new Double[st.countTokens()];
                                for (int i = 0; i < values.length; i++) {
                                    values[i] = Double.parseDouble(st.nextToken());
                                }
                                privateDict.put(XFEException.decodeString(""), values);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                String z1 = "";
                                int z3 = decodedLine.indexOf('[');
                                if (z3 != -1) {
                                    int z4 = decodedLine.indexOf(']');
                                    z1 = decodedLine.substring(z3 + 1, z4);
                                } else {
                                    z3 = decodedLine.indexOf('{');
                                    if (z3 != -1) {
                                        int z4 = decodedLine.indexOf('}');
                                        z1 = decodedLine.substring(z3 + 1, z4);
                                    }
                                }
                                StringTokenizer st = new StringTokenizer(z1);
                                Double[] values = new Double[st.countTokens()];
                                for (int i = 0; i < values.length; i++) {
                                    values[i] = Double.parseDouble(st.nextToken());
                                }
                                privateDict.put(XFEException.decodeString(""), values);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                while (decodedLine.endsWith(XFEException.decodeString("")) == false) {
                                    decodedLine += XFEException.decodeString("");
                                    decodedLine += raf.readLine();
                                }
                                String z2 = null;
                                z2 = decodedLine.substring(11);
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 13);
                                }
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 4);
                                }
                                Boolean b = Boolean.parseBoolean(z2);
                                privateDict.put(XFEException.decodeString(""), b);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                while (decodedLine.endsWith(XFEException.decodeString("")) == false) {
                                    decodedLine += XFEException.decodeString("");
                                    decodedLine += raf.readLine();
                                }
                                String z2 = null;
                                // Fifteen leading characters are dropped here, a longer prefix
                                // than in the other integer branches; the count has to match the
                                // key text this branch tests for.
                                z2 = decodedLine.substring(15);
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 13);
                                }
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 4);
                                }
                                Integer i = Integer.parseInt(z2.trim());
                                privateDict.put(XFEException.decodeString(""), i);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                while (decodedLine.endsWith(XFEException.decodeString("")) == false) {
                                    decodedLine += XFEException.decodeString("");
                                    decodedLine += raf.readLine();
                                }
                                String z2 = null;
                                z2 = decodedLine.substring(10);
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 13);
                                }
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 4);
                                }
                                Integer i = Integer.parseInt(z2.trim());
                                privateDict.put(XFEException.decodeString(""), i);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                while (decodedLine.endsWith(XFEException.decodeString("")) == false) {
                                    decodedLine += XFEException.decodeString("");
                                    decodedLine += raf.readLine();
                                }
                                String z2 = null;
                                z2 = decodedLine.substring(7);
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 13);
                                }
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 4);
                                }
                                Integer i = Integer.parseInt(z2.trim());
                                privateDict.put(XFEException.decodeString(""), i);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                String z1 = "";
                                int z3 = decodedLine.indexOf('[');
                                if (z3 != -1) {
                                    int z4 = decodedLine.indexOf(']');
                                    z1 = decodedLine.substring(z3 + 1, z4);
                                } else {
                                    z3 = decodedLine.indexOf('{');
                                    if (z3 != -1) {
                                        int z4 = decodedLine.indexOf('}');
                                        z1 = decodedLine.substring(z3 + 1, z4);
                                    }
                                }
                                StringTokenizer st = new StringTokenizer(z1);
                                Double[] values = new Double[st.countTokens()];
                                for (int i = 0; i < values.length; i++) {
                                    values[i] = Double.parseDouble(st.nextToken());
                                }
                                privateDict.put(XFEException.decodeString(""), values);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString(""))) {
                                while (decodedLine.endsWith(XFEException.decodeString("")) == false) {
                                    decodedLine += XFEException.decodeString("");
                                    decodedLine += raf.readLine();
                                }
                                String z2 = null;
                                z2 = decodedLine.substring(11);
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 13);
                                }
                                if (z2.endsWith(XFEException.decodeString(""))) {
                                    z2 = z2.substring(0, z2.length() - 4);
                                }
                                Boolean b = Boolean.parseBoolean(z2);
                                privateDict.put(XFEException.decodeString(""), b);
                                decodedLine = gtReadLine(in);
                                continue;
                            } else if (decodedLine.startsWith(XFEException.decodeString("")) && decodedLine.endsWith(XFEException.decodeString(""))) {
                                // Generic entries with at most four tokens: for tokens A, B, C the
                                // key is A without its first character and the value is B as a
                                // String. Longer lines are skipped without storing anything.
                                StringTokenizer tk = new StringTokenizer(decodedLine);
                                if (tk.countTokens() <= 4) {
                                    String s = tk.nextElement().toString().substring(1);
                                    Object o = tk.nextElement();
                                    privateDict.put(s, o.toString());
                                    decodedLine = gtReadLine(in);
                                    continue;
                                } else {
                                    decodedLine = gtReadLine(in);
                                    continue;
                                }
                            } else if (decodedLine.startsWith(XFEException.decodeString("")) && decodedLine.trim().endsWith(XFEException.decodeString(""))) {
                                // Subroutine list: each pass looks at the next bytes to decide
                                // whether the list has ended, a "dup" entry follows, or some other
                                // line has to be skipped.
                                while (true) {
                                    int temp1 = 0;
                                    int temp2 = 0;
                                    // ByteArrayInputStream ignores the read limit given to mark,
                                    // so reset still returns here after any number of skipped
                                    // spaces.
                                    in.mark(2);
                                    temp1 = in.read();
                                    while (temp1 == 32) {
                                        temp1 = in.read();
                                    }
                                    temp2 = in.read();
                                    // After leading spaces, "|-" or "ND" ends the list; the rest
                                    // of that line is consumed and the outer loop takes the next
                                    // line.
                                    if ((temp1 == '|') & (temp2 == '-')) {
                                        decodedLine = gtReadLine(in);
                                        continue readLoop;
                                    } else {
                                        in.reset();
                                        in.mark(2);
                                        temp1 = in.read();
                                        while (temp1 == 32) {
                                            temp1 = in.read();
                                        }
                                        temp2 = in.read();
                                        if ((temp1 == 'N') & (temp2 == 'D')) {
                                            decodedLine = gtReadLine(in);
                                            continue readLoop;
                                        } else {
                                            int temp3 = 0;
                                            in.reset();
                                            // The "ND" test consumed bytes, so the stream is reset
                                            // before checking for the three letters d, u, p.
                                            in.mark(3);
                                            temp1 = in.read();
                                            temp2 = in.read();
                                            temp3 = in.read();
                                            if ((temp1 == 'd') & (temp2 == 'u') & (temp3 == 'p')) {
                                                in.reset();
                                                in.read();
                                                in.read();
                                                in.read(); // skip "dup"
                                                // Skips the spaces after "dup"; testCharacter ends
                                                // up as the first digit of the subroutine index.
                                                int testCharacter = -1;
                                                do {
                                                    testCharacter = in.read();
                                                } while (testCharacter == ' ');

                                                int testByteFormatted = -1;
                                                int subrIndexNumber = 0;
                                                int bytes = 0;
                                                StringBuffer buffer = new StringBuffer();
                                                testByteFormatted = testCharacter;
                                                // Collects the index digits up to the next space;
                                                // for "dup 5 23 RD " the index is 5 and the length
                                                // read next is 23.
                                                while (testByteFormatted != ' ') {
                                                    buffer.append((char) testByteFormatted);
                                                    testByteFormatted = in.read();
                                                }
                                                subrIndexNumber = Integer.parseInt(buffer.toString().trim());
                                                buffer.delete(0, buffer.length());
                                                testByteFormatted = in.read();
                                                while (testByteFormatted != ' ') {
                                                    buffer.append((char) testByteFormatted);
                                                    testByteFormatted = in.read();
                                                }
                                                bytes = Integer.parseInt(buffer.toString().trim());
                                                buffer.delete(0, buffer.length());
                                                // Skips the three bytes after the length's trailing
                                                // space, the "RD " that precedes the binary data.
                                                in.skip(3);
                                                // A length that is negative or larger than what is
                                                // left in the decrypted buffer stops parsing with an
                                                // IOException instead of reading past the end.
                                                if (bytes < 0 || bytes > in.available()) {
                                                    throw new IOException("Invalid subroutine length: " + bytes);
                                                }
                                                int[] byteValues = new int[bytes];
                                                for (int i = 0; i < byteValues.length; i++) {
                                                    byteValues[i] = in.read();
                                                }
                                                // The bytes are copied as read, so
                                                // getStreamforEmbedding can write them back
                                                // unchanged.
                                                byte[] unencryptedSubrValues = new byte[byteValues.length];
                                                for (int i = 0; i < unencryptedSubrValues.length; i++) {
                                                    unencryptedSubrValues[i] = (byte) byteValues[i];
                                                }
                                                int[] byteValues1 = byteValues;
                                                // charstring decryption (r = 4330)
                                                byte[] decodedSubr = new byte[byteValues1.length];
                                                // Each subroutine is decrypted with a fresh 4330
                                                // key; its first byte is XORed with 4330 >> 8 = 16.
                                                k2 = 4330;
                                                for (int i = 0; i < byteValues1.length; i++) {
                                                    decodedSubr[i] = (byte) (byteValues1[i] ^ (k2 >> 8));
                                                    k2 = ((byteValues1[i] + k2) * c1 + c2) & ((1 << 16) - 1);
                                                }
                                                // Consumes the rest of the entry line, such as the
                                                // closing token after the binary data.
                                                decodedLine = gtReadLine(in); // rest of the subr line
                                                // ArrayList.add at an index requires index <= size,
                                                // so subroutines have to appear numbered 0, 1, 2 in
                                                // order; a gap or a jump throws
                                                // IndexOutOfBoundsException.
                                                subrs.add(subrIndexNumber, decodedSubr);
                                                subrBytes.add(subrIndexNumber, unencryptedSubrValues);
                                                continue;
                                            }
                                            // Neither an end token nor "dup": the line is read
                                            // whole; unless it contains the marker text, the outer
                                            // loop resumes with the following line.
                                            in.reset();
                                            String z = gtReadLine(in);
                                            if (z.indexOf(XFEException.decodeString("")) == -1) {
                                                decodedLine = gtReadLine(in);
                                                continue readLoop;
                                            }
                                        }
                                    }
                                }
                            } else if (decodedLine.contains(XFEException.decodeString("")) && decodedLine.trim().endsWith(XFEException.decodeString(""))) {
                                // Charstring list: entries of the form "/name length RD bytes" are
                                // read until the three bytes "end" appear.
                                boolean isEnd = true;
                                while (isEnd) {
                                    int glyphsRead = 0;
                                    int temp1 = 0, temp2 = 0, temp3 = 0;
                                    in.mark(3);
                                    temp1 = in.read();
                                    temp2 = in.read();
                                    temp3 = in.read();
                                    // Only the literal bytes e, n, d at the current position end
                                    // the list; that line is then consumed by the read after the
                                    // block.
                                    if ((temp1 == 'e') & (temp2 == 'n') & (temp3 == 'd')) {
                                        isEnd = false;
                                    } else {
                                        in.reset();
                                        if (glyphsRead > 1) {
                                            break;
                                        }
                                        int charCode = 0;
                                        StringBuffer buffer = new StringBuffer();

                                        charCode = in.read();
                                        // Only entries starting with '/' are parsed; any other
                                        // byte, such as a newline or space, is consumed and the
                                        // loop tries again at the next byte.
                                        if (charCode == '/') {
                                            charCode = in.read();
                                            while (charCode != ' ') {
                                                buffer.append((char) charCode);
                                                charCode = in.read();
                                            }
                                            charCode = in.read();
                                            String charName = buffer.toString();

                                            buffer.delete(0, buffer.length());
                                            while (charCode != ' ') {
                                                buffer.append((char) charCode);
                                                charCode = in.read();
                                            }

                                            // The length text runs from the byte after the name's
                                            // space to the next space; trim drops stray spaces
                                            // before parsing.
                                            int bytes = Integer.parseInt(buffer.toString().trim());

                                            // Skips the "RD " that precedes the binary data, as in
                                            // the subroutine branch.
                                            in.skip(3);
                                            if (bytes < 0 || bytes > in.available()) {
                                                throw new IOException("Invalid charstring length: " + bytes);
                                            }
                                            int[] byteValues = new int[bytes];
                                            for (int i = 0; i < byteValues.length; i++) {
                                                byteValues[i] = in.read();
                                            }
                                            int[] byteValues1 = byteValues;
                                            byte[] decodedCharString = new byte[byteValues1.length];
                                            // The key is reset for every glyph, because each
                                            // charstring is encrypted on its own starting from
                                            // 4330.
                                            k2 = 4330;
                                            for (int i = 0; i < byteValues1.length; i++) {
                                                decodedCharString[i] = (byte) (byteValues1[i] ^ (k2 >> 8));
                                                k2 = ((byteValues1[i] + k2) * c1 + c2) & ((1 << 16) - 1);
                                            }

                                            // Consumes the rest of the entry line so the next pass
                                            // starts at the next entry.
                                            gtReadLine(in); // rest of the charstring line
                                            // If a name appears twice, the later charstring
                                            // replaces the earlier one.
                                            charStrings.put(charName, decodedCharString);
                                        }
                                    }
                                }
                                String s = null;
                                // When XtremeFontEngine.isEnabled() returns true, the names from
                                // the second half of the hash order go into glyphNameSubset.
                                if (XtremeFontEngine.isEnabled()) {
                                    Iterator itr2 = charStrings.keySet().iterator();
                                    while (itr2.hasNext()) {
                                        s = (String) itr2.next();
                                        charStringNames.add(s);
                                    }
                                    // Integer division picks the start: with 10 names, indices 5
                                    // to 9 are taken; with 11 names, indices 5 to 10.
                                    for (int i = charStringNames.size() / 2; i < charStringNames.size(); i++) {
                                        glyphNameSubset.add(charStringNames.get(i));
                                    }
                                    glyphNameSubset.remove(XFEException.decodeString(""));
                                }
                            }
                            decodedLine = gtReadLine(in);
                        }
                    }
                } else {
                    // Header line: the second whitespace token becomes fontHeaderName; a line with
                    // only one token throws NoSuchElementException, which the NullPointerException
                    // catch does not cover.
                    StringTokenizer strToken = new StringTokenizer(line);
                    strToken.nextToken();
                    fontHeaderName = strToken.nextToken();
                }

                // Advances to the next trimmed line unless the current one already starts with the
                // end marker, which ends the outer loop.
                if (line != null && (line.startsWith(XFEException.decodeString("")) == false)) {
                    line = raf.readLine().trim();
                }
            }

        } catch (NullPointerException ex) {
        }

    }

    /**
     * Stored as Boolean by the cleartext branch that uses parseBoolean; a missing entry gives
     * false rather than null.
     */
    public Boolean getFixedPitch() {
        Object p = fontInfo.get(XFEException.decodeString(""));
        if (p != null) {
            Boolean f = (Boolean) p;
            return f;
        } else {
            return false;
        }
    }

    /**
     * Drops references and empties the maps and lists, and closes input if isValidType1Stream set
     * it; getters that cast map entries return null afterwards, and getStreamforEmbedding cannot
     * reread the closed source.
     */
    public void close() throws IOException {

        if (fontType2 != null) {
            fontType2 = null;
        }

        if (cachedMethods != null) {
            cachedMethods = null;
        }

        if (input != null) {
            input.close();
        }
        if (fontInfo != null) {
            fontInfo.clear();
        }
        if (topDict != null) {
            topDict.clear();
        }
        if (privateDict != null) {
            privateDict.clear();
        }
        if (charStrings != null) {
            charStrings.clear();
        }
        if (charStringNames != null) {
            charStringNames.clear();
        }
        if (glyphNameSubset != null) {
            glyphNameSubset.clear();
        }
        if (subrs != null) {
            subrs.clear();
        }
    }

    /**
     * Like the other private-entry getters, this returns the bracket array exactly as parsed, of
     * any length, or null when readPFBData stored nothing under its key.
     */
    public Double[] getStdHW() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Double[] d = (Double[]) p;
            return d;
        } else {
            return null;
        }
    }

    public Boolean getRndStemUp() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Boolean f = (Boolean) p;
            return f;
        } else {
            return null;
        }
    }

    public Integer getPassword() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Integer i1 = (Integer) p;
            return i1;
        } else {
            return null;
        }
    }

    public Double[] getFamilyOtherBlues() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Double[] d = (Double[]) p;
            return d;
        } else {
            return null;
        }
    }

    /**
     * Replaces only the decrypted list used for outlines; subrBytes, which getStreamforEmbedding
     * writes out, keeps what readPFBData stored.
     */
    void setSubrs(ArrayList<byte[]> subrs) {
        this.subrs = subrs;
    }

    public Integer getFontTypeForPFB() {
        Object p = fontInfo.get(XFEException.decodeString(""));
        if (p != null) {
            Integer i1 = (Integer) p;
            return i1;
        } else {
            return null;
        }
    }

    /**
     * Builds a map from glyph code to glyph name for every charstring. Named codes come from
     * glyphNameTable or the octal table; charstrings that no code reaches get keys counting down
     * below the smallest code. Returns null when the encoding entry is neither an array nor the
     * one name the octal path accepts.
     */
    public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {

        TreeMap<Integer, String> hm = new TreeMap();
        Iterator itr = charStrings.keySet().iterator();
        // getClass throws NullPointerException if readPFBData stored no encoding entry, so this
        // method must not be called before parsing.
        if (topDict.get("").getClass().isArray()) {
            while (itr.hasNext()) {
                String s = (String) itr.next();
                // Scans all 256 codes; the containsValue check keeps only the first code for a
                // name, so a name listed at codes 65 and 97 maps from 65 alone.
                for (int i = 0; i < glyphNameTable.length; i++) {
                    if (s.equals(glyphNameTable[i])) {
                        if (hm.containsValue(s) == false) {
                            hm.put(i, glyphNameTable[i]);
                        }
                    }
                }
            }
            Iterator itr2 = charStrings.keySet().iterator();
            while (itr2.hasNext()) {
                String s = (String) itr2.next();
                for (int i = 0; i < glyphNameTable.length; i++) {
                    // Once a name is put, containsValue turns true, so each unmapped name gets
                    // exactly one key however many times the inner loop runs.
                    if (hm.containsValue(s) == false) {
                        int j = 0;
                        if (hm.isEmpty()) {
                            j = 0;
                        } else {
                            j = hm.firstKey();
                        }
                        // New keys count down from the smallest one: with codes {32, 65} mapped,
                        // the first unmapped name gets 31 and the next 30; with an empty map the
                        // first gets -1.
                        hm.put(j - 1, s);
                    }
                }
            }
            return hm;
        } else {
            if (topDict.get("").equals(XFEException.decodeString(""))) {
                while (itr.hasNext()) {
                    String s = (String) itr.next();
                    // Only names present in the octal table get a real code, which getGlyphID
                    // computes by reading the table key in base 8.
                    if (glyphNamesByOctal.containsValue(s.trim())) {
                        hm.put(getGlyphID(s.trim()), s);
                    }
                }
                Iterator itr2 = charStrings.keySet().iterator();
                while (itr2.hasNext()) {
                    String s = (String) itr2.next();
                    // Same countdown as the array path; the inner loop bound is the charstring
                    // count, but the containsValue check still allows only one key per name.
                    for (int i = 0; i < charStrings.size(); i++) {
                        if (hm.containsValue(s) == false) {
                            int j = 0;
                            if (hm.isEmpty()) {
                                j = 0;
                            } else {
                                j = hm.firstKey();
                            }
                            hm.put(j - 1, s);
                        }
                    }
                }
                return hm;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the Double[] from the private section as parsed, or null when it is absent.
     */
    public Double[] getStdVW() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Double[] d = (Double[]) p;
            return d;
        } else {
            return null;
        }
    }

    public String getNotice() {
        Object p = fontInfo.get(XFEException.decodeString(""));
        if (p != null) {
            String s = (String) p;
            return s;
        } else {
            return null;
        }
    }

    public long getEmbedStreamLength1() {
        // length of the cleartext part of the embedded font program
        return embedStreamLength1;
    }

    /**
     * Defaults to 0.0, which getOutlineForGlyphName takes as no slant.
     */
    public Double getItalicAngle() {
        Object p = fontInfo.get("");
        if (p != null) {
            Double d = (Double) p;
            return d;
        } else {
            return new Double(0.0);
        }
    }

    /**
     * Resolves the code to a name through getGlyphName, so codes without a charstring throw
     * XFEException on the octal path, and may yield null on the array path.
     */
    public GeneralPath getOutlineForCharcode(int charCode, float fontSize, int dpi, EncodingType encoding) throws IOException, XFEException {

        String s = getGlyphName(charCode);
        GeneralPath gp = getOutlineForGlyphName(s, fontSize, dpi, encoding);
        return gp;
    }

    /**
     * Read from topDict, not privateDict as most hinting getters do, so it reports only what a
     * cleartext branch stored.
     */
    public Integer getBlueFuzz() {
        Object p = topDict.get(XFEException.decodeString(""));
        if (p != null) {
            Integer i1 = (Integer) p;
            return i1;
        } else {
            return null;
        }
    }

    public Double getBlueShift() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Double d = (Double) p;
            return d;
        } else {
            return null;
        }
    }

    /**
     * Reads one line from the stream, ending at LF, at CR, or at CR followed by LF, which is then
     * consumed too. Each byte becomes one char by a plain cast. Returns null only when the stream
     * is exhausted before any byte was read: "ab\r\ncd" yields "ab", then "cd", then null.
     */
    public static String gtReadLine(DataInputStream dataInputStream) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        int e = -1;
        boolean goOn = true;
        while (goOn) {
            switch (e = dataInputStream.read()) {
                case -1:
                case '\n':
                    goOn = false;
                    break;
                case '\r':
                    goOn = false;
                    // The mark before the lookahead lets a lone CR leave the following byte in the
                    // stream; it replaces any mark the caller had set, which is why the subroutine
                    // code sets a fresh mark on every pass.
                    dataInputStream.mark(1);
                    if (dataInputStream.read() != '\n') {
                        dataInputStream.reset();
                    }
                    break;
                default:
                    stringBuffer.append((char) e);
                    break;
            }
        }
        // An empty line in the middle of the stream returns "", not null, so callers can tell
        // blank lines from the end of input.
        if (e == -1 && stringBuffer.length() == 0) {
            return null;
        }
        return stringBuffer.toString();
    }

    public Double[] getFontMatrix() {
        Object p = topDict.get(XFEException.decodeString(""));
        if (p != null) {
            Double[] i = (Double[]) p;
            return i;
        } else {
            return null;
        }
    }

    /**
     * Sums the two map sizes; getPropertyInfo merges the maps, so when both share a key, indices
     * up to this count can run past the merged list.
     */
    public int getPropertyCount() {
        return fontInfo.size() + privateDict.size();
    }

    /**
     * The list has at most one element: None for a glyph-name array, Standard for the one accepted
     * encoding name, empty otherwise.
     */
    public List<EncodingType> getSupportedEncodings() {
        ArrayList<EncodingType> encodings = new ArrayList<EncodingType>();

        if (topDict.get("").getClass().isArray() == true) {
            encodings.add(EncodingType.None);
        } else if (topDict.get("").equals(XFEException.decodeString(""))) {
            encodings.add(EncodingType.Standard);
        }
        return encodings;
    }

    /**
     * On the array path this returns glyphNameTable[glyphId], which is null for unassigned codes
     * and throws ArrayIndexOutOfBoundsException outside 0..255. On the octal path it returns the
     * name only if the font has that charstring, and otherwise throws XFEException.
     */
    public String getGlyphName(int glyphId) throws IOException, XFEException {

        String s = null;
        if (topDict.get("").getClass().isArray()) {
            s = glyphNameTable[glyphId];
            return s;
        } else if (topDict.get("").equals(XFEException.decodeString(""))) {
            String str = "";
            if (glyphId < 0) {
                // Negative codes keep their decimal text, matching the negative keys in
                // glyphNamesByOctal, which are stored without octal conversion.
                str = Integer.toString(glyphId);
            } else {
                // Converts the code to its base-8 digits to match the table keys: 124 becomes
                // "174" and 65 becomes "101".
                str = Integer.toString(glyphId, 8);
            }
            s = glyphNamesByOctal.get(str);

            if (s != null) {
                if (charStrings.containsKey(s.trim())) {
                    return s;
                } else {
                    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
                }
            } else {
                throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
            }
        }
        // Reached only when the encoding entry is a String other than the accepted name.
        return null;
    }

    /**
     * Looks in topDict first and falls back to privateDict, so a value present in both is taken
     * from topDict.
     */
    public Integer getUniqueID() {
        Object p = topDict.get(XFEException.decodeString(""));
        if (p != null) {
            Integer i = (Integer) p;
            return i;
        } else {
            Object p2 = privateDict.get(XFEException.decodeString(""));
            if (p2 != null) {
                Integer i1 = (Integer) p2;
                return i1;
            }
        }

        return null;
    }

    /**
     * Truncates each value toward zero with intValue, so -250.7 becomes -250; throws
     * NullPointerException if no array was stored.
     */
    public int[] getBBox() {
        int i[] = null;
        Double[] d = (Double[]) topDict.get("");
        i = new int[d.length];

        for (int j = 0; j < d.length; j++) {
            i[j] = d[j].intValue();
        }
        return i;
    }

    /**
     * For a four-value box, element 1 is returned: {-100, -250, 1000, 900} gives -250; any other
     * length gives 0.
     */
    public int getDescent() {
        Double[] d = (Double[]) topDict.get("");
        if (d.length == 4) {
            return d[1].intValue();

        }

        return 0;
    }

    public Double[] getMinFeature() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Double[] d = (Double[]) p;
            return d;
        } else {
            return null;
        }
    }

    public String getVersion() {
        Object p = fontInfo.get("");
        if (p != null) {
            String s = (String) p;
            return s;
        } else {
            return null;
        }
    }

    /**
     * Builds the subset stream and writes it to f; a null file is rejected before any work is
     * done.
     */
    public void getStreamforEmbedding(boolean embeddedType, List<String> listOfGlyphNames, File f) throws XFEException, IOException {

        if (f == null) {
            throw new XFEException();
        }
        byte[] b = getStreamforEmbedding(embeddedType, listOfGlyphNames);
        FileOutputStream fosf = new FileOutputStream(f);
        fosf.write(b);
    }

    public int getNumberOfGlyphs() {
        return charStrings.size();
    }

    /**
     * Passes the decrypted charstrings, subroutines and private entries to CffCharStringParser,
     * which fills the coordinate and command lists for one glyph; its int result is returned
     * unchanged.
     */
    @Override
    public int getTwoArrLists(ArrayList<Float> arrListCoordinates, ArrayList<String> arrListCommands, String character) throws IOException, XFEException {
        CffCharStringParser gB = new CffCharStringParser();
        int x = gB.getTwoArrLists(arrListCoordinates, arrListCommands, character, charStrings, subrs, false, privateDict, null, null);
        return x;
    }

    public long getEmbedStreamLength2() {
        // length of the encrypted part of the embedded font program
        return embedStreamLength2;
    }

    public Double[] getBlueValues() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Double[] d = (Double[]) p;
            return d;
        } else {
            return null;
        }
    }

    public Integer getLanguageGroup() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Integer i1 = (Integer) p;
            return i1;
        } else {
            return null;
        }
    }

    /**
     * Array path: the first code whose table slot equals the name, searched from 0. Octal path:
     * the table key for the name, read in base 8, but only if the font has that charstring.
     * Returns -1 when nothing matches.
     */
    public int getGlyphID(String glyphName) throws IOException {

        if (topDict.get("").getClass().isArray()) {
            for (int i = 0; i < glyphNameTable.length; i++) {
                if (glyphName.equals(glyphNameTable[i])) {
                    return i;
                }
            }
        } else if (topDict.get("").equals(XFEException.decodeString(""))) {
            if (charStrings.containsKey(glyphName)) {
                Iterator itr = glyphNamesByOctal.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry pairs = (Map.Entry) itr.next();
                    // Values are trimmed before comparing, so a table name with stray spaces still
                    // matches.
                    if ((pairs.getValue().toString().trim().equals(glyphName))) {
                        String x = pairs.getKey().toString().trim();
                        // keys are octal codes; negative keys are taken as they are
                        int j = Integer.parseInt(x.trim());
                        if (j < 0) {
                            int javaDec1 = Integer.parseInt(x.trim());
                            return javaDec1;
                        }
                        // Non-negative keys are octal digit strings: "174" gives 124.
                        int javaDec = Integer.parseInt(x.trim(), 8);
                        return javaDec;
                    }

                }
            }
        }
        return -1;
    }

    public Integer getPaintType() {
        Object p = fontInfo.get("");
        if (p != null) {
            Integer i1 = (Integer) p;
            return i1;
        } else {
            return null;
        }
    }

    public Integer getLenIV() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Integer i1 = (Integer) p;
            return i1;
        } else {
            return null;
        }
    }

    /**
     * For a four-value box, element 3 is returned: {-100, -250, 1000, 900} gives 900; any other
     * length gives 0.
     */
    public int getAscent() {
        Double[] d = (Double[]) topDict.get("");
        if (d.length == 4) {
            return d[3].intValue();

        }

        return 0;
    }

    /**
     * Same as getOutlineForCharcode: the ID is treated as a character code and resolved through
     * getGlyphName.
     */
    public GeneralPath getOutlineForGlyphID(int glyphID, float fontSize, int dpi, EncodingType encoding) throws IOException, XFEException {

        String s = getGlyphName(glyphID);
        GeneralPath gp = getOutlineForGlyphName(s, fontSize, dpi, encoding);
        return gp;
    }

    /**
     * Stores buf in input for later use by getStreamforEmbedding and close, then reports whether
     * the stream starts with the binary segment marker or has either marker text in its first
     * line. Only buf is used; the other parameters do not affect the result.
     */
    boolean isValidType1Stream(FontReader buf, boolean isTypePFB, boolean isValidTrailer, boolean isValidBody, String header, String trailer, String body) throws IOException {
        boolean isType1BinaryFormat = false;
        input = buf;
        input.seek(0);
        int i1 = input.read();
        int i2 = input.read();
        // The binary marker alone is enough; the first line is not checked in that case.
        if ((i1 == 0x80) && (i2 == 0x01)) {
            isType1BinaryFormat = true;
            return isType1BinaryFormat;
        }

        input.seek(0);

        String str = input.readLine();
        if (str.indexOf(XFEException.decodeString("")) == -1) {
            if (str.indexOf(XFEException.decodeString("")) != -1) {
                isType1BinaryFormat = true;
            }
        } else {
            isType1BinaryFormat = true;
        }
        return isType1BinaryFormat;
    }

    public Map<String, byte[]> getCharStringsDict() {
        return charStrings;
    }

    /**
     * Merges fontInfo then privateDict into insertion order, so a key present in both keeps its
     * fontInfo position but the privateDict value; index has to be below the merged key count or
     * list.get throws IndexOutOfBoundsException.
     */
    public FontPropertyInfo getPropertyInfo(int index) {
        Map<String, Object> bothMaps = new LinkedHashMap<String, Object>();
        String currentPropertyName = null;
        bothMaps.putAll(fontInfo);
        bothMaps.putAll(privateDict);

        Iterator itr = bothMaps.keySet().iterator();
        ArrayList<String> list = new ArrayList<String>();
        while (itr.hasNext()) {
            currentPropertyName = (String) itr.next();
            list.add(currentPropertyName);
        }
        currentPropertyName = list.get(index);
        Object o = bothMaps.get(currentPropertyName);
        // The value's runtime class is passed as its type, so the same property can report String,
        // Integer, Double, Boolean or Double[] depending on how readPFBData stored it.
        FontPropertyInfo propInfo = new FontPropertyInfo(currentPropertyName, o.getClass(), o, currentPropertyName);
        return propInfo;
    }

    /**
     * Builds a subset font program from the source held in input. It keeps the cleartext header,
     * decrypts the eexec part, rewrites the subroutines from subrBytes and only the requested
     * charstrings, re-encrypts the result and appends the original trailer bytes. Returns null
     * when neither the binary marker nor a marker in the first line is found.
     */
    public byte[] getStreamforEmbedding(boolean embeddedType, List<String> listOfGlyphNames) throws XFEException, IOException {

        boolean isType1BinaryFormat = false;
        int offset = 0;
        input.seek(0);
        int i1 = input.read();
        int i2 = input.read();
        if ((i1 == 0x80) && (i2 == 0x01)) {
            isType1BinaryFormat = true;
        }
        input.seek(0);

        String str = input.readLine();

        if ((str.indexOf(XFEException.decodeString("")) != -1) || (str.indexOf(XFEException.decodeString("")) != -1)) {
            isType1BinaryFormat = true;
        }

        if (isType1BinaryFormat) {
            input.seek(0);
            // The segment header is detected again here; when present, its six bytes are read and
            // the text scan resumes at byte 6.
            if ((input.read() == 0x80) && (input.read() == 0x01)) {
                offset = 6;
            }
            input.seek(0);
            byte[] byte1 = new byte[6];
            if (offset > 0) {
                for (int i = 0; i < byte1.length; i++) {
                    byte1[i] = input.readByte();
                }
                input.seek(6);
            }

            // Joins lines until the one ending with the eexec start marker; all of this text is
            // written back verbatim as the cleartext part.
            String firstline = input.readLine();
            while (firstline.endsWith(XFEException.decodeString("")) == false) {
                firstline += XFEException.decodeString("");
                firstline += input.readLine();
            }

            byte[] firstlineByte = firstline.getBytes();

            byte[] firstlineByte1 = new byte[firstlineByte.length + offset];

            for (int a = 0; a < byte1.length; a++) {
                firstlineByte1[a] = byte1[a];
            }
            for (int a = offset; a < firstlineByte.length + offset; a++) {
                firstlineByte1[a] = firstlineByte[a - offset];
            }

            // The +1 counts the single LF written after the cleartext when the output is
            // assembled.
            embedStreamLength1 = firstlineByte.length + 1;
            int k1 = 55665;
            int c1 = 52845;
            int c2 = 22719;

            boolean isEndfound = true;

            // After the joined header lines, the file pointer marks the first encrypted byte.
            long filePointerStartOfEncryptedPart = input.getFilePointer();

            try {
                // If a read yields null before the end marker, startsWith throws
                // NullPointerException and the catch switches to the fallback end position.
                while (firstline.startsWith(XFEException.decodeString("")) == false) {
                    firstline = input.readLine();
                }
            } catch (NullPointerException e) {
                e.getMessage();
                isEndfound = false;
            }

            long filePointerOfTheLast8ZerosOfEncryptedPart = 0;
            if (isEndfound == true) {
                // With the marker found, the encrypted part is taken to end the marker line's
                // length plus one byte, and another fixed 519 bytes, before the current pointer;
                // without it, the current pointer is used.
                filePointerOfTheLast8ZerosOfEncryptedPart = input.getFilePointer() - (firstline.length() + 1) - 519;
            } else {
                filePointerOfTheLast8ZerosOfEncryptedPart = input.getFilePointer();
            }

            // trailing cleartext part, copied unchanged
            byte[] readLastEncryptedByte = new byte[(int) (input.length() - filePointerOfTheLast8ZerosOfEncryptedPart) + 1];
            // Copies from one byte before the computed end through the end of the file; these
            // bytes are appended after the re-encrypted part without change.
            input.seek(filePointerOfTheLast8ZerosOfEncryptedPart - 1);
            for (int i = 0; i < readLastEncryptedByte.length; i++) {
                readLastEncryptedByte[i] = input.readByte();
            }

            byte[] encodedStream = new byte[(int) (filePointerOfTheLast8ZerosOfEncryptedPart - filePointerStartOfEncryptedPart)];
            input.seek(filePointerStartOfEncryptedPart);
            input.read(encodedStream);
            int[] originalByteValues = new int[encodedStream.length];
            byte[] decodedStream = new byte[encodedStream.length];
            input.seek(filePointerStartOfEncryptedPart);

            byte[] b2Test = new byte[6];
            for (int i = 0; i < offset; i++) {
                b2Test[i] = input.readByte();
            }

            input.seek(filePointerStartOfEncryptedPart);
            for (int i = 0; i < (int) (filePointerOfTheLast8ZerosOfEncryptedPart - filePointerStartOfEncryptedPart); i++) {
                originalByteValues[i] = input.read();
            }

            // eexec decryption of the private part
            k1 = 55665;
            // Same eexec decryption as in readPFBData, starting at index offset with key 55665.
            for (int i = offset; i < originalByteValues.length; i++) {
                decodedStream[i] = (byte) (originalByteValues[i] ^ (k1 >> 8));
                k1 = ((originalByteValues[i] + k1) * c1 + c2) & ((1 << 16) - 1);
            }

            // Reads the decrypted bytes through a FontReader, so the same line and seek calls used
            // on the source work on them.
            FontReader decodedReader = new FontDataReader(decodedStream);

            decodedReader.seek(0);
            byte[] headerByteRead = new byte[offset];
            if (offset > 0) {
                for (int i = 0; i < headerByteRead.length; i++) {
                    headerByteRead[i] = decodedReader.readByte();
                }
                decodedReader.seek(6);
            }
            firstline = decodedReader.readLine();
            String completeFileInOne = null;
            long filePointerBeforeReadingLine = 0;

            ByteArrayOutputStream baosReadLine = new ByteArrayOutputStream();

            // Joins decrypted lines until one contains either of two marker texts; this joined
            // text becomes the opening of the rebuilt private part.
            while ((_String.contains(firstline, XFEException.decodeString(""))
                    || _String.contains(firstline, XFEException.decodeString("")))
                    == false) {

                firstline += XFEException.decodeString("");
                filePointerBeforeReadingLine = decodedReader.getFilePointer();

                firstline = (firstline + decodedReader.readLine());
            }

            completeFileInOne = firstline;
            firstline = completeFileInOne;
            // Skips one more decrypted line after the joined block before the subroutines are
            // rewritten.
            decodedReader.readLine();

            // rebuild the subrs with their still encrypted bytes
            ByteArrayOutputStream baosSubrs = new ByteArrayOutputStream();
            // Subroutines are rewritten only when the joined block contains the marker text.
            if (_String.contains(firstline, XFEException.decodeString(""))) {

                String modifiedSubrString = firstline;

                // Every stored subroutine is written back, not just those the kept glyphs use, as
                // "dup i length RD bytes NP" plus LF, numbered by list position; the bytes are the
                // subrBytes copies, still under charstring encryption.
                for (int i = 0; i < subrBytes.size(); i++) {

                    baosSubrs.write('d');
                    baosSubrs.write('u');
                    baosSubrs.write('p');

                    baosSubrs.write(32);
                    baosSubrs.write(Integer.toString(i).getBytes());
                    baosSubrs.write(32);
                    baosSubrs.write(Integer.toString(subrBytes.get(i).length).getBytes());
                    baosSubrs.write(32);
                    baosSubrs.write('R');
                    baosSubrs.write('D');
                    baosSubrs.write(32);
                    for (int j = 0; j < subrBytes.get(i).length; j++) {
                        baosSubrs.write(subrBytes.get(i)[j]);
                    }
                    baosSubrs.write(32);
                    baosSubrs.write('N');
                    baosSubrs.write('P');
                    baosSubrs.write(10);
                }

                // "ND" closes the rewritten subroutine list.
                baosSubrs.write('N');
                baosSubrs.write('D');
            }

            String charStringsLine = "";
            // Skips decrypted lines up to the one containing the charstrings marker; this line is
            // written before the kept glyphs.
            while (_String.contains(charStringsLine, XFEException.decodeString("")) == false) {
                charStringsLine = decodedReader.readLine();
            }

            long entryFP = 0;
            // mHM maps each glyph name in the source to its bytes, still charstring-encrypted;
            // mHM1 collects the kept entries but nothing reads it afterwards.
            Map<String, int[]> mHM = new HashMap();
            Map<String, int[]> mHM1 = new HashMap();

            // Each pass starts at entryFP: either the three bytes "end" finish the list and the
            // output is built, or the position is rewound and one charstring entry is collected.
            while (true) {
                entryFP = decodedReader.getFilePointer();
                if (decodedReader.read() == 'e' && decodedReader.read() == 'n' && decodedReader.read() == 'd') {

                    // write only the requested glyphs
                    ByteArrayOutputStream baosEnd = new ByteArrayOutputStream();

                    // Glyphs are written in the order of listOfGlyphNames; names the font lacks
                    // are skipped, and a name listed twice is written twice.
                    for (int i = 0; i < listOfGlyphNames.size(); i++) {
                        String glyphName = listOfGlyphNames.get(i);

                        // Each kept entry is written as "/name length RD bytes ND" plus LF, using
                        // the original length and bytes.
                        if (mHM.containsKey(glyphName)) {
                            mHM1.put(glyphName, mHM.get(glyphName));
                            baosEnd.write('/');
                            baosEnd.write(glyphName.getBytes());
                            baosEnd.write(32);
                            baosEnd.write((Integer.toString((mHM.get(glyphName)).length)).getBytes());
                            baosEnd.write(32);
                            baosEnd.write('R');
                            baosEnd.write('D');
                            baosEnd.write(32);
                            for (int j = 0; j < mHM.get(glyphName).length; j++) {
                                baosEnd.write(mHM.get(glyphName)[j]);
                            }

                            baosEnd.write(32);
                            baosEnd.write('N');
                            baosEnd.write('D');
                            baosEnd.write(10);
                        }
                    }

                    baosEnd.close();

                    // Everything from the "end" token to the end of the decrypted data is copied
                    // unchanged after the kept glyphs.
                    decodedReader.seek(entryFP);

                    byte[] b = new byte[(int) decodedReader.length() - (int) entryFP];

                    decodedReader.read(b);

                    charStringsLine += XFEException.decodeString("");

                    // The unencrypted private part is assembled in a temporary file: joined
                    // opening text, LF, subroutines, LF, charstrings line, kept glyphs, then the
                    // remaining decrypted tail.
                    RandomAccessFile rafTempPfb = new RandomAccessFile(File.createTempFile(XFEException.decodeString(""), XFEException.decodeString("")), XFEException.decodeString(""));
                    rafTempPfb.write(completeFileInOne.getBytes());
                    rafTempPfb.write(new byte[]{10});

                    rafTempPfb.write(baosSubrs.toByteArray());
                    rafTempPfb.write(new byte[]{10});

                    rafTempPfb.write(charStringsLine.getBytes());

                    rafTempPfb.write(baosEnd.toByteArray());
                    rafTempPfb.write(b);
                    // The plaintext length of the private part, reduced by 6 when a segment header
                    // was present.
                    embedStreamLength2 = rafTempPfb.length();
                    if (offset >= 6) {
                        embedStreamLength2 = embedStreamLength2 - 6;
                    }
                    int[] unEncryptedBytes = new int[(int) rafTempPfb.length()];
                    File tempPfb1 = File.createTempFile(XFEException.decodeString(""), XFEException.decodeString(""));
                    RandomAccessFile rafTempPfb1 = new RandomAccessFile(tempPfb1, XFEException.decodeString(""));
                    rafTempPfb.seek(0);
                    // The output starts with the original cleartext bytes and one LF, matching
                    // embedStreamLength1.
                    rafTempPfb1.write(firstlineByte);
                    rafTempPfb1.write(10);
                    // eexec encryption of the rebuilt private part
                    k1 = 55665;
                    // eexec encryption: cipher = (plain XOR (r >> 8)) & 0xFF, and r is updated
                    // from the cipher byte with the same c1 and c2, so readPFBData's decryption
                    // undoes it byte for byte.
                    for (int j = offset; j < rafTempPfb.length(); j++) {
                        byte temp = (byte) rafTempPfb.read();
                        unEncryptedBytes[j] = ((temp ^ (k1 >> 8)) & 0xff);

                        k1 = ((unEncryptedBytes[j] + k1) * c1 + c2) & ((1 << 16) - 1);
                        rafTempPfb1.write(unEncryptedBytes[j]);

                    }

                    // The trailer bytes copied from the source close the output.
                    rafTempPfb1.write(readLastEncryptedByte);
                    rafTempPfb1.close();

                    RandomAccessFile rafTempStream = new RandomAccessFile(tempPfb1, XFEException.decodeString(""));

                    rafTempStream.seek(0);

                    // The whole second temporary file is read back into memory and returned; its
                    // length is limited to int.
                    byte[] fontProgramStreamByteArray = new byte[(int) rafTempStream.length()];

                    rafTempStream.read(fontProgramStreamByteArray, 0, (int) rafTempStream.length());

                    return fontProgramStreamByteArray;
                } else {
                    // Not "end": rewinds to the entry start, because the test above may have
                    // consumed one to three bytes.
                    decodedReader.seek(entryFP);
                    int subrCount = 0;
                    StringBuffer buffer = new StringBuffer();

                    subrCount = decodedReader.read();
                    // Entries that do not start with '/' consume one byte per pass, so separators
                    // between entries are skipped one byte at a time.
                    if (subrCount == '/') {
                        subrCount = decodedReader.read();
                        /* Have to get glyphName and bytes for it */
                        while (subrCount != 32) {
                            buffer.append((char) subrCount);
                            subrCount = decodedReader.read();
                        }
                        subrCount = decodedReader.read();
                        String glyphName = buffer.toString();
                        buffer.delete(0, buffer.length());
                        while (subrCount != 32) {
                            buffer.append((char) subrCount);
                            subrCount = decodedReader.read();
                        }
                        // The length text sits between the name's space and the next space, as in
                        // readPFBData's charstring branch.
                        int bytes = Integer.parseInt(buffer.toString().trim());
                        /* skip the "RD " after the glyph byte count */
                        decodedReader.seek(decodedReader.getFilePointer() + 3);

                        // A negative length, or one longer than the remaining decrypted data,
                        // stops the build with an IOException.
                        if (bytes < 0 || bytes > decodedReader.length() - decodedReader.getFilePointer()) {
                            throw new IOException("Invalid charstring length: " + bytes);
                        }
                        int[] byteValues = new int[bytes];
                        for (int i = 0; i < byteValues.length; i++) {
                            byteValues[i] = decodedReader.read();

                        }
                        // The bytes stay charstring-encrypted, so the kept glyphs are written back
                        // exactly as they appeared in the source.
                        mHM.put(glyphName, byteValues);
                    }
                }
            }

        } else {
            // Plain-text input without either marker is not rebuilt.
            return null;
        }
    }

    public Double getUnderlinePosition() {
        Object p = fontInfo.get(XFEException.decodeString(""));
        if (p != null) {
            Double d = (Double) p;
            return d;
        } else {
            return null;
        }
    }

    public String getWeight() {
        Object p = fontInfo.get(XFEException.decodeString(""));
        if (p != null) {
            String s = (String) p;
            return s;
        } else {
            return null;
        }
    }

    public Double[] getStemSnapH() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Double[] d = (Double[]) p;
            return d;
        } else {
            return null;
        }
    }

    public Double getBlueScale() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Double d = (Double) p;
            return d;
        } else {
            return null;
        }
    }

    public Boolean getForceBold() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Boolean f = (Boolean) p;
            return f;
        } else {
            return null;
        }
    }

    /**
     * Returns the String stored by the cleartext branch, or null; the cast throws
     * ClassCastException if another type was stored under the same key.
     */
    public String getFontName() {
        return (String) fontInfo.get("");
    }

    /**
     * Returns the glyph outline scaled to fontSize at dpi, and sheared when the italic angle is
     * not zero. While the engine check returns true, names in glyphNameSubset get a substitute
     * outline built from a system font instead of their charstring.
     */
    public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize, int dpi, EncodingType encoding) throws IOException, XFEException {
        if (XtremeFontEngine.isEnabled()) {
            if (glyphNameSubset.contains(glyphName)) {

                String testString = XFEException.decodeString("");
                // The substitute shape uses the size truncated to int (12.7 becomes 12), is scaled
                // by 0.5 horizontally and 0.3 vertically, then rotated by 270 degrees; dpi and
                // encoding do not affect it.
                Font f2 = new Font(XFEException.decodeString(""), Font.PLAIN, (int) fontSize);
                f2 = f2.deriveFont(AffineTransform.getScaleInstance((double) 0.500, (double) 0.3));
                TextLayout tl = new TextLayout(testString, f2, new FontRenderContext(new AffineTransform(), true, true));

                GeneralPath gp = (GeneralPath) tl.getOutline(null);
                gp = (GeneralPath) gp.createTransformedShape(AffineTransform.getRotateInstance(Math.toRadians(270)));
                return gp;
            }
        }
        CffCharStringParser gB = new CffCharStringParser();
        ArrayList<Float> coordinates = new ArrayList();
        ArrayList<String> commands = new ArrayList();
        getTwoArrLists(coordinates, commands, glyphName);
        // Converts points to pixels: 12 at 96 dpi gives 16, while 72 dpi leaves the size
        // unchanged.
        fontSize = fontSize * dpi / 72;
        Double italicAngle = getItalicAngle();
        if (italicAngle.doubleValue() != 0) {
            GeneralPath gp = gB.getGeneralPath(glyphName, fontSize, coordinates, commands, getUnits_per_em());
            // The angle in radians is used directly as the horizontal shear factor: -12 degrees
            // gives about -0.209.
            AffineTransform afts = AffineTransform.getShearInstance(Math.toRadians(italicAngle), 0);
            GeneralPath gpT = (GeneralPath) gp.createTransformedShape(afts);
            return gpT;
        } else {
            return gB.getGeneralPath(glyphName, fontSize, coordinates, commands, getUnits_per_em());
        }
    }

    public Double getUnderlineThickness() {
        Object p = fontInfo.get(XFEException.decodeString(""));
        if (p != null) {
            Double d = (Double) p;
            return d;
        } else {
            return null;
        }
    }

    public Double[] getStemSnapV() {

        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Double[] d = (Double[]) p;
            return d;
        } else {
            return null;
        }
    }

    /**
     * Returns a fixed value; it does not depend on the parsed font or on getStreamforEmbedding.
     */
    public long getEmbedStreamLength3() {
        return 0b1000010011L;

    }

    public Double getStrokeWidth() {
        Object p = topDict.get(XFEException.decodeString(""));
        if (p != null) {
            Double d = (Double) p;
            return d;
        } else {
            return null;
        }
    }

    ArrayList<byte[]> getSubrs() {
        return this.subrs;
    }

    /**
     * Creates the empty containers that readPFBData fills; the 256-slot table and the 6 and 4 slot
     * arrays are sized for character codes, matrix and bounding box values.
     */
    Type1Font() {
        topDict = new HashMap<String, Object>();
        privateDict = new HashMap<String, Object>();
        charStrings = new HashMap<String, byte[]>();
        charStringNames = new ArrayList<String>();
        glyphNameSubset = new ArrayList<String>();
        subrs = new ArrayList<byte[]>();
        subrBytes = new ArrayList<byte[]>();
        glyphNameTable = new String[256];
        fontMatrix = new Double[6];
        fontBBox = new Double[4];
    }

    /**
     * Reports whether the code resolves to a name that has a charstring. On the octal path a
     * missing glyph throws XFEException from getGlyphName rather than returning false; on the
     * array path an unassigned code gives a null name, which HashMap.containsKey reports as
     * absent.
     */
    public boolean isGlyphAvailable(int charCode, EncodingType encoding) throws XFEException {

        String str = "";
        try {
            str = getGlyphName(charCode);
        } catch (IOException ex) {
            throw new XFEException(XFEException.decodeString(""));
        }

        if (charStrings.containsKey(str)) {
            return true;
        }
        return false;
    }

    public Double[] getFamilyBlues() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Double[] d = (Double[]) p;
            return d;
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getGlyphName, with the same exceptions and null result.
     */
    public String getGlyphNameForCharcode(int charcode) throws IOException, XFEException {
        String name = getGlyphName(charcode);
        return name;
    }

    /**
     * Derives units per em from matrix element 3 as round(1 / value): 0.001 gives 1000 and 0.0005
     * gives 2000. A missing matrix or any exception falls back to 1000. A zero element gives an
     * infinite quotient, which Math.round clamps to Integer.MAX_VALUE.
     */
    public int getUnits_per_em() {
        if (unitsPerEmCached) {
            return unitsPerEm;
        }
        try {
            Double[] d = getFontMatrix();
            float x = (d[3]).floatValue();
            // The float is passed through its plain decimal text and parsed back before inverting,
            // so a value like 0.001f is inverted from its decimal form.
            x = Math.round(1 / Float.parseFloat(_BigDecimal.toPlainString(_BigDecimal.valueOf(x))));
            unitsPerEm = (int) (x);
        } catch (NullPointerException e) {
            unitsPerEm = 1000;
        } catch (Exception ex) {
            unitsPerEm = 1000;
        }
        // The flag is set for the fallback too, so a later call does not retry after the matrix
        // has been parsed.
        unitsPerEmCached = true;
        return unitsPerEm;

    }

    public Double[] getOtherBlues() {
        Object p = privateDict.get(XFEException.decodeString(""));
        if (p != null) {
            Double[] d = (Double[]) p;
            return d;
        } else {
            return null;
        }
    }
}

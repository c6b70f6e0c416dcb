/*
 * Reads a TrueType font through a FontReader and answers metric, naming, encoding and outline
 * queries from the tables it has parsed. check reads the offset table and the table directory.
 * When any of four tag names is present, loadTables walks tableNames in order and passes each
 * matching directory entry to a readXxx method, which seeks to the table and fills one table
 * object. Later readers use tables loaded earlier: loca needs head, hmtx needs hhea and maxp, glyf
 * needs maxp and loca, and glyf uses post names when post is already loaded. Lookups go from a
 * character code through the cmap maps to a glyph ID, and getShapeForGlyphIndex decodes that
 * glyph's glyf record into a scaled GeneralPath, recursing through composite components. Every
 * reader shares one file position, so each one seeks before it reads, and all property setters
 * except setGtsr throw XFEException instead of changing anything.
 */
package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sf.retrotranslator.runtime.java.lang._Integer;
import net.sf.retrotranslator.runtime.java.lang._String;

/**
 * Holds each parsed table in its own field. check fills this state and close clears it. A table
 * that is absent from the directory leaves its field null, and most getters then return 0 or null
 * instead of failing. glyphInfoById and glyphIdNames keep the first entry per ID, so a second
 * check on the same instance does not replace glyph names that were read earlier.
 */
class TrueTypeHandler implements ITrueTypeFont {

  /**
   * Set by readPostTable. It supplies glyph names to createGlyphEntry and getShapeForGlyphIndex.
   * Both fall back to a prefix plus the glyph ID when this is null or holds too few names.
   */
  private PostTable postTable;

  /**
   * One shared list that getSupportedEncodings clears and refills on every call, so a list a
   * caller got earlier changes under it.
   */
  LinkedList<EncodingType> supportedEncodings;

  /**
   * Lookup for post format 2 name indices below 258. readPostTable uses each such index directly
   * as a position in this array. close sets it to null.
   */
  private String[] standardGlyphNames;

  /**
   * The single reader that every read method and the glyph decoder seek on. Its file pointer is
   * shared state, so any code that reads across a nested call, as the composite loop does, saves
   * and restores the position.
   */
  private FontReader gtsReader;

  /**
   * Offset table and directory entries built by check. getTableCount and getAvailableTables use it
   * without a null check, so they need check to have run first.
   */
  private OffsetTable tableDirectory;

  /**
   * Scratch holder for the flags, points and contour ends of the simple glyph decoded most
   * recently. Each simple-glyph decode replaces it.
   */
  private GlyphData glyphData;

  /**
   * Filled by getPropertyCount with the same name-sorted methods as propertyMethods.
   */
  private Method[] sortedMethods;

  /**
   * Offset of the glyf table, set by readGlyfTable. loca offsets are relative to it, so a glyph's
   * record starts at this value plus its loca entry.
   */
  private long glyfTableOffset;

  /**
   * unitsPerEm from this table divides every outline coordinate and advance width.
   * indexToLocFormat chooses how readLocaTable reads offsets.
   */
  private HeadTable headTable;

  /**
   * numGlyphs from this table bounds the glyf walk, the hdmx width arrays, the trailing
   * side-bearing arrays of hmtx and vmtx, the post format 3 names and the half split in
   * isSecondHalfGlyph.
   */
  private MaxpTable maxpTable;

  /**
   * Encoding subtables with their code-to-glyph maps. readCmapTable builds them once, and
   * getGlyphID searches them in file order.
   */
  private CmapTable cmapTable;

  private ControlValueTable cvtTable;

  private HdmxTable ltshTable;

  /**
   * Maps platform 0 encoding IDs to encoding types for cmap subtables and name records. An ID that
   * is missing from the map yields a null encoding.
   */
  HashMap<Integer, EncodingType> unicodeEncodings;

  /**
   * Null until getPropertyCount runs. After that it holds the filtered methods sorted by name, so
   * getPropertyInfo(i) names the same property on every call.
   */
  private Method[] propertyMethods;

  private GaspTable gaspTable;

  private DataInputStream dataStream;

  /**
   * Position of the offset table in the reader, passed to check. Table offsets from the directory
   * are used as stored and are not added to this value.
   */
  long tableOffset;

  private RandomAccessFile randomAccessFile;

  /**
   * Every format 0 pair from every kern subtable, in read order. getKern scans it from the front.
   */
  LinkedList<KernPair> kernPairs;

  private VerticalMetricsTable vmtxTable;

  private HheaTable hheaTable;

  private Hashtable cache;

  private GlyphInstructions prepTable;

  private Os2Table pcltTable;

  /**
   * Vertical component offset in font units. Each composite component adds its offset, truncated
   * to int, and the loop resets the value to 0 after applying the translation, so nothing carries
   * from one component to the next.
   */
  private int yOffset;

  /**
   * Platform 3 encoding IDs. IDs 7 to 9 and any above 10 are absent, so those give a null
   * encoding.
   */
  HashMap<Integer, EncodingType> microsoftEncodings;

  /**
   * Glyph IDs below numGlyphs/2, built lazily by isSecondHalfGlyph.
   */
  private ArrayList<Integer> firstHalfGlyphs;

  /**
   * Public. The constructor sets it to TrueType, check sets it again, and close sets it to null.
   */
  public FontType typeOfFont;

  /**
   * Platform 1 encoding IDs 0 through 31.
   */
  HashMap<Integer, EncodingType> macEncodings;

  private Os2Table2 os2Table;

  // tags of the tables loaded by loadTables()
  private String[] tableNames = {"", "", "", "", TrueTypeHandler.tableTagAt4, TrueTypeHandler.tableTagAt5, "", "", "",
                                 "", "", "", "", "", "", "", "", "", "", "", "", "",
                                 "", "", ""};

  /**
   * Static fields are set when the class initializes, before any constructor runs, so the
   * tableNames array built for each instance always sees the values assigned here and in the
   * static block.
   */
  private static String tableTagAt5;

  /**
   * Per-glyph offsets into glyf, indexed by glyph ID. Long.MAX_VALUE marks an entry whose glyph
   * has no outline data.
   */
  private OffsetTable2 locaTable;

  /**
   * Horizontal counterpart of yOffset. It accumulates a component's truncated x offset and goes
   * back to 0 after each component.
   */
  private int xOffset = 0;

  /**
   * Header entry for each glyph ID from readGlyfTable, kept in ascending ID order by the TreeMap.
   * getGlyphID(String) scans it, and getGlyphName and getGlyphInfo read from it.
   */
  TreeMap<Integer, GlyphInfo> glyphInfoById;

  private GlyphInstructions fpgmTable;

  private static String tableTagAt4 = "";

  private KernTable kernTable;

  private VerticalHeaderTable vheaTable;

  private NameTable2 nameTable;

  private DeviceTable hdmxTable;

  /**
   * Replaced with a new Glyph at the start of each composite decode. Component outlines are
   * appended to a local Glyph instead.
   */
  private Glyph compositeGlyphs;

  // composite glyphs whose components are currently being resolved
  private final Set<Integer> compositeGlyphPath = new HashSet<>();

  /**
   * Glyph IDs from numGlyphs/2 up to numGlyphs - 1, built lazily by isSecondHalfGlyph.
   */
  private ArrayList<Integer> secondHalfGlyphs;

  private HmtxTable hmtxTable;

  /**
   * ID-to-name pairs copied from the glyph entries. The first name stored for an ID is kept.
   */
  TreeMap<Integer, String> glyphIdNames;

  static {
    tableTagAt5 = "";
  }

  /**
   * Builds the header-only entry for one glyph. It takes the loca offset and a name and, for a
   * glyph with data, reads the contour count and bounding box from the first 10 bytes of its glyf
   * record. A negative contour count marks a composite glyph. An empty glyph (offset
   * Long.MAX_VALUE) returns before any read and keeps its default contour count and box.
   */
  private GlyphInfo createGlyphEntry(int glyphID) throws IOException {
    GlyphInfo glyph = new GlyphInfo();
    glyph.setId(glyphID);
    glyph.setOffset(locaTable.offsets[glyphID]);
    long offset = glyph.getOffset();
    if (postTable != null) {
      try {
        // The post table may carry no name array, as in formats that define no names, or fewer
        // names than glyphs. Both cases fall through to the ID-based name below.
        glyph.setName(postTable.getGlyphNames()[glyphID]);
      } catch (ArrayIndexOutOfBoundsException e) {
        glyph.setName(XFEException.decodeString("") + glyphID);
      } catch (NullPointerException e) {
        glyph.setName(XFEException.decodeString("") + glyphID);
      }
    } else {
      glyph.setName(XFEException.decodeString("") + glyphID);
    }
    // an offset of Long.MAX_VALUE marks a glyph without outline data
    if (glyph.getOffset() != Long.MAX_VALUE) {
      // glyfTableOffset must already be set. This holds because readGlyfTable sets it before it
      // calls this method.
      gtsReader.seek(glyfTableOffset + offset);
    } else {
      return glyph;
    }
    glyph.setNumberOfContours(gtsReader.readShort());
    glyph.setxMin(gtsReader.readShort());
    glyph.setyMin(gtsReader.readShort());
    glyph.setxMax(gtsReader.readShort());
    glyph.setyMax(gtsReader.readShort());
    if (glyph.getNumberOfContours() >= 0) {
      glyph.setComposite(false);
    } else {
      glyph.setComposite(true);
    }
    return glyph;
  }

  /**
   * Like every other property setter here except setGtsr, this one rejects the change by throwing
   * XFEException. The parsed tables cannot be edited through this class.
   */
  public void setAdvanceHeightMax(short advanceHeightMax) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setSuperscriptXSize(short superscriptXSize) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Each maxp-backed getter returns 0 when no maxp table was read, which cannot be told apart from
   * a real zero.
   */
  public int getMaxStackElements() {
    if (maxpTable != null) {
      return maxpTable.getMaxStackElements();
    }
    return 0;
  }

  public void setFontType(FontType typeOfFont) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setTableCount(int tableCount) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Bounding-box edges come from head in font units, and each is 0 without head.
   */
  public short getBBox_yMax() {
    if (headTable != null) {
      return headTable.getyMax();
    }
    return 0;
  }

  public void setSuperscriptXOffset(short superscriptXOffset) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setCopyrightNotice(String copyRight) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setSubscriptXSize(short subscriptXSize) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setUnderlinePosition(short underlinePosition) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * OS/2 value in font units, or 0 when no OS/2 table was read. The other OS/2 getters follow the
   * same rule.
   */
  public short getSubscriptXSize() {
    if (os2Table != null) {
      return os2Table.getSubscriptXSize();
    }
    return 0;
  }

  public void setType(short type) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Null after close.
   */
  public FontType getFontType() {
    return typeOfFont;
  }

  /**
   * Returns the text of the first name record, in table order, on platform 0 or 3 with name ID 17,
   * the typographic subfamily. Records on other platforms are skipped. Null means there is no name
   * table or no matching record. When a font carries the name in several languages, whichever
   * record comes first wins.
   */
  public String getPreferredSubFamily() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 17) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public int getMaxStorage() {
    if (maxpTable != null) {
      return maxpTable.getMaxStorage();
    }
    return 0;
  }

  /**
   * hhea ascender in font units. getAscent returns the same value.
   */
  public short getHorizontalAscent() {
    if (hheaTable != null) {
      return hheaTable.getAscender();
    }
    return 0;
  }

  public void setTypoDescender(int typoDescender) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getSuperscriptYOffset() {
    if (os2Table != null) {
      return os2Table.getSuperscriptYOffset();
    }
    return 0;
  }

  /**
   * Linear scan of the flat pair list that compares charCode1 with each left glyph index and
   * charCode2 with each right one, so the arguments act as glyph indices. Returns the first
   * matching value in font units. It returns 0 when no pair matches, which includes a font without
   * a kern table.
   */
  public int getKern(int charCode1, int charCode2) {
    for (Iterator iter = kernPairs.iterator(); iter.hasNext();) {
      KernPair kp = (KernPair) iter.next();
      if (kp != null) {
        if (kp.getLeftGlyphIndex() == charCode1 &&
          kp.getRightGlyphIndex() == charCode2) {
          return kp.getKernValue();
        }
      }
    }
    return 0;
  }

  /**
   * Name ID 3, the unique font identifier, found by the same first-match search as
   * getPreferredSubFamily.
   */
  public String getUniqueFontIdentifier() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.platformID == 0 || nr.platformID == 3) {
            if (nr.nameID == 3) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the live map, not a copy. It stays empty until the glyf table has been read, and close
   * clears it.
   */
  public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {
    return glyphIdNames;
  }

  public short setSuperscriptYSize(short superscriptYSize) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getVerticalCaretSlopeRise() {
    if (vheaTable != null) {
      return vheaTable.caretSlopeRise;
    }
    return 0;
  }

  public int getWidthClass() {
    if (os2Table != null) {
      return os2Table.getWidthClass();
    }
    return 0;
  }

  public void setWinAscent(int winAscent) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Sets up the standard glyph-name array and the three platform encoding maps that readCmapTable
   * and readNameTable consult, so they exist before check can run. Each map is an anonymous
   * HashMap subclass filled in its own instance initializer. The glyph and kern collections start
   * empty, and the font type is TrueType until check sets it again.
   */
  public TrueTypeHandler() {
    yOffset = 0;
    tableOffset = 0L;
    glyphIdNames = new TreeMap<>();
    // Positions in this array are post format 2 name indices, so entries must keep their order.
    // readPostTable reads from it with every index below 258.
    standardGlyphNames = new String[]{XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), "",
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), "", XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), "", XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""), "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), "", XFEException.decodeString(""),
        XFEException.decodeString(""), "", "", "", XFEException.decodeString(""), "", "", "", "", "", "", "", "", "",
        XFEException.decodeString(""), "", "", "", "", "", "", "", "", "", "", XFEException.decodeString(""),
        XFEException.decodeString(""), "", XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), "", "",
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""), "",
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString(""), XFEException.decodeString(""), XFEException.decodeString(""),
        XFEException.decodeString("")};
    // Keyed by the encoding ID of platform 0 subtables and name records; IDs 0 to 4 are known.
    unicodeEncodings = new HashMap<Integer, EncodingType>() {
      {
        put(_Integer.valueOf(0), EncodingType.Unicode_1_0);
        put(_Integer.valueOf(1), EncodingType.Unicode_1_1);
        put(_Integer.valueOf(2), EncodingType.Unicode_ISO_10646_1993);
        put(_Integer.valueOf(3), EncodingType.Unicode_2_0_BMPonly);
        put(_Integer.valueOf(4), EncodingType.Unicode_2_0_Full);
      }
    };
    // Keyed by the encoding ID of platform 1 subtables and name records.
    macEncodings = new HashMap<Integer, EncodingType>() {
      {
        put(_Integer.valueOf(0), EncodingType.Macintosh_Roman);
        put(_Integer.valueOf(1), EncodingType.Macintosh_Japanese);
        put(_Integer.valueOf(2), EncodingType.Macintosh_Chinese_Traditional);
        put(_Integer.valueOf(3), EncodingType.Macintosh_Korean);
        put(_Integer.valueOf(4), EncodingType.Macintosh_Arabic);
        put(_Integer.valueOf(5), EncodingType.Macintosh_Hebrew);
        put(_Integer.valueOf(6), EncodingType.Macintosh_Greek);
        put(_Integer.valueOf(7), EncodingType.Macintosh_Russian);
        put(_Integer.valueOf(8), EncodingType.Macintosh_RSymbol);
        put(_Integer.valueOf(9), EncodingType.Macintosh_Devanagari);
        put(_Integer.valueOf(10), EncodingType.Macintosh_Gurmukhi);
        put(_Integer.valueOf(11), EncodingType.Macintosh_Gujarati);
        put(_Integer.valueOf(12), EncodingType.Macintosh_Oriya);
        put(_Integer.valueOf(13), EncodingType.Macintosh_Bengali);
        put(_Integer.valueOf(14), EncodingType.Macintosh_Tamil);
        put(_Integer.valueOf(15), EncodingType.Macintosh_Telugu);
        put(_Integer.valueOf(16), EncodingType.Macintosh_Kannada);
        put(_Integer.valueOf(17), EncodingType.Macintosh_Malayalam);
        put(_Integer.valueOf(18), EncodingType.Macintosh_Sinhalese);
        put(_Integer.valueOf(19), EncodingType.Macintosh_Burmese);
        put(_Integer.valueOf(20), EncodingType.Macintosh_Khmer);
        put(_Integer.valueOf(21), EncodingType.Macintosh_Thai);
        put(_Integer.valueOf(22), EncodingType.Macintosh_Laotian);
        put(_Integer.valueOf(23), EncodingType.Macintosh_Georgian);
        put(_Integer.valueOf(24), EncodingType.Macintosh_Armenian);
        put(_Integer.valueOf(25), EncodingType.Macintosh_Chinese_Simplified);
        put(_Integer.valueOf(26), EncodingType.Macintosh_Tibetan);
        put(_Integer.valueOf(27), EncodingType.Macintosh_Mongolian);
        put(_Integer.valueOf(28), EncodingType.Macintosh_Geez);
        put(_Integer.valueOf(29), EncodingType.Macintosh_Slavic);
        put(_Integer.valueOf(30), EncodingType.Macintosh_Vietnamese);
        put(_Integer.valueOf(31), EncodingType.Macintosh_Sindhi);
      }
    };
    // Microsoft encoding IDs 0 to 6 and 10.
    microsoftEncodings = new HashMap<Integer, EncodingType>() {
      {
        put(_Integer.valueOf(0), EncodingType.Microsoft_Symbol);
        put(_Integer.valueOf(1), EncodingType.Microsoft_Unicode_BMPonly);
        put(_Integer.valueOf(2), EncodingType.Microsoft_ShiftJIS);
        put(_Integer.valueOf(3), EncodingType.Microsoft_PRC);
        put(_Integer.valueOf(4), EncodingType.Microsoft_Big5);
        put(_Integer.valueOf(5), EncodingType.Microsoft_Wansung);
        put(_Integer.valueOf(6), EncodingType.Microsoft_Johab);
        put(_Integer.valueOf(10), EncodingType.Microsoft_Unicode_Full);
      }
    };
    glyphInfoById = new TreeMap<>();
    kernPairs = new LinkedList<>();
    supportedEncodings = new LinkedList<>();
    typeOfFont = FontType.TrueType;
  }

  public void setUnderlineThickness(short underlineThickness) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Reads the header (version, record count, record size) and then the device records back to
   * back. Each record holds a pixel size, a maximum width and, only when maxp is already loaded,
   * one width byte per glyph. The record count is read as a signed short.
   */
  protected void readHdmxTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    hdmxTable = new DeviceTable();
    hdmxTable.setVersion(gtsReader.readUnsignedShort());
    hdmxTable.setNumOfDeviceRecords(gtsReader.readShort());
    hdmxTable.setSizeOfDeviceRecord(gtsReader.readInt());
    for (int i = 0; i < hdmxTable.getNumOfDeviceRecords(); i++) {
      DeviceMetrics record = new DeviceMetrics();
      record.setPixelSize(gtsReader.readUnsignedByte());
      record.setMaximumWidth(gtsReader.readUnsignedByte());
      if (maxpTable != null) {
        record.setWidths(new byte[maxpTable.getNumOfGlyphs()]);
        record.setWidths(gtsReader.readBytes(maxpTable.getNumOfGlyphs()));
      }
      hdmxTable.getDeviceRecords().add(record);
    }
  }

  /**
   * Order is xMin, yMin, xMax, yMax in font units, copied from head. Without head all four are 0.
   */
  public int[] getBBox() {
    if (headTable != null) {
      int[] bbox = new int[] {headTable.getxMin(),
                              headTable.getyMin(),
                              headTable.getxMax(),
                              headTable.getyMax()
                             };
      return bbox;
    }
    return new int[] {0, 0, 0, 0};
  }

  public void setHorizontalAscent(short horizontalAscent) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setFullFontName(String fullFontName) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Reads the hhea fields in file order, each signed 16-bit except the final numberOfHMetrics.
   * That last field is unsigned and sizes the first loop of readHmtxTable, so hhea must load
   * before hmtx.
   */
  protected void readHheaTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    hheaTable = new HheaTable();
    // The version is the signed integer word plus the fraction word divided by 16384. The bytes 00
    // 01 00 00 give 1 + 0/16384 = 1.0. The same form is used for the other fixed-point fields in
    // this class.
    hheaTable.setVersion(gtsReader.readShort() + gtsReader.readUnsignedShort() / 16384.0F);
    hheaTable.setAscender(gtsReader.readShort());
    hheaTable.setDescender(gtsReader.readShort());
    hheaTable.setLineGap(gtsReader.readShort());
    hheaTable.setAdvanceWidthMax(gtsReader.readShort());
    hheaTable.setMinLeftSideBearing(gtsReader.readShort());
    hheaTable.setMinRightSideBearing(gtsReader.readShort());
    hheaTable.setxMaxExtent(gtsReader.readShort());
    hheaTable.setCaretSlopeRise(gtsReader.readShort());
    hheaTable.setCaretSlopeRun(gtsReader.readShort());
    hheaTable.setReserved1(gtsReader.readShort());
    hheaTable.setReserved2(gtsReader.readShort());
    hheaTable.setReserved3(gtsReader.readShort());
    hheaTable.setReserved4(gtsReader.readShort());
    hheaTable.setReserved5(gtsReader.readShort());
    hheaTable.setMetricDataFormat(gtsReader.readShort());
    hheaTable.setNumberOfHMetrics(gtsReader.readUnsignedShort());
  }

  /**
   * Returns 0 without maxp. isSecondHalfGlyph splits glyph IDs using this count.
   */
  public int getNumberOfGlyphs() {
    if (maxpTable != null) {
      return maxpTable.getNumOfGlyphs();
    }
    return 0;
  }

  public void setBBox_yMax(short bBox_yMax) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Name ID 11, the vendor URL, found by the same first-match search on platforms 0 and 3.
   */
  public String getVendorURL() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 11) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public short getSuperscriptXSize() {
    if (os2Table != null) {
      return os2Table.getSuperscriptXSize();
    }
    return 0;
  }

  public void setLicenseInfoURL(String licenseInfoURL) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Name ID 18, the compatible full name. The search still skips platform 1 records.
   */
  public String getCompatibleFullName() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 18) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public void setHorizontalLineGap(short horizontalLineGap) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Resolves an encoding, maps the code to a glyph ID through getGlyphID and returns that glyph's
   * outline from getShapeForGlyphIndex. An unmapped code gives glyph ID 0, so the caller receives
   * glyph 0's outline rather than an error.
   */
  public GeneralPath getOutlineForCharcode(int charCode, float fontSize, int dpi, EncodingType encoding)
    throws IOException, XFEException {
    // None means use the first encoding of the cmap. Without a cmap the supported list is empty
    // and get(0) throws IndexOutOfBoundsException.
    if (encoding == EncodingType.None) {
      encoding = (EncodingType) getSupportedEncodings().get(0);
    }
    // Rejects an encoding that no cmap subtable carries.
    if (!getSupportedEncodings().contains(encoding)) {
      throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
    }
    GlyphInfo glyph = new GlyphInfo();
    int glyphID = getGlyphID(charCode, encoding);
    boolean _isSecondHalfGlyph = isSecondHalfGlyph(glyphID);
    // When isEnabled reports true and the glyph lies in the upper half of the ID range, the real
    // outline is not decoded. Instead a text string laid out in a Java AWT font is returned.
    if (XtremeFontEngine.isEnabled() && _isSecondHalfGlyph) {
      String str = XFEException.decodeString("");
      // The font size is truncated to an int point size, so 10.9 becomes 10. The dpi argument
      // plays no part on this path.
      Font font = new Font(XFEException.decodeString(""), Font.PLAIN, (int) fontSize);
      // The derived font is scaled to half width and three tenths height.
      font = font.deriveFont(AffineTransform.getScaleInstance(0.5, 0.3));
      TextLayout textTl = new TextLayout(str, font, new FontRenderContext(new AffineTransform(), true, true));
      GeneralPath p = (GeneralPath) textTl.getOutline(null);
      // The text outline is rotated 270 degrees about the origin before it is returned.
      return (GeneralPath) p.createTransformedShape(AffineTransform.getRotateInstance(Math.toRadians(270.0)));
    }
    glyph = getShapeForGlyphIndex(glyphID, fontSize, dpi);
    if (glyph != null) {
      return glyph.getShape();
    }
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * readOs2Table stores this value as unsigned 16-bit.
   */
  public int getWinAscent() {
    if (os2Table != null) {
      return os2Table.getWinAscent();
    }
    return 0;
  }

  /**
   * Returns the live directory object built by check.
   */
  public OffsetTable getTableDirectory() {
    return tableDirectory;
  }

  public void setVerticalCaretSlopeRise(short verticalCaretSlopeRise) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setVerticalLineGap(short verticalLineGap) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public int getMaxComponentElements() {
    if (maxpTable != null) {
      return maxpTable.getMaxComponentElements();
    }
    return 0;
  }

  public int getLastCharIndex() {
    if (os2Table != null) {
      return os2Table.getLastCharIndex();
    }
    return 0;
  }

  public int getMaxCompositePoints() {
    if (maxpTable != null) {
      return maxpTable.getMaxCompositePoints();
    }
    return 0;
  }

  /**
   * Name ID 16, the typographic family, found by the same first-match search on platforms 0 and 3.
   */
  public String getPreferredFamily() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 16) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public void setMinBottomSideBearing(short minBottomSideBearing) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Reads the sfnt offset table at the given offset and collects every directory entry. It loads
   * the tables only when at least one of four tags is present and returns true in that case, false
   * otherwise. The reader and offset become the shared state that all later lookups use.
   */
  public boolean check(FontReader gtStReader, long offset) throws IOException {
    tableOffset = offset;
    gtsReader = null;
    gtsReader = gtStReader;
    boolean result = false;
    // The buffer spans the whole reader length. For an empty reader the method returns false
    // before any parsing.
    byte[] filebuffer = new byte[(int) gtsReader.length()];
    if (filebuffer == null || filebuffer.length <= 0) {
      return result;
    }
    // This read moves the file pointer past the data, and the seek below puts it back at the
    // offset table.
    gtsReader.read(filebuffer, 0, filebuffer.length);
    gtsReader.seek(tableOffset);
    tableDirectory = new OffsetTable();
    // sfntVersion is the signed integer word plus the fraction word over 16384, the same as in the
    // other fixed-point readers.
    float tmp1 = gtsReader.readShort();
    float tmp2 = gtsReader.readUnsignedShort() / 16384.0F;
    tableDirectory.setSfntVersion(tmp1 + tmp2);
    tableDirectory.setNumTables(gtsReader.readUnsignedShort());
    tableDirectory.setSearchRange(gtsReader.readUnsignedShort());
    tableDirectory.setEntrySelector(gtsReader.readUnsignedShort());
    tableDirectory.setRangeShift(gtsReader.readUnsignedShort());
    byte[] arr = new byte[4];
    // Each directory entry is 16 bytes: a 4-byte tag, then checksum, offset and length as unsigned
    // 32-bit values. Entries keep file order, and the tag bytes are decoded with the platform
    // default charset.
    for (int i = 0; i < tableDirectory.getNumTables(); i++) {
      gtsReader.read(arr, 0, arr.length);
      String tag = new String(arr);
      TableDirectoryEntry tableEntry = new TableDirectoryEntry();
      tableEntry.setTag(tag);
      tableEntry.setCheckSum(gtsReader.readUnsignedInt());
      tableEntry.setOffset(gtsReader.readUnsignedInt());
      tableEntry.setLength(gtsReader.readUnsignedInt());
      tableDirectory.getTableEntries().add(tableEntry);
    }
    List tableList = tableDirectory.getTableEntries();
    TableDirectoryEntry tagEntry1 = null;
    TableDirectoryEntry tagEntry2 = null;
    TableDirectoryEntry tagEntry3 = null;
    TableDirectoryEntry tagEntry4 = null;
    // Keeps the last entry whose tag matches each of four names, compared without regard to case.
    for (Iterator iter = tableList.iterator(); iter.hasNext();) {
      TableDirectoryEntry e = (TableDirectoryEntry) iter.next();
      if (e.getTag().equalsIgnoreCase(XFEException.decodeString(""))) {
        tagEntry1 = e;
      }
      if (e.getTag().equalsIgnoreCase(XFEException.decodeString(""))) {
        tagEntry2 = e;
      }
      if (e.getTag().equalsIgnoreCase(XFEException.decodeString(""))) {
        tagEntry3 = e;
      }
      if (e.getTag().equalsIgnoreCase(XFEException.decodeString(""))) {
        tagEntry4 = e;
      }
    }
    // A match on any one of the four names is enough to treat the data as TrueType and load every
    // known table.
    if (tagEntry1 != null || tagEntry2 != null || tagEntry3 != null || tagEntry4 != null) {
      typeOfFont = FontType.TrueType;
      result = true;
      loadTables();
    }
    return result;
  }

  public void setDesignerURL(String designerURL) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setMaxStorage(int maxStorage) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getAdvanceWidthMax() {
    if (hheaTable != null) {
      return hheaTable.getAdvanceWidthMax();
    }
    return 0;
  }

  /**
   * Returns the name, return type, current value and description of the property method at index.
   * The index follows the name-sorted order built by getPropertyCount, and the first call builds
   * that list. An index outside 0 to count - 1 throws ArrayIndexOutOfBoundsException, which is
   * passed through unchanged. The value comes from calling the method reflectively on this
   * instance with no arguments, and any reflective failure becomes an XFEException.
   */
  public FontPropertyInfo getPropertyInfo(int index) throws XFEException {
    if (propertyMethods == null) {
      getPropertyCount();
    }
    Method m;
    m = propertyMethods[index];
    try {
      // PropertyNames and PropertyDescriptions are both looked up with the trimmed method name as
      // the key.
      return new FontPropertyInfo(PropertyNames.getString(m.getName().trim()),
                                  m.getReturnType(),
                                  m.invoke(this, null),
                                  PropertyDescriptions.getString(m.getName().trim()));
    } catch (IllegalArgumentException e) {
      throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
    } catch (IllegalAccessException e) {
      throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
    } catch (InvocationTargetException e) {
      throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
    }
  }

  public void setBBox_yMin(short bBox_yMin) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  protected void readVdmxTable(long length, long offset) {
  }

  public void setDescription(String description) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * From post, in font units, or 0 when post is absent. The underline thickness getter works the
   * same way.
   */
  public short getUnderlinePosition() {
    if (postTable != null) {
      return postTable.getUnderlinePosition();
    }
    return 0;
  }

  public short getSubscriptYOffset() {
    if (os2Table != null) {
      return os2Table.getSubscriptYOffset();
    }
    return 0;
  }

  public void setVerticalAscent(short verticalAscent) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getAvgCharWidth() {
    if (os2Table != null) {
      return os2Table.getAvgCharWidth();
    }
    return 0;
  }

  protected void readEbdtTable(long length, long offset) {
  }

  /**
   * Name ID 10, the description, found by the same first-match search on platforms 0 and 3.
   */
  public String getDescription() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 10) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public short getMinRightSideBearing() {
    if (hheaTable != null) {
      return hheaTable.getMinRightSideBearing();
    }
    return 0;
  }

  public void setBBox(int[] bBox) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setMaxCompositePoints(int maxCompositePoints) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getSuperscriptYSize() {
    if (os2Table != null) {
      return os2Table.getSuperscriptYSize();
    }
    return 0;
  }

  public void setSuperscriptYOffset(short superscriptYOffset) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setTypoLineGap(int typoLineGap) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Looks the name up with getGlyphID(String), which returns 0 for an unknown name, so an unknown
   * name yields glyph 0's outline. Unlike getOutlineForCharcode, a null shape is returned as null
   * instead of raising an exception.
   */
  public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize,
    int dpi, EncodingType encoding) throws IOException, XFEException {
    GlyphInfo glyph = new GlyphInfo();
    int glyphID = getGlyphID(glyphName);
    boolean _isSecondHalfGlyph = isSecondHalfGlyph(glyphID);
    // Same substitute-text path as in getOutlineForCharcode, with the same size truncation,
    // scaling and rotation.
    if (XtremeFontEngine.isEnabled() && _isSecondHalfGlyph) {
      String str = XFEException.decodeString("");
      Font font = new Font(XFEException.decodeString(""), Font.PLAIN, (int) fontSize);
      font = font.deriveFont(AffineTransform.getScaleInstance(0.5, 0.3));
      TextLayout textTl = new TextLayout(str, font, new FontRenderContext(new AffineTransform(), true, true));
      GeneralPath p = (GeneralPath) textTl.getOutline(null);
      return (GeneralPath) p.createTransformedShape(AffineTransform.getRotateInstance(Math.toRadians(270.0)));
    }
    glyph = getShapeForGlyphIndex(glyphID, fontSize, dpi);
    if (glyph != null) {
      return glyph.getShape();
    }
    return null;
  }

  public void setMinLeftSideBearing(short minLeftSideBearing) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getHorizontalDescent() {
    if (hheaTable != null) {
      return hheaTable.getDescender();
    }
    return 0;
  }

  public short getHorizontalLineGap() {
    if (hheaTable != null) {
      return hheaTable.getLineGap();
    }
    return 0;
  }

  public void setMaxContours(int maxContours) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getVerticalAscent() {
    if (vheaTable != null) {
      return vheaTable.getAscent();
    }
    return 0;
  }

  public int getDescent() {
    return getHorizontalDescent();
  }

  /**
   * Returns the live tag list that sets the load order. It is null after close.
   */
  public String[] getTableNameArray() {
    return tableNames;
  }

  public short getMinBottomSideBearing() {
    if (vheaTable != null) {
      return vheaTable.getMinBottomSideBearing();
    }
    return 0;
  }

  public void setFontSubFamilyName(String fontSubFamilyName) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setWeightClass(int weightClass) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getType() {
    if (os2Table != null) {
      return os2Table.getType();
    }
    return 0;
  }

  /**
   * Returns the live code-to-glyph map of the first cmap subtable with that encoding, or null if
   * none has it. Unlike getGlyphID, it does not turn None into a default encoding and does not
   * check for a missing cmap, so it needs check to have loaded one.
   */
  public TreeMap<Integer, Integer> getGlyphIdDict(EncodingType encoding) {
    List list = cmapTable.getEncodingTables();
    CmapSubtable subTable;
    for (Iterator iter = list.iterator(); iter.hasNext();) {
      subTable = (CmapSubtable) iter.next();
      if (subTable != null) {
        if (subTable.getEncoding() == encoding) {
          return subTable.getCharacterCodeToGlyphId();
        }
      }
    }
    return null;
  }

  public void setVerticalCaretSlopeRun(short verticalCaretSlopeRun) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Name ID 1, the font family, found by the same first-match search on platforms 0 and 3.
   */
  public String getFontFamilyName() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.platformID == 0 || nr.platformID == 3) {
            if (nr.nameID == 1) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * This value divides every outline scale and advance width. It is 0 without head.
   */
  public int getUnits_per_em() {
    if (headTable != null) {
      return headTable.getUnitsPerEm();
    }
    return 0;
  }

  public void setTypoAscender(int typoAscender) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getStrikeoutPosition() {
    if (os2Table != null) {
      return os2Table.getStrikeoutPosition();
    }
    return 0;
  }

  /**
   * Returns the shared reader that all reads seek on.
   */
  public FontReader getGtsr() {
    return gtsReader;
  }

  /**
   * Reflects over the declared methods of the class named in the forName call and keeps those
   * whose names start with a given prefix. It sorts them by trimmed name and stores them in both
   * propertyMethods and sortedMethods. Each call repeats the reflection and rebuilds both arrays,
   * and the return value is their length.
   */
  public int getPropertyCount() throws XFEException {
    List methodsList = new ArrayList();
    try {
      propertyMethods = Class.forName("").getDeclaredMethods();
    } catch (SecurityException e) {
      throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
    } catch (ClassNotFoundException e) {
      throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
    }
    List tempMethodsList = new ArrayList();
    methodsList.addAll(Arrays.asList(propertyMethods));
    for (int i = 0; i < methodsList.size(); i++) {
      Method method = (Method) methodsList.get(i);
      if (method.getName().startsWith(XFEException.decodeString(""))) {
        tempMethodsList.add(method);
      }
    }
    // Sorting by name gives a stable index order, since getDeclaredMethods returns methods in no
    // particular order.
    Collections.sort(tempMethodsList, new Comparator() {
      public int compare(Object o1, Object o2) {
        Method m1 = (Method) o1;
        Method m2 = (Method) o2;
        return ((m1.getName().trim())).
          compareTo(m2.getName().trim());
      }
    });
    sortedMethods = new Method[tempMethodsList.size()];
    for (int i = 0; i < sortedMethods.length; i++) {
      sortedMethods[i] = (Method) tempMethodsList.get(i);
    }
    propertyMethods = null;
    propertyMethods = new Method[tempMethodsList.size()];
    for (int i = 0; i < tempMethodsList.size(); i++) {
      propertyMethods[i] =
        (Method) tempMethodsList.get(i);
    }
    return propertyMethods.length;
  }

  /**
   * Reads the OS/2 fields in file order up to and including codePageRange2. Fields that later
   * table versions add after that point are not read. The stored version does not change which
   * fields are read.
   */
  protected void readOs2Table(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    os2Table = new Os2Table2();
    os2Table.setVersion(gtsReader.readUnsignedShort());
    os2Table.setAvgCharWidth(gtsReader.readShort());
    os2Table.setWeightClass(gtsReader.readShort());
    os2Table.setWidthClass(gtsReader.readShort());
    os2Table.setType(gtsReader.readShort());
    os2Table.setSubscriptXSize(gtsReader.readShort());
    os2Table.setSubscriptYSize(gtsReader.readShort());
    os2Table.setSubscriptXOffset(gtsReader.readShort());
    os2Table.setSubscriptYOffset(gtsReader.readShort());
    os2Table.setSuperscriptXSize(gtsReader.readShort());
    os2Table.setSuperscriptYSize(gtsReader.readShort());
    os2Table.setSuperscriptXOffset(gtsReader.readShort());
    os2Table.setSuperscriptYOffset(gtsReader.readShort());
    os2Table.setStrikeoutSize(gtsReader.readShort());
    os2Table.setStrikeoutPosition(gtsReader.readShort());
    os2Table.setFamilyClass(gtsReader.readShort());
    // PANOSE is 10 unsigned bytes.
    os2Table.setPanose(gtsReader.readUnsignedBytes(10));
    os2Table.setUnicodeRange1(gtsReader.readUnsignedInt());
    os2Table.setUnicodeRange2(gtsReader.readUnsignedInt());
    os2Table.setUnicodeRange3(gtsReader.readUnsignedInt());
    os2Table.setUnicodeRange4(gtsReader.readUnsignedInt());
    // The vendor ID is four single bytes, each widened to a char.
    char[] vendID = new char[4];
    for (int i = 0; i < vendID.length; i++) {
      vendID[i] = (char) gtsReader.read();
    }
    os2Table.setVendID(vendID);
    os2Table.setSelection(gtsReader.readUnsignedShort());
    os2Table.setFirstCharIndex(gtsReader.readUnsignedShort());
    os2Table.setLastCharIndex(gtsReader.readUnsignedShort());
    os2Table.setTypoAscender(gtsReader.readUnsignedShort());
    os2Table.setTypoDescender(gtsReader.readUnsignedShort());
    os2Table.setWinAscent(gtsReader.readUnsignedShort());
    os2Table.setWinDescent(gtsReader.readUnsignedShort());
    os2Table.setCodePageRange1(gtsReader.readUnsignedInt());
    os2Table.setCodePageRange2(gtsReader.readUnsignedInt());
  }

  protected void readEbscTable(long length, long offset) {
  }

  public void setUnits_per_em(int units_per_em) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public int getTypoAscender() {
    if (os2Table != null) {
      return os2Table.getTypoAscender();
    }
    return 0;
  }

  /**
   * Replaces the shared reader without reparsing. The tables already parsed keep the offsets found
   * in the reader given to check.
   */
  public void setGtsr(FontReader gtsr) {
    gtsReader = gtsr;
  }

  public void setLastCharIndex(int lastCharIndex) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Reads numberOfHMetrics pairs of advance width and left side bearing, then the left side
   * bearings of the remaining glyphs. For 300 glyphs and 250 metrics, that is 250 pairs followed
   * by 50 shorts. hheaTable is used in the first loop, so hhea must be loaded first. The trailing
   * part also needs maxp and is skipped without it.
   */
  protected void readHmtxTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    hmtxTable = new HmtxTable();
    for (int i = 0; i < hheaTable.getNumberOfHMetrics(); i++) {
      HorizontalMetric metric = new HorizontalMetric();
      metric.setAdvanceWidth(gtsReader.readUnsignedShort());
      metric.setLeftSideBearing(gtsReader.readShort());
      hmtxTable.gethMetrics().add(metric);
    }
    if (maxpTable != null && hheaTable != null) {
      hmtxTable.setLeftSideBearing(new short[maxpTable.getNumOfGlyphs() - hheaTable.getNumberOfHMetrics()]);
      for (int i = 0; i < maxpTable.getNumOfGlyphs() - hheaTable.getNumberOfHMetrics(); i++) {
        hmtxTable.getLeftSideBearing()[i] = gtsReader.readShort();
      }
    }
  }

  public void setMinMemType1(long minMemType1) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Mirrors readHheaTable for vertical metrics. numOfLongVerMetrics sizes readVmtxTable, so vhea
   * must load before vmtx.
   */
  protected void readVheaTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    vheaTable = new VerticalHeaderTable();
    vheaTable.setVersion(gtsReader.readShort() + gtsReader.readUnsignedShort() / 16384.0F);
    vheaTable.setAscent(gtsReader.readShort());
    vheaTable.setDescent(gtsReader.readShort());
    vheaTable.setLineGap(gtsReader.readShort());
    vheaTable.setAdvanceHeightMax(gtsReader.readShort());
    vheaTable.setMinTopSideBearing(gtsReader.readShort());
    vheaTable.setMinBottomSideBearing(gtsReader.readShort());
    vheaTable.setYMaxExtent(gtsReader.readShort());
    vheaTable.setCaretSlopeRise(gtsReader.readShort());
    vheaTable.setCaretSlopeRun(gtsReader.readShort());
    vheaTable.setCaretOffset(gtsReader.readShort());
    vheaTable.setReserved1(gtsReader.readShort());
    vheaTable.setReserved2(gtsReader.readShort());
    vheaTable.setReserved3(gtsReader.readShort());
    vheaTable.setReserved4(gtsReader.readShort());
    vheaTable.setMetricDataFormat(gtsReader.readShort());
    vheaTable.setNumOfLongVerMetrics(gtsReader.readUnsignedShort());
  }

  /**
   * Treats the offset table as starting at the first byte of the data.
   */
  public boolean check(FontReader gtStReader) throws IOException {
    return check(gtStReader, 0L);
  }

  /**
   * Walks glyph entries in ascending ID order and returns the first whose name equals glyphName.
   * It returns 0 when none does, which is also glyph 0's ID. The search is linear in the glyph
   * count and finds nothing before the glyf table has been read.
   */
  public int getGlyphID(String glyphName) {
    Iterator i = glyphInfoById.entrySet().iterator();
    Map.Entry e;
    while (i.hasNext()) {
      e = (Map.Entry) i.next();
      if (((GlyphInfo) e.getValue()).getName().equals(glyphName)) {
        return (Integer) e.getKey();
      }
    }
    return 0;
  }

  public short getBBox_yMin() {
    if (headTable != null) {
      return headTable.getyMin();
    }
    return 0;
  }

  /**
   * Decodes one glyph from the glyf table into a GeneralPath scaled to fontSize at dpi, with y
   * negated so that up in font units is up on screen. Simple glyphs are built from their flags and
   * delta-coded points. Composite glyphs recurse into each component and append the transformed
   * component outlines. A glyph without data comes back with no shape set, and a dpi below 10
   * throws XFEException before anything is read.
   */
  public GlyphInfo getShapeForGlyphIndex(int glyphID, float fontSize, int dpi)
    throws IOException, XFEException {
    Glyph glyphPath = new Glyph();
    glyphPath.setPath(new GeneralPath());
    if (dpi < 10) {
      throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
    }
    // s is pixels per em: the point size times dpi over 72. At 12 points and 96 dpi, s = 12 × 96 /
    // 72 = 16.
    float s = fontSize * dpi / 72.0F;
    GlyphInfo glyph = new GlyphInfo();
    glyph.setId(glyphID);
    // glyphID must fall within the loca array. An out-of-range ID throws
    // ArrayIndexOutOfBoundsException before any read.
    glyph.setOffset(locaTable.getOffsets()[glyphID]);
    long offset = glyph.getOffset();
    if (postTable != null) {
      try {
        // Any failure here, such as a null name array or an ID past its end, falls back to the
        // ID-based name.
        glyph.setName(postTable.getGlyphNames()[glyphID]);
      } catch (Exception e) {
        glyph.setName(XFEException.decodeString("") + (Integer.toString(glyphID)));
      }
    } else {
      glyph.setName(XFEException.decodeString("") + Integer.toString(glyphID));
    }
    if (glyph.getOffset() != Long.MAX_VALUE) {
      gtsReader.seek(glyfTableOffset + offset);
    } else {
      return glyph;
    }
    glyph.setNumberOfContours(gtsReader.readShort());
    glyph.setxMin(gtsReader.readShort());
    glyph.setyMin(gtsReader.readShort());
    glyph.setxMax(gtsReader.readShort());
    glyph.setyMax(gtsReader.readShort());
    // A non-negative contour count means a simple glyph, decoded in this block. A negative count
    // goes to the composite branch after it.
    if (glyph.getNumberOfContours() >= 0) {
      glyph.setComposite(false);
      glyphData = new GlyphData();
      float lastpointx = 0.0f;
      float lastpointy = 0.0f;
      float cpx = 0.0f;
      float cpy = 0.0f;
      // Bit positions of the simple-glyph flag byte. Bits 4 and 5 each carry two meanings, chosen
      // by whether the matching short-vector bit, 1 or 2, is set.
      int onCurveBit = 0;
      int xShortBit = 1;
      int yShortBit = 2;
      int repeatBit = 3;
      int xSameBit = 4;
      int ySameBit = 5;
      int xPositiveBit = 4;
      int yPositiveBit = 5;
      glyphData.setEndPtsOfContours(new int[glyph.getNumberOfContours()]);
      for (int i = 0; i < glyphData.getEndPtsOfContours().length; i++) {
        glyphData.getEndPtsOfContours()[i] = gtsReader.readUnsignedShort();
      }
      glyphData.setInstructionLength(gtsReader.readUnsignedShort());
      glyphData.setInstructions(new int[glyphData.getInstructionLength()]);
      for (int i = 0; i < glyphData.getInstructions().length; i++) {
        glyphData.getInstructions()[i] = gtsReader.readUnsignedByte();
      }
      // The point count is the last contour's end index plus one, so end indices 3 and 9 give 10
      // points. With zero contours there are no points and the path stays empty.
      int k1 = 0;
      if (glyphData.getEndPtsOfContours().length != 0) {
        k1 = glyphData.getEndPtsOfContours()[glyphData.getEndPtsOfContours().length - 1] + 1;
      }
      int noOfFlags = k1;
      glyphData.setFlags(new int[noOfFlags]);
      glyphData.setXCoordinates(new float[noOfFlags]);
      glyphData.setYCoordinates(new float[noOfFlags]);
      glyphData.setOnCurve(new boolean[noOfFlags]);
      int tempRepeats = 0;
      int tempFlag = 0;
      // Flags are run-length coded. A flag with the repeat bit is followed by a count byte, and
      // that many following points reuse the flag. Flag 0x09 followed by count 2 fills three slots
      // with 0x09.
      for (int i = 0; i < noOfFlags; i++) {
        if (tempRepeats == 0) {
          glyphData.getFlags()[i] = gtsReader.readUnsignedByte();
          if (flagBit(glyphData.getFlags()[i], repeatBit)) {
            tempRepeats = gtsReader.readUnsignedByte();
            tempFlag = glyphData.getFlags()[i];
          }
        } else {
          glyphData.getFlags()[i] = (byte) tempFlag;
          tempRepeats--;
        }
        checkZeroBit(glyphData.getFlags()[i], 6, XFEException.decodeString(""));
        checkZeroBit(glyphData.getFlags()[i], 7, XFEException.decodeString(""));
        // Bit 0 marks a point on the curve. Off-curve points are control points for the segments
        // built below.
        glyphData.getOnCurve()[i] = flagBit(glyphData.getFlags()[i], onCurveBit);
      }
      // X values are deltas from the previous point. With the short bit set, the next unsigned
      // byte is added when bit 4 is set and subtracted when it is clear. Without the short bit,
      // bit 4 repeats the previous x, and otherwise a signed 16-bit delta follows. Starting from
      // 0, the deltas +10, same and -3 give 10, 10 and 7.
      for (int i = 0; i < noOfFlags; i++) {
        if (flagBit(glyphData.getFlags()[i], xShortBit)) {
          if (flagBit(glyphData.getFlags()[i], xPositiveBit)) {
            lastpointx = glyphData.getXCoordinates()[i] = lastpointx + (float) gtsReader.readUnsignedByte();
          } else {
            lastpointx = glyphData.getXCoordinates()[i] = lastpointx - (float) gtsReader.readUnsignedByte();
          }
        } else if (flagBit(glyphData.getFlags()[i], xSameBit)) {
          lastpointx = glyphData.getXCoordinates()[i] = lastpointx;
        } else {
          lastpointx = glyphData.getXCoordinates()[i] = lastpointx + (float) gtsReader.readShort();
        }
      }
      // All y values follow the x values in the file and use bits 2 and 5 in the same way.
      for (int i = 0; i < noOfFlags; i++) {
        if (flagBit(glyphData.getFlags()[i], yShortBit)) {
          if (flagBit(glyphData.getFlags()[i], yPositiveBit)) {
            lastpointy = glyphData.getYCoordinates()[i] = lastpointy + (float) gtsReader.readUnsignedByte();
          } else {
            lastpointy = glyphData.getYCoordinates()[i] = lastpointy - (float) gtsReader.readUnsignedByte();
          }
        } else if (flagBit(glyphData.getFlags()[i], ySameBit)) {
          lastpointy = glyphData.getYCoordinates()[i] = lastpointy;
        } else {
          lastpointy = glyphData.getYCoordinates()[i] = lastpointy + (float) gtsReader.readShort();
        }
      }
      // scale from font units to device space and flip the y axis
      for (int i = 0; i < noOfFlags; i++) {
        // With s = 16 and 2048 units per em, x = 1024 becomes 8.0 and y = 512 becomes -4.0.
        glyphData.getXCoordinates()[i] = (glyphData.getXCoordinates()[i] * (s)) / headTable.getUnitsPerEm();
        glyphData.getYCoordinates()[i] = -((glyphData.getYCoordinates()[i] * (s)) / headTable.getUnitsPerEm());
      }
      glyphData.setPath(new GeneralPath());
      int contourCount = 0;
      GeneralPath path = new GeneralPath();
      float[] xs = null;
      float[] ys = null;
      for (int i = 0; i < glyphData.getEndPtsOfContours().length; i++) {
        xs = glyphData.getXCoordinates();
        ys = glyphData.getYCoordinates();
        // Each contour starts at the point after the previous contour's end. contourCount walks
        // the global point index across all contours.
        int startIndex = contourCount++;
        lastpointx = 0.0f;
        lastpointy = 0.0f;
        path.moveTo(xs[startIndex], ys[startIndex]);
        lastpointx = xs[startIndex];
        lastpointy = ys[startIndex];
        boolean onCurve = true;
        // Inside a contour, an on-curve point after an on-curve point adds a line. An on-curve
        // point after an off-curve one adds a cubic segment whose first control is the last path
        // point and whose second is the off-curve point. Two off-curve points in a row end a
        // segment at their midpoint, so (0,0) and (4,2) end it at (2,1).
        for (; contourCount <= glyphData.getEndPtsOfContours()[i]; contourCount++) {
          if (glyphData.getOnCurve()[contourCount]) {
            if (onCurve) {
              path.lineTo(xs[contourCount], ys[contourCount]);
              lastpointx = xs[contourCount];
              lastpointy = ys[contourCount];
            } else {
              cpx = lastpointx;
              cpy = lastpointy;
              path.curveTo(cpx, cpy, xs[contourCount - 1], ys[contourCount - 1],
                xs[contourCount], ys[contourCount]);
              lastpointx = xs[contourCount];
              lastpointy = ys[contourCount];
            }
            onCurve = true;
          } else {
            if (!onCurve) {
              cpx = lastpointx;
              cpy = lastpointy;
              float prevx = xs[contourCount - 1];
              float prevy = ys[contourCount - 1];
              float cx = (float) ((prevx + xs[contourCount]) / 2.0);
              float cy = (float) ((prevy + ys[contourCount]) / 2.0);
              path.curveTo(cpx, cpy, prevx, prevy, cx, cy);
              lastpointx = cx;
              lastpointy = cy;
            }
            onCurve = false;
          }
        }
        // If the last point is off-curve, a curve runs back to the start with the midpoint of the
        // last two points as its first control. Otherwise the path is closed only when the last
        // point differs from the first.
        if (!glyphData.getOnCurve()[contourCount - 1]) {
          float cx = (float) ((xs[contourCount - 2] + xs[contourCount - 1]) / 2.0);
          float cy = (float) ((ys[contourCount - 2] + ys[contourCount - 1]) / 2.0);
          path.curveTo(cx, cy, xs[contourCount - 1], ys[contourCount - 1],
                 xs[startIndex], ys[startIndex]);
        } else {
          if ((xs[contourCount - 1] != xs[startIndex]) ||
            (ys[contourCount - 1] != ys[startIndex])) {
            path.closePath();
          }
        }
      }
      glyph.setShape(path);
      return glyph;
    }
    // The record is reread from its start and the 10-byte header skipped. Component records are
    // then read until one lacks the more-components flag.
    glyph.setComposite(true);
    long offst = glyph.getOffset();
    gtsReader.seek(glyfTableOffset + offst);
    gtsReader.readBytes(10);
    compositeGlyphs = new Glyph();
    // Bit positions in each component's 16-bit flags: 0 word-sized arguments, 1 arguments are x,y
    // offsets, 3 one uniform scale, 5 more components follow, 6 separate x and y scales, 7 a 2x2
    // matrix.
    int arg_1_and_2_are_words = 0;
    int args_are_xy_values = 1;
    int we_have_a_scale = 3;
    int we_have_an_x_and_y_scale = 6;
    int we_have_a_two_by_two = 7;
    int moreComponents = 5;
    int count = 0;
    Boolean b = true;
    compositeGlyphs.setPath(new GeneralPath());
    while (b) {
      count++;
      int flags = gtsReader.readUnsignedShort();
      b = flagBit(flags, moreComponents);
      int glyphIndex = gtsReader.readUnsignedShort();
      int arg1 = 0;
      int arg2 = 0;
      // The arguments are two signed 16-bit values when bit 0 is set, otherwise two signed bytes.
      if (flagBit(flags, arg_1_and_2_are_words)) {
        arg1 = gtsReader.readShort();
        arg2 = gtsReader.readShort();
      } else {
        arg1 = gtsReader.readByte();
        arg2 = gtsReader.readByte();
      }
      float a = 0.0f;
      float b1 = 0.0f;
      float c = 0.0f;
      float d = 0.0f;
      float tempX = 0.0f;
      float tempY = 0.0f;
      // Scale values are 2.14 fixed-point. When none of the three scale bits is set, the transform
      // is the identity.
      if (flagBit(flags, we_have_a_scale)) {
        a = d = toF2Dot14(gtsReader.readShort());
        c = 0.0f;
        b1 = 0.0f;
      } else if (flagBit(flags, we_have_an_x_and_y_scale)) {
        a = toF2Dot14(gtsReader.readShort());
        d = toF2Dot14(gtsReader.readShort());
        c = 0.0f;
        b1 = 0.0f;
      } else if (flagBit(flags, we_have_a_two_by_two)) {
        a = toF2Dot14(gtsReader.readShort());
        b1 = toF2Dot14(gtsReader.readShort());
        c = toF2Dot14(gtsReader.readShort());
        d = toF2Dot14(gtsReader.readShort());
      } else {
        d = 1.0f;
        a = 1.0f;
        c = 0.0f;
        b1 = 0.0f;
      }
      // Offsets are scaled by the larger magnitude of each pair, doubled when the two magnitudes
      // lie within 33/65536 of each other. For the identity, m0 = 1 and the difference of 1
      // exceeds the tolerance, so offsets stay as given. For a = b1 = 0.5, m0 = 0.5 doubles to 1.
      float m0 = Math.max(Math.abs(a), Math.abs(b1));
      float m1 = Math.max(Math.abs(c), Math.abs(d));
      if ((Math.abs(Math.abs(a) - Math.abs(b1)) <= 33F / 65536)) {
        m0 *= 2;
      }
      if ((Math.abs(Math.abs(c) - Math.abs(d)) <= 33F / 65536)) {
        m1 *= 2;
      }
      // When bit 1 is clear the arguments are point numbers, and no offset is applied for them
      // here.
      if (flagBit(flags, args_are_xy_values)) {
        tempX = m0 * (arg1);
        tempY = m1 * (arg2);
      } else {
        tempY = 0.0f;
        tempX = 0.0f;
      }
      GeneralPath p;
      p = new GeneralPath();
      // The position after this component's record is saved because the recursive decode below
      // seeks elsewhere in glyf.
      long pos = gtsReader.getFilePointer();
      GlyphInfo tempGlyphInfo;
      tempGlyphInfo = new GlyphInfo();
      // The offset is truncated to whole font units when it is added to xOffset and yOffset.
      xOffset += (int) tempX;
      yOffset += (int) tempY;
      // The current glyph stays on the path during the recursive call, so a component that refers
      // back to it, directly or through other composites, raises IOException. The finally block
      // removes it again whether or not the call fails. Glyph 5 with a component 5 fails at once,
      // and 5 to 7 to 5 fails inside the call for 7.
      compositeGlyphPath.add(_Integer.valueOf(glyphID));
      try {
        if (compositeGlyphPath.contains(_Integer.valueOf(glyphIndex))) {
          throw new IOException("Composite glyph " + glyphID + " refers back to glyph " + glyphIndex);
        }
        tempGlyphInfo = getShapeForGlyphIndex(glyphIndex, fontSize, dpi);
      } finally {
        compositeGlyphPath.remove(_Integer.valueOf(glyphID));
      }
      p = tempGlyphInfo.getShape();
      // The offset is scaled like the points, and y is negated for the flipped axis. 100 units at
      // s = 16 and 2048 units per em give 0.78125.
      float translateX = (xOffset * (s)) / headTable.getUnitsPerEm();
      float translateY = -((yOffset * (s)) / headTable.getUnitsPerEm());
      // AffineTransform takes m00, m10, m01, m11, m02 and m12 in that order, so a and d fill the
      // diagonal while c and b1 fill the off-diagonal terms. The component's path was already
      // scaled to pixels by its own decode.
      AffineTransform affineTransform = new AffineTransform(a, c, b1, d, translateX, translateY);
      p.transform(affineTransform);
      xOffset = 0;
      yOffset = 0;
      glyphPath.getPath().append(p, false);
      // Restores the saved position so the next component record is read from where this one
      // ended.
      gtsReader.seek(glyfTableOffset + offst);
      gtsReader.setFilePointer(pos);
    }
    glyph.setShape(glyphPath.getPath());
    return glyph;
  }

  /**
   * Reads the table bytes as unsigned values. The count is clamped by availableLength, so a length
   * that runs past the end of the data reads only the bytes that exist.
   */
  protected void readFpgmTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    fpgmTable = new GlyphInstructions();
    int size = availableLength(length, offset);
    fpgmTable.setInstructions(new int[size]);
    for (int i = 0; i < size; i++) {
      fpgmTable.getInstructions()[i] = gtsReader.readUnsignedByte();
    }
  }

  public void setFirstCharIndex(int firstCharIndex) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Name ID 4, the full font name, found by the same first-match search on platforms 0 and 3.
   */
  public String getFullFontName() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.getNameID() == 4) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public int getMaxCompositeContours() {
    if (maxpTable != null) {
      return maxpTable.getMaxCompositeContours();
    }
    return 0;
  }

  public void setBBox_xMax(short bBox_xMax) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setItalicAngle(double italicAngle) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public int getMaxTwilightPoints() {
    if (maxpTable != null) {
      return maxpTable.getMaxTwilightPoints();
    }
    return 0;
  }

  /**
   * Name ID 6, the PostScript name, found by the same first-match search.
   */
  public String getPostscriptName() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 6) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public String getCopyrightNotice() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.platformID == 0 || nr.platformID == 3) {
            if (nr.nameID == 0) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public void setMaxComponentElements(int maxComponentElements) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getHorizontalCaretSlopeRise() {
    if (hheaTable != null) {
      return hheaTable.getCaretSlopeRise();
    }
    return 0;
  }

  public short getHorizontalCaretSlopeRun() {
    if (hheaTable != null) {
      return hheaTable.getCaretSlopeRun();
    }
    return 0;
  }

  public void setAvailableTables(String[] tables) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Returns true when the given bit is clear and false when it is set.
   */
  public static boolean checkZeroBit(int b, int bit, String name) {
    if (flagBit(b, bit)) {
      return false;
    }
    return true;
  }

  public long getMaxMemType1() {
    if (postTable != null) {
      return postTable.getMaxMemType1();
    }
    return 0L;
  }

  /**
   * Finds the glyph ID for a code by searching cmap subtables in file order. The first subtable of
   * the requested encoding that maps the code wins, and later subtables of the same encoding are
   * tried when one lacks it. Returns 0 when nothing maps the code or no cmap was read.
   */
  public int getGlyphID(int charCode, EncodingType encoding) throws XFEException {
    if (encoding == EncodingType.None) {
      encoding = (EncodingType) getSupportedEncodings().get(0);
    }
    if (cmapTable != null) {
      List list = cmapTable.getEncodingTables();
      CmapSubtable subTable;
      for (Iterator iter = list.iterator(); iter.hasNext();) {
        subTable = (CmapSubtable) iter.next();
        if (subTable != null) {
          if (subTable.getEncoding() == encoding) {
            if (subTable.getCharacterCodeToGlyphId().
               containsKey(_Integer.valueOf(charCode))) {
              return (Integer) subTable.getCharacterCodeToGlyphId().
                get(_Integer.valueOf(charCode));
            }
            // symbol fonts map single-byte codes into the 0xF000 range
            if (encoding == EncodingType.Microsoft_Symbol &&
              charCode >= 0 && charCode <= 255) {
              // Example: code 0x41 becomes 0xF041, since 65 + 61440 = 61505.
              charCode += 61440;
              if (subTable.getCharacterCodeToGlyphId()
                .containsKey(_Integer.valueOf(charCode))) {
                return (Integer) subTable.getCharacterCodeToGlyphId()
                  .get(_Integer.valueOf(charCode));
              }
            }
          }
        }
      }
    }
    return 0;
  }

  public void setYMaxExtent(short yMaxExtent) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setPreferredSubFamily(String preferredSubFamily) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setSubscriptXOffset(short subscriptXOffset) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getVerticalDescent() {
    if (vheaTable != null) {
      return vheaTable.getDescent();
    }
    return 0;
  }

  /**
   * Counts from the directory header, so check must have run first.
   */
  public int getTableCount() {
    return tableDirectory.getNumTables();
  }

  public Font getJavaAWTFont(boolean registerInGraphicsEnvironment, boolean installInOSPvtFontCollection,
    boolean[] isFontInstalledInOS) throws XFEException, IOException {
    return null;
  }

  /**
   * Reads the 32-byte post header, then builds glyph names: for format 2 from the index values,
   * and for format 3 from the glyph IDs. Any other format leaves the name array unset. The format
   * is compared exactly with 2.0 and 3.0. Format 3 takes its count from maxp, so maxp must be
   * loaded first.
   */
  protected void readPostTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    postTable = new PostTable();
    // The italic angle uses the same integer-plus-fraction formula as the format.
    postTable.setFormat(gtsReader.readShort() + gtsReader.readUnsignedShort() / 16384.0F);
    postTable.setItalicAngle(gtsReader.readShort() + gtsReader.readUnsignedShort() / 16384.0F);
    postTable.setUnderlinePosition(gtsReader.readShort());
    postTable.setUnderlineThickness(gtsReader.readShort());
    postTable.setFixedPitch(gtsReader.readUnsignedInt());
    postTable.setMinMemType42(gtsReader.readUnsignedInt());
    postTable.setMaxMemType42(gtsReader.readUnsignedInt());
    postTable.setMinMemType1(gtsReader.readUnsignedInt());
    postTable.setMaxMemType1(gtsReader.readUnsignedInt());
    if (postTable.getFormat() == 2.0) {
      postTable.setNumOfGlyphs(gtsReader.readUnsignedShort());
      postTable.setGlyphNameIndex(new int[postTable.getNumOfGlyphs()]);
      for (int i = 0; i < postTable.getNumOfGlyphs(); i++) {
        postTable.getGlyphNameIndex()[i] = gtsReader.readUnsignedShort();
      }
      // Counts the glyphs whose index is above 257, and that many strings are read after the index
      // array. These strings are the custom names in file order.
      int customNameCount = 0;
      for (int i = 0; i < postTable.getNumOfGlyphs(); i++) {
        if (postTable.getGlyphNameIndex()[i] > 257) {
          customNameCount++;
        }
      }
      String[] customNames;
      if (customNameCount > 0) {
        customNames = new String[customNameCount];
        for (int i = 0; i < customNameCount; i++) {
          customNames[i] = gtsReader.readString();
        }
      } else {
        customNames = null;
      }
      postTable.setGlyphNames(new String[postTable.getNumOfGlyphs()]);
      for (int i = 0; i < postTable.getNumOfGlyphs(); i++) {
        int nameIndex = postTable.getGlyphNameIndex()[i];
        // indices below 258 refer to the standard Macintosh glyph names
        if (nameIndex < 258) {
          postTable.getGlyphNames()[i] = standardGlyphNames[nameIndex];
        } else if (nameIndex - 258 < customNameCount) {
          // Index 258 + k names the k-th custom string, so index 260 uses customNames[2]. An index
          // past the strings that were read leaves that glyph's name null.
          postTable.getGlyphNames()[i] = customNames[nameIndex - 258];
        }
      }
    }
    if (postTable.getFormat() == 3.0) {
      postTable.setNumOfGlyphs(maxpTable.getNumOfGlyphs());
      postTable.setGlyphNameIndex(new int[postTable.getNumOfGlyphs()]);
      postTable.setGlyphNames(new String[postTable.getNumOfGlyphs()]);
      for (int i = 0; i < postTable.getNumOfGlyphs(); i++) {
        postTable.getGlyphNameIndex()[i] = i;
        // Each name is a fixed prefix plus the glyph ID.
        postTable.getGlyphNames()[i] = XFEException.decodeString("") + i;
      }
    }
  }

  public int getTypoLineGap() {
    if (os2Table != null) {
      return os2Table.getTypoLineGap();
    }
    return 0;
  }

  public int getMaxSizeOfInstructions() {
    if (maxpTable != null) {
      return maxpTable.getMaxSizeOfInstructions();
    }
    return 0;
  }

  /**
   * Each range is a maximum ppem and a behavior bit set, kept in file order.
   */
  protected void readGaspTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    gaspTable = new GaspTable();
    gaspTable.setVersion(gtsReader.readUnsignedShort());
    gaspTable.setNumRanges(gtsReader.readUnsignedShort());
    for (int i = 0; i < gaspTable.getNumRanges(); i++) {
      GaspRange range = new GaspRange();
      range.setRangeMaxPPEM(gtsReader.readUnsignedShort());
      range.setRangeGaspBehavior(gtsReader.readUnsignedShort());
      gaspTable.getGaspRange().add(range);
    }
  }

  public void setVerticalCaretOffset(short verticalCaretOffset) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setAvgCharWidth(short avgCharWidth) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public long getMaxMemType42() {
    if (postTable != null) {
      return postTable.getMaxMemType42();
    }
    return 0L;
  }

  /**
   * Reads head in file order. The created and modified dates are kept as 8 raw bytes each.
   * unitsPerEm and indexToLocFormat are needed by outline scaling and by readLocaTable, so head
   * must load before loca.
   */
  protected void readHeadTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    headTable = new HeadTable();
    headTable.setVersion(gtsReader.readShort() + gtsReader.readUnsignedShort() / 16384.0F);
    headTable.setFontRevision(gtsReader.readShort() + gtsReader.readUnsignedShort() / 16384.0F);
    headTable.setCheckSumAdjustment(gtsReader.readUnsignedInt());
    headTable.setMagicNumber(gtsReader.readUnsignedInt());
    headTable.setFlags(gtsReader.readUnsignedShort());
    headTable.setUnitsPerEm(gtsReader.readUnsignedShort());
    headTable.setCreated(gtsReader.readUnsignedBytes(8));
    headTable.setModified(gtsReader.readUnsignedBytes(8));
    headTable.setxMin(gtsReader.readShort());
    headTable.setyMin(gtsReader.readShort());
    headTable.setxMax(gtsReader.readShort());
    headTable.setyMax(gtsReader.readShort());
    headTable.setMacStyle(gtsReader.readUnsignedShort());
    headTable.setLowestRecPPEM(gtsReader.readUnsignedShort());
    headTable.setFontDirectionHint(gtsReader.readShort());
    headTable.setIndexToLocFormat(gtsReader.readShort());
    headTable.setGlyphDataFormat(gtsReader.readShort());
  }

  public void setMinMemType42(long minMemType42) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setUniqueFontIdentifier(String uniqueFontIdentifier) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getMinTopSideBearing() {
    if (vheaTable != null) {
      return vheaTable.getMinTopSideBearing();
    }
    return 0;
  }

  /**
   * Null for an unknown ID and before the glyf table has been read.
   */
  public String getGlyphName(int glyphID) {
    GlyphInfo entry = glyphInfoById.get(_Integer.valueOf(glyphID));
    if (entry != null) {
      return entry.getName();
    }
    return null;
  }

  /**
   * Reads one byte per glyph, using the count stored in the table itself rather than the one from
   * maxp.
   */
  protected void readLtshTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    ltshTable = new HdmxTable();
    ltshTable.setVersion(gtsReader.readUnsignedShort());
    ltshTable.setNumOfGlyphs(gtsReader.readUnsignedShort());
    ltshTable.setyPels(new int[ltshTable.getNumOfGlyphs()]);
    ltshTable.setyPels(gtsReader.readUnsignedBytes(ltshTable.getNumOfGlyphs()));
  }

  // in evaluation mode the glyphs of the second half are rendered as a substitute text
  boolean isSecondHalfGlyph(int glyphID) {
    if (XtremeFontEngine.isEnabled()) {
      if (firstHalfGlyphs == null) {
        firstHalfGlyphs = new ArrayList<>();
      }
      if (secondHalfGlyphs == null) {
        secondHalfGlyphs = new ArrayList<>();
      }
      // The split is built once. IDs below numGlyphs/2 go to the first list and the rest to the
      // second. With 7 glyphs, 7/2 = 3, so IDs 0 to 2 are first and 3 to 6 second. When the count
      // is 0, both lists stay empty and the build is attempted again on each call.
      if (firstHalfGlyphs.isEmpty() && secondHalfGlyphs.isEmpty()) {
        for (int i = 0; i < getNumberOfGlyphs(); i++) {
          if (i < getNumberOfGlyphs() / 2) {
            firstHalfGlyphs.add(_Integer.valueOf(i));
          } else {
            secondHalfGlyphs.add(_Integer.valueOf(i));
          }
        }
      }
      // ArrayList.contains is a linear search, so each call can cost up to half the glyph count.
      if (secondHalfGlyphs.contains(_Integer.valueOf(glyphID))) {
        return true;
      }
      return false;
    }
    return false;
  }

  public void setMaxInstructionDefs(int maxInstructionDefs) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setMaxPoints(int maxPoints) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setPreferredFamily(String preferredFamily) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setFixedPitch(long fixedPitch) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setMaxZones(int maxZones) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public int getAscent() {
    return getHorizontalAscent();
  }

  /**
   * Returns glyph gid's advance scaled to fontSize. 1229 units at 2048 per em and size 12 give
   * 1229 / 2048 × 12 ≈ 7.2. Only the first numberOfHMetrics glyphs have an entry, so a larger gid
   * throws IndexOutOfBoundsException. Without head the divisor is 0, and float division then gives
   * Infinity or NaN.
   */
  public float getAdvanceWidthX(int gid, int fontSize) {
    float advanceWidth = ((HorizontalMetric) hmtxTable.gethMetrics().get(gid)).getAdvanceWidth();
    return advanceWidth / getUnits_per_em() * fontSize;
  }

  /**
   * A code mapped explicitly to glyph 0 reports false, just like an unmapped code.
   */
  public boolean isGlyphAvailable(int charCode, EncodingType encoding) throws XFEException {
    if (getGlyphID(charCode, encoding) == 0) {
      return false;
    }
    return true;
  }

  public short getBBox_xMin() {
    if (headTable != null) {
      return headTable.getxMin();
    }
    return 0;
  }

  /**
   * Name ID 9, the designer, found by the same first-match search on platforms 0 and 3.
   */
  public String getDesigner() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 9) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public short getBBox_xMax() {
    if (headTable != null) {
      return headTable.getxMax();
    }
    return 0;
  }

  public void setLicenseDescription(String licenseDescription) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Name ID 2, the font subfamily, found by the same first-match search.
   */
  public String getFontSubFamilyName() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.platformID == 0 || nr.platformID == 3) {
            if (nr.nameID == 2) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Reads the kern header and each subtable's version, length and coverage. Only subtables whose
   * getFormat returns 0 have their pairs read. Each pair is stored in its subtable and also
   * appended to kernPairs, the list that getKern searches.
   */
  protected void readKernTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    kernTable = new KernTable();
    kernTable.setVersion(gtsReader.readUnsignedShort());
    kernTable.setNumOfSubTables(gtsReader.readUnsignedShort());
    for (int i = 0; i < kernTable.getNumOfSubTables(); i++) {
      KernSubTable subTable = new KernSubTable();
      subTable.setVersion(gtsReader.readUnsignedShort());
      subTable.setLength(gtsReader.readUnsignedShort());
      subTable.setCoverage(gtsReader.readUnsignedShort());
      if (subTable.getFormat() == 0) {
        subTable.setSubTableFormat0(new KernTableHeader());
        subTable.getSubTableFormat0().setNumOfKerningPairs(gtsReader.readUnsignedShort());
        subTable.getSubTableFormat0().setSearchRange(gtsReader.readUnsignedShort());
        subTable.getSubTableFormat0().setEntrySelector(gtsReader.readUnsignedShort());
        subTable.getSubTableFormat0().setRangeShift(gtsReader.readUnsignedShort());
        // Each pair is six bytes: left glyph, right glyph, then a signed value in font units.
        for (int j = 0; j < subTable.getSubTableFormat0().getNumOfKerningPairs(); j++) {
          KernPair kp = new KernPair();
          kp.setLeftGlyphIndex(gtsReader.readUnsignedShort());
          kp.setRightGlyphIndex(gtsReader.readUnsignedShort());
          kp.setKernValue(gtsReader.readShort());
          subTable.getSubTableFormat0().getKernPairValues().add(kp);
          kernPairs.add(kp);
        }
      }
      kernTable.getKernSubTables().add(subTable);
    }
  }

  public void setMaxCompositeContours(int maxCompositeContours) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public byte[] getStreamforEmbedding(boolean embeddedType, List listOfGlyphs)
    throws IOException, XFEException {
    return null;
  }

  /**
   * Reads numGlyphs and the 13 limits that follow it, all unsigned 16-bit, in file order.
   */
  protected void readMaxpTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    maxpTable = new MaxpTable();
    maxpTable.setVersion(gtsReader.readShort() + gtsReader.readUnsignedShort() / 16384.0F);
    maxpTable.setNumOfGlyphs(gtsReader.readUnsignedShort());
    maxpTable.setMaxPoints(gtsReader.readUnsignedShort());
    maxpTable.setMaxContours(gtsReader.readUnsignedShort());
    maxpTable.setMaxCompositePoints(gtsReader.readUnsignedShort());
    maxpTable.setMaxCompositeContours(gtsReader.readUnsignedShort());
    maxpTable.setMaxZones(gtsReader.readUnsignedShort());
    maxpTable.setMaxTwilightPoints(gtsReader.readUnsignedShort());
    maxpTable.setMaxStorage(gtsReader.readUnsignedShort());
    maxpTable.setMaxFunctionDefs(gtsReader.readUnsignedShort());
    maxpTable.setMaxInstructionDefs(gtsReader.readUnsignedShort());
    maxpTable.setMaxStackElements(gtsReader.readUnsignedShort());
    maxpTable.setMaxSizeOfInstructions(gtsReader.readUnsignedShort());
    maxpTable.setMaxComponentElements(gtsReader.readUnsignedShort());
    maxpTable.setMaxComponentDepth(gtsReader.readUnsignedShort());
  }

  public int getMaxInstructionDefs() {
    if (maxpTable != null) {
      return maxpTable.getMaxInstructionDefs();
    }
    return 0;
  }

  public short getYMaxExtent() {
    if (vheaTable != null) {
      return vheaTable.getYMaxExtent();
    }
    return 0;
  }

  public void setTrademark(String trademark) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Name ID 13, the license description, found by the same first-match search.
   */
  public String getLicenseDescription() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 13) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public short getVerticalCaretSlopeRun() {
    if (vheaTable != null) {
      return vheaTable.getCaretSlopeRun();
    }
    return 0;
  }

  public void setMaxStackElements(int maxStackElements) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getVerticalCaretOffset() {
    if (vheaTable != null) {
      return vheaTable.caretOffset;
    }
    return 0;
  }

  /**
   * Decodes glyphID directly, with no cmap lookup, after the same substitute-text check as the
   * other outline methods.
   */
  public GeneralPath getOutlineForGlyphID(int glyphID, float fontSize, int dpi,
    EncodingType encoding) throws IOException, XFEException {
    GlyphInfo glyph = new GlyphInfo();
    boolean _isSecondHalfGlyph = isSecondHalfGlyph(glyphID);
    // Same substitute-text path as in getOutlineForCharcode.
    if (XtremeFontEngine.isEnabled() && _isSecondHalfGlyph) {
      String str = XFEException.decodeString("");
      Font font = new Font(XFEException.decodeString(""), Font.PLAIN, (int) fontSize);
      font = font.deriveFont(AffineTransform.getScaleInstance(0.5, 0.3));
      TextLayout textTl = new TextLayout(str, font, new FontRenderContext(new AffineTransform(), true, true));
      GeneralPath p = (GeneralPath) textTl.getOutline(null);
      return (GeneralPath) p.createTransformedShape(AffineTransform.getRotateInstance(Math.toRadians(270.0)));
    }
    glyph = getShapeForGlyphIndex(glyphID, fontSize, dpi);
    if (glyph != null) {
      return glyph.getShape();
    }
    return null;
  }

  public void setVersion(String version) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Reads the PCLT fields in file order. The typeface (16 bytes), character complement (8) and
   * file name (6) are raw bytes widened to chars, and stroke weight and width type are single
   * bytes read as chars.
   */
  protected void readPcltTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    pcltTable = new Os2Table();
    pcltTable.setVersion(gtsReader.readShort() + gtsReader.readUnsignedShort() / 16384.0F);
    pcltTable.setFontNumber(gtsReader.readUnsignedInt());
    pcltTable.setPitch(gtsReader.readUnsignedShort());
    pcltTable.setxHeight(gtsReader.readUnsignedShort());
    pcltTable.setStyle(gtsReader.readUnsignedShort());
    pcltTable.setTypeFamily(gtsReader.readUnsignedShort());
    pcltTable.setCapHeight(gtsReader.readUnsignedShort());
    pcltTable.setSymbolSet(gtsReader.readUnsignedShort());
    char[] typeFace = new char[16];
    for (int i = 0; i < typeFace.length; i++) {
      typeFace[i] = (char) gtsReader.read();
    }
    pcltTable.setTypeFace(typeFace);
    char[] characterComplement = new char[8];
    for (int i = 0; i < characterComplement.length; i++) {
      characterComplement[i] = (char) gtsReader.read();
    }
    pcltTable.setCharacterComplement(characterComplement);
    char[] fileName = new char[6];
    for (int i = 0; i < fileName.length; i++) {
      fileName[i] = (char) gtsReader.read();
    }
    pcltTable.setFileName(fileName);
    pcltTable.setStrokeWeight((char) gtsReader.read());
    pcltTable.setWidthType((char) gtsReader.read());
    pcltTable.setSerifStyle(gtsReader.readUnsignedByte());
    pcltTable.setReserved(gtsReader.readUnsignedByte());
  }

  /**
   * Name ID 5, the version string, found by the same first-match search on platforms 0 and 3.
   */
  public String getVersion() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 5) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Name ID 8, the manufacturer, found by the same first-match search.
   */
  public String getManufacturer() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 8) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public void setCompatibleFullName(String compatibleFullName) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setPostscriptName(String postscriptName) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setWinDescent(int winDescent) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public int getTypoDescender() {
    if (os2Table != null) {
      return os2Table.getTypoDescender();
    }
    return 0;
  }

  public void setMaxSizeOfInstructions(int maxSizeOfInstructions) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getSuperscriptXOffset() {
    if (os2Table != null) {
      return os2Table.getSuperscriptXOffset();
    }
    return 0;
  }

  /**
   * Reads the clamped byte count from availableLength, the same way readFpgmTable does.
   */
  protected void readPrepTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    prepTable = new GlyphInstructions();
    int size = availableLength(length, offset);
    prepTable.setInstructions(new int[size]);
    for (int i = 0; i < size; i++) {
      prepTable.getInstructions()[i] = gtsReader.read();
    }
  }

  /**
   * Reads the encoding records and gives each subtable an encoding type from its platform and
   * encoding IDs. It then parses formats 0, 2, 4 and 6 into a code-to-glyph map. Other formats
   * keep only their format number and map nothing. Each subtable is parsed inside its own try, so
   * an exception in one is dropped and the remaining subtables are still read.
   */
  protected void readCmapTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    cmapTable = new CmapTable();
    cmapTable.setVersion(gtsReader.readUnsignedShort());
    cmapTable.setNumOfEncodingTables(gtsReader.readUnsignedShort());
    for (int i = 0; i < cmapTable.getNumOfEncodingTables(); i++) {
      CmapSubtable subTable = new CmapSubtable();
      subTable.setPlatformID(gtsReader.readUnsignedShort());
      subTable.setEncodingID(gtsReader.readUnsignedShort());
      subTable.setOffset(gtsReader.readUnsignedInt());
      // Platforms 0, 1 and 3 use their maps, and an unknown encoding ID gives a null encoding. Any
      // other platform leaves the encoding unset.
      switch (subTable.getPlatformID()) {
        case 0:
          subTable.setEncoding(unicodeEncodings.get(_Integer.valueOf(subTable.getEncodingID())));
          break;
        case 1:
          subTable.setEncoding(macEncodings.get(_Integer.valueOf(subTable.getEncodingID())));
          break;
        case 3:
          subTable.setEncoding(microsoftEncodings.get(_Integer.valueOf(subTable.getEncodingID())));
          break;
        default:
          break;
      }
      cmapTable.getEncodingTables().add(subTable);
    }
    for (Iterator iter = cmapTable.getEncodingTables().iterator(); iter.hasNext();) {
      CmapSubtable subTable = (CmapSubtable) iter.next();
      try {
        // Subtable offsets are relative to the start of the cmap table.
        gtsReader.seek(offset + subTable.getOffset());
        subTable.setFormat(gtsReader.readUnsignedShort());
        if (subTable.getFormat() == 0) {
          CmapFormat0 format0 = new CmapFormat0();
          format0.setFormat(subTable.getFormat());
          format0.setLength(gtsReader.readUnsignedShort());
          format0.setVersion(gtsReader.readUnsignedShort());
          for (int j = 0; j < 256; j++) {
            format0.getGlyphIdArray()[j] = (byte) gtsReader.readUnsignedByte();
          }
          subTable.setFormat0(format0);
          for (int j = 0; j < format0.getGlyphIdArray().length; j++) {
            // Adding 256 and taking the remainder turns a signed byte back into the range 0 to
            // 255. Byte -56 becomes (-56 + 256) % 256 = 200.
            int glyphId = (format0.getGlyphIdArray()[j] + 256) % 256;
            subTable.getCharacterCodeToGlyphId().put(_Integer.valueOf(j), _Integer.valueOf(glyphId));
          }
          continue;
        }
        if (subTable.getFormat() == 2) {
          CmapSubtable2 format2 = new CmapSubtable2();
          format2.setFormat(subTable.getFormat());
          format2.setLength(gtsReader.readUnsignedShort());
          format2.setVersion(gtsReader.readUnsignedShort());
          int maxSubHeaderKey = 0;
          for (int j = 0; j < 256; j++) {
            format2.getSubHeaderKeys()[j] = gtsReader.readUnsignedByte();
            if (format2.getSubHeaderKeys()[j] > maxSubHeaderKey) {
              maxSubHeaderKey = format2.getSubHeaderKeys()[j];
            }
          }
          // Subheader keys are subheader indices times 8, so the largest key fixes how many
          // subheaders follow. A largest key of 16 gives 16 >> 3 = 2, plus 1, so three subheaders.
          int subHeaderCount = (maxSubHeaderKey >> 3) + 1;
          for (int j = 0; j < subHeaderCount; j++) {
            CmapSegment header = new CmapSegment();
            header.setFirstCode(gtsReader.readUnsignedShort());
            header.setEntryCount(gtsReader.readUnsignedShort());
            header.setIdDelta(gtsReader.readShort());
            header.setIdRangeOffset(gtsReader.readUnsignedShort());
            format2.getSubHeaders().add(header);
          }
          // The glyph array fills what remains after the 518 bytes of header (6) and keys (512)
          // and the 8-byte subheaders, counted from the available cmap length. 1000 bytes with
          // three subheaders give (1000 - 518 - 24) / 2 = 229 entries.
          int glyphIndexCount = (int) (availableLength(length, offset) - 518L - subHeaderCount * 8) / 2;
          format2.setGlyphIndexArray(new int[glyphIndexCount]);
          for (int j = 0; j < glyphIndexCount; j++) {
            format2.getGlyphIndexArray()[j] = gtsReader.readUnsignedShort();
          }
          subTable.setFormat2(format2);
          long arrayStart = gtsReader.getFilePointer();
          for (int j = 0; j <= maxSubHeaderKey; j++) {
            CmapSegment header = (CmapSegment) format2.getSubHeaders().get(j);
            int firstCode = header.getFirstCode();
            for (int n = 0; n < header.getEntryCount(); n++) {
              // The high part of the code comes from the subheader position and the low byte from
              // firstCode + n. Position 1, firstCode 0x40 and n = 2 give (8 << 8) + 0x42 = 2114.
              int charCode = j * 8;
              charCode = (charCode << 8) + (firstCode + n);
              gtsReader.seek(arrayStart + header.getIdRangeOffset() + n * 2);
              int glyphId = gtsReader.readUnsignedShort();
              glyphId += header.getIdDelta() % 65536;
              subTable.getCharacterCodeToGlyphId().put(_Integer.valueOf(charCode), _Integer.valueOf(glyphId));
            }
          }
          continue;
        }
        if (subTable.getFormat() == 4) {
          CmapFormat4Subtable format4 = new CmapFormat4Subtable();
          format4.setFormat(subTable.format);
          format4.setLength(gtsReader.readUnsignedShort());
          format4.setVersion(gtsReader.readUnsignedShort());
          // The stored field is the segment count doubled, so halving it gives the number of
          // segments.
          format4.setSegCount(gtsReader.readUnsignedShort() / 2);
          format4.setSearchRange(gtsReader.readUnsignedShort());
          format4.setEntrySelector(gtsReader.readUnsignedShort());
          format4.setRangeShift(gtsReader.readUnsignedShort());
          format4.setEndCount(new int[format4.getSegCount()]);
          for (int j = 0; j < format4.getSegCount(); j++) {
            format4.getEndCount()[j] = gtsReader.readUnsignedShort();
          }
          format4.setReservePad(gtsReader.readUnsignedShort());
          format4.setStartCount(new int[format4.getSegCount()]);
          for (int j = 0; j < format4.getSegCount(); j++) {
            format4.getStartCount()[j] = gtsReader.readUnsignedShort();
          }
          format4.setIdDelta(new int[format4.getSegCount()]);
          for (int j = 0; j < format4.getSegCount(); j++) {
            // idDelta is read unsigned, but adding it and taking % 65536 below gives the same
            // result as a signed delta. Delta 65507, which stands for -29, on code 65 gives (65 +
            // 65507) % 65536 = 36.
            format4.getIdDelta()[j] = gtsReader.readUnsignedShort();
          }
          format4.setIdRangeOffset(new int[format4.getSegCount()]);
          for (int j = 0; j < format4.getSegCount(); j++) {
            format4.getIdRangeOffset()[j] = gtsReader.readUnsignedShort();
          }
          long glyphArrayStart = gtsReader.getFilePointer();
          // The glyph array's word count is the subtable length in words, less 8 header and pad
          // words and four words per segment. Length 64 with 4 segments gives 32 - (8 + 16) = 8
          // entries.
          format4.setGlyphIdArray(new int[format4.length / 2 - (8 + 4 * format4.getSegCount())]);
          for (int j = 0; j < format4.getGlyphIdArray().length; j++) {
            format4.getGlyphIdArray()[j] = gtsReader.readUnsignedShort();
          }
          subTable.format4 = format4;
          for (int seg = 0; seg < format4.getSegCount(); seg++) {
            int startCode = format4.getStartCount()[seg];
            int endCode = format4.getEndCount()[seg];
            int idDelta = format4.getIdDelta()[seg];
            int idRangeOffset = format4.getIdRangeOffset()[seg];
            // Segments that start or end at 0xFFFF, including the closing segment, are not mapped.
            if (startCode != 65535 && endCode != 65535) {
              for (int charCode = startCode; charCode <= endCode; charCode++) {
                if (idRangeOffset == 0) {
                  subTable.getCharacterCodeToGlyphId()
                    .put(_Integer.valueOf(charCode), _Integer.valueOf((charCode + idDelta) % 65536));
                } else {
                  // This addresses the same word as the idRangeOffset entry's own address, plus
                  // its value, plus 2 × (code - start), because that entry lies 2 × (segCount -
                  // seg) bytes before glyphArrayStart. With idRangeOffset 8, segment 3 of 4 and
                  // code = start, the word read is 2 × (4 + 0 - 1) = 6 bytes past glyphArrayStart.
                  long glyphPos = glyphArrayStart
                    + (idRangeOffset / 2 + (charCode - startCode) + (seg - format4.getSegCount())) * 2;
                  gtsReader.seek(glyphPos);
                  int glyphId = gtsReader.readUnsignedShort();
                  // A zero from the array leaves the code unmapped, so lookups of it return 0
                  // anyway.
                  if (glyphId != 0) {
                    glyphId += idDelta;
                    glyphId %= 65536;
                    subTable.getCharacterCodeToGlyphId().put(_Integer.valueOf(charCode), _Integer.valueOf(glyphId));
                  }
                }
              }
            }
          }
          continue;
        }
        if (subTable.getFormat() == 6) {
          CmapSubtable3 format6 = new CmapSubtable3();
          format6.setFormat(subTable.getFormat());
          format6.setLength(gtsReader.readUnsignedShort());
          format6.setVersion(gtsReader.readUnsignedShort());
          format6.setFirstCode(gtsReader.readUnsignedShort());
          format6.setEntryCount(gtsReader.readUnsignedShort());
          format6.setGlyphIdArray(new int[format6.getEntryCount()]);
          for (int j = 0; j < format6.getEntryCount(); j++) {
            format6.getGlyphIdArray()[j] = gtsReader.readUnsignedShort();
          }
          subTable.setFormat6(format6);
          // Codes run consecutively from firstCode, so firstCode 32 and j = 3 give code 35.
          for (int j = 0; j < format6.getEntryCount(); j++) {
            subTable.getCharacterCodeToGlyphId()
              .put(_Integer.valueOf(format6.getFirstCode() + j),
                _Integer.valueOf(format6.getGlyphIdArray()[j]));
          }
        }
      } catch (Exception e) {
      }
    }
  }

  public int getMaxComponentDepth() {
    if (maxpTable != null) {
      return maxpTable.getMaxComponentDepth();
    }
    return 0;
  }

  public void setDesigner(String designer) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getXMaxExtent() {
    if (hheaTable != null) {
      return hheaTable.getxMaxExtent();
    }
    return 0;
  }

  public void setSubscriptYOffset(short subscriptYOffset) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * For each tag in tableNames, in array order, scans every directory entry and dispatches each
   * matching entry to its reader. The array order is therefore the load order that must satisfy
   * the dependencies noted on the readers. Matching ignores case. A tag that repeats in the
   * directory is read once per entry, and the last read wins.
   */
  private void loadTables() throws IOException {
    String[] names = tableNames;
    int nameCount = names.length;
    for (int i = 0; i < nameCount; i++) {
      String tableName = names[i];
      List entries = tableDirectory.getTableEntries();
      Iterator iter = entries.iterator();
      while (iter.hasNext()) {
        TableDirectoryEntry entry = (TableDirectoryEntry) iter.next();
        Iterator innerIter = entries.iterator();
        while (innerIter.hasNext()) {
          TableDirectoryEntry other = (TableDirectoryEntry) innerIter.next();
        }
        if (entry != null && entry.getTag().equalsIgnoreCase(tableName)) {
          long offset = entry.getOffset() & ~0L;
          if (tableOffset != 0L) {
          }
          // Two tags are renamed before the enum lookup. FontTableTag.valueOf needs the exact
          // constant name and throws IllegalArgumentException when no constant matches.
          String tag = entry.getTag();
          if (tag.equals("")) {
            tag = XFEException.decodeString("");
          }
          if (tag.equals("")) {
            tag = XFEException.decodeString("");
          }
          // Each reader receives the directory length and offset and seeks to that offset itself.
          switch (FontTableTag.valueOf(tag)) {
            case cmap:
              readCmapTable(entry.getLength(), offset);
              break;
            case glyf:
              readGlyfTable(entry.getLength(), offset);
              break;
            case head:
              readHeadTable(entry.getLength(), offset);
              break;
            case hhea:
              readHheaTable(entry.getLength(), offset);
              break;
            case hmtx:
              readHmtxTable(entry.getLength(), offset);
              break;
            case loca:
              readLocaTable(entry.getLength(), offset);
              break;
            case maxp:
              readMaxpTable(entry.getLength(), offset);
              break;
            case name:
              readNameTable(entry.getLength(), offset);
              break;
            case post:
              readPostTable(entry.getLength(), offset);
              break;
            case OS2:
              readOs2Table(entry.getLength(), offset);
              break;
            case cvt:
              readCvtTable(entry.getLength(), offset);
              break;
            case EBDT:
              readEbdtTable(entry.getLength(), offset);
              break;
            case EBLC:
              readEblcTable(entry.getLength(), offset);
              break;
            case EBSC:
              readEbscTable(entry.getLength(), offset);
              break;
            case fpgm:
              readFpgmTable(entry.getLength(), offset);
              break;
            case gasp:
              readGaspTable(entry.getLength(), offset);
              break;
            case hdmx:
              readHdmxTable(entry.getLength(), offset);
              break;
            case kern:
              readKernTable(entry.getLength(), offset);
              break;
            case LTSH:
              readLtshTable(entry.getLength(), offset);
              break;
            case prep:
              readPrepTable(entry.getLength(), offset);
              break;
            case PCLT:
              readPcltTable(entry.getLength(), offset);
              break;
            case VDMX:
              readVdmxTable(entry.getLength(), offset);
              break;
            case vhea:
              readVheaTable(entry.getLength(), offset);
              break;
            case vmtx:
              readVmtxTable(entry.getLength(), offset);
              break;
            default:
              break;
          }
        }
      }
    }
  }

  /**
   * Reads the header, then for each 12-byte record its IDs, length and offset. It jumps to the
   * string storage to read the text and then jumps back to the next record. Encoding types come
   * from the same maps as in readCmapTable. The text is decoded with the platform default charset,
   * a fixed substring is removed, and the result is trimmed.
   */
  protected void readNameTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    nameTable = new NameTable2();
    nameTable.setFormat(gtsReader.readUnsignedShort());
    nameTable.setNumOfNameRecords(gtsReader.readUnsignedShort());
    nameTable.setOffset(gtsReader.readUnsignedShort());
    for (int i = 0; i < nameTable.getNumOfNameRecords(); i++) {
      NameRecord nr = new NameRecord();
      nr.setPlatformID(gtsReader.readUnsignedShort());
      nr.setSpecificEncodingID(gtsReader.readUnsignedShort());
      switch (nr.getPlatformID()) {
        case 0:
          nr.setEncoding(unicodeEncodings.get(_Integer.valueOf(nr.getSpecificEncodingID())));
          break;
        case 1:
          nr.encoding = macEncodings.get(_Integer.valueOf(nr.getSpecificEncodingID()));
          break;
        case 3:
          nr.encoding = microsoftEncodings.get(_Integer.valueOf(nr.getSpecificEncodingID()));
          break;
        default:
          break;
      }
      nr.setLanguageID(gtsReader.readUnsignedShort());
      nr.setNameID(gtsReader.readUnsignedShort());
      nr.setLength(gtsReader.readUnsignedShort());
      nr.setOffset(gtsReader.readUnsignedShort());
      // String data lies at the table start, plus the storage offset from the header, plus the
      // record's own offset.
      gtsReader.seek(offset + nameTable.getOffset() + nr.getOffset());
      byte[] data = new byte[nr.getLength()];
      data = gtsReader.readBytes(nr.getLength());
      String text = new String(data);
      nr.setData(_String.replace(text, XFEException.decodeString(""), "").trim());
      nameTable.getNameRecords().add(nr);
      // jump to the next 12-byte name record after the 6-byte header
      gtsReader.seek(offset + 6L + (i + 1) * 12);
    }
  }

  public void setXMaxExtent(short xMaxExtent) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setMaxFunctionDefs(int maxFunctionDefs) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setStrikeoutPosition(short strikeoutPosition) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setMinRightSideBearing(short minRightSideBearing) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setFontFamilyName(String fontFamilyName) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getAdvanceHeightMax() {
    if (vheaTable != null) {
      return vheaTable.getAdvanceHeightMax();
    }
    return 0;
  }

  public void setVerticalDescent(short verticalDescent) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Name ID 14, the license URL, found by the same first-match search on platforms 0 and 3.
   */
  public String getLicenseInfoURL() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 14) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public void setAdvanceWidthMax(short advanceWidthMax) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Name ID 7, the trademark, found by the same first-match search.
   */
  public String getTrademark() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 7) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Name ID 12, the designer URL, found by the same first-match search.
   */
  public String getDesignerURL() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 12) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public short getSubscriptYSize() {
    if (os2Table != null) {
      return os2Table.getSubscriptYSize();
    }
    return 0;
  }

  protected void readEblcTable(long length, long offset) {
  }

  /**
   * Same layout as readHmtxTable, with vertical advance and top side bearing. vhea must be loaded
   * first, and the trailing bearings also need maxp.
   */
  protected void readVmtxTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    vmtxTable = new VerticalMetricsTable();
    for (int i = 0; i < vheaTable.numOfLongVerMetrics; i++) {
      VerticalMetrics metric = new VerticalMetrics();
      metric.setAdvanceHeight(gtsReader.readUnsignedShort());
      metric.setTopSideBearing(gtsReader.readShort());
      vmtxTable.getvMetrics().add(metric);
    }
    if (maxpTable != null && vheaTable != null) {
      vmtxTable.setTopSideBearing(new short[maxpTable.getNumOfGlyphs() - vheaTable.getNumOfLongVerMetrics()]);
      for (int i = 0; i < maxpTable.getNumOfGlyphs() - vheaTable.getNumOfLongVerMetrics(); i++) {
        vmtxTable.getTopSideBearing()[i] = gtsReader.readShort();
      }
    }
  }

  public void setBBox_xMin(short bBox_xMin) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getSubscriptXOffset() {
    if (os2Table != null) {
      return os2Table.getSubscriptXOffset();
    }
    return 0;
  }

  public short getStrikeoutSize() {
    if (os2Table != null) {
      return os2Table.getStrikeoutSize();
    }
    return 0;
  }

  public void setWidthClass(int widthClass) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getUnderlineThickness() {
    if (postTable != null) {
      return postTable.getUnderlineThickness();
    }
    return 0;
  }

  public void setSubscriptYSize(short subscriptYSize) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public GlyphInfo getGlyphInfo(int glyphID) {
    GlyphInfo entry = glyphInfoById.get(_Integer.valueOf(glyphID));
    if (entry != null) {
      return entry;
    }
    return null;
  }

  /**
   * Name ID 19, the sample text, found by the same first-match search.
   */
  public String getSampleText() {
    if (nameTable != null) {
      LinkedList nameRecords = nameTable.getNameRecords();
      for (Iterator iter = nameRecords.iterator(); iter.hasNext();) {
        NameRecord nr = (NameRecord) iter.next();
        if (nr != null) {
          if (nr.getPlatformID() == 0 || nr.getPlatformID() == 3) {
            if (nr.nameID == 19) {
              return nr.getData();
            }
          }
        }
      }
    }
    return null;
  }

  public void setStrikeoutSize(short strikeoutSize) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public long getMinMemType1() {
    if (postTable != null) {
      return postTable.getMinMemType1();
    }
    return 0L;
  }

  /**
   * Lists one encoding per cmap subtable in file order, so duplicates and null entries for
   * unmapped encoding IDs are possible. The first entry is the default wherever EncodingType.None
   * is passed.
   */
  public List<EncodingType> getSupportedEncodings() {
    supportedEncodings.clear();
    if (cmapTable != null) {
      for (Iterator iter = cmapTable.getEncodingTables().iterator(); iter.hasNext();) {
        CmapSubtable table = (CmapSubtable) iter.next();
        supportedEncodings.add(table.encoding);
      }
    }
    return supportedEncodings;
  }

  public long getMinMemType42() {
    if (postTable != null) {
      return postTable.getMinMemType42();
    }
    return 0L;
  }

  public int getMaxFunctionDefs() {
    if (maxpTable != null) {
      return maxpTable.getMaxFunctionDefs();
    }
    return 0;
  }

  public void setManufacturer(String manufacturer) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public long getFixedPitch() {
    if (postTable != null) {
      return postTable.getFixedPitch();
    }
    return 0L;
  }

  public short getVerticalLineGap() {
    if (vheaTable != null) {
      return vheaTable.getLineGap();
    }
    return 0;
  }

  public void setMaxTwilightPoints(int maxTwilightPoints) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  /**
   * Clears the caches and maps, closes the reader and any streams held, and drops every table
   * reference. Afterwards tableNames, typeOfFont and the encoding maps are gone, so this object
   * must not be passed to check again.
   */
  public void close() throws IOException {
    if (cache != null) {
      cache.clear();
    }
    if (sortedMethods != null) {
      sortedMethods = null;
    }
    if (randomAccessFile != null) {
      randomAccessFile.close();
    }
    if (dataStream != null) {
      dataStream.close();
    }
    if (gtsReader != null) {
      gtsReader.close();
    }
    if (tableNames != null) {
      tableNames = null;
    }
    if (tableDirectory != null) {
      tableDirectory = null;
    }
    if (tableDirectory != null) {
      tableDirectory = null;
    }
    if (cmapTable != null) {
      cmapTable = null;
    }
    if (headTable != null) {
      headTable = null;
    }
    if (hheaTable != null) {
      hheaTable = null;
    }
    if (hmtxTable != null) {
      hmtxTable = null;
    }
    if (locaTable != null) {
      locaTable = null;
    }
    if (maxpTable != null) {
      maxpTable = null;
    }
    if (nameTable != null) {
      nameTable = null;
    }
    if (postTable != null) {
      postTable = null;
    }
    if (os2Table != null) {
      os2Table = null;
    }
    if (cvtTable != null) {
      cvtTable = null;
    }
    if (fpgmTable != null) {
      fpgmTable = null;
    }
    if (gaspTable != null) {
      gaspTable = null;
    }
    if (hdmxTable != null) {
      hdmxTable = null;
    }
    if (kernTable != null) {
      kernTable = null;
    }
    if (ltshTable != null) {
      ltshTable = null;
    }
    if (prepTable != null) {
      prepTable = null;
    }
    if (pcltTable != null) {
      pcltTable = null;
    }
    if (vheaTable != null) {
      vheaTable = null;
    }
    if (vmtxTable != null) {
      vmtxTable = null;
    }
    if (glyphData != null) {
      glyphData = null;
    }
    if (compositeGlyphs != null) {
      compositeGlyphs = null;
    }
    if (typeOfFont != null) {
      typeOfFont = null;
    }
    if (propertyMethods != null) {
      propertyMethods = null;
    }
    if (glyphIdNames != null) {
      glyphIdNames.clear();
    }
    if (standardGlyphNames != null) {
      standardGlyphNames = null;
    }
    if (unicodeEncodings != null) {
      unicodeEncodings.clear();
    }
    if (macEncodings != null) {
      macEncodings.clear();
    }
    if (microsoftEncodings != null) {
      microsoftEncodings.clear();
    }
    if (glyphInfoById != null) {
      glyphInfoById.clear();
    }
    if (kernPairs != null) {
      kernPairs.clear();
    }
    if (supportedEncodings != null) {
      supportedEncodings.clear();
    }
  }

  /**
   * Returns the tags of every directory entry in file order, so check must have run first.
   */
  public String[] getAvailableTables() {
    int noOfTables = tableDirectory.getTableEntries().size();
    String[] tableAvailable = new String[noOfTables];
    for (int i = 0; i < noOfTables; i++) {
      TableDirectoryEntry entry = new TableDirectoryEntry();
      entry = (TableDirectoryEntry) tableDirectory.getTableEntries().get(i);
      tableAvailable[i] = entry.getTag();
    }
    return tableAvailable;
  }

  public int getMaxPoints() {
    if (maxpTable != null) {
      return maxpTable.getMaxPoints();
    }
    return 0;
  }

  /**
   * Tests one bit. flagBit(0x09, 3) computes 0x09 & 0x08 = 8, which is greater than 0, so it
   * returns true.
   */
  public static boolean flagBit(int b, int bit) {
    return (b & (1 << bit)) > 0;
  }

  public int getFirstCharIndex() {
    if (os2Table != null) {
      return os2Table.getFirstCharIndex();
    }
    return 0;
  }

  /**
   * Reads one offset per glyph plus the closing entry. head's indexToLocFormat 0 means 16-bit
   * values stored halved, and any other value means 32-bit values. The count comes from the table
   * length clamped by availableLength, not from maxp. head must already be loaded.
   */
  protected void readLocaTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    locaTable = new OffsetTable2();
    if (headTable.getIndexToLocFormat() == 0) {
      int count = availableLength(length, offset) / 2;
      locaTable.setOffsets(new long[count]);
      // tempOffset starts at Long.MAX_VALUE, so the first entry is never taken as a repeat.
      // Offsets 0, 40, 40, 96 mark glyph 1 as empty, because it starts and ends at 40.
      long tempOffset = Long.MAX_VALUE;
      for (int i = 0; i < count; i++) {
        // Short offsets are doubled, so a stored 0x0010 means byte 32.
        long glyphOffset = gtsReader.readUnsignedShort() * 2L;
        // equal consecutive offsets mean the previous glyph has no outline
        if (tempOffset == glyphOffset) {
          locaTable.getOffsets()[i - 1] = Long.MAX_VALUE;
        }
        locaTable.getOffsets()[i] = glyphOffset;
        tempOffset = locaTable.getOffsets()[i];
      }
    } else {
      int count = availableLength(length, offset) / 4;
      locaTable.setOffsets(new long[count]);
      long tempOffset = Long.MAX_VALUE;
      for (int i = 0; i < count; i++) {
        // Long offsets are 32-bit byte offsets used as read.
        long glyphOffset = gtsReader.readUnsignedInt();
        if (tempOffset == glyphOffset) {
          locaTable.offsets[i - 1] = Long.MAX_VALUE;
        }
        locaTable.getOffsets()[i] = glyphOffset;
        tempOffset = locaTable.getOffsets()[i];
      }
    }
  }

  /**
   * Computed by readPostTable as the integer word plus the fraction word over 16384.
   */
  public double getItalicAngle() {
    if (postTable != null) {
      return postTable.getItalicAngle();
    }
    return 0.0;
  }

  public void setHorizontalDescent(short horizontalDescent) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public short getMinLeftSideBearing() {
    if (hheaTable != null) {
      return hheaTable.getMinLeftSideBearing();
    }
    return 0;
  }

  public void setMaxMemType42(long maxMemType42) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public int getMaxZones() {
    if (maxpTable != null) {
      return maxpTable.getMaxZones();
    }
    return 0;
  }

  public void setHorizontalCaretSlopeRise() throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setNumberOfGlyphs(int NumberOfGlyphs) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public void setMaxComponentDepth(int maxComponentDepth) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public int getWeightClass() {
    if (os2Table != null) {
      return os2Table.getWeightClass();
    }
    return 0;
  }

  public void setSampleText(String sampleText) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public int getWinDescent() {
    if (os2Table != null) {
      return os2Table.getWinDescent();
    }
    return 0;
  }

  /**
   * Reads available bytes / 2 signed values. A length of 11 gives 5 values, and the last byte is
   * not read.
   */
  protected void readCvtTable(long length, long offset) throws IOException {
    gtsReader.seek(offset);
    cvtTable = new ControlValueTable();
    int count = availableLength(length, offset) / 2;
    cvtTable.setControlValues(new short[count]);
    for (int i = 0; i < count; i++) {
      cvtTable.getControlValues()[i] = gtsReader.readShort();
    }
  }

  public void setMinTopSideBearing(short minTopSideBearing) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  // number of bytes of a table that lie within the font data
  private int availableLength(long length, long offset) throws IOException {
    // Example: with 5000 bytes of data and a table at 4800 with length 400, the result is min(400,
    // 200) = 200. A non-positive length, or a table starting at or past the end, gives 0. The
    // result never exceeds Integer.MAX_VALUE.
    long available = gtsReader.length() - offset;
    if (length <= 0L || available <= 0L) {
      return 0;
    }
    return (int) Math.min(Math.min(length, available), (long) Integer.MAX_VALUE);
  }

  // converts a 2.14 fixed-point value to float
  private float toF2Dot14(short num) {
    // The top two bits are the signed integer part and the low 14 bits the fraction. 0x4000 gives
    // 1 + 0 = 1.0, 0x2000 gives 0 + 8192/16384 = 0.5, and 0xC000 (-16384) gives -1 + 0 = -1.0.
    return (float) ((num >> 14) + (num & 0x3fff) / 16384.0);
  }

  /**
   * Records where glyf starts, then builds a header entry and a name for every glyph ID below
   * numGlyphs. It needs maxp and loca loaded first and uses post names if post is already loaded.
   * An ID already present in either map keeps its earlier value.
   */
  protected void readGlyfTable(long length, long offset) throws IOException {
    glyfTableOffset = offset;
    for (int i = 0; i < maxpTable.getNumOfGlyphs(); i++) {
      GlyphInfo glyph = new GlyphInfo();
      glyph = createGlyphEntry(i);
      if (!glyphInfoById.containsKey(_Integer.valueOf(i))) {
        glyphInfoById.put(_Integer.valueOf(i), glyph);
      }
      if (!glyphIdNames.containsKey(_Integer.valueOf(i))) {
        glyphIdNames.put(_Integer.valueOf(i), glyph.getName());
      }
    }
  }

  public void setVendorURL(String vendorURL) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }

  public int getMaxContours() {
    if (maxpTable != null) {
      return maxpTable.getMaxContours();
    }
    return 0;
  }

  public void setMaxMemType1(long maxMemType1) throws XFEException {
    throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
  }
}

/*
 * Parses CFF data into one record per font and answers glyph, metric and property queries from the
 * first font read. check tests the four header bytes and calls readCFFData. readCFFData walks the
 * header and the Name, Top DICT, String and Global Subr INDEXes. For each font it then follows Top
 * DICT offsets to the CharStrings INDEX, charset, encoding, Private DICT and local Subrs, filling
 * a CFFFontData. Accessors read fonts.get(0) through operator-keyed maps with fallbacks, so a font
 * must have been read first. Outline methods hand char strings and subroutines to
 * CffCharStringParser.
 */
package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads CFF (Compact Font Format) font data, as held in a bare CFF file, in the
 * CFF table of an OpenType font or in a CID-keyed font, and gives its glyphs.
 * The header, INDEX and DICT structures are read by the static readers at its end, which
 * read and store each operator and its operand values.
 */
class CFFHandler implements ICFFFont {

	/** Set by the CID-keyed font readers: glyphs are named by their CIDs. */
	boolean cidKeyed;

	/**
	 * The source set by check or readCFFData; getStreamforEmbedding copies all of it and close
	 * closes it.
	 */
	private FontReader reader;

	/**
	 * Returned by getFontType; nothing shown here reassigns it.
	 */
	private FontType fontType = FontType.CFF;

	/**
	 * One entry per font that has a CharStrings entry; nearly every query uses only index 0, so an
	 * empty list makes them throw.
	 */
	private List<CFFFontData> fonts = new ArrayList<CFFFontData>();

	// operators whose operand is a string id
	private static final IntArrayKey[] SID_OPERATORS = { new IntArrayKey(0), new IntArrayKey(1),
			new IntArrayKey(2), new IntArrayKey(3), new IntArrayKey(4), new IntArrayKey(12, 0),
			new IntArrayKey(12, 21), new IntArrayKey(12, 22), new IntArrayKey(12, 38) };

	// operators whose operand is a boolean
	private static final IntArrayKey[] BOOLEAN_OPERATORS = { new IntArrayKey(12, 1), new IntArrayKey(12, 14) };

	/**
	 * Builds nothing; fonts are filled by check or readCFFData.
	 */
	CFFHandler() {
	}

	/**
	 * Rejects null or sources shorter than the four header bytes before reading anything.
	 */
	public boolean check(FontReader fontReader) throws IOException {
		if (fontReader == null || fontReader.length() < 4) {
			return false;
		}
		// Header bytes are major version, minor version, header size and offSize; the minor
		// version is read only to advance.
		fontReader.seek(0);
		int major = fontReader.readCard8();
		fontReader.readCard8();
		int hdrSize = fontReader.readCard8();
		int offSize = fontReader.readOffSize();
		// For example, bytes 01 00 04 04 pass: version 1, 4-byte header, 4-byte offsets.
		if (major != 1 || hdrSize < 4 || offSize < 1 || offSize > 4) {
			return false;
		}
		// Returns true only if at least one font had a CharStrings entry.
		reader = fontReader;
		fonts = readCFFData(fontReader);
		return !fonts.isEmpty();
	}

	/**
	 * Reads all fonts of the CFF data held by the reader.
	 */
	List<CFFFontData> readCFFData(FontReader fontReader) throws IOException {
		// Set here too, so a direct call also enables embedding and close.
		reader = fontReader;
		List<CFFFontData> result = new ArrayList<CFFFontData>();
		fontReader.seek(0);
		// readHeader reuses NameKey: platformId holds major, encodingId minor, languageId hdrSize,
		// nameId offSize.
		NameKey header = readHeader(fontReader);
		// the header size is kept in languageId
		fontReader.seek(header.languageId);
		// The four INDEXes lie back to back after the header, so they must be read in this order;
		// each readIndex leaves the reader just past its data.
		OffsetBytesTable nameIndex = readIndex(fontReader);
		OffsetBytesTable topDictIndex = readIndex(fontReader);
		OffsetBytesTable stringIndex = readIndex(fontReader);
		OffsetBytesTable globalSubrIndex = readIndex(fontReader);

		// Stops at the shorter of the Name and Top DICT INDEXes.
		for (int i = 0; i < nameIndex.getCount() && i < topDictIndex.getCount(); i++) {
			CFFFontData font = new CFFFontData();
			// ISO-8859-1 turns each byte into exactly one char.
			font.fontname = new String(nameIndex.getBytes(i), "ISO-8859-1");
			// readDict runs until this byte-array reader is exhausted, so it sees only this font's
			// Top DICT.
			TableDirectory topDict = readTopDict(new CffDataReader(topDictIndex.getBytes(i)));
			fillDict(topDict, font.topDict, font.topValues, stringIndex);
			font.globalSubrs = globalSubrIndex;
			// Operator 12 30 marks a CID-keyed font; the cidKeyed field forces that mode for every
			// font.
			boolean cid = cidKeyed || findEntry(topDict, new IntArrayKey(12, 30)) != null;

			// Operator 17 gives the CharStrings offset; a font without it is skipped and never
			// added to the result.
			Operands charStringsEntry = findEntry(topDict, new IntArrayKey(17));
			if (charStringsEntry == null) {
				continue;
			}
			// Top DICT offsets count from the start of the CFF data, so the seek is absolute.
			fontReader.seek(charStringsEntry.getNumber(0).longValue());
			OffsetBytesTable charStrings = readIndex(fontReader);

			Operands charsetEntry = findEntry(topDict, new IntArrayKey(15));
			// A missing charset entry gives offset 0, the predefined case in readCharsetSIDs.
			int charsetOffset = charsetEntry == null ? 0 : charsetEntry.getNumber(0).intValue();
			// Glyph 0 always gets SID 0; the list is indexed by glyph id.
			List<Integer> sids = readCharsetSIDs(fontReader, charsetOffset, charStrings.getCount(), cid);

			font.charStrings = charStrings;
			font.charset = new SidNameTable();
			// In CID fonts the name is the CID as decimal text, e.g. 37 becomes "37".
			// charStringsDict is keyed by name, so a repeated name keeps the last glyph's bytes
			// while glyphNames keeps every glyph.
			for (int gid = 0; gid < charStrings.getCount(); gid++) {
				int sid = sids.get(gid).intValue();
				String name = cid ? String.valueOf(sid) : getString(sid, stringIndex);
				font.charset.add(sid, name);
				font.glyphNames.add(name);
				font.charStringsDict.put(name, charStrings.getBytes(gid));
			}

			if (cid) {
				// CID fonts get the same encoding table as encoding offset 0.
				font.encoding = ByteToIndexTable.newInstance();
			} else {
				Operands encodingEntry = findEntry(topDict, new IntArrayKey(16));
				int encodingOffset = encodingEntry == null ? 0 : encodingEntry.getNumber(0).intValue();
				// The encoding is read after the charset because its codes map to the SIDs of
				// glyphs in glyph id order.
				font.encoding = readEncoding(fontReader, encodingOffset, sids);
			}

			// Operator 18 holds the Private DICT size and offset; operator 12 36 holds the FDArray
			// offset.
			Operands privateEntry = findEntry(topDict, new IntArrayKey(18));
			Operands fdArrayEntry = findEntry(topDict, new IntArrayKey(12, 36));
			if (cid && fdArrayEntry != null) {
				// the private dictionary of the first font dictionary
				fontReader.seek(fdArrayEntry.getNumber(0).longValue());
				OffsetBytesTable fdArray = readIndex(fontReader);
				if (fdArray.getCount() > 0) {
					// A Font DICT uses the same syntax as a Top DICT; only the first one's Private
					// entry is used.
					TableDirectory fontDict = readTopDict(new CffDataReader(fdArray.getBytes(0)));
					privateEntry = findEntry(fontDict, new IntArrayKey(18));
				}
			}
			// Needs both operands: the size comes first, then the offset.
			if (privateEntry != null && privateEntry.getArray().size() >= 2) {
				int privateSize = privateEntry.getNumber(0).intValue();
				long privateOffset = privateEntry.getNumber(1).longValue();
				fontReader.seek(privateOffset);
				// Reads exactly privateSize bytes, so the DICT parser stops at the Private DICT's
				// end.
				TableDirectory privateDict = readTopDict(new CffDataReader(fontReader.readBytes(privateSize)));
				fillDict(privateDict, font.privateDict, font.privateValues, stringIndex);
				Operands subrsEntry = findEntry(privateDict, new IntArrayKey(19));
				if (subrsEntry != null) {
					// The Subrs offset counts from the Private DICT start; e.g. Private at 1000
					// with Subrs 60 gives 1060.
					fontReader.seek(privateOffset + subrsEntry.getNumber(0).longValue());
					font.localSubrs = readIndex(fontReader);
				}
			}

			// in evaluation mode the glyphs of the second half are substituted
			if (XtremeFontEngine.isEnabled()) {
				// Integer halving: 11 glyphs start at gid 5, listing 6 names.
				for (int gid = font.glyphNames.size() / 2; gid < font.glyphNames.size(); gid++) {
					font.substitutedGlyphNames.add(font.glyphNames.get(gid));
				}
			}
			result.add(font);
		}
		return result;
	}

	/**
	 * Linear scan returning the first entry with a matching operator key, operands included; null
	 * when none matches.
	 */
	private static Operands findEntry(TableDirectory dict, IntArrayKey key) {
		for (Iterator<Operands> iter = dict.entries.iterator(); iter.hasNext();) {
			Operands entry = iter.next();
			if (entry.parent != null && key.equals(entry.parent.getKey())) {
				return entry;
			}
		}
		return null;
	}

	// copies the entries of a DICT into a map keyed by operator name and one keyed by operator
	private static void fillDict(TableDirectory dict, Map<String, Object> map, Map<IntArrayKey, Object> values,
			OffsetBytesTable strings)
			throws IOException {
		// Entries without an operator are skipped; a repeated operator overwrites the earlier
		// value in both maps.
		for (Iterator<Operands> iter = dict.entries.iterator(); iter.hasNext();) {
			Operands entry = iter.next();
			if (entry.parent == null) {
				continue;
			}
			Object value;
			// A SID operator with one operand becomes its string and a boolean operator becomes a
			// Boolean. Any other single operand becomes a Double, and two or more operands, or
			// none, become a list. For example, four FontBBox operands give a list of four
			// Doubles.
			if (Arrays.asList(SID_OPERATORS).contains(entry.parent.getKey()) && entry.values.size() == 1) {
				value = getString(entry.getSID(0).intValue(), strings);
			} else if (Arrays.asList(BOOLEAN_OPERATORS).contains(entry.parent.getKey()) && entry.values.size() == 1) {
				value = entry.getBoolean(0);
			} else if (entry.values.size() == 1) {
				value = Double.valueOf(entry.getNumber(0).doubleValue());
			} else {
				List<Double> list = new ArrayList<Double>();
				for (Number number : entry.values) {
					list.add(Double.valueOf(number.doubleValue()));
				}
				value = list;
			}
			// Both maps receive the same value object, so the name-keyed and operator-keyed views
			// stay in step.
			map.put(entry.parent.getName(), value);
			values.put(entry.parent.getKey(), value);
		}
	}

	// standard strings come first, then the fonts' own strings
	private static String getString(int sid, OffsetBytesTable strings) throws IOException {
		// SIDs below 391 are built-in names; SID 400 maps to String INDEX entry 9.
		if (sid < 391) {
			return Table2.getName(sid);
		}
		if (sid - 391 < strings.getCount()) {
			return new String(strings.getBytes(sid - 391), "ISO-8859-1");
		}
		// A SID beyond the String INDEX yields the number itself as text.
		return String.valueOf(sid);
	}

	/**
	 * Returns at least one entry, glyph 0's SID 0, and otherwise one SID per glyph in glyph id
	 * order.
	 */
	private static List<Integer> readCharsetSIDs(FontReader fontReader, int offset, int glyphCount, boolean cid)
			throws IOException {
		List<Integer> sids = new ArrayList<Integer>();
		sids.add(Integer.valueOf(0));
		// For non-CID fonts offsets 0 to 2 pick a built-in table: 0 takes MacGlyphNameTable, 1
		// StandardGlyphNameTable, 2 MacNameTable. SIDs are taken in table order until glyphCount
		// is reached.
		if (offset <= 2 && !cid) {
			SidNameTable predefined = offset == 0 ? MacGlyphNameTable.newInstance()
					: offset == 1 ? StandardGlyphNameTable.newInstance() : MacNameTable.newInstance();
			for (Iterator<SidName> iter = predefined.getSIDNamePairs().iterator(); iter.hasNext()
					&& sids.size() < glyphCount;) {
				sids.add(Integer.valueOf(iter.next().getSID()));
			}
			return sids;
		}
		fontReader.seek(offset);
		int format = fontReader.readCard8();
		// Format 0 lists one SID per glyph after glyph 0.
		if (format == 0) {
			while (sids.size() < glyphCount) {
				sids.add(Integer.valueOf(fontReader.readSID()));
			}
		} else if (format == 1 || format == 2) {
			while (sids.size() < glyphCount) {
				int first = fontReader.readSID();
				int left = format == 1 ? fontReader.readCard8() : fontReader.readCard16();
				for (int j = 0; j <= left && sids.size() < glyphCount; j++) {
					sids.add(Integer.valueOf(first + j));
				}
			}
		}
		// Any glyphs still without a SID, as with an unknown format, get their glyph id as SID;
		// e.g. with 3 SIDs filled, glyph 3 gets 3.
		while (sids.size() < glyphCount) {
			sids.add(Integer.valueOf(sids.size()));
		}
		return sids;
	}

	/**
	 * Offsets 0 and 1 select built-in tables without reading; any other offset is read as a custom
	 * encoding.
	 */
	private static EncodingTable readEncoding(FontReader fontReader, int offset, List<Integer> sids)
			throws IOException {
		if (offset == 0) {
			return ByteToIndexTable.newInstance();
		}
		if (offset == 1) {
			return MacCharsetMap.newInstance();
		}
		EncodingTable encoding = new EncodingTable();
		fontReader.seek(offset);
		int format = fontReader.readCard8();
		// Glyph 0 is never encoded, so codes are assigned from glyph 1 on.
		int gid = 1;
		// The low seven bits give the format; the high bit flags supplementary codes.
		if ((format & 0x7f) == 0) {
			int codeCount = fontReader.readCard8();
			// Format 0 gives one code per glyph in glyph id order, stopping when glyphs run out.
			for (int i = 0; i < codeCount && gid < sids.size(); i++) {
				encoding.add(fontReader.readCard8(), sids.get(gid++).intValue());
			}
		} else if ((format & 0x7f) == 1) {
			// Each range assigns consecutive codes, e.g. first 65 with left 2 maps codes 65, 66,
			// 67 to glyphs 1 to 3.
			int rangeCount = fontReader.readCard8();
			for (int i = 0; i < rangeCount; i++) {
				int first = fontReader.readCard8();
				int left = fontReader.readCard8();
				for (int j = 0; j <= left && gid < sids.size(); j++) {
					encoding.add(first + j, sids.get(gid++).intValue());
				}
			}
		}
		// supplementary codes
		if ((format & 0x80) != 0) {
			// Supplements map a code straight to a SID, not a glyph, and are added after the main
			// table.
			int supplementCount = fontReader.readCard8();
			for (int i = 0; i < supplementCount; i++) {
				int code = fontReader.readCard8();
				encoding.add(code, fontReader.readSID());
			}
		}
		return encoding;
	}

	/**
	 * Reads the first font's Top DICT values by operator key.
	 */
	private Object topValue(IntArrayKey key) {
		return fonts.get(0).topValues.get(key);
	}

	private Object privateValue(IntArrayKey key) {
		return fonts.get(0).privateValues.get(key);
	}

	/**
	 * Anything not a Number, such as an absent, string or list value, gives defaultValue.
	 */
	private static Double number(Object value, Double defaultValue) {
		if (value instanceof Number) {
			return Double.valueOf(((Number) value).doubleValue());
		}
		return defaultValue;
	}

	private static String string(Object value) {
		return value instanceof String ? (String) value : null;
	}

	@SuppressWarnings("unchecked")
	private static List<Double> list(Object value, List<Double> defaultValue) {
		if (value instanceof List) {
			return (List<Double>) value;
		}
		return defaultValue;
	}

	/**
	 * An absent or non-Boolean value gives FALSE, never null.
	 */
	private static Boolean bool(Object value) {
		return value instanceof Boolean ? (Boolean) value : Boolean.FALSE;
	}

	/**
	 * Private DICT hint getters return null when the operator is absent; others below fall back to
	 * fixed defaults.
	 */
	public Double getStdVW() {
		return number(privateValue(new IntArrayKey(11)), null);
	}

	public Double getStdHW() {
		return number(privateValue(new IntArrayKey(10)), null);
	}

	/**
	 * A stem snap entry with a single operand is stored by fillDict as a Double, so list gives
	 * null for it.
	 */
	public List<Double> getStemSnapV() {
		return list(privateValue(new IntArrayKey(12, 13)), null);
	}

	public List<Double> getStemSnapH() {
		return list(privateValue(new IntArrayKey(12, 12)), null);
	}

	public Double getInitialRandomSeed() {
		return number(privateValue(new IntArrayKey(12, 19)), Double.valueOf(0));
	}

	public Double getDefaultWidthX() {
		return number(privateValue(new IntArrayKey(20)), Double.valueOf(0));
	}

	public Double getNominalWidthX() {
		return number(privateValue(new IntArrayKey(21)), Double.valueOf(0));
	}

	public List<Double> getBlueValues() {
		return list(privateValue(new IntArrayKey(6)), null);
	}

	public List<Double> getOtherBlues() {
		return list(privateValue(new IntArrayKey(7)), null);
	}

	public List<Double> getFamilyBlues() {
		return list(privateValue(new IntArrayKey(8)), null);
	}

	public List<Double> getFamilyOtherBlues() {
		return list(privateValue(new IntArrayKey(9)), null);
	}

	/**
	 * Fallback values are used only when the Private DICT lacks the operator.
	 */
	public Double getBlueScale() {
		return number(privateValue(new IntArrayKey(12, 9)), Double.valueOf(0.039625));
	}

	public Double getBlueFuzz() {
		return number(privateValue(new IntArrayKey(12, 11)), Double.valueOf(1));
	}

	public Double getBlueShift() {
		return number(privateValue(new IntArrayKey(12, 10)), Double.valueOf(7));
	}

	public Double getExpansionFactor() {
		return number(privateValue(new IntArrayKey(12, 18)), Double.valueOf(0.06));
	}

	public Double getLanguageGroup() {
		return number(privateValue(new IntArrayKey(12, 17)), Double.valueOf(0));
	}

	public Boolean getForceBold() {
		return bool(privateValue(new IntArrayKey(12, 14)));
	}

	/**
	 * SID operators were already turned into strings by fillDict; null when absent.
	 */
	public String getCopyright() {
		return string(topValue(new IntArrayKey(12, 0)));
	}

	public String getNotice() {
		return string(topValue(new IntArrayKey(1)));
	}

	public String getVersion() {
		return string(topValue(new IntArrayKey(0)));
	}

	public String getFullName() {
		return string(topValue(new IntArrayKey(2)));
	}

	public String getFamilyName() {
		return string(topValue(new IntArrayKey(3)));
	}

	public String getWeight() {
		return string(topValue(new IntArrayKey(4)));
	}

	public Double getUniqueID() {
		return number(topValue(new IntArrayKey(13)), null);
	}

	/**
	 * Always four ints, zeros for missing or absent values; Doubles are truncated toward zero.
	 */
	public int[] getBBox() {
		List<Double> bbox = list(topValue(new IntArrayKey(5)), null);
		int[] result = new int[4];
		for (int i = 0; bbox != null && i < bbox.size() && i < 4; i++) {
			result[i] = bbox.get(i).intValue();
		}
		return result;
	}

	public Double getUnderlinePosition() {
		return number(topValue(new IntArrayKey(12, 3)), Double.valueOf(-100));
	}

	public Double getUnderlineThickness() {
		return number(topValue(new IntArrayKey(12, 4)), Double.valueOf(50));
	}

	public Double getItalicAngle() {
		return number(topValue(new IntArrayKey(12, 2)), Double.valueOf(0));
	}

	public Double getCharstringType() {
		return number(topValue(new IntArrayKey(12, 6)), Double.valueOf(2));
	}

	public List<Double> getXUID() {
		return list(topValue(new IntArrayKey(14)), null);
	}

	public Double getStrokeWidth() {
		return number(topValue(new IntArrayKey(12, 8)), Double.valueOf(0));
	}

	public Boolean isFixedPitch() {
		return bool(topValue(new IntArrayKey(12, 1)));
	}

	public Double getPaintType() {
		return number(topValue(new IntArrayKey(12, 5)), Double.valueOf(0));
	}

	public List<Double> getFontMatrix() {
		return list(topValue(new IntArrayKey(12, 7)), Arrays.asList(Double.valueOf(0.001), Double.valueOf(0),
				Double.valueOf(0), Double.valueOf(0.001), Double.valueOf(0), Double.valueOf(0)));
	}

	public String getFontName() {
		return fonts.get(0).getFontname();
	}

	/**
	 * Ascent is the bounding box's yMax and descent its yMin, in font units.
	 */
	public int getAscent() {
		return getBBox()[3];
	}

	public int getDescent() {
		return getBBox()[1];
	}

	/**
	 * Units per em is the inverse of the FontMatrix y scale: 0.001 gives 1000 and 0.0005 gives
	 * 2000. A zero scale or short matrix gives 1000.
	 */
	public int getUnits_per_em() {
		List<Double> matrix = getFontMatrix();
		double scaleY = matrix.size() > 3 ? matrix.get(3).doubleValue() : 0;
		if (scaleY == 0) {
			return 1000;
		}
		return (int) Math.round(1.0 / Math.abs(scaleY));
	}

	public int getNumberOfGlyphs() {
		return fonts.get(0).glyphNames.size();
	}

	public FontType getFontType() {
		return fontType;
	}

	/**
	 * Expert is listed only when encoding offset 1 produced a MacCharsetMap; Standard is always
	 * listed.
	 */
	public List<EncodingType> getSupportedEncodings() {
		List<EncodingType> encodings = new ArrayList<EncodingType>();
		EncodingTable encoding = fonts.get(0).getEncoding();
		if (encoding instanceof MacCharsetMap) {
			encodings.add(EncodingType.Expert);
		}
		encodings.add(EncodingType.Standard);
		return encodings;
	}

	public int getPropertyCount() throws XFEException {
		// Sum of both DICT maps' sizes for the first font.
		return fonts.get(0).getTopDict().size() + fonts.get(0).getPrivateDict().size();
	}

	/**
	 * Rebuilds the merged map each call, Top DICT first. A Private name equal to a Top name
	 * replaces the value but keeps the Top entry's position.
	 */
	public FontPropertyInfo getPropertyInfo(int index) throws XFEException {
		Map<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.putAll(fonts.get(0).getTopDict());
		properties.putAll(fonts.get(0).getPrivateDict());
		List<String> keys = new ArrayList<String>(properties.keySet());
		String key = keys.get(index);
		Object value = properties.get(key);
		return new FontPropertyInfo(key, value.getClass(), value, key);
	}

	/**
	 * Looks up the glyph by name in charStringsDict and lets the parser fill the coordinate and
	 * command lists with the first font's Private DICT and subroutines.
	 */
	public int getTwoArrLists(ArrayList<Float> arrListCoordinates, ArrayList<String> arrListCommands,
			String character) throws IOException, XFEException {
		CFFFontData font = fonts.get(0);
		CffCharStringParser parser = new CffCharStringParser();
		return parser.getTwoArrLists(arrListCoordinates, arrListCommands, character, font.getCharStringsDict(),
				null, true, font.getPrivateDict(), font.getLocalSubrs(), font.getGlobalSubrs());
	}

	/**
	 * fontSize * dpi / 72 converts points to pixels, e.g. 12 points at 96 dpi gives 16.
	 */
	public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize, int dpi,
			EncodingType encodingForTT) throws IOException, XFEException {
		// substituted glyphs are not drawn in evaluation mode
		if (XtremeFontEngine.isEnabled() && fonts.get(0).getSubstitutedGlyphNames().contains(glyphName)) {
			return new GeneralPath();
		}
		CffCharStringParser parser = new CffCharStringParser();
		ArrayList<Float> coordinates = new ArrayList<Float>();
		ArrayList<String> commands = new ArrayList<String>();
		// One parser fills the lists through getTwoArrLists and a second builds the path from
		// them.
		getTwoArrLists(coordinates, commands, glyphName);
		return parser.getGeneralPath(glyphName, fontSize * dpi / 72.0F, coordinates, commands,
				getUnits_per_em());
	}

	public GeneralPath getOutlineForGlyphID(int glyphId, float fontSize, int dpi, EncodingType encoding)
			throws IOException, XFEException {
		// getGlyphName returns null for ids outside 0 to glyph count minus 1.
		String glyphName = getGlyphName(glyphId);
		if (glyphName == null) {
			throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
		}
		if (XtremeFontEngine.isEnabled() && fonts.get(0).getSubstitutedGlyphNames().contains(glyphName)) {
			return new GeneralPath();
		}
		// the glyph is taken by its id, as several glyphs may share a name
		CFFFontData font = fonts.get(0);
		// A one-entry map makes the parser find exactly this glyph's bytes under its name.
		Map<String, byte[]> charString = new LinkedHashMap<String, byte[]>();
		charString.put(glyphName, font.charStrings.getBytes(glyphId));
		CffCharStringParser parser = new CffCharStringParser();
		ArrayList<Float> coordinates = new ArrayList<Float>();
		ArrayList<String> commands = new ArrayList<String>();
		parser.getTwoArrLists(coordinates, commands, glyphName, charString, null, true, font.getPrivateDict(),
				font.getLocalSubrs(), font.getGlobalSubrs());
		return parser.getGeneralPath(glyphName, fontSize * dpi / 72.0F, coordinates, commands,
				getUnits_per_em());
	}

	public GeneralPath getOutlineForCharcode(int charCode, float fontSize, int dpi, EncodingType encoding)
			throws IOException, XFEException {
		// The code goes to a SID through the encoding, then to a name through the charset.
		int sid = fonts.get(0).getEncoding().getSID(charCode);
		String glyphName = fonts.get(0).getCharset().getName(sid);
		if (glyphName == null) {
			throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
		}
		return getOutlineForGlyphName(glyphName, fontSize, dpi, encoding);
	}

	public boolean isGlyphAvailable(int charCode, EncodingType encoding) throws XFEException {
		int sid = fonts.get(0).getEncoding().getSID(charCode);
		String glyphName = fonts.get(0).getCharset().getName(sid);
		// True only when the name resolves and has a char string.
		return glyphName != null && fonts.get(0).getCharStringsDict().containsKey(glyphName);
	}

	public int getGlyphID(String glyphName) throws IOException {
		// Gives -1 when absent and the lowest id when names repeat.
		return fonts.get(0).glyphNames.indexOf(glyphName);
	}

	public String getGlyphName(int glyphId) throws IOException {
		List<String> names = fonts.get(0).glyphNames;
		if (glyphId < 0 || glyphId >= names.size()) {
			return null;
		}
		return names.get(glyphId);
	}

	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {
		// Keys are glyph ids, so iteration runs in ascending id order.
		TreeMap<Integer, String> map = new TreeMap<Integer, String>();
		List<String> names = fonts.get(0).glyphNames;
		for (int i = 0; i < names.size(); i++) {
			map.put(Integer.valueOf(i), names.get(i));
		}
		return map;
	}

	/**
	 * Gives the CFF data as it is, for a FontFile3 stream of a PDF.
	 */
	public byte[] getStreamforEmbedding(boolean isUnicodeSubsetting, List<String> usedGlyphNames)
			throws IOException, XFEException {
		// Copies the whole source whatever the arguments; the reader's length is cast to int.
		byte[] data = new byte[(int) reader.length()];
		reader.seek(0);
		reader.readFully(data, 0, data.length);
		return data;
	}

	public Font getJavaAWTFont(boolean addGeneralFamily, boolean addSpecificFamily, boolean[] customFamilies)
			throws IOException, XFEException {
		// No AWT font is built from CFF data; callers get null.
		return null;
	}

	/**
	 * Gives the advance width of a glyph at the given font size: the width
	 * operand that leads the Type 2 char string, else the default width.
	 */
	public float getAdvanceWidthX(int chIdx, int format) {
		// Starts from defaultWidthX and uses the leading operand only when the first operator
		// shows a width was given.
		double width = getDefaultWidthX().doubleValue();
		OffsetBytesTable charStrings = fonts.get(0).charStrings;
		if (chIdx >= 0 && chIdx < charStrings.getCount()) {
			byte[] charString = charStrings.getBytes(chIdx);
			CffCharStringParser parser = new CffCharStringParser();
			parser.isCFFnCFFCID = true;
			double[] values = new double[48];
			int count = 0;
			int pos = 0;
			// Collects up to 48 operands before the first operator byte; byte 28 starts a 16-bit
			// number, not an operator.
			while (pos < charString.length && count < values.length) {
				int b0 = charString[pos] & 0xFF;
				if (b0 <= 31 && b0 != 28) {
					break;
				}
				pos = parser.getNumber(charString, pos, values, count++, false);
			}
			// A char string with no operator is treated as ending with endchar, byte 14.
			int b0 = pos < charString.length ? charString[pos] & 0xFF : 14;
			// the operands an operator takes without a width
			boolean hasWidth;
			// rmoveto takes 2 operands, hmoveto and vmoveto 1, and endchar 0 or 4. Stem operators
			// take pairs, so an odd count has a width. For example, 5 operands before hstem give
			// nominalWidthX + values[0].
			if (b0 == 21) {
				hasWidth = count > 2;
			} else if (b0 == 4 || b0 == 22) {
				hasWidth = count > 1;
			} else if (b0 == 14) {
				hasWidth = count == 1 || count == 5;
			} else {
				hasWidth = count % 2 == 1;
			}
			if (hasWidth) {
				width = getNominalWidthX().doubleValue() + values[0];
			}
		}
		// Scales font units to the format size, e.g. width 500 with 1000 units per em and format
		// 1000 gives 500.
		return (float) (width / getUnits_per_em() * format);
	}

	/**
	 * After clearing, every query that reads fonts.get(0) throws.
	 */
	public void close() throws IOException {
		if (reader != null) {
			reader.close();
		}
		if (fonts != null) {
			fonts.clear();
		}
	}

	static OffsetBytesTable readIndex(FontReader fontReader) throws IOException{
		// Thin wrappers naming the static readers used by readCFFData.
		return readIndexData(fontReader);
	}

	static TableDirectory readTopDict(FontReader fontReader) throws IOException{
		return readDict(fontReader);
	}
	static NameKey readHeader(FontReader fontReader) throws IOException{
		return readCffHeader(fontReader);
	}

	/*
	 * Read integer operand
	 */
	private static Integer readIntOperand(FontReader fontReader, int b0) 
	throws IOException{
		// Byte 28 gives a signed 16-bit value through the short cast, e.g. FF 38 gives -200.
		if (b0 == 28) {
			int b1 = fontReader.readUnsignedByte();
			int b2 = fontReader.readUnsignedByte();
			return (int) ((short) (b1 << 8 | b2));
		} else if (b0 == 29) {
			int b1 = fontReader.readUnsignedByte();
			int b2 = fontReader.readUnsignedByte();
			int b3 = fontReader.readUnsignedByte();
			int b4 = fontReader.readUnsignedByte();
			// Byte 29 gives a big-endian 32-bit signed value.
			return b1 << 24 | b2 << 16 | b3 << 8 | b4;
		} else if (b0 >= 32 && b0 <= 246) {
			// One byte covers -107 to 107, e.g. 139 gives 0.
			return (b0 - 139);
		} else if (b0 >= 247 && b0 <= 250) {
			int b1 = fontReader.readUnsignedByte();
			// Two bytes cover 108 to 1131, e.g. 247 00 gives 108.
			return ((b0 - 247) * 256) + b1 + 108;
		} else if (b0 >= 251 && b0 <= 254) {
			int b1 = fontReader.readUnsignedByte();
			// Mirror of the range above: 251 00 gives -108, down to -1131.
			return -(((b0 - 251) * 256) + b1) - 108;
		} 
		// Any other lead byte is not an integer operand.
		throw new IllegalArgumentException();
	}

	/*
	 * read Real operand
	 */
	private static Double readRealOperand(FontReader fontReader, int b0)
	throws IOException {
		StringBuffer sb = new StringBuffer();
		boolean eod = false;
		while (!eod) {
			// Each byte holds two nibbles, high first; the low nibble of the byte holding nibble
			// 15 is still handled.
			int b = fontReader.readUnsignedByte();
			for (int nibble : new int[] {b / 16, b % 16}) {
				switch (nibble) {
				case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
				case 8: case 9:
					sb.append(nibble);
					break;
				case 10:
					sb.append(XFEException.decodeString(""));
					break;
				case 11:
					sb.append("");
					break;
				case 12:
					sb.append(XFEException.decodeString(""));
					break;
				case 13:
					break;
				case 14:
					sb.append(XFEException.decodeString(""));
					break;
				case 15:
					eod = true;
					break;
				default:
					throw new IllegalArgumentException();
				}
			}
		}
		// Parses the collected text; malformed text throws NumberFormatException.
		return Double.valueOf(sb.toString());
	}

	private static Operands readDictEntry(FontReader fontReader)
			throws IOException {
		Operands operand = new Operands();
		int b0;

		while (true) {

			b0 = fontReader.readUnsignedByte();
			// Bytes 0 to 21 end the entry: the operator closes the operands gathered before it.
			if ((b0 >= 0 && b0 <= 21)) { // read operator
				operand.parent = readOperator(fontReader, b0);
				return operand;
			} else if (b0 == 28 || b0 == 29) { // read number as 16-bit and 32-bit integer
				operand.values.add(readIntOperand(fontReader, b0));
			} else if (b0 == 30) {
				operand.values.add(readRealOperand(fontReader, b0));
			} else if ((b0 >= 32 && b0 <= 246) || (b0 >= 247 && b0 <= 254)) {
				operand.values.add(readIntOperand(fontReader, b0));
			} else {
				// Bytes 22 to 27, 31 and 255 are rejected.
				throw new IllegalArgumentException();
			}
		}
	}

	/*
	 * Reads a table directory and store its entries
	 */
	private static TableDirectory readDict(FontReader fontReader) throws IOException {
		TableDirectory dict = new TableDirectory();

		dict.entries = new ArrayList<Operands>();

		// The reader must span exactly the DICT bytes, since parsing runs until nothing remains.
		while (fontReader.hasRemaining()) {
			dict.entries.add(readDictEntry(fontReader));
		}
		return dict;
	}

	/*
	 * Read an Offset Bytes table
	 */
	private static OffsetBytesTable readIndexData(FontReader fontReader)
	throws IOException {
		OffsetBytesTable index = new OffsetBytesTable();
		// An empty INDEX has only its count field, with no offSize or offsets.
		index.count = fontReader.readCard16();
		if(index.count==0)
			return index;
		index.dataLength =fontReader.readOffSize();

		// count + 1 offsets: entry i runs from offsets[i] to offsets[i + 1].
		index.offsets = new int[index.count+1];

		for (int i = 0; i < index.offsets.length; i++) {
			index.offsets[i] = fontReader.readOffset(index.dataLength);
		}
		// Offsets start at 1, so the data length is last minus first.
		int dataLength = index.offsets[(index.offsets.length-1)] - index.offsets[0];
		if (dataLength < 0) {
			throw new IOException();
		}
		// The buffer starts at most 4096 and doubles as bytes arrive, so a large declared length
		// allocates no more than the data actually read; running out throws EOFException.
		int[] buffer = new int[Math.min(dataLength, 4096)];
		int n = 0;
		while (n < dataLength) {
			if (!fontReader.hasRemaining()) {
				throw new EOFException();
			}
			if (n == buffer.length) {
				int newLength = (int) Math.min((long) dataLength, buffer.length * 2L);
				int[] grown = new int[newLength];
				System.arraycopy(buffer, 0, grown, 0, n);
				buffer = grown;
			}
			buffer[n++] = fontReader.readCard8();
		}
		// Each data byte is stored as one int.
		index.data = buffer;
		return index;
	}
	
	/*
	 * Reads a operator from CFF table
	 */	
	private static Operator readOperator(FontReader fontReader, int b0)
			throws IOException {
		// Maps the operator key to its Operator, whose key and name fillDict and findEntry use.
		return Operator.getOperator(readOperatorKey(fontReader, b0));
	}

	/*
	 * Reads a operator key from CFF table
	 */
	private static IntArrayKey readOperatorKey(FontReader fontReader, int b0)
	throws IOException {
		// Escape byte 12 and the next byte form a two-byte key such as 12 36.
		if (b0 == 12) {	//2byte operator
			int b1 = fontReader.readUnsignedByte();
			return new IntArrayKey(b0, b1);
		} else {	//1byte operator
			return new IntArrayKey(b0);
		}
	}

	/*
	 * Reads CFF table header
	 */
	private static NameKey readCffHeader(FontReader fontReader) throws IOException {
		// Leaves the reader after the four header bytes; readCFFData seeks to hdrSize anyway.
		NameKey header = new NameKey();

		header.platformId = fontReader.readCard8();
		header.encodingId = fontReader.readCard8();
		header.languageId = fontReader.readCard8();
		header.nameId = fontReader.readOffSize();
		return header;
	}
}

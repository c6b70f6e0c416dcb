/*
 * Reads a TrueType font's tables once, at open, and keeps the values it needs in fields: head,
 * hhea, maxp, hmtx, OS/2, post, name, cmap and loca. After that, the metric getters answer from
 * those fields and scale the results to thousandths of the em. fileReader is the only way to build
 * a reader, and the table reads must run in a fixed order, because later tables are sized or
 * interpreted by values from earlier ones. The two createStream methods pass the file name, the
 * table directory and the glyph offsets to TrueTypeSubsetter. The file stays open until dispose.
 */
package com.brinemex.documents.pdf.readers;

import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFInteger;
import com.brinemex.documents.pdf.PDFNull;
import com.brinemex.documents.pdf.PDFStream;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the metrics, names, character map and glyph locations of a TrueType font file (or of
 * one font of a collection) and writes the font, whole or subset, into a font file stream.
 * Metrics are returned in units of 1/1000 of the font size.
 */
public final class TtfReader {

	/** the tables a CIDFontType2 font program needs */
	static final String[] compactTableTags = { "cvt ", "fpgm", "glyf", "head", "hhea", "hmtx", "loca", "maxp",
			"prep" };

	/** the tables a simple TrueType font program needs */
	static final String[] standardTableTags = { "OS/2", "cmap", "cvt ", "fpgm", "glyf", "head", "hhea", "hmtx",
			"loca", "maxp", "name", "post", "prep" };

	private String fileName;
	/**
	 * Open from fileReader until dispose, which sets it to null so that a second dispose does
	 * nothing.
	 */
	private RandomAccessFile file;
	/** tag to {offset, length, checksum} */
	private Hashtable tableDirectory = new Hashtable();

	/**
	 * Stays 1000 if head gives 0, so toThousandths never divides by zero.
	 */
	private int unitsPerEm = 1000;
	private int xMin, yMin, xMax, yMax;
	private int macStyle;
	private boolean shortLocaFormat;
	private int ascender, descender, lineGap;
	private int advanceWidthMax;
	private int numberOfHMetrics;
	private int numGlyphs;
	/**
	 * Stays empty when there is no hmtx table or no hhea table; advanceOf then returns 0 for every
	 * glyph.
	 */
	private int[] advanceWidths = new int[0];
	private int avgCharWidth;
	private int fsType;
	private int fsSelection;
	private int capHeight;
	private boolean hasOS2;
	private double italicAngle;
	private int underlinePosition;
	private int underlineThickness;
	private boolean fixedPitch;
	private String baseName = "";
	/**
	 * True only when the chosen cmap subtable is platform 3, encoding 0; glyphOf then also tries
	 * codes in the 0xF000 range.
	 */
	private boolean symbolic;
	/**
	 * Character code to glyph number; glyph 0 is never stored.
	 */
	private final HashMap cmap = new HashMap();
	/**
	 * Holds numGlyphs + 1 byte offsets into glyf, or null when the font has no loca table.
	 */
	private int[] glyphOffsets;
	private boolean embedOverrideRestriction;

	private TtfReader() {
	}

	/**
	 * Opens a font file; offset is where the font's table directory starts (0, or the
	 * offset of a font in a collection).
	 */
	public static TtfReader fileReader(String fileName, long offset) throws IOException, PDFException {
		TtfReader reader = new TtfReader();
		reader.fileName = fileName;
		reader.file = new RandomAccessFile(fileName, "r");
		// On any failure the file is closed before the exception leaves. Runtime errors from
		// malformed tables, such as an index out of range, are wrapped in a PDFException that
		// names the file; IOExceptions, including reads past the end, pass through unchanged.
		try {
			reader.readTableDirectory(offset);
			reader.readTables();
		} catch (IOException e) {
			reader.dispose();
			throw e;
		} catch (RuntimeException e) {
			reader.dispose();
			throw new PDFException("TrueType: " + fileName, e);
		}
		return reader;
	}

	public void dispose() throws IOException {
		if (file != null) {
			file.close();
			file = null;
		}
	}

	private void readTableDirectory(long offset) throws IOException, PDFException {
		file.seek(offset);
		int version = file.readInt();
		// Any other version value, including a collection header, is rejected, so a caller must
		// pass the offset of one font inside a collection.
		if (version != 0x00010000 && version != 0x74727565) {
			throw new PDFException("TrueType: " + fileName);
		}
		int numTables = file.readUnsignedShort();
		// Skips searchRange, entrySelector and rangeShift.
		file.skipBytes(6);
		for (int i = 0; i < numTables; i++) {
			byte[] tag = new byte[4];
			file.readFully(tag);
			// Table offsets, lengths and checksums are unsigned 32-bit values, so they are masked
			// into longs.
			long checksum = file.readInt() & 0xFFFFFFFFL;
			long tableOffset = file.readInt() & 0xFFFFFFFFL;
			long length = file.readInt() & 0xFFFFFFFFL;
			// ISO-8859-1 maps each byte to one char, so tags with a trailing space such as "cvt "
			// match the lookup keys exactly.
			tableDirectory.put(new String(tag, "ISO-8859-1"), new long[] { tableOffset, length, checksum });
		}
	}

	private boolean seekTable(String tag, int skip) throws IOException {
		long[] info = (long[]) tableDirectory.get(tag);
		if (info == null) {
			return false;
		}
		// When the tag is missing, the file position is left untouched and false is returned.
		file.seek(info[0] + skip);
		return true;
	}

	private void readTables() throws IOException, PDFException {
		// Offset 18 in head is unitsPerEm; head is the one table whose absence is an error.
		if (!seekTable("head", 18)) {
			throw new PDFException("TrueType: " + fileName);
		}
		unitsPerEm = file.readUnsignedShort();
		if (unitsPerEm == 0) {
			unitsPerEm = 1000;
		}
		// Skips the two 8-byte dates; after the bounding box and macStyle it skips lowestRecPPEM
		// and fontDirectionHint to reach indexToLocFormat.
		file.skipBytes(16);
		xMin = file.readShort();
		yMin = file.readShort();
		xMax = file.readShort();
		yMax = file.readShort();
		macStyle = file.readUnsignedShort();
		file.skipBytes(4);
		shortLocaFormat = file.readShort() == 0;

		if (seekTable("hhea", 4)) {
			ascender = file.readShort();
			descender = file.readShort();
			lineGap = file.readShort();
			advanceWidthMax = file.readUnsignedShort();
			// Skips to numberOfHMetrics at offset 34 of hhea, which must be read before hmtx
			// because it sizes advanceWidths.
			file.skipBytes(22);
			numberOfHMetrics = file.readUnsignedShort();
		}
		if (seekTable("maxp", 4)) {
			numGlyphs = file.readUnsignedShort();
		}
		if (seekTable("hmtx", 0)) {
			// Keeps only the advance of each long metric record and skips the left side bearing.
			advanceWidths = new int[numberOfHMetrics];
			for (int i = 0; i < numberOfHMetrics; i++) {
				advanceWidths[i] = file.readUnsignedShort();
				file.skipBytes(2);
			}
		}
		if (seekTable("OS/2", 0)) {
			hasOS2 = true;
			int version = file.readUnsignedShort();
			avgCharWidth = file.readShort();
			file.skipBytes(4);
			fsType = file.readUnsignedShort();
			// Moves from fsType at offset 8 to fsSelection at 62, then skips 4 bytes to
			// sTypoAscender at 68.
			file.skipBytes(52);
			fsSelection = file.readUnsignedShort();
			file.skipBytes(4);
			int typoAscender = file.readShort();
			int typoDescender = file.readShort();
			// The typographic values replace the hhea ascender and descender only when at least
			// one of them is nonzero.
			if (typoAscender != 0 || typoDescender != 0) {
				ascender = typoAscender;
				descender = typoDescender;
			}
			// sCapHeight, at offset 88, exists only from OS/2 version 2 on.
			if (version >= 2 && seekTable("OS/2", 88)) {
				capHeight = file.readShort();
			}
		}
		if (capHeight == 0) {
			capHeight = ascender;
		}
		if (seekTable("post", 4)) {
			// The angle is 16.16 fixed point; for example, a raw value of -786432 gives -786432 /
			// 65536 = -12.0 degrees.
			italicAngle = file.readInt() / 65536.0;
			underlinePosition = file.readShort();
			underlineThickness = file.readShort();
			fixedPitch = file.readInt() != 0;
		}
		// readLoca needs numGlyphs and shortLocaFormat, so it must run after head and maxp.
		readName();
		readCmap();
		readLoca();
	}

	private void readName() throws IOException {
		long[] info = (long[]) tableDirectory.get("name");
		if (info == null) {
			return;
		}
		file.seek(info[0] + 2);
		int count = file.readUnsignedShort();
		int stringOffset = file.readUnsignedShort();
		String best = null;
		int bestRank = Integer.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			// Seeks to each 12-byte record, because reading a string moves the file pointer.
			file.seek(info[0] + 6 + 12 * i);
			int platform = file.readUnsignedShort();
			int encoding = file.readUnsignedShort();
			file.skipBytes(2);
			int nameId = file.readUnsignedShort();
			int length = file.readUnsignedShort();
			int offset = file.readUnsignedShort();
			// the PostScript name is preferred to the full name and the family name
			int rank = nameId == 6 ? 0 : nameId == 4 ? 10 : nameId == 1 ? 20 : -1;
			if (rank < 0 || (platform != 3 && platform != 1 && platform != 0)) {
				continue;
			}
			// The name ID outweighs the platform, which only breaks ties: a Mac PostScript name
			// ranks 0 + 2 = 2 and beats a Windows full name at 10 + 0 = 10.
			rank += platform == 3 ? 0 : platform == 0 ? 1 : 2;
			if (rank >= bestRank) {
				continue;
			}
			byte[] b = new byte[length];
			file.seek(info[0] + stringOffset + offset);
			file.readFully(b);
			boolean unicode = platform == 0 || (platform == 3 && encoding != 2);
			best = new String(b, unicode ? "UTF-16BE" : "ISO-8859-1");
			bestRank = rank;
		}
		if (best != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < best.length(); i++) {
				char c = best.charAt(i);
				// Keeps printable ASCII except space and PDF delimiters; for example, "My Font
				// (v)" becomes "MyFontv".
				if (c > 32 && c < 127 && "[](){}<>/%".indexOf(c) < 0) {
					sb.append(c);
				}
			}
			baseName = sb.toString();
		}
	}

	private void readCmap() throws IOException {
		long[] info = (long[]) tableDirectory.get("cmap");
		if (info == null) {
			return;
		}
		file.seek(info[0] + 2);
		int count = file.readUnsignedShort();
		long chosen = -1;
		int chosenRank = Integer.MAX_VALUE;
		boolean chosenSymbolic = false;
		for (int i = 0; i < count; i++) {
			int platform = file.readUnsignedShort();
			int encoding = file.readUnsignedShort();
			long offset = file.readInt() & 0xFFFFFFFFL;
			int rank;
			// Windows full Unicode comes first, then Windows BMP, the Unicode platform, Windows
			// symbol and Mac Roman; any other subtable is ignored, and on equal rank the first one
			// wins.
			if (platform == 3 && encoding == 10) {
				rank = 0;
			} else if (platform == 3 && encoding == 1) {
				rank = 1;
			} else if (platform == 0) {
				rank = 2;
			} else if (platform == 3 && encoding == 0) {
				rank = 3;
			} else if (platform == 1 && encoding == 0) {
				rank = 4;
			} else {
				continue;
			}
			if (rank < chosenRank) {
				chosenRank = rank;
				chosen = info[0] + offset;
				chosenSymbolic = platform == 3 && encoding == 0;
			}
		}
		if (chosen < 0) {
			return;
		}
		symbolic = chosenSymbolic;
		file.seek(chosen);
		int format = file.readUnsignedShort();
		switch (format) {
		case 0: {
			// Skips length and language; format 0 holds 256 one-byte glyph numbers.
			file.skipBytes(4);
			for (int c = 0; c < 256; c++) {
				map(c, file.readUnsignedByte());
			}
			break;
		}
		case 4: {
			file.skipBytes(4);
			// The header stores segCount times two; reservedPad is skipped after the end codes.
			int segCount = file.readUnsignedShort() / 2;
			file.skipBytes(6);
			int[] endCodes = new int[segCount];
			int[] startCodes = new int[segCount];
			int[] deltas = new int[segCount];
			int[] rangeOffsets = new int[segCount];
			for (int i = 0; i < segCount; i++) {
				endCodes[i] = file.readUnsignedShort();
			}
			file.skipBytes(2);
			for (int i = 0; i < segCount; i++) {
				startCodes[i] = file.readUnsignedShort();
			}
			for (int i = 0; i < segCount; i++) {
				deltas[i] = file.readShort();
			}
			// An idRangeOffset counts from the address of its own entry, so that address is kept.
			// For segment 1 with offset 8, start 0x41 and c 0x43, the glyph is read at
			// rangeOffsetsStart + 2 + 8 + 4.
			long rangeOffsetsStart = file.getFilePointer();
			for (int i = 0; i < segCount; i++) {
				rangeOffsets[i] = file.readUnsignedShort();
			}
			for (int i = 0; i < segCount; i++) {
				// Code 0xFFFF, the final sentinel segment, is never mapped.
				for (int c = startCodes[i]; c <= endCodes[i] && c != 0xFFFF; c++) {
					int glyph;
					if (rangeOffsets[i] == 0) {
						// The delta wraps modulo 65536; for example, c 0x41 with delta -29 gives
						// glyph 36.
						glyph = (c + deltas[i]) & 0xFFFF;
					} else {
						long at = rangeOffsetsStart + 2L * i + rangeOffsets[i] + 2L * (c - startCodes[i]);
						file.seek(at);
						glyph = file.readUnsignedShort();
						// A zero read from the glyph array means no glyph, so the delta is not
						// applied to it.
						if (glyph != 0) {
							glyph = (glyph + deltas[i]) & 0xFFFF;
						}
					}
					map(c, glyph);
				}
			}
			break;
		}
		case 6: {
			file.skipBytes(4);
			int first = file.readUnsignedShort();
			int n = file.readUnsignedShort();
			for (int i = 0; i < n; i++) {
				map(first + i, file.readUnsignedShort());
			}
			break;
		}
		case 12: {
			// Skips the reserved field, length and language of format 12.
			file.skipBytes(10);
			long groups = file.readInt() & 0xFFFFFFFFL;
			for (long g = 0; g < groups; g++) {
				long start = file.readInt() & 0xFFFFFFFFL;
				long end = file.readInt() & 0xFFFFFFFFL;
				long glyph = file.readInt() & 0xFFFFFFFFL;
				// Only codes up to 0xFFFF are mapped. The glyph is startGlyph plus the distance
				// from start, so start 0x20 with glyph 3 maps 0x22 to glyph 5.
				for (long c = start; c <= end && c <= 0xFFFF; c++) {
					map((int) c, (int) (glyph + c - start));
				}
			}
			break;
		}
		default:
			break;
		}
	}

	private void map(int code, int glyph) {
		// A later entry for the same code overwrites an earlier one.
		if (glyph != 0) {
			cmap.put(Integer.valueOf(code), Integer.valueOf(glyph));
		}
	}

	private void readLoca() throws IOException {
		long[] info = (long[]) tableDirectory.get("loca");
		if (info == null) {
			return;
		}
		file.seek(info[0]);
		glyphOffsets = new int[numGlyphs + 1];
		for (int i = 0; i <= numGlyphs; i++) {
			// The short format stores half the offset, so 0x0120 becomes 576.
			glyphOffsets[i] = shortLocaFormat ? file.readUnsignedShort() * 2 : file.readInt();
		}
	}

	private int toThousandths(double value) {
		// With 2048 units per em, 1854 gives 905.27, which rounds to 905.
		return (int) Math.round(value * 1000.0 / unitsPerEm);
	}

	// the glyph of a character, 0 when the font has none
	private int glyphOf(int c) {
		Integer glyph = (Integer) cmap.get(Integer.valueOf(c));
		if (glyph == null && symbolic && c < 256) {
			// Symbol fonts often map one-byte codes to 0xF000 + code, so 0x41 is also looked up as
			// 0xF041.
			glyph = (Integer) cmap.get(Integer.valueOf(0xF000 | c));
		}
		return glyph == null ? 0 : glyph.intValue();
	}

	private int advanceOf(int glyph) {
		if (advanceWidths.length == 0) {
			return 0;
		}
		// Glyphs past the last long metric share its advance, so the index is clamped to the last
		// entry.
		return advanceWidths[Math.min(glyph, advanceWidths.length - 1)];
	}

	// the character of a single-byte code of the WinAnsi encoding
	private static int unicodeOf(int code) {
		// Only codes 128 to 159 decode differently from Latin-1; every other code is already its
		// Unicode value.
		if (code >= 128 && code < 160) {
			String s = new String(new byte[] { (byte) code }, Charset.forName("windows-1252"));
			return s.charAt(0);
		}
		return code;
	}

	/**
	 * Returns the glyph and the width of a character, or null if the font has no glyph for it.
	 */
	public int[] getMacOrWinCharMetrics(int c) {
		int glyph = glyphOf(c);
		if (glyph == 0) {
			return null;
		}
		return new int[] { glyph, toThousandths(advanceOf(glyph)) };
	}

	public int getGlyphWidthFromCMAP(char c) {
		return toThousandths(advanceOf(glyphOf(c)));
	}

	/**
	 * Returns the widths of the single-byte codes first to last.
	 */
	public int[] getFontWidths(int first, int last) {
		// A last below first gives an empty array, and the loop does not run.
		int[] widths = new int[Math.max(0, last - first + 1)];
		for (int code = first; code <= last; code++) {
			widths[code - first] = toThousandths(advanceOf(glyphOf(unicodeOf(code))));
		}
		return widths;
	}

	/** style bits: 2 bold, 4 italic */
	public int getFontStyle() {
		// fsSelection bit 5 means bold and bit 0 italic, with macStyle bits 0 and 1 used when OS/2
		// is absent; fsSelection 0x21 gives 6.
		boolean bold = hasOS2 ? (fsSelection & 0x20) != 0 : (macStyle & 1) != 0;
		boolean italic = hasOS2 ? (fsSelection & 1) != 0 : (macStyle & 2) != 0;
		return (bold ? 2 : 0) | (italic ? 4 : 0);
	}

	public String getFontBaseName() {
		return baseName;
	}

	public int getFontAscent() {
		return toThousandths(ascender);
	}

	public int getFontDescent() {
		return toThousandths(descender);
	}

	public int getFontCapHeight() {
		return toThousandths(capHeight);
	}

	public int getFontAvgWidth() {
		return toThousandths(avgCharWidth);
	}

	public int getFontMaxwidth() {
		return toThousandths(advanceWidthMax);
	}

	public double getFontItalicAngle() {
		return italicAngle;
	}

	public int[] getFontBBox() {
		return new int[] { toThousandths(xMin), toThousandths(yMin), toThousandths(xMax), toThousandths(yMax) };
	}

	/** the flags of the font descriptor: fixed pitch, symbolic or nonsymbolic, italic */
	public int getFontFlags() {
		// Symbolic (4) and nonsymbolic (32) exclude each other; fixed pitch adds 1 and italic adds
		// 64.
		int flags = symbolic ? 4 : 32;
		if (fixedPitch) {
			flags |= 1;
		}
		if (italicAngle != 0 || (getFontStyle() & 4) != 0) {
			flags |= 64;
		}
		return flags;
	}

	public int getUnitsPerEm() {
		return unitsPerEm;
	}

	public int getFontUnderlinePosition() {
		return toThousandths(underlinePosition);
	}

	public int getFontUnderlineThickness() {
		return toThousandths(underlineThickness);
	}

	/** the line height as a fraction of the font size */
	public double getFontHeight() {
		// A plain fraction, not thousandths: ascender 1854, descender -434 and lineGap 67 at 2048
		// units give 2355 / 2048, about 1.15.
		return (ascender - descender + lineGap) / (double) unitsPerEm;
	}

	/** whether the licence of the font forbids embedding (fsType 2) and no override is set */
	public boolean isFontEmbedRestricted() {
		// Only the low four bits are tested; a value of 2 there means restricted embedding.
		return !embedOverrideRestriction && (fsType & 0x000F) == 2;
	}

	public void setFontEmbedOverrideRestriction(boolean override) {
		this.embedOverrideRestriction = override;
	}

	/**
	 * Writes the font program of a simple font: the glyphs of the single-byte codes used
	 * (embedType 2), or the whole font.
	 */
	public PDFStream createStream(byte embedType, int[] charCodesUsed, int firstChar, int lastChar)
			throws IOException, PDFException {
		Hashtable glyphSet = new Hashtable();
		// Each used code is mapped through WinAnsi to Unicode and then to a glyph; codes without a
		// glyph are left out.
		for (int code = firstChar; code <= lastChar && code < charCodesUsed.length; code++) {
			if (charCodesUsed[code] != 0) {
				int glyph = glyphOf(unicodeOf(code));
				if (glyph != 0) {
					glyphSet.put(new PDFInteger(glyph), PDFNull.DUMMY);
				}
			}
		}
		return TrueTypeSubsetter.subset(fileName, glyphSet, tableDirectory, glyphOffsets, shortLocaFormat,
				embedType == 2, false);
	}

	/**
	 * Writes the font program of a CID font with the glyphs of the map (keys are glyph
	 * numbers), or the whole font.
	 */
	public PDFStream createStream(byte embedLimitation, Map glyphMap) throws IOException, PDFException {
		Hashtable glyphSet = new Hashtable();
		for (Iterator it = glyphMap.keySet().iterator(); it.hasNext();) {
			// Only the keys are used; the values of glyphMap are ignored.
			glyphSet.put(it.next(), PDFNull.DUMMY);
		}
		return TrueTypeSubsetter.subset(fileName, glyphSet, tableDirectory, glyphOffsets, shortLocaFormat,
				embedLimitation == 2, true);
	}
}

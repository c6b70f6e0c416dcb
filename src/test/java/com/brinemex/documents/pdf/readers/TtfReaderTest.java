/*
 * Writes a minimal TrueType font to a temporary file and checks what TtfReader reports for it.
 * Each table body is built by a lambda into a byte array. font() then writes the sfnt header, one
 * directory record per table and the bodies, in that order. Every metric is expected in
 * thousandths of the em, so v font units at 2000 units per em read back as v / 2.
 */
package com.brinemex.documents.pdf.readers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TtfReaderTest {

	@TempDir
	File dir;

	/**
	 * Lets each table body be written as a lambda over a DataOutputStream, which writes big-endian
	 * values as TrueType expects.
	 */
	private interface Table {
		void write(DataOutputStream out) throws IOException;
	}

	private static byte[] bytes(Table t) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		t.write(new DataOutputStream(b));
		return b.toByteArray();
	}

	// a font of two glyphs (.notdef 500 wide, "A" 600 wide) at 2000 units per em
	private File font() throws IOException {
		// A LinkedHashMap keeps insertion order, so the offsets summed in the directory loop match
		// the order in which the bodies are written below.
		Map<String, byte[]> tables = new LinkedHashMap<>();
		tables.put("cmap", bytes(o -> {
			o.writeShort(0); o.writeShort(1);
			// A single encoding record, platform 3 encoding 1, whose subtable starts at byte 12:
			// the 4-byte header plus the 8-byte record.
			o.writeShort(3); o.writeShort(1); o.writeInt(12);
			// format 4: segment 'A'..'A' to glyph 1, and the final segment
			o.writeShort(4); o.writeShort(32); o.writeShort(0);
			o.writeShort(4); o.writeShort(4); o.writeShort(1); o.writeShort(0);
			o.writeShort('A'); o.writeShort(0xFFFF); o.writeShort(0);
			o.writeShort('A'); o.writeShort(0xFFFF);
			// The glyph is the code plus idDelta: 'A' 65 + (1 - 65) gives glyph 1, and 0xFFFF + 1
			// wraps to glyph 0.
			o.writeShort(1 - 'A'); o.writeShort(1);
			o.writeShort(0); o.writeShort(0);
		}));
		tables.put("head", bytes(o -> {
			o.writeInt(0x00010000); o.writeInt(0); o.writeInt(0); o.writeInt(0x5F0F3CF5);
			o.writeShort(0); o.writeShort(2000);
			o.writeLong(0); o.writeLong(0);
			o.writeShort(-100); o.writeShort(-400); o.writeShort(1800); o.writeShort(1600);
			o.writeShort(2); // macStyle italic
			o.writeShort(8); o.writeShort(2); o.writeShort(0); o.writeShort(0);
		}));
		tables.put("hhea", bytes(o -> {
			// ascender 1600, descender -400, lineGap 200 and advanceWidthMax 1200, then 22 zero
			// bytes; numberOfHMetrics 2 gives each glyph its own hmtx entry.
			o.writeInt(0x00010000); o.writeShort(1600); o.writeShort(-400); o.writeShort(200);
			o.writeShort(1200); o.write(new byte[22]); o.writeShort(2);
		}));
		tables.put("hmtx", bytes(o -> {
			o.writeShort(1000); o.writeShort(0); o.writeShort(1200); o.writeShort(0);
		}));
		tables.put("maxp", bytes(o -> {
			o.writeInt(0x00005000); o.writeShort(2);
		}));
		tables.put("post", bytes(o -> {
			// italicAngle is 16.16 fixed, so -12 << 16 reads as -12.0; underlinePosition -150
			// halves to -75, and isFixedPitch 1 sets the fixed-pitch flag.
			o.writeInt(0x00030000); o.writeInt(-12 << 16); o.writeShort(-150); o.writeShort(100); o.writeInt(1);
		}));
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		out.writeInt(0x00010000); out.writeShort(tables.size()); out.writeShort(0); out.writeShort(0); out.writeShort(0);
		// Table data starts after the 12-byte header and one 16-byte record per table (tag,
		// checksum, offset, length), which is 108 bytes for six tables.
		int offset = 12 + 16 * tables.size();
		for (Map.Entry<String, byte[]> e : tables.entrySet()) {
			out.writeBytes(e.getKey()); out.writeInt(0); out.writeInt(offset); out.writeInt(e.getValue().length);
			offset += e.getValue().length;
		}
		for (byte[] t : tables.values()) {
			out.write(t);
		}
		File f = new File(dir, "t.ttf");
		Files.write(f.toPath(), file.toByteArray());
		return f;
	}

	@Test
	void readsMetricsInThousandthsOfTheFontSize() throws Exception {
		TtfReader r = TtfReader.fileReader(font().getPath(), 0);
		try {
			assertEquals(600, r.getGlyphWidthFromCMAP('A'));
			// 'B' falls in no cmap segment, so it takes glyph 0 and its width of 500.
			assertArrayEquals(new int[] { 600, 500 }, r.getFontWidths('A', 'B'));
			// Glyph index 1 and width 600 for 'A'; 'B' has no mapped glyph, so the result is null.
			assertArrayEquals(new int[] { 1, 600 }, r.getMacOrWinCharMetrics('A'));
			assertNull(r.getMacOrWinCharMetrics('B'));
			assertEquals(800, r.getFontAscent());
			assertEquals(-200, r.getFontDescent());
			assertArrayEquals(new int[] { -50, -200, 900, 800 }, r.getFontBBox());
			assertEquals(600, r.getFontMaxwidth());
			assertEquals(4, r.getFontStyle());
			assertEquals(-12.0, r.getFontItalicAngle());
			// fixed pitch, nonsymbolic, italic
			assertEquals(1 | 32 | 64, r.getFontFlags());
			assertEquals(-75, r.getFontUnderlinePosition());
			// (ascender 1600 + descender magnitude 400 + lineGap 200) / 2000 = 1.1.
			assertEquals(1.1, r.getFontHeight(), 1e-9);
		} finally {
			r.dispose();
		}
	}
}

/*
 * Tests the TrueType handler on an installed DejaVu Sans file. The test is skipped when the file
 * is absent. The helper runs check() to get the table directory and then feeds each table's length
 * and offset to the matching read method. Later the tests query names, vertical metrics, the
 * weight class, cmap glyph lookup, advance widths and scaled glyph outlines. One outline test
 * compares a simple glyph with a composite one built from it.
 */
package com.brinemex.xtremefontengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TrueTypeHandlerTest {

	private static final Path DEJAVU = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

	// Reads the tables of the font through the handler's table readers; the table tags
	// that check() and loadTables() match against are hidden strings.
	private static TrueTypeHandler load() throws Exception {
		assumeTrue(Files.exists(DEJAVU), "fonts-dejavu-core is not installed");
		TrueTypeHandler handler = new TrueTypeHandler();
		// Only the table directory that check() reads is used, and its return value is not
		// checked.
		handler.check(new FontDataReader(Files.readAllBytes(DEJAVU)));
		// The map is keyed by table tag so each read below can find its length and offset.
		Map<String, TableDirectoryEntry> tables = new HashMap<String, TableDirectoryEntry>();
		for (TableDirectoryEntry entry : handler.getTableDirectory().getTableEntries()) {
			tables.put(entry.getTag(), entry);
		}
		// The order follows the TrueType format's dependencies. head gives units per em and the
		// loca index format. maxp gives the glyph count. hhea gives the number of metrics that
		// hmtx needs. loca gives the glyph offsets into glyf.
		handler.readHeadTable(tables.get("head").getLength(), tables.get("head").getOffset());
		handler.readMaxpTable(tables.get("maxp").getLength(), tables.get("maxp").getOffset());
		handler.readHheaTable(tables.get("hhea").getLength(), tables.get("hhea").getOffset());
		handler.readHmtxTable(tables.get("hmtx").getLength(), tables.get("hmtx").getOffset());
		handler.readLocaTable(tables.get("loca").getLength(), tables.get("loca").getOffset());
		handler.readGlyfTable(tables.get("glyf").getLength(), tables.get("glyf").getOffset());
		handler.readCmapTable(tables.get("cmap").getLength(), tables.get("cmap").getOffset());
		handler.readNameTable(tables.get("name").getLength(), tables.get("name").getOffset());
		handler.readOs2Table(tables.get("OS/2").getLength(), tables.get("OS/2").getOffset());
		return handler;
	}

	@Test
	void readsNamesAndMetrics() throws Exception {
		TrueTypeHandler handler = load();
		// the name records are UTF-16: the NUL bytes stay in the text
		assertEquals("DejaVu Sans", handler.getFontFamilyName().replace("\0", ""));
		assertEquals("DejaVuSans", handler.getPostscriptName().replace("\0", ""));
		assertEquals(2048, handler.getUnits_per_em());
		assertEquals(1901, handler.getAscent());
		assertEquals(-483, handler.getDescent());
		assertEquals(400, handler.getWeightClass());
		// The charcode goes through the cmap subtable for Unicode BMP. A result above 0 means the
		// character is mapped, since glyph 0 is the missing-glyph slot.
		int glyphId = handler.getGlyphID('A', EncodingType.Microsoft_Unicode_BMPonly);
		assertTrue(glyphId > 0);
		// advance width of 'A' is 1401 font units
		assertEquals(1401 * 1000f / 2048, handler.getAdvanceWidthX(glyphId, 1000), 0.01f);
	}

	@Test
	void scalesSimpleAndCompositeGlyphOutlines() throws Exception {
		TrueTypeHandler handler = load();
		GeneralPath a = handler.getOutlineForCharcode('A', 1000, 72, EncodingType.Microsoft_Unicode_BMPonly);
		Rectangle2D box = a.getBounds2D();
		// y grows downwards; 'A' spans x 16..1384 and y 0..1493 font units
		assertEquals(16 * 1000.0 / 2048, box.getMinX(), 0.01);
		assertEquals(1384 * 1000.0 / 2048, box.getMaxX(), 0.01);
		assertEquals(-1493 * 1000.0 / 2048, box.getMinY(), 0.01);
		assertEquals(0, box.getMaxY(), 0.01);
		// 'Å' is built of 'A' and a ring above it
		Rectangle2D ring = handler.getOutlineForCharcode(0xC5, 1000, 72, EncodingType.Microsoft_Unicode_BMPonly)
				.getBounds2D();
		// The composite keeps A's left edge, and its ring extends higher, which is a smaller y
		// with y growing downwards.
		assertEquals(box.getMinX(), ring.getMinX(), 0.01);
		assertTrue(ring.getMinY() < box.getMinY());
	}
}

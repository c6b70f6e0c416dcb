/*
 * Tests the CFF font handler on the CFF table of an installed OpenType font. The table is cut out
 * of the file by walking the OpenType table directory by hand and is then handed to check(). Later
 * getters read what check() parsed: name, glyph count, units per em, bounding box, widths, glyph
 * names and char string outlines. Data with a wrong header must be rejected.
 */
package com.brinemex.xtremefontengine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CFFHandlerTest {

	private static final Path NIMBUS = Paths.get("/usr/share/fonts/opentype/urw-base35/NimbusRoman-Regular.otf");

	// the 'CFF ' table of the OpenType font
	private static byte[] cffTable() throws Exception {
		// Tests that call this helper are skipped, not failed, when the font is missing.
		assumeTrue(Files.exists(NIMBUS), "fonts-urw-base35 is not installed");
		byte[] otf = Files.readAllBytes(NIMBUS);
		FontDataReader reader = new FontDataReader(otf);
		// The table count is the 16-bit value at offset 4. The table records start at byte 12,
		// each 16 bytes long: tag, checksum, offset, length.
		reader.seek(4);
		int tableCount = reader.readUnsignedShort();
		reader.seek(12);
		for (int i = 0; i < tableCount; i++) {
			String tag = new String(reader.readBytes(4), "ISO-8859-1");
			// Reads the checksum only to step past it.
			reader.readUnsignedInt();
			int offset = (int) reader.readUnsignedInt();
			int length = (int) reader.readUnsignedInt();
			if (tag.equals("CFF ")) {
				// Copies just this table's bytes, so offsets inside the CFF data count from its
				// own start.
				return Arrays.copyOfRange(otf, offset, offset + length);
			}
		}
		// Reached only when no record is tagged "CFF ", as in a TrueType-outline file.
		throw new AssertionError("no CFF table");
	}

	@Test
	void readsNameMetricsAndWidths() throws Exception {
		byte[] cff = cffTable();
		CFFHandler handler = new CFFHandler();
		// check() parses the table and must succeed before any getter is used.
		assertTrue(handler.check(new FontDataReader(cff)));
		assertEquals("NimbusRoman-Regular", handler.getFontName());
		assertEquals(855, handler.getNumberOfGlyphs());
		assertEquals(1000, handler.getUnits_per_em());
		assertArrayEquals(new int[] { -168, -281, 1000, 1053 }, handler.getBBox());
		assertEquals(-107.0, handler.getUnderlinePosition().doubleValue());
		// glyph 1 is the space: width 250 in the char string
		assertEquals(250f, handler.getAdvanceWidthX(1, 1000), 0.001f);
		// names of the font's own strings
		assertEquals(244, handler.getGlyphID("IJ"));
		assertEquals("IJ", handler.getGlyphName(244));
		// the whole CFF data is embedded
		assertArrayEquals(cff, handler.getStreamforEmbedding(false, null));
	}

	@Test
	void decodesCharStringCoordinates() throws Exception {
		CFFHandler handler = new CFFHandler();
		assertTrue(handler.check(new FontDataReader(cffTable())));
		ArrayList<Float> coordinates = new ArrayList<Float>();
		ArrayList<String> commands = new ArrayList<String>();
		// Fills the two lists for the glyph named IJ: its outline commands and their coordinates.
		handler.getTwoArrLists(coordinates, commands, "IJ");
		assertFalse(commands.isEmpty());
		int[] box = handler.getBBox();
		for (Float c : coordinates) {
			// x and y values share one list, so every value is checked against a single range,
			// from the box's left edge (-168) to its top edge (1053).
			assertTrue(c.floatValue() >= box[0] && c.floatValue() <= box[3], "coordinate " + c);
		}
	}

	@Test
	void rejectsDataWithoutCffHeader() throws Exception {
		// The first byte, the major version, is 2 here, so check() returns false.
		assertFalse(new CFFHandler().check(new FontDataReader(new byte[] { 2, 0, 4, 1, 0, 0 })));
	}
}

package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class EncodingTablesTest {

	private static int code(String[] names, int[] codes, String glyph) {
		int index = Arrays.asList(names).indexOf(glyph);
		return index < 0 ? -1 : codes[index];
	}

	@Test
	void glyphNamesResolveToTheOctalCodesOfTheirEncoding() {
		// WinAnsi: Euro at 0x80, bullet at 0x95, eacute at 0xE9
		assertEquals(200, code(EncodingTables.glyphNamesB, EncodingTables.codesB, "Euro"));
		assertEquals(225, code(EncodingTables.glyphNamesB, EncodingTables.codesB, "bullet"));
		assertEquals(351, code(EncodingTables.glyphNamesB, EncodingTables.codesB, "eacute"));
		// Mac Roman: Adieresis at 0x80, eacute at 0x8E, currency at 0xDB
		assertEquals(200, code(EncodingTables.glyphNamesA, EncodingTables.codesA, "Adieresis"));
		assertEquals(216, code(EncodingTables.glyphNamesA, EncodingTables.codesA, "eacute"));
		assertEquals(333, code(EncodingTables.glyphNamesA, EncodingTables.codesA, "currency"));
		// a glyph only one encoding has is missing from the other
		assertFalse(Arrays.asList(EncodingTables.glyphNamesA).contains("Euro"));
		assertFalse(Arrays.asList(EncodingTables.glyphNamesB).contains("notequal"));
		// a character with two codes is listed once, under its first code
		assertEquals(40, code(EncodingTables.glyphNamesB, EncodingTables.codesB, "space"));
	}
}

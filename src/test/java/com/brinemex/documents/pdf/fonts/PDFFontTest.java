/*
 * Checks how PDFFont maps family names and style flags to the standard base fonts, and what codes
 * and dictionary entries a standard font gets. It also checks how widths scale with size, how the
 * size shrinks to fit a box, and that a font loaded from a file keeps its own bold when a style is
 * set. As the expected names show, the style argument combines 2 for bold and 4 for italic.
 */
package com.brinemex.documents.pdf.fonts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFRect;

class PDFFontTest {

	@Test
	void familyNamesAndStylesGiveTheStandardFontsInTheirPlace() {
		assertEquals("Helvetica-Bold", PDFFont.create("Arial", 10, 2).getBaseFontName());
		assertEquals("Times-BoldItalic", PDFFont.create("Times New Roman", 12, 2 | 4).getBaseFontName());
		assertEquals("Courier-Oblique", PDFFont.create("Courier New", 10, 4).getBaseFontName());
		// An empty family name falls back to Helvetica.
		assertEquals("Helvetica", PDFFont.create("", 10, 0).getBaseFontName());
	}

	@Test
	void aStandardFontIsWrittenAsAType1FontWithWinAnsiCodes() throws Exception {
		PDFFont font = PDFFont.create("Helvetica", 10, 0);
		// Characters map to WinAnsi codes: é to 0xE9 and € to 0x80.
		assertArrayEquals(new byte[] { 'A', (byte) 0xE9, (byte) 0x80 }, font.updateGlyphList("A\u00e9\u20ac"));
		HashMap dict = new HashMap();
		font.getData(dict);
		assertEquals(new PDFName("Type1"), dict.get(new PDFName("Subtype")));
		assertEquals(new PDFName("Helvetica"), dict.get(new PDFName("BaseFont")));
		assertEquals(new PDFName("WinAnsiEncoding"), dict.get(new PDFName("Encoding")));

		HashMap symbol = new HashMap();
		PDFFont.create("Symbol", 10, 0).getData(symbol);
		assertFalse(symbol.containsKey(new PDFName("Encoding")));
	}

	@Test
	void widthsGrowWithTheSizeAndTheSizeShrinksUntilTheTextFits() {
		PDFFont font = PDFFont.create("Arial", 10, 0);
		double small = font.getWidth("Hello", MeasurementUnit.POINTS);
		font.setSize(20);
		assertEquals(2 * small, font.getWidth("Hello", MeasurementUnit.POINTS), 0.01);
		// With true as the last argument, trailing spaces add no width, so "Hello  " measures the
		// same as "Hello".
		assertEquals(font.getWidth("Hello", MeasurementUnit.POINTS),
				font.getWidth("Hello  ", MeasurementUnit.POINTS, true), 0.01);

		font.setSize(40);
		// Starting from size 40, the size is lowered until "Hello world" is no wider than the
		// rectangle's width of 50.
		PDFFont.adjustFontSize(font, new PDFRect(0, 0, 50, 20), "Hello world");
		assertTrue(font.getSize() < 40);
		assertTrue(font.getWidth("Hello world", MeasurementUnit.POINTS) <= 50);
	}

	@Test
	void settingAStyleOnAFileFontKeepsTheBoldOfItsFile() throws Exception {
		String bold = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
		// The test is skipped where the DejaVu bold font file is missing.
		assumeTrue(new File(bold).isFile(), "fonts-dejavu-core is not installed");
		for (int encoding = 0; encoding <= 1; encoding++) {
			PDFFont font = PDFFont.create(bold, 0, 10, encoding);
			font.setStyle(0x10);
			// Setting style 0x10 keeps the bold bit 2 from the file, for either value of the last
			// create argument.
			assertEquals(2 | 0x10, font.getStyle());
		}
	}
}

package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;

import org.junit.jupiter.api.Test;

class AwtType1FontTest {

	@Test
	void widthsOfANonEmbeddedFontComeFromTheFontStandingInForIt() {
		AwtType1Font font = new AwtType1Font(new Font("SansSerif", Font.PLAIN, 12));
		// the tables start at character code 32 and hold 1/1000 of the font size
		assertEquals(AwtType1Font.helveticaWidths['W' - 32], font.getWidthForForNonEmbChar('W'), 0.5);
		// Sanity checks of the tables: W is wider than i, and bold m is at least as wide as
		// regular m.
		assertTrue(AwtType1Font.helveticaWidths['W' - 32] > AwtType1Font.helveticaWidths['i' - 32]);
		assertTrue(AwtType1Font.helveticaBoldWidths['m' - 32] >= AwtType1Font.helveticaWidths['m' - 32]);
	}

	@Test
	void aCharacterTheStandInCannotDrawHasNoWidth() {
		AwtType1Font font = new AwtType1Font(new Font("SansSerif", Font.PLAIN, 12));
		assertEquals(-1, font.getWidthForForNonEmbChar('\uFFFF'), 0);
	}

	@Test
	void aNonEmbeddedFontIsAsHighAsTheSpanOfItsBoundingBox() throws Exception {
		// The bounding box runs from -225 to 931 on the vertical axis.
		PDFDict fontDict = PDFAnnotationReadTest.dict("<< /Type /Font /Subtype /MMType1 /BaseFont /Helvetica"
				+ " /FontDescriptor << /Flags 32 /FontBBox [-166 -225 1000 931] >> >>");
		FontEncodingBase font = new PdfFontLoader("F1", 12, fontDict, PDFAnnotationReadTest.page()).createViewerFont();
		// The size is the span 931 + 225 = 1156, not the requested 12.
		assertEquals(931 + 225, font.getFontSize(), 0);
	}
}

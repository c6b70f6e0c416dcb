/*
 * Checks how the embedded-font encoders and the Type 1 font's decoder handle a character whose
 * Differences entry names a glyph that is not in the glyph table. The expert-font path passes the
 * glyph name on. The symbolic path and the decoder keep the character itself, and in each case the
 * other characters come through unchanged.
 */
package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class EmbeddedFontTextEncoderTest {

	/**
	 * Builds a raw one-entry map from a character code to a glyph name, the form the encoders and
	 * the font read from their differences field.
	 */
	private static HashMap differences(int code, String glyphName) {
		HashMap differences = new HashMap();
		differences.put(Integer.valueOf(code), new PDFName(glyphName));
		return differences;
	}

	@Test
	void anExpertFontGlyphNameMissingFromTheGlyphTableIsPassedOnByName() {
		Font font = new Font("Dialog", Font.PLAIN, 10);
		EmbeddedFontTextEncoder encoder = new EmbeddedFontTextEncoder(font);
		encoder.fontType = 2;
		encoder.differences = differences('A', "/g3");
		assertArrayEquals(new String[] { "/g3", "B" }, encoder.getEncodedTexForEmbFont("AB"));

		EmbeddedFontEncoder twin = new EmbeddedFontEncoder(font);
		twin.fontType = 2;
		twin.differences = differences('A', "/g3");
		assertArrayEquals(new String[] { "/g3", "B" }, twin.getEncodedTexForEmbFont("AB"));
	}

	@Test
	void aSymbolicGlyphNameMissingFromTheGlyphTableKeepsTheRestOfTheText() {
		EmbeddedFontEncoder encoder = new EmbeddedFontEncoder(new Font("Dialog", Font.PLAIN, 10));
		encoder.differences = differences('A', "/g3");
		assertArrayEquals(new String[] { "A", "B" }, encoder.getEncodedTextForEmbSymbolicFont("AB"));
	}

	@Test
	void aType3CharacterMissingFromTheDifferencesDecodesAsItself() throws Exception {
		PDFType1Font font = new PDFType1Font(null);
		font.differences = differences('A', "/g3");
		assertEquals("AB", font.decodeText("AB"));
	}
}

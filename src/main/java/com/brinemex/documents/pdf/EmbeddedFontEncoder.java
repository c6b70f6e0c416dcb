/*
 * Turns a Java string into per-character codes for drawing text with an embedded font, built from
 * either a FontProxy or a java.awt.Font. Each character is first looked up with
 * getGlyphNameFromDifferences. On a hit, the name is matched against glyphNames, and the code at
 * the same position in the table chosen by fontType is used. Without a hit, fontType 1 and 2 send
 * the character through mapEncodedGlyph or mapSpaceGlyph, which may replace it with the text from
 * getAdoebGlypeMappedText.
 */
package com.brinemex.documents.pdf;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;

class EmbeddedFontEncoder extends AbstractPdfFont {

	/**
	 * When true, mapEncodedGlyph replaces a character whose code is in standardCodes with the
	 * mapped text of its glyph name, instead of keeping the original character.
	 */
	boolean useGlyphNames = false;

	public EmbeddedFontEncoder(FontProxy fontProcessorFont) {
		this.fontProcessorFont = fontProcessorFont;
		this.isFontProcessorFont = true;
		firstChar = 2;

	}

	/**
	 * The result holds pieces, not one entry per input character: a mapped result longer than one
	 * character is split into single characters, unless it begins with the string from
	 * PDFRect.unscramble, in which case it stays one entry.
	 */
	protected String[] getEncodedTexForEmbFont(String text) {
        ArrayList list = new ArrayList();
		int dec = 0;
		String charCode = "";
		for (int index = 0; index < text.length(); index++) {

			dec = text.charAt(index);
			int oct = decToOctal(dec);
			String glyphName = getGlyphNameFromDifferences(dec);
			if (glyphName != null) {
				// The raw Differences name stays as the result when fontType is neither 1 nor 2,
				// or when no match or mapping is found below.
				charCode = new String(glyphName);
				// Drops the name's first character before comparing it with glyphNames.
				glyphName = glyphName.substring(1);

				switch (fontType) {
				case 1:
					int i = 0;
					for (; i < glyphNames.length; i++) {
						if (glyphNames[i].equals(glyphName)) {

							oct = standardCodes[i];
							dec = octToDec(oct);

							charCode = mapEncodedGlyph(text, dec, oct, index);
							break;
						}
					}

					// Reached without a name match; the Adobe-mapped text replaces the raw name
					// only if such a mapping exists.
					if (i >= glyphNames.length && getAdoebGlypeMappedText(glyphName) != null) {

						charCode = getAdoebGlypeMappedText(glyphName);
					}

					break;
				case 2:
					i = 0;
					for (; i < glyphNames.length; i++) {
						if (glyphNames[i].equals(glyphName)) {
							break;
						}
					}
					// No matching name leaves charCode as the raw Differences name.
					if (i >= glyphNames.length)
						break;
					oct = expertCodes[i];
					dec = octToDec(oct);

					charCode = mapSpaceGlyph(text, dec, oct, index);
					break;

				}

			} else {

				switch (fontType) {
				case 1:
					charCode = mapEncodedGlyph(text, dec, oct, index);
					break;
				case 2:
					charCode = mapSpaceGlyph(text, dec, oct, index);
					break;
				default:
					charCode = String.valueOf(text.charAt(index));
					break;
				}
			}

			if (charCode.length() > 1 && !charCode.startsWith(PDFRect.unscramble(""))) {

				for (int i = 0; i < charCode.length(); i++) {
					list.add(String.valueOf(charCode.charAt(i)));
				}
			} else
				list.add(charCode);

		}

		String[] result = new String[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) list.get(i);
		}
		return result;

	}

	public EmbeddedFontEncoder(Font font) {
		this.font = font;
		this.isFontProcessorFont = false;
		firstChar = 2;
	}

	/**
	 * Only one octal code is replaced, by the mapped text for "space"; every other code gives back
	 * the original character at index.
	 */
	private String mapSpaceGlyph(String line, int dec, int oct, int index) {
		String charCode = "";
		String glyphName = "";
		switch (oct) {
		case 0470:
			glyphName = "space";
			charCode = getAdoebGlypeMappedText(glyphName);
			break;
		default:
			charCode = String.valueOf(line.charAt(index));
			break;
		}
		return charCode;
	}

	/**
	 * Two fixed codes map to the space and hyphen glyph texts. A code found in standardCodes gives
	 * its glyph text when useGlyphNames is set, otherwise the original character. A code not in
	 * the table with dec from 33 to 255 becomes the bullet text; for example, dec 200 missing from
	 * standardCodes gives bullet. Anything else stays unchanged.
	 */
	private String mapEncodedGlyph(String line, int dec, int oct, int index) {
		String charCode = "";
		String glyphName = "";
		switch (oct) {
		case 0360:
			glyphName = "space";
			charCode = getAdoebGlypeMappedText(glyphName);
			break;
		case 0377:
			glyphName = "hyphen";
			charCode = getAdoebGlypeMappedText(glyphName);
			break;
		default:
			int i = 0;
			for (; i < standardCodes.length; i++) {
				if (standardCodes[i] == oct)
					break;
			}

			if (i < standardCodes.length) {
				if (useGlyphNames) {
					glyphName = glyphNames[i];
					charCode = getAdoebGlypeMappedText(glyphName);
				} else
					charCode = String.valueOf(line.charAt(index));
			} else if (dec > 32 && dec <= 0377) {
				glyphName = "bullet";
				charCode = getAdoebGlypeMappedText(glyphName);
			} else
				charCode = String.valueOf(line.charAt(index));
			break;
		}
		return charCode;
	}

	/**
	 * Returns exactly one entry per input character, and skips the Differences lookup when
	 * useCharMap is set. A name absent from glyphNames leaves the character unchanged. Otherwise
	 * the code at that position, from the table matching fontType (standardCodes for unlisted
	 * types), is passed through octToDec and cast to a char.
	 */
	protected String[] getEncodedTextForEmbSymbolicFont(String text) {

		String[] encodedValues = new String[text.length()];

		for (int i = 0; i < text.length(); i++) {
			int dec = text.charAt(i);
			String charCode = "";
			String glyphName = getGlyphNameFromDifferences(dec);
			if (glyphName != null && !useCharMap) {

				int index = Arrays.asList(glyphNames).indexOf(
						glyphName.substring(1, glyphName.length()));
				if (index == -1) {
					charCode = String.valueOf(text.charAt(i));
					encodedValues[i] = charCode;
					continue;
				}
				switch (fontType) {
				case 1:
					dec = standardCodes[index];
					break;
				case 2:
					dec = expertCodes[index];
					break;
				case 6:
				case 7:
					dec = defaultCodes[index];
					break;

				default:
					dec = standardCodes[index];
					break;
				}
				int oct = octToDec(dec);

				charCode = String.valueOf((char) oct);

			} else {
				charCode = String.valueOf(text.charAt(i));

			}
			encodedValues[i] = charCode;
		}

		return encodedValues;

	}
}

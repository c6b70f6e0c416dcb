/*
 * Turns text into the strings to emit for an embedded font, handling one character at a time.
 * getEncodedTexForEmbFont looks up the character's glyph name in the font's Differences, then
 * picks a resolver by fontType. The result can hold more entries than the input has characters.
 * getEncodedTextForEmbSymbolicFont gives exactly one entry per character, swapping a character
 * whose glyph name is in glyphNames for the code at the same index of a table chosen by fontType.
 * The constructors only record the font source and a descent of 2.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.PageAlignment;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;

class EmbeddedFontTextEncoder extends FontEncodingBase
{

	/**
	 * When set, characters found in the standard encoding are mapped
	 * through their standard glyph names.
	 */
	boolean useStandardGlyphNames = false;

	/**
	 * Each resolved piece becomes one array entry, except multi-character results, which are split
	 * into single characters.
	 */
	@Override
	protected String[] getEncodedTexForEmbFont(String text)
	{
		ArrayList<String> vector = new ArrayList<String> ();
		int decGlyphPosition = 0;
		String glyphText = "";
        int len = text.length ();

		for (int i = 0; i < len; i++)
		{
			decGlyphPosition = text.charAt (i);
			int glyphPosition = decToOctal (decGlyphPosition);

			String gText = getGlyphNameFromDifferences (decGlyphPosition);
			if (gText != null)
			{
				glyphText = new String (gText);
				// Drops the first character of the Differences entry so the rest can be compared
				// with the bare names in glyphNames.
				String text1 = gText.substring (1);
				int j;
				switch (fontType)
				{
					case 1:
						for (j = 0; j < glyphNames.length; j++)
						{
							if (glyphNames[j].equals (text1))
							{
								int stdCode = standardEncodingCodes[j];
								int decStdCode = octToDec (stdCode);
								glyphText = resolveGlyphText (text, decStdCode, stdCode, i);
								break;
							}
						}
						// Reached with j at the table length only when no glyph name matched; if
						// the Adobe mapping is also null, glyphText keeps the raw Differences
						// entry.
						if (j >= glyphNames.length && getAdoebGlypeMappedText (text1) != null)
						{
							glyphText = getAdoebGlypeMappedText (text1);
						}
						break;
					case 2:
					{
						// Scans for the index of the matching name; on no match glyphText stays
						// the raw Differences entry.
						for (j = 0; j < glyphNames.length && !glyphNames[j].equals (text1); j++)
						{
						}
						if (j >= glyphNames.length)
							break;
						int symbolicCode = symbolicCodes[j];
						int decSymbolicCode = octToDec (symbolicCode);
						glyphText = resolveOctalGlyphText (text, decSymbolicCode, symbolicCode, i);
						break;
					}
					default:
						break;
				}
			}
			else
			{
				// Without a Differences entry, fontType 1 and 2 resolve by the character's code;
				// any other type keeps the character unchanged.
				switch (fontType)
				{
					case 1:
						glyphText = resolveGlyphText (text, decGlyphPosition, glyphPosition, i);
						break;
					case 2:
						glyphText = resolveOctalGlyphText (text, decGlyphPosition, glyphPosition, i);
						break;
					default:
						glyphText = String.valueOf (text.charAt (i));
						break;
				}
			}

			// Text of two or more characters is split unless it starts with the prefix from
			// PageAlignment.decodeString, in which case it stays one entry.
			if (glyphText.length () > 1 && !glyphText.startsWith (PageAlignment.decodeString ("")))
			{
				for (int j = 0; j < glyphText.length (); j++)
				{
					vector.add (String.valueOf (glyphText.charAt (j)));
				}
			}
			else
				vector.add (glyphText);
		}

		String SymbolicFontTextItemsEmbedded[] = new String[vector.size ()];
		for (int i = 0; i < SymbolicFontTextItemsEmbedded.length; i++)
		{
			SymbolicFontTextItemsEmbedded[i] = (String)vector.get (i);
		}
		return SymbolicFontTextItemsEmbedded;

	}

	/**
	 * Only code 312 is remapped, to the text for the glyph named space; every other code returns
	 * the input character itself.
	 */
	private String resolveOctalGlyphText(String text, int decGlyphPosition, int glyphPosition, int i)
	{
		String glyphText;
		String gText = "";
		glyphText = "";

		switch (glyphPosition)
		{
			case 312:
				gText = "space";
				glyphText = getAdoebGlypeMappedText (gText);

				break;
			default:

				glyphText = String.valueOf (text.charAt (i));
				break;
		}

		return glyphText;
	}

	/**
	 * Codes 240 and 255 map to space and hyphen. Otherwise a code found in standardEncodingCodes
	 * yields its standard glyph's mapped text when useStandardGlyphNames is set, else the raw
	 * character.
	 */
	private String resolveGlyphText(String text, int decGlyphPosition, int glyphPosition, int i)
	{
		String glyphText;
		String gText;
		glyphText = "";
		gText = "";

		switch (glyphPosition)
		{
			case 240:
				gText = "space";
				glyphText = getAdoebGlypeMappedText (gText);

				break;
			case 255:
				gText = "hyphen";
				glyphText = getAdoebGlypeMappedText (gText);
				break;
			default:

				int stdEncodingCodeIndex = 0;
				while (stdEncodingCodeIndex < standardEncodingCodes.length)
				{
					if (standardEncodingCodes[stdEncodingCodeIndex] == glyphPosition)
					{
						break;
					}
					stdEncodingCodeIndex++;
				}

				if (stdEncodingCodeIndex < standardEncodingCodes.length)
				{
					if (useStandardGlyphNames)
					{
						gText = glyphNames[stdEncodingCodeIndex];
						glyphText = getAdoebGlypeMappedText (gText);
					}
					else
						glyphText = String.valueOf (text.charAt (i));
				}
				else if (decGlyphPosition > 32 && decGlyphPosition <= 255)
				{
					gText = "bullet";
					glyphText = getAdoebGlypeMappedText (gText);
				}
				else
					glyphText = String.valueOf (text.charAt (i));

				break;
		}

		return glyphText;
	}

	public EmbeddedFontTextEncoder(FontFacade fontProcessorFont)
	{
		this.fontProcessorFont = fontProcessorFont;
		// Records which of the two font sources this encoder was built with.
		isFontProcessorFont = true;
		descent = 2;
	}

	public EmbeddedFontTextEncoder(Font font)
	{
		this.font = font;
		isFontProcessorFont = false;
		descent = 2;
	}

	@Override
	protected String[] getEncodedTextForEmbSymbolicFont (String text)
	{
		// map each character through the Differences array to its code in the
		// font's encoding; characters without a known glyph name are kept as they are
		String[] result = new String[text.length ()];
        int len = text.length ();
		for (int index = 0; index < len; index++)
		{
			int code;
			String glyphName = null;

			code = (int)text.charAt (index);
			glyphName = getGlyphNameFromDifferences (code);
			// With unicodeMapEnabled set, the Differences lookup is ignored and the character is
			// passed through.
			if (glyphName != null && !unicodeMapEnabled)
			{
				int stdEncodingCodeIndex;
				stdEncodingCodeIndex = Arrays.asList (glyphNames).indexOf (glyphName.substring (1, glyphName.length ()));
				// indexOf gives -1 when the name, without its first character, is absent from
				// glyphNames.
				if (stdEncodingCodeIndex == -1)
				{
					result[index] = String.valueOf (text.charAt (index));
				}
				else
				{
					switch (fontType)
					{
						case 1:
							code = standardEncodingCodes[stdEncodingCodeIndex];
							break;
						case 2:
							code = symbolicCodes[stdEncodingCodeIndex];
							break;
						// Types 6 and 7 read fontCodes; unrecognised types fall back to the
						// standard encoding codes, as type 1 does.
						case 6:
						case 7:
							code = fontCodes[stdEncodingCodeIndex];
							break;
						default:
							code = standardEncodingCodes[stdEncodingCodeIndex];
							break;
					}
					// Table values are converted with octToDec before becoming the output
					// character.
					code = octToDec (code);
					result[index] = String.valueOf ((char)code);
				}
			}
			else
			{
				result[index] = String.valueOf (text.charAt (index));
			}
		}

		return result;
	}

}

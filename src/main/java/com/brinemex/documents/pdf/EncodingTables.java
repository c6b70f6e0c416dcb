/*
 * Builds, once at class load, two glyph-name tables for the single-byte codes 32 to 255: one from
 * the Mac Roman charset (the A arrays) and one from Windows 1252 (the B arrays). The static block
 * first fills a map from characters to glyph names. It then decodes each byte through the charset
 * and looks the decoded character up in that map. Each table holds a name only once, with the
 * lowest code that yields it, and each code is stored as its octal digits read as a decimal int.
 */
package com.brinemex.documents.pdf;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Glyph names and codes of the Mac Roman (A) and WinAnsi (B) encodings of
 * simple fonts, taken from the Mac Roman and Windows 1252 charsets. The codes are written as octal numbers (101 for 'A'), as in
 * the encoding tables of the PDF reference.
 */
final class EncodingTables
{
	/**
	 * Parallel arrays in ascending code order: glyphNamesA[i] has the code codesA[i], and likewise
	 * for the B pair. A pair is empty if its charset is not supported.
	 */
	static final String[] glyphNamesA;
	static final int[] codesA;
	static final String[] glyphNamesB;
	static final int[] codesB;

	/** glyph names of the characters of the two encodings */
	private static final HashMap names = new HashMap();

	/**
	 * Index i holds the name of the character 32 + i, so inserting or dropping an entry shifts
	 * every later name.
	 */
	private static final String[] NAMES_32_TO_126 = { "space", "exclam", "quotedbl", "numbersign", "dollar",
			"percent", "ampersand", "quotesingle", "parenleft", "parenright", "asterisk", "plus", "comma",
			"hyphen", "period", "slash", "zero", "one", "two", "three", "four", "five", "six", "seven", "eight",
			"nine", "colon", "semicolon", "less", "equal", "greater", "question", "at", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "bracketleft", "backslash", "bracketright", "asciicircum", "underscore", "grave", "a", "b", "c",
			"d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w",
			"x", "y", "z", "braceleft", "bar", "braceright", "asciitilde" };

	/**
	 * Index i names the character 160 + i; entry 0 names the no-break space.
	 */
	private static final String[] NAMES_160_TO_255 = { "space", "exclamdown", "cent", "sterling", "currency",
			"yen", "brokenbar", "section", "dieresis", "copyright", "ordfeminine", "guillemotleft", "logicalnot",
			"hyphen", "registered", "macron", "degree", "plusminus", "twosuperior", "threesuperior", "acute", "mu",
			"paragraph", "periodcentered", "cedilla", "onesuperior", "ordmasculine", "guillemotright", "onequarter",
			"onehalf", "threequarters", "questiondown", "Agrave", "Aacute", "Acircumflex", "Atilde", "Adieresis",
			"Aring", "AE", "Ccedilla", "Egrave", "Eacute", "Ecircumflex", "Edieresis", "Igrave", "Iacute",
			"Icircumflex", "Idieresis", "Eth", "Ntilde", "Ograve", "Oacute", "Ocircumflex", "Otilde", "Odieresis",
			"multiply", "Oslash", "Ugrave", "Uacute", "Ucircumflex", "Udieresis", "Yacute", "Thorn", "germandbls",
			"agrave", "aacute", "acircumflex", "atilde", "adieresis", "aring", "ae", "ccedilla", "egrave", "eacute",
			"ecircumflex", "edieresis", "igrave", "iacute", "icircumflex", "idieresis", "eth", "ntilde", "ograve",
			"oacute", "ocircumflex", "otilde", "odieresis", "divide", "oslash", "ugrave", "uacute", "ucircumflex",
			"udieresis", "yacute", "thorn", "ydieresis" };

	/** characters outside Latin-1 the two encodings hold, with their names */
	private static final Object[][] OTHER_NAMES = { { "\u20AC", "Euro" }, { "\u201A", "quotesinglbase" },
			{ "\u0192", "florin" }, { "\u201E", "quotedblbase" }, { "\u2026", "ellipsis" }, { "\u2020", "dagger" },
			{ "\u2021", "daggerdbl" }, { "\u02C6", "circumflex" }, { "\u2030", "perthousand" },
			{ "\u0160", "Scaron" }, { "\u2039", "guilsinglleft" }, { "\u0152", "OE" }, { "\u017D", "Zcaron" },
			{ "\u2018", "quoteleft" }, { "\u2019", "quoteright" }, { "\u201C", "quotedblleft" },
			{ "\u201D", "quotedblright" }, { "\u2022", "bullet" }, { "\u2013", "endash" }, { "\u2014", "emdash" },
			{ "\u02DC", "tilde" }, { "\u2122", "trademark" }, { "\u0161", "scaron" }, { "\u203A", "guilsinglright" },
			{ "\u0153", "oe" }, { "\u017E", "zcaron" }, { "\u0178", "Ydieresis" }, { "\u2260", "notequal" },
			{ "\u221E", "infinity" }, { "\u2264", "lessequal" }, { "\u2265", "greaterequal" },
			{ "\u2202", "partialdiff" }, { "\u2211", "summation" }, { "\u220F", "product" }, { "\u03C0", "pi" },
			{ "\u222B", "integral" }, { "\u2126", "Omega" }, { "\u03A9", "Omega" }, { "\u0394", "Delta" }, { "\u221A", "radical" }, { "\u2248", "approxequal" },
			{ "\u2206", "Delta" }, { "\u25CA", "lozenge" }, { "\u2044", "fraction" }, { "\uFB01", "fi" },
			{ "\uFB02", "fl" }, { "\u0131", "dotlessi" }, { "\u02D8", "breve" }, { "\u02D9", "dotaccent" },
			{ "\u02DA", "ring" }, { "\u02DD", "hungarumlaut" }, { "\u02DB", "ogonek" }, { "\u02C7", "caron" },
			{ "\u00A0", "space" } };

	/**
	 * Static initializers run in textual order, so the arrays above are already set here. The map
	 * must be complete before table() reads it, and a later put for the same character overwrites
	 * an earlier one.
	 */
	static
	{
		for (int i = 0; i < NAMES_32_TO_126.length; i++)
			names.put(new Character((char) (32 + i)), NAMES_32_TO_126[i]);
		for (int i = 0; i < NAMES_160_TO_255.length; i++)
			names.put(new Character((char) (160 + i)), NAMES_160_TO_255[i]);
		for (int i = 0; i < OTHER_NAMES.length; i++)
			names.put(new Character(((String) OTHER_NAMES[i][0]).charAt(0)), OTHER_NAMES[i][1]);

		ArrayList glyphs = new ArrayList(), codes = new ArrayList();
		table("x-MacRoman", glyphs, codes);
		// the Mac Roman encoding of PDF keeps currency where the Mac charset has the Euro now
		int euro = glyphs.indexOf("Euro");
		if (euro >= 0)
			glyphs.set(euro, "currency");
		glyphNamesA = (String[]) glyphs.toArray(new String[glyphs.size()]);
		codesA = toInts(codes);

		glyphs.clear();
		codes.clear();
		table("Cp1252", glyphs, codes);
		glyphNamesB = (String[]) glyphs.toArray(new String[glyphs.size()]);
		codesB = toInts(codes);
	}

	private EncodingTables()
	{
	}

	/** lists the glyph names of the codes 32 to 255 of an encoding with their octal codes */
	private static void table(String charset, ArrayList glyphs, ArrayList codes)
	{
		// Codes below 32 are never decoded, so control characters get no entry.
		for (int code = 32; code < 256; code++)
		{
			String text;
			try
			{
				// A byte the charset leaves unmapped decodes to the replacement character, which
				// has no name in the map and is skipped below.
				text = new String(new byte[] { (byte) code }, charset);
			}
			catch (UnsupportedEncodingException e)
			{
				// An unsupported charset ends the scan at once, so that encoding's lists stay
				// empty.
				return;
			}
			String name = (String) names.get(new Character(text.charAt(0)));
			// A name already listed at a lower code is not added again. Code 32 gives space, so
			// 160, whose no-break space is also named space, adds nothing. Likewise, of the two
			// characters named Omega or Delta, only the first code reached is kept.
			if (name == null || glyphs.contains(name))
				continue;
			glyphs.add(name);
			// Stores the octal digits as a decimal number: code 65 gives the string 101 and so the
			// int 101.
			codes.add(new Integer(Integer.parseInt(Integer.toOctalString(code))));
		}
	}

	private static int[] toInts(ArrayList list)
	{
		int[] ints = new int[list.size()];
		for (int i = 0; i < ints.length; i++)
			ints[i] = ((Integer) list.get(i)).intValue();
		return ints;
	}
}

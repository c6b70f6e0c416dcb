/*
 * Wraps a Type 1 PFB font, read through T1PFBReader, for use in PDF output. The constructor reads
 * style, name, ascent, descent, bounding box and italic angle from the reader, sets the other
 * metrics to fixed values and builds the font descriptor once. getData turns the codes marked in
 * charCodesUsed into a character range. It fetches widths for that range, adds FontName to the
 * descriptor returned by getFontDescriptor, and embeds a font stream when the embed type is
 * non-zero. Text is measured from the reader's per-code width table in thousandths of an em,
 * scaled by size.
 */
package com.brinemex.documents.pdf.fonts;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.graphics.Size;
import com.brinemex.documents.pdf.PDFArray;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFInteger;
import com.brinemex.documents.pdf.PDFLong;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFStream;
import com.brinemex.documents.pdf.readers.T1PFBReader;
import com.brinemex.documents.word.ThemeFont;
import com.brinemex.xtremefontengine.XFEException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Type 1-PFB Fonts are represent/opened/embedded as this class.
 * 
 */
public class PDFType1PFBFont extends PDFFont {
	private final static String separator = ",";
	/**
	 * Key names for the descriptor entries written by buildFontDescriptor.
	 */
	private final static PDFName flagsKey = new PDFName("Flags");
	private final static PDFName ascentKey = new PDFName("Ascent");
	private final static PDFName descentKey = new PDFName("Descent");
	private final static PDFName capHeightKey = new PDFName("CapHeight");
	private final static PDFName avgWidthKey = new PDFName("AvgWidth");
	private final static PDFName maxWidthKey = new PDFName("MaxWidth");
	private final static PDFName stemHKey = new PDFName("StemH");
	private final static PDFName stemVKey = new PDFName("StemV");
	private final static PDFName italicAngleKey = new PDFName("ItalicAngle");
	private final static PDFName fontBBoxKey = new PDFName("FontBBox");
	final private static String boldSuffix = "Bold";
	final private static String italicSuffix = "Italic";

	/**
	 * Opened by the constructor; it supplies metrics, widths, glyph names and the embedded bytes,
	 * and dispose releases it.
	 */
	T1PFBReader reader;

	@Override
	public int getFirstChar() {
		return firstChar;
	}

	@Override
	public int getLastChar() {
		return lastChar;
	}

	@Override
	public int getUnderlineThickness() {
		// Fixed value, not read from the font.
		return 50;
	}

	@Override
	public int getUnderlinePosition() {
		return 100;
	}

	public PDFDict getFontDescriptor() {
		// Returns a clone of the descriptor built in the constructor; getData adds FontName to the
		// returned object.
		return (PDFDict) fontDescriptor.clone();
	}

	private void buildFontDescriptor() {
		HashMap descriptorMap = new HashMap();

		descriptorMap.put(new PDFName("Type"), new PDFName("FontDescriptor"));
		descriptorMap.put(flagsKey, new PDFInteger(flags));
		descriptorMap.put(fontBBoxKey, fontBBox);
		descriptorMap.put(ascentKey, new PDFInteger(ascent));
		descriptorMap.put(descentKey, new PDFInteger(descent));
		descriptorMap.put(capHeightKey, new PDFInteger(capHeight));
		descriptorMap.put(avgWidthKey, new PDFInteger(avgWidth));
		descriptorMap.put(maxWidthKey, new PDFInteger(maxWidth));
		// StemH and StemV are fixed at 78, not read from the font.
		descriptorMap.put(stemHKey, new PDFInteger(78));
		descriptorMap.put(stemVKey, new PDFInteger(78));
		// Rounded to the nearest integer, e.g. an angle of -12.5 becomes -12.
		descriptorMap.put(italicAngleKey, new PDFInteger(Math.round(italicangle)));
		fontDescriptor = new PDFDict(descriptorMap);
	}

	@Override
	public double getWidth(char c, MeasurementUnit mu) {
		// Widths are in thousandths of an em, so a width of 500 at size 12 gives 500 * 0.001 * 12
		// = 6 points before conversion to mu.
		return CoreUtils.convertFromPoints(mu, getWidth(c) * 0.001f * size);
	}

	@Override
	public double getWidth(String text, MeasurementUnit mu) {
		double textWidth = 0;
		for (int i = 0, len = text.length(); i < len; i++) {
			// Each character is converted on its own and the results summed; an empty string gives
			// 0.
			textWidth += getWidth(text.charAt(i), mu);
		}
		return textWidth;
	}

	@Override
	public int getWidth(String text) {
		int textWidth = 0;
		for (int i = 0, len = text.length(); i < len; i++) {
			textWidth += getWidth(text.charAt(i));
		}
		return textWidth;
	}

	@Override
	public int getWidth(char c) {
		HashMap glyphWidthTable = null;
		// Codes above 255 are not looked up in the reader's table and get a fixed width of 800.
		if (c > 255) {
			try {
				glyphWidthTable = loadGlyphWidthTable();
			} catch (PDFException e) {
				e.printStackTrace();
			}

			return 800;
		}
		// The code must have an entry in the reader's width table, otherwise toString is called on
		// null and throws.
		int width = Short.parseShort(reader.getCharWidthTable()
				.get(new Short((short) c)).toString());
		return width;
	}

	@Override
	public int[] getWidths() {
		return widths;
	}

	private void clearSubsetPrefix() {
		// With an empty prefix, getBaseFontName prepends nothing.
		subsetPrefix = "";
	}

	PDFType1PFBFont(String fontName, int style, int Property, byte embedType,
			boolean overrideEmbeddingRestriction) throws IOException,
			PDFException, XFEException {

		super(fontName, style, Property, embedType, overrideEmbeddingRestriction);
		// All metrics read below come from this reader.
		reader = T1PFBReader.fileReader(fontName, 0L);
		reader.setFontEmbedOverrideRestriction(overrideEmbeddingRestriction);

		type = 1;
		// The style read from the font replaces the style passed to the superclass constructor.
		this.style = reader.getFontStyle();
		name = reader.getFontBaseName();
		ascent = reader.getFontAscent();

		// Average width, cap height, max width and flags are fixed constants, not font metrics.
		avgWidth = 229;

		capHeight = 699;
		descent = reader.getFontDescent();
		flags = 32;
		fontBBox = new PDFArray(reader.getFontBBox());
		italicangle = reader.getItalicAngle();
		maxWidth = 1093;
		// Must run after the fields above are set, because the descriptor takes their current
		// values.
		buildFontDescriptor();
		if (embedType == 2) {

			clearSubsetPrefix();
		}
	}

	/**
	 * To set style (font property). Conflicting style bits of the current
	 * style are cleared first.
	 * 
	 * @param style
	 *            the new style bits
	 */
	@Override
	public void setStyle(int style) {
		// Bits 0x20 and 0x10 exclude each other. For example, with current style 0x20,
		// setStyle(0x16) clears 0x20 and then ORs in 0x16 & ~6 = 0x10, leaving 0x10.
		if ((this.style & 0x20) == 32 && (style & 0x10) == 16) {
			this.style &= ~0x20;
		}
		if ((this.style & 0x10) == 16 && (style & 0x20) == 32) {
			this.style &= ~0x10;
		}
		this.style |= style & ~6;
	}

	/**
	 * Reads a metrics resource from the class path line by line into a map from character token to
	 * width. Lines that start with the marker string or contain no ';' are skipped. Any failure
	 * while opening, reading or parsing is reported as a PDFException.
	 */
	static HashMap loadGlyphWidthTable() throws PDFException {
		HashMap glyphWidthTable = null;
		BufferedReader metrics = null;
		try {
			String resourceLabel = ThemeFont.decodeText("");
			String metricsFileName = Size.decodeString("");
			metrics = new BufferedReader(new InputStreamReader(PDFType1PFBFont.class.
					getClassLoader().getResourceAsStream(metricsFileName)));

			if (metrics == null)
				throw new IOException(ThemeFont.decodeText("")
						+ resourceLabel + Size.decodeString(""));

			glyphWidthTable = new HashMap();

			String line = metrics.readLine();
			StringTokenizer line2 = null;
			while (line != null) {
				if (!line.startsWith(ThemeFont.decodeText("")) && line.indexOf(';') != -1) {
					line2 = new StringTokenizer(line, Size.decodeString(""));
					String character = line2.nextToken().trim();
					String width = line2.nextToken().trim();

					// A width token holding spaces is several hex values stored as an int array,
					// e.g. "1F4 258" becomes {500, 600}; otherwise one hex Integer, e.g. "1F4"
					// becomes 500.
					if (width.indexOf(' ') != -1) {
						StringTokenizer widthTokenizer = new StringTokenizer(
								width);
						int[] widthArray = new int[widthTokenizer.countTokens()];
						for (int i = 0; i < widthArray.length; i++) {
							width = widthTokenizer.nextToken();
							widthArray[i] = Integer.parseInt(width, 16);
						}
						glyphWidthTable.put(character, widthArray);
					} else {
						int widthInt = Integer.parseInt(width, 16);
						glyphWidthTable.put(character, new Integer(widthInt));
					}
				}
				line = metrics.readLine();
			}
		} catch (Exception e) {
			throw new PDFException(ThemeFont.decodeText(""));
		} finally {
			// Closed in finally so the resource is released on both success and failure.
			if (metrics != null) {
				try {
					metrics.close();
				} catch (IOException ioe) {
					// ignore
				}
			}
		}
		return glyphWidthTable;
	}

	/**
	 * Collects the glyph name of each used code in firstChar..lastChar, so computeCharRange must
	 * run first. A failed name lookup is printed and a null entry added. Returns null when
	 * embedType is 0.
	 */
	private PDFStream createEmbeddedStream(byte embedType) {
		byte[] fileData = null;

		List gliphlist = new ArrayList();
		Hashtable CharCodeGroupTable = new Hashtable();
		for (int i = firstChar; i <= lastChar; i++) {
			if (charCodesUsed[i] != 0) {
				String tempStr = null;
				try {
					tempStr = reader.getGlyphNameForCharcode(i);

				} catch (IOException e) {
					e.printStackTrace();
				} catch (XFEException e) {
					e.printStackTrace();
				}
				gliphlist.add(tempStr);
			}
		}
		// One more name is always appended after the glyphs of the used codes.
		gliphlist.add(Size.decodeString(""));

		try {
			fileData = reader.getStreamforEmbedding(true, gliphlist);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XFEException e) {
			e.printStackTrace();
		}

		if (embedType != 0) {

			HashMap fontFileMap = new HashMap();

			// Per the PDF Type 1 font file rules, Length1, Length2 and Length3 give the sizes of
			// the clear-text, encrypted and trailing parts, as reported by the reader.
			fontFileMap.put(new PDFName("Length2"), new PDFLong(
					reader.getEmbedStreamLength2()));
			fontFileMap.put(new PDFName("Length3"), new PDFLong(
					reader.getEmbedStreamLength3()));

			fontFileMap.put(new PDFName("Length"), new PDFLong(
					fileData.length));
			fontFileMap.put(new PDFName("Length1"), new PDFLong(
					reader.getEmbedStreamLength1()));
			// The slice covers the whole array, starting at position 0.
			ByteBuffer bb = (ByteBuffer) (ByteBuffer.wrap(fileData)).limit(fileData.length);

			return new PDFStream(new PDFDict(fontFileMap), bb.slice());
		}
		return null;
	}

	@Override
	public double getHeight() {
		double fontHeight = reader.getFontHeight();
		// A font height of 0 falls back to the size; otherwise e.g. height 1.2 at size 10 gives 12
		// before conversion to pixels.
		double result = (fontHeight == 0) ? size : fontHeight * size;
		return CoreUtils.convertFromPoints(MeasurementUnit.PIXELS, result);
	}

	@Override
	public String getBaseFontName() {
		String baseFontName = name;
		// Only styles 2, 4 and 6 add a suffix; any other style leaves the name as is.
		switch (style) {
		case 2:
			baseFontName += ThemeFont.decodeText("");
			break;
		case 4:
			baseFontName += Size.decodeString("");
			break;
		case 6:
			baseFontName += Size.decodeString("");
			break;
		}
		return subsetPrefix != null ? subsetPrefix + baseFontName
				: baseFontName;
	}

	@Override
	public int getUnitsPerEm() {
		return reader.getUnitsPerEm();
	}

	@Override
	public void getData(HashMap fontDict) throws IOException, PDFException {
		// Runs first so that FirstChar, LastChar, Widths and the embedded glyph list all reflect
		// the codes in use.
		computeCharRange();
		PDFDict fontDescriptor = getFontDescriptor();
		fontDescriptor.getMap().put(new PDFName("FontName"),
				new PDFName(getBaseFontName()));

		fontDict.put(new PDFName("Subtype"), new PDFName("Type1"));
		fontDict.put(new PDFName("BaseFont"), new PDFName(
				getBaseFontName()));
		fontDict.put(new PDFName("FirstChar"), new PDFInteger(
				getFirstChar()));
		fontDict.put(new PDFName("LastChar"), new PDFInteger(
				getLastChar()));
		fontDict.put(new PDFName("Encoding"), new PDFName(
				"WinAnsiEncoding"));
		fontDict.put(new PDFName("FontDescriptor"), fontDescriptor);
		fontDict.put(new PDFName("Widths"),
				new PDFArray(getWidths()));

		// The stream is added only when one was built, that is, when the embed type is non-zero.
		PDFStream stream = createEmbeddedStream(getEmbedType());
		if (null != stream)
			fontDict.put(new PDFName("Rubicon_Embedded"), stream);
	}

	/**
	 * Scans codes 0..255 for the first and last marked as used, e.g. only 65 and 90 used gives the
	 * range 65..90.
	 */
	private void computeCharRange() {
		firstChar = 0;
		while (firstChar < 256 && charCodesUsed[firstChar] == 0) {
			firstChar++;
		}

		lastChar = 255;
		// The firstChar bound stops the backward scan at the first used code.
		while (lastChar >= firstChar && charCodesUsed[lastChar] == 0) {
			lastChar--;
		}

		/**
		 * If no character code is used, firstChar ends up past 255, which is
		 * not a valid char; in that case both firstChar and lastChar are set
		 * to 255.
		 */
		if (firstChar > 255) {
			firstChar = 255;
			lastChar = 255;
		}
		widths = reader.getFontWidths(firstChar, lastChar);
	}

	@Override
	public void dispose() throws IOException {
		// Releases the reader, then deletes the temporary file when the font was loaded through
		// one.
		reader.dispose();
		if (loadedThroughTmpFile && loadedTmpFile != null) {
			loadedTmpFile.delete();
		}
	}
}

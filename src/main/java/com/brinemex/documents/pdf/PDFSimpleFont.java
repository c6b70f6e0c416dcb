/*
 * Gives a simple font whose glyphs are streams in the encoding dictionary, found by glyph name,
 * and turns character codes into glyph bytes, bounds, heights and Unicode text. Glyph names come
 * from getGlyphNameFromDifferences, whose first character is dropped before the lookup. When it
 * finds no name, loadGlyphBytes falls back to built-in standard or symbolic code tables.
 * Decompressed glyph bytes are cached per code in glyphCache2, which getGlyphBBox, getGlyphHeight
 * and loadGlyphBytes share. toUnicode prefers a map parsed once from ToUnicodeStream and otherwise
 * uses the standard encoding table. setEncodingDict must come before any glyph lookup that misses
 * the cache.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.PageAlignment;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.pdf.filters.PDFFilter;

import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class PDFSimpleFont extends FontEncodingBase {
	/**
	 * Built lazily by toUnicode. Keys are Integer codes, and values are Integer or int[] as read
	 * by mapThroughMap.
	 */
	HashMap charCodeToUnicodeMap;
	private float fontSize2;
	private double[] glyphBounds;
	private PDFPage page;
	private PDFDict fontDict;
	private double[] fontMatrix2;
	private PDFDict encodingDict;
	/**
	 * Keyed by the decimal string of a char code. Each value is a list of entries kept in the
	 * order they were added.
	 */
	private HashMap charEntries;
	/**
	 * Keyed by the decimal string of a char code. Whichever glyph method runs first for a code
	 * fills the entry for the other two.
	 */
	private HashMap glyphCache2;
	ByteBuffer ToUnicodeStream;

	/**
	 * Returns {llx, lly, urx, ury} parsed from the first line of the glyph stream, or null when
	 * there is no glyph name or the entry is not a stream. A token matching one marker takes the
	 * two numbers before it, and another marker takes the six before it. The six-number form wins
	 * and uses its last four values. For example, "500 0 10 -20 480 700" with the marker gives
	 * {10, -20, 480, 700}. The two-number form gives a square from 0,0 using its first number for
	 * both sides. With no marker the result is all zeros.
	 */
	float[] getGlyphBBox(int charCode) throws IOException, PDFException {
		byte[] glyphBytes = null;
		Object cachedValue = this.glyphCache2.get(String.valueOf(charCode));
		if (cachedValue != null) {
			glyphBytes = (byte[]) cachedValue;
		} else {
			String glyphName = getGlyphNameFromDifferences(charCode);
			if (glyphName == null)
				return null;
			PDFObject pdfObject = resolveObject(encodingDict.getValue(new PDFName(glyphName.substring(1))));
			if (pdfObject != null && pdfObject instanceof PDFStream) {
				PDFStream glyphStream = (PDFStream) pdfObject;
				PDFFilter.decompress(glyphStream);
				// Absolute get(i) calls leave the buffer's position where it was.
				glyphBytes = new byte[glyphStream.streamBuffer.capacity()];
				for (int i = 0; i < glyphBytes.length; i++) {
					glyphBytes[i] = glyphStream.streamBuffer.get(i);
				}
				glyphCache2.put(String.valueOf(charCode), glyphBytes);
			} else {
				return null;
			}
		}
		// Only the first line is parsed, and the reader is closed right after reading it.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(glyphBytes)));
		String firstLine = reader.readLine();
		reader.close();
		String[] tokens = firstLine.trim().split(TableCell.decodeString(""));
		float[] returnNum2 = null;
		float[] returnNum6 = null;
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i].trim();
			if (token.equals("")) {
				// A marker needs enough numeric tokens before it. A later marker of the same kind
				// overwrites the earlier result.
				float num1 = (Float.parseFloat(tokens[i - 1]));
				float num2 = (Float.parseFloat(tokens[i - 2]));
				returnNum2 = new float[] { num2, num1 };
			} else if (token.equals("")) {
				float num1 = (Float.parseFloat(tokens[i - 1]));
				float num2 = (Float.parseFloat(tokens[i - 2]));
				float num3 = (Float.parseFloat(tokens[i - 3]));
				float num4 = (Float.parseFloat(tokens[i - 4]));
				float num5 = (Float.parseFloat(tokens[i - 5]));
				float num6 = (Float.parseFloat(tokens[i - 6]));
				returnNum6 = new float[] { num6, num5, num4, num3, num2, num1 };
			}
		}
		float llx = 0, lly = 0, urx = 0, ury = 0;

		if (returnNum6 != null) {
			llx = returnNum6[2];
			lly = returnNum6[3];
			urx = returnNum6[4];
			ury = returnNum6[5];
		} else if (returnNum2 != null) {
			llx = 0;
			lly = 0;
			urx = returnNum2[0];
			ury = returnNum2[0];
		}
		float glyphBBox[] = { llx, lly, urx, ury };
		return glyphBBox;
	}

	private PDFObject resolveObject(PDFObject pdfObject) throws IOException, PDFException {
		return page.originDoc.reader.resolveReference(pdfObject);
	}

	void setGlyphBounds(double[] bbox) {
		this.glyphBounds = bbox;
	}

	PDFDict getEncodingDict() {
		return encodingDict;
	}

	@Override
	protected String[] getEncodedTexForEmbFont(String s) {
		return null;
	}

	/**
	 * Appends to the list for that code, creating the map and the list as needed. Duplicates are
	 * kept, each in its own index slot.
	 */
	void addCharEntry(int charNum, Object elementObject) {
		if (charEntries == null) {
			charEntries = new HashMap();
		}
		String key = String.valueOf(charNum);
		Object listObj = charEntries.get(key);
		if (listObj != null) {
			ArrayList list = (ArrayList) listObj;
			list.add(elementObject);
		} else {
			ArrayList list = new ArrayList();
			list.add(elementObject);
			charEntries.put(key, list);
		}
	}

	/**
	 * Uses the same cache and name lookup as getGlyphBBox, but takes tokens 3 to 6 of the first
	 * line as two corner points. It returns 0 when no glyph stream is found.
	 */
	float getGlyphHeight(int charCode) throws IOException, PDFException {
		byte[] glyphBytes = null;
		Object cachedValue = this.glyphCache2.get(String.valueOf(charCode));
		if (cachedValue != null) {
			glyphBytes = (byte[]) cachedValue;
		} else {
			String glyphName = getGlyphNameFromDifferences(charCode);

			if (glyphName == null)
				return 0;
			PDFObject pdfObject = resolveObject(encodingDict.getValue(new PDFName(glyphName.substring(1))));
			if (pdfObject != null && pdfObject instanceof PDFStream) {
				PDFStream glyphStream = (PDFStream) pdfObject;
				PDFFilter.decompress(glyphStream);
				glyphBytes = new byte[glyphStream.streamBuffer.capacity()];
				for (int i = 0; i < glyphBytes.length; i++) {
					glyphBytes[i] = glyphStream.streamBuffer.get(i);
				}
				glyphCache2.put(String.valueOf(charCode), glyphBytes);
			} else {
				return 0;
			}
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(glyphBytes)));
		String firstLine = reader.readLine();
		reader.close();
		String[] tokens = firstLine.split(PageAlignment.decodeString(""));
		float x0 = Float.parseFloat(tokens[2]);
		float y0 = Float.parseFloat(tokens[3]);
		float x1 = Float.parseFloat(tokens[4]);
		float y1 = Float.parseFloat(tokens[5]);
		// The bounds of a path through the two points have height |y1 - y0|.
		GeneralPath charPath = new GeneralPath();
		charPath.moveTo(x0, y0);
		charPath.lineTo(x1, y1);
		charPath.closePath();
		float glyphHeight = (float) charPath.getBounds2D().getHeight();
		// The cap uses the inherited fontSize, not fontSize2. For example, y0 -20 and y1 700 give
		// 720, which becomes 12 when fontSize is 12.
		if (glyphHeight > fontSize)
			return (float) fontSize;
		else
			return glyphHeight;
	}

	double[] getGlyphBounds() {
		return glyphBounds;
	}

	void setFontMatrix(double[] fontMatrix) {
		this.fontMatrix2 = fontMatrix;
	}

	/**
	 * The cache is created here so the glyph methods need no null check. charEntries is created
	 * lazily instead.
	 */
	public PDFSimpleFont(PDFPage page) {
		this.font = null;
		this.isFontProcessorFont = false;
		this.page = page;
		glyphCache2 = new HashMap();
		// default descent
		descent = 3;
	}

	/**
	 * Returns cached bytes when present. Otherwise it looks up and caches the glyph stream,
	 * returning null when no name is found or the entry is not a stream. A name from
	 * lookupGlyphName is used whole, with no first character dropped.
	 */
	byte[] loadGlyphBytes(int charCode) throws IOException, PDFException {
		Object cachedVal = this.glyphCache2.get(String.valueOf(charCode));
		PDFObject pdfObject;
		if (cachedVal != null) {
			return (byte[]) cachedVal;
		} else {
			String glyphName = getGlyphNameFromDifferences(charCode);
			if (glyphName == null) {
				// Special case - Standard Symbolic font
				glyphName = lookupGlyphName(charCode);
				if (glyphName == null)
					return null;
				else
					pdfObject = resolveObject(encodingDict.getValue(new PDFName(glyphName)));
			} else {
				pdfObject = resolveObject(encodingDict.getValue(new PDFName(glyphName.substring(1))));
			}
			if (pdfObject != null && pdfObject instanceof PDFStream) {
				PDFStream glyphStream = (PDFStream) pdfObject;
				PDFFilter.decompress(glyphStream);
				byte[] glyphBytes = new byte[glyphStream.streamBuffer.capacity()];
				for (int i = 0; i < glyphBytes.length; i++) {
					glyphBytes[i] = glyphStream.streamBuffer.get(i);
				}
				this.glyphCache2.put(String.valueOf(charCode), glyphBytes);
				return glyphBytes;
			}
		}
		return null;
	}

	void setEncodingDict(PDFDict encDict) {
		encodingDict = encDict;
	}

	/**
	 * The cache and the char entries are cleared before the superclass releases its own state.
	 */
	@Override
	protected void dispose() throws IOException {
		// Clear the glyph cache
		if (this.glyphCache2 != null)
			this.glyphCache2.clear();
		// Clear char entries
		if (charEntries != null)
			charEntries.clear();
		super.dispose();
	}

	/**
	 * The map is only created when ToUnicodeStream is set. Without it the map stays null, and
	 * every call repeats this check and then uses the fallback.
	 */
	String toUnicode(String str) throws PDFException {
		// Build unicode map if it is already not built
		if (this.charCodeToUnicodeMap == null) {
			CMapParser parser = new CMapParser();
			if (this.ToUnicodeStream != null) {
				if (this.charCodeToUnicodeMap == null) {
					this.charCodeToUnicodeMap = new HashMap();
				}
				parser.parseCMapBuffer(ToUnicodeStream, charCodeToUnicodeMap);
			}
		}
		// If Unicode Map exists, use that
		if (this.charCodeToUnicodeMap != null && !this.charCodeToUnicodeMap.isEmpty())
			return mapThroughMap(this.charCodeToUnicodeMap, str);
		StringBuffer unicodeStr = new StringBuffer();
		int glyphIndex;
		String glyphName;
		for (int j = 0; j < str.length(); j++) {
			int charCode = str.charAt(j);
			glyphName = getGlyphNameFromDifferences(charCode);
			// Each glyph name is found in glyphNames, and the standardEncodingCodes entry at that
			// index is read as octal digits. For example, 101 parses as octal to 65, giving 'A'.
			// Characters with no name or no match are kept unchanged.
			glyphIndex = glyphName == null ? -1 : Arrays.asList(glyphNames).indexOf(glyphName.substring(1));
			if (glyphIndex != -1) {
				int code = standardEncodingCodes[glyphIndex];
				int codeInDec = Integer.parseInt(String.valueOf(code), 8);
				unicodeStr.append((char) codeInDec);
			} else {
				unicodeStr.append(str.charAt(j));
			}
		}
		return unicodeStr.toString();
	}

	void setFontSize(float fontSize) {
		this.fontSize2 = fontSize;
	}

	float getFontSize2() {
		return fontSize2;
	}

	/**
	 * With a six-element matrix, each value is written followed by a separator. Otherwise a fixed
	 * default string is used. The bytes use the platform default charset.
	 */
	byte[] getMatrixBytes() {
		String fontMatrixStr = "";
		if ((this.fontMatrix2 != null) && (this.fontMatrix2.length == 6)) {
			for (int i = 0; i < this.fontMatrix2.length; i++) {
				String matrixVal = String.valueOf(this.fontMatrix2[i]);
				fontMatrixStr += matrixVal + TableCell.decodeString("");
			}
			fontMatrixStr += "";
		} else {
			fontMatrixStr = PageAlignment.decodeString("");
		}
		byte[] byteArr = fontMatrixStr.getBytes();
		return byteArr;
	}

	/**
	 * Returns the stored array itself when it has six elements. Otherwise it returns a new
	 * identity matrix on each call.
	 */
	double[] getFontMatrix() {
		if ((fontMatrix2 != null) && (fontMatrix2.length == 6)) {
			return this.fontMatrix2;
		} else {
			double[] defaultFontMatrix = new double[] { 1.0, 0.0, 0.0, 1.0, 0.0, 0.0 };
			return defaultFontMatrix;
		}
	}

	/**
	 * Returns null when there are no entries, the code is unknown, or the index is out of range.
	 * The index counts entries in the order addCharEntry added them.
	 */
	Object getCharEntry(int charCode, int index) {
		if (charEntries == null)
			return null;
		String key = String.valueOf(charCode);
		Object listObj = charEntries.get(key);
		if (listObj == null)
			return null;
		ArrayList list = (ArrayList) listObj;
		if (index < 0 || index >= list.size())
			return null;
		return list.get(index);
	}

	PDFDict getFontDict() {
		return this.fontDict;
	}

	/**
	 * Compares the decToOctal form of the code with the case labels and the tables, and takes
	 * glyphNames at the matching index. Font type 1 checks two direct cases and then
	 * standardEncodingCodes. Type 2 checks one direct case and then symbolicCodes. Any other type
	 * gives null.
	 */
	private String lookupGlyphName(int charCode) {
		String glyphName = null;
		int charCodeInOctal = decToOctal(charCode);
		// Some codes are mapped directly before the table lookup
		switch (this.fontType) {
		case 1:
			switch (charCodeInOctal) {
			case 240:
				glyphName = "space";
				break;
			case 255:
				glyphName = "hyphen";
				break;
			default:
				int breakVar = 0;
				for (breakVar = 0; breakVar < FontEncodingBase.standardEncodingCodes.length; breakVar++) {
					if (FontEncodingBase.standardEncodingCodes[breakVar] == charCodeInOctal)
						break;
				}
				if (breakVar < FontEncodingBase.standardEncodingCodes.length)
					glyphName = glyphNames[breakVar];
				else {
					// This test uses the decimal code, not the octal form. So an unmatched code
					// from 33 to 255 becomes "bullet", while codes of 32 or less give null.
					if ((charCode > 32) && ((charCode <= 255))) {
						// return "bullet" glyph
						glyphName = "bullet";
					}
				}
			}
			break;

		case 2:
			switch (charCodeInOctal) {
			// Special case
			case 312:
				glyphName = "space";
				break;
			default:
				int breakVar = 0;
				for (breakVar = 0; breakVar < FontEncodingBase.symbolicCodes.length; breakVar++) {
					if (FontEncodingBase.symbolicCodes[breakVar] == charCodeInOctal)
						break;
				}
				if (breakVar < FontEncodingBase.symbolicCodes.length)
					glyphName = glyphNames[breakVar];
			}
			break;
		}
		return glyphName;
	}

	void setFontDict(PDFDict fontDict) {
		this.fontDict = fontDict;
	}

	private String mapThroughMap(HashMap unicodeMap, String str) {
		// Each char code is looked up in unicodeMap; unmapped codes are
		// kept as they are and zero codes are skipped.
		StringBuffer unicodeStr = new StringBuffer();
		int num = 0;
		int unicodeVal = 0;
		Object value = null;
		for (int i = 0; i < str.length(); i++) {
			num = str.charAt(i);
			if (num != 0) {
				value = unicodeMap.get(new Integer(num));
				if (value != null) {
					// An Integer value adds one char. Any other value is cast to int[] and adds
					// one char per element, so {0x66, 0x69} adds "fi".
					if (value instanceof Integer) {
						unicodeVal = ((Integer) value).intValue();
						unicodeStr.append((char) unicodeVal);
					} else {
						int[] intArr = (int[]) value;
						for (int ind = 0; ind < intArr.length; ind++) {
							unicodeStr.append((char) intArr[ind]);
						}
					}
				} else {
					unicodeStr.append(str.charAt(i));
				}
			}
		}
		return unicodeStr.toString();
	}
}

/*
 * Builds the PDF objects for a composite font addressed by character codes: a Type0 font
 * dictionary, its descendant CIDFont dictionary with a widths array, an optional embedded font
 * stream and a ToUnicode CMap stream. updateGlyphList(String) records each emitted code in codeMap
 * as {code, width, unicode}, and getData later merges entries recovered from a stored ToUnicode
 * stream and descendant widths. getDescendantDict sorts codeMap into glyphEntries, which
 * prepareWidths and getToUnicodeCMAP both read, so it has to run before either of them. The CMap
 * parser reads text line by line, sends counted blocks of single-code and range mappings into a
 * HashMap keyed by Integer, and follows references to CMap resources on the classpath.
 */
package com.brinemex.documents.pdf.fonts;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.enums.FontStyle;
import com.brinemex.documents.pdf.PDF;
import com.brinemex.documents.pdf.PDFArray;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFInteger;
import com.brinemex.documents.pdf.PDFLong;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFNull;
import com.brinemex.documents.pdf.PDFStream;
import com.brinemex.documents.pdf.PDFString;
import com.brinemex.xtremefontengine.XFEException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class PDFCIDType0Font extends PDFType1PFBFont {

    /**
     * Set only by updateGlyphList(PDFStream, PDFDict) together with descendantDict; getData
     * reparses them only when both are non-null.
     */
    private PDFStream toUnicodeStream;

	/**
	 * codeMap's int[] values sorted by code, rebuilt on every computeCharRange call; it stays null
	 * until getDescendantDict runs, and getToUnicodeCMAP and prepareWidths dereference it.
	 */
	private Object[] glyphEntries;
	/**
	 * Keyed by PDFInteger of the character code, valued by int[]{code, width, unicode}; both
	 * writers check for the key first, so the first entry stored for a code is kept.
	 */
	private Hashtable codeMap;
	private PDFDict descendantDict;

	@Override
	public void dispose() throws IOException {
		super.dispose();
	}

	/**
	 * Sorts by element 0 of each entry, so codes 7, 3, 5 become 3, 5, 7; the comparator compares
	 * rather than subtracts, so large codes cannot overflow the result.
	 */
	private void computeCharRange() {

		glyphEntries = codeMap.values().toArray();

		Arrays.sort(glyphEntries, new Comparator() {

			@Override
			public int compare(Object arg0, Object arg1) {

				int code0 = ((int[]) arg0)[0];
				int code1 = ((int[]) arg1)[0];

				return (code0 < code1) ? -1 : (code0 == code1) ? 0 : 1;
			}
		});
	}

	/**
	 * array() throws on a read-only buffer, so only a writable array-backed buffer is used
	 * directly; otherwise bytes 0 to capacity are copied with absolute gets, which ignore position
	 * and limit and leave the buffer's position untouched.
	 */
	private void parseCMapBuffer(HashMap hMap, ByteBuffer data)
	throws PDFException {
		byte[] byteArr = null;

		if (data.hasArray() && !data.isReadOnly()) {
			byteArr = data.array();
		} else {
			byteArr = new byte[data.capacity()];

			for (int i = 0; i < data.capacity(); i++)
				byteArr[i] = data.get(i);
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(byteArr);

		parseCMapStream(bais, hMap);
	}

	/**
	 * A null stream returns with the map unchanged; the text is decoded with the platform default
	 * charset.
	 */
	private void parseCMapStream(InputStream cMapStream, HashMap hMap)
	throws PDFException {

		if (cMapStream == null)
			return ;

		BufferedReader buffRd = new BufferedReader(new InputStreamReader(cMapStream));

		try {

			String curLine = buffRd.readLine();

			StringTokenizer sTizer = null;

			// Holds the number of mapping lines announced by the current block header.
			int count = 0;

			for (; curLine != null; curLine = buffRd.readLine()) {

				// Lines without this prefix are tested for block headers; lines with it are
				// examined only for a reference to another CMap.
				if (!curLine.startsWith(FontStyle.decodeString(""))) {

					// If any of these three markers is present the line opens a range block,
					// parsed as three tokens per line.
					if (curLine.indexOf(FontStyle.decodeString("")) == -1
							&& curLine.indexOf(FontStyle.decodeString("")) == -1
							&& curLine.indexOf(FontStyle.decodeString("")) == -1) {

						// If any of these three markers is present the line opens a single-mapping
						// block, parsed as two tokens per line.
						if (curLine.indexOf(FontStyle.decodeString("")) == -1
								&& curLine.indexOf(FontStyle.decodeString("")) == -1
								&& curLine.indexOf(FontStyle.decodeString("")) == -1) {

							if (curLine.indexOf(FontStyle.decodeString("")) != -1) {
							}

						} else {

							// the first token gives the number of mapping lines that follow
							sTizer = new StringTokenizer(curLine);
							// A header whose first token is not an integer throws here; the outer
							// catch then clears the map.
							count = Integer.parseInt(sTizer.nextToken());

							for (int i = 0; i < count; i++) {
								curLine = buffRd.readLine();

								if (curLine == null) { // eof
									// This exception is also caught by the outer handler, which
									// clears the map and throws its own PDFException instead.
									throw new PDFException(ExceptionMessages.getString(FontStyle.decodeString("")));
								}

								// Skipped lines raise count, so they do not use up one of the
								// announced mappings: with count 2 and one skipped line between,
								// three lines are read.
								if (!curLine.startsWith(FontStyle.decodeString(""))) {

									// Text from the marker onward is cut off before tokenizing.
									int firstBrack = curLine.indexOf(FontStyle.decodeString(""));

									if (firstBrack != -1) {
										curLine = curLine.substring(0, firstBrack);
									}

									// Bracketed values written with no spaces between them are
									// split apart so the line yields the expected two tokens.
									curLine = splitAroundAngleBrackets(curLine, 2);

									parseCidCharLine(curLine, hMap);
								} else {
									count++;
								}
							}
						}

					} else {

						// the first token gives the number of mapping lines that follow
						sTizer = new StringTokenizer(curLine);
						count = Integer.parseInt(sTizer.nextToken());

						for (int i = 0; i < count; i++) {
							curLine = buffRd.readLine();

							if (curLine == null) { // eof
								throw new PDFException(ExceptionMessages.getString(FontStyle.decodeString("")));
							}

							if (!curLine.startsWith(FontStyle.decodeString(""))) {

								int firstBrack = curLine.indexOf(FontStyle.decodeString(""));

								if (firstBrack != -1) {
									curLine = curLine.substring(0, firstBrack);
								}

								// Same separation as for single mappings, but a range line needs
								// three tokens: start, end and destination.
								curLine = splitAroundAngleBrackets(curLine, 3);

								parseCidRangeLine(curLine, hMap);
							} else {
								count++;
							}
						}
					}

				} else if (curLine.indexOf(FontStyle.decodeString("")) != -1
						&& curLine.indexOf(FontStyle.decodeString("")) != -1) {

					sTizer = new StringTokenizer(curLine);

					// Only a three-token line is used; its third token names the CMap resource to
					// load.
					if (sTizer.countTokens() == 3) {
						sTizer.nextToken();
						sTizer.nextToken();

						String cmapName = sTizer.nextToken();

						// A delimited name loses its first and last characters.
						if (cmapName.startsWith(FontStyle.decodeString("")))
							cmapName = cmapName.substring(1, cmapName.length() - 1);

						// The referenced CMap is parsed recursively into the same map, so its
						// mappings merge with those already read.
						loadCMapResource(cmapName, hMap);
					}
				}
			}

		} catch (Exception ex) {
			// Every mapping parsed so far, including those from nested resources, is discarded
			// before the error is reported.
			hMap.clear();
			throw new PDFException(ExceptionMessages.getString(FontStyle.decodeString("")));
		}
	}

	/**
	 * Looks the name up under a fixed package directory through PDF's class loader; a missing
	 * resource raises a PDFException carrying the name, PDFExceptions pass through unchanged,
	 * other exceptions are wrapped, and the stream is closed in finally with close errors ignored.
	 */
	private void loadCMapResource(String cmapName, HashMap hMap) throws PDFException {

		InputStream cMapStream = null;

		try {

			String resDir = "com/brinemex/documents/pdf/cmaps/";

			cMapStream = PDF.class.getClassLoader().getResourceAsStream(resDir + cmapName);

			if (cMapStream == null) // if resource not found
				throw new PDFException(ExceptionMessages.getString(FontStyle.decodeString(""))
						+ FontStyle.decodeString("") + cmapName);

			parseCMapStream(cMapStream, hMap);

		} catch (PDFException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PDFException(ExceptionMessages.getString(FontStyle.decodeString("")));
		} finally {
			try {
				if (cMapStream != null)
					cMapStream.close();
			} catch (IOException ioEx) {
				/* ignored */}
		}
	}

	/**
	 * Prefixes the hex digits according to how many there are; 65 gives "41", which takes the
	 * two-digit branch, and four or more digits, including the eight digits of a negative code,
	 * come back unchanged.
	 */
	private String formatHexCode(int glyphCode) {

		String hexCharCode = Integer.toHexString(glyphCode);

		switch (hexCharCode.length()) {
			case 0:
				hexCharCode = "";
				break;
			case 1:
				hexCharCode = FontStyle.decodeString("") + hexCharCode;
				break;
			case 2:
				hexCharCode = FontStyle.decodeString("") + hexCharCode;
				break;
			case 3:
				hexCharCode = "" + hexCharCode;
				break;
			default:
				break;
		}

		return hexCharCode;
	}

	/**
	 * Package-private; embedType is 0 for a font that is not embedded, and codeMap starts empty.
	 */
	PDFCIDType0Font(
			String baseName,
			int firstCode,
			int lastCode,
			byte embedType, // 0 if not embedded
			boolean flagFixedPitch) throws IOException, PDFException,
			XFEException {

		super(baseName, firstCode, lastCode, embedType, flagFixedPitch);

		type = 4;
		codeMap = new Hashtable();
	}

	/**
	 * Returns null when there are no entries, so getData then omits ToUnicode; the header carries
	 * the first and last codes of the sorted glyphEntries.
	 */
	public synchronized PDFStream getToUnicodeCMAP() {

		if (glyphEntries.length == 0)
			return null;

		StringBuffer toUnicodeBuff = new StringBuffer(
				FontStyle.decodeString("")
						+ formatHexCodeFixed(((int[]) glyphEntries[0])[0])
						+ formatHexCodeFixed(((int[]) glyphEntries[glyphEntries.length - 1])[0])
						+ FontStyle.decodeString("")
						+ FontStyle.decodeString(""));

		int i, j;

		// j counts the entries left in the current block; when it reaches zero the previous block
		// is closed and a new header with its size is written, so 250 entries give blocks of 100,
		// 100 and 50.
		for (i = 0, j = 0; i < glyphEntries.length; i++) {

			if (j == 0) {

				if (i != 0)
					toUnicodeBuff.append(FontStyle.decodeString(""));

				// at most 100 entries per block
				j = Math.min(100, glyphEntries.length - i);

				toUnicodeBuff.append(j).append(FontStyle.decodeString(""));
			}

			j--;

			int[] glCodeEntry = (int[]) glyphEntries[i];
			String unicode = formatHexCodeFixed(glCodeEntry[0]);

			// Each code is written twice, as a one-code range, followed by the unicode value from
			// element 2.
			toUnicodeBuff.append(unicode).append(unicode).append(
					formatHexCodeFixed(glCodeEntry[2])).append(FontStyle.decodeString(""));
		}

		toUnicodeBuff.append(FontStyle.decodeString(""));

		// Encoded with the platform default charset.
		byte[] bArr = toUnicodeBuff.toString().getBytes();

		// The stream dictionary starts empty.
		PDFStream pdfCMapStream = new PDFStream(
				new PDFDict(new HashMap()), ByteBuffer.wrap(bArr));

		return pdfCMapStream;
	}

	/**
	 * Calls computeCharRange first, which refreshes glyphEntries from codeMap for prepareWidths
	 * here and for a later getToUnicodeCMAP; the result is never null.
	 */
	public synchronized PDFDict getDescendantDict() {

		computeCharRange();

		// ----------------------------------------------------------------------------------------

		HashMap m = new HashMap();

		m.put(new PDFName("Type"), new PDFName("Font"));
		m.put(new PDFName("Subtype"), new PDFName("CIDFontType1"));
		m.put(new PDFName("BaseFont"), new PDFName(getBaseFontName()));

		m.put(new PDFName(""), new PDFName(FontStyle.decodeString("")));

		HashMap cMapInfo = new HashMap();

		cMapInfo.put(new PDFName(FontStyle.decodeString("")), PDFInteger.DUMMY);
		cMapInfo.put(new PDFName(FontStyle.decodeString("")), new PDFString(FontStyle.decodeString("")));
		cMapInfo.put(new PDFName(FontStyle.decodeString("")), new PDFString(FontStyle.decodeString("")));

		m.put(new PDFName("CIDSystemInfo"), new PDFDict(cMapInfo));

		// The value 1000 matches the width that prepareWidths leaves out of the widths array.
		m.put(new PDFName(""), new PDFInteger(1000));

		// ----------------------------------------------------------------------------------------

		ArrayList arrList = prepareWidths();

		// Present only when at least one glyph has a width other than 1000.
		if (arrList.size() != 0) // if a widths array is created successfully
			m.put(new PDFName(""), new PDFArray(arrList));

		// ----------------------------------------------------------------------------------------

		PDFDict cidDict = new PDFDict(m);

		return cidDict;

	}

	/**
	 * Returns null for embedType 0 before any file is opened; otherwise reads the font file into
	 * memory and wraps it with the length entries.
	 */
	public PDFStream createStream(byte embedType) throws IOException, PDFException {

		if (embedType == 0) // if don't embed
			return null;

		ArrayList list = new ArrayList();
		list.add("");
		list.add(FontStyle.decodeString(""));

		System.out.println(codeMap);

		byte[] bArr = null;
		try {

			// keeps the XFEException handler below legal for the compiler
			if (false) {
				throw (XFEException) null;
			}

			FileInputStream fis = new FileInputStream(FontStyle.decodeString(""));

			// The buffer is sized from available() and filled by a single read call.
			bArr = new byte[fis.available()];

			fis.read(bArr);

		} catch (XFEException xfeEx) {
			xfeEx.printStackTrace();
		}

		if (embedType != 0) {

			HashMap m = new HashMap();

			// Length1 to Length3 come from the inherited reader, while Length is the byte count
			// actually read.
			m.put(new PDFName("Length2"), new PDFLong(reader
					.getEmbedStreamLength2()));
			m.put(new PDFName("Length3"), new PDFLong(reader
					.getEmbedStreamLength3()));

			m.put(new PDFName("Length"), new PDFLong(bArr.length));
			m.put(new PDFName("Length1"), new PDFLong(reader
					.getEmbedStreamLength1()));

			// With limit equal to the length, slice covers the whole array and starts at position
			// 0.
			ByteBuffer byteBuff = (ByteBuffer) ByteBuffer.wrap(bArr).limit(
					bArr.length);

			byteBuff = byteBuff.slice();

			PDFStream pdfStream = new PDFStream(new PDFDict(m), byteBuff);

			return pdfStream;

		} else {
			return null;
		}
	}

	/**
	 * Splits a hex string into four-digit groups: "00410042" gives "0041" and "0042". The input
	 * must have at least four characters or the first substring throws; callers pass only strings
	 * longer than four.
	 */
	private static ArrayList splitHexChunks(String unicodeTuple) {

		ArrayList hexArr = new ArrayList();

		int s = 0, f = 4;
		String chunk = "";

		do {
			chunk = unicodeTuple.substring(s, f);
			hexArr.add(chunk);
			s += 4;
			f += 4;

		} while (s < unicodeTuple.length() && f <= unicodeTuple.length());

		// Handles a remainder shorter than four characters left after the whole groups.
		if (s < unicodeTuple.length()) {

			chunk = unicodeTuple.substring(s);

			if (chunk.length() < 4) { // pad the last chunk

				int x = 4 - chunk.length();

				for (int i = 0; i < x; i++)
					chunk += "";
			}

			hexArr.add(chunk);
		}

		return hexArr;
	}

	/**
	 * Stores both objects without parsing them; getData parses them when it next builds the font
	 * dictionary.
	 */
	@Override
	public synchronized void updateGlyphList(PDFStream toUniCodeStream, PDFDict descendantFontDict) {
		toUnicodeStream = toUniCodeStream;
		descendantDict = descendantFontDict;
	}

	/**
	 * Fills the Type0 font dictionary; a stored ToUnicode stream and descendant dictionary are
	 * merged into codeMap first, so the descendant dictionary, widths and ToUnicode CMap built
	 * afterwards cover both sources.
	 */
	@Override
	public void getData(HashMap hm) throws IOException, PDFException {

		// ----------------------------------------------------------------------------------------

		hm.put(new PDFName("Subtype"), new PDFName("Type0"));
		hm.put(new PDFName("BaseFont"), new PDFName(getBaseFontName()));

		hm.put(new PDFName("Encoding"), new PDFName(FontStyle.decodeString("")));

		if (toUnicodeStream != null && descendantDict != null) {

			HashMap unicodeHMap = new HashMap();

			parseCMapBuffer(unicodeHMap, toUnicodeStream.getBuffer());

			PDFArray widths = (PDFArray) descendantDict.getMap().get(
					new PDFName(""));

			if (widths != null) {

				int i = 0;

				// The widths array alternates a start code and an array of widths for consecutive
				// codes, so i advances by two per pair: 3 followed by [500 600] gives code 3 width
				// 500 and code 4 width 600.
				while (i < widths.getList().size()) {

					PDFInteger key = (PDFInteger) widths.getList().get(i);

					int nHWidth = key.getInt();

					i++;

					PDFArray arrList = (PDFArray) widths.getList().get(i);
					i++;

					int[] unitWArr = new int[arrList.getList().size()];

					for (int j = 0; j < unitWArr.length; nHWidth++, j++) {

						unitWArr[j] = ((PDFInteger) arrList.getList().get(j)).getInt();

						key = new PDFInteger(nHWidth);

						// Codes already in codeMap keep their entries, so codes recorded by
						// updateGlyphList(String) win over merged ones.
						int[] value = (int[]) codeMap.get(key);

						if (value == null) {

							// Each merged code needs a single-value entry in the parsed ToUnicode
							// map, since the value is cast to Integer and unboxed.
							int unicodeValue = ((Integer) unicodeHMap.get(new Integer(nHWidth))).intValue();

							codeMap.put(key, new int[] { nHWidth, unitWArr[j], unicodeValue });
						}

					}
				}
			}
		}

		// This local shadows the field, so the freshly built dictionary, not the stored one, is
		// written out.
		PDFDict descendantDict = getDescendantDict();

		if (descendantDict != null) {

			hm.put(new PDFName("DescendantFonts"), descendantDict);

			PDFStream ttfFileStream = createStream(getEmbedType());

			if (ttfFileStream != null) { // embedded
				// In both branches the descriptor's FontName is set to the base font name; only
				// the embedded branch also attaches the font stream.
				PDFDict descriptorDict = getFontDescriptor();

				descriptorDict.getMap().put(
						new PDFName("FontName"),
						new PDFName(getBaseFontName()));

				(descendantDict.getMap()).put(new PDFName("Rubicon_Embedded"), ttfFileStream);
				(descendantDict.getMap()).put(new PDFName("FontDescriptor"), descriptorDict);
			} else {
				PDFDict descriptorDict = getFontDescriptor();

				PDFName fontName = new PDFName(getBaseFontName());
				descriptorDict.getMap().put(
						new PDFName("FontName"), fontName);
				(descendantDict.getMap()).put(new PDFName("FontDescriptor"), descriptorDict);

			}
		}

		// Runs after getDescendantDict so glyphEntries reflects the merged codeMap.
		PDFStream toUnicodeCMAP = getToUnicodeCMAP();

		if (toUnicodeCMAP != null)
			hm.put(new PDFName("ToUnicode"), toUnicodeCMAP);

	}

	/**
	 * Reads a source code and a destination; delimited tokens lose their first and last characters
	 * and parse as hex, others parse as decimal, and any failure becomes a PDFException.
	 */
	private void parseCidCharLine(String theLine, HashMap hMap)
	throws PDFException {

		try {
			int s;

			StringTokenizer sTizer = new StringTokenizer(theLine);

			s = 0;

			String firstArg = sTizer.nextToken();

			if (firstArg.startsWith(FontStyle.decodeString(""))) {

				firstArg = firstArg.substring(1, firstArg.length() - 1);

				s = Integer.parseInt(firstArg, 16);
			} else {
				s = Integer.parseInt(firstArg);
			}

			firstArg = sTizer.nextToken();
			int cid = 0;
			if (firstArg.startsWith(FontStyle.decodeString(""))) {

				firstArg = firstArg.substring(1, firstArg.length() - 1);

				// A destination of more than four hex digits becomes an int[] of 16-bit units:
				// "00410042" gives {65, 66}.
				if (firstArg.length() > 4) { // variable length unicode tuples
					ArrayList list = splitHexChunks(firstArg);
					int[] arr = new int[list.size()];

					for (int j = 0; j < list.size(); j++) {
						String value = (String) list.get(j);

						arr[j] = Integer.parseInt(value, 16);
					}

					hMap.put(new Integer(s), arr);
				} else {
					cid = Integer.parseInt(firstArg, 16);
					hMap.put(new Integer(s), new Integer(cid));
				}

			} else {
				cid = Integer.parseInt(firstArg);
				hMap.put(new Integer(s), new Integer(cid));
			}

		} catch (Exception ex) {
			throw new PDFException(ExceptionMessages.getString(FontStyle.decodeString("")));
		}
	}

	/**
	 * Records each character in codeMap and returns the codes as hex text encoded to bytes; an
	 * unsupported encoding name becomes a PDFException.
	 */
	@Override
	public synchronized byte[] updateGlyphList(String text) throws IOException,
			PDFException {
		int l = text.length();
		int[] widthEntry = null;

		char[] charCodeBuff = new char[l];

		byte[] bArr = null;

		StringBuffer buff = new StringBuffer();

		char unicodeChar = 0;

		int charCode = 0;

		try {

			for (int i = 0, j = 0; i < l; i++) {

				unicodeChar = text.charAt(i);

				widthEntry = new int[] { 65, 666 };

				if (!PDFNull.isNull(widthEntry)) {
					charCode = widthEntry[0];
					PDFInteger key = new PDFInteger(charCode);

					// The first character seen for a code keeps its entry, so a later character
					// with the same code does not change its width or unicode value.
					if (!codeMap.containsKey(key)) {
						// entry holds char code, width and unicode value
						codeMap.put(key, new int[] { charCode, widthEntry[1],
								unicodeChar });
					}

					charCodeBuff[j++] = (char) charCode;
					buff.append(formatHexCode(charCode));
				}
			}

			String str = buff.toString();
			bArr = str.getBytes(FontStyle.decodeString(""));
		} catch (UnsupportedEncodingException unsupEnEx) {
			throw new PDFException(
					ExceptionMessages.getString(FontStyle.decodeString("")));
		}

		return bArr;
	}

	/**
	 * Reads a start code, an end code and either one destination or an array of destinations;
	 * numbers parse as hex when delimited and decimal otherwise, and any failure, including
	 * running out of tokens, becomes a PDFException.
	 */
	private void parseCidRangeLine(String theLine, HashMap hMap)
	throws PDFException {

		try {
			int s, e;
			int cid;

			StringTokenizer sTizer = new StringTokenizer(theLine);

			s = e = cid = 0;

			String s2 = sTizer.nextToken();

			if (s2.startsWith(FontStyle.decodeString(""))) {

				s2 = s2.substring(1, s2.length() - 1);

				s = Integer.parseInt(s2, 16);
			} else {
				s = Integer.parseInt(s2);
			}

			s2 = sTizer.nextToken();

			if (s2.startsWith(FontStyle.decodeString(""))) {

				s2 = s2.substring(1, s2.length() - 1);

				e = Integer.parseInt(s2, 16);
			} else {
				e = Integer.parseInt(s2);
			}

			String firstArg = sTizer.nextToken();
			String str = null;
			ArrayList arrList = null;

			if (firstArg.startsWith("")) {

				firstArg = sTizer.nextToken();
				arrList = new ArrayList();

				// In the array branch every token up to the closing one becomes a destination,
				// either an Integer or, for more than four hex digits, an int[].
				for (; !firstArg.startsWith(""); firstArg = sTizer
					.nextToken()) {

					if (firstArg.startsWith(FontStyle.decodeString(""))) {

						firstArg = firstArg.substring(1, firstArg.length() - 1);

						if (firstArg.length() > 4) { // variable length unicode tuples
							ArrayList utArr = splitHexChunks(firstArg);
							int[] arr = new int[utArr.size()];

							for (int i = 0; i < utArr.size(); i++) {
								String value = (String) utArr.get(i);

								arr[i] = Integer.parseInt(value, 16);
							}

							arrList.add(arr);
						} else {

							cid = Integer.parseInt(firstArg, 16);
							arrList.add(new Integer(cid));
						}

					} else {

						cid = Integer.parseInt(firstArg);
						arrList.add(new Integer(cid));
					}
				}

			} else {
				str = firstArg;
			}

			if (arrList == null) {

				if (str.startsWith(FontStyle.decodeString(""))) {

					str = str.substring(1, str.length() - 1);

					cid = Integer.parseInt(str, 16);
				} else {
					cid = Integer.parseInt(str);
				}

				// A single destination increments across the range: start 0x20, end 0x22 and
				// destination 256 map 0x20, 0x21 and 0x22 to 256, 257 and 258.
				if (s == e) {
					hMap.put(new Integer(s), new Integer(cid));
				} else {

					int j = cid;

					for (int i = s; i <= e; i++, j++) {
						hMap.put(new Integer(i), new Integer(j));
					}

				}

			} else {

				// Array destinations go to consecutive codes from the start; the array's size, not
				// the end code, limits how many codes are mapped.
				for (int i = s, j = 0; j < arrList.size(); i++, j++) {

					hMap.put(new Integer(i), arrList.get(j));
				}

			}

		} catch (Exception ex) {
			throw new PDFException(ExceptionMessages.getString(FontStyle.decodeString("")));
		}
	}

	/**
	 * Builds the widths array entries from the glyph entries whose width
	 * differs from 1000; consecutive codes are grouped into one array.
	 * 
	 * @return the widths array entries, empty if there are none
	 */
	public ArrayList prepareWidths() {
		ArrayList wList = new ArrayList();

		ArrayList runs = new ArrayList();

		int currentCode = -1;
		int prevCode = -1;
		int[] gWidthEntry = null;

		for (int i = 0; i < glyphEntries.length; i++) {

			if (!PDFNull.isNull(glyphEntries[i])) {
				gWidthEntry = (int[]) glyphEntries[i];

				if (gWidthEntry[1] != 1000) {

					currentCode = gWidthEntry[0];

					// A code one above the previous non-default code extends the current run;
					// otherwise the run is closed and a new start code is written, so (3,500),
					// (4,600), (7,700) give 3 [500 600] 7 [700].
					if (currentCode == (prevCode + 1)) {
						runs.add(new PDFInteger(gWidthEntry[1]));
					} else {
						if (runs.size() != 0) {
							PDFArray arr = new PDFArray(runs);
							wList.add(arr);

							runs = new ArrayList();
						}

						wList.add(new PDFInteger(currentCode));
						runs.add(new PDFInteger(gWidthEntry[1]));
					}

					// Width-1000 entries leave prevCode unchanged, so codes 3 and 5 around a
					// default-width 4 land in separate runs.
					prevCode = currentCode;
				}
			}
		}

		// Closes the last run, which the loop never closes itself.
		if (runs.size() != 0) {
			PDFArray arr = new PDFArray(runs);
			wList.add(arr);
		}

		return wList;
	}

	/**
	 * Takes 5 minus the digit count characters of the prefix, so 65 ("41") gets three prefix
	 * characters; more than five hex digits makes the index negative and substring throws.
	 */
	private static String formatHexCodeFixed(int unicode) {

		String hBar = Integer.toHexString(unicode);
		String prefix = FontStyle.decodeString("");
		prefix = prefix.substring(0, 5 - hBar.length());

		return prefix + hBar + FontStyle.decodeString("");
	}

	/**
	 * Inserts a separator before every '<' except at index 0 and after every '>' except at the
	 * last character, so "<20><7E>" yields two tokens.
	 */
	private static String splitAroundAngleBrackets(String input,
			int expectedTokenCount) {

		StringTokenizer sTizer = new StringTokenizer(input);

		if (sTizer.countTokens() == expectedTokenCount) { // process further ONLY if the token count differs
			return input;
		}

		int openBracket = -1;
		int closeBracket = -1;

		StringBuffer accumulator = new StringBuffer();

		int lastIndex = 0;
		for (openBracket = input.indexOf('<'); openBracket != -1; openBracket = input
			.indexOf('<', openBracket + 1)) {
			if (openBracket == 0)
				continue;
			accumulator.append(input.substring(lastIndex, openBracket));
			accumulator.append(FontStyle.decodeString(""));
			lastIndex = openBracket;
		}

		accumulator.append(input.substring(lastIndex));

		input = accumulator.toString();

		// StringBuffer.delete treats an end past the length as the length, so this clears the
		// whole buffer.
		accumulator.delete(0, accumulator.capacity());
		lastIndex = 0;

		for (closeBracket = input.indexOf('>'); closeBracket != -1; closeBracket = input
			.indexOf('>', closeBracket + 1)) {
			// A '>' at the very end takes the rest of the string with no separator after it and
			// ends the loop.
			if (closeBracket == input.length() - 1) {
				accumulator.append(input.substring(lastIndex));
				lastIndex = closeBracket + 1;
				break;
			}
			accumulator.append(input.substring(lastIndex, closeBracket + 1));
			accumulator.append(FontStyle.decodeString(""));
			lastIndex = closeBracket + 1;
		}

		// Appends any text after the last '>'.
		if (lastIndex < input.length()) {
			accumulator.append(input.substring(lastIndex));
		}

		return accumulator.toString();
	}

	/**
	 * Hashtable.clone is shallow, so the copy gets its own map but shares the int[] entries with
	 * this font.
	 */
	@Override
	public Object clone() {

		PDFCIDType0Font type0Font = (PDFCIDType0Font) super.clone();
		type0Font.codeMap = (Hashtable) codeMap.clone();

		return type0Font;
	}
}

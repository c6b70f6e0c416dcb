/*
 * Builds appearance streams for interactive form fields. getAppearance dispatches on the field
 * type to a builder for push buttons, text fields, list boxes or combo boxes, and each builder
 * returns a new form XObject stream sized to the field rectangle. Each builder measures the field,
 * reads the font resource name, size and colour from the default appearance string, and fits a
 * font size when none is given. It then writes background, border and text into a content buffer.
 * Fonts come from the AcroForm resources in acroFormResources when they resolve; otherwise
 * Helvetica stands in. Builders write clamped border widths back onto the field, and the text
 * builder also writes truncated and masked values back.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * One instance serves one document: acroFormResources is read once at construction and then shared
 * by every appearance this builder produces.
 */
class FormAppearanceBuilder {

	/**
	 * Resolved resource dictionary taken from the document's AcroForm. It is null when the catalog
	 * has no AcroForm; in that case every font falls back to Helvetica and no Resources entry is
	 * written into the appearance dictionaries.
	 */
	PDFDict acroFormResources;


	/**
	 * Looks up AcroForm in the catalog and resolves it, then resolves one entry of that dictionary
	 * and keeps it as the resources. Every lookup goes through doc.reader so that indirect
	 * references are followed before the casts.
	 */
	public FormAppearanceBuilder(PDF doc) throws IOException, PDFException {
		PDFObject obj = doc.catalog.dict.getValue(new PDFName("AcroForm"));
		if (obj != null) {
			obj = doc.reader.resolveReference(obj);
			PDFDict dict = (PDFDict) obj;
			if (dict != null) {
				obj = dict.getValue(new PDFName(""));
				obj = doc.reader.resolveReference(obj);
				acroFormResources = (PDFDict) obj;
			}
		}
	}

	/**
	 * Synchronized so that callers sharing one builder run one at a time, since the builders
	 * change the field passed in. Types 1, 2, 5 and 6 map to push button, text field, list box and
	 * combo box; any other type returns null, so callers must cope with a missing appearance.
	 */
	protected synchronized PDFStream getAppearance(PDFFormField fld, PDFPage page)
			throws IOException, PDFException {
		switch (fld.getType()) {
		case 1:
			return buildPushButtonAppearance((PDFFormPushButton) fld, page);
		case 2:
			return buildTextFieldAppearance((PDFFormTextField) fld, page);
		case 5:
			return buildListBoxAppearance((PDFFormListBox) fld, page);
		case 6:
			return buildComboBoxAppearance((PDFFormComboBox) fld, page);
		}
		return null;
	}

	// Finds the largest font size at which the longest text fits the field
	// width, divides it by the number of texts and keeps it at 5 or more.
	private float fontSizeForField(String longestTxt, int noOfTxts, String rsrcName,
		float wd, float ht, PDFFormField fld, PDFPage page) throws IOException, PDFException {

		float defaultFontSize = 10;
		float fontSize = defaultFontSize;
		// empty text keeps the default size
		if (longestTxt.equals("")) {
			return fontSize;
		}

		// Width available for text is the field width minus one border on each side; for example,
		// wd 100 with borderWidth 2 leaves 96.
		float fontTxtWidthLimit = (float)(wd - 2 * fld.borderWidth);
		// Each missing link (no form resources, no Font dictionary, or no entry for this resource
		// name) falls back to Helvetica measuring in fitFontSize.
		if (acroFormResources == null) {
			return fitFontSize(longestTxt, noOfTxts, rsrcName, fontSize, fontTxtWidthLimit, ht, fld, page);
		}
		PDFDict fontsDict = (PDFDict) (page.originDoc.reader.resolveReference(acroFormResources
				.getValue(new PDFName("Font"))));
		PDFDict aFontDict = null;
		if (fontsDict != null) {
			// The resource name loses its first character before it is used as the key into the
			// Font dictionary.
			aFontDict = (PDFDict) (page.originDoc.reader.resolveReference(fontsDict
					.getValue(new PDFName(rsrcName.substring(1)))));
		} else {
			return fitFontSize(longestTxt, noOfTxts, rsrcName, fontSize, fontTxtWidthLimit, ht, fld, page);
		}

		if (aFontDict == null) {
			return fitFontSize(longestTxt, noOfTxts, rsrcName, fontSize, fontTxtWidthLimit, ht, fld, page);
		}

		// load the field's font to calculate the font size
		PdfFontLoader fontLoader = new PdfFontLoader(rsrcName, 10.0f, aFontDict, page);
		AbstractPdfFont font = fontLoader.createViewerFont();
		float[] widthArr = charWidths(longestTxt, font);
		// The search starts one point below the field height and steps down one point until the
		// summed widths fit. For example, with ht 20 and widths summing to 5.0, 19 * 5 = 95 fits a
		// 96 limit, so 19 stays.
		fontSize = ht - 1;
		float txtWidth = scaledSum(fontSize, widthArr);
		while (txtWidth > fontTxtWidthLimit) {
			fontSize -= 1;
			txtWidth = scaledSum(fontSize, widthArr);
		}

		// Dividing by the number of texts shares the height among lines, so 19 over 3 lines gives
		// about 6.33. A count of zero leaves the size unchanged.
		if (noOfTxts > 0) {
			fontSize = fontSize / noOfTxts;
		}

		// The floor of 5 points is applied after the division, so 19 / 4 = 4.75 becomes 5.
		if (fontSize < 5) {
			fontSize = 5;
		}

		return fontSize;
	}

	// Same fitting as fontSizeForField, measured with Helvetica.
	private float fitFontSize(String longestTxt, int noOfTxts, String rsrcName, float fontSize, float fontTxtWidthLimit,
		float ht, PDFFormField fld, PDFPage page) throws IOException, PDFException {
		// The limit passed in already excludes one border per side, and this subtracts two borders
		// again. So wd 100 with borderWidth 2 ends with a limit of 92.
		float widthLimit = (float) (fontTxtWidthLimit - fld.borderWidth * 2.0);
		// The fontSize argument is replaced here; the search again starts at ht - 1, as in
		// fontSizeForField.
		fontSize = ht - 1;
		// Helvetica is created and resized with int sizes, so fractional heights are truncated for
		// measuring while fontSize keeps its fraction.
		PDFFont font = PDFFont.create("Helvetica", (int) fontSize, 0);
		double txtWidth = font.getWidth(longestTxt, MeasurementUnit.POINTS);
		while (txtWidth > widthLimit) {
			fontSize -= 1;
			font.setSize((int) fontSize);
			txtWidth = font.getWidth(longestTxt, MeasurementUnit.POINTS);
		}

		if (noOfTxts > 0) {
			fontSize = fontSize / noOfTxts;
		}

		if (fontSize < 5) {
			fontSize = 5;
		}

		return fontSize;
	}

	/**
	 * Returns either an AbstractPdfFont built from the form's font dictionary or a Helvetica
	 * PDFFont at the truncated size. Callers tell the two apart with instanceof, which is why the
	 * return type is Object. The fallback chain matches fontSizeForField.
	 */
	private Object loadFont(String rsrcName, float fontSize, PDFPage page) throws IOException, PDFException {
		PDFDict fontsDict;
		if (acroFormResources == null) {
			return PDFFont.create("Helvetica", (int) fontSize, 0);
		} else {
			fontsDict = (PDFDict) (page.originDoc.reader.resolveReference(acroFormResources
					.getValue(new PDFName("Font"))));
		}
		PDFDict aFontDict = null;
		if (fontsDict != null) {
			aFontDict = (PDFDict) (page.originDoc.reader.resolveReference(fontsDict
					.getValue(new PDFName(rsrcName.substring(1)))));
			if (aFontDict == null) {
				return PDFFont.create("Helvetica", (int) fontSize, 0);
			}
		} else {
			return PDFFont.create("Helvetica", (int) fontSize, 0);
		}

		// Unlike fontSizeForField, the loader gets the requested size here. The text-field and
		// push-button builders call dispose on the result once the stream is written.
		PdfFontLoader fontLoader = new PdfFontLoader(rsrcName,
			fontSize, aFontDict, page);
		AbstractPdfFont font = fontLoader.createViewerFont();
		return font;
	}

	/**
	 * Builds a text field's appearance. It truncates the value to maxLength, masks passwords, fits
	 * the font size and positions the text by alignment. For multiline fields it also wraps each
	 * line to the inner width.
	 */
	private PDFStream buildTextFieldAppearance(PDFFormTextField fld, PDFPage page)
			throws IOException, PDFException {

		StringBuffer strBuf = new StringBuffer();
		byte byteBuf[] = null;
		String ap = null;
		ArrayList bboxVect = null;
		String newValue = "";

		// Negative border widths become 0 and fractions are floored, so 1.7 becomes 1. The cleaned
		// value is written back to the field and used for every later offset.
		if (fld.borderWidth < 0) {
			fld.borderWidth = 0;
		}
		fld.borderWidth = Math.floor(fld.borderWidth);

		if (null != fld.getValue()) {
			// maxLength applies only when it is at least 1; a limit of 5 turns "abcdefg" into
			// "abcde".
			if ((fld.maxLength >= 1) && (fld.value.length() > fld.maxLength)) {
				fld.value = fld.value.substring(0, fld.maxLength);
			}
			// newValue keeps the real text only for its length. fld.value is what gets drawn, so a
			// password field shows one copy of the mask string per character.
			newValue = fld.value;
			if (fld.isPasswordField()) {
				// mask every character of the value
				fld.value = "";
				for (int i = 0; i < newValue.length(); i++) {
					fld.value = fld.value + TXTReaderFormatterSettings.decodeText("");
				}
			}
		}

		float wd, ht;

		// Width and height are absolute differences of the rectangle corners, so reversed corners
		// still give positive sizes; [10 20 110 40] gives wd 100 and ht 20.
		wd = Math.abs(((PDFNumber) fld.rectArray.getList().get(2)).getFloat()
				- ((PDFNumber) fld.rectArray.getList().get(0)).getFloat());
		ht = Math.abs(((PDFNumber) fld.rectArray.getList().get(3)).getFloat()
				- ((PDFNumber) fld.rectArray.getList().get(1)).getFloat());
		// At 90 or 270 degrees the box is laid out in its own upright frame, so width and height
		// swap before any text is fitted.
		if ((fld.rotation == 270) || (fld.rotation == 90)) {
			float fTemp = wd;
			wd = ht;
			ht = fTemp;
		}
		String rsrcName = PageLayout.decodeString("");
		float fontSize = 0;
		StringBuffer tempRsrcName = new StringBuffer();
		float tf[] = new float[1];
		// parseDefaultAppearance fills tempRsrcName and tf[0] through its out-parameters. A size
		// it cannot parse leaves 0, which triggers fitting below.
		parseDefaultAppearance(fld.defaultAppearance,
			tempRsrcName, tf);
		rsrcName = tempRsrcName.toString();
		if ((null == rsrcName) || rsrcName.trim().equals("")) {
			rsrcName = TXTReaderFormatterSettings.decodeText("");
		}
		fontSize = tf[0];
		// When extractNumericTokens finds no usable colour it returns null, and a fixed string is
		// used instead.
		String fontColor = extractNumericTokens(fld.defaultAppearance);
		if (null == fontColor) {
			fontColor = PageLayout.decodeString("");
		}

		if (fld.value == null) {
			fld.value = "";
		}

		// For single-line fields only index 0 and a count of 1 are used. The whole value, with \r
		// turned into spaces, is what gets measured.
		String[] txtArr = splitLines(fld.value);
		int longestTxtIndex = fld.isMultiline() ? longestItemIndex(txtArr) : 0;
		int txtLen = fld.isMultiline() ? txtArr.length : 1;

		// A size of 0 means the default appearance gave none, so the size is fitted to the field.
		if (fontSize == 0) {
			if (fld.isMultiline()) {
				fontSize = fontSizeForField(txtArr[longestTxtIndex], txtLen, rsrcName, wd, ht,
					fld, page);
			} else {
				String fxStr = fld.value.replace('\r', ' ');
				fontSize = fontSizeForField(fxStr, 1, rsrcName, wd, ht, fld, page);
			}
		}

		String tfrmVal = "";

		if (fld.isMultiline()) {
			tfrmVal = txtArr[longestTxtIndex];
		} else {
			tfrmVal = fld.value.replace('\r', ' ');
		}

		float approxTxtWidth = 0;
		// The font is loaded at the size chosen so far. Its kind decides both how widths are
		// measured and whether text is hex-encoded.
		Object font = loadFont(rsrcName, fontSize, page);
		boolean isUseHex = false;

		// Fonts from the form resources are measured with their own widths;
		// otherwise the size is fitted again and measured with a standard font.
		if (font instanceof AbstractPdfFont) {
			AbstractPdfFont textFont = (AbstractPdfFont) font;
			String font1Txt = tfrmVal;
			float[] widthArr = charWidths(font1Txt, textFont);
			approxTxtWidth = scaledSum(fontSize, widthArr);
			// isUseHex is set only for a font with differences whose firstChar is 4, the case
			// charWidths handles by character code. Such text is written as hex instead of an
			// escaped literal.
			isUseHex = (textFont.hasDifferences && (textFont.firstChar == 4));
		} else {
			// With a Helvetica fallback the size is fitted again even when the default appearance
			// gave one, so an explicit size is replaced here.
			if (fld.isMultiline()) {
				fontSize = fontSizeForField(txtArr[longestTxtIndex], txtLen, rsrcName, wd, ht,
					fld, page);
			} else {
				String fxStr = fld.value.replace('\r', ' ');
				fontSize = fontSizeForField(fxStr, 1, rsrcName, wd, ht, fld, page);
			}

			if (font instanceof PDFFont) {
				approxTxtWidth = measureTextAtSize((PDFFont) font, fontSize, tfrmVal);
			} else {
				PDFFont pdfFont = PDFFont.create("Helvetica", (int) fontSize, 0);
				approxTxtWidth = measureTextAtSize(pdfFont, fontSize, tfrmVal);
			}
		}
		ap = rsrcName + ' ';
		ap = ap + String.valueOf(fontSize);
		ap = ap + TXTReaderFormatterSettings.decodeText("");
		ap = ap + ' ' + fontColor;

		// Bounding box is the size of the field rectangle.
		bboxVect = new ArrayList();
		bboxVect.add(new PDFInteger(0));
		bboxVect.add(new PDFInteger(0));
		bboxVect.add(new PDFFloat(wd));
		bboxVect.add(new PDFFloat(ht));


		Hashtable fullAP = new Hashtable();
		fullAP.put(new PDFName("BBox"), new PDFArray(bboxVect));
		// The Matrix turns the upright box back into page orientation. For 90 degrees, [0 1 -1 0
		// ht 0] rotates and then shifts by ht so the box lands in positive coordinates. A rotation
		// outside the four cases adds no Matrix entry.
		switch (fld.getRotationForAppearance(page)) {
		case 0:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { 1, 0,
				0, 1, 0, 0 }));
			break;
		case 90:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { 0, 1,
				-1, 0, ht, 0 }));
			break;
		case 180:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { -1, 0,
				0, -1, wd, ht }));
			break;
		case 270:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { 0, -1,
				1, 0, 0, wd }));
			break;
		}

		// The form's resource dictionary is put in by reference, so the resource name written into
		// the stream can be looked up there.
		if (null != acroFormResources) {
			fullAP.put(new PDFName("Resources"), acroFormResources);
		}
		fullAP.put(new PDFName("Type"), new PDFName("XObject"));
		fullAP.put(new PDFName("Subtype"), new PDFName("Form"));

		// Horizontal start depends on alignment. Centred (1) takes half the inner width minus half
		// the text; right (2) ends the text one border from the right edge; anything else starts
		// one point inside the left border. For example, wd 100, border 1 and text width 40,
		// centred, give 98 / 2 - 20 = 29.
		double txtX = 0;
		if (fld.alignment == 1) {
			txtX = (wd - fld.borderWidth * 2.0) / 2.0 - approxTxtWidth / 2.0F;
		} else if (fld.alignment == 2) {
			txtX = wd - approxTxtWidth - fld.borderWidth;
		} else {
			txtX = fld.borderWidth + 1.0;
		}
		// Single-line text sits at the vertical centre lowered by a quarter of the font size: ht
		// 20, border 1 and size 12 give 9 - 3 = 6. Multiline text starts one font size below the
		// inner top: 20 - 2 - 12 = 6.
		double txtY = (ht - fld.borderWidth * 2.0) / 2.0 - fontSize / 4.0F;
		if (fld.isMultiline()) {
			txtY = ht - fld.borderWidth * 2.0 - fontSize;
		}

		strBuf.append("");
		if (null != fld.backgroundColor) {
			strBuf.append(' ' + colorOperator(fld.backgroundColor) + PageLayout.decodeString(""));
		} else {
			strBuf.append(' ' + colorOperator(Color.WHITE) + TXTReaderFormatterSettings.decodeText(""));
		}
		if (null != fld.borderColor) {
			strBuf.append(' ' + colorOperator(fld.borderColor) + PageLayout.decodeString(""));
		}
		// The inset equals the border width up to 1, and 2 * width - 2 above that; width 3 gives
		// 4, width 2 gives 2, and width 1 stays 1.
		float borderInset = 0;
		borderInset = (float) fld.borderWidth;
		if (borderInset > 1) {
			borderInset = (float) fld.borderWidth * 2 - 2;
		}
		strBuf.append((int) borderInset + TXTReaderFormatterSettings.decodeText(""));
		// The rectangle is inset on all sides by borderInset, so its width and height each shrink
		// by twice that amount.
		strBuf.append(String.valueOf(borderInset) + ' ' + String.valueOf(borderInset) + ' '
				+ String.valueOf(wd - borderInset * 2) + ' ' + String.valueOf(ht - borderInset * 2)
				+ PageLayout.decodeString(""));
		// The string appended after the rectangle depends on which of the background and border
		// colours are set; all four combinations have their own branch.
		if ((null == fld.backgroundColor) && (null == fld.borderColor)) {
			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
		} else if (null == fld.backgroundColor) {
			strBuf.append(PageLayout.decodeString(""));
		} else if (null == fld.borderColor) {
			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
		} else {
			strBuf.append(PageLayout.decodeString(""));
		}
		strBuf.append((int) borderInset + TXTReaderFormatterSettings.decodeText(""));
		strBuf.append(String.valueOf(borderInset) + ' ' + String.valueOf(borderInset) + ' '
				+ String.valueOf(wd - borderInset * 2) + ' ' + String.valueOf(ht - borderInset * 2)
				+ PageLayout.decodeString(""));
		strBuf.append(TXTReaderFormatterSettings.decodeText(""));

		// fld.value was set to "" above when null, so this block runs for every text field.
		if (null != fld.value) {
			strBuf.append(PageLayout.decodeString(""));
			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
			// The resource name and size, the colour, the size again and the start point (0, txtY)
			// are all written before the text runs, which are placed relative to that point.
			strBuf.append(' ' + rsrcName);
			strBuf.append(new StringBuilder().append(' ').append(String.valueOf(fontSize)).append(' ')
					.append("").toString());
			strBuf.append(' ' + fontColor);
			strBuf.append(new StringBuilder().append(' ').append(String.valueOf(fontSize)).append(' ')
					.append("").toString());
			strBuf.append(new StringBuilder().append(' ').append(String.valueOf(0)).append(' ')
					.append(String.valueOf(txtY)).append(' ').append("").toString());
			if (fld.isMultiline()) {
				// Each source line is wrapped to the inner width using the same font object that
				// measured it, and each wrapped piece is aligned on its own.
				for (int i = 0; i < txtArr.length; i++) {
					String wrapStr[] = wrapText(txtArr[i], font, fontSize,
							(float)(wd - fld.borderWidth * 2.0));

					for (int m = 0; m < wrapStr.length; m++) {
						double tmpFloat = 0;
						float tmpTxtWidth = measureTextWidth(wrapStr[m], font, fontSize);
						if (fld.alignment == 1) {
							tmpFloat = (wd - fld.borderWidth * 2.0) / 2.0
									- tmpTxtWidth / 2.0F;
						} else if (fld.alignment == 2) {
							tmpFloat = wd - fld.borderWidth
									- tmpTxtWidth;
						} else {
							tmpFloat = fld.borderWidth + 1.0;
						}
						// Each piece moves right by tmpFloat before its text and back by -tmpFloat
						// after it, so horizontal offsets never build up across lines. For
						// example, centred pieces of width 30 and 50 in a 100-wide box with border
						// 1 start at 34 and 24.
						strBuf.append(new StringBuilder().append(' ').append(String.valueOf(tmpFloat)).append(' ')
								.append(String.valueOf(0)).append(' ').append("").toString());

						String textStr = "";
						// Hex output goes through PDFTextString.toHex; otherwise the text is
						// escaped and written as a literal string.
						if (isUseHex) {
							textStr = PDFString.toHexString(PDFTextString.toHex(wrapStr[m]));
						} else
						{
							textStr = PDFString.toLiteral(PDFString.escape(wrapStr[m]));
						}

						strBuf.append(' ' + textStr);
						strBuf.append(PageLayout.decodeString(""));
						strBuf.append(TXTReaderFormatterSettings.decodeText(""));
						strBuf.append(new StringBuilder().append(' ').append(String.valueOf(-tmpFloat)).append(' ')
								.append(String.valueOf(0)).append(' ').append("").toString());
					}
				}
			} else {
				// Single-line text is placed at txtX. Turning \r into a space keeps the drawn
				// string identical to the one measured for txtX.
				strBuf.append(new StringBuilder().append(' ').append(String.valueOf(txtX)).append(' ')
						.append(String.valueOf(0)).append(' ').append("").toString());
				String fxStr = fld.value.replace('\r', ' ');

				String textStr = "";
				if (isUseHex) {
					textStr = PDFString.toHexString(PDFTextString.toHex(fxStr));
				} else
				{
					textStr = PDFString.toLiteral(PDFString.escape(fxStr));
				}

				strBuf.append(' ' + textStr);
				strBuf.append(PageLayout.decodeString(""));
			}

			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
		}

		// Only fonts loaded from the form resources are disposed; a Helvetica PDFFont is left
		// alone.
		if(font instanceof AbstractPdfFont) {
			((AbstractPdfFont) font).dispose();
		}

		// Length must be the byte count after encoding, not the character count, so it is taken
		// from byteBuf.
		byteBuf = strBuf.toString().getBytes(PageLayout.decodeString(""));
		ByteBuffer bb = ByteBuffer.wrap(byteBuf);
		fullAP.put(new PDFName("Length"), new PDFInteger(byteBuf.length));
		PDFDict newDict = new PDFDict(fullAP);
		PDFStream newStream = new PDFStream(newDict, bb);
		return newStream;
	}

	// Reads the font resource name and the font size from a default appearance string.
	private void parseDefaultAppearance(String defAppStr, StringBuffer fontName,
			float tf[]) {
		if (null != defAppStr && (!defAppStr.trim().equals(""))) {
			StringTokenizer st = new StringTokenizer(defAppStr);
			// tfLoc is overwritten on every match, so when the marker appears more than once the
			// last occurrence wins.
			int noToken = st.countTokens();
			String tokens[] = new String[noToken];
			int m = 0;
			int tfLoc = -1;
			while (st.hasMoreTokens()) {
				tokens[m] = st.nextToken();
				if (tokens[m].trim().equals("")) {
					tfLoc = m;
				}
				m++;
			}

			// The two tokens before the marker are taken as font name and size. The size must
			// parse as an int, so a fractional size such as 9.5 leaves 0 and the size is fitted
			// instead.
			if ((tfLoc != -1) && ((tfLoc - 2) > -1)) {
				fontName.append(tokens[tfLoc - 2]);
				try {
					tf[0] = Integer.parseInt(tokens[tfLoc - 1]);
				} catch (NumberFormatException ex) {
					tf[0] = 0;
				}
			}
		}
	}

	// Breaks the text into lines no wider than wd, preferring breaks at spaces.
	String[] wrapText(String txt, Object font, float fontSize, float wd) throws PDFException, IOException {
		// Strings of zero or one character are returned whole without measuring.
		int txtLength = txt.length();
		if (txtLength <= 1) {
			return new String[] { txt };
		}
		ArrayList txtArr = new ArrayList();
		String leftTxt = txt;
		float txtWidth = 0;
		int breakLoc = 0;
		int rtTruncatedCnt = 0;
		while (leftTxt.length() > 0) {
			breakLoc = 0;
			txtWidth = 0;
			// The prefix grows one character at a time until its width reaches wd. When the whole
			// remainder fits, breakLoc ends one past its end.
			while (breakLoc <= leftTxt.length()) {
				txtWidth = measureTextWidth(leftTxt.substring(0, breakLoc), font, fontSize);
				if (txtWidth >= wd) {
					break;
				}
				breakLoc++;
			}
			if (breakLoc > leftTxt.length()) {
				breakLoc = leftTxt.length();
			}
			// rtTruncatedCnt is the hard cut at the measured overflow point, kept when no space is
			// found.
			rtTruncatedCnt = breakLoc;
			// When the overflow happens only at the full length, the search for a space starts
			// from the last character.
			if ((breakLoc >= leftTxt.length()) && (txtWidth >= wd)) {
				breakLoc = leftTxt.length() - 1;
			}

			// Walks back to the nearest space. For example, "ab cd" overflowing at 4 characters
			// steps back to index 2 and splits into "ab" and " cd", so the space begins the next
			// line.
			while ((breakLoc > 0) && (breakLoc < leftTxt.length())
					&& (!(leftTxt.charAt(breakLoc) == ' '))) {
				breakLoc--;
			}
			// If breakLoc fell to 0, no space lies before the cut and the hard cut stands.
			if (breakLoc > 0) {
				rtTruncatedCnt = breakLoc;
			}
			txtArr.add(leftTxt.substring(0, rtTruncatedCnt));
			leftTxt = leftTxt.substring(rtTruncatedCnt);
		}

		String finalStrArr[] = new String[txtArr.size()];
		for (int i = 0; i < txtArr.size(); i++) {
			finalStrArr[i] = (String) (txtArr.get(i));
		}

		return finalStrArr;
	}

	/**
	 * Measures with whichever font kind loadFont returned. For an AbstractPdfFont the text is
	 * first converted by toFontText, then its per-character widths are scaled by the size.
	 */
	float measureTextWidth(String text, Object font, float fontSize)
			throws PDFException, IOException {
		float approxTxtWidth = 0;
		if (font instanceof AbstractPdfFont) {
			AbstractPdfFont textFont = (AbstractPdfFont) font;
			String font1Txt = toFontText(text, textFont);
			float[] widthArr = charWidths(font1Txt, textFont);
			approxTxtWidth = scaledSum(fontSize, widthArr);
		} else if (font instanceof PDFFont) {
			approxTxtWidth = measureTextAtSize((PDFFont) font, fontSize, text);
		} else {
			PDFFont pdfFont = PDFFont.create("Helvetica", (int) fontSize, 0);
			approxTxtWidth = measureTextAtSize(pdfFont, fontSize, text);
		}

		return approxTxtWidth;
	}

	/**
	 * With no display values the result is a single empty string. Entries that are lists with
	 * fewer than two elements stay null.
	 */
	private String[] listBoxItemTexts(PDFFormListBox fld) {
		String items[] = null;
		if ((fld.getDisplayValues() != null)
				&& fld.getDisplayValues().size() != 0) {
			items = new String[fld.getDisplayValues().size()];
			for (int i = 0; i < fld.getDisplayValues().size(); i++) {
				// A display value is either a string or a list whose second entry is the text.
				if (fld.getDisplayValues().get(i) instanceof String) {
					items[i] = (String) fld.getDisplayValues().get(i);
				} else {
					ArrayList tempMapArray = (ArrayList) fld.getDisplayValues().get(i);
					if (tempMapArray != null && (tempMapArray.size() > 1)) {
						items[i] = (String) tempMapArray.get(1);
					}
				}
			}
		} else {
			items = new String[] { "" };
		}
		return items;
	}

	/**
	 * Builds a list box. Every item is drawn one font size apart, selected rows are highlighted,
	 * and the text shifts up so the first selected item is in view when not all items fit.
	 */
	private PDFStream buildListBoxAppearance(PDFFormListBox fld, PDFPage page)
			throws IOException, PDFException {

		StringBuffer strBuf = new StringBuffer();
		byte byteBuf[] = null;
		ArrayList bboxVect = null;

		if (fld.borderWidth < 0) {
			fld.borderWidth = 0;
		}
		fld.borderWidth = Math.floor(fld.borderWidth);
		float wd, ht;

		wd = Math.abs(((PDFNumber) fld.rectArray.getList().get(2)).getFloat()
				- ((PDFNumber) fld.rectArray.getList().get(0)).getFloat());
		ht = Math.abs(((PDFNumber) fld.rectArray.getList().get(3)).getFloat()
				- ((PDFNumber) fld.rectArray.getList().get(1)).getFloat());
		if ((fld.rotation == 270) || (fld.rotation == 90)) {
			float fTemp = wd;
			wd = ht;
			ht = fTemp;
		}
		String rsrcName = TXTReaderFormatterSettings.decodeText("");
		float fontSize = 0;
		StringBuffer tempRsrcName = new StringBuffer();
		float tf[] = new float[1];
		parseDefaultAppearance(fld.defaultAppearance,
			tempRsrcName, tf);
		rsrcName = tempRsrcName.toString();
		if ((null == rsrcName) || rsrcName.trim().equals("")) {
			rsrcName = PageLayout.decodeString("");
		}
		fontSize = tf[0];
		String fontColor = extractNumericTokens(fld.defaultAppearance);
		if (null == fontColor) {
			fontColor = TXTReaderFormatterSettings.decodeText("");
		}
		String[] items = listBoxItemTexts(fld);
		items = (String[]) items.clone();
		// The size is fitted with the item count as divisor, so each item gets an equal share of
		// the height.
		int longestItemIndex = longestItemIndex(items);
		int noOfItems = items.length;
		if (fontSize == 0) {
			fontSize = fontSizeForField(items[longestItemIndex], noOfItems, rsrcName, wd, ht,
				fld, page);
		}

		// List box text is capped at 12 points, even when the default appearance asks for more.
		if (fontSize > 12) {
			fontSize = 12;
		}

		// The highlight is light blue (173, 216, 230) unless the background has exactly that RGB;
		// then light gray is used so the selection remains distinguishable.
		Color tempColor = new Color(173, 216, 230);
		Color selColor = tempColor;
		if (fld.backgroundColor != null && selColor.getRGB() == fld.backgroundColor.getRGB()) {
			selColor = Color.lightGray;
		}

		int selItemIndices[] = null;
		int firstVisible = 0;
		ArrayList selectedIndices = fld.getSelectedItemIndices();
		if (selectedIndices.size() > 0) {
			// All items need noOfItems * fontSize of height. For example, 10 items at 12 points
			// need 120, more than ht 60, so only (int)(60 / 12) = 5 rows fit.
			if ((noOfItems * fontSize) > ht) {
				// not all items fit: scroll so that the first selected item is visible
				int itemsPerPage = (int) (ht / fontSize);
				if ((null != selectedIndices) && (selectedIndices.size() > 0)) {
					selItemIndices = new int[selectedIndices.size()];
					for (int index = 0; index < selectedIndices.size(); index++) {
						selItemIndices[index] = (Integer) selectedIndices.get(index);
					}
				} else {
					selItemIndices = new int[0];
				}
				Arrays.sort(selItemIndices);
				// The lowest selected index becomes the first visible row if a full page fits from
				// there; otherwise the view snaps to the last page. With 10 items and 5 rows per
				// page, selection 3 shows rows from 3, while selection 7 shows rows from 10 - 5 =
				// 5.
				if ((selItemIndices[0] + itemsPerPage - 1) < items.length) {
					firstVisible = selItemIndices[0];
				} else {
					if (items.length - itemsPerPage < 0) {
						firstVisible = 0;
					} else {
						firstVisible = items.length - itemsPerPage;
					}
				}
			} else {
				// When every item fits, no scrolling is needed and firstVisible stays 0.
				if ((null != selectedIndices) && (selectedIndices.size() > 0)) {
					selItemIndices = new int[selectedIndices.size()];
					for (int index = 0; index < selectedIndices.size(); index++) {
						selItemIndices[index] = (Integer)selectedIndices.get(index);
					}
				} else {
					selItemIndices = new int[0];
				}
			}
		}

		// The font is loaded only to decide hex encoding, since list box positions do not depend
		// on text width.
		Object font = loadFont(rsrcName, fontSize, page);
		boolean isUseHex = false;
		if (font instanceof AbstractPdfFont) {
			isUseHex = ((AbstractPdfFont) font).hasDifferences && (((AbstractPdfFont)font).firstChar == 4);
		}

		// Bounding box is the size of the field rectangle.
		bboxVect = new ArrayList();
		bboxVect.add(new PDFInteger(0));
		bboxVect.add(new PDFInteger(0));
		bboxVect.add(new PDFFloat(wd));
		bboxVect.add(new PDFFloat(ht));


		Hashtable fullAP = new Hashtable();
		fullAP.put(new PDFName("BBox"), new PDFArray(bboxVect));
		switch (fld.getRotationForAppearance(page)) {
		case 0:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { 1, 0,
				0, 1, 0, 0 }));
			break;
		case 90:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { 0, 1,
				-1, 0, ht, 0 }));
			break;
		case 180:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { -1, 0,
				0, -1, wd, ht }));
			break;
		case 270:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { 0, -1,
				1, 0, 0, wd }));
			break;
		}

		if (null != acroFormResources) {
			fullAP.put(new PDFName("Resources"), acroFormResources);
		}
		fullAP.put(new PDFName("Type"), new PDFName("XObject"));
		fullAP.put(new PDFName("Subtype"), new PDFName("Form"));

		double itemX = fld.borderWidth + 1.0;

		// A single item is centred vertically like a single-line text field. With more items, the
		// first baseline sits one font size below the inner top, raised by firstVisible rows so
		// earlier rows move above the box. For example, ht 60, border 1, size 12 and firstVisible
		// 3 give 60 - 2 - 12 + 36 = 82.
		double itemY = (ht - fld.borderWidth * 2.0) / 2.0 - fontSize / 4.0F;
		if (items.length > 1) {
			itemY = ht - fld.borderWidth * 2.0 - fontSize;
			if (firstVisible > 0) {
				itemY += (double) (firstVisible * fontSize);
			}
		}

		strBuf.append("");
		if (null != fld.backgroundColor) {
			strBuf.append(' ' + colorOperator(fld.backgroundColor) + PageLayout.decodeString(""));
		} else {
			strBuf.append(' ' + colorOperator(Color.WHITE) + TXTReaderFormatterSettings.decodeText(""));
		}
		if (null != fld.borderColor) {
			strBuf.append(' ' + colorOperator(fld.borderColor) + PageLayout.decodeString(""));
		}
		float borderInset = 0;
		borderInset = (float) fld.borderWidth;
		if (borderInset > 1) {
			borderInset = (float) fld.borderWidth * 2 - 2;
		}
		strBuf.append((int) borderInset + TXTReaderFormatterSettings.decodeText(""));
		strBuf.append(String.valueOf(borderInset) + ' ' + String.valueOf(borderInset) + ' '
				+ String.valueOf(wd - borderInset * 2) + ' ' + String.valueOf(ht - borderInset * 2)
				+ PageLayout.decodeString(""));
		if ((null == fld.backgroundColor) && (null == fld.borderColor)) {
			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
		} else if (null == fld.backgroundColor) {
			strBuf.append(PageLayout.decodeString(""));
		} else if (null == fld.borderColor) {
			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
		} else {
			strBuf.append(PageLayout.decodeString(""));
		}
		strBuf.append((int) borderInset + TXTReaderFormatterSettings.decodeText(""));
		strBuf.append(String.valueOf(borderInset) + ' ' + String.valueOf(borderInset) + ' '
				+ String.valueOf(wd - borderInset * 2) + ' ' + String.valueOf(ht - borderInset * 2)
				+ PageLayout.decodeString(""));
		strBuf.append(TXTReaderFormatterSettings.decodeText(""));

		if ((selItemIndices != null) && (selItemIndices.length > 0)) {
			Arrays.sort(selItemIndices);
			String strBuf1 = "";
			// Highlight the selected items.
			strBuf1 = strBuf1 + PageLayout.decodeString("");
			strBuf1 = strBuf1 + ' ' + colorOperator(selColor) + TXTReaderFormatterSettings.decodeText("");

			double x = fld.borderWidth + 1.0;
			double w = wd - fld.borderWidth * 2.0;
			double h = fontSize;
			for (int index = 0; index < selItemIndices.length; index++) {
				// Each selected row gets a rectangle one font size tall at itemY - index *
				// fontSize; with itemY 82 and size 12, index 3 gives y 46.
				double y = itemY - selItemIndices[index] * fontSize;
				strBuf1 = strBuf1 + ' ' + String.valueOf(x) + ' ' + String.valueOf(y)
						+ ' ' + String.valueOf(w) + ' ' + String.valueOf(h)
						+ PageLayout.decodeString("");
			}
			strBuf1 = strBuf1 + TXTReaderFormatterSettings.decodeText("");
			strBuf.append(strBuf1.toString());
		}

		// Drawing is gated on the field value, but the texts drawn come from items.
		if (null != fld.getValue()) {
			strBuf.append(PageLayout.decodeString(""));
			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
			strBuf.append(' ' + rsrcName);
			strBuf.append(new StringBuilder().append(' ').append(String.valueOf(fontSize)).append(' ')
					.append("").toString());
			strBuf.append(' ' + fontColor);
			strBuf.append(new StringBuilder().append(' ').append(String.valueOf(fontSize)).append(' ')
					.append("").toString());
			strBuf.append(new StringBuilder().append(' ').append(String.valueOf(itemX)).append(' ')
					.append(String.valueOf(itemY)).append(' ').append("").toString());
			// Items are written in order, with an extra string appended between consecutive items
			// but not after the last one.
			if (items.length > 1) {
				for (int i = 0; i < items.length; i++) {

					String textStr = "";
					if (isUseHex) {
						textStr = PDFString.toHexString(PDFTextString.toHex(items[i]));
					} else
					{
						textStr = PDFString.toLiteral(PDFString.escape(items[i]));
					}

					strBuf.append(' ' + textStr);
					strBuf.append(PageLayout.decodeString(""));

					if (i + 1 < items.length) {
						strBuf.append(TXTReaderFormatterSettings.decodeText(""));
					}
				}
			} else if (items.length == 1) {
				String itemTxt = items[0];

				String textStr = "";
				if (isUseHex) {
					textStr = PDFString.toHexString(PDFTextString.toHex(itemTxt));
				} else
				{
					textStr = PDFString.toLiteral(PDFString.escape(itemTxt));
				}

				strBuf.append(' ' + textStr);
				strBuf.append(PageLayout.decodeString(""));
			} else {
				String fxStr = fld.getValue().replace('\r', ' ');

				String textStr = "";
				if (isUseHex) {
					textStr = PDFString.toHexString(PDFTextString.toHex(fxStr));
				} else
				{
					textStr = PDFString.toLiteral(PDFString.escape(fxStr));
				}

				strBuf.append(' ' + textStr);
				strBuf.append(TXTReaderFormatterSettings.decodeText(""));
			}

			strBuf.append(PageLayout.decodeString(""));
		}

		byteBuf = strBuf.toString().getBytes(TXTReaderFormatterSettings.decodeText(""));
		ByteBuffer bb = ByteBuffer.wrap(byteBuf);
		fullAP.put(new PDFName("Length"), new PDFInteger(byteBuf.length));
		PDFDict newDict = new PDFDict(fullAP);
		PDFStream newStream = new PDFStream(newDict, bb);
		return newStream;
	}

	/**
	 * Builds a push button. The caption, split into lines, is centred horizontally by the width of
	 * its longest line and vertically as one block.
	 */
	private PDFStream buildPushButtonAppearance(PDFFormPushButton fld,
			PDFPage page) throws IOException, PDFException {

		StringBuffer strBuf = new StringBuffer();
		byte byteBuf[] = null;
		ArrayList bboxVect = null;

		if (fld.borderWidth < 0) {
			fld.borderWidth = 0;
		}
		fld.borderWidth = Math.floor(fld.borderWidth);

		float wd, ht;

		wd = Math.abs(((PDFNumber) fld.rectArray.getList().get(2)).getFloat()
				- ((PDFNumber) fld.rectArray.getList().get(0)).getFloat());
		ht = Math.abs(((PDFNumber) fld.rectArray.getList().get(3)).getFloat()
				- ((PDFNumber) fld.rectArray.getList().get(1)).getFloat());
		if ((fld.rotation == 270) || (fld.rotation == 90)) {
			float fTemp = wd;
			wd = ht;
			ht = fTemp;
		}
		String rsrcName = TXTReaderFormatterSettings.decodeText("");
		float fontSize = 0;
		StringBuffer tempRsrcName = new StringBuffer();
		float tf[] = new float[1];
		parseDefaultAppearance(fld.defaultAppearance,
			tempRsrcName, tf);
		rsrcName = tempRsrcName.toString();
		if ((null == rsrcName) || rsrcName.trim().equals("")) {
			rsrcName = PageLayout.decodeString("");
		}
		fontSize = tf[0];
		String fontColor = extractNumericTokens(fld.defaultAppearance);
		if (null == fontColor) {
			fontColor = TXTReaderFormatterSettings.decodeText("");
		}
		// A null or blank caption becomes a single empty line, and fontSizeForField answers an
		// empty text with the default size 10.
		String[] capArr = splitLines(fld.caption);
		int longestTxtIndex = longestItemIndex(capArr);
		int noOfTxts = capArr.length;
		if (fontSize == 0) {
			fontSize = fontSizeForField(capArr[longestTxtIndex], noOfTxts, rsrcName, wd,
				ht, fld, page);
		}
		String approxTxt = "";
		approxTxt = capArr[longestTxtIndex];
		float approxTxtWidth = 0;

		Object font = loadFont(rsrcName, fontSize, page);
		boolean isUseHex = false;

		// Fonts from the form resources are measured with their own widths;
		// otherwise the size is fitted again and measured with a standard font.
		if (font instanceof AbstractPdfFont) {
			AbstractPdfFont textFont = (AbstractPdfFont) font;
			String font1Txt = approxTxt;
			float[] widthArr = charWidths(font1Txt, textFont);
			approxTxtWidth = scaledSum(fontSize, widthArr);
			isUseHex = (textFont.hasDifferences && (textFont.firstChar == 4));
		} else {
			// As in the text field, the Helvetica fallback refits the size even when the default
			// appearance gave one.
			fontSize = fontSizeForField(capArr[longestTxtIndex], noOfTxts, rsrcName, wd,
				ht, fld, page);

			if (font instanceof PDFFont) {
				approxTxtWidth = measureTextAtSize((PDFFont) font, (int)fontSize, approxTxt);
			} else {
				PDFFont pdfFont = PDFFont.create("Helvetica", (int)fontSize, 0);
				approxTxtWidth = measureTextAtSize(pdfFont, fontSize, approxTxt);
			}
		}

		// Bounding box is the size of the field rectangle.
		bboxVect = new ArrayList();
		bboxVect.add(new PDFInteger(0));
		bboxVect.add(new PDFInteger(0));
		bboxVect.add(new PDFFloat(wd));
		bboxVect.add(new PDFFloat(ht));


		Hashtable fullAP = new Hashtable();
		fullAP.put(new PDFName("BBox"), new PDFArray(bboxVect));
		switch (fld.getRotationForAppearance(page)) {
		case 0:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { 1, 0,
				0, 1, 0, 0 }));
			break;
		case 90:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { 0, 1,
				-1, 0, ht, 0 }));
			break;
		case 180:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { -1, 0,
				0, -1, wd, ht }));
			break;
		case 270:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { 0, -1,
				1, 0, 0, wd }));
			break;
		}

		if (null != acroFormResources) {
			fullAP.put(new PDFName("Resources"), acroFormResources);
		}
		fullAP.put(new PDFName("Type"), new PDFName("XObject"));
		fullAP.put(new PDFName("Subtype"), new PDFName("Form"));

		// The caption is centred using the width of its longest line; wd 80, border 1 and width 30
		// give 39 - 15 = 24.
		double txtX = (wd - fld.borderWidth * 2.0) / 2.0 - approxTxtWidth / 2.0F;
		double txtY = (ht - fld.borderWidth * 2.0) / 2.0 - fontSize / 4.0F;

		strBuf.append("");
		if (null != fld.backgroundColor) {
			strBuf.append(' ' + colorOperator(fld.backgroundColor) + PageLayout.decodeString(""));
		} else {
			strBuf.append(' ' + colorOperator(Color.WHITE) + TXTReaderFormatterSettings.decodeText(""));
		}
		if (null != fld.borderColor) {
			strBuf.append(' ' + colorOperator(fld.borderColor) + PageLayout.decodeString(""));
		}
		float borderInset = 0;
		borderInset = (float) fld.borderWidth;
		if (borderInset > 1) {
			borderInset = (float) fld.borderWidth * 2 - 2;
		}
		strBuf.append((int) borderInset + TXTReaderFormatterSettings.decodeText(""));
		strBuf.append(String.valueOf(borderInset) + ' ' + String.valueOf(borderInset) + ' '
				+ String.valueOf(wd - borderInset * 2) + ' ' + String.valueOf(ht - borderInset * 2)
				+ PageLayout.decodeString(""));
		if ((null == fld.backgroundColor) && (null == fld.borderColor)) {
			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
		} else if (null == fld.backgroundColor) {
			strBuf.append(PageLayout.decodeString(""));
		} else if (null == fld.borderColor) {
			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
		} else {
			strBuf.append(PageLayout.decodeString(""));
		}
		strBuf.append((int) borderInset + TXTReaderFormatterSettings.decodeText(""));
		strBuf.append(String.valueOf(borderInset) + ' ' + String.valueOf(borderInset) + ' '
				+ String.valueOf(wd - borderInset * 2) + ' ' + String.valueOf(ht - borderInset * 2)
				+ PageLayout.decodeString(""));
		strBuf.append(TXTReaderFormatterSettings.decodeText(""));

		// A null caption skips the text block, but the background and border are still drawn.
		if (null != fld.caption) {
			strBuf.append(PageLayout.decodeString(""));
			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
			strBuf.append(' ' + rsrcName);
			strBuf.append(new StringBuilder().append(' ').append(String.valueOf(fontSize)).append(' ')
					.append("").toString());
			strBuf.append(' ' + fontColor);
			strBuf.append(new StringBuilder().append(' ').append(String.valueOf(fontSize)).append(' ')
					.append("").toString());
			strBuf.append(new StringBuilder().append(' ').append(String.valueOf(txtX)).append(' ')
					.append(String.valueOf(txtY)).append(' ').append("").toString());
			// Caption lines are written in order, with an extra string between consecutive lines
			// and none after the last.
			if (capArr.length > 1) {
				for (int i = 0; i < capArr.length; i++) {

					String textStr = "";
					if (isUseHex) {
						textStr = PDFString.toHexString(PDFTextString.toHex(capArr[i]));
					} else
					{
						textStr = PDFString.toLiteral(PDFString.escape(capArr[i]));
					}

					strBuf.append(' ' + textStr);
					strBuf.append(PageLayout.decodeString(""));

					if (i + 1 < capArr.length) {
						strBuf.append(TXTReaderFormatterSettings.decodeText(""));
					}
				}
			} else {

				String textStr = "";
				if (isUseHex) {
					textStr = PDFString.toHexString(PDFTextString.toHex(fld.caption));
				} else
				{
					textStr = PDFString.toLiteral(PDFString.escape(fld.caption));
				}

				strBuf.append(' ' + textStr);
				strBuf.append(PageLayout.decodeString(""));
			}

			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
		}

		if(font instanceof AbstractPdfFont) {
			((AbstractPdfFont) font).dispose();
		}

		byteBuf = strBuf.toString().getBytes(PageLayout.decodeString(""));
		ByteBuffer bb = ByteBuffer.wrap(byteBuf);
		fullAP.put(new PDFName("Length"), new PDFInteger(byteBuf.length));
		PDFDict newDict = new PDFDict(fullAP);
		PDFStream newStream = new PDFStream(newDict, bb);

		return newStream;
	}

	/**
	 * Drops the first and last characters of the text. For a font with differences and firstChar
	 * 4, the inner text is then converted through the CIDFont embedded or non-embedded path,
	 * depending on isProcessed; other fonts get the inner text back unchanged.
	 */
	protected String getTextFromCurly(String outputText, AbstractPdfFont font)
		throws PDFException {
		String convertedText = "";
		String text = outputText;
		int lastChar = text.length() - 1;
		String charTop = "";
		charTop = text.substring(0 + 1, lastChar);
		if (font.hasDifferences && (font.firstChar == 4)) {
			if (font.isProcessed()) {
				convertedText = ((CIDFont) font).getCIDTextForEmbFont(charTop, false, null);
			} else {
				convertedText = ((CIDFont) font).getCIDTextForNonEmbFont(
					charTop, false, null);
			}
		} else {
			convertedText = charTop;
		}
		return convertedText;
	}

	/**
	 * Works like getTextFromCurly but without stripping: the whole text goes to the CIDFont
	 * methods with the flag set to true, and other fonts get it back unchanged.
	 */
	protected String getTextFromAngle(String outputText, AbstractPdfFont font)
		throws PDFException {
		String convertedText = "";
		String prevText = "";
		String text = outputText;
		int lastChar = text.length() - 1;
		String charTop = "";
		int positionCount = 0;
		positionCount++;
		convertedText = "";
		if (font.hasDifferences && (font.firstChar == 4)) {
			if (font.isProcessed()) {
				charTop = ((CIDFont) font).getCIDTextForEmbFont(text, true, null);
			} else {
				charTop = ((CIDFont) font).getCIDTextForNonEmbFont(text, true, null);
			}
		} else {
			charTop = text;
		}
		convertedText = charTop;
		return convertedText;
	}

	/**
	 * Text that already starts and ends with the two delimiter strings goes to getTextFromAngle as
	 * is. Any other text is wrapped in them and passed to getTextFromCurly, which drops the first
	 * and last characters again.
	 */
	private String toFontText(String text, AbstractPdfFont font) throws PDFException {

		String s = null;
		if (text.trim().startsWith(TXTReaderFormatterSettings.decodeText(""))
				&& text.trim().endsWith(PageLayout.decodeString(""))) {
			s = getTextFromAngle(text, font);
		} else {
			text = TXTReaderFormatterSettings.decodeText("") + text + PageLayout.decodeString("");
			s = getTextFromCurly(text, font);
		}

		return s;
	}

	/**
	 * Sums value * scale over the array; widths 0.5 and 0.6 at size 10 give 11, and an empty array
	 * gives 0.
	 */
	private float scaledSum(float scale, float[] values) {

		float sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i] * scale;
		}
		return sum;
	}

	// Extracts the text colour operands and operator from a default appearance string.
	private String extractNumericTokens(String defAppStr) {

		if (null == defAppStr || defAppStr.trim().equals("")) {
			return null;
		}
		String fontColor = null;

		StringTokenizer st = new StringTokenizer(defAppStr);
		int noToken = st.countTokens();
		String tokens[] = new String[noToken];
		int m = 0;
		int rgbLoc = -1;
		int cmykLoc = -1;
		int grayLoc = -1;
		while (st.hasMoreTokens()) {
			tokens[m] = st.nextToken();
			if (tokens[m].equals("")) {
				rgbLoc = m;
			} else if (tokens[m].equals("")) {
				cmykLoc = m;
			} else if (tokens[m].equals("")) {
				grayLoc = m;
			}
			m++;
		}

		StringBuffer fontColorBuf = new StringBuffer();
		// The branches are tried in the order rgb, cmyk, gray, and only the first location found
		// is used. Components must parse as integers, so a value such as 0.5 leaves the result
		// null and the caller's fallback applies.
		if ((rgbLoc != -1) && ((rgbLoc - 3) > (-1))) {
			String comp0 = tokens[rgbLoc - 3];
			String comp1 = tokens[rgbLoc - 2];
			String comp2 = tokens[rgbLoc - 1];
			try {
				Integer.parseInt(comp0);
				Integer.parseInt(comp1);
				Integer.parseInt(comp2);
				fontColorBuf.append(comp0 + TXTReaderFormatterSettings.decodeText("") + comp1
						+ PageLayout.decodeString("") + comp2);
				fontColorBuf.append(TXTReaderFormatterSettings.decodeText(""));
				fontColor = fontColorBuf.toString();
			} catch (NumberFormatException numExcep0) {
			}
		} else if ((cmykLoc != -1) && ((cmykLoc - 4) > (-1))) {
			String comp0 = tokens[cmykLoc - 4];
			String comp1 = tokens[cmykLoc - 3];
			String comp2 = tokens[cmykLoc - 2];
			String comp3 = tokens[cmykLoc - 1];
			try {
				Integer.parseInt(comp0);
				Integer.parseInt(comp1);
				Integer.parseInt(comp2);
				Integer.parseInt(comp3);
				fontColorBuf.append(comp0 + PageLayout.decodeString("") + comp1
						+ TXTReaderFormatterSettings.decodeText("") + comp2
						+ PageLayout.decodeString("") + comp3);
				fontColorBuf.append(TXTReaderFormatterSettings.decodeText(""));
				fontColor = fontColorBuf.toString();
			} catch (NumberFormatException numExcep1) {
			}
		} else if ((grayLoc != -1) && (grayLoc > (-1))) {
			String comp0 = tokens[grayLoc - 1];
			try {
				Integer.parseInt(comp0);
				fontColorBuf.append(comp0);
				fontColorBuf.append(PageLayout.decodeString(""));
				fontColor = fontColorBuf.toString();
			} catch (NumberFormatException numExcep2) {
			}
		}

		return fontColor;
	}

	/**
	 * Returns the first index with the most characters; ties keep the earlier index, and an empty
	 * array or all-empty entries give 0.
	 */
	private int longestItemIndex(String textList[]) {
		int longestIndex = 0;
		int noOfChars = 0;
		for (int index = 0; index < textList.length; index++) {
			if (noOfChars < textList[index].length()) {
				noOfChars = textList[index].length();
				longestIndex = index;
			}
		}
		return longestIndex;
	}

	/**
	 * Converts each 0 to 255 channel into a 0 to 1 fraction; Color(255, 128, 0) gives 1.0, about
	 * 0.502 and 0.0, joined by separator strings. A null colour returns a fixed string.
	 */
	private String colorOperator(Color color) {

		if (color == null) {
			return PageLayout.decodeString("");
		} else {
			float r = ((float) (color.getRed())) / 255;
			float g = ((float) (color.getGreen())) / 255;
			float b = ((float) (color.getBlue())) / 255;
			return "" + r + TXTReaderFormatterSettings.decodeText("") + g
					+ PageLayout.decodeString("") + b;
		}
	}

	/**
	 * Null or blank text becomes "", which split returns as a single empty element. \n is turned
	 * into \r before splitting so both line endings are handled by one pattern.
	 */
	private String[] splitLines(String text) {

		if (text == null || text.trim().equals("")) {
			text = "";
		}
		text = text.replace('\n', '\r');
		String[] capArr = text.split(TXTReaderFormatterSettings.decodeText(""));

		return capArr;
	}

	/**
	 * Temporarily resizes the font passed in and then restores it, so the caller's font keeps its
	 * size for later use. Both sizes are truncated to int, so 9.6 is measured at 9.
	 */
	private float measureTextAtSize(PDFFont font, float size, String text) {
		float origFontSize = font.getSize();
		font.setSize((int) size);
		float width = (float)font.getWidth(text, MeasurementUnit.POINTS);

		font.setSize((int) origFontSize);
		return width;
	}

	// Returns the width of each character in text space units (1/1000).
	private float[] charWidths(String fontTxt, AbstractPdfFont font) throws PDFException {
		int charCode = 0;
		float missingWidth = 0;
		// baseFont holds font.flags and serves as the offset into widths for the table lookups
		// below.
		int baseFont = font.flags;
		float widthArr[] = new float[fontTxt.length()];

		for (int cntr = 0; cntr < fontTxt.length(); cntr++) {
			missingWidth = 0;
			String chrstr = String.valueOf(fontTxt.charAt(cntr));
			charCode = (int) (chrstr.charAt(0));
			if ((font.firstChar == 4)) {
				// CID font: widths are indexed by the character code
				charCode = (int) (fontTxt.charAt(cntr));
				if ((font.widths != null)
						&& ((charCode >= 0) && (charCode < font.widths.length))) {
					missingWidth = font.widths[charCode];
					// That sentinel marks a code with no width entry, so defaultWidth is used
					// instead, as it is for codes outside the array.
					if (missingWidth == -2.1474836E09F) {
						missingWidth = font.defaultWidth;
					}
				} else {
					missingWidth = font.defaultWidth;
				}
			} else if ((font.firstChar == 1) && (!font.isProcessed())
					&& (!((font.encodingName).equalsIgnoreCase(PageLayout.decodeString(""))))
					&& (!((font.encodingName).equalsIgnoreCase("Symbol")))
					&& (font.flags == 32)
					&& font.widths.length == 315) {
				// This branch covers fonts with firstChar 1 that are not processed, have neither
				// of the two encoding names, have flags 32 and exactly 315 widths. They ask the
				// non-embedded font first; -1 means no answer, and the table lookup follows.
				float tempID2 = ((NonEmbeddedFont) font)
						.getWidthForForNonEmbChar(fontTxt.charAt(cntr));
				if (tempID2 != -1) {
					missingWidth = tempID2;
				} else {
					// Negative codes are remapped by 129 - |code| + 127, so -1 becomes 255.
					if (charCode < 0) {
						charCode = 129 - Math.abs(charCode) + 127;
					}
					int index;
					// The index is the distance between the code and baseFont in either direction;
					// code 65 with baseFont 32 gives 33, and code 20 gives 12. An index past the
					// array uses descriptorFlags as the width.
					if (charCode >= baseFont) {
						index = charCode - (baseFont);
					} else {
						index = (baseFont) - charCode;
					}
					if ((font.widths != null)
							&& (index < font.widths.length)) {
						missingWidth = font.widths[index];
					} else {
						missingWidth = font.descriptorFlags;
					}
				}
			} else {
				if (charCode < 0) {
					charCode = 129 - Math.abs(charCode) + 127;
				}
				int index;
				if (charCode >= baseFont) {
					index = charCode - (baseFont);
				} else {
					index = (baseFont) - charCode;
				}
				if ((font.widths != null)
						&& (index < font.widths.length)) {
					missingWidth = font.widths[index];
				} else {
					missingWidth = font.descriptorFlags;
				}
			}
			// Widths are divided by 1000, so 500 becomes 0.5, which scaledSum at size 12 turns
			// into 6 points.
			widthArr[cntr] = missingWidth / 1000;
		}

		return widthArr;
	}

	/**
	 * Builds a combo box. It shows one text, either the first selected display value or the field
	 * value, starting just inside the left border and centred vertically.
	 */
	private PDFStream buildComboBoxAppearance(PDFFormComboBox fld, PDFPage page)
			throws IOException, PDFException {

		StringBuffer strBuf = new StringBuffer();
		byte byteBuf[] = null;
		ArrayList bboxVect = null;

		if (fld.borderWidth < 0) {
			fld.borderWidth = 0;
		}
		fld.borderWidth = Math.floor(fld.borderWidth);

		float wd, ht;

		wd = Math.abs(((PDFNumber) fld.rectArray.getList().get(2)).getFloat()
				- ((PDFNumber) fld.rectArray.getList().get(0)).getFloat());
		ht = Math.abs(((PDFNumber) fld.rectArray.getList().get(3)).getFloat()
				- ((PDFNumber) fld.rectArray.getList().get(1)).getFloat());
		if ((fld.rotation == 270) || (fld.rotation == 90)) {
			float fTemp = wd;
			wd = ht;
			ht = fTemp;
		}
		String rsrcName = TXTReaderFormatterSettings.decodeText("");
		float fontSize = 0;
		StringBuffer tempRsrcName = new StringBuffer();
		float tf[] = new float[1];
		parseDefaultAppearance(fld.defaultAppearance,
			tempRsrcName, tf);
		rsrcName = tempRsrcName.toString();
		if ((null == rsrcName) || rsrcName.trim().equals("")) {
			rsrcName = PageLayout.decodeString("");
		}
		fontSize = tf[0];
		String fontColor = extractNumericTokens(fld.defaultAppearance);
		if (null == fontColor) {
			fontColor = TXTReaderFormatterSettings.decodeText("");
		}
		String tfrmVal = "";
		int selIndex = -1;
		ArrayList selectedIndices = fld.getSelectedItemIndices();
		List items = fld.getDisplayValues();
		if (items != null && items.size() > 0) {
			// A selection is used only when fewer indices are selected than there are items.
			// Selecting none, or as many as there are items, shows fld.getValue() instead.
			if (selectedIndices.size() > 0
					&& (selectedIndices.size() < items.size())) {
				// only the first selected index is shown
				selIndex = (Integer)selectedIndices.get(0);
			} else {
				tfrmVal = fld.getValue();
			}

			if (selIndex != -1) {
				// A display value is either a String or a list whose second element is the shown
				// text; a shorter list leaves tfrmVal as "".
				if (items.get(selIndex) instanceof String) {
					tfrmVal = (String) items.get(selIndex);
				} else {
					ArrayList tempMapArray = (ArrayList) items.get(selIndex);
					if (tempMapArray != null && tempMapArray.size() > 1) {
						tfrmVal = (String) tempMapArray.get(1);
					}
				}
			}
		} else {
			tfrmVal = fld.getValue();
		}

		if (fontSize == 0) {
			// The size is fitted to the single chosen text with a count of 1.
			fontSize = fontSizeForField(tfrmVal, 1,
				rsrcName, wd, ht, fld, page);
		}

		// Bounding box is the size of the field rectangle.
		bboxVect = new ArrayList();
		bboxVect.add(new PDFInteger(0));
		bboxVect.add(new PDFInteger(0));
		bboxVect.add(new PDFFloat(wd));
		bboxVect.add(new PDFFloat(ht));

		Hashtable fullAP = new Hashtable();
		fullAP.put(new PDFName("BBox"), new PDFArray(bboxVect));
		switch (fld.getRotationForAppearance(page)) {
		case 0:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { 1, 0,
				0, 1, 0, 0 }));
			break;
		case 90:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { 0, 1,
				-1, 0, ht, 0 }));
			break;
		case 180:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { -1, 0,
				0, -1, wd, ht }));
			break;
		case 270:
			fullAP.put(new PDFName("Matrix"), new PDFArray(new double[] { 0, -1,
				1, 0, 0, wd }));
			break;
		}

		if (null != acroFormResources) {
			fullAP.put(new PDFName("Resources"), acroFormResources);
		}
		fullAP.put(new PDFName("Type"), new PDFName("XObject"));
		fullAP.put(new PDFName("Subtype"), new PDFName("Form"));

		// The text starts one point inside the left border and sits a quarter font size below the
		// vertical centre of the inner box.
		double itemX = fld.borderWidth + 1.0;

		double itemY = (ht - fld.borderWidth * 2.0) / 2.0 - fontSize / 4.0F;

		strBuf.append("");
		if (null != fld.backgroundColor) {
			strBuf.append(' ' + colorOperator(fld.backgroundColor) + PageLayout.decodeString(""));
		} else {
			strBuf.append(' ' + colorOperator(Color.WHITE) + TXTReaderFormatterSettings.decodeText(""));
		}
		if (null != fld.borderColor) {
			strBuf.append(' ' + colorOperator(fld.borderColor) + PageLayout.decodeString(""));
		}
		float borderInset = 0;
		borderInset = (float) fld.borderWidth;
		if (borderInset > 1) {
			borderInset = (float) fld.borderWidth * 2 - 2;
		}
		strBuf.append((int) borderInset + TXTReaderFormatterSettings.decodeText(""));
		strBuf.append(String.valueOf(borderInset) + ' ' + String.valueOf(borderInset) + ' '
				+ String.valueOf(wd - borderInset * 2) + ' '
				+ String.valueOf(ht - borderInset * 2 + PageLayout.decodeString("")));
		if ((null == fld.backgroundColor) && (null == fld.borderColor)) {
			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
		} else if (null == fld.backgroundColor) {
			strBuf.append(PageLayout.decodeString(""));
		} else if (null == fld.borderColor) {
			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
		} else {
			strBuf.append(PageLayout.decodeString(""));
		}
		strBuf.append((int) borderInset + TXTReaderFormatterSettings.decodeText(""));
		strBuf.append(String.valueOf(borderInset) + ' ' + String.valueOf(borderInset) + ' '
				+ String.valueOf(wd - borderInset * 2) + ' ' + String.valueOf(ht - borderInset * 2)
				+ PageLayout.decodeString(""));
		strBuf.append(TXTReaderFormatterSettings.decodeText(""));

		// When the chosen source yields null, the text block is skipped, leaving just the
		// background and border.
		if (null != tfrmVal) {
			strBuf.append(PageLayout.decodeString(""));
			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
			strBuf.append(' ' + rsrcName);
			strBuf.append(new StringBuilder().append(' ').append(String.valueOf(fontSize)).append(' ')
					.append("").toString());
			strBuf.append(' ' + fontColor);
			strBuf.append(new StringBuilder().append(' ').append(String.valueOf(fontSize)).append(' ')
					.append("").toString());
			strBuf.append(new StringBuilder().append(' ').append(String.valueOf(itemX)).append(' ')
					.append(String.valueOf(itemY)).append(' ').append("").toString());

			// No font is loaded here, so combo box text is always written as an escaped literal
			// and never as hex.
			String fxStr = tfrmVal.replace('\r', ' ');
			strBuf.append(' ' + PDFString.toLiteral(PDFString.escape(fxStr)));
			strBuf.append(PageLayout.decodeString(""));
			strBuf.append(TXTReaderFormatterSettings.decodeText(""));
		}

		byteBuf = strBuf.toString().getBytes(PageLayout.decodeString(""));
		ByteBuffer bb = ByteBuffer.wrap(byteBuf);
		fullAP.put(new PDFName("Length"), new PDFInteger(byteBuf.length));
		PDFDict newDict = new PDFDict(fullAP);
		PDFStream newStream = new PDFStream(newDict, bb);
		return newStream;
	}

}

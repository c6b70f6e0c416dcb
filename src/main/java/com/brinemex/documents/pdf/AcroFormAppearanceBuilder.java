/*
 * Builds PDF form XObject appearance streams for AcroForm push buttons, text fields, list boxes
 * and combo boxes. getAppearance sends a field by its type code to one builder. Each builder
 * normalises the border width, sizes the box from the widget Rect, reads font, size and colour
 * from the default appearance string, and picks or auto-sizes a font. It then writes BBox, Matrix,
 * Resources, Type and Subtype entries plus a content stream, and sets Length last. The constructor
 * fills acroForm, which the font lookup and auto-sizing read, falling back to Helvetica when it is
 * null.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.word.dom.LayoutEngine;

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * One instance serves every field of a document, since the form resource dictionary is resolved
 * once in the constructor and reused by every build call.
 */
class AcroFormAppearanceBuilder {
	/**
	 * Resource dictionary taken from inside the catalog's AcroForm dictionary, or null when the
	 * catalog has no AcroForm entry; its Font subdictionary drives font lookup and it is stored as
	 * Resources on every stream built here.
	 */
	PDFDict acroForm;

	/**
	 * Draws the caption with its longest line centred horizontally, so the horizontal offset
	 * depends on a measured text width, and frees any loaded font once the content is written.
	 */
	private PDFStream buildPushButtonAppearance(PDFFormPushButton field, PDFPage page) throws IOException,PDFException {
		StringBuffer appStreamContent = new StringBuffer();
		byte[] byteArray = null;
		ArrayList rectArray = null;
		
		// The field itself is changed: a negative width becomes 0 and the floor drops fractions,
		// so 1.7 becomes 1.0 and every later read of borderWidth, here or by the caller, sees the
		// whole number.
		if(field.borderWidth < 0) {
			field.borderWidth = 0;
		}
		
		field.borderWidth = Math.floor(field.borderWidth);
		
		// Width and height are absolute differences of Rect entries 2-0 and 3-1, so [100 200 250
		// 230] gives 150 by 30 whichever corner comes first; the casts need four numeric entries.
		float rectWidth = Math.abs(((PDFNumber)field.rectArray.getList().get(2)).getFloat() - ((PDFNumber)field.rectArray.getList().get(0)).getFloat());
		float rectHeight = Math.abs(((PDFNumber)field.rectArray.getList().get(3)).getFloat() - ((PDFNumber)field.rectArray.getList().get(1)).getFloat());
		
		// For a 90 or 270 field rotation the box is laid out unrotated, so 150 by 30 becomes 30 by
		// 150 and the Matrix below turns it back.
		if(field.rotation == 270 || field.rotation == 90) {
			float tempHt = rectWidth;
			rectWidth = rectHeight;
			rectHeight = tempHt;
		}
		String fontName = LayoutEngine.decodeString("");
		float fontSize = 0;
		
		StringBuffer fontPrefixSB = new StringBuffer();
		float[] arrayFontSize = new float[1];
		// A one-element float array and a StringBuffer act as out-parameters; when the appearance
		// string has no font entry the buffer stays empty and the size stays 0.
		extractPrefixAndValue(field.defaultAppearance, fontPrefixSB, arrayFontSize );
		fontName = fontPrefixSB.toString();
		// StringBuffer.toString never returns null, so in practice only a blank name triggers the
		// fallback name.
		if(fontName == null || fontName.trim().equals("")) {
			fontName = TableCell.decodeString("");
		}
		
		fontSize = arrayFontSize[0];
		
		// A null result means no colour operands were recognised, including when a component is
		// not an integer.
		String fontColor = parseNumericFormat(field.defaultAppearance); 
		if(fontColor == null) {
			fontColor = LayoutEngine.decodeString("");
		}
		// A null or blank caption yields a single empty line, so strArray always has at least one
		// element here.
		String[] strArray = splitLines(field.caption);
		
		// The longest line is chosen by character count, not by measured width, so a short line of
		// wide glyphs can lose to a longer line of narrow ones.
		int indexOfLongestLine = longestLineIndex(strArray);

		int noOfLines = strArray.length;
		
		// A size of 0, whether written in the appearance string or left by a failed parse, means
		// auto-size to the box.
		if(fontSize == 0) {
			fontSize = computeAutoFontSize(strArray[indexOfLongestLine], noOfLines, fontName, rectWidth, rectHeight, field, page);
		}
		
		String textToDisplay = "";
		
		textToDisplay = strArray[indexOfLongestLine];
		float widthOfTextToDl = 0;		

		// Returns a FontEncodingBase loaded from the form resources when one is found, otherwise a
		// Helvetica PDFFont at the truncated size.
		Object font = resolveFont(fontName, fontSize, page);
		
		boolean flag2HexCaption = false;
		if(font instanceof FontEncodingBase) {
			FontEncodingBase baseFont = (FontEncodingBase)font;
			String decodedText = textToDisplay;
			
			float[] scriptWidths = charWidths(decodedText, baseFont);
			// Width is the sum of per-character widths in text-space units times the size: widths
			// of 0.5, 0.5 and 0.25 at size 12 give 15.
			widthOfTextToDl = sumScaledWidths(fontSize, scriptWidths);
			
			// A font whose pendingMapping is set and whose descent is 4 gets its caption written
			// as hex strings instead of escaped literals.
			flag2HexCaption = (baseFont.pendingMapping && baseFont.descent == 4)?true:false;
		} else {
			// On this path the size is always recomputed by auto-sizing, so an explicit size from
			// the appearance string is replaced.
			fontSize = computeAutoFontSize(strArray[indexOfLongestLine], noOfLines, fontName, rectWidth, rectHeight, field, page);
			if(font instanceof PDFFont) {
				PDFFont pdfFont = (PDFFont)font;
				// The size is truncated to an int before measuring, so 11.6 is measured as 11.
				widthOfTextToDl = measureWidthAtSize(pdfFont, (int)fontSize, textToDisplay);
				
			} else { // If None, use Helvetica as the default
				PDFFont pdfFont = PDFFont.create("Helvetica", (int)fontSize, 0);
				widthOfTextToDl = measureWidthAtSize(pdfFont, fontSize, textToDisplay);
			}
		}		
		
		// The BBox starts at the origin, so all content coordinates below are relative to the
		// box's lower-left corner.
		rectArray = new ArrayList();
		rectArray.add(new PDFInteger(0));
		rectArray.add(new PDFInteger(0));
		rectArray.add(new PDFFloat(rectWidth));
		rectArray.add(new PDFFloat(rectHeight));
		
		
		// Construct DICT of appearance stream object
		Hashtable dict = new Hashtable();
		dict.put(new PDFName("BBox"), new PDFArray(rectArray));
		
		// Each matrix rotates the box and translates it back into positive space; for 90 degrees a
		// point (x, y) maps to (h - y, x). A rotation other than the four cases leaves no Matrix
		// entry.
		switch(field.getRotationForAppearance(page)) {
			case 0:
					 dict.put(new PDFName("Matrix"), new PDFArray(new double[] {1.0,0.0,0.0,1.0,0.0,0.0}));
					 break;
			case 90: 
					 dict.put(new PDFName("Matrix"), new PDFArray(new double[] {0.0,1.0,-1.0,0.0,rectHeight,0.0}));
					 break;
			case 180: 
					 dict.put(new PDFName("Matrix"), new PDFArray(new double[] {-1.0,0.0,0.0,-1.0,rectWidth,rectHeight}));
					 break;
			case 270: 
					 dict.put(new PDFName("Matrix"), new PDFArray(new double[] {0.0,-1.0,1.0,0.0,0.0,rectWidth}));
					 break;
		}

		// The resource dictionary itself becomes Resources, so font names written into the stream
		// resolve against the form-level fonts.
		if(acroForm != null) {
			dict.put(new PDFName("Resources"), (acroForm));
		}
		dict.put(new PDFName("Type"), new PDFName("XObject"));
		dict.put(new PDFName("Subtype"), new PDFName("Form"));
		// Centred x is half the inner width minus half the text width: w 150, border 1 and text 15
		// give 74 - 7.5 = 66.5; y is half the inner height minus a quarter of the size: h 30, size
		// 12 give 14 - 3 = 11.
		double textPosX = (rectWidth-field.borderWidth*2)/2 - widthOfTextToDl/2;
		double textPosY = (rectHeight - field.borderWidth*2)/2 - fontSize/4;

		appStreamContent.append("");
		// The fill colour is the background, or white when none is set, so the box is always
		// painted.
		if(field.backgroundColor != null){
			appStreamContent.append(" "+colorToString(field.backgroundColor) + TableCell.decodeString(""));
		} else {
			appStreamContent.append(" "+colorToString(Color.WHITE) + LayoutEngine.decodeString(""));
		}
		
		if(field.borderColor != null) {
			appStreamContent.append(" "+colorToString(field.borderColor) + TableCell.decodeString(""));
		}
		
		// Borders wider than 1 are drawn with width 2b - 2, so 3 becomes 4 while 0 and 1 stay as
		// they are.
		float lineWidth =  (float)field.borderWidth;
		if(lineWidth > 1) {
			lineWidth = (2*(float)field.borderWidth) - 2;
		}
		
		// The line width is written truncated to an int, while the rectangle below uses the float
		// value.
		appStreamContent.append((int)(lineWidth)+ LayoutEngine.decodeString(""));

		// The rectangle is inset by the line width on every side: w 150, h 30 and width 4 give
		// origin 4 4 and size 142 by 22.
		appStreamContent.append(String.valueOf(lineWidth)+" "+String.valueOf(lineWidth)+" "
							+String.valueOf(rectWidth-(2*lineWidth))+" "
							+String.valueOf(rectHeight-(2*lineWidth)) + TableCell.decodeString(""));
		// One of four operator strings is chosen from which of the background and border colours
		// are set, so the rectangle is filled, stroked, both, or neither as the colours allow.
		if(field.backgroundColor == null && field.borderColor == null) {
			appStreamContent.append(LayoutEngine.decodeString(""));
		} else if(field.backgroundColor == null) {
			appStreamContent.append(TableCell.decodeString(""));
		} else if(field.borderColor == null) {
			appStreamContent.append(LayoutEngine.decodeString(""));
		} else {
			appStreamContent.append(TableCell.decodeString(""));
		}
		// A second rectangle with the same inset is written after the painting operator.
		appStreamContent.append((int)(lineWidth)+ LayoutEngine.decodeString(""));

		appStreamContent.append(String.valueOf(lineWidth)+" "+String.valueOf(lineWidth)+" "
				+String.valueOf(rectWidth-(2*lineWidth))+" "
				+String.valueOf(rectHeight-(2*lineWidth)) + TableCell.decodeString(""));
		
		appStreamContent.append(LayoutEngine.decodeString(""));
		
		// For button caption(text)
		if(field.caption != null) {
			// Caption text is written only when the caption is non-null; the size follows both the
			// font name and the colour, then the text origin computed above.
			appStreamContent.append(TableCell.decodeString(""));

			appStreamContent.append(LayoutEngine.decodeString(""));

			appStreamContent.append(" "+fontName);
			appStreamContent.append(" "+String.valueOf(fontSize)+" "+"");

			appStreamContent.append(" "+fontColor);
			appStreamContent.append(" "+String.valueOf(fontSize)+" "+"");

			appStreamContent.append(" "+String.valueOf(textPosX)+" "+String.valueOf(textPosY)+" "+"");

			
			// Lines after the first are separated by an extra string appended only between lines,
			// never after the last one.
			if(strArray.length > 1) { // Multiline
				for(int i = 0; i < strArray.length; i++) {
					String textUnit = "";

					// The hex form goes through PDFTextString.toHex, while the literal form
					// escapes special characters before wrapping.
					if(flag2HexCaption) {
						textUnit = PDFString.toHexString(PDFTextString.toHex(strArray[i]));
					} else {
						textUnit = PDFString.toLiteral(PDFString.escape(strArray[i]));
					}
					appStreamContent.append(" "+textUnit); // write text
					appStreamContent.append(TableCell.decodeString(""));

					if(i+1 < strArray.length) {
						appStreamContent.append(LayoutEngine.decodeString(""));
					}
				}
			} else { // single line
				// The single-line path writes the whole caption rather than strArray[0], so the
				// text is not trimmed back to the split result.
				String textUnit = "";
				if(flag2HexCaption) {
					textUnit = PDFString.toHexString(PDFTextString.toHex(field.caption));
				} else {
					textUnit = PDFString.toLiteral(PDFString.escape(field.caption));
				}
				appStreamContent.append(" "+textUnit); // write text
				appStreamContent.append(TableCell.decodeString(""));
			}
			appStreamContent.append(LayoutEngine.decodeString(""));
		}
		// Only a font loaded from the resources is disposed; a PDFFont is left alone.
		if(font instanceof FontEncodingBase) {
			FontEncodingBase baseFont = (FontEncodingBase)font;
			baseFont.dispose();
		}

		// Length counts encoded bytes, not characters, so multi-byte characters are counted
		// correctly in the dictionary.
		byteArray = appStreamContent.toString().getBytes(TableCell.decodeString(""));
		ByteBuffer buffer = ByteBuffer.wrap(byteArray);
		dict.put(new PDFName("Length"), new PDFInteger(byteArray.length));

		// The stream pairs the dictionary with the wrapped bytes and is not registered anywhere
		// here; the caller must attach it.
		return new PDFStream(new PDFDict(dict), buffer);
	}
	
	
	/**
	 * Three cases end in Helvetica: no resource dictionary, no Font subdictionary, or no entry for
	 * the name; otherwise the font is loaded from its resource dictionary. With a Font
	 * subdictionary present, fontName must have at least one character because substring(1) is
	 * taken.
	 */
	private Object resolveFont(String fontName, float fontSize, PDFPage page) throws IOException, PDFException {
		if(acroForm == null) { //If None, use Helvetica as the default
			return PDFFont.create("Helvetica", (int)fontSize, 0);
		}
		
		PDFDict fontDict = (PDFDict)page.originDoc.reader.resolveReference(acroForm.getValue(new PDFName("Font")));
		PDFDict fontResDict = null;

		if(fontDict != null) {
			// The first character is dropped before lookup, so a name written as "/Helv" is looked
			// up under the key Helv.
			fontResDict = (PDFDict)page.originDoc.reader.resolveReference(fontDict.getValue(new PDFName(fontName.substring(1)))); // drop the name's leading character
			if(fontResDict == null) {
				//If the font can't be found in the acroform resources, default to Helvetica
				return PDFFont.create("Helvetica", (int)fontSize, 0);
			}
			
			// The loader is given the full name, the unrounded size, the resolved font dictionary
			// and the page, and createViewerFont builds the measurable font.
			PdfFontLoader fontLoader = new PdfFontLoader(fontName, fontSize, fontResDict, page);
			FontEncodingBase font = fontLoader.createViewerFont();
			return font;
		}
		
		return PDFFont.create("Helvetica", (int)fontSize, 0);
	}
	
	/**
	 * Writes a single left-aligned line: the selected option's display text or the field value,
	 * with carriage returns turned into spaces.
	 */
	private PDFStream buildComboBoxAppearance(PDFFormComboBox field, PDFPage page) throws IOException,PDFException {
		StringBuffer appStreamContent = new StringBuffer();
		byte[] byteArray = null;
		ArrayList rectArray = null;
		
		if(field.borderWidth < 0) {
			field.borderWidth = 0;
		}
		
		field.borderWidth = Math.floor(field.borderWidth);
		
		float rectWidth = Math.abs(((PDFNumber)field.rectArray.getList().get(2)).getFloat() - ((PDFNumber)field.rectArray.getList().get(0)).getFloat());
		float rectHeight = Math.abs(((PDFNumber)field.rectArray.getList().get(3)).getFloat() - ((PDFNumber)field.rectArray.getList().get(1)).getFloat());

		if(field.rotation == 270 || field.rotation == 90) {
			float tempHt = rectWidth;
			rectWidth = rectHeight;
			rectHeight = tempHt;
		}
		
		String fontName = LayoutEngine.decodeString("");
		float fontSize = 0;
		
		StringBuffer fontPrefixSB = new StringBuffer();
		float[] arrayFontSize = new float[1];
		extractPrefixAndValue(field.defaultAppearance, fontPrefixSB, arrayFontSize );
		fontName = fontPrefixSB.toString();
		if(fontName == null || fontName.trim().equals("")) {
			fontName = TableCell.decodeString("");
		}
		
		fontSize = arrayFontSize[0];
		
		String fontColor = parseNumericFormat(field.defaultAppearance); 
		if(fontColor == null) {
			fontColor = LayoutEngine.decodeString("");
		}
		
		String textToDisplay = "";
		int selectedIndex = -1;
		// The selected indices decide whether display text or the raw field value is shown.
		ArrayList selectedItemIndices = field.getSelectedItemIndices();
		
		List displayValuesList = field.getDisplayValues();
		
		if(displayValuesList != null && displayValuesList.size() > 0) {
			// The first selected index is used only when some but not all options are selected:
			// with three options, selection [2] shows option 2, while all three selected, or none,
			// shows the field value.
			if(selectedItemIndices.size() > 0 && selectedItemIndices.size() < displayValuesList.size()) {
				selectedIndex = (Integer)selectedItemIndices.get(0);
			} else {
				textToDisplay = field.getValue();
			} 

			if(selectedIndex != -1) {
				// Options are either plain strings or lists whose element 1 is the display text; a
				// list with fewer than two elements leaves the text empty.
				if(displayValuesList.get(selectedIndex) instanceof String) {
					textToDisplay = (String)displayValuesList.get(selectedIndex);
				} else {
					ArrayList arrayList = (ArrayList)displayValuesList.get(selectedIndex);
					if((arrayList != null) && (arrayList.size() > 1)) {
						textToDisplay = (String)arrayList.get(1);
					}
				}
			} 
		} else {
			textToDisplay = field.getValue();
		}

		// Auto-size treats the text as one line, so the whole string must fit the inner width.
		if(fontSize == 0) {
			fontSize = computeAutoFontSize(textToDisplay,1, fontName, rectWidth, rectHeight, field, page);
		}

		rectArray = new ArrayList();
		rectArray.add(new PDFInteger(0));
		rectArray.add(new PDFInteger(0));
		rectArray.add(new PDFFloat(rectWidth));
		rectArray.add(new PDFFloat(rectHeight));
		
		
		// Construct DICT of appearance stream object
		Hashtable dict = new Hashtable();
		dict.put(new PDFName("BBox"), new PDFArray(rectArray));
		
		switch(field.getRotationForAppearance(page)) {
			case 0:
					 dict.put(new PDFName("Matrix"), new PDFArray(new double[] {1.0,0.0,0.0,1.0,0.0,0.0}));
					 break;
			case 90: 
					 dict.put(new PDFName("Matrix"), new PDFArray(new double[] {0.0,1.0,-1.0,0.0,rectHeight,0.0}));
					 break;
			case 180: 
					 dict.put(new PDFName("Matrix"), new PDFArray(new double[] {-1.0,0.0,0.0,-1.0,rectWidth,rectHeight}));
					 break;
			case 270: 
					 dict.put(new PDFName("Matrix"), new PDFArray(new double[] {0.0,-1.0,1.0,0.0,0.0,rectWidth}));
					 break;
		}
		if(acroForm != null) {
			dict.put(new PDFName("Resources"), acroForm);
		}
		dict.put(new PDFName("Type"), new PDFName("XObject"));
		dict.put(new PDFName("Subtype"), new PDFName("Form"));
		
		// Text starts one unit inside the border, so a border of 2 puts the origin at x 3.
		double textPosX = field.borderWidth+1;
		double textPosY = (rectHeight - field.borderWidth*2)/2 - fontSize/4;
		
		appStreamContent.append("");
		if(field.backgroundColor != null){
			appStreamContent.append(" "+colorToString(field.backgroundColor) + TableCell.decodeString(""));
		} else {
			appStreamContent.append(" "+colorToString(Color.WHITE) + LayoutEngine.decodeString(""));
		}
		
		if(field.borderColor != null) {
			appStreamContent.append(" "+colorToString(field.borderColor) + TableCell.decodeString(""));
		}
		
		float lineWidth =  (float)field.borderWidth;
		if(lineWidth > 1) {
			lineWidth = (2*(float)field.borderWidth) - 2;
		}
		
		appStreamContent.append((int)(lineWidth)+ LayoutEngine.decodeString(""));

		appStreamContent.append(String.valueOf(lineWidth)+" "+String.valueOf(lineWidth)+" "
							+String.valueOf(rectWidth-(2*lineWidth))+" "
							+String.valueOf(rectHeight-(2*lineWidth) + TableCell.decodeString("")));
		
		if(field.backgroundColor == null && field.borderColor == null) {
			appStreamContent.append(LayoutEngine.decodeString(""));
		} else if(field.backgroundColor == null) {
			appStreamContent.append(TableCell.decodeString(""));
		} else if(field.borderColor == null) {
			appStreamContent.append(LayoutEngine.decodeString(""));
		} else {
			appStreamContent.append(TableCell.decodeString(""));
		}

		appStreamContent.append((int)(lineWidth)+ LayoutEngine.decodeString(""));

		appStreamContent.append(String.valueOf(lineWidth)+" "+String.valueOf(lineWidth)+" "
				+String.valueOf(rectWidth-(2*lineWidth))+" "
				+String.valueOf(rectHeight-(2*lineWidth)) + TableCell.decodeString(""));
		
		appStreamContent.append(LayoutEngine.decodeString(""));
		
		
		// Text is written only when there is something to display, after the background and
		// border.
		if(textToDisplay != null) {
			appStreamContent.append(TableCell.decodeString(""));

			appStreamContent.append(LayoutEngine.decodeString(""));

			appStreamContent.append(" "+fontName);
			appStreamContent.append(" "+String.valueOf(fontSize)+" "+"");

			appStreamContent.append(" "+fontColor);
			appStreamContent.append(" "+String.valueOf(fontSize)+" "+"");

			appStreamContent.append(" "+String.valueOf(textPosX)+" "+String.valueOf(textPosY)+" "+"");

			//Format Cr characters in to space character
			textToDisplay = textToDisplay.replace('\r', ' ');
			// Combo box text is always written as an escaped literal; unlike the other builders
			// there is no hex path.
			textToDisplay = PDFString.toLiteral(PDFString.escape(textToDisplay));
			
			appStreamContent.append(" "+textToDisplay); // write text
			appStreamContent.append(TableCell.decodeString(""));

			appStreamContent.append(LayoutEngine.decodeString(""));
		}
		
		// No font is resolved for combo boxes, so there is nothing to dispose before encoding the
		// bytes for Length.
		byteArray = appStreamContent.toString().getBytes(TableCell.decodeString(""));
		ByteBuffer buffer = ByteBuffer.wrap(byteArray);
		dict.put(new PDFName("Length"), new PDFInteger(byteArray.length));

		return new PDFStream(new PDFDict(dict), buffer);
	}
	
	/**
	 * Returns the text unchanged unless the font needs a mapping (pendingMapping with descent 4);
	 * then the CID handler converts it, using the embedded variant for font-processor fonts and
	 * passing true for the bracketed form.
	 */
	protected String getTextFromAngle(String fieldText, FontEncodingBase baseFont) throws PDFException
	{
		String srcText = "";
		String originalTextInAngularBrackets = "";
		int charIndex;
		

		originalTextInAngularBrackets = fieldText ;

		int len = originalTextInAngularBrackets.length()-1;
		String cidText = "";
		charIndex = 0;
		charIndex++;
		srcText = "";
		// The same pendingMapping and descent 4 test marks hex captions in the builders, so
		// measuring and writing agree on which fonts are mapped.
		if(baseFont.pendingMapping && baseFont.descent == 4)
		{
			if(baseFont.isFontProcessorFont()) {
				cidText = ((CIDFontCMapHandler)baseFont).getCIDTextForEmbFont(originalTextInAngularBrackets, true, null);
			} else {
				cidText = ((CIDFontCMapHandler)baseFont).getCIDTextForNonEmbFont(originalTextInAngularBrackets, true, null);
			}
		} else {
			cidText = originalTextInAngularBrackets;
		}
		srcText = cidText;
		
		return srcText;
	}
	
	/**
	 * Routes text already wrapped in the bracket markers to getTextFromAngle as it is; any other
	 * text is wrapped in the brace markers first so getTextFromCurly can strip them.
	 */
	private String getDecodedText(String fieldText, FontEncodingBase baseFont) throws PDFException {
		String decodedText = null;
		// The marker check runs on trimmed text, but the untrimmed text is what gets passed on.
		if(fieldText.trim().startsWith(LayoutEngine.decodeString("")) && fieldText.trim().endsWith(TableCell.decodeString(""))) {
				decodedText = getTextFromAngle(fieldText, baseFont);
		} else {
			fieldText = LayoutEngine.decodeString("") + fieldText + TableCell.decodeString("");
			decodedText = getTextFromCurly(fieldText, baseFont);
		}
		return decodedText;
	}
	
	
	/**
	 * Greedy wrapping: each piece is the longest prefix before width reaches maxWidth, moved back
	 * to the last space, or cut mid-word when there is none. With 5-unit characters and maxWidth
	 * 12, "aa bb" becomes "aa" and " bb"; the space stays with the next piece.
	 */
	String[] wrapLines(String elemText, Object font, float fontSize, float maxWidth) throws PDFException, IOException {
		float widthOfTextToDl = 0;
		
		int lengthOfText = elemText.length();

		// Empty or one-character text is returned as a single piece without measuring.
		if(lengthOfText <= 1) {
			String[] tArray = {elemText};
			return tArray;
		}
		
		ArrayList strToDlList = new ArrayList();
		int beginIndex = 0, endIndex = 0;
		String tStr = null;
		
		while(elemText.length() > 0) {
			endIndex = 0;
			
			// Every step remeasures the whole prefix, so the loop stops at the first prefix whose
			// width reaches maxWidth or runs one past the end when all of it fits.
			while(endIndex <= elemText.length()) {
				tStr = elemText.substring(0, endIndex);
				widthOfTextToDl = measureTextWidth(tStr, font, fontSize);
				if(widthOfTextToDl >= maxWidth) {
					break;
				}
				endIndex++;
			}
			// When everything fits, endIndex has run one past the end and is clamped, so the piece
			// is the whole remaining text.
			if(endIndex > elemText.length()) {
				endIndex = elemText.length();
			}
				
			int firstFailedTextWidthEndIndex = endIndex;
			beginIndex = 0;
			// When even the full remaining text reached the limit, the word-boundary search starts
			// from the last character instead of one past the end.
			if(endIndex >= elemText.length() && widthOfTextToDl >= maxWidth) {
				endIndex = elemText.length()-1;
			}
			
			//Adjust endIndex at the word boundary
			while(endIndex > 0 && endIndex < elemText.length()) {
				// The search walks left to the nearest space strictly inside the text; the piece
				// ends before that space.
				if(elemText.charAt(endIndex) == ' ') {
					break;
				}
				endIndex--;
			}
			// No space was found to the left, so the piece is cut where width first reached the
			// limit, splitting the word.
			if(endIndex <= 0) {
				endIndex = firstFailedTextWidthEndIndex; //do partial word rendering
			}
			// The remainder, which still starts with the space found, becomes the text for the
			// next round.
			tStr = elemText.substring(beginIndex, endIndex);
			strToDlList.add(tStr);
			elemText = elemText.substring(endIndex);
		}
		
		String wrappedLinesArray[] = new String[strToDlList.size()];
		
		for(int index = 0; index < strToDlList.size(); index++) {
			wrappedLinesArray[index] = (String)strToDlList.get(index);
		}
		
		return wrappedLinesArray;
	}
	
	/**
	 * Finds the largest size, in steps of one from rectHeight - 1, whose text width fits the inner
	 * width, then divides by the line count and floors the result at 5. Empty text returns 10.
	 */
	private float computeAutoFontSize(String textToDisplay, int noOfLines, String fontName, float rectWidth, float rectHeight, PDFFormField field, PDFPage page) throws IOException, PDFException {
		// Autosize the text to the width of the field
		float calculatedFontSize = 10;
		
		if(textToDisplay.equals("")) {
			return calculatedFontSize;
		}
		
		// The inner width leaves out the border on both sides: w 150 and border 1 give 148.
		float maxAllowedWidth = (float)(rectWidth - field.borderWidth*2 );
		
		// Without a resource dictionary, or further down without a matching font, the fitting is
		// done with Helvetica metrics.
		if(acroForm == null) {
			calculatedFontSize = fitFontSizeByWidth(textToDisplay, noOfLines, fontName,
					calculatedFontSize, maxAllowedWidth, rectHeight, field, page);
			return calculatedFontSize;
		}
		
		PDFDict fontDict = (PDFDict)page.originDoc.reader.resolveReference(acroForm.getValue(new PDFName("Font")));
		PDFDict fontResDict = null;

		if(fontDict != null) {
			fontResDict = (PDFDict)page.originDoc.reader.resolveReference(fontDict.getValue(new PDFName(fontName.substring(1)))); // drop the name's leading character
			if(fontResDict == null) {
				//If the font can't be found in the acroform resources, default to Helvetica
				calculatedFontSize = fitFontSizeByWidth(textToDisplay, noOfLines, fontName,
						calculatedFontSize, maxAllowedWidth, rectHeight, field, page);
				return calculatedFontSize; 
			}
			
			// The loader is built at size 10, but only its unit widths are used; the size is
			// applied in sumScaledWidths.
			PdfFontLoader fontLoader = new PdfFontLoader(fontName, 10, fontResDict, page);
			FontEncodingBase font = fontLoader.createViewerFont();

			float[] scriptWidths = charWidths(textToDisplay, font);
			// With h 30, w 150, border 1 and unit widths summing to 6, sizes 29 to 25 give 174 to
			// 150, all over 148, and 24 gives 144, so 24 is chosen.
			calculatedFontSize = rectHeight-1;
			float widthOfTextToDl = 0;
			
			widthOfTextToDl = sumScaledWidths(calculatedFontSize, scriptWidths);

			while(widthOfTextToDl > maxAllowedWidth) {
				calculatedFontSize--;
				widthOfTextToDl = sumScaledWidths(calculatedFontSize, scriptWidths);
			}
			
			// Line count divides the fitted size, so 24 over two lines gives 12; sizes below 5 are
			// raised to 5.
			if(noOfLines > 0) {
				calculatedFontSize = calculatedFontSize/noOfLines;
			}
			
			if(calculatedFontSize < 5) {
				calculatedFontSize = 5;
			}
			return calculatedFontSize;
		}
		//No font resources, default to Helvetica
		calculatedFontSize = fitFontSizeByWidth(textToDisplay, noOfLines, fontName,
				calculatedFontSize, maxAllowedWidth, rectHeight, field, page);
		return calculatedFontSize; 
	}
	
	/**
	 * Each channel is divided by 255 as a float, so white gives 1.0 for all three; the separators
	 * between channels come from decoded strings, and a null colour returns a decoded default.
	 */
	private String colorToString(Color color){
		if(color == null){
			return LayoutEngine.decodeString("");
		}
		return String.valueOf(color.getRed()/255.0F)+TableCell.decodeString("")
		+String.valueOf(color.getGreen()/255.0F)+LayoutEngine.decodeString("")
		+String.valueOf(color.getBlue()/255.0F);
	}
	
	/**
	 * Draws every option as a row from the top, highlights selected rows, scrolls so the first
	 * selected row is shown when rows overflow, and caps the size at 12.
	 */
	private PDFStream buildListBoxAppearance(PDFFormListBox field, PDFPage page) throws IOException, PDFException {
		StringBuffer appStreamContent = new StringBuffer();
		byte[] byteArray = null;
		ArrayList rectArray = null;
		
		if(field.borderWidth < 0) {
			field.borderWidth = 0;
		}
		
		field.borderWidth = Math.floor(field.borderWidth);
		
		float rectWidth = Math.abs(((PDFNumber)field.rectArray.getList().get(2)).getFloat() - ((PDFNumber)field.rectArray.getList().get(0)).getFloat());
		float rectHeight = Math.abs(((PDFNumber)field.rectArray.getList().get(3)).getFloat() - ((PDFNumber)field.rectArray.getList().get(1)).getFloat());

		if(field.rotation == 270 || field.rotation == 90) {
			float tempHt = rectWidth;
			rectWidth = rectHeight;
			rectHeight = tempHt;
		}
		
		String fontName = TableCell.decodeString(""); 
		float fontSize = 0;
		
		StringBuffer fontPrefixSB = new StringBuffer();
		float[] arrayFontSize = new float[1];
		extractPrefixAndValue(field.defaultAppearance, fontPrefixSB, arrayFontSize );
		fontName = fontPrefixSB.toString();
		if(fontName == null || fontName.trim().equals("")) {
			fontName = LayoutEngine.decodeString("");
		}
		
		fontSize = arrayFontSize[0];
		
		String fontColor = parseNumericFormat(field.defaultAppearance); 
		if(fontColor == null) {
			fontColor = TableCell.decodeString("");
		}
		
		// The clone keeps the option count for the scroll limits below.
		String[] strArray = getDisplayStrings(field);
		String[] strArrayOriginal = strArray.clone();
		
		int indexOfLongestLine = longestLineIndex(strArray);

		int noOfLines = strArray.length;
		
		if(fontSize == 0) {
			fontSize = computeAutoFontSize(strArray[indexOfLongestLine],noOfLines, fontName, rectWidth, rectHeight, field, page);
		}
		
		// Sizes above 12 are cut to 12 whether they came from the appearance string or from
		// auto-sizing.
		if(fontSize > 12) {
			fontSize = 12;
		}	
	
		// The highlight is light blue (173, 216, 230), and it switches to light gray when the
		// background has the same RGB so selected rows stay visible.
		Color selectionColor = new Color(173,216,230); 
		
		if(field.backgroundColor != null && selectionColor.getRGB() == field.backgroundColor.getRGB()) {
			selectionColor = Color.lightGray;
		}
		
		int[] intArray = null;

		ArrayList selectedItemIndices = field.getSelectedItemIndices();
		int selectionLineIndex = 0;
		
		// Scrolling applies only when rows times size exceeds the height; otherwise the selected
		// indices are copied as they are.
		if(selectedItemIndices.size() > 0) {
			if(strArray.length*fontSize > rectHeight) {
				// Visible rows are floor(height / size): height 50 and size 12 give 4.
				int linesThatCanDisplay = (int)(rectHeight/fontSize);

				int[] selectedItemIndicesArray = null;
				if(selectedItemIndices != null && selectedItemIndices.size() > 0) {
					selectedItemIndicesArray = new int[selectedItemIndices.size()];
					
					for(int cnt = 0; cnt < selectedItemIndices.size(); cnt++) {
						selectedItemIndicesArray[cnt] = (Integer)selectedItemIndices.get(cnt);
					}
				} else {
					selectedItemIndicesArray = new int[0];
				}
				Arrays.sort(selectedItemIndicesArray);

				intArray = selectedItemIndicesArray;
				
				// The smallest selected index becomes the top row if a full window fits below it:
				// with 10 options and 4 visible, selection [2] scrolls to 2, while selection [8]
				// is clamped to 10 - 4 = 6.
				if(selectedItemIndicesArray[0]+linesThatCanDisplay-1 < strArrayOriginal.length) {
					selectionLineIndex = selectedItemIndicesArray[0];
				} else if((strArrayOriginal.length - linesThatCanDisplay) < 0) {
					selectionLineIndex = 0;
				} else {
					selectionLineIndex = strArrayOriginal.length-linesThatCanDisplay;
				}
			} else {
				// All rows fit, so no scroll offset is set and every selected index is highlighted
				// in place.
				if(selectedItemIndices != null && selectedItemIndices.size() > 0) {
					intArray = new int[selectedItemIndices.size()];
					
					for(int cnt = 0; cnt < selectedItemIndices.size(); cnt++) {
						intArray[cnt] = (Integer)selectedItemIndices.get(cnt);
					}
				} else {
					intArray = new int[0];
				}
			}
		}		
		
		
		// The resolved font only decides hex or literal output here; list text is not measured for
		// alignment.
		Object font = resolveFont(fontName, fontSize, page);
		
		
		boolean flag2HexCaption = false;
		if(font instanceof FontEncodingBase) {
			FontEncodingBase baseFont = (FontEncodingBase)font;
			flag2HexCaption = (baseFont.pendingMapping && baseFont.descent == 4)?true:false;
		}


		rectArray = new ArrayList();
		rectArray.add(new PDFInteger(0));
		rectArray.add(new PDFInteger(0));
		rectArray.add(new PDFFloat(rectWidth));
		rectArray.add(new PDFFloat(rectHeight));
		
		
		// Construct DICT of appearance stream object
		Hashtable dict = new Hashtable();
		dict.put(new PDFName("BBox"), new PDFArray(rectArray));
		
		switch(field.getRotationForAppearance(page)) {
			case 0:
					 dict.put(new PDFName("Matrix"), new PDFArray(new double[] {1.0,0.0,0.0,1.0,0.0,0.0}));
					 break;
			case 90: 
					 dict.put(new PDFName("Matrix"), new PDFArray(new double[] {0.0,1.0,-1.0,0.0,rectHeight,0.0}));
					 break;
			case 180: 
					 dict.put(new PDFName("Matrix"), new PDFArray(new double[] {-1.0,0.0,0.0,-1.0,rectWidth,rectHeight}));
					 break;
			case 270: 
					 dict.put(new PDFName("Matrix"), new PDFArray(new double[] {0.0,-1.0,1.0,0.0,0.0,rectWidth}));
					 break;
		}
		if(acroForm != null) {
			dict.put(new PDFName("Resources"), acroForm);
		}
		dict.put(new PDFName("Type"), new PDFName("XObject"));
		dict.put(new PDFName("Subtype"), new PDFName("Form"));
		
		// A single row is left-aligned at border + 1 and centred vertically like the other
		// builders.
		double textPosX = field.borderWidth+1;
		double textPosY = (rectHeight - field.borderWidth*2)/2 - fontSize/4;
		
		// Several rows start with the first baseline at h - 2b - size: h 50, border 1 and size 12
		// give 36.
		if(strArray.length > 1) {
			textPosY = rectHeight - field.borderWidth*2 - fontSize;
			
			// Scrolling raises the text by selectionLineIndex rows: offset 6 at size 12 moves the
			// start to 108, so row 6 lands at 36 at the top.
			if(selectionLineIndex > 0) {
				textPosY += (selectionLineIndex*fontSize);
			}
		}
		
		appStreamContent.append("");
		if(field.backgroundColor != null){
			appStreamContent.append(" "+colorToString(field.backgroundColor) + LayoutEngine.decodeString(""));
		} else {
			appStreamContent.append(" "+colorToString(Color.WHITE) + TableCell.decodeString(""));
		}
		
		if(field.borderColor != null) {
			appStreamContent.append(" "+colorToString(field.borderColor) + LayoutEngine.decodeString(""));
		}
		
		float lineWidth =  (float)field.borderWidth;
		if(lineWidth > 1) {
			lineWidth = (2*(float)field.borderWidth) - 2;
		}
		
		appStreamContent.append((int)(lineWidth)+ TableCell.decodeString(""));

		appStreamContent.append(String.valueOf(lineWidth)+" "+String.valueOf(lineWidth)+" "
							+String.valueOf(rectWidth-(2*lineWidth))+" "
							+String.valueOf(rectHeight-(2*lineWidth)) + LayoutEngine.decodeString(""));
		
		if(field.backgroundColor == null && field.borderColor == null) {
			appStreamContent.append(TableCell.decodeString(""));
		} else if(field.backgroundColor == null) {
			appStreamContent.append(LayoutEngine.decodeString(""));
		} else if(field.borderColor == null) {
			appStreamContent.append(TableCell.decodeString(""));
		} else {
			appStreamContent.append(LayoutEngine.decodeString(""));
		}

		appStreamContent.append((int)(lineWidth)+ TableCell.decodeString(""));

		appStreamContent.append(String.valueOf(lineWidth)+" "+String.valueOf(lineWidth)+" "
				+String.valueOf(rectWidth-(2*lineWidth))+" "
				+String.valueOf(rectHeight-(2*lineWidth)) + LayoutEngine.decodeString(""));
		
		appStreamContent.append(TableCell.decodeString(""));
		
		// Highlight the selected items
		if(intArray != null && intArray.length > 0) {
			// One highlight rectangle per selected index is drawn before the text, so text paints
			// on top of the highlight.
			Arrays.sort(intArray);
			
			double xSel, ySel, widthSel, heightSel;
			String selRectStr = "";
			
			selRectStr = selRectStr+LayoutEngine.decodeString("");
			selRectStr = selRectStr+ " "+colorToString(selectionColor) + TableCell.decodeString("");
			
			//Adding rectangle for selection
			xSel = field.borderWidth+1;
			// Highlights span the width between borders and are one row high.
			widthSel = rectWidth-(field.borderWidth*2);
			heightSel = fontSize;
			
			for(int j = 0; j < intArray.length; j++) { // show all selected line boxes
				// Each highlight sits at textPosY - index * size, matching the scrolled row: start
				// 108, index 6 and size 12 give 36.
				ySel = textPosY-intArray[j]*fontSize;
				
				selRectStr = selRectStr+((" ")+String.valueOf(xSel)+" "+String.valueOf(ySel)+
						" "+String.valueOf(widthSel)+" "+String.valueOf(heightSel)+ LayoutEngine.decodeString(""));
			}
			selRectStr = selRectStr+(TableCell.decodeString(""));
			appStreamContent.append(selRectStr.toString());
		}
		
		// Rows are written only when the field has a value, even though the rows come from the
		// option list.
		if(field.getValue() != null) {
			appStreamContent.append(LayoutEngine.decodeString(""));
			appStreamContent.append(TableCell.decodeString(""));

			appStreamContent.append(" "+fontName);
			appStreamContent.append(" "+String.valueOf(fontSize)+" "+"");

			appStreamContent.append(" "+fontColor);
			appStreamContent.append(" "+String.valueOf(fontSize)+" "+"");

			appStreamContent.append(" "+String.valueOf(textPosX)+" "+String.valueOf(textPosY)+" "+"");

			// As with push buttons, the separator between rows is appended only between rows,
			// never after the last.
			if(strArray.length > 1) { // Multiline
				for(int i = 0; i < strArray.length; i++) {
					String textUnit = "";

					if(flag2HexCaption) {
						textUnit = PDFString.toHexString(PDFTextString.toHex(strArray[i]));
					} else {
						textUnit = PDFString.toLiteral(PDFString.escape(strArray[i]));
					}
					appStreamContent.append(" "+textUnit); // write text
					appStreamContent.append(LayoutEngine.decodeString(""));

					if(i+1 < strArray.length) {
						appStreamContent.append(TableCell.decodeString(""));
					}
				}
			} else if(strArray.length == 1){ // single line
				// A single option is written as one text string with the same hex or literal
				// choice.
				String textToDisplay = strArray[0];
				
				String textUnit = "";
				if(flag2HexCaption) {
					textUnit = PDFString.toHexString(PDFTextString.toHex(textToDisplay));
				} else {
					textUnit = PDFString.toLiteral(PDFString.escape(textToDisplay));
				}
				appStreamContent.append(" "+textUnit); // write text
				appStreamContent.append(LayoutEngine.decodeString(""));
			} else {
				String textToDisplay = field.getValue();
				textToDisplay = textToDisplay.replace('\r', ' ');
				
				String textUnit = "";
				if(flag2HexCaption) {
					textUnit = PDFString.toHexString(PDFTextString.toHex(textToDisplay));
				} else {
					textUnit = PDFString.toLiteral(PDFString.escape(textToDisplay));
				}
				appStreamContent.append(" "+textUnit); // write text
				appStreamContent.append(TableCell.decodeString(""));
			}
			appStreamContent.append(LayoutEngine.decodeString(""));
		}
		byteArray = appStreamContent.toString().getBytes(TableCell.decodeString(""));
		ByteBuffer buffer = ByteBuffer.wrap(byteArray);
		dict.put(new PDFName("Length"), new PDFInteger(byteArray.length));

		return new PDFStream(new PDFDict(dict), buffer);
	}
	
	/**
	 * Returns each character's width in text-space units (font units / 1000). Fonts with descent 4
	 * index the width table by character code; one non-embedded single-byte case asks AwtType1Font
	 * first; all others index from the first character code.
	 */
	private float[] charWidths(String text, FontEncodingBase font) throws PDFException {
		int charCode = 0;
		int indexInWidthArray;
		float textWidthInUnscaled = 0;
		// The font's leading field serves as the first character code of the width table.
		int firstCharInFont = font.leading;
		
		float[] scriptWidths = new float[text.length()];
		
		for (int i = 0; i < text.length(); i++) {
			textWidthInUnscaled = 0;
			String str = String.valueOf(text.charAt(i));
			charCode = (int) str.charAt(0);
			
			// With descent 4 the character code is the table index; out-of-range codes use
			// missingWidth.
			if (font.descent == 4) {
				int valFromArrayIndex = (int) text.charAt(i);
				
				if (font.fontMatrix != null
						&& valFromArrayIndex >= 0
						&& valFromArrayIndex < font.fontMatrix.length) {
					textWidthInUnscaled = font.fontMatrix[valFromArrayIndex];
					
					// An entry equal to Integer.MIN_VALUE marks an unset width and is replaced by
					// missingWidth.
					if (textWidthInUnscaled == Integer.MIN_VALUE) { // -2^31 marks an unset width
						textWidthInUnscaled = font.missingWidth;
					}
				} else {
					textWidthInUnscaled = font.missingWidth;
				}
				
			} else if (font.descent == 1 && font.isFontProcessorFont() == false
					&& !font.baseFontName.equalsIgnoreCase(LayoutEngine.decodeString(""))
					&& !font.baseFontName.equalsIgnoreCase("Symbol")
					&& font.leading == 32 && font.fontMatrix.length == 315) {
				// A width of -1 from the AWT lookup means no width, so the table lookup below is
				// used.
				float width = ((AwtType1Font) font).getWidthForForNonEmbChar(text.charAt(i));
				if (width != -1) {
					textWidthInUnscaled = width;
				} else {

					if(charCode < 0) {
						charCode = 129 - Math.abs(charCode) + 127;
					}
					// With first code 32, 'A' (65) reads index 33; codes below the first code use
					// firstChar - code.
					if (charCode >= firstCharInFont) {
						indexInWidthArray = charCode - firstCharInFont;
					} else {
						indexInWidthArray = firstCharInFont - charCode;
					}
					
					// Indexes past the table end use capHeight as the width.
					if (font.fontMatrix != null && indexInWidthArray < font.fontMatrix.length) {
						textWidthInUnscaled = font.fontMatrix[indexInWidthArray];
					} else {
					textWidthInUnscaled = font.capHeight;
					}
				}
			} else {
				
				if(charCode < 0) {
					charCode = 129 - Math.abs(charCode) + 127;
				}
				// The general single-byte path uses the same first-code offset and capHeight
				// fallback.
				if (charCode >= firstCharInFont) {
					indexInWidthArray = charCode - firstCharInFont;
				} else {
					indexInWidthArray = firstCharInFont - charCode;
				}
				
				if (font.fontMatrix != null && indexInWidthArray < font.fontMatrix.length) {
					textWidthInUnscaled = font.fontMatrix[indexInWidthArray];
				} else {
					textWidthInUnscaled = font.capHeight;
				}
			}

			// A table width of 600 becomes 0.6, so multiplying by size 10 gives 6 units.
			scriptWidths[i] = textWidthInUnscaled/ 1000;
		}
		return scriptWidths;
	}

	
	/**
	 * Returns the index of the first line with the most characters; ties keep the earlier index
	 * and an empty array returns 0.
	 */
	private int longestLineIndex(String[] strArray) {
		int maxChars = 0;
		int indexOfMaxChars = 0;
		
		for(int i = 0; i < strArray.length; i++) {
			if(maxChars < strArray[i].length()) {
				maxChars = strArray[i].length();
				indexOfMaxChars = i;
			}
		}
		return indexOfMaxChars;
	}

	/**
	 * Helvetica fallback for auto-sizing that uses the same descent, division by line count and
	 * floor at 5 as the resource-font path.
	 */
	private float fitFontSizeByWidth(String textToDisplay, int noOfLines,
			String fontName, float calculatedFontSize, float maxAllowedWidth,
			float rectHeight, PDFFormField field, PDFPage page) throws IOException, PDFException {
		double widthOfTextToDl;
		// The border is subtracted again on top of the caller's subtraction, so w 150 with border
		// 1 leaves 146 here.
		maxAllowedWidth = (float)(maxAllowedWidth - field.borderWidth*2);
		
		// The incoming size is overwritten; fitting always starts at one below the box height.
		calculatedFontSize = rectHeight-1;
		PDFFont pdfFont = PDFFont.create("Helvetica", (int)calculatedFontSize, 0);
		widthOfTextToDl = pdfFont.getWidth(textToDisplay, MeasurementUnit.POINTS);

		// setSize truncates, so a fractional start such as 29.5 is measured at 29, 28 and so on,
		// while the returned value keeps the fraction.
		while(widthOfTextToDl > maxAllowedWidth) {
			calculatedFontSize--;
			pdfFont.setSize((int)calculatedFontSize);
			widthOfTextToDl = pdfFont.getWidth(textToDisplay, MeasurementUnit.POINTS);
		}
		
		// Dividing by the line count sizes each line so the stacked lines share the height.
		if(noOfLines > 0) {
			calculatedFontSize = calculatedFontSize/noOfLines;
		}
		
		if(calculatedFontSize < 5) {
			calculatedFontSize = 5;
		}
		return calculatedFontSize;
	}
	
	/**
	 * Writes a text field value, single-line or wrapped, aligned left, centred or right by
	 * field.alignment. The value is first cut to maxLength and masked for password fields, and
	 * these changes are stored back into the field.
	 */
	private PDFStream buildTextFieldAppearance(PDFFormTextField field, PDFPage page) throws IOException,PDFException {
		StringBuffer appStreamContent = new StringBuffer();
		byte[] byteArray = null;
		String value = null;
		ArrayList rectArray = null;
		
		String textToDisplay = "";
		
		if(field.borderWidth < 0) {
			field.borderWidth = 0;
		}
		
		field.borderWidth = Math.floor(field.borderWidth);
		
		if(field.getValue() != null) {
			// A maxLength of 5 turns "abcdefgh" into "abcde"; zero or negative maxLength means no
			// limit.
			if(field.maxLength >= 1 && field.value.length() > field.maxLength) {
				field.value = field.value.substring(0, field.maxLength);
			}
			
			textToDisplay = field.value;
			
			//Mask the characters of a password field
			if(field.isPasswordField() ) {
				// The value is rebuilt with one decoded mask unit per character, and all drawing
				// below reads field.value, so only masks appear in the stream.
				field.value = "";
				for(int i=0;i<textToDisplay.length();i++) {
					field.value += TableCell.decodeString("");
				}
			}
		}
		
		float rectWidth = Math.abs(((PDFNumber)field.rectArray.getList().get(2)).getFloat() - ((PDFNumber)field.rectArray.getList().get(0)).getFloat());
		float rectHeight = Math.abs(((PDFNumber)field.rectArray.getList().get(3)).getFloat() - ((PDFNumber)field.rectArray.getList().get(1)).getFloat());
		
		if(field.rotation == 270 || field.rotation == 90) {
			float tempHt = rectWidth;
			rectWidth = rectHeight;
			rectHeight = tempHt;
		}
		
		String fontName = LayoutEngine.decodeString("");
		float fontSize = 0;
		
		StringBuffer fontPrefixSB = new StringBuffer();
		float[] arrayFontSizeParsed = new float[1];
		extractPrefixAndValue(field.defaultAppearance, fontPrefixSB, arrayFontSizeParsed );
		fontName = fontPrefixSB.toString();
		if(fontName == null || fontName.trim().equals("")) {
			fontName = TableCell.decodeString("");
		}
		
		fontSize = arrayFontSizeParsed[0];
		
		String fontColor = parseNumericFormat(field.defaultAppearance); 
		if(fontColor == null) {
			fontColor = LayoutEngine.decodeString("");
		}

		// A null value becomes empty so splitting, measuring and the text block below always have
		// a string.
		if(field.value == null) {
			field.value = "";
		}
		
		String[] strArray = splitLines(field.value);
		
		// Single-line fields keep index 0 and a line count of 1 regardless of embedded breaks.
		int indexOfLongestLine = 0;
		
		if(field.isMultiline()) {
			indexOfLongestLine = longestLineIndex(strArray);
		}

		int noOfLines = 1;
		if(field.isMultiline()){
			noOfLines = strArray.length;
		}
		
		// For single-line text only carriage returns become spaces before measuring; newlines are
		// left in place.
		if(fontSize == 0) {
			if(field.isMultiline()) {
				fontSize = computeAutoFontSize(strArray[indexOfLongestLine], noOfLines, fontName, rectWidth, rectHeight, field, page);
			} else {
				// The whole value is measured as one line, so auto-sizing fits the full string
				// into the inner width.
				String textToDl = field.value;
				textToDl = textToDl.replace('\r', ' ');
				fontSize = computeAutoFontSize(textToDl, 1, fontName, rectWidth, rectHeight, field, page);
			}
		}
		
		String textToDisplay1 = "";
		if(field.isMultiline()){
			textToDisplay1 = strArray[indexOfLongestLine];
		} else {
			textToDisplay1 = field.value;
			textToDisplay1 = textToDisplay1.replace('\r', ' ');
		}
		
		float widthOfTextToDl = 0;
		// The font is resolved after the size is final so the loaded font matches the size used
		// for measuring.
		Object font = resolveFont(fontName, fontSize, page);
		
		boolean flag2HexCaption = false;		
		if(font instanceof FontEncodingBase) {
			FontEncodingBase baseFont = (FontEncodingBase)font;
			String decodedText = textToDisplay1;
			
			float[] scriptWidths = charWidths(decodedText, baseFont);
			widthOfTextToDl = sumScaledWidths(fontSize, scriptWidths);
			
			flag2HexCaption = (baseFont.pendingMapping && baseFont.descent == 4)?true:false;
			
		} else {
			// As for push buttons, this path recomputes the size by auto-sizing even when the
			// appearance string gave one.
			if(field.isMultiline()) {
				fontSize = computeAutoFontSize(strArray[indexOfLongestLine], noOfLines, fontName, rectWidth, rectHeight, field, page);
			} else {
				String textToDl = field.value;
				textToDl = textToDl.replace('\r', ' ');
				fontSize = computeAutoFontSize(textToDl, 1, fontName, rectWidth, rectHeight, field, page);
			}
			
			if(font instanceof PDFFont) {
				PDFFont pdfFont = (PDFFont)font;
				widthOfTextToDl = measureWidthAtSize(pdfFont, fontSize, textToDisplay1);
				
			} else { // If None, use Helvetica as the default
				PDFFont pdfFont = PDFFont.create("Helvetica", (int)fontSize, 0);
				widthOfTextToDl = measureWidthAtSize(pdfFont, fontSize, textToDisplay1);
			}
		}
		
		value = fontName+" ";
		value = value+String.valueOf(fontSize);
		value = value+TableCell.decodeString("");
		value = value+" "+fontColor;
		
		rectArray = new ArrayList();
		rectArray.add(new PDFInteger(0));
		rectArray.add(new PDFInteger(0));
		rectArray.add(new PDFFloat(rectWidth));
		rectArray.add(new PDFFloat(rectHeight));
		
		
		// Construct DICT of appearance stream object
		Hashtable dict = new Hashtable();
		dict.put(new PDFName("BBox"), new PDFArray(rectArray));
		
		switch(field.getRotationForAppearance(page)) {
			case 0:
					dict.put(new PDFName("Matrix"), new PDFArray(new double[] {1.0,0.0,0.0,1.0,0.0,0.0}));
					break;
			case 90: 
					dict.put(new PDFName("Matrix"), new PDFArray(new double[] {0.0,1.0,-1.0,0.0,rectHeight,0.0}));
					break;
			case 180: 
					dict.put(new PDFName("Matrix"), new PDFArray(new double[] {-1.0,0.0,0.0,-1.0,rectWidth,rectHeight}));
					break;
			case 270: 
					dict.put(new PDFName("Matrix"), new PDFArray(new double[] {0.0,-1.0,1.0,0.0,0.0,rectWidth}));
					break;
		}
		if(acroForm != null) {
			dict.put(new PDFName("Resources"), acroForm);
		}
		
		dict.put(new PDFName("Type"), new PDFName("XObject"));
		dict.put(new PDFName("Subtype"), new PDFName("Form"));
		
		// Centre is half the inner width minus half the text width, right is w - width - b, left
		// is b + 1: w 150, border 1 and width 40 give 54, 109 and 2.
		double textPosX = 0;
		if(field.alignment == 1) { //CenterJustified
			textPosX = (rectWidth-field.borderWidth*2)/2 - widthOfTextToDl/2;
		} else if(field.alignment == 2) { //Right Justified
			textPosX = rectWidth - widthOfTextToDl - (field.borderWidth);
		} else {									  //Left Justified
			textPosX = field.borderWidth+1;
		}
		
		// Single-line text is centred vertically at half the inner height minus a quarter of the
		// size.
		double textPosY = (rectHeight - field.borderWidth*2)/2 - fontSize/4;
		
		// Multiline text starts its first baseline one size below the inner top.
		if(field.isMultiline()) {
			textPosY = rectHeight - field.borderWidth*2 - fontSize;
		}

		appStreamContent.append("");
		if(field.backgroundColor != null){
			appStreamContent.append(" "+colorToString(field.backgroundColor) + LayoutEngine.decodeString(""));
		} else {
			appStreamContent.append(" "+colorToString(Color.WHITE) + TableCell.decodeString(""));
		}

		if(field.borderColor != null) {
			appStreamContent.append(" "+colorToString(field.borderColor) + LayoutEngine.decodeString(""));
		}
		
		float lineWidth =  (float)field.borderWidth;
		if(lineWidth > 1) {
			lineWidth = (2*(float)field.borderWidth) - 2;
		}
		
		appStreamContent.append((int)(lineWidth)+ TableCell.decodeString(""));

		appStreamContent.append(String.valueOf(lineWidth)+" "+String.valueOf(lineWidth)+" "
							+String.valueOf(rectWidth-(2*lineWidth))+" "
							+String.valueOf(rectHeight-(2*lineWidth)) + LayoutEngine.decodeString(""));
		if(field.backgroundColor == null && field.borderColor == null) {
			appStreamContent.append(TableCell.decodeString(""));
		} else if(field.backgroundColor == null) {
			appStreamContent.append(LayoutEngine.decodeString(""));
		} else if(field.borderColor == null) {
			appStreamContent.append(TableCell.decodeString(""));
		} else {
			appStreamContent.append(LayoutEngine.decodeString(""));
		}
		appStreamContent.append((int)(lineWidth)+ TableCell.decodeString(""));
		
		appStreamContent.append(String.valueOf(lineWidth)+" "+String.valueOf(lineWidth)+" "
				+String.valueOf(rectWidth-(2*lineWidth))+" "
				+String.valueOf(rectHeight-(2*lineWidth)) + LayoutEngine.decodeString(""));
		appStreamContent.append(TableCell.decodeString(""));
		
		// field.value was set non-null above, so the text block is always written, even for an
		// empty value.
		if(field.value != null) {
			appStreamContent.append(LayoutEngine.decodeString(""));
			appStreamContent.append(TableCell.decodeString(""));

			appStreamContent.append(" "+fontName);
			appStreamContent.append(" "+String.valueOf(fontSize)+" "+"");

			appStreamContent.append(" "+fontColor);
			appStreamContent.append(" "+String.valueOf(fontSize)+" "+"");

			// The block origin uses x 0 and the computed y; each line below adds its own
			// horizontal offset.
			appStreamContent.append(" "+String.valueOf((int)0)+" "+String.valueOf(textPosY)+" "+"");

			if(field.isMultiline()) {
				
				for(int i = 0; i < strArray.length; i++) {
					// Each logical line is wrapped to the inner width with the resolved font, so a
					// long line becomes several pieces.
					String[] wrappedLinesArray = wrapLines(strArray[i], font, fontSize, (float)(rectWidth-field.borderWidth*2));
					
					for(int j = 0; j < wrappedLinesArray.length; j++) {
						
						double textPos = 0;
						// Every wrapped piece is aligned on its own measured width rather than on
						// the longest line.
						float wtextw = measureTextWidth(wrappedLinesArray[j], font, fontSize);
						
						if(field.alignment == 1) { //CenterJustified
							textPos = (rectWidth-field.borderWidth*2)/2 - wtextw/2;
						} else if(field.alignment == 2) { //Right Justified
							textPos = rectWidth - field.borderWidth - wtextw;
						} else {									  //Left Justified
							textPos = field.borderWidth+1;
						}

						// The offset written before a piece and its negation written after cancel
						// out, so every piece starts again from x 0.
						appStreamContent.append(" "+String.valueOf(textPos)+" "+String.valueOf((int)0)+" "+"");
						
						String textUnit = "";
						
						if(flag2HexCaption) {
							textUnit = PDFString.toHexString(PDFTextString.toHex(wrappedLinesArray[j]));
						} else {
							textUnit = PDFString.toLiteral(PDFString.escape(wrappedLinesArray[j]));
						}
						appStreamContent.append(" "+textUnit); // write text
						
						appStreamContent.append(LayoutEngine.decodeString(""));
						
						appStreamContent.append(TableCell.decodeString(""));
						
						// Undoing the offset keeps the next piece's alignment independent of this
						// one.
						appStreamContent.append(" "+String.valueOf(-textPos)+" "+String.valueOf((int)0)+" "+"");
					}
				}
			} else {
				
				// The single line is offset once by textPosX, which was measured from the whole
				// value.
				appStreamContent.append(" "+String.valueOf(textPosX)+" "+String.valueOf((int)0)+" "+"");
				
				String singleLineText = field.value;
				singleLineText = singleLineText.replace('\r', ' ');

				
				String textUnit = "";
				if(flag2HexCaption) {
					textUnit = PDFString.toHexString(PDFTextString.toHex(singleLineText));
				} else {
					textUnit = PDFString.toLiteral(PDFString.escape(singleLineText));
				}
				appStreamContent.append(" "+textUnit); // write text
				
				appStreamContent.append(LayoutEngine.decodeString(""));
			}
			appStreamContent.append(TableCell.decodeString(""));
		}

		// Only a font loaded from the resources is disposed, after every measurement that uses it
		// is done.
		if(font instanceof FontEncodingBase) {
			FontEncodingBase baseFont = (FontEncodingBase)font;
			baseFont.dispose();
		}

		// Length again counts encoded bytes rather than characters.
		byteArray = appStreamContent.toString().getBytes(LayoutEngine.decodeString(""));
		ByteBuffer buffer = ByteBuffer.wrap(byteArray);
		dict.put(new PDFName("Length"), new PDFInteger(byteArray.length));

		return new PDFStream(new PDFDict(dict), buffer);
	}

	/**
	 * Resolves the catalog's AcroForm entry, then one entry inside it, and keeps the result as
	 * acroForm; without an AcroForm entry acroForm stays null and every builder falls back to
	 * Helvetica.
	 */
	public AcroFormAppearanceBuilder(PDF givenPDFDocument) throws IOException, PDFException {
		// The catalog value may be an indirect reference, so it is resolved before being cast.
		PDFObject pdfObj = givenPDFDocument.catalog.dict.getValue( new PDFName("AcroForm"));
		if(pdfObj != null) {
			pdfObj = givenPDFDocument.reader.resolveReference(pdfObj);
			PDFDict acroformDict = (PDFDict)pdfObj;
			if(acroformDict != null) {
				// The inner value is resolved as well, and the cast requires it to be a
				// dictionary.
				PDFObject resourcesObj = acroformDict.getValue(new PDFName(""));
				resourcesObj = givenPDFDocument.reader.resolveReference(resourcesObj);
				acroForm = (PDFDict)resourcesObj;
			}
		}
	}

	/**
	 * Drops the first and last characters, so a six-character input keeps its middle four, then
	 * maps the rest through the CID handler (passing false) when the font needs mapping.
	 */
	protected String getTextFromCurly(String fieldText, FontEncodingBase baseFont) throws PDFException{
		String srcText= "";
		int len = fieldText.length()-1;
		String textBetweenCurlyBraces = "";
		// Text must have at least two characters for this substring; getDecodedText supplies them
		// by adding markers first.
		textBetweenCurlyBraces = fieldText.substring(1, len);
		if(baseFont.pendingMapping && baseFont.descent == 4)
		{
			if(baseFont.isFontProcessorFont()) {
				srcText = ((CIDFontCMapHandler)baseFont).getCIDTextForEmbFont(textBetweenCurlyBraces, false, null);
			} else {
				srcText = ((CIDFontCMapHandler)baseFont).getCIDTextForNonEmbFont(textBetweenCurlyBraces, false, null);
			}
		} else {
			srcText = textBetweenCurlyBraces;
		}
		return srcText;
	}

	/**
	 * Measures with whichever font kind is passed; unlike the builders, a loaded font measures the
	 * decoded text from getDecodedText, not the raw string.
	 */
	float measureTextWidth(String elemText, Object font, float fontSize) throws PDFException, IOException {
		float widthOfTextToDl = 0;
		if(font instanceof FontEncodingBase) {
			FontEncodingBase baseFont = (FontEncodingBase)font;
			// Decoding can change the character count, so widths follow the mapped codes.
			String decodedText = getDecodedText(elemText, baseFont);
			
			float[] scriptWidths = charWidths(decodedText, baseFont);
			widthOfTextToDl = sumScaledWidths(fontSize, scriptWidths);
			
		} else if(font instanceof PDFFont) {
			PDFFont pdfFont = (PDFFont)font;
			widthOfTextToDl = measureWidthAtSize(pdfFont, fontSize, elemText);
			
		} else { // If None, use Helvetica as the default
			PDFFont pdfFont = PDFFont.create("Helvetica", (int)fontSize, 0);
			widthOfTextToDl = measureWidthAtSize(pdfFont, fontSize, elemText);
		}
		return widthOfTextToDl;
	}
	
	/**
	 * Finds colour operands before the last three-, four- or one-operand operator token, checked
	 * in that order, and returns them joined, or null. Components must parse as integers, so a
	 * value like 0.5 gives null and the caller uses its default colour.
	 */
	private String parseNumericFormat(String defaultAppearance){
		if(defaultAppearance == null || defaultAppearance.trim().equals("")) {
			return null;
		}

		String operandsStr = null;
		
		// Tokens are split on whitespace only, so operators must be separated from their operands.
		StringTokenizer tokenizer = new StringTokenizer(defaultAppearance);
		String[] tokenArray = new String[tokenizer.countTokens()];
		int i = 0;
		int threeOperandIndex = -1;
		int fourOperandIndex = -1;
		int singleOperandIndex = -1;
		
		// Each operator index records the last match, so a later colour setting wins over an
		// earlier one.
		while(tokenizer.hasMoreTokens()){
			tokenArray[i] = tokenizer.nextToken();
			if(tokenArray[i].equals("")){
				threeOperandIndex = i;
			} else if(tokenArray[i].equals("")){
				fourOperandIndex = i;
			} else if(tokenArray[i].equals("")) {
				singleOperandIndex = i;
			}
			i++;
		}
		
		StringBuffer operannds = new StringBuffer();
		// The three-operand case is chosen whenever it matched with three tokens before it; a
		// parse failure there returns null without trying the other cases.
		if(threeOperandIndex != -1 && (threeOperandIndex-3) > -1){
			String firstStr,secondStr,thirdStr;
			firstStr = tokenArray[threeOperandIndex-3];
			secondStr = tokenArray[threeOperandIndex-2];
			thirdStr = tokenArray[threeOperandIndex-1];
			
			try {
				// Integer.parseInt is used only to check the tokens; the original strings are
				// joined.
				Integer.parseInt(firstStr);
				Integer.parseInt(secondStr);
				Integer.parseInt(thirdStr);
				operannds.append(firstStr + TableCell.decodeString("") + secondStr + LayoutEngine.decodeString("") + thirdStr);
				operannds.append(TableCell.decodeString(""));
				operandsStr = operannds.toString();
			} catch(NumberFormatException e) {
				;
			}
		} else if(fourOperandIndex != -1 && (fourOperandIndex-4) > -1) {
			// Four operands are read from the four tokens before the operator in the same order.
			String firstStr,secondStr,thirdStr,fourthStr;
			firstStr = tokenArray[fourOperandIndex-4];
			secondStr = tokenArray[fourOperandIndex-3];
			thirdStr = tokenArray[fourOperandIndex-2];
			fourthStr = tokenArray[fourOperandIndex-1];
			
			try {
				Integer.parseInt(firstStr);
				Integer.parseInt(secondStr);
				Integer.parseInt(thirdStr);
				Integer.parseInt(fourthStr);
				operannds.append(firstStr + LayoutEngine.decodeString("") + secondStr + TableCell.decodeString("") + thirdStr + LayoutEngine.decodeString("") + fourthStr);
				operannds.append(TableCell.decodeString(""));
				operandsStr = operannds.toString();
			} catch(NumberFormatException e) {
				;
			}
		} else if(singleOperandIndex != -1 && (singleOperandIndex) > -1) {
			String operandStr;
			operandStr = tokenArray[singleOperandIndex-1];

			try {
				Integer.parseInt(operandStr);
				operannds.append(operandStr);
				operannds.append(LayoutEngine.decodeString(""));
				operandsStr = operannds.toString();
			} catch(NumberFormatException e) {
				;
			}
		}
		return operandsStr;
	}
	
	/**
	 * Takes the token two before the last matched font operator as the font name and the one
	 * before it as the size. Fewer than two earlier tokens leave both outputs unchanged, and a
	 * non-integer size such as 11.5 gives 0, meaning auto-size.
	 */
	private void extractPrefixAndValue(String defaultAppearance, StringBuffer prefixHolder, float[] fontSize) {
		if(defaultAppearance == null || defaultAppearance.trim().equals("")) {
			return;
		}
		
		// countTokens is taken before reading so the array has exactly one slot per token.
		StringTokenizer tokenizer = new StringTokenizer(defaultAppearance);
		String[] tokenArray = new String[tokenizer.countTokens()];
		int i = 0;
		int fontIndex = -1;
		while(tokenizer.hasMoreTokens()){
			tokenArray[i] = tokenizer.nextToken();
			if(tokenArray[i].trim().equals("")) {
				fontIndex = i;
			}
			i++;
		}
		
		// Without a matching operator nothing is appended and the size stays at its incoming
		// value.
		if(fontIndex != -1) {
			if((fontIndex-2) > -1) {
				prefixHolder.append(tokenArray[fontIndex-2]);
			} else {
				return;
			}
			try {
				// Integer parsing rejects fractional sizes, which then fall to 0 and trigger
				// auto-sizing in every builder.
				fontSize[0] = Integer.parseInt(tokenArray[fontIndex-1]);
			} catch(NumberFormatException e) {
				fontSize[0] = 0;
			}
		}
	}

	/**
	 * Returns one display string per option: plain strings as they are, list entries by element 1;
	 * an empty or missing option list gives a single empty string.
	 */
	private String[] getDisplayStrings(PDFFormListBox field) {
		if(field.getDisplayValues() == null || field.getDisplayValues().size() == 0) {			
			return new String[] {""};
		} else {
			String[] strArray = new String[field.getDisplayValues().size()];
			for(int i = 0; i < field.getDisplayValues().size(); i++) {
				if(field.getDisplayValues().get(i) instanceof String) {
					strArray[i] = (String)field.getDisplayValues().get(i);
				} else {
					ArrayList arrayList = (ArrayList)field.getDisplayValues().get(i);
					// A list with fewer than two elements leaves that array slot null.
					if((arrayList != null) && (arrayList.size() > 1)) {
						strArray[i] = (String)arrayList.get(1);
					}
				}
			}
			return strArray;
		}
	}
	
	/**
	 * Scales unit widths to the font size and sums them: 0.5 and 0.25 at size 12 give 9.
	 */
	private float sumScaledWidths(float fontSize, float[] scriptWidths) {
		float widthOfTextToDl = (float) 0.0;
		
		for (int j = 0; j < scriptWidths.length; j++) {
			widthOfTextToDl += (scriptWidths[j] * fontSize);
		}
		return widthOfTextToDl;
	}

	/**
	 * Splits text into lines after turning every newline into a carriage return; null or blank
	 * text becomes a single empty line.
	 */
	private String[] splitLines(String str) {
		if(str == null || str.trim().equals("")) {
			str = "";
		}
		// Folding newlines into carriage returns lets one separator handle both line-break styles.
		str = str.replace('\n', '\r');
		String[] lines = str.split(TableCell.decodeString(""));
		return lines;
	}
	
	/**
	 * Measures at a given size by briefly resizing the font and then restoring it; both sizes are
	 * truncated to int, so 11.6 measures as 11.
	 */
	private float measureWidthAtSize(PDFFont pdfFont, float fontSize, String text) {
		float size = pdfFont.getSize();
		pdfFont.setSize((int)fontSize);
		float widthOfTextToDl = (float)pdfFont.getWidth(text, MeasurementUnit.POINTS);
		// The original size is restored so a shared PDFFont keeps its size for other callers.
		pdfFont.setSize((int)size);
		return widthOfTextToDl;
	}
	
	/**
	 * Synchronized on the builder so concurrent callers do not interleave; the casts require each
	 * type code to match its field class.
	 */
	protected synchronized PDFStream getAppearance(PDFFormField field, PDFPage page) throws IOException,PDFException {
		// Type codes 1, 2, 5 and 6 map to push button, text field, list box and combo box; any
		// other type returns null and gets no appearance.
		switch (field.getType()) {
		case 1:
			return buildPushButtonAppearance((PDFFormPushButton) field, page);
		case 2:
			return buildTextFieldAppearance((PDFFormTextField) field, page);
		case 5:
			return buildListBoxAppearance((PDFFormListBox) field, page);
		case 6:
			return buildComboBoxAppearance((PDFFormComboBox) field, page);
		default:
			return null;
		}
	}
}

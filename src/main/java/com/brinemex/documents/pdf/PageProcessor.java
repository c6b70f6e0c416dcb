/*
 * Finds text glyphs on a page that fall inside redaction regions and rewrites the text operators
 * that draw them, while ignoring every path, clipping and image callback. ContentStreamRenderer
 * parses the content and calls back here. showText decodes each text operand into characters plus
 * the TJWidthArray of spacing adjustments. renderText or renderType3Text then moves the text
 * matrix glyph by glyph, tests each glyph box against redactRegions, and hands replacement bytes
 * to the active RedactableContentStream. Form XObjects are parsed again by nested renderers, with
 * contentStack naming the innermost parser. A rewritten form gets a new object number.
 * startProcessing must run before any text callback because it creates the graphics that text code
 * transforms; dispose releases it.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

class PageProcessor extends PageContentRenderer {
	/**
	 * A 10x10 image whose Graphics2D mirrors every text transform applied to the matrix field. The
	 * shown code uses it only for its transform, its font and its font metrics.
	 */
	private BufferedImage scratchImage;
	/**
	 * Created lazily in renderText, and only when useMetricsImage is true; dispose flushes it if
	 * it exists.
	 */
	private BufferedImage metricsImage;
	private Graphics2D graphics;
	private Graphics2D metricsGraphics;
	
	/**
	 * Each element is cast to RedactionItem. Its bounds are compared with glyph boxes in device
	 * space by both isInsideRedactRegions overloads.
	 */
	private ArrayList redactRegions;
	/**
	 * Receives errors from sendRenderError; may be null, in which case errors are dropped.
	 */
	RenderErrorListener renderListener;
	Object renderTarget;

	/**
	 * Evaluated once at class load by searching a lowercased system property value for a decoded
	 * token. When true, renderText takes AWT font metrics from the separate metricsGraphics
	 * instead of the scratch graphics.
	 */
	private final static boolean useMetricsImage = 
		System.getProperty(PDFPoint.decodeString("")).toLowerCase().indexOf(DocumentEvent.decodeString("")) != -1;

	/**
	 * Values are WordUtils objects; endOfPage calls extractText on each of them in key order,
	 * which TreeMap guarantees.
	 */
	TreeMap pageRedactors;
	
	/**
	 * Holds the parser of each form XObject currently being processed, pushed and popped by
	 * processFormBytes. When it is empty, replacements go to the page parser.
	 */
	Stack contentStack;
	/**
	 * Parser for the page's own content, built in the constructor; startProcessing drives it.
	 */
	ContentStreamRenderer pageParser;

	/**
	 * Parses a TJ array operand such as [(AB)-120(C)] into the concatenated decoded text and fills
	 * TJWidthArray. Entry 0 holds the adjustment before the first string, and entry k+1 holds the
	 * adjustment after character k. Scanning starts at index 1, skipping the opening bracket, and
	 * stops before the last character. Tracing that example gives "ABC" and entries [0, 0, w, 0],
	 * where w is parseCharSpaceString("-120") placed after 'B'.
	 */
	protected String getTextFromSqrCurly(String operand, HashMap fontMap) throws PDFException
	{
		String individualChar = "";	
		String match = "";			
		String resultStr = "";		
		String org_ResultStr = operand;		
		String temp = "";			
		int brackets = 0;			
		boolean nestedTextReached = false;	
		
		ArrayList al = new ArrayList();		
		int char_count = 0;
		String temp2 = "";			
		
		// Starts at 1 so the leading '[' is never treated as content; len excludes the final
		// character.
		int i = 0; i++;
		int len = operand.length()-1;
		StringBuilder startWidth = new StringBuilder();		
				
		// Shared flag reset on every call; it becomes true once a number has been seen before a
		// string.
		firstTJCharWidthBeforeParan = false;
		
		boolean firstWidthEntered = false;
		while (i < len) {
			// startWidth collects numeric text that appears before any string in the array; it is
			// flushed as a width when a string begins.
			temp2 = (new String(startWidth)).trim();
			// A pending number is flushed both before '(' and before '<', so a leading adjustment
			// is recorded ahead of a hex string as well as a literal one.
			if (org_ResultStr.charAt(i) == '(' || (org_ResultStr.charAt(i) == '<' && temp2.length() > 0)) {
				
				if (temp2.length() > 0) {
					float km = parseCharSpaceString(temp2);
					al.add(new Float(km));
					firstWidthEntered = true;
					firstTJCharWidthBeforeParan = true;
					startWidth.delete(0, startWidth.length());
				}
				
				if(org_ResultStr.charAt(i)=='(') {
					brackets++;		
					nestedTextReached = true;	
					// Only the outermost '(' opens a string. Nested parentheses (brackets > 1) are
					// kept as literal text and counted as characters.
					if (brackets > 1) {			
						individualChar += operand.charAt(i);
						char_count++;
					}
					i++;
				}
			}
			else if (org_ResultStr.charAt(i)=='\\') {
					// Escape handling: \f, \b, \r and \n become control characters. Up to three
					// octal digits become one char code, so \101 gives code 65. Any other escaped
					// character, such as \( or \\, is kept as itself.
					i++;
					if (operand.charAt(i)=='f') {
						individualChar +='\f';
					}
					else if (operand.charAt(i)=='b') {
						individualChar +='\b';
					}
					else if (operand.charAt(i)=='r') {
						individualChar +='\r';
					}
					else if (operand.charAt(i)=='n') {
						individualChar += '\n';
					}
					else if (operand.charAt(i) >= '0' && operand.charAt(i) <= '7'){
						int l_oldI = i;
						i++;
						while (i < operand.length()&& (i - l_oldI) < 3 && 
								operand.charAt(i) >= '0' && operand.charAt(i) <= '7') {
							i++;
						}
						// The loop leaves i one past the last octal digit; the i-- here and the
						// shared i++ below leave i exactly there again.
						int charCode = Integer.parseInt(operand.substring(l_oldI, i), 8);
						i--;
						individualChar = individualChar + String.valueOf((char)charCode);
					}
					else {
						individualChar = individualChar + operand.charAt(i);
					}
					match = "";
					i++;
					char_count++;
			}
			else if (org_ResultStr.charAt(i)==')') {		
					// A ')' only closes the string when the nesting count returns to 0; an inner
					// ')' falls to the else branch and is kept as text.
					i++;						
					--brackets;			
					if (brackets == 0) {		
						// The collected characters are wrapped because getTextFromCurly drops the
						// first and last character of its argument.
						match = DocumentEvent.decodeString("") + individualChar + PDFPoint.decodeString("");
						match = getTextFromCurly(match, false, fontMap);				
						if (match.equals("")) {	
							// A string that decodes to nothing is replaced by one 0xFFFF char.
							// renderText treats that char as non-mappable: it only applies the
							// spacing adjustment and gives it no glyph width.
							match = String.valueOf((char) 0xFFFF);
						}
						char_count = match.length();
						resultStr = resultStr + match;
						match = "";
						
						individualChar = ""; // should be made empty
						nestedTextReached = false;		
						
						if(org_ResultStr.charAt(i)!=']') {
							
								
								// If no leading number was seen, one extra zero is added so that
								// entry 0 exists as the before-first-string width.
								if (!firstWidthEntered)
								{
									char_count++;
								}
								firstWidthEntered = true;
								for( int j=0; j<char_count; j++) {
									al.add(new Float(0));
								}
								
								temp = "";
								// Collects the number between this string and the next one; it
								// replaces the last zero, so the adjustment belongs to the last
								// character of the string just closed.
								while (org_ResultStr.charAt(i)!='(' && org_ResultStr.charAt(i)!='<' && i < len) 
								{
									temp = temp + org_ResultStr.charAt(i);
									i++;
								}
								if (!temp.trim().equals("") && !temp.trim().equals(DocumentEvent.decodeString("")))
								{
									al.remove(al.size() - 1);
									float km = parseCharSpaceString(temp);
									al.add(new Float(km));
									firstWidthEntered = true;
								}
								
								temp = "";
								char_count = 0;
								
						}
						
						else {
							// Same bookkeeping when the string is the last element of the array:
							// one zero per character, plus entry 0 if it is still missing.
							if (!firstWidthEntered) {
								firstWidthEntered = true;
								char_count++;
							}
							for (int j=0; j < char_count; j++) {
								al.add(new Float(0));
							}
							char_count=0;
						}
					}
					else {
						individualChar = individualChar + org_ResultStr.charAt(i-1);
						char_count++;
					}
					
				}
				else if (org_ResultStr.charAt(i)=='<' && nestedTextReached == false) {
					// Hex strings are only recognised outside a literal string. The whole <...>
					// run, delimiters included, is passed to getTextFromAngle.
					StringBuffer atemp = new StringBuffer();
					atemp.append(org_ResultStr.charAt(i));
					i++;
					while (org_ResultStr.charAt(i)!='>') 
					{
						atemp.append(org_ResultStr.charAt(i));
						i++;
					}
					
					atemp.append(org_ResultStr.charAt(i));
					match = getTextFromAngle(atemp.toString(), false, fontMap);
					if (match.equals("")) {
						match = String.valueOf((char) 0xFFFF);
					}
					char_count = match.length();
					resultStr = resultStr + match;
					match = "";
						
					if(org_ResultStr.charAt(i)!=']') {
						
							i++;			
							if (!firstWidthEntered)
							{
								char_count++;
							}
							firstWidthEntered = true;
							for( int j=0; j < char_count; j++) {
								al.add(new Float(0));
							}
							
							temp = "";
							// The number after a hex string is read up to the next string or the
							// closing bracket. If there is none, an extra zero is inserted before
							// the last entry.
							while (org_ResultStr.charAt(i)!='(' && org_ResultStr.charAt(i)!='<' && org_ResultStr.charAt(i)!=']') 
							{
								temp = temp + org_ResultStr.charAt(i);
								i++;
							}
							if (temp.trim().equals("") == false && temp.trim().equals(PDFPoint.decodeString("")) == false)
							{
								al.remove(al.size() - 1);
								float km = parseCharSpaceString(temp);
								al.add(new Float(km));
								firstWidthEntered = true;
							}
							else
							{
								al.add(al.size() - 1, new Float(0));
							}
							
							temp = "";
							char_count = 0;
							
					}
					else { 
						if (!firstWidthEntered) {
							firstWidthEntered = true;
							char_count++;
						}
						for (int j=0; j<char_count; j++) {
							al.add(new Float(0));
						}
						char_count=0;
					}
				}
				else {
					
					// Inside a literal string, ordinary characters are collected as text; outside,
					// they are digits or signs of a pending number.
					if (nestedTextReached) {
						match = match + org_ResultStr.charAt(i);
						individualChar = individualChar + match;
						match = "";
						char_count++;
					}
					else {
						startWidth.append(org_ResultStr.charAt(i));
					}
					i++;
				}
			
		}
		
		// Pads with zeros for characters whose adjustment was never written, so TJWidthArray can
		// be filled below.
		if (char_count > 0){
			for (int j=0; j<char_count; j++) {
							al.add(new Float(0));
			}
		}
				
		// An array holding only numbers yields no text. Its single number still becomes entry 0,
		// so renderText can apply the shift.
		if ((resultStr.isEmpty()) && startWidth.length() > 0) 
		{
			String startWidth_In_String = startWidth.toString().trim();
			float km = parseCharSpaceString(startWidth_In_String);
			al.add(new Float(km));
			startWidth.delete(0, startWidth.length());
		}
				
		if (al != null) {		
			// The array always has one more entry than the decoded text. Each entry is read from
			// al by position, so al must hold at least that many values.
			TJWidthArray = new float[resultStr.length() + 1];
			for (int k=0; k < resultStr.length() + 1; k++) {
				TJWidthArray[k] = (Float)al.get(k);		
			}

		}
	return resultStr;

	}

	
	/**
	 * Image, path construction, painting and clipping callbacks are deliberately empty: only text
	 * positions and form content matter for redaction here.
	 */
	@Override
	public void drawImageXObject(PDFStream imageStream, boolean isInline) throws IOException, PDFException {}
	@Override
	public void clipPath() {}
	@Override
	public void closeFillStrokePathUsingEvenOddRule() {}
	@Override
	public void moveTo(float x, float y) {}
	/**
	 * Chooses the decoder from the first character of the operand: '[' for a TJ array, '(' for a
	 * literal string, '<' for a hex string. Any other first character yields an empty string. The
	 * single-string decoders are asked to size TJWidthArray, which leaves all their adjustments at
	 * zero.
	 */
	protected String getActualtext(String operand, HashMap fontMap) throws PDFException
	{
		String newOperand = "";
		if (operand.charAt(0) == '[') { //means TJ operator is used..
								
			int len = operand.length();
			for (int i=0; i<len; i++) {
				if (operand.charAt(i) == '(' || operand.charAt(i) == '<') {
					break;
				}
			}
			newOperand = getTextFromSqrCurly(operand.substring(0), fontMap);
		}				
		else if (operand.charAt(0) == '(') {
			newOperand = getTextFromCurly(operand, true, fontMap);
		}
		else if(operand.charAt(0) == '<') {
			newOperand = getTextFromAngle(operand, true, fontMap);
		}
		
		return newOperand;
	}
	
	@Override
	public void startProcessing() {
		// Defaults and the scratch graphics must exist before parsing starts, because the text
		// callbacks transform graphics during renderContentStream.
		initGraphicsDefaults();
		scratchImage = new BufferedImage( 10, 10, BufferedImage.TYPE_INT_RGB);
		graphics = scratchImage.createGraphics();
		
		pageParser.renderContentStream();
	}
	
	/**
	 * Renders a byte sequence with a nested ContentStreamRenderer. While it runs, its parser is on
	 * top of contentStack, so any text replacement made by renderText lands in that parser.
	 * Returns the replaced bytes only when the parser is a RedactableContentStream that recorded
	 * some; otherwise returns null.
	 */
	private byte[] processFormBytes(byte[] formBytes)
		throws IOException, PDFException
	{
		ContentStreamRenderer renderer = new ContentStreamRenderer(this, formBytes);
		contentStack.push(renderer.parser);
		renderer.renderContentStream();
		contentStack.pop();
		
		if (!(renderer.parser instanceof RedactableContentStream)) {
			return null;
		}
			
		ByteArrayOutputStream baos = ((RedactableContentStream) renderer.parser).replacedText;
		if ((baos != null) && (baos.size() > 0))
			return baos.toByteArray();

		return null;
	}
		
	@Override
	public void dispose() {
		// Releases the scratch graphics created in startProcessing, and the lazily created metrics
		// graphics when present.
		graphics.dispose();
		scratchImage.flush();
		graphics = null;
		scratchImage = null;
		
		if (metricsGraphics != null) {
			metricsGraphics.dispose();
			metricsGraphics = null;
		}
		
		if (metricsImage != null) {
			metricsImage.flush();
			metricsImage = null;
		}
	}
	
	@Override
	public void endOfPage() {
		// Runs extractText on every collected WordUtils once the page content has been processed;
		// an empty map returns at once.
		if (pageRedactors.isEmpty())
			return;
		
		Iterator itr = pageRedactors.values().iterator();
		WordUtils tb = null;
		
		while (itr.hasNext()) {
			tb = (WordUtils) itr.next();
			tb.extractText();
		}
	}
	
	@Override
	public void curveTo_c(float x1, float y1, float x2, float y2, float x3, float y3) {}

	@Override
	public void rectangleTo(double x, double y, double w, double h) {}
	@Override
	public void setGraphicsPattern(PDFDict resources, byte[] patternStream, PDFTilingPattern patternCell) throws IOException, PDFException {}

	/**
	 * Advances the text position over one decoded operand and finds which characters fall inside
	 * redaction regions. matrix and graphics receive the same translation at every step, so the
	 * device-space boxes built in drawBaseLine match the glyph positions. If any character is
	 * redacted, it writes replacement operand bytes to the innermost parser. Widths are in
	 * thousandths of text space, as in TJWidthArray.
	 */
	protected void renderText(String operand, String operator, HashMap fontMap) throws PDFException, IOException {
		
		int ascii_code = 0;
		float cRefWidth = 0.0f;
		float widthOfChar = 0.0f;
		int leading = ((FontEncodingBase) pdfViewerFont).leading;
		float sp = wordSpace;
		float charSpace = TcCharSpace;
		String individualChar = "";
		
		// A pending advance from the previous text call is applied first when is_cm_after_BT is
		// set. It is vertical for fontType 5 and horizontal otherwise, and it goes to both matrix
		// and graphics so they stay aligned.
		if (!operator.equals("") && is_cm_after_BT == true) {
			if (pdfViewerFont.fontType == 5) 
			{
				matrix.concatenate(AffineTransform.getTranslateInstance(0, (float)textWidth));
				graphics.transform(AffineTransform.getTranslateInstance(0, (float)textWidth));
			}
			else
			{
				matrix.concatenate(AffineTransform.getTranslateInstance(textWidth,0));
				graphics.transform(AffineTransform.getTranslateInstance(textWidth,0));
			}
			is_cm_after_BT = false;
		}
		
		// textWidth is shared state: it is reset here and then accumulates this operand's total
		// advance.
		textWidth = 0;
		
		double height_ascent = 0;
		double height_descent = 0;
		double element_height = 0;

		if(pdfViewerFont.isFontProcessorFont()){
			FontFacade font = pdfViewerFont.getFontProcessorFont();
			
			// Ascent and descent in font units are scaled to the font size. For example, an ascent
			// of 800 with 1000 units per em at size 12 gives 9.6.
			height_ascent = Math.abs((float)font.getAscent()/font.getUnits_per_em())*fontSize;
			height_descent = Math.abs((float)font.getDescent()/font.getUnits_per_em())*fontSize;
			element_height = height_ascent + height_descent;
		}
		else{

			graphics.setFont(jFont);	
			
			float actualFontSize = jFont.getSize2D();
			
			// AWT metrics are taken at a fixed large size and scaled linearly. For example, a max
			// ascent of 40 at 50.589 scales to about 7.9 at size 10.
			float baseFontSizeForHeightAscent = 50.589F;
			
			Font deriveFont_Height = jFont.deriveFont(baseFontSizeForHeightAscent);
			FontMetrics fontMetrics_Height = null;
			
			if (useMetricsImage) {
				if (metricsImage == null) {
					metricsImage = new BufferedImage( 10, 10, BufferedImage.TYPE_INT_RGB);
					metricsGraphics = metricsImage.createGraphics();
				}
				fontMetrics_Height = metricsGraphics.getFontMetrics(deriveFont_Height);
			}
			else
				fontMetrics_Height = graphics.getFontMetrics(deriveFont_Height);

			height_ascent = ((fontMetrics_Height.getMaxAscent()) / baseFontSizeForHeightAscent) * actualFontSize;
			height_descent = ((fontMetrics_Height.getMaxDescent()) / baseFontSizeForHeightAscent) * actualFontSize;
			element_height = height_ascent + height_descent;
			
		}
		// Entry 0 is the adjustment before the first character. With a value of 250 at size 10,
		// the start shifts by -2.5, and rotated text reverses the sign.
		cRefWidth = TJWidthArray[0];
		
		float dx_before_TJ = 0.0f;
		
		if (isRotatedText)
			dx_before_TJ = -cRefWidth/1000 * -fontSize;
		else
			dx_before_TJ = -cRefWidth/1000 * fontSize;
		
		if (pdfViewerFont.fontType == 5) 
		{	
			matrix.concatenate(AffineTransform.getTranslateInstance(0, dx_before_TJ));
			graphics.transform(AffineTransform.getTranslateInstance(0, dx_before_TJ));
		}
		else
		{
			matrix.concatenate(AffineTransform.getTranslateInstance(dx_before_TJ, 0));
			graphics.transform(AffineTransform.getTranslateInstance(dx_before_TJ, 0));
		}
		
		
		// The early return comes after the before-text shift, so a TJ array holding only numbers
		// still moves the text position.
		if (operand.equals("")) return; // nothing to print
		
		ArrayList widthArray = new ArrayList();
		ArrayList redactedCharIndexes = new ArrayList();
		boolean redactedText = false;
		float redactedOperandWidth = 0.0f;
		
		if (!pdfViewerFont.isFontProcessorFont())
			graphics.setFont(jFont);
		
		for (int i=0; i<operand.length(); i++)	
		{   
			cRefWidth = 0;
			widthOfChar = 0;			
			individualChar = String.valueOf(operand.charAt(i));
			
			// For a non-mappable char, widthOfChar stays 0, so only the adjustment moves the
			// position. An adjustment of 100 at size 10 gives -1.0. The width array gets the raw
			// adjustment so any rewrite keeps the char's spacing.
			if (operand.charAt(i) == (char)0xFFFF) // for non-mappable character, which are represented by \'0xFFFF'...
			{
				// Adjustments are read only when TJWidthArray has more entries than the operand
				// has characters; otherwise cRefWidth stays 0.
				if (operand.length() < TJWidthArray.length) {
					cRefWidth = TJWidthArray[i+1]; 
				}
				
				float translate_Glyph_X = 0.0f;		
				float translate_Glyph_Y = 0.0f;		
				
				if (isRotatedText) {
					translate_Glyph_X = (widthOfChar - cRefWidth)/1000 * -fontSize;
					translate_Glyph_Y = widthOfChar/1000 * -fontSize;
				}
				else {
					translate_Glyph_X = (widthOfChar - cRefWidth)/1000 * fontSize;
					translate_Glyph_Y = widthOfChar/1000 * fontSize;
				}
				// A TzHorizontalScale of 0 is treated as no scaling; any other value multiplies
				// the advance as stored.
				if (TzHorizontalScale != 0) {
					translate_Glyph_X = translate_Glyph_X * TzHorizontalScale;
					translate_Glyph_Y = translate_Glyph_Y * TzHorizontalScale;
				}
				
				AffineTransform AT6 = null;
				if(pdfViewerFont.fontType == 5){
				    AT6 = AffineTransform.getTranslateInstance(0, translate_Glyph_X);
				    matrix.concatenate(AT6); // cm (non-mappable characters)
				}
				else
				{
				     AT6 = AffineTransform.getTranslateInstance(translate_Glyph_X,0);
				     matrix.concatenate(AT6); // cm (non-mappable characters)
				}
				
				
				graphics.transform(AT6);
				
				textWidth = textWidth + translate_Glyph_X;
				widthArray.add(new Float(cRefWidth));

				continue;
			}
			
			if (operand.length() < TJWidthArray.length) {
				cRefWidth = TJWidthArray[i + 1];
			}	
				
			ascii_code = individualChar.charAt(0);
			
			// For fontType 4 the char value is used directly as a CID index into the width table.
			// A Float.MIN_VALUE entry marks a missing width and falls back to missingWidth, as
			// does an index outside the table.
			if (pdfViewerFont.fontType == 4) { // for CID font
		
				int cid = operand.charAt(i);
				if (((FontEncodingBase) pdfViewerFont).fontMatrix != null && cid >= 0 &&
						cid < ((FontEncodingBase) pdfViewerFont).fontMatrix.length)
				{
					widthOfChar = ((FontEncodingBase) pdfViewerFont).fontMatrix[cid];
					
					if (widthOfChar == Float.MIN_VALUE)
						widthOfChar = ((FontEncodingBase) pdfViewerFont).missingWidth;
				}
				else
				{
					widthOfChar = ((FontEncodingBase) pdfViewerFont).missingWidth;
				}
			}
			else if (pdfViewerFont.fontType == 1 && pdfViewerFont.isFontProcessorFont() == false && 
					pdfViewerFont.baseFontName.equalsIgnoreCase
					(DocumentEvent.decodeString("")) == false && pdfViewerFont.baseFontName.equalsIgnoreCase
					("") == false && ((FontEncodingBase) pdfViewerFont).leading == 32 && ((FontEncodingBase) pdfViewerFont).fontMatrix.length == 315)
			{
				// This font case first asks the font for a width of the character; -1 means none,
				// and the width table is used instead.
				float widthForNonEmbChar = ((AwtType1Font) pdfViewerFont).getWidthForForNonEmbChar(operand.charAt(i));
				if (widthForNonEmbChar != -1) {
					widthOfChar = widthForNonEmbChar;
				}
				else {
					if (ascii_code < 0)
					{
						ascii_code = 129 - Math.abs(ascii_code) + 127;
					}
					
					// The width table starts at the code in leading. With leading 32, code 65
					// reads index 33. A code below leading uses leading - code, and an index past
					// the table falls back to capHeight.
					int asciiIndex = 0;
					if (ascii_code >= leading) {
						asciiIndex = ascii_code  - leading;
					}
					else {
						asciiIndex = leading - ascii_code ;
					}
					
					if (((FontEncodingBase) pdfViewerFont).fontMatrix != null && asciiIndex < ((FontEncodingBase) pdfViewerFont).fontMatrix.length)
						widthOfChar = ((FontEncodingBase) pdfViewerFont).fontMatrix[asciiIndex];
					else
						widthOfChar = ((FontEncodingBase) pdfViewerFont).capHeight;
				}
			}
			else {
				if (ascii_code < 0)
				{
					ascii_code = 129 - Math.abs(ascii_code) + 127;
				}
				
				int asciiIndex = 0;
				if (ascii_code >= leading) {
					asciiIndex = ascii_code  - leading;
				}
				else {
					asciiIndex = leading - ascii_code ;
				}
				
				if (((FontEncodingBase) pdfViewerFont).fontMatrix != null && asciiIndex < ((FontEncodingBase) pdfViewerFont).fontMatrix.length)
					widthOfChar = ((FontEncodingBase) pdfViewerFont).fontMatrix[asciiIndex];
				else
					widthOfChar = ((FontEncodingBase) pdfViewerFont).capHeight;
			}
			
			// shin is the full advance, including the adjustment and char spacing: width 500,
			// adjustment 100, size 10 and Tc 0 give 4.0. akin is the bare glyph width, 5.0 here,
			// and sizes the box tested for redaction.
			float shin = 0;
			float akin = 0;
			if (isRotatedText)
			{
				shin = ((widthOfChar - cRefWidth)/1000) * -fontSize + charSpace;
				akin = widthOfChar/1000 * -fontSize;
			}
			else
			{
				shin = ((widthOfChar - cRefWidth)/1000) * fontSize + charSpace;
				akin = widthOfChar/1000 * fontSize;
			}
			
			if (individualChar.equals(PDFPoint.decodeString(""))) 
			{	
				shin = shin + sp;
			}
			if (TzHorizontalScale != 0) {
				shin = shin * TzHorizontalScale;
				akin = akin * TzHorizontalScale;
			}
			
			
			// The redaction test runs before the advance, so the glyph box starts at the current
			// origin. AWT fonts take priority over font processor fonts.
			if(jFont != null){
				redactedText = drawBaseLine(individualChar, akin, height_ascent,
						height_descent, element_height);
			}
			else if(fontProcessorFont != null){
				redactedText = drawBaseLineUsingFontProcessorFont(individualChar, akin, height_ascent,
						height_descent, element_height);
			}
				
			AffineTransform AT1 = null;
			if(pdfViewerFont.fontType == 5){
			    AT1 = AffineTransform.getTranslateInstance(0,shin);
			    matrix.concatenate(AT1); // cm 
			    graphics.transform(AT1);
				}
			else
			{
			     AT1 = AffineTransform.getTranslateInstance(shin,0);
			     matrix.concatenate(AT1); // cm 
			     graphics.transform(AT1);
			
			}
			textWidth = textWidth + shin;
			
			if (redactedText) { // if individual char falls in redaction regions
				redactedCharIndexes.add(new Integer(i));
					
				// The redacted width is converted back to thousandths so it can be written into a
				// TJ array. Tc 0.5 at size 10 adds 50, so width 500 with no adjustment gives 550.
				// Char 32 also gets word spacing converted the same way.
				float charSpace1 = charSpace;
				if (charSpace != 0 && fontSize > 0)
					charSpace1 = (charSpace / fontSize) * 1000;
					
				float redactedCharWidth = widthOfChar - cRefWidth + charSpace1;
				if (operand.charAt(i) == (char)32)  // care of word space in the TJ string
				{
					float sp2 = sp;
					
					if (sp != 0 && fontSize > 0)
						sp2 = (sp / fontSize) * 1000;
					
					redactedCharWidth = redactedCharWidth + sp2;
					
				}
				redactedOperandWidth = redactedOperandWidth + redactedCharWidth;
				widthArray.add(new Float(redactedCharWidth));
			}
			else {
				widthArray.add(new Float(cRefWidth));
			}
		}
	
		// Replacements go to the innermost form being processed, or to the page parser when no
		// form is active. Both are assumed to be RedactableContentStream.
		RedactableContentStream processedParser = null;
		if (contentStack.isEmpty())
			processedParser = (RedactableContentStream) pageParser.parser;
		else
			processedParser = (RedactableContentStream) contentStack.peek();		
		
		String replacingOperand = "";		
		byte[] buf=null;					
		
		if (redactedCharIndexes.size() > 0) {	
				// When every character is redacted, the operand becomes only the before-text width
				// and the negated total redacted width. The text disappears, while the following
				// text keeps its position.
				if (redactedCharIndexes.size() == operand.length()) {	// if all chars were redacted, means replace with a single line string and redact the whole of it
					if (!operator.equals("") && !operator.equals("")) {
						if (TJWidthArray[0] != 0) { // the width before parenthesis
							replacingOperand = PDFPoint.decodeString("") + String.valueOf(TJWidthArray[0]) + DocumentEvent.decodeString("") + 
							String.valueOf(-redactedOperandWidth) + PDFPoint.decodeString("");
							buf = replacingOperand.getBytes();		
							processedParser.replaceCurrentTextWithRedactedBytes(buf);
						}
						else {
							replacingOperand = DocumentEvent.decodeString("") + String.valueOf(-redactedOperandWidth) + PDFPoint.decodeString("");
							buf = replacingOperand.getBytes();		
							processedParser.replaceCurrentTextWithRedactedBytes(buf);
						}
					}
					else {
						if (TJWidthArray[0] != 0)
						{
							replacingOperand = DocumentEvent.decodeString("") + 
							String.valueOf(TJWidthArray[0]) +
							PDFPoint.decodeString("") + String.valueOf(-redactedOperandWidth) + DocumentEvent.decodeString("");
							buf = replacingOperand.getBytes();
							processedParser.replaceCurrentTextWithRedactedBytes(buf);
						}
						else
						{
							replacingOperand = PDFPoint.decodeString("") + String.valueOf(-redactedOperandWidth) + DocumentEvent.decodeString("");
							buf = replacingOperand.getBytes();
							processedParser.replaceCurrentTextWithRedactedBytes(buf);
						}
					}
				}
				else {	// here we replace only the specific chars..
					
					// With a fontMap, kept characters are written back through their mapped
					// string. Without one, they are escaped literally by the branch below.
					// Consecutive redacted characters merge into one negated width. For example,
					// in "ABC" with only B redacted at width 550, the output is A, then -550, then
					// C.
					if (fontMap != null) {
						StringBuffer buffer = new StringBuffer();
						
						if (!operator.equals("") && !operator.equals("")) {
							if (TJWidthArray[0] != 0) { // the width before parenthesis
								buffer.append(PDFPoint.decodeString("") + String.valueOf(TJWidthArray[0]) + 
										DocumentEvent.decodeString(""));
							}
							else {
								buffer.append(PDFPoint.decodeString(""));
							}
						}
						else {
							if (TJWidthArray[0] != 0)
							{
								buffer.append(DocumentEvent.decodeString("") + 
								String.valueOf(TJWidthArray[0]) +
								PDFPoint.decodeString(""));
							}
							else
							{
								buffer.append( DocumentEvent.decodeString(""));
							}
						}
						
						float widthTobeCombined = 0.0f;
						float totalWidthToBeCombined = 0.0f;
						
						for (int i=0; i<operand.length(); i++) 
						{
							widthTobeCombined = ((Float)widthArray.get(i)).floatValue();
							
							if (redactedCharIndexes.contains(new Integer(i))) { // if individual char falls in redaction regions
									totalWidthToBeCombined = totalWidthToBeCombined + widthTobeCombined;
									widthTobeCombined = 0;
							}
							else {
								
								if (totalWidthToBeCombined != 0) {		
									buffer.append(DocumentEvent.decodeString(""));
									buffer.append(String.valueOf(totalWidthToBeCombined * -1));
																	
									totalWidthToBeCombined = 0;
									buffer.append(PDFPoint.decodeString(""));
								}
								
								
								String mappedCharStr = (String)fontMap.get(String.valueOf(operand.charAt(i)));
								
								if (mappedCharStr != null && !mappedCharStr.equals("")) {
									buffer.append(mappedCharStr);
								}
								
								// A kept character's original adjustment is written back after it,
								// so spacing between surviving characters is unchanged.
								if (widthTobeCombined != 0) {
									buffer.append(DocumentEvent.decodeString(""));	
									buffer.append(String.valueOf(widthTobeCombined));
									
									if (i+1 != operand.length()) {
										buffer.append(PDFPoint.decodeString(""));
									}
								}
							}
						}
						
						// The closing depends on whether the buffer ends a string and whether the
						// last kept character wrote a trailing width. Any width still pending from
						// a final redacted run is appended before the terminator.
						if (buffer.toString().charAt(buffer.length()-1) != '>' && widthTobeCombined == 0)
						{
							buffer.append(DocumentEvent.decodeString(""));
						}
						
						StringBuffer result = buffer;
						
						if (totalWidthToBeCombined != 0) {
								result.append(String.valueOf(totalWidthToBeCombined * -1));
								totalWidthToBeCombined = 0;
						}
						
						result.append(PDFPoint.decodeString(""));
						
						// Encoding failure is reported as a PDFException rather than passing on
						// the checked encoding exception.
						try {
						buf = (result.toString()).getBytes(DocumentEvent.decodeString(""));
						}
						catch(UnsupportedEncodingException e) {
							throw new PDFException(PDFPoint.decodeString(""));
						}
						
						processedParser.replaceCurrentTextWithRedactedBytes(buf);
						
					}
					else {
						
						StringBuffer buffer = new StringBuffer();
						
						if (!operator.equals("") && !operator.equals("")) {
							if (TJWidthArray[0] != 0) { // the width before parenthesis
								buffer.append(PDFPoint.decodeString("") + String.valueOf(TJWidthArray[0]) + DocumentEvent.decodeString(""));
							}
							else {
								buffer.append(PDFPoint.decodeString(""));
							}
						}
						else {
							if (TJWidthArray[0] != 0)
							{
								buffer.append(DocumentEvent.decodeString("") + 
								String.valueOf(TJWidthArray[0]) +
								PDFPoint.decodeString(""));
							}
							else
							{
								buffer.append(DocumentEvent.decodeString(""));
							}
						}
						
						float widthTobeCombined = 0.0f;
						float totalWidthToBeCombined = 0.0f;
						
						for (int i=0; i<operand.length(); i++) 
						{
							widthTobeCombined = ((Float)widthArray.get(i)).floatValue();
							
							if (redactedCharIndexes.contains(new Integer(i))) { // if individual char falls in redaction regions
									totalWidthToBeCombined = totalWidthToBeCombined + widthTobeCombined;
									widthTobeCombined = 0;
							}
							else {
								
								if (totalWidthToBeCombined != 0) {		
									buffer.append(DocumentEvent.decodeString(""));	
									buffer.append(String.valueOf(totalWidthToBeCombined * -1));
									
									totalWidthToBeCombined = 0;
									buffer.append(PDFPoint.decodeString(""));
								}
									
								// Delimiters, backslash and several control characters get their
								// own decoded replacements so the rewritten literal still parses.
								// Non-mappable 0xFFFF chars are dropped from the output.
								char ch = operand.charAt(i);
								switch (ch) {
								case ')':
								{ 
									buffer.append(DocumentEvent.decodeString(""));
									break;
								}
								case '(':
								{ 
									buffer.append(PDFPoint.decodeString(""));
									break;
								}
								case '\\':
								{
									buffer.append(DocumentEvent.decodeString(""));
									break;
								}
								case '\b':
								{ 
									buffer.append(PDFPoint.decodeString(""));
									break;
								}
								case '\n':
								{ 
									buffer.append( DocumentEvent.decodeString(""));
									break;
								}
								case (char)0xFFFF:	// for non-mappable characters
								{
										break;
								}
								case '\r':
								{
									buffer.append(PDFPoint.decodeString(""));
									break;
								}
								default:
								{
									buffer.append(ch);
									break;
								}
								}
								
								if (widthTobeCombined != 0) {
									buffer.append(DocumentEvent.decodeString(""));	
									buffer.append(String.valueOf(widthTobeCombined));
									
									if (i+1 != operand.length()) {
										buffer.append(PDFPoint.decodeString(""));
									}
								}
							}
						}
						
						if ((buffer.toString().charAt(buffer.length()-1) != ')' || (buffer.toString()).endsWith(DocumentEvent.decodeString(""))) && widthTobeCombined == 0)
						{
							buffer.append(PDFPoint.decodeString(""));
						}
						
						StringBuffer result = buffer;
						
						if (totalWidthToBeCombined != 0) {
								result.append(String.valueOf(totalWidthToBeCombined * -1));
								totalWidthToBeCombined = 0;
						}
						
						result.append(DocumentEvent.decodeString(""));
						
						try {
						buf = (result.toString()).getBytes(PDFPoint.decodeString(""));
						}
						catch(UnsupportedEncodingException e) {
							throw new PDFException(DocumentEvent.decodeString(""));
						}
						processedParser.replaceCurrentTextWithRedactedBytes(buf);
						
					}
				}
			}
	}
	
	@Override
	public void curveTo_v(float x2, float y2, float x3, float y3) {}

	/**
	 * Entry point for the text operators. One operator value first moves to the next line.
	 * Rendering then runs in text space: the current matrix is saved and replaced by FTRmMatrix,
	 * and afterwards the advanced matrix becomes the new FTRmMatrix and the saved one is restored.
	 * Type 3 fonts skip this swap-back, because renderType3Text saves and restores its own state.
	 */
	@Override
	public void showText(String text, String operator) throws PDFException, IOException {
		if (operator.equals("")) 
		{ 
			processTransformation_SingleQuote(); 
		}	
		
		AffineTransform cm_before_text = (AffineTransform) matrix.clone();
		matrix = (AffineTransform) FTRmMatrix.clone();
		graphics.setTransform(matrix); 
		
		String newOperand = "";
		
		HashMap fontMap = null;
		// A fontMap is created only for a CID font with pendingMapping. The CMap handlers fill it
		// so a partial redaction can write kept characters back in their original encoding.
		if (((FontEncodingBase) pdfViewerFont).pendingMapping && pdfViewerFont.fontType == 4) {
			fontMap = new HashMap();
			newOperand = getActualtext(text, fontMap);
		}
		else {
			newOperand = getActualtext(text, null);
		}
		text = newOperand;
		
		
		if (pdfViewerFont.fontType == 3) {
			
			// Spacing is applied unless the operator is non-empty and both Tc and word spacing are
			// zero.
			boolean applySpacing = false;
			if (operator.equals("") == false && TcCharSpace == 0 && 
					wordSpace == 0)
			{
				if (operator.equals("") || operator.equals("")) {
					applySpacing = false;
				}
			}
			else {
				applySpacing = true;
			}

			renderType3Text(text, operator, applySpacing);
			
		}
		else {

			renderText(text, operator, fontMap);
			
			FTRmMatrix = (AffineTransform) matrix.clone();
			matrix = (AffineTransform) cm_before_text.clone();
			graphics.setTransform(matrix);
		}
	}
	
	/**
	 * Decodes a hex string operand. Space, tab and newline are removed first. A CID font with
	 * pendingMapping goes through the CMap handler; otherwise each pair of hex digits becomes one
	 * char, and an odd final digit is padded with 0, so <414> gives codes 0x41 and 0x40. When
	 * createArray is set, TJWidthArray is resized to length+1 with all zeros.
	 */
	protected String getTextFromAngle(String operand, boolean createArray, HashMap fontMap) throws PDFException
	{
		String newOperand = "", resultStr = "";
		
		String current_TJ_or_Tj = operand;
		int len = current_TJ_or_Tj.length()-1;
		
		String mappedString = "";	
		
		int i = 0; i++;	
		resultStr = "";
		
		StringBuffer sb = new StringBuffer();
		char charac;
		
		for (int j = 0; j < current_TJ_or_Tj.length(); j++) {
			charac = current_TJ_or_Tj.charAt(j);
			if (charac != ' ' && charac != '\t' && charac != '\n') {
				sb.append(charac);
			}
		}
		
		current_TJ_or_Tj = sb.toString();
		
		if (((FontEncodingBase) pdfViewerFont).pendingMapping && pdfViewerFont.fontType == 4) {
			if ( pdfViewerFont.isFontProcessorFont()) {
				mappedString = ((CIDFontCMapHandler) pdfViewerFont).getCIDTextForEmbFont(current_TJ_or_Tj, true, fontMap);
			}
			else {
				mappedString = ((CIDFontCMapHandler) pdfViewerFont).getCIDTextForNonEmbFont(current_TJ_or_Tj, true, fontMap);
			}
		}
		else {
			String hexStr = "";
			while (i < len && current_TJ_or_Tj.charAt(i) != '>') {
				hexStr = hexStr + current_TJ_or_Tj.charAt(i);
				
				i++;
				if (current_TJ_or_Tj.charAt(i) != '>') {
					hexStr = hexStr + current_TJ_or_Tj.charAt(i); 
				}
				else {
					hexStr = hexStr + '0';
				}
				
				int p = Integer.parseInt(hexStr,16);		 
				mappedString  = mappedString + (char)p;	
				i++;
				hexStr = "";
			}		
		}
		
		resultStr = mappedString;
		
		int len1 = resultStr.length();
		
		if (createArray) {
			TJWidthArray = new float[len1 + 1];
		}
		
		newOperand = resultStr;

		return newOperand;
	}
	
	@Override
	public void fillStrokePathUsingEvenOddRule() {}
	@Override
	public void fillPathUsingEvenOddRule() {}
	
	@Override
	public void lineTo(float x, float y) {}
	
	/**
	 * Type 3 version of renderText. Glyph procedures live in font units, so it saves the graphics
	 * state and applies the font matrix, a fontSize scale and the before-text shift through
	 * updateCM. Each advance is then computed in that scaled space. Each glyph box is offset by
	 * textWidth from the transform AT5 taken before the loop and tested against the regions.
	 * Redacted characters are rewritten as in renderText, but always with literal escaping.
	 */
	protected void renderType3Text(String operand, String operator, boolean applySpacing) 
		throws PDFException, IOException
	{
		if (operand.equals("")) return; // nothing to print
		
		float cRefWidth = 0.0f;
		float widthOfChar = 0.0f;
		int leading = ((FontEncodingBase) pdfViewerFont).leading;
		float sp = 0;
		float charSpace = 0;
		PDFSimpleFont font_Skint1 = (PDFSimpleFont) pdfViewerFont;
		
		double fontMatrix[] = font_Skint1.getFontMatrix();
		
		if (applySpacing) {
			sp = wordSpace;
			charSpace = TcCharSpace;
		}
		
		textWidth = 0;
		double translate_Glyph_Y_Ascent = 0.0;
		double translate_Glyph_Y_Descent = 0.0;
		double element_height = 0.0;
		
		// The box height comes from the font's spacing and ascent fields. If both are zero, every
		// glyph is checked until one with a bounding box supplies the height.
		translate_Glyph_Y_Ascent = Math.abs(((PDFSimpleFont) pdfViewerFont).spacing);
		translate_Glyph_Y_Descent = Math.abs(((PDFSimpleFont) pdfViewerFont).ascent);
		element_height = translate_Glyph_Y_Ascent + translate_Glyph_Y_Descent;
		
		// These calls are undone in reverse order after the loop: text width stored, graphics
		// state restored, resources popped, variables restored.
		storeVariablesBeforeType3Operations();
		saveGraphicsState();
		
		if (isRotatedText)
		{
			updateCM(-1,0,0,-1,0,0); 
		}
		
		updateCM((float)fontMatrix[0], // cm in Matrix stack / Type 3 font metrics
				(float)fontMatrix[1],
				(float)fontMatrix[2],
				(float)fontMatrix[3],
				(float)fontMatrix[4],
				(float)fontMatrix[5]);
		
		double fontScaling[] = {fontSize, 0, 0, fontSize, 0, 0};
		
		if (font_Skint1.getFontDict() != null) {
			pushToMiscResourceStack(font_Skint1.getFontDict());
		}
		
		updateCM((float)fontScaling[0], // cm in Matrix stack / Type 3 font metrics
				 (float)fontScaling[1],
				 (float)fontScaling[2],
				 (float)fontScaling[3],
				 (float)fontScaling[4],
				 (float)fontScaling[5]);
		
		cRefWidth = TJWidthArray[0];
		
		float dx_before_TJ = 0.0f;
		
		if (isRotatedText)
			dx_before_TJ = (float)(-cRefWidth/((PDFSimpleFont) pdfViewerFont).getFontSize2() * -1);
		else
			dx_before_TJ = (float)(-cRefWidth/((PDFSimpleFont) pdfViewerFont).getFontSize2() * 1);
		
		if (pdfViewerFont.fontType == 5) 
		{
			float[] cm = {1, 0, 0, 1, 0, dx_before_TJ};		
			
			updateCM(cm[0], cm[1], cm[2], cm[3], cm[4], cm[5]);
			
		}
		else
		{
			float[] cm = {1, 0, 0, 1, dx_before_TJ, 0};		
			
			updateCM(cm[0], cm[1], cm[2], cm[3], cm[4], cm[5]);
		}
		
		graphics.setTransform(matrix);
		AffineTransform AT5 = graphics.getTransform();
		double scaleY = AT5.getScaleY();
		double shearX = AT5.getShearY();
		// Angle of the transform from its y-shear and y-scale. A positive angle uses the descent
		// rather than the ascent as the box's top offset.
		double degrees = Math.toDegrees(Math.atan2(shearX, scaleY));
		
		ArrayList widthArray = new ArrayList();
		ArrayList redactedCharIndexes = new ArrayList();
		boolean redactedText = false;
		float redactedOperandWidth = 0.0f;
		
		for (int i=0; i<operand.length(); i++)	
		{	   
			int ascii_code = (int)operand.charAt(i);
			
			setCurrentType3CharCode(ascii_code);
		
			if (translate_Glyph_Y_Ascent == 0 && translate_Glyph_Y_Descent == 0) {
				float[] fontBBox = font_Skint1.getGlyphBBox(ascii_code);
				if (fontBBox != null) {
					translate_Glyph_Y_Ascent = Math.abs(fontBBox[3]);
					translate_Glyph_Y_Descent = Math.abs(fontBBox[1]);
					element_height = translate_Glyph_Y_Ascent + translate_Glyph_Y_Descent;
				}
			}
			
			// Adjustments apply only when spacing is enabled and TJWidthArray covers the operand;
			// otherwise each glyph uses its bare width.
			if (applySpacing && operand.length() < TJWidthArray.length) {
				cRefWidth = TJWidthArray[i+1];
			}
			else {
				cRefWidth = 0;
			}

			int asciiIndex = 0;
			if (ascii_code >= leading) {
				asciiIndex = ascii_code  - leading;
			}
			else {
				asciiIndex = leading - ascii_code ;
			}
			
			if (((FontEncodingBase) pdfViewerFont).fontMatrix != null && asciiIndex < ((FontEncodingBase) pdfViewerFont).fontMatrix.length)
				widthOfChar = ((FontEncodingBase) pdfViewerFont).fontMatrix[asciiIndex];
			else
				widthOfChar = ((FontEncodingBase) pdfViewerFont).capHeight;
			
			float shin = 0;
			if (isRotatedText)
			{
				// Widths here are already in glyph space. The adjustment is divided by
				// getFontSize2, and spacing is scaled by 1000/getFontSize2, before the Tz factor
				// is applied.
				shin = ((widthOfChar - (cRefWidth/font_Skint1.getFontSize2())) * -1) + charSpace * 1000/font_Skint1.getFontSize2();
			}
			else
			{
				shin = ((widthOfChar - (cRefWidth/font_Skint1.getFontSize2())) * 1) + charSpace * 1000/font_Skint1.getFontSize2();
			}
			
			if (operand.charAt(i) == 32) 
			{
				shin = shin + sp * 1000/font_Skint1.getFontSize2();
			}

			shin=(float)(shin * TzHorizontalScale) ;
			textWidth = textWidth + shin;
		
			float[] cm = {1, 0, 0, 1, shin, 0};
			updateCM(cm[0], cm[1], cm[2], cm[3], cm[4], cm[5]); // cm 
			// graphics is advanced separately from matrix. The box itself is positioned from
			// textWidth relative to AT5, so its x is textWidth - shin, the start of this glyph.
			AffineTransform glyphCreateWidth_AT = AffineTransform.getTranslateInstance(shin,0);	// for redaction purpose...
	
			Rectangle2D glyphWidth = null;
			
			if (isRotatedText) {
				glyphWidth = new Rectangle2D.Double(textWidth - shin - shin, 0 - translate_Glyph_Y_Descent, 
						shin, element_height);
			}
			else if (degrees > 0) {
				glyphWidth = new Rectangle2D.Double(textWidth - shin, 0 - translate_Glyph_Y_Descent, 
						shin, element_height);
			}
			else {
				glyphWidth = new Rectangle2D.Double(textWidth - shin, 0 - translate_Glyph_Y_Ascent, 
				shin, element_height);
			}
			
			
			
			redactedText = isInsideRedactRegions(glyphWidth, AT5); 
			
			if (redactedText) { // if individual char falls in redaction regions
				redactedCharIndexes.add(new Integer(i));
				
				// A redacted width is converted back out of glyph space for the TJ rewrite, adding
				// spacing and word spacing the same way the advance did.
				shin = widthOfChar*font_Skint1.getFontSize2() - cRefWidth + charSpace * 1000/font_Skint1.getFontSize2();
				
				if (operand.charAt(i) == 32) // care of word space in the Tj string
				{
					shin = shin + sp * 1000/font_Skint1.getFontSize2();
				}
				redactedOperandWidth = redactedOperandWidth + shin;
				widthArray.add(new Float(shin));
			}
			else {
				widthArray.add(new Float(cRefWidth));
			}
			
			graphics.transform(glyphCreateWidth_AT);			
		}
	
		storeTextWidthAfterType3Text(textWidth, font_Skint1.getFontMatrix()[0]); // width of text...
		restoreGraphicsState();
		
		if (font_Skint1.getFontDict() != null) {
			popFromMiscResourceStack();
		}
		
		restoreVariablesAfterType3Operations();	
		
		// this part is similar to the replace code in renderText
		RedactableContentStream processedParser = null;
		if (contentStack.isEmpty())
			processedParser = (RedactableContentStream) pageParser.parser;
		else
			processedParser = (RedactableContentStream) contentStack.peek();
		
		String replacingOperand = "";		
		byte[] buf=null;					
		
		if (redactedCharIndexes.size() > 0) {	
				if (redactedCharIndexes.size() == operand.length()) {	// if all chars were redacted, means replace with a single line string and redact the whole of it
					if (!operator.equals("") && !operator.equals("")) {
						if (TJWidthArray[0] != 0) { // the width before parenthesis
							replacingOperand = DocumentEvent.decodeString("") + String.valueOf(TJWidthArray[0]) + PDFPoint.decodeString("") + 
							String.valueOf(-redactedOperandWidth) + DocumentEvent.decodeString("");
							buf = replacingOperand.getBytes();		
							processedParser.replaceCurrentTextWithRedactedBytes(buf);
						}
						else {
							replacingOperand = PDFPoint.decodeString("") + String.valueOf(-redactedOperandWidth) + DocumentEvent.decodeString("");
							buf = replacingOperand.getBytes();		
							processedParser.replaceCurrentTextWithRedactedBytes(buf);
						}
					}
					else {
						if (TJWidthArray[0] != 0)
						{
							replacingOperand = PDFPoint.decodeString("") + 
							String.valueOf(TJWidthArray[0]) +
							DocumentEvent.decodeString("") + String.valueOf(-redactedOperandWidth) + PDFPoint.decodeString("");
							buf = replacingOperand.getBytes();
							processedParser.replaceCurrentTextWithRedactedBytes(buf);
						}
						else
						{
							replacingOperand = DocumentEvent.decodeString("") + String.valueOf(-redactedOperandWidth) + PDFPoint.decodeString("");
							buf = replacingOperand.getBytes();
							processedParser.replaceCurrentTextWithRedactedBytes(buf);
						}
					}			}
				else {	// here we replace only the specific chars..
					StringBuffer buffer = new StringBuffer();
					if (!operator.equals("") && !operator.equals("")) {
						if (TJWidthArray[0] != 0) { // the width before parenthesis
							buffer.append(DocumentEvent.decodeString("") + String.valueOf(TJWidthArray[0]) + PDFPoint.decodeString(""));
						}
						else {
							buffer.append(DocumentEvent.decodeString(""));
						}
					}
					else {
						if (TJWidthArray[0] != 0)
						{
							buffer.append(PDFPoint.decodeString("") + 
							String.valueOf(TJWidthArray[0]) +
							DocumentEvent.decodeString(""));
						}
						else
						{
							buffer.append(PDFPoint.decodeString(""));
						}
					}
					
					float widthTobeCombined = 0.0f;
					float totalWidthToBeCombined = 0.0f; // stored in TJ array as negative value
					
					for (int i=0; i<operand.length(); i++) 
					{
						widthTobeCombined = ((Float)widthArray.get(i)).floatValue();
						
						if (redactedCharIndexes.contains(new Integer(i))) { // if individual char falls in redaction regions
								totalWidthToBeCombined = totalWidthToBeCombined + widthTobeCombined;
								widthTobeCombined = 0;
						}
						else {
							
							if (totalWidthToBeCombined != 0) {		
								buffer.append(PDFPoint.decodeString(""));
								buffer.append(String.valueOf(totalWidthToBeCombined * -1));
								
								totalWidthToBeCombined = 0;
								buffer.append(DocumentEvent.decodeString(""));
							}
							
							char ch = operand.charAt(i);
							switch (ch) {
							case ')':
							{ 
								buffer.append(PDFPoint.decodeString(""));
								break;
							}
							case '(':
							{ 
								buffer.append(DocumentEvent.decodeString(""));
								break;
							}
							case '\\':
							{
								buffer.append(PDFPoint.decodeString(""));
								break;
							}
							case '\b':
							{ 
								buffer.append(DocumentEvent.decodeString(""));
								break;
							}
							case '\n':
							{ 
								buffer.append( PDFPoint.decodeString(""));
								break;
							}
							case (char)0xFFFF:	// for non-mappable characters
							{
									break;
							}
							case '\r':
							{
								buffer.append(DocumentEvent.decodeString(""));
								break;
							}
							default:
							{
								buffer.append(ch);
								break;
							}
							}
							
							if (widthTobeCombined != 0) {
								buffer.append(PDFPoint.decodeString(""));	
								buffer.append(String.valueOf(widthTobeCombined));
								
								if (i+1 != operand.length()) {
									buffer.append(DocumentEvent.decodeString(""));
								}
							}
						}
					}
					
					if ((buffer.toString().charAt(buffer.length()-1) != ')' || (buffer.toString()).endsWith(PDFPoint.decodeString(""))) && widthTobeCombined == 0)
									{
						buffer.append(DocumentEvent.decodeString(""));
					}
					
					StringBuffer result = buffer;
					
					if (totalWidthToBeCombined != 0) {
							result.append(String.valueOf(totalWidthToBeCombined * -1));
							totalWidthToBeCombined = 0;
					}
					
					result.append(PDFPoint.decodeString(""));
					
					try {
					buf = (result.toString()).getBytes(DocumentEvent.decodeString(""));
					}
					catch(UnsupportedEncodingException e) {
						throw new PDFException(PDFPoint.decodeString(""));
					}
					
					processedParser.replaceCurrentTextWithRedactedBytes(buf);
					
				}
			}
			// Set after every Type 3 operand that is not empty, whether or not anything was
			// redacted.
			isTd_used = true;
	}

	@Override
	public void fillStrokePathUsingNonZeroWindingRule() {}
	@Override
	public void closeFillStrokePathUsingNonZeroWindingRule() {}
	
	/**
	 * Builds the prefix run before a form's content: a 'q' and a space, then the form matrix
	 * entries concatenated, followed by a decoded suffix. Entries 4 and 5 are replaced by PDFFloat
	 * objects with the same values before concatenation, so the list must hold at least six
	 * entries. Without a matrix array, only the 'q' and space are returned.
	 */
	protected byte[] getBytesToRenderBeforeFormXObject
	(PDFObject Matrix_PDF_Array, PDFObject formResource) 
	{
		String cmHappendtoResources = "";	
		byte[] buf = null;
		
		if (Matrix_PDF_Array != null && Matrix_PDF_Array instanceof PDFArray) {
			List list = ((PDFArray)Matrix_PDF_Array).getList();				
				
			float x = ((PDFNumber)list.get(4)).getFloat();
			float y = ((PDFNumber)list.get(5)).getFloat();	
			
			
			list.set(4, new PDFFloat(x));
			list.set(5, new PDFFloat(y));
			
			if (list.size() > 0) 
			{
				Iterator itr = list.iterator();
				while (itr.hasNext()) 
				{ 
					cmHappendtoResources = cmHappendtoResources + itr.next();
				}
				cmHappendtoResources = cmHappendtoResources + DocumentEvent.decodeString("");
			}
			
			buf = cmHappendtoResources.trim().getBytes();
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		baos.write('q');
		baos.write(' ');
		
		if (buf != null) {
			baos.write(buf, 0, buf.length);
			baos.write(' ');
		}
		
		return baos.toByteArray();
	}
	
	@Override
	public void drawInlineImage(byte[] inlineImageBytes) throws IOException, PDFException {}
	
	@Override
	public void clipPathUsingEvenOddRule() {}
	@Override
	public void closePath() {}
	
	/**
	 * Drops the first and last character of the operand, its enclosing parentheses, without
	 * handling escapes. A CID font with pendingMapping maps the rest through the CMap handler.
	 * When createArray is set, TJWidthArray is resized to length+1 with all zeros.
	 */
	protected String getTextFromCurly(String operand, boolean createArray, HashMap fontMap) 
		throws PDFException
	{
		String newOperand = "", resultStr = "";
		
		String current_Tj_or_single_quote = operand; 
		String mappedString = "";
		
		int len = current_Tj_or_single_quote.length()-1;
		String character_str = "";	
		
		resultStr = "";
		
		character_str =  current_Tj_or_single_quote.substring(1, len); // remove the enclosing brackets
		
		if (((FontEncodingBase) pdfViewerFont).pendingMapping && pdfViewerFont.fontType == 4) { // for Font Type 0 (CID)
			if ( pdfViewerFont.isFontProcessorFont()) {
				mappedString = ((CIDFontCMapHandler) pdfViewerFont).getCIDTextForEmbFont(character_str, false, fontMap);
			}
			else {
				mappedString = ((CIDFontCMapHandler) pdfViewerFont).getCIDTextForNonEmbFont(character_str, false, fontMap);
			}
			
			resultStr = mappedString;
		}
		else {
			resultStr = character_str;
		}
		
		if (createArray) {
			TJWidthArray = new float[resultStr.length() + 1];
		}
		newOperand = resultStr;
		
 	return newOperand;
	}
	
	@Override
	public void sendRenderError(Throwable renderError) {
		if (renderListener != null)
			renderListener.onRenderError(renderTarget, renderError);
	}
	
	/**
	 * Builds a device-space box for one glyph and reports whether it meets a redaction region.
	 * Rotated text is flipped temporarily by scale(-1,-1) and restored from a clone at the end, so
	 * the caller's matrix is unchanged. In the rotated case, textWidth is replaced by its absolute
	 * value as a side effect.
	 */
	protected boolean drawBaseLine(String operand, float akin, double height_ascent,
								   double height_descent, double element_height) 
		throws PDFException
	{
		float textRiseToPrint = 0;
		AffineTransform AT1 = null;
		if (isRotatedText)
		{	
			AT1 = (AffineTransform)matrix.clone();
			matrix.scale(-1, -1);
			graphics.setTransform(matrix);
		}
		
		textRiseToPrint += textRise; 
			
		if (dashPattern != null) {
			setDashPattern(dashPattern, dashPhase);
		}
			
		PDFBrush brush = ((PDFBrush)pdfBrush.clone());
		
		PDFPen pen = (PDFPen) pdfPen.clone();
			
		String newOperand = "";
			
		newOperand = pdfViewerFont.getEncodedTextForNonEmbFont(operand);
		
		String xOperandToElement = new String(newOperand);
		
		// For font families with a certain decoded prefix, each char is moved into the 0xF000
		// range, and codes above 255 first become 151. For example, 0x41 becomes 0xF041.
		if (pdfViewerFont.javaFontFamilyName.startsWith(PDFPoint.decodeString(""))) {
			StringBuffer sb = new StringBuffer();
			int len = xOperandToElement.length();

			for (int i = 0; i < len; i++) {
				char ch = xOperandToElement.charAt(i); 
				if (ch > 255) {
					ch = 151;
				}
				char ch1 = (char)(ch | 0xF000);
				sb.append(ch1);
			}
			xOperandToElement = sb.toString();

		}
		double text_width = akin;
		
		//create Text Element -- start...
		
		AffineTransform AT = graphics.getTransform();
				
		Rectangle2D bounds = null;
		
		if(isRotatedText){
			double scaleX = AT.getScaleX();
			double scaleY = AT.getScaleY();
			
			if(scaleX < 0 && scaleY < 0){
				textWidth = Math.abs(textWidth);
				// The box spans from the baseline, lifted by text rise, up by the ascent, with the
				// glyph width akin. It is transformed by the current graphics transform and
				// reduced to axis-aligned bounds.
				bounds = new Rectangle2D.Double(0, 0 - textRise - height_ascent, text_width, element_height);
			}
			else{
				textWidth = Math.abs(textWidth);
				bounds = new Rectangle2D.Double(0 - text_width, 0 - textRise - height_ascent, text_width, element_height);
			}
		}
		else{
			bounds = new Rectangle2D.Double(0, 0 - textRise - height_ascent, text_width, element_height);
		}
		
		bounds = AT.createTransformedShape(bounds).getBounds2D();
		
		String fontID = ((FontEncodingBase) pdfViewerFont).baseFontName;
		int description =  pdfViewerFont.flags;
		int fontType = pdfViewerFont.fontType;
				
		// The TextElement is built only to pass text and font data to the overlap test; nothing
		// here draws it.
		TextElement textElement = new TextElement
	    	   						(xOperandToElement, fontID, fontType,  
	    	   								description, fontSize,
	    	   								brush, pen, 
	    	   								new Point2D.Float(0, -textRiseToPrint), textRenderMode);
			
		textElement.fontAscent = pdfViewerFont.spacing; // used for redaction...
		//create Text Element -- end
		
		boolean isOverlappingWithRedactedRegion = isInsideRedactRegions(textElement, akin, bounds);
			
		if (isRotatedText)
		{
			matrix = (AffineTransform)AT1.clone();
			graphics.setTransform(matrix);
		}
		return isOverlappingWithRedactedRegion;
	}
	
	/**
	 * Processes a form XObject recursively. Its resources are pushed, the matrix prefix and then
	 * the form content run through nested renderers, and the stream buffer is replaced if any text
	 * was rewritten. formXObjectHeirarchyModifiedStack records one flag per form. Once any form
	 * processed since the stack was last cleared was rewritten, this form gets a new object
	 * number, its entry in xObjMap points to the new number, and the stream is added to
	 * document.extraObjects.
	 */
	@Override
	public void drawFormXObject(PDFStream formXObjectStream, String imageResName, Map xObjMap)
		throws IOException, PDFException 
	{	
		PDFDict streamDict = formXObjectStream.getDictionary();
		
		PDFObject resourceObject = getObject(streamDict.getValue(new PDFName("")));
		boolean pushedMiscResource = false;
		
		if (resourceObject != null && resourceObject instanceof PDFDict) {
			pushedMiscResource = true;
			pushToMiscResourceStack(resourceObject);
			}
		
		decompressStream(formXObjectStream);
		ByteBuffer buffer = formXObjectStream.getBuffer();
		
		PDFObject Matrix_PDF_Array = getObject(streamDict.getValue(new PDFName("")));
		PDFObject formResource = getObject(streamDict.getValue(new PDFName("")));
				
		byte[] buf = getBytesToRenderBeforeFormXObject(Matrix_PDF_Array, formResource);
		if (buf != null) {
			processFormBytes(buf);
		}
		
		// The buffer is copied from the start up to its limit, so it must be positioned at zero
		// after decompressStream.
		byte[] formBytes = new byte[buffer.limit()];
		buffer.get(formBytes, 0, buffer.limit());
		
		if (formBytes != null) {
			byte[] newContentBytes = processFormBytes(formBytes);
		
			if (newContentBytes != null) {
				formXObjectHeirarchyModifiedStack.push(new Boolean(true));
				
				// One key is removed from the stream dictionary before the rewritten bytes replace
				// the buffer.
				formXObjectStream.streamDict.map.remove(new PDFName(""));
				
				formXObjectStream.streamBuffer = ByteBuffer.wrap(newContentBytes);
			}
			else {
				formXObjectHeirarchyModifiedStack.push(new Boolean(false));
			}
				
			if (formXObjectHeirarchyModifiedStack.contains(new Boolean(true))) {
				formXObjectStream.originalObjNo = 0;
				formXObjectStream.objNumber = this.document.getNewObjNo(this.document, formXObjectStream.originalObjNo); 
				
				xObjMap.put(new PDFName(imageResName), new PDFIndirectReference(formXObjectStream.objNumber, 0));
				
				if (document.extraObjects == null) {
					document.extraObjects = new ArrayList();
				}
				
				ArrayList arr = ((document.extraObjects));
				arr.add(formXObjectStream);
			}
		}
		// A fixed trailing byte sequence runs through a nested renderer once the form content is
		// done.
		buf = DocumentEvent.decodeString("").getBytes();
		processFormBytes(buf); 
		
		// pop the resources
		if (pushedMiscResource) {
			popFromMiscResourceStack();
		}
		
		// The modified flags are cleared only when no resources remain pushed, so flags from
		// nested forms remain visible while their parents finish.
		if (this.miscResourceStack.isEmpty())
			this.formXObjectHeirarchyModifiedStack.clear();
	
	}
	
	PageProcessor(int curPageNum, ArrayList redactRegions, PDF pdf,
						RenderErrorListener renderListener, Object renderTarget)
		throws PDFException, IOException
	{
		super(curPageNum, pdf);
		
		this.redactRegions = redactRegions;
		
		this.renderListener = renderListener;
		this.renderTarget = renderTarget;
		
		pageParser = new ContentStreamRenderer(this, page);
		
		// Inline image data is skipped while parsing, since image callbacks do nothing here.
		pageParser.skipInlineImageData = true;
		
		pageRedactors = new TreeMap();
		
		contentStack = new Stack();
	}
	
	@Override
	public void fillPath() {}
	@Override
	public void curveTo_y(float x1, float y1, float x3, float y3) {}
	
	
	/**
	 * Used for Type 3 glyphs. The box is transformed by ctm and reduced to bounds. It counts as
	 * redacted when a region equals or contains it, or when their intersection covers at least
	 * half its width and half its height. For example, a 10x10 box overlapped 6x4 fails on height.
	 * If that fails, the test repeats with integer-truncated rectangles to catch fractional
	 * mismatches.
	 */
	protected boolean isInsideRedactRegions(Rectangle2D rectInfo, AffineTransform ctm) 
	{		
			GeneralPath rectPath = new GeneralPath(rectInfo);
			Shape sh = rectPath;
			
			
			sh = rectPath.createTransformedShape(ctm);
						
			Rectangle2D textRect = new Rectangle2D.Double(sh.getBounds2D().getX(), sh.getBounds2D().getY(), 
					sh.getBounds2D().getWidth(), sh.getBounds2D().getHeight());
			boolean isOverlappingWithRedactedRegion = false;
			
			RedactionItem redactedItem = null;
			
			for (int i = 0; i < redactRegions.size(); i++)
			{
				redactedItem = (RedactionItem)redactRegions.get(i);
				
				if (redactedItem.getBounds().equals(textRect) || redactedItem.getBounds().contains(textRect))
				{
					isOverlappingWithRedactedRegion = true;
					break;
				}
				else if (redactedItem.getBounds().intersects(textRect))
				{
					Rectangle2D bounds = redactedItem.getBounds();
					Rectangle2D intersection = bounds.createIntersection(textRect);
					
										if (intersection.getHeight() >= textRect.getHeight()/2 && 
							intersection.getWidth() >= textRect.getWidth()/2)
					{
						isOverlappingWithRedactedRegion = true;
						break;
					}
				}
				
				if (isOverlappingWithRedactedRegion == false)
				{
					Rectangle2D bounds = redactedItem.getBounds();
					Rectangle bounds1 = new Rectangle ((int)bounds.getX(), (int)bounds.getY(),
							(int)bounds.getWidth(), (int)bounds.getHeight());
					// The half-overlap test in this integer branch still uses the unrounded
					// rectangles.
					Rectangle bounds2 = new Rectangle ((int)textRect.getX(), (int)textRect.getY(),
							(int)textRect.getWidth(), (int)textRect.getHeight());
					
					if (bounds1.equals(bounds2) || bounds1.contains(bounds2))
					{
						isOverlappingWithRedactedRegion = true;
						break;
					}
					else if (bounds1.intersects(bounds2))
					{
						Rectangle2D bounds3 = redactedItem.getBounds();
						Rectangle2D intersection = bounds3.createIntersection(textRect);
						
												if (intersection.getHeight() >= textRect.getHeight()/2 && 
								intersection.getWidth() >= textRect.getWidth()/2)
						{
							isOverlappingWithRedactedRegion = true;
							break;
						}
					}
				}
			}
			
			return isOverlappingWithRedactedRegion;
	}
	
	/**
	 * Font processor version of drawBaseLine. It uses the same box construction, rotation flip and
	 * restore, but builds the TextElement from the bounds and the font's ascent, descent and units
	 * per em.
	 */
	protected boolean drawBaseLineUsingFontProcessorFont(String operand, float akin, double height_ascent,
			   double height_descent, double element_height) 
		throws PDFException, IOException
	{
		boolean isOverlappingWithRedactedRegion = false;
		
	float textRiseToPrint = 0;
	AffineTransform AT1 = null;
	if (isRotatedText)
	{	
		AT1 = (AffineTransform)matrix.clone();
		matrix.scale(-1, -1);
		graphics.setTransform(matrix);
	}
	
	textRiseToPrint += textRise; 
		
	if (dashPattern != null) {
		setDashPattern(dashPattern, dashPhase);
	}
	
	double fontAscent = (double)pdfViewerFont.fontProcessorFont.getAscent();
	double fontDescent = (double)pdfViewerFont.fontProcessorFont.getDescent();
	double units_per_em = (double)pdfViewerFont.fontProcessorFont.getUnits_per_em();
		
	//create Text Element -- start...
	
	AffineTransform AT = graphics.getTransform();
			
	Rectangle2D bounds = null;
	
	if(isRotatedText){
		double scaleX = AT.getScaleX();
		double scaleY = AT.getScaleY();
		
		if(scaleX < 0 && scaleY < 0){
			textWidth = Math.abs(textWidth);
			bounds = new Rectangle2D.Double(0, 0 - textRise - height_ascent, akin, element_height);
		}
		else{
			textWidth = Math.abs(textWidth);
			bounds = new Rectangle2D.Double(0 - akin, 0 - textRise - height_ascent, akin, element_height);
		}
	}
	else{
		bounds = new Rectangle2D.Double(0, 0 - textRise - height_ascent, akin, element_height);
	}
	
	bounds = AT.createTransformedShape(bounds).getBounds2D();

	
	String fontID = ((FontEncodingBase) pdfViewerFont).baseFontName;
	int description =  pdfViewerFont.flags;
	int fontType = pdfViewerFont.fontType;
			
	TextElement textElement = new TextElement
    	   						(operand, bounds, fontID, fontType,  
    	   								description, fontSize, fontAscent, fontDescent, units_per_em,
    	   								(PDFBrush)pdfBrush.clone(), (PDFPen)pdfPen.clone(), 
    	   								new Point2D.Float(0, -textRiseToPrint), textRenderMode);

	
	//create Text Element -- end
	
	isOverlappingWithRedactedRegion = isInsideRedactRegions(textElement, akin, bounds);
		
	if (isRotatedText)
	{
		matrix = (AffineTransform)AT1.clone();
		graphics.setTransform(matrix);
	}
	return isOverlappingWithRedactedRegion;
	}
	
	/**
	 * Moves to the start of the next line. It restarts from lastTd_GState when set, translates by
	 * (0, textLead), and stores the result as both lastTd_GState and FTRmMatrix so showText
	 * renders from there.
	 */
	protected void processTransformation_SingleQuote()
	{
		float tx = 0;
		float ty = textLead;
		AffineTransform tm_dash = AffineTransform.getTranslateInstance(tx, ty); 
		if (lastTd_GState != null) {
			matrix = (AffineTransform)lastTd_GState.clone();
		}
		matrix.concatenate(tm_dash);
		lastTd_GState = (AffineTransform)(matrix.clone());
		FTRmMatrix = (AffineTransform)(matrix.clone());
	}
	
	@Override
	public void clipPathUsingNonZeroWindingRule() {}
	/**
	 * Glyph overlap test for AWT and font processor text. Zero-size bounds are replaced by a
	 * synthetic box: for font processor text, the outline origin with the given width and an
	 * ascent-based height; for AWT text, the font's string bounds with the given width. Either is
	 * transformed by the current graphics transform. AWT text that is empty never counts.
	 */
	protected boolean isInsideRedactRegions
		(TextElement textElement, float width, Rectangle2D bounds) 
	{
	Rectangle2D textRect = null;
	FontRenderContext fontRenderCont = graphics.getFontRenderContext();
	
	if (textElement.isFreeTypeFontText()) {
		Shape textOutline = textElement.getTextOutline();
		
		if (textOutline.getBounds2D().getWidth() == 0 && textOutline.getBounds2D().getHeight() == 0) {
			GeneralPath string = 
				new GeneralPath(new Rectangle2D.Double(textOutline.getBounds2D().getX(), 
					textOutline.getBounds2D().getY(), 
					width, 
					(double)textElement.fontAscent/1000 * (double)textElement.getFontSize()));
			textOutline = string;
			
			AffineTransform AT = graphics.getTransform();
			textOutline = AT.createTransformedShape(textOutline);
			textRect = textOutline.getBounds2D();
		}
		else{
			textRect = bounds;
		}
	}
	else {
		if (textElement.getText().length() == 0) // empty strings...
		{
			return false;
		}
			
		if(bounds.getWidth() == 0 && bounds.getHeight() == 0){
			Rectangle2D nonRotatedAWTTextRect = 
				graphics.getFont().getStringBounds(textElement.getText(), fontRenderCont);
			
			nonRotatedAWTTextRect = new Rectangle2D.Double(nonRotatedAWTTextRect.getX(), 
				nonRotatedAWTTextRect.getY(), 
				width, 
				nonRotatedAWTTextRect.getHeight());		
			
			Shape string = new GeneralPath(nonRotatedAWTTextRect);
			AffineTransform AT = graphics.getTransform();
			string = AT.createTransformedShape(string);
			textRect = string.getBounds2D();
		}
		else{
			textRect = bounds;
		}
	}		
	

	float degreeOfOverlap = 0.5f;	// if the text and redaction region overlaps by at least 1/2, redact it..
	boolean isOverlappingWithRedactedRegion = false;
	
	RedactionItem redactedItem = null;
	
	for (int i = 0; i < redactRegions.size(); i++)
	{
		redactedItem = (RedactionItem)redactRegions.get(i);
		
		if (redactedItem.getBounds().equals(textRect) || redactedItem.getBounds().contains(textRect))
		{
			isOverlappingWithRedactedRegion = true;
			break;
		}
		else if (redactedItem.getBounds().intersects(textRect) && redactedItem.isVisible())
		{
			Rectangle2D bounds1 = redactedItem.getBounds();
			Rectangle2D intersection = bounds1.createIntersection(textRect);
			
			if (intersection.getHeight() >= textRect.getHeight()*degreeOfOverlap && 
					intersection.getWidth() >= textRect.getWidth()*degreeOfOverlap)
			{
				isOverlappingWithRedactedRegion = true;
				break;
			}
			else if (intersection.getWidth() >= textRect.getWidth()*degreeOfOverlap)
			{
				// When the font reports no ascent but a positive spacing, the height test uses
				// spacing/1000*fontSize instead. For example, spacing 700 at size 10 needs at
				// least 3.5 of overlap height, provided half the width is covered.
				if (pdfViewerFont.ascent == 0 && pdfViewerFont.spacing > 0) { 
					double fontAscent = (pdfViewerFont.spacing/1000.0F) * fontSize;
					
					if (intersection.getHeight() >= (fontAscent*degreeOfOverlap)) {
						isOverlappingWithRedactedRegion = true;
						break;
					}
				}
			}
		}
		
		// Integer-truncated retry as in the Rectangle2D overload, again finishing with the
		// unrounded half-overlap test.
		if (isOverlappingWithRedactedRegion == false)
		{
			Rectangle2D bounds1 = redactedItem.getBounds();
			Rectangle bounds2 = new Rectangle ((int)bounds1.getX(), (int)bounds1.getY(),
					(int)bounds1.getWidth(), (int)bounds1.getHeight());
			Rectangle bounds3 = new Rectangle ((int)textRect.getX(), (int)textRect.getY(),
					(int)textRect.getWidth(), (int)textRect.getHeight());
			
			if (bounds2.equals(bounds3) || bounds2.contains(bounds3))
			{
				isOverlappingWithRedactedRegion = true;
				break;
			}
			else if (bounds2.intersects(bounds3))
			{
				Rectangle2D bounds4 = redactedItem.getBounds();
				Rectangle2D intersection = bounds4.createIntersection(textRect);
				
								if (intersection.getHeight() >= textRect.getHeight()/2 && 
						intersection.getWidth() >= textRect.getWidth()/2)
				{
					isOverlappingWithRedactedRegion = true;
					break;
				}
			}
		}
	}
	
	return isOverlappingWithRedactedRegion;
	}
	
	@Override
	public void strokePath(String operator) {}

}

/*
 * Models a signature form field that links a PdfSignature to a document and draws an appearance
 * listing the signer's details. fill ties the signature and field to each other and registers the
 * signature on the owning document if that document has none yet. During writing, set binds a
 * still-unbound signature to the target document, fills the field dictionary, builds the
 * appearance once if it is missing, and stores a default appearance string taken from the font
 * color. buildAppearance sizes its font from the line count and longest line that
 * buildSignatureText reports. setValue ignores its input.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import com.brinemex.documents.word.parser.NumberParser;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PDFFormSignatureField extends PDFFormField {

	/**
	 * Document that receives the signature in fill; when it is null, fill takes it from the page's
	 * origin document for a loaded field (sourceType 2).
	 */
	PDF		pdfDocument;
	/**
	 * Set only by fill; while it is non-null, isUnsigned returns false and buildAppearance can
	 * draw.
	 */
	PdfSignature	signature;

	/**
	 * Makes a new signature field with the given name.
	 * 
	 * @param name
	 *            The name.
	 */
	public PDFFormSignatureField(String name) {
		// Every constructor sets fieldType to 7 and flags to 0.
		fieldType = 7;
		fieldName = name;
		flags = 0;
	}

	/**
	 * Makes a new signature field with given rectangle.
	 * 
	 * @param rect
	 *            The rectangle.
	 */
	public PDFFormSignatureField(PDFRect rect) {
		fieldType = 7;
		flags = 0;
		setRect(rect);
	}

	/**
	 * Makes a new signature field with given rectangle and name.
	 * 
	 * @param rect
	 *            The rectangle.
	 * @param name
	 *            The name.
	 */
	public PDFFormSignatureField(PDFRect rect, String name) {
		fieldName = name;
		flags = 0;
		fieldType = 7;
		setRect(rect);
	}

	/**
	 * Sets additional information of the signature field apart from that 
	 * provided in signing.
	 * @param baseSignature 	The base signature.
	 * @throws PDFException 
	 */
	public void fill(PdfSignature baseSignature) throws IOException, PDFException {
		// The back-reference is set before registration, and a document keeps the first signature
		// registered on it, since a later fill only replaces a null digitalSignature.
		signature = baseSignature;
		signature.signatureField = this;
		if(pdfDocument != null){
			signature.pdf = pdfDocument;
			if(pdfDocument.digitalSignature == null)
				pdfDocument.digitalSignature = signature;
		} else if(sourceType == 2 && page != null && page.originDoc != null){
			pdfDocument = (PDF) page.originDoc;
			signature.pdf = pdfDocument;
			if(pdfDocument.digitalSignature == null)
				pdfDocument.digitalSignature = signature;			
		}			
	}

	@Override
	void write(PDFStdDocument pdfdoc) throws IOException, PDFException {
		prepareForWrite(pdfdoc);
		super.write(pdfdoc);
	}

	PDFFormSignatureField() {
		fieldType = 7;
		flags = 0;
	}

	@Override
	void buildAppearance(PDFPageContent fieldValue,PDFRect bbox) throws IOException, PDFException, InsufficientPermissionsException{
		// The appearance is built at most once, and only with a signature and a box of positive
		// size; a zero-sized box leaves appearance null, so set skips appearance.set.
		if(appearance ==null && signature != null && bbox.width > 0.0 && bbox.height > 0.0){
			PDFPen pen = new PDFPen();
			PDFBrush brush = new PDFBrush();
			pen.strokeColor = borderColor;
			pen.width = Math.max(2.0, borderWidth);
			if (borderStyle == 1) {
				int[] pattern = getDashPattern();
				if (pattern == null)
					pattern = new int[] { 3, 2, 0 };
				// Length checks keep a short custom pattern safe; the default pattern is 3 on, 2
				// off, phase 0.
				pen.dashLength = pattern.length < 1 ? 0.0 : pattern[0];
				pen.dashGap = pattern.length < 2 ? 0.0 : pattern[1];
				pen.dashPhase = pattern.length < 3 ? 0.0 : pattern[2];
			}
			// if the widget is rotated, we need to reverse the height and width
			if (rotation == 90 || rotation == 270) {
				double temp = bbox.width;
				bbox.width = bbox.height;
				bbox.height = temp;
			}
			brush.fillColor = backgroundColor;

			// Text area is the box inset by the pen width on each side, clamped at zero; a 100 by
			// 40 box with a 2 point pen gives 96 by 36.
			double tWidth = Math.max(0.0, bbox.width - (2.0 * pen.width));
			double tHeight = Math.max(0.0, bbox.height - (2.0 * pen.width));

			int[]	lines		= new int[1];
			StringBuffer lineString = new StringBuffer();
			// lines and lineString are out-parameters: buildSignatureText writes the line count
			// and the longest line into them.
			String text = buildSignatureText(lines, lineString);
			String longestLine = lineString.toString();
			
			double fontSize = 10.0;
			PDFFont font = this.font == null ? PDFFont.create("", (int) fontSize, 0) : this.font;
			if(!fontFixed || sourceType != 2)
				this.font = font;
			// The font starts at the inner height minus one, is fitted to the longest line, and
			// shrinks until one line fits the height.
			font.setSize((int) tHeight - 1);
			if(longestLine != null) {
				PDFFont.adjustFontSize(font, bbox, longestLine);
				while(font.getHeight() > tHeight)
					font.setSize(font.getSize() - 1);
			}
			// Then it shrinks until all lines fit together; with 36 points of height and 5 lines,
			// each line must be at most 7.2 points high.
			while(tHeight < font.getHeight() * lines[0])
				font.setSize(font.getSize() - 1);
			appearance = new PDFFormCanvas(bbox);
			appearance.rotation = getRotationForAppearance(fieldValue);
			if (borderColor != null || backgroundColor != null)
				appearance.drawRect(bbox, borderColor == null ? null : pen, backgroundColor == null ? null : brush);
			CellTextOptions options = new CellTextOptions();
			alignment = 0;
			// Wrapping lets text wider than the inset rectangle continue on further lines instead
			// of running past the box.
			options.setWrap(true);
			switch(alignment){				
				case 1:
					options.setAlignment(4);
					break;
				case 2:
					options.setAlignment(2);
					break;
				default:
					options.setAlignment(1);
					break;
			}
			appearance.transparentGroup = true;
			appearance.writeText(text, font, new PDFRect(pen.width, pen.width, tWidth, tHeight), options);
		}
	}	
	
	/**
	 * Missing signature details become empty strings; each is framed with the same prefix and
	 * suffix, and the five pieces are concatenated.
	 */
	private String	buildSignatureText(int[]	lines, StringBuffer lineString) {
		
		String		subject			= "";	
		String		reason			= "";
		String		location		= "";
		String		contactInfo		= "";
		Date		dateTime 		= null;
		String		date			= ""; 
		
		if(signature != null){
			if(signature.pfxBaseName != null)
				subject = signature.pfxBaseName;
			if(signature.reason != null)
				reason = signature.reason;
			if(signature.location != null)
				location = signature.location;
			if(signature.contactInfo != null)
				contactInfo = signature.contactInfo;
			if(signature.timeStamp != null)
				dateTime = signature.timeStamp;
			else {
				Calendar calendar = Calendar.getInstance();
				dateTime = calendar.getTime();
				// Storing the generated time on the signature makes later calls show the same time
				// instead of a new one.
				signature.timeStamp = dateTime;
			}		
		}
		
		subject = OfficeDocumentParser.decodeString("") + subject + NumberParser.xorDecode("");
		reason = OfficeDocumentParser.decodeString("") + reason + NumberParser.xorDecode("");
		location = OfficeDocumentParser.decodeString("") + location + NumberParser.xorDecode("");
		contactInfo = OfficeDocumentParser.decodeString("") + contactInfo + NumberParser.xorDecode(""); 
		date = OfficeDocumentParser.decodeString("") + (dateTime == null ? "" : dateTime.toString());
				
		ArrayList<String>		vitals		= new ArrayList<String>();
		vitals.add(subject);
		vitals.add(reason);
		vitals.add(location);
		vitals.add(contactInfo);
		vitals.add(date);
		
		StringBuffer	textBuf		= new StringBuffer(), lineBuffer;		
		String previousLine = "", line = null;
		int	length = 0, temp = 0;		
		for(int i = 0; i < vitals.size(); i++){
			line = vitals.get(i);
			lineBuffer = new StringBuffer();
			temp = splitLongestLine(line, lineBuffer);
			// Strict comparison keeps the earliest line when two have equal length.
			if(temp > length){
				length = temp;
				previousLine = lineBuffer.toString();
			}
			textBuf.append(line);
		}
		// vitals always holds five entries, so the reported line count is always 5.
		lines[0] = vitals.size();
		lineString.append(previousLine);
		return textBuf.toString();
	}

	/**
	 * Returns the length of the longest piece after splitting on the breaker, or of the whole line
	 * when it has no breaker, and leaves that text in buffer; String.split treats its argument as
	 * a regular expression.
	 */
	private int splitLongestLine(String line, StringBuffer buffer) {
		String breaker = OfficeDocumentParser.decodeString("");
		if(line.contains(breaker)){
			String[] temp = line.split(NumberParser.xorDecode(""));
			int length = 0;
			String longLine;
			for(int i = 0; i < temp.length; i++){
				longLine = temp[i];
				if(longLine.length() > length){
					length = longLine.length();
					// Clearing first makes the buffer hold only the current longest piece, not a
					// run of candidates.
					buffer.delete(0, buffer.length());
					buffer.append(longLine);
				}
			}
			return length;
		}else{
			buffer.append(line);
			return line.length();
		}
	}
	
	/**
	 * An attached signature means signed; a loaded field counts as unsigned only when its
	 * dictionary value is a PDF null; a new field without a signature is unsigned.
	 */
	public boolean isUnsigned(){
		if(signature != null)
			return false;
		else if(sourceType == 2){
			PDFObject obj = dict.getValue(new PDFName(""));
			if(PDFNull.isNull(obj))
				return true;
			else
				return false;
		}else
			return true;
	}

	@Override
	protected void set(PDFPageContent fieldValue,PDFStdDocument pdfdoc) throws IOException, PDFException, InsufficientPermissionsException {
		if(signature != null){
			// The casts require pdfdoc to be both a PDF and a PDFProDocument.
			if(signature.pdf == null){
				signature.pdf = (PDF) pdfdoc;
				((PDFProDocument) pdfdoc).digitalSignature = signature;
			}
		}else if(sourceType == 2 && !isDeleted() && pdfdoc.mode == 2 ){
			PDFObject value = dict.getValue(new PDFName(""));
			pdfdoc.updateIndirectRefs(pdfdoc, value, true);
		}
		HashMap mMap = (HashMap) dict.getMap();
		mMap.put(new PDFName(""), new PDFName(""));
		// Refers to the page content dictionary by its object and generation numbers.
		mMap.put(new PDFName(""), new PDFIndirectReference(fieldValue.dict.objNumber,fieldValue.dict.genNumber));
		mMap.put(new PDFName(""), new PDFDict(prepareMKDict(fieldValue)));				
		if(appearance==null){
			buildAppearance(fieldValue, new PDFRect(0.0, 0.0, rect.width, rect.height));
		}
		if(appearance != null)
			appearance.set(pdfdoc);
		if(font != null){
			String fontString = OfficeDocumentParser.decodeString("") + font.getPDFName();
			Color fontColor = font.getColor();
			// Color components are scaled from 0–255 to 0–1; red 255 becomes 1 and 128 about
			// 0.502.
			String resolvedColorOp = PDFWriter.formatNumber(fontColor.getRed() / 255F) + ' ';
			resolvedColorOp += PDFWriter.formatNumber(fontColor.getGreen() / 255F) + ' ';
			resolvedColorOp += PDFWriter.formatNumber(fontColor.getBlue() / 255F) + NumberParser.xorDecode("");
			String fontOperands = new StringBuilder().append(fontString).append(' ').append("").append(' ').append("").toString();
			String appearanceString = resolvedColorOp + fontOperands;
			dict.map.put(new PDFName(""), new PDFString(appearanceString));
		}
		updateFieldValue(fieldValue);
		super.set(fieldValue, pdfdoc);
	}

	/**
	 * The field's content comes from the attached signature, not from a value string.
	 */
	@Override
	public synchronized void setValue(String value){
		//do nothing
	}
}

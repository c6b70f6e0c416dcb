package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FormFieldValue extends BookmarkNode implements Usable, Cloneable {
	
    protected CellTextOptions tf;
    protected MeasurementUnit measurementUnit;
    protected PDFFont font;
    protected PDFBrush brush;
    protected PDFPen pen;
    protected double currentX;
    protected double currentY;
    protected double pageWidth;
    protected double pageHeight;
    protected PDFByteOutputStream contentStream;
    
    protected double pageTopMargin;
    protected double pageBottomMargin;
    protected double pageLeftMargin;
    protected double pageRightMargin;
    
    protected double pageCropLeft;
    protected double pageCropBottom;
    protected double pageCropRight;
    protected double pageCropTop;
    
    protected double pageHeaderHeight;
    protected double pageFooterHeight;
    
    protected double negOffsetX;
    protected double negOffsetY;
    protected double cropBoxWidth;
    protected double cropBoxHeight;
    
    protected int rotation;
    
    protected List openActionList;
    protected List closeActionList;
    
    protected ArrayList contentList;

    boolean embedAllGlyphs;
    
    int pageIndex;
    
    protected PDFDict actionDict;
    
    final static boolean ENABLED = true;
    static ArrayList inheritedKeys; 
    static HashMap sharedMap;
    
    static final int ALIGN_CENTER = 2;
    static final int ALIGN_VCENTER = 32;
    
    private boolean hasPendingRotation;
    private double accumulatedWidth;
    private boolean annotsWritten;
    
    protected synchronized void wrapText(String aText, ArrayList textLines, PDFRect aBoundingRect, 
			double currentLeftXCord, PDFFont currentFont, 
			MeasurementUnit unit, CellTextOptions textFormat) 
			throws PDFException {
    	
    	String currentString = "";
		double currentStringWidth = currentLeftXCord;
		double currentHeight = 0;
		int lastSpaceIndex = -1;
		int aTextLength = aText.length();
		boolean broken = false;
		if (textFormat == null) {
			textFormat = new CellTextOptions();
		}
		double currentHScaling = textFormat.getHorizontalScaling() / 100.0;
		for(int textIndex = 0;textIndex < aTextLength; textIndex++) {
			broken = false;
			double charWidth = currentFont.getWidth(aText.charAt(textIndex), MeasurementUnit.POINTS) + textFormat.getCharSpacing();
			if(aText.charAt(textIndex) == ' ' && textFormat.getWordSpacing() != 0) {
				charWidth += textFormat.getWordSpacing();
			}
			if (currentHScaling >= 0 && currentHScaling != 1) {
				charWidth *= currentHScaling ;
			}
			if (charWidth > CoreUtils.convertToPoints(unit, aBoundingRect.width)) {
				throw new PDFException(ExceptionMessages.getString(
						OLESSRootPackagePart.decodeString("")));
			}
			if (aText.charAt(textIndex) == ' ' || aText.charAt(textIndex) == '\t'
					|| aText.charAt(textIndex) == '\n') {
				lastSpaceIndex = currentString.length();
			}
			if ((aText.charAt(textIndex) == '\n') || 
					(int) (currentStringWidth + charWidth) > 
			CoreUtils.convertToPoints(unit, aBoundingRect.width)) { 				
				if (currentHeight + (int) currentFont.getHeight() <= 
						CoreUtils.convertToPoints(unit, aBoundingRect.height)) {
					currentHeight += (int) (currentFont.getHeight());
					int breakIndex = lastSpaceIndex;
					if (lastSpaceIndex != -1) {
						String writtenString = currentString.substring(0, breakIndex);
						textLines.add (writtenString);
						// step back so the characters after the break are read again
						textIndex -= currentString.length() - writtenString.length();
						if (hasPendingRotation) {
							accumulatedWidth += aBoundingRect.width - currentFont.getWidth(
									writtenString, MeasurementUnit.POINTS);
							annotsWritten = true;
						}
					} else {
						textLines.add (currentString);
						textIndex--;
					}
					
					currentStringWidth = 0;
					lastSpaceIndex = -1;
					currentString = "";
					broken = true;
				} else if (lastSpaceIndex != -1) {
					return;
				}
			} else {
				currentString += aText.charAt(textIndex);
				currentStringWidth += charWidth;
			}
		}
		hasPendingRotation = false;
		if (!broken && (currentHeight + (int) currentFont.getHeight() <= 
				CoreUtils.convertToPoints(unit, aBoundingRect.height))) {
			textLines.add (currentString);
		}
	}
    
    private int getEncodingType(PDFDict fontDict) {
		int typeOfEncoding= -1;
		if (fontDict!=null) {
			PDFObject enObj= (PDFObject) fontDict.map.get(new PDFName("Encoding"));
			PDFName encodingString= null;
			if (enObj instanceof PDFName) {
				encodingString= (PDFName) enObj;
			} else if (enObj instanceof PDFDict){
				PDFDict enDict= (PDFDict) enObj;
				encodingString= (PDFName) enDict.map.get(OutParameters.decodeString(
						""));
			}
			if (encodingString != null) {
				if (encodingString.getString().equals("WinAnsiEncoding")) {
					typeOfEncoding= 0;
				} else if (encodingString.getString().equals(
						OLESSRootPackagePart.decodeString(""))) {
					typeOfEncoding= 1;
				}
			} 
		}
		return typeOfEncoding;
	}
	
	synchronized void drawCurve(double xcord1, double ycord1, double xcord2, double ycord2, 
			double xcord3, double ycord3 ,double xcord4, double ycord4, 
			boolean isDrawPen, boolean isFillBrush) 
		throws IOException, PDFException, InsufficientPermissionsException {
	    
	    PDFPoint startPoint = new PDFPoint(xcord1, ycord1);
	    startPoint = updatePageSettings(startPoint);
	    
	    xcord1 = CoreUtils.convertToPoints(measurementUnit, 
				(float) startPoint.x)+ negOffsetX;
		ycord1 = CoreUtils.convertToPoints(measurementUnit, 
				(float) startPoint.y);
	    
	    StringBuffer contentString = new StringBuffer();
		appendSeparator(contentString);
		contentString.append(setPenBrush(isDrawPen, isFillBrush));
		contentString.append(PDFWriter.formatNumber(xcord1) + " " + PDFWriter.formatNumber(pageHeight - ycord1 + negOffsetY));
		contentString.append(OutParameters.decodeString(""));
		contentString.append(drawInternalBezier(xcord2, ycord2, xcord3, ycord3, xcord4, ycord4));
		if(isDrawPen && !isFillBrush) {
			contentString.append(OLESSRootPackagePart.decodeString(""));
		} else if (!isDrawPen && isFillBrush) {
			contentString.append(OutParameters.decodeString(""));
		} else if (isDrawPen && isFillBrush) {
			contentString.append(OLESSRootPackagePart.decodeString(""));
		}
		appendNewline(contentString);
	    if(contentStream == null) {
	    	contentStream = new PDFByteOutputStream();
	    }
	    contentStream.write(contentString.toString().getBytes());
	    currentX = xcord4;
		currentY = ycord4;
	}
	
	PDFPen getPen() {
		if(pen == null) {
			pen = new PDFPen();
		}
		return pen;
	}
	
	synchronized void drawRect(PDFRect aRect, boolean isPointsSpecified, 
			PDFPen usablePen, PDFBrush brush) 
		throws IOException, PDFException, InsufficientPermissionsException {
		
		boolean isDrawBrush, isDrawPen;
		isDrawBrush = (brush != null);
		isDrawPen = (usablePen != null);
		
		if(isPointsSpecified) {
			PDFRect updatedRect = updatePageSettings(aRect);
			if(updatedRect == null) {
				return;
			}
			double xcord = CoreUtils.convertToPoints(measurementUnit, updatedRect.x) 
								+ negOffsetX;
			double ycord = CoreUtils.convertToPoints(measurementUnit, updatedRect.y);
			double width = CoreUtils.convertToPoints(measurementUnit, updatedRect.width);
			double height =  CoreUtils.convertToPoints(measurementUnit, updatedRect.height);
			ycord = pageHeight - ycord - height + negOffsetY;
			
			PDFByteOutputStream tempStream = contentStream;
			contentStream = new PDFByteOutputStream();
			StringBuffer contentString = new StringBuffer();
			appendSeparator(contentString);
			contentString.append(PDFWriter.formatNumber(xcord) + " " + PDFWriter.formatNumber(ycord) + " " 
					+ PDFWriter.formatNumber(width) + " " + PDFWriter.formatNumber(height) + OutParameters.decodeString(
							""));
			
			PDFPen previousPen = pen;
			PDFBrush previousBrush = this.brush;
			pen = usablePen;
			this.brush = brush;
			
			drawRectangle(aRect.x, aRect.y, aRect.width, aRect.height, isDrawBrush, isDrawPen);
			
			pen = previousPen;
			this.brush = previousBrush;
			
			appendNewline(contentString);
			contentStream.write(contentString.toString().getBytes());
			if (contentList == null) {
				contentList = new ArrayList();
			}
			ByteBuffer octets = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(
					contentStream.size());
			ByteBuffer content= octets.slice();
			contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()), content));
			contentStream = tempStream;
		} else {
			PDFByteOutputStream tempStream = contentStream;
			contentStream = new PDFByteOutputStream();
			PDFPen previousPen = pen;
			PDFBrush previousBrush = this.brush;
			pen = usablePen;
			this.brush = brush;
			
			drawRectangle(aRect.x, aRect.y, aRect.width, aRect.height, isDrawBrush, isDrawPen);
			
			pen = previousPen;
			this.brush = previousBrush;
			
			if (contentList == null) {
				contentList = new ArrayList();
			}
			ByteBuffer octets = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(
					contentStream.size());
			ByteBuffer content= octets.slice();
			contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()), content));
			contentStream = tempStream;
		}
	}
	
	void drawCircle2(double xcord, double ycord, double radius, 
			boolean isDrawPen, boolean isFillBrush) 
			throws IOException, PDFException, InsufficientPermissionsException { 
			drawRectangle(xcord, ycord, radius, radius, isDrawPen, isFillBrush);
	}
	
	private void loadFontWidths(PDFDict fontDict, PDFFont fontObj, int encoding) 
	throws PDFException, IOException {
		if (encoding == 0) {
			if (fontDict.map.get(new PDFName("FirstChar")) != null) {
				int firstChar = ((PDFNumber) fontDict.map.get(new PDFName("FirstChar"))).getInt();
				int currentFirstChar = fontObj.getFirstChar();
				int newFirstChar = currentFirstChar;
				if (firstChar < currentFirstChar) {
					newFirstChar = firstChar;
				}
				fontObj.setFirstChar(newFirstChar);
			}
			
			if (fontDict.map.get(new PDFName("LastChar")) != null) {
				int lastChar = ((PDFNumber) fontDict.map.get(new PDFName("LastChar"))).getInt();
				int currentLastChar = fontObj.getLastChar();
				int newLastChar = currentLastChar;
				if (lastChar > currentLastChar) {
					newLastChar = lastChar;
				}
				fontObj.setLastChar(newLastChar);
			}
			
			PDFArray widths = (PDFArray) fontDict.map.get(new PDFName("Widths"));
			if (widths != null) {
				int[] widthValues = new int[ widths.getList().size()];
				for (int widthIndex = 0; widthIndex < widths.getList().size(); widthIndex++) {
					widthValues[widthIndex] = ((PDFNumber) widths.getList().get(widthIndex)).getInt();
				}
				fontObj.updateGlyphList();
			}
		} else if (encoding == 1) {
			PDFStream toUnicodeStream = null;
			PDFObject toUnicodeObj = (PDFObject) fontDict.map.get(new PDFName("ToUnicode"));
			if (toUnicodeObj != null) {
				while (toUnicodeObj instanceof PDFIndirectReference) {
					toUnicodeObj = originDoc.reader.resolveReference(toUnicodeObj);
				}
				if (toUnicodeObj != null && toUnicodeObj instanceof PDFStream) {
					toUnicodeStream = (PDFStream) toUnicodeObj;
				}
				if (toUnicodeStream != null
						&& toUnicodeStream.streamDict.map.containsKey(new PDFName("Filter"))) {
					PDFFilter.decompress(toUnicodeStream);
				}
			}
			PDFDict cidFontDict = null;
			PDFObject cidObj = (PDFObject) fontDict.map.get(new PDFName("DescendantFonts"));
			if (cidObj != null && cidObj instanceof PDFArray) {
				PDFArray descendantFontsArray = (PDFArray) cidObj;
				for (int arrayIndex = 0; arrayIndex < descendantFontsArray.getList().size(); 
				arrayIndex++) {
					cidObj = (PDFObject) descendantFontsArray.getList().get(arrayIndex);
					while (cidObj instanceof PDFIndirectReference) {
						cidObj = originDoc.reader.resolveReference(cidObj);
					}
					if (cidObj != null && cidObj instanceof PDFDict) {
						cidFontDict = (PDFDict) cidObj;
					}
				}
			}
			if (toUnicodeStream != null && cidFontDict!= null) {
				fontObj.updateGlyphList(toUnicodeStream, cidFontDict);
			}
		}
	}
	
	synchronized void addNamedAction(int event, PDFNamedActionType type) 
			throws PDFException, InsufficientPermissionsException, IOException {
		
		if(destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages.getString(OLESSRootPackagePart.decodeString(""))
						+ ExceptionMessages.getString(
								Operation.MODIFY_CONTENTS.toString()), e);
			}
		}
		if (actionDict == null) {
			actionDict = new PDFDict(new HashMap());
		}
		
		Map actionDictMap = new HashMap();
		
		actionDictMap.put(new PDFName("Type"), new PDFName(
				"Action"));
		actionDictMap.put(new PDFName(""), new PDFName(
				"Named"));
		
		switch(type) {
		case NAMED_FIRSTPAGE: actionDictMap.put(
				new PDFName(""), new PDFName(
						"FirstPage")); 
			break;
		case NAMED_LASTPAGE: actionDictMap.put(new PDFName(""), 
				new PDFName("LastPage")); 
			break;
		case NAMED_NEXTPAGE: actionDictMap.put(new PDFName(""), 
				new PDFName("NextPage")); 
			break;
		case NAMED_PREVPAGE: actionDictMap.put(
				new PDFName(""), new PDFName(
						"PrevPage")); 
			break;
		case NAMED_OPEN: actionDictMap.put(new PDFName(""), 
				new PDFName("Open")); 
			break;
		case NAMED_PRINT: actionDictMap.put(new PDFName(""),
				new PDFName("Print")); 
			break;
		case NAMED_FIND: actionDictMap.put(
				new PDFName(""), new PDFName(
						"Find")); 
			break;
		case NAMED_SEARCH: actionDictMap.put(new PDFName(""), 
				new PDFName("AcroSrch:Query")); 
			break;
		default: throw new PDFException(
				ExceptionMessages.getString(OutParameters.decodeString(
						"")));
		}
		
		switch(event) {
		case 6: if(openActionList == null) {
			openActionList = new ArrayList();
		}
		openActionList.add(new PDFDict(actionDictMap));
		break;
		case 7: if(closeActionList == null) {
				closeActionList = new ArrayList();
		}
		closeActionList.add(new PDFDict(actionDictMap));
		break;
		}
	}

	
	void drawLine(PDFPoint startPoint, PDFPoint endPoint) 
		throws IOException, PDFException, InsufficientPermissionsException {
		
		drawLine(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY());
	}
	
	void setRotation(int rotationAngle) 
		throws PDFException, InsufficientPermissionsException, IOException {
		
		if(destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.ROTATE_PAGE);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages.getString(OLESSRootPackagePart.decodeString(""))
						+ ExceptionMessages.getString(
								Operation.ROTATE_PAGE.toString()), e);
			}
		}
		int normalizedAngle = (360 + rotationAngle) % 360;
		switch (normalizedAngle) {
			case 0: 
			case 180: if ((rotation == 90) || (rotation == 270)) {
				double temp = pageWidth;
				pageWidth = pageHeight;
				pageHeight = temp;
				
				temp = cropBoxWidth;
				cropBoxWidth = cropBoxHeight;
				cropBoxHeight = temp;
			}break;
			case 90: 
			case 270: if ((rotation == 0) || (rotation == 180))  {
				double temp = pageWidth;
				pageWidth = pageHeight;
				pageHeight = temp;
				
				temp = cropBoxWidth;
				cropBoxWidth = cropBoxHeight;
				cropBoxHeight = temp;
			} break;
			default: throw new PDFException(
					ExceptionMessages.getString(OutParameters.decodeString(
							"")));
		}
			
		rotation = rotationAngle;
		dict.setValue(new PDFName("Rotate"), new PDFInteger(rotation));
	}
	
	void drawTextInRect(String text, PDFFont font, PDFRect rect) 
		throws IOException, PDFException, InsufficientPermissionsException {
		
		PDFRect updatedRect = updatePageSettings(rect);
		if(updatedRect == null) {
			return;
		}
		writeText(text, updatedRect, font, tf, measurementUnit, true);
	}
	
	protected PDFPoint updatePageSettings(PDFPoint point, MeasurementUnit measurementUnit) {
		double pointx = CoreUtils.convertToPoints(measurementUnit, point.x);
		double pointy = CoreUtils.convertToPoints(measurementUnit, point.y);
		
	    double pageRightLimit = pageWidth - pageRightMargin - pageCropRight;
	    double pageBottomLimit = pageHeight - pageCropBottom - 
	    	pageBottomMargin - pageFooterHeight;
		
		pointx = pointx + pageLeftMargin + pageCropLeft;
		pointy = pointy + pageTopMargin + pageHeaderHeight + pageCropTop;
		return new PDFPoint(CoreUtils.convertFromPoints(measurementUnit, pointx) 
				 , CoreUtils.convertFromPoints(measurementUnit, pointy) );
	}
	
	int getRotation() {
		return rotation;
	}
	
	void drawTextAtPoint(String text, PDFFont font, PDFPoint position) throws IOException,
			PDFException, InsufficientPermissionsException {
		
		PDFRect boundingRect = new PDFRect(0,
				position.y, 
				CoreUtils.convertFromPoints(measurementUnit, 
						pageWidth), 
				CoreUtils.convertFromPoints(measurementUnit,
						pageHeight - 
						CoreUtils.convertToPoints(measurementUnit, position.y)));
		PDFRect updatedRect = updatePageSettings(boundingRect);
        if(updatedRect == null) {
                return;
        }
		
		CellTextOptions textFormat = (CellTextOptions) getTextFormat().clone();
		textFormat.setFirstLinePosition(position.x);
        writeText(text, updatedRect, font, textFormat, measurementUnit, true);
	}
	
	void drawTextAtY(String text, double xcord, double ycord) 
		throws IOException, PDFException, InsufficientPermissionsException {
		
		PDFRect boundingRect = new PDFRect(0,
				ycord, 
				CoreUtils.convertFromPoints(measurementUnit, 
						pageWidth), 
				CoreUtils.convertFromPoints(measurementUnit,
						pageHeight - 
						CoreUtils.convertToPoints(measurementUnit, ycord)));
		
		PDFRect updatedRect = updatePageSettings(boundingRect);
        if(updatedRect == null) {
                return;
        }
		
		CellTextOptions textFormat = (CellTextOptions) getTextFormat().clone();
		textFormat.setFirstLinePosition(xcord);
		
		if(font == null) {
			font = PDFFont.create("Arial", 10, 0);
		}
		writeText(text, updatedRect, font, textFormat, measurementUnit, true);
	}
	
	protected String drawShortArc(double centerX, double centerY, double radiusX, double radiusY, 
			double startAngle, double endAngle) {
		
		StringBuffer arcCommand = new StringBuffer();
		double centralPointX = centerX + radiusX / 2;
		double centralPointY = centerY - radiusY / 2;
		radiusX /= 2;
		radiusY /= 2;
		
		startAngle += 180;
		endAngle += 180;
		double firstAngleRad = Math.PI * startAngle / 180;
		double secondAngleRad = Math.PI * endAngle / 180;
		
		double angleBetween = secondAngleRad - firstAngleRad;
		double Beta = 1.3333333333333333 * (1 - Math.cos(angleBetween / 2)) / 
				Math.sin(angleBetween / 2);
		
		double sta = Math.sin(firstAngleRad);
		double stb = Math.sin(secondAngleRad);
		double cta = Math.cos(firstAngleRad);
		double ctb = Math.cos(secondAngleRad);
		
		double xcord2 = centralPointX - radiusX * (cta - Beta * sta);
		double ycord2 = centralPointY - radiusY * (sta + Beta * cta);
		double xcord3 = centralPointX - radiusX * (ctb + Beta * stb);
		double ycord3 = centralPointY - radiusY * (stb - Beta * ctb);
		
		// PDF has no elliptical arc operator, so the arc is approximated
		// by a Bezier curve.
		arcCommand.append(PDFWriter.formatNumber(xcord2) + OLESSRootPackagePart.decodeString("")  
				+ PDFWriter.formatNumber(ycord2) + OutParameters.decodeString(
						"") );
		
		arcCommand.append(PDFWriter.formatNumber(xcord3) + OLESSRootPackagePart.decodeString("")  
				+ PDFWriter.formatNumber(ycord3) + OutParameters.decodeString(
						""));
		
		arcCommand.append(PDFWriter.formatNumber(centralPointX - radiusX * ctb) 
				+ OLESSRootPackagePart.decodeString("") 
				+ PDFWriter.formatNumber(centralPointY - radiusY * stb) 
				+ OutParameters.decodeString(""));
		
		return arcCommand.toString();
	}
	
	synchronized void drawLineWithOptions(PDFPoint point,PDFPoint 
		point1, boolean isDrawPen, boolean isFillBrush) 
		throws IOException, PDFException, InsufficientPermissionsException {
		
		drawLineWithOptions(point.x, point.y, point1.x, point1.y, isDrawPen, isFillBrush);
	}
	
	void drawImageAt(String filePath, PDFPoint point, double width, double height) 
		throws IOException, PDFException, InsufficientPermissionsException {
		if (filePath == null || filePath.equals("")) {
			throw new PDFException (
					ExceptionMessages.getString(
							OLESSRootPackagePart.decodeString("")));
		}
		ImageSource image = ImageSource.create(filePath);
		
		PDFRect updatedRect = updatePageSettings(new PDFRect(point.x, point.y, 
				width, height));
        if(updatedRect == null) {
                return;
        }
		drawImage(image, updatedRect, null, measurementUnit);
	}
	
	void setCropBox(double left, double top, double right, double bottom, 
			MeasurementUnit measurementUnit) 
		throws PDFException, InsufficientPermissionsException, IOException {
		
		pageCropLeft = CoreUtils.convertToPoints(measurementUnit, left);
		pageCropBottom = CoreUtils.convertToPoints(measurementUnit, bottom);
		pageCropRight = CoreUtils.convertToPoints(measurementUnit, right);
		pageCropTop = CoreUtils.convertToPoints(measurementUnit, top);
		
		List cropArray = getRotatedCropBoxArray();
		dict.getMap().put(new PDFName("CropBox"), new PDFArray(cropArray));
		
		recalculateCropBox();
	}
	
	private void copyInheritedEntries() throws IOException, PDFException {
		Map dictMap = dict.getMap();
		PDFObject obj;
		PDFName resourceType;
		for(int index = 0; index < inheritedKeys.size(); index++) {
			resourceType = (PDFName) inheritedKeys.get(index);
			if(!dictMap.containsKey(resourceType)) {
				obj = getInheritedValue(this.parent, resourceType);
				if(obj != null) {
					dictMap.put(resourceType, obj);
				}
			}
		}
	}
	
	private PDFStream createEmptyStream(PDFStdDocument doc) 
		throws PDFException, IOException {
		String contents = OutParameters.decodeString(
				"");  
		byte[] contentsValue = contents.getBytes();
		ByteBuffer buffer = ByteBuffer.wrap(contentsValue);
		PDFStream contentStream = new PDFStream(new PDFDict(new HashMap()), buffer);
        contentStream.setObjectNumber(doc.objectRun++);
        return contentStream;
	}
}

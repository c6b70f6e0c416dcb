package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PDFPageContent extends PDFPageBase implements Usable, Cloneable {

	protected double currentX, currentY;
	protected double cursorPosX, cursorPosY;
	protected boolean moveCursor;
	private boolean wrapEnabled;
	protected PDFFont font;
	protected PDFByteOutputStream contentStream;
	protected ArrayList contentList;
	HashMap resourceMap;
	protected ArrayList rAnnotList;
	protected ArrayList rContentList;
	protected HashMap rGraphicStates;
	protected HashMap rResources;
	protected HashMap rResourcesForRedaction;

	// Page Dimensions
	PDFArray mediaBox;
	PDFArray cropBox;
	protected double pageWidth, pageHeight, readPageHeight;
	protected double negOffsetX, negOffsetY;
	protected double pageCropLeft, pageCropRight, pageCropTop,
			pageCropBottom, cropBoxWidth, cropBoxHeight;
	protected MeasurementUnit measurementUnit;

	protected PDFPen pen;
	protected PDFBrush brush;
	protected PDFBrush prevBrush; // used to determine change in brush to perform fill pattern etc
	int pageNumber;
	static final int ALIGN_LEFT2 = 1;
	static final int ALIGN_CENTER = 2;
	static final int ALIGN_BOTTOM = 64;
	protected int rotation;
	private boolean autoEnabled = true;

	static HashMap fontMap;
	private static Object lock;
	static Hashtable sharedTable;

	synchronized void drawRect(PDFRect rect, boolean clip, 
			PDFPen pen, PDFBrush brush) throws IOException, PDFException, InsufficientPermissionsException {
		boolean isFilled = brush != null;
		boolean isStroked = pen != null;
		if (clip) {
			PDFRect boundsRect = updatePageSettings(rect);
			if (boundsRect == null) return;
			double x = CoreUtils.convertToPoints(measurementUnit, boundsRect.x)+negOffsetX;
			double y = CoreUtils.convertToPoints(measurementUnit, boundsRect.y);
			double w = CoreUtils.convertToPoints(measurementUnit, boundsRect.width);
			double h = CoreUtils.convertToPoints(measurementUnit, boundsRect.height);
			y = pageHeight - y - h+negOffsetY; 

			PDFByteOutputStream tempStream = contentStream;
			contentStream = new PDFByteOutputStream();
			StringBuffer sb = new StringBuffer();
			appendOperator(sb);
			sb.append(NumberFormatter.format(x) + ' '
					+ NumberFormatter.format(y) + ' '
					+ NumberFormatter.format(w) + ' '
					+ NumberFormatter.format(h)
					+ OCRSettings.decryptString(""));
			PDFPen tempPen = this.pen;
			this.pen = pen;
			PDFBrush tempBrush = this.brush;
			this.brush = brush;
			this.fillRect(rect.x, rect.y, rect.width, rect.height, isFilled, isStroked);
			this.pen = tempPen;
			this.brush = tempBrush;

			appendTerminator(sb);
			contentStream.write(sb.toString().getBytes());
			if (contentList == null) contentList = new ArrayList();
			ByteBuffer buffer = ByteBuffer.wrap(contentStream.getBuffer());
			buffer.limit(contentStream.size());
			buffer = buffer.slice();
			contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()), buffer));
			contentStream = tempStream;
		} else {
			PDFByteOutputStream tempStream = contentStream;
			contentStream = new PDFByteOutputStream();
			PDFPen tempPen = this.pen;
			this.pen = pen;
			PDFBrush tempBrush = this.brush;
			this.brush = brush;
			this.fillRect(rect.x, rect.y, rect.width, rect.height, isFilled, isStroked);
			this.pen = tempPen;
			this.brush = tempBrush;
			if (contentList == null) contentList = new ArrayList();
			ByteBuffer buffer = ByteBuffer.wrap(contentStream.getBuffer());
			buffer.limit(contentStream.size());
			buffer = buffer.slice();
			contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()), buffer));
			contentStream = tempStream;
		}
	}

	void writeTextAt(String text, PDFFont useFont, PDFPoint point, double rotation2) throws IOException, 
	PDFException, InsufficientPermissionsException {
		if (useFont == null) return;
		double width = useFont.getWidth(text, 
				MeasurementUnit.POINTS);
		double height = useFont.getHeight();
		PDFRect rect = new PDFRect(point.x, point.y, 
				CoreUtils.convertFromPoints(measurementUnit, width), 
				CoreUtils.convertFromPoints(measurementUnit, height));
		rect = updatePageSettings(rect);
		if (rect == null) return;
		PDFTextParagraphFormat format = (PDFTextParagraphFormat)getTextFormat().clone(); 
		format.setRotation(rotation2);
		this.writeText(text, rect, useFont, format, measurementUnit, true);
	}

	void drawImageFile(String fileName, int width, boolean keepAspectRatio, 
			double yOffset, boolean keepImageSizeInMeasurementUnit) throws IOException, 
	PDFException, InsufficientPermissionsException {
		PDFImage placeHolder = PDFImage.create(fileName);
		drawImageAligned(placeHolder, width, keepAspectRatio, yOffset, keepImageSizeInMeasurementUnit);	
	}

	void writeWrappedText(String text, double lineWidth, double y, int format, 
			boolean wrap) throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect rect = new PDFRect(0, y, 
				CoreUtils.convertFromPoints(this.measurementUnit, pageWidth), 
				CoreUtils.convertFromPoints(this.measurementUnit, 
						pageHeight -CoreUtils.convertToPoints(this.measurementUnit, y)));
		rect = updatePageSettings(rect);
		if (rect == null) return;
		PDFTextParagraphFormat textFormat = (PDFTextParagraphFormat)getTextFormat().clone();
		textFormat.setWrap(wrap);
		textFormat.setFirstLinePosition(lineWidth);
		textFormat.setAlignment(format);
		PDFFont tempFont = this.font;
		if (tempFont == null) {
			font = PDFFont.create("", 10, 0);
			tempFont = font;
		}
		writeText(text, rect, tempFont , textFormat, measurementUnit, true);
	}

	synchronized void drawImageSimple(PDFImage image, int width, 
			boolean keepAspectRatio) throws IOException, PDFException, InsufficientPermissionsException {
		placeImage2(image, width, keepAspectRatio, true, true);
	}

	synchronized void drawPolyline(double[] x, double[] y, int noOfPoints,
			boolean isFilled, boolean isStroked) throws IOException, PDFException, 
	InsufficientPermissionsException {

		if (destineDoc != null)
			try {
				destineDoc.performOperation(Operation.MODIFY_CONTENTS);
			} catch(DocumentStudioException dse) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
						FileInfo.unscramble("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), dse);
			}
		if(noOfPoints > x.length || noOfPoints > y.length)
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		PDFPoint point;
		for(int i = 0; i < noOfPoints; i++) {
			point = updatePageSettings(new PDFPoint(x[i], y[i]));
			x[i] = CoreUtils.convertToPoints(
					measurementUnit, point.x)+negOffsetX;
			y[i] = CoreUtils.convertToPoints(
					measurementUnit, point.y);
		}
		StringBuffer sb = new StringBuffer();
		appendOperator(sb);
		sb.append(setPenBrush(isFilled, isStroked));
		if(brush == null) brush = new PDFBrush();
		if(prevBrush != brush && isFilled && brush.brushPattern != 7)
			setPattern();
		if (brush.brushPattern != 0 && isFilled) {
			sb.append(setFillPattern());
			sb.append(NumberFormatter.format(x[0]) + ' '
					+ NumberFormatter.format(pageHeight-y[0]+negOffsetY));
			sb.append(FileInfo.unscramble(""));
			for(int i=1; i<noOfPoints; i++)
				sb.append(' ' + NumberFormatter.format(x[i]) + ' '
						+ NumberFormatter.format(pageHeight-y[i]+negOffsetY) +OCRSettings.decryptString(""));
			sb.append(FileInfo.unscramble(""));
			isFilled = false;
		}
		sb.append(NumberFormatter.format(x[0]) + ' '
				+ NumberFormatter.format(pageHeight-y[0]));
		sb.append(OCRSettings.decryptString(""));
		for(int i=1; i<noOfPoints; i++)
			sb.append(' ' + NumberFormatter.format(x[i]) + ' '
					+ NumberFormatter.format(pageHeight-y[i]) + FileInfo.unscramble(""));

		currentX = x[noOfPoints-1]; currentY = y[noOfPoints-1]; // set the current point to end
		if (isFilled && !isStroked) sb.append(OCRSettings.decryptString(""));
		else if(!isFilled && isStroked) sb.append(FileInfo.unscramble(""));
		else if(isFilled && isStroked) sb.append(OCRSettings.decryptString(""));
		appendTerminator(sb);
		if (contentStream == null) contentStream = new PDFByteOutputStream();
		contentStream.write(sb.toString().getBytes());
	}

	protected void read(PDFStdDocument doc) throws IOException, PDFException {
		if (originDoc == null) {
			originDoc = doc;
			pageNumber = 2;
		}
		destineDoc = doc;
		Object key;
		String strValue = null;
		PDFObject value;
		Map map = dict.getMap();
		map.remove(PARENT);
		Iterator iter = null;
		int val0 = -1;
		double[] mediaRect = null;
		double[] cropRect = null;
		inheritDictEntries();
		iter = map.keySet().iterator();
		while (iter.hasNext()) {
			key = (PDFObject) iter.next();
			value = originDoc.reader.resolve((PDFObject) map.get(key));
			if (value instanceof PDFNull) continue; // key present but with NULL as value ignore entry else may raise NullPointerException
			strValue = ((PDFName) key).getString();
			val0 = PdfNameCodes.codeOf(strValue);
			switch (val0) {
			case 1:
				PDFArray mediaArray = (PDFArray) value;
				this.mediaBox = (PDFArray) mediaArray.clone(); 
				mediaRect = readRegionBox((PDFArray) value);
				resourceMap.put(key, value);
				break;
			case 2:
				PDFArray cropArray = (PDFArray) value;
				cropBox = (PDFArray)cropArray.clone();
				cropRect = readRegionBox((PDFArray) value);
				resourceMap.put(key, value);
				break;
			case 3:
				rResources = (HashMap)((PDFDict) value).getMap();
				if (rResources != null) {
					PDFObject val1 = (PDFObject) rResources.get(new PDFName(""));
					if (val1 != null) {
						val1 = originDoc.reader.resolve(val1);
						PDFDict dict1 = (PDFDict) val1;
						if (dict1 != null) {
							rGraphicStates = (HashMap) dict1.getMap();
						}
					}
					Iterator it = rResources.keySet().iterator();
					rResourcesForRedaction = new HashMap();
					while (it.hasNext()) {
						Object next = it.next();
						Object val = rResources.get(next);
						rResourcesForRedaction.put(((PDFObject)next).clone(), ((PDFObject)val).clone());
					}
				}
				break;
			case 4:
				try {
					this.rotation = (int)((PDFNumber)value).getVal();
				} catch(ClassCastException cce) { this.rotation = 0;}
				rotation = (360 + rotation) %360;  //converting negative rotation to positive
				dict.setValue(new PDFName(""), new PDFInteger(rotation));
				break;
			case 5:
				rAnnotList = (ArrayList)((PDFArray) value).getList();
				break;
			default:
				if(!fontMap.containsKey(strValue)) {
					resourceMap.put(key, value);
				}
				break;
			}
		}
		if(mediaRect == null) {
			mediaRect = new double[4];
			mediaRect[0] = 0.0;
			mediaRect[1] =0.0;
			mediaRect[2] = 612.0;
			mediaRect[3] = 792.0;
		}
		if(cropRect == null) { cropRect = mediaRect; }
		Rectangle2D.Double mediaBoxRect = new Rectangle2D.Double(mediaRect[0],
				mediaRect[1], mediaRect[2]-mediaRect[0],
				mediaRect[3]-mediaRect[1]);
		Rectangle2D.Double cropBoxRect = new Rectangle2D.Double(cropRect[0],
				cropRect[1], cropRect[2]-cropRect[0],
				cropRect[3]-cropRect[1]);				
		Rectangle2D.Double visibleRect = 
			(Rectangle2D.Double)mediaBoxRect.createIntersection(cropBoxRect); // new visible rect created from intersection
		cropRect[0] = visibleRect.getX();
		cropRect[1] = visibleRect.getY();
		cropRect[2] = visibleRect.getX() + visibleRect.width;
		cropRect[3] = visibleRect.getY() + visibleRect.height;
		pageWidth = visibleRect.width;
		pageHeight = visibleRect.height;
		readPageHeight = pageHeight;
		//calculate the actual mediaBox and cropBox width and height and offsets
		//when the rect values are negative
		if(mediaRect != null && cropRect != null) {
			//if the arrays for mediaBox and cropBox match
			//set page size to mediaBox values, and the cropBox to it too
			if(isArraysEqual(mediaRect, cropRect)) {
				pageWidth = Math.abs(mediaRect[2]-mediaRect[0]);
				pageHeight = Math.abs(mediaRect[3]-mediaRect[1]);
				readPageHeight = pageHeight;
				cropBoxWidth = pageWidth;
				cropBoxHeight = pageHeight;
				negOffsetX = Math.min(mediaRect[0],mediaRect[2]);
				negOffsetY = Math.min(mediaRect[1],mediaRect[3]);
			}
			else {
				negOffsetX = Math.min(mediaRect[0],mediaRect[2]);
				negOffsetY = Math.min(mediaRect[1],mediaRect[3]);
				if(negOffsetX == 0 || negOffsetY == 0) {
					pageCropLeft = cropRect[0];
					pageCropRight = mediaRect[2] - cropRect[2];
					pageCropBottom = cropRect[1];
					pageCropTop = mediaRect[3] - cropRect[3];
				}
				pageWidth = Math.abs(mediaRect[2]-mediaRect[0]);
				pageHeight = Math.abs(mediaRect[3]-mediaRect[1]);
				readPageHeight = pageHeight;
				cropBoxWidth = Math.abs(cropRect[2]-cropRect[0]);
				cropBoxHeight = Math.abs(cropRect[3]-cropRect[1]);
			}
		} else if(cropRect != null && mediaRect == null) {
			pageWidth = cropRect[2]-cropRect[0];
			pageHeight = cropRect[3]-cropRect[1];
			readPageHeight = pageHeight;
			cropBoxWidth = Math.abs(cropRect[2]-cropRect[0]);
			cropBoxHeight = Math.abs(cropRect[3]-cropRect[1]);
		} else {
			pageWidth = 612.0;
			pageHeight = 792.0;
			readPageHeight = pageHeight;
			cropBoxWidth = Math.abs(612.0);
			cropBoxHeight = Math.abs(792.0);
		}
		this.rContentList = doc.readPageStream(this);
		//adjusting in case the rotation is 90 or 270 
		//adjusting the rotation of height and width
		if(this.rotation != 0 && rotation%180 != 0) {
			double tempVal = pageWidth;
			pageWidth = pageHeight;
			pageHeight = tempVal;
			readPageHeight = pageHeight;
			//making the cropBoxWidth and height proper too
			tempVal = cropBoxWidth;
			cropBoxWidth = cropBoxHeight;
			cropBoxHeight = tempVal;
		}
		//rotating the crop margins along with the page
		switch(rotation) {
		//making the change for 90 degree rotation for pageCropRect
		case 90:
			double temp = pageCropTop;
			pageCropTop = pageCropLeft;
			pageCropLeft = pageCropBottom;
			pageCropBottom = pageCropRight;
			pageCropRight = temp;
			break;
			//making the change for 180 degree for pagecropRect
		case 180:
			temp = pageCropLeft;
			pageCropLeft = pageCropRight;
			pageCropRight = temp;
			temp = pageCropBottom;
			pageCropBottom = pageCropTop;
			pageCropTop = temp;
			break;
			//making the change for 270 degree for pagecropRect
		case 270:
			temp = pageCropTop;
			pageCropTop = pageCropRight;
			pageCropRight = pageCropBottom;
			pageCropBottom = pageCropLeft;
			pageCropLeft = temp;
			break;
		default:
			break;
		}
	}

	void drawRotatedImage(PDFImage image, PDFRect rect, double angle) throws IOException, 
	PDFException, InsufficientPermissionsException {
		if(image == null) {
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));

		}
		if(rect == null) {
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		}
		image.store();
		image.setRotation(angle);
		rect = updatePageSettings(rect);
		if (rect == null) return;
		drawImage(image, rect, null, measurementUnit);

		image.reStore();
	}

	void setCropRight(double cropRight, MeasurementUnit unit) 
	throws PDFException, InsufficientPermissionsException, IOException {
		pageCropRight = CoreUtils.convertToPoints(unit, cropRight);
		List newCropRect = getCropBox();
		dict.getMap().put(new PDFName(""), new PDFArray(newCropRect));
		updateCropBox();
	}

	private void appendOperator(StringBuffer sb) {
		sb.append(FileInfo.unscramble(""));
	}

	void writeTextAtCursor(String text, PDFFont useFont) throws IOException,
	PDFException, InsufficientPermissionsException {
		PDFRect rect = new PDFRect(0, cursorPosY, 
				CoreUtils.convertFromPoints(this.measurementUnit, pageWidth), 
				CoreUtils.convertFromPoints(this.measurementUnit, 
						pageHeight -CoreUtils.convertToPoints(this.measurementUnit, cursorPosY)));
		rect = updatePageSettings(rect);
		if (rect == null) return;
		PDFTextParagraphFormat format = (PDFTextParagraphFormat)getTextFormat().clone(); 
		format.setFirstLinePosition(
				CoreUtils.convertFromPoints(this.measurementUnit, cursorPosX));
		moveCursor = true;
		writeText(text, rect, useFont, format, this.measurementUnit, true);
		moveCursor = false;	
	}

	protected synchronized void writeText(String text, PDFFont useFont, PDFRect rect, double rotation,
			boolean wrap, boolean flipPage) throws IOException, PDFException, InsufficientPermissionsException {
		if (useFont == null) return;
		double width = useFont.getWidth(text, 
				MeasurementUnit.POINTS);
		double height = useFont.getHeight();
		PDFRect newRect = new PDFRect(rect.x, rect.y, 
				CoreUtils.convertFromPoints(measurementUnit, width), 
				CoreUtils.convertFromPoints(measurementUnit, height));
		newRect = updatePageSettings(newRect);
		if (newRect == null) return;
		PDFTextParagraphFormat format = (PDFTextParagraphFormat)getTextFormat().clone(); 
		format.setRotation(rotation);
		this.writeText(text, newRect, useFont, format, measurementUnit, true, rect, wrap, flipPage);
	}

	void writeAlignedText(String text, PDFRect rect, int format) throws IOException,
	PDFException, InsufficientPermissionsException {
		rect = updatePageSettings(rect);
		if (rect == null) return;
		PDFTextParagraphFormat textFormat = (PDFTextParagraphFormat)getTextFormat().clone();
		textFormat.setAlignment(format);
		PDFFont tempFont = this.font;
		if (tempFont == null) {
			font = PDFFont.create("", 10, 0);
			tempFont = font;
		}
		writeText(text, rect, tempFont , textFormat, measurementUnit, true);
	}

	void drawRotatedImageFile(String fileName, PDFRect rect, double angle) throws IOException, 
	PDFException, InsufficientPermissionsException {
		if(fileName == null || fileName.equals("")) {
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		}
		if(rect == null) {
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
		}
		PDFImage image = PDFImage.create(fileName);
		image.setRotation(angle);
		rect = updatePageSettings(rect);
		if (rect == null) return;
		drawImage(image, rect, null, measurementUnit);
	}
}

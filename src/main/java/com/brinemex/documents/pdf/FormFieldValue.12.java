package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

class FormFieldValue extends BookmarkNode implements Usable, Cloneable {
	static final boolean ENABLED = true;
	protected double pageWidth, pageHeight;
	int pageIndex;
	protected int colorspace = 0;
	protected double pageLeftMargin, pageRightMargin, pageBottomMargin;
	protected double pageTopMargin, pageHeaderHeight, pageFooterHeight;
	protected double pageCropLeft, pageCropTop, pageCropRight, pageCropBottom, cropBoxHeight;

	protected PDFPen pen;
	protected PDFBrush brush;
	protected PDFBrush prevBrush;
	protected PDFFont font;
	protected PDFTextFormat tf;
	protected double currentX, currentY, negOffsetX, negOffsetY;
	protected MeasurementUnit measurementUnit;
	
	protected PDFByteOutputStream contentStream;
	protected HashMap transparentObjs;
	/**
	 * This List has PDFAnnot objects for all the annots in the page
	 */
	protected ArrayList annotList;
	protected ArrayList rAnnotList;
	/**
	 * This List has the PDFDict objects of the annotations that are
	 * imported from some other document.
	 */
	protected ArrayList importedAnnotList;
	
	
	boolean embedAllGlyphs;
	private boolean annotsWritten;

	 
	 
	static final int DEFAULT_ALIGNMENT2 = 1;
	
	
	static final int ALIGN_LEFT = 0x1;
	static final int ALIGN_CENTER = 0x2;
	static final int DEFAULT_CAPACITY = 16;
	/**
	 * This List has PDFStream objects for all the pattern streams in the page
	 */
	protected ArrayList patternList;

	static Hashtable fontCache2;
	
	static HashMap fontCache;
	
 
	synchronized void setCapStyle(int cap) {		
 		if (pen == null) {
			pen = new PDFPen();
		}
		pen.capStyle = cap;
	}
	
	void drawRect2(PDFRect r) throws PDFException,
			InsufficientPermissionsException, IOException {
		if (r == null)
			throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
		drawRect(r, MeasurementUnit.POINTS);
	}
	
	/**
	 * This method writes imported annotations from source PDF to the destination PDF
	 */
	void writeImportedAnnots(PDFStdDocument doc) throws IOException,
			PDFException {
	 
		PDFDict annotDict;
		int size = 0, objNo;
		size = importedAnnotList == null ? 0 : importedAnnotList.size();
		for (int i = 0; i < size; i++) {
			annotDict = (PDFDict) importedAnnotList.get(i);
			objNo = annotDict.getObjectNumber();
			doc.offset[objNo] = doc.bytesWritten;
			doc.bytesWritten += doc.writer.writeIndirectObject(annotDict);
		}

	}

	synchronized void drawPolyline(double[] xVals, double yVals[], int noOfPts)
			throws IOException, PDFException, InsufficientPermissionsException {
		
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages
								.getString(OLESSRootPackagePart.decodeString("")) //$NON-NLS-1$
								+ ExceptionMessages
										.getString(Operation.MODIFY_CONTENTS
												.toString()), e);
			}
		}
		if (noOfPts > xVals.length || noOfPts > yVals.length)
			throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));

		StringBuffer buf;
		double x = 0, y = 0;
		PDFPoint point;

		for (int i = 0; i < noOfPts; i++) {
			point = new PDFPoint(xVals[i], yVals[i]);
			point = updatePageSettings(point);
			xVals[i] = CoreUtils.convertToPoints(measurementUnit, point.x);
			xVals[i] += negOffsetX;
			yVals[i] = CoreUtils.convertToPoints(measurementUnit, point.y);
		}

		buf = new StringBuffer();
		appendSeparator(buf);

		buf.append(setPenBrush(false, true));

		x = xVals[0];
		y = pageHeight - yVals[0] + negOffsetY;
		buf.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y));
		buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$

		for (int i = 1; i < noOfPts; i++) {
			x = xVals[i];
			y = pageHeight - yVals[i] + negOffsetY;
			buf.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y)
					+ OutParameters.decodeString(""));
		}

		buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$

		currentX = xVals[noOfPts - 1];
		currentY = yVals[noOfPts - 1];

		appendNewline(buf);

		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(buf.toString().getBytes());
	}

	PDFRect getCropBox() {
		double cropLeft, cropTop, cropRight, cropBottom;
		cropLeft = pageCropLeft;
		cropTop = pageCropTop;
		cropRight = pageWidth - pageCropRight;
		cropBottom = pageHeight - pageCropBottom;

		PDFRect cropRect = new PDFRect(cropLeft, cropTop, cropRight,
				cropBottom);
		return cropRect;
	}

	double getCropBoxHeight() {
		return cropBoxHeight;
	}
	
	synchronized void drawImageFile(String imageFileName, int alignment,
			boolean preserveAspectRatio, boolean maximizeSize,
			boolean maximizePosition) throws IOException, PDFException,
			InsufficientPermissionsException {
		PDFImage image;
		image = PDFImage.create(imageFileName);
		drawAlignedImage(image, alignment, preserveAspectRatio, maximizeSize,
				maximizePosition);
	}
	
	void setPageCropBottom(double cropBottom) throws PDFException,
			InsufficientPermissionsException, IOException {
		pageCropBottom = cropBottom;
		dict.getMap().put(new PDFName(""),
				new PDFArray(getRotatedCropBoxArray()));
		recalculateCropBox();
	}
	
	protected void reset() {
		int size = 0;
		size = annotList == null ? 0 : annotList.size();

		for (int i = 0; i < size; i++) {
			PDFAnnot annot = (PDFAnnot) annotList.get(i);
			if (annot.isWritten == true) {
				annot.isWritten = false;
				annot.annotDict.objNumber = 0;
			}
		}
	}

	synchronized void drawImageObject(PDFImage image, int alignment,
			boolean maximizeSize) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawAlignedImage(image, alignment, maximizeSize, true, true);
	}
	
	synchronized void drawRectangle(double xPos, double yPos, double width,
			double height, boolean fill, boolean drawOutline)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages
								.getString(OutParameters.decodeString("")) //$NON-NLS-1$
								+ ExceptionMessages
										.getString(Operation.MODIFY_CONTENTS
												.toString()), e);
			}
		}
		PDFRect rect = new PDFRect(xPos, yPos, width, height);
		rect = updatePageSettings(rect);
		if (rect == null)
			return;

		StringBuffer buf;
		double x = 0, y = 0, w = 0, h = 0;

		x = CoreUtils.convertToPoints(measurementUnit, rect.x);
		x += negOffsetX;
		y = CoreUtils.convertToPoints(measurementUnit, rect.y);
		w = CoreUtils.convertToPoints(measurementUnit, rect.width);
		h = CoreUtils.convertToPoints(measurementUnit, rect.height);
		y = pageHeight - y - h + negOffsetY;

		buf = new StringBuffer();
		appendSeparator(buf);

		buf.append(setPenBrush(fill, drawOutline));

		if ((prevBrush != brush) && fill && (brush.brushPattern != 7))
			setPattern();
		if (fill == true && brush.brushPattern != 7) {
			buf.append(setFillPattern());
			fill = false;
			buf.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y) + ' '
					+ PDFWriter.formatNumber(w) + ' ' + PDFWriter.formatNumber(h)
					+ OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
		}

		buf.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y) + ' ' + PDFWriter.formatNumber(w)
				+ ' ' + PDFWriter.formatNumber(h) + OutParameters.decodeString(""));

		if (fill == true && drawOutline == false) {
			buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
		} else if (fill == false && drawOutline == true) {
			buf.append(OutParameters.decodeString(""));
		} else if (fill == true && drawOutline == true) {
			buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
		} else {
			buf.append(OutParameters.decodeString(""));
		}

		appendNewline(buf);

		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(buf.toString().getBytes());

	}

	void setPageCropTop(double cropTop) throws PDFException,
			InsufficientPermissionsException, IOException {

		pageCropTop = cropTop;

		dict.getMap().put(new PDFName(""),
				new PDFArray(getRotatedCropBoxArray()));
		recalculateCropBox();
	}

	void setBrush(PDFBrush brush) {
		if (brush != null)
			this.brush = brush;
	}

	void drawTextBox(String text, double firstIndent, double rightIndent,
			int alignment, boolean wrap) throws IOException, PDFException,
			InsufficientPermissionsException {

		PDFRect rect = new PDFRect(0, rightIndent,
				CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils.convertFromPoints(measurementUnit, pageHeight
						- CoreUtils.convertToPoints(measurementUnit,
								rightIndent)));

		rect = updatePageSettings(rect);
		if (rect == null)
			return;

		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setWrap(wrap);

		format.setFirstLinePosition(firstIndent);
		format.setAlignment(alignment);

		PDFFont lFont = font;
		if (lFont == null) {
			font = PDFFont.create("", 10,
					0); //$NON-NLS-1$
			lFont = font;
		}
		writeText(text, rect, lFont, format, measurementUnit, true);
	}

	synchronized void setTextFormat(PDFTextFormat textFormat) {
		this.tf = textFormat;
	}

	synchronized void setMiterLimit(int miterLimit) {
		if (pen == null) {
			pen = new PDFPen();
		}
		pen.miterLimit = miterLimit;
	}

	void setCropBox(PDFRect cropBox) throws PDFException,
			InsufficientPermissionsException, IOException {
		if (cropBox == null)
			throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));

		pageCropLeft = cropBox.x;
		pageCropTop = cropBox.y;
		pageCropRight = pageWidth - (cropBox.x + cropBox.width);
		pageCropBottom = pageHeight - (cropBox.y + cropBox.height);

		dict.getMap().put(new PDFName(""),
				new PDFArray(getRotatedCropBoxArray()));
		recalculateCropBox();
	}
	
	void writePatterns(PDFStdDocument doc) throws IOException, PDFException {
		PDFStream pattern;
		int objNo;
		for (int i = 0; i < patternList.size(); i++) {
			pattern = (PDFStream) patternList.get(i);
			objNo = pattern.getObjectNumber();
			doc.offset[objNo] = doc.bytesWritten;
			doc.bytesWritten += doc.writer.writeIndirectObject(pattern);
		}
	}

	double getPageLeftMargin() {
		return pageLeftMargin;
	}
	
	synchronized void setDashLength(double dashLength) {
		if (pen == null) {
			pen = new PDFPen();
		}
		pen.dashLength = dashLength;
	}
	
	void drawImageInRect(PDFImage image, PDFRect rect) throws IOException,
			PDFException, InsufficientPermissionsException {
		if (image == null)
			throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
		if (rect == null)
			throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		image.store();
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	synchronized void drawBezierCurve(double x1, double y1, double x2,
			double y2, double x3, double y3, boolean fill, boolean drawOutline)
			throws IOException, PDFException, InsufficientPermissionsException {
		
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages
								.getString(OutParameters.decodeString("")) //$NON-NLS-1$
								+ ExceptionMessages
										.getString(Operation.MODIFY_CONTENTS
												.toString()), e);
			}
		}
		
		StringBuffer buf;
		double px = 0, py = 0, x = 0, y = 0;
		PDFPoint p1 = updatePageSettings(new PDFPoint(x1, y1));
		PDFPoint p3 = updatePageSettings(new PDFPoint(x3, y3));
		PDFPoint p2 = updatePageSettings(new PDFPoint(x2, y2));

		px = CoreUtils.convertToPoints(measurementUnit, (float) p1.x);
		px += negOffsetX;
		py = CoreUtils.convertToPoints(measurementUnit, (float) p1.y);
		x3 = CoreUtils.convertToPoints(measurementUnit, (float) p3.x);
		x3 += negOffsetX;
		y3 = CoreUtils.convertToPoints(measurementUnit, (float) p3.y);
		x = CoreUtils.convertToPoints(measurementUnit, (float) p2.x);
		x += negOffsetX;
		y = CoreUtils.convertToPoints(measurementUnit, (float) p2.y);

		py = pageHeight - py + negOffsetY;
		y3 = pageHeight - y3 + negOffsetY;
		y = pageHeight - y + negOffsetY;
		buf = new StringBuffer();
		appendSeparator(buf);
		buf.append(setPenBrush(fill, drawOutline));
		buf.append(' ' + PDFWriter.formatNumber(px) + ' ' + PDFWriter.formatNumber(py));
		buf.append(OLESSRootPackagePart.decodeString(""));
		buf.append(' ' + PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y));
		buf.append(' ' + PDFWriter.formatNumber(x3) + ' ' + PDFWriter.formatNumber(y3));
		buf.append(OutParameters.decodeString(""));

		if (fill == true && drawOutline == false) {
			buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
		} else if (fill == false && drawOutline == true) {
			buf.append(OutParameters.decodeString(""));
		} else if (fill == true && drawOutline == true) {
			buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
		}
		appendNewline(buf);
		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(buf.toString().getBytes());
		currentX = x3;
		currentY = y3;
	}

	void setColorspace(int colorspace) throws PDFException {
		if (colorspace < 0 || colorspace > 1)
			throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
		this.colorspace = colorspace;
	}
	
	void setFont(PDFFont font) throws PDFException {
		if (font == null)
			throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
		this.font = font;
	}

	void drawTextAt(String text, PDFPoint topLeft, double angle)
			throws IOException, PDFException, InsufficientPermissionsException {
		PDFFont lFont = font;
		if (lFont == null) {
			font = PDFFont.create("", 10,
					0); //$NON-NLS-1$
			lFont = font;
		}
		PDFRect rect;
		double width = 0, height = 0;
		width = lFont.getWidth(text, MeasurementUnit.POINTS);
		height = lFont.getHeight();
		rect = new PDFRect(topLeft.x, topLeft.y,
				CoreUtils.convertFromPoints(measurementUnit, width),
				CoreUtils.convertFromPoints(measurementUnit, height));

		rect = updatePageSettings(rect);

		if (rect == null)
			return;
		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setAngle(angle);

		writeText(text, rect, lFont, format, measurementUnit, true);
	}
	
	 
	synchronized void addAnnot(PDFAnnot annot) throws PDFException,
			InsufficientPermissionsException, IOException {
		
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_ANNOTATIONS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages
								.getString(OutParameters.decodeString("")) //$NON-NLS-1$
								+ ExceptionMessages
										.getString(Operation.MODIFY_ANNOTATIONS
												.toString()), e);
			}
		}
		
		if (annotList == null)
			annotList = new ArrayList();

		annotList.add(annot.encode(this));
	}
	

	void drawImageFileAt(String imageFileName, int alignment,
			boolean maximizeSize) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawImageAligned(PDFImage.create(imageFileName), alignment,
				maximizeSize);
	}

	ArrayList getAnnotRefs(PDFStdDocument doc) throws PDFException, IOException {
		ArrayList annotRefs;
		int size, objNo;

		annotRefs = new ArrayList();

		if (annotList != null) {
			size = annotList.size();
			for (int i = 0; i < size; i++) {
				objNo = ((PDFAnnot) (annotList.get(i))).annotDict.objNumber;
				annotRefs.add(new PDFIndirectReference(objNo, 0));
			}
		}

		if (rAnnotList != null) {
			annotRefs.addAll(rAnnotList);
		}

		if (importedAnnotList != null) {
			size = importedAnnotList.size();
			for (int i = 0; i < size; i++) {
				objNo = ((PDFDict) (importedAnnotList.get(i))).objNumber;
				annotRefs.add(new PDFIndirectReference(objNo, 0));
			}
		}
		return annotRefs;
	}
	
	synchronized void setMeasurementUnit(MeasurementUnit unit) {
		measurementUnit = unit;
	}

	double getCropLeft() {
		return pageCropLeft;
	}
	
	void drawImageFileScaled(String imageFileName, int alignment,
			double rotationAngle, boolean fitImage) throws IOException,
			PDFException, InsufficientPermissionsException {
		drawImageWithRotation(PDFImage.create(imageFileName), alignment,
				rotationAngle, fitImage);
	}

	protected StringBuffer drawInternalBezier(double x1, double y1, double x2,
			double y2, double x3, double y3) throws PDFException,
			InsufficientPermissionsException, IOException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages
								.getString(OLESSRootPackagePart.decodeString("")) //$NON-NLS-1$
								+ ExceptionMessages
										.getString(Operation.MODIFY_CONTENTS
												.toString()), e);
			}
		}
		StringBuffer buf;
		PDFPoint p3 = updatePageSettings(new PDFPoint(x3, y3));
		PDFPoint p1 = updatePageSettings(new PDFPoint(x1, y1));
		PDFPoint p2 = updatePageSettings(new PDFPoint(x2, y2));

		x3 = CoreUtils.convertToPoints(measurementUnit, (float) p3.x)
				+ negOffsetX;
		y3 = CoreUtils.convertToPoints(measurementUnit, (float) p3.y);

		x1 = CoreUtils.convertToPoints(measurementUnit, (float) p1.x)
				+ negOffsetX;
		y1 = CoreUtils.convertToPoints(measurementUnit, (float) p1.y);
		x2 = CoreUtils.convertToPoints(measurementUnit, (float) p2.x)
				+ negOffsetX;
		y2 = CoreUtils.convertToPoints(measurementUnit, (float) p2.y);

		y3 = pageHeight - y3 + negOffsetY;
		y1 = pageHeight - y1 + negOffsetY;
		y2 = pageHeight - y2 + negOffsetY;

		buf = new StringBuffer();
		if (pen == null)
			pen = new PDFPen();
		if (brush == null)
			brush = new PDFBrush();
		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		else
			buf.append('\n');
		buf.append(PDFWriter.formatNumber(x1) + ' ' + PDFWriter.formatNumber(y1) + ' ');
		buf.append(PDFWriter.formatNumber(x2) + ' ' + PDFWriter.formatNumber(y2) + ' ');
		buf.append(PDFWriter.formatNumber(x3) + ' ' + PDFWriter.formatNumber(y3) + ' ');
		buf.append(OutParameters.decodeString(""));
		currentX = x3;
		currentY = y3;
		return buf;
	}
	
	synchronized void drawBezier(PDFPoint p1, PDFPoint p2, PDFPoint p3,
			boolean fill, boolean drawOutline) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawBezierCurve(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, fill, drawOutline);
	}
	
	PDFBrush getBrush() {
		if (brush == null) {
			brush = new PDFBrush();
		}
		return brush;
	}

	protected PDFRect updatePageSettings(PDFRect rect, MeasurementUnit unit) {
		double tempX, tempY;
		double tempWidth, tempHeight;
		tempWidth = CoreUtils.convertToPoints(unit, rect.width);
		tempHeight = CoreUtils.convertToPoints(unit, rect.height);
		tempX = CoreUtils.convertToPoints(unit, rect.x);
		tempY = CoreUtils.convertToPoints(unit, rect.y);

		/* Offset by the margins, header and crop box */
		tempY += (pageTopMargin + pageHeaderHeight + pageCropTop);
		tempX += (pageLeftMargin + pageCropLeft);

		double maxWidth = pageWidth - pageRightMargin - tempX - pageCropRight;
		double maxHeight = (pageHeight - pageBottomMargin - pageFooterHeight
				- tempY - pageCropBottom);
		if (tempWidth > maxWidth) {
			tempWidth = maxWidth;
		}

		if (tempHeight > maxHeight) {
			tempHeight = maxHeight;
		}

		tempX = CoreUtils.convertFromPoints(unit, tempX);
		tempY = CoreUtils.convertFromPoints(unit, tempY);
		tempWidth = CoreUtils.convertFromPoints(unit, tempWidth);
		tempHeight = CoreUtils.convertFromPoints(unit, tempHeight);

		rect = new PDFRect(tempX, tempY, tempWidth, tempHeight);
		
		return rect;
	}
	
	double getCropBottom() {
		return pageCropBottom;
	}

	protected void setTransparentObjs(PDFStdDocument doc)
			throws PDFException, IOException {
		if (transparentObjs == null)
			return;

		if (doc.transparentObjs == null)
			doc.transparentObjs = new ArrayList();

		Iterator itr = transparentObjs.keySet().iterator();
		PDFName extgStateRefName;
		TransparencyState pt;
		int index;
		while (itr.hasNext()) {
			extgStateRefName = (PDFName) itr.next();
			pt = (TransparencyState) transparentObjs.get(extgStateRefName);
			// To set object number for transparency objects
			if (doc.transparentObjs.contains(pt)) {
				index = doc.transparentObjs.indexOf(pt);
				pt.dict.objNumber = ((TransparencyState) doc.transparentObjs
						.get(index)).dict.objNumber;
			} else {
				pt.set(doc);
				doc.transparentObjs.add(pt);
			}
		}
	}
}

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

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class FormFieldValue extends BookmarkNode implements Usable, Cloneable {
	protected ArrayList contentList;
	protected double cropBoxWidth;
	protected double pageLeftMargin;
	protected List openActionList;
	protected double negOffsetY;
	protected double pageHeight;
	protected double pageHeaderHeight;
	boolean locked;
	protected double pageTopMargin;
	static final boolean ENABLED = true;
	HashMap graphicStateMap;
	protected PDFBrush brush;
	static final int ALIGN_LEFT = 1;
	protected double pageCropLeft;
	protected List closeActionList;
	protected ArrayList importedAnnotList;
	protected PDFPen pen;
	protected PDFDict actionDict;
	private boolean marginsSaved;
	private double accumulatedWidth;
	protected double pageCropRight;
	protected PDFByteOutputStream contentStream;
	protected PDFFont font;
	protected double currentY;
	protected double currentX;
	protected int underlayStreamCount;
	protected double pageRightMargin;
	protected double pageWidth;
	static final int ALIGN_VCENTER = 32;
	static HashMap fontCache;
	protected PDFBrush prevBrush;
	protected double pageCropTop;
	protected double negOffsetX;
	private PDFStream formStream;
	protected MeasurementUnit measurementUnit;
	protected ArrayList textParamList;

	// Internal: Draws a shape at a point, using the same value for both extents.
	/**
	 * @exclude
	 */
	void writeTextAtPoint(PDFPoint pt, double originX, boolean setPreferredPenWidth, boolean widthSet)
			throws IOException, PDFException, InsufficientPermissionsException {
		drawShapeAtPoint(pt, originX, originX, setPreferredPenWidth, widthSet);
	}

	// Internal: Places an aligned image in the page header area as a separate
	// content stream.
	/**
	 * @exclude
	 */
	synchronized void placeImage(PDFImage image, int alignment, boolean pathName,
                boolean pageNumber, boolean link)
			throws IOException, PDFException, InsufficientPermissionsException {
		double x = 0.0d;
		double y = 0.0d;

		PDFByteOutputStream saveStream = null;

		if (image == null)
			return;

		if (pathName)
			underlayStreamCount++;

		double maxWidth = pageWidth - pageLeftMargin - pageRightMargin
				- pageCropLeft - pageCropRight;
		double maxHeight = pageHeaderHeight;

		// If image is too wide or too tall, reduce the scaled size to fit the
		// header area
		double width = image.scaledWidth <= 0 ? image.width : CoreUtils.convertToPoints(measurementUnit, image.scaledWidth);
		double height = image.scaledHeight <= 0 ? image.height : CoreUtils.convertToPoints(measurementUnit, image.scaledHeight);

		double originalIW = image.width;
		double originalIH = image.height;
		double originalSW = image.scaledWidth;
		double originalSH = image.scaledHeight;
		image.scaledWidth = (float)Math.min(width, maxWidth);
		width = image.getWidth();
		
		image.scaledHeight = (float)Math.min(height, maxHeight);
		height = image.getHeight();

		// Get the alignment values
		int hAlignment = alignment & 0x0F;
		int vAlignment = alignment & 0xF0;

		// Calculate the x and y co-ordinates, based on the alignment
		switch (hAlignment) {
		case ALIGN_LEFT:
			x = (pageLeftMargin + pageCropLeft);
			break;
		case 2:
			x = (((double) (maxWidth - width) / 2)
					+ pageCropLeft + pageLeftMargin);
			break;
		case 4:
			x = (pageWidth - pageRightMargin - pageCropRight - width);
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart
					.decodeString("")));
		}

		switch (vAlignment) {
		case 16:
			y = (pageTopMargin + pageCropTop);
			break;
		case ALIGN_VCENTER:
			y = (pageTopMargin + pageCropTop
					+ (pageHeaderHeight - height) / 2);
			break;
		case 64:
			y = (pageTopMargin + pageHeaderHeight + pageCropTop - height);
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(OutParameters
					.decodeString("")));
		}

		// Save the current content stream
		saveStream = contentStream;
		contentStream = null;
		PDFRect clipBounds = null;

		// Scale the image to the available area if requested
		if (link) {

			if (pageNumber) {
				width = image.scaledWidth;
				height = image.scaledHeight;
			} else {
				double widthRatio = (double) maxWidth / image.width;
				double heightRatio = (double) maxHeight / image.height;

				// If width ratio is less than heightRatio
				if (widthRatio < heightRatio) {
					// Use the width ratio
					heightRatio = widthRatio;
				} else {
					// Use the height ratio
					widthRatio = heightRatio;
				}

				width = image.width * widthRatio;
				height = image.height * heightRatio;

				switch (hAlignment) {
				case ALIGN_LEFT:
					x = (pageLeftMargin + pageCropLeft);
					break;
				case 2:
					x = (((double) (maxWidth - width) / 2) + pageCropLeft + pageLeftMargin);
					break;
				case 4:
					x = (pageWidth - pageRightMargin - pageCropRight - width);
					break;
				default:
					throw new PDFException(
							ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
				}

				switch (vAlignment) {
				case 16:
					y = (pageTopMargin + pageCropTop);
					break;
				case ALIGN_VCENTER:
					y = pageTopMargin + pageCropTop
							+ (pageHeaderHeight - height) / 2;
					break;
				case 64:
					y = (pageTopMargin + pageHeaderHeight + pageCropTop - height);
					break;
				default:
					throw new PDFException(ExceptionMessages
							.getString(OutParameters.decodeString("")));
				}
			}
		} else {
			width = image.width;
			height = image.height;

			clipBounds = new PDFRect(x, y, image.scaledWidth, image.scaledHeight);
		}
		drawImage(image, new PDFRect(x, y, width, height), clipBounds, MeasurementUnit.POINTS);

		if (contentList == null)
			contentList = new ArrayList();

		// Now create a stream from the content stream and add to the content
		// Stream list.
		ByteBuffer buffer = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(
				contentStream.size());	
		buffer = buffer.slice();
		
		contentList.add(
			(pathName == true) ? 0 : contentList.size(),
			new PDFStream(new PDFDict(new HashMap()), buffer));
		// Reset the content stream
		contentStream = saveStream;
		image.width = (float)originalIW ;
		image.height = (float)originalIH ;
		image.scaledHeight =(float) originalSH ;
		image.scaledWidth = (float)originalSW ; 
	}

	// Internal: Writes the text argument as a single line at the specified point.
	/**
	 * @exclude
	 */
	void writeTextLine(String text, PDFFont font, PDFPoint point, double align)
			throws IOException, PDFException,
			InsufficientPermissionsException {
		if (font == null)
			return;
		double width = font.getWidth(text, MeasurementUnit.POINTS);
		double height = font.getHeight();
		PDFRect textBounds = new PDFRect(point.x, point.y, CoreUtils
				.convertFromPoints(measurementUnit, width), CoreUtils
				.convertFromPoints(measurementUnit, height));

		textBounds = updatePageSettings(textBounds);

		if (textBounds == null)
			return;

		CellTextOptions argProp = (CellTextOptions) getTextFormat().clone();
		argProp.setAlign(align);

		writeText(text, textBounds, font, argProp , measurementUnit, true);

	}

	// Internal: Assigns object numbers to the open actions and links them
	/**
	 * @exclude
	 */
	void assignOpenActionObjects(PDFStdDocument doc) {
		PDFDict action = null;
		if (openActionList == null)
			return;
		graphicStateMap.remove(new PDFName(""));
		for (int i = openActionList.size() - 1, newIndirectRefNumber; i >= 0; i--) {
			action = (PDFDict) openActionList.get(i);

			if (i != openActionList.size() - 1) {
				newIndirectRefNumber = doc.objectRun - 1;
				action.getMap().put(new PDFName(""), new PDFIndirectReference(
						newIndirectRefNumber, 0));
			}

			// Now assign a new object number
			action.setObjectNumber(doc.objectRun++);
		}
		// Store the topmost indirect reference number
		int topIndirectRefNumber = doc.objectRun - 1;
		actionDict.getMap().put(new PDFName(""), new PDFIndirectReference(
				topIndirectRefNumber, 0));

	}

	// Internal: Writes text clipped to a given rectangle as a separate
	// content stream.
	/**
	 * @exclude
	 */
	synchronized void writeTextInRect(String text, PDFRect rect,
                double top, PDFFont font, boolean wrap)
			throws IOException, PDFException, InsufficientPermissionsException {
		double x = 0.0d;
		double y = 0.0d;
		double width = 0.0d;
		double height = 0.0d;

		PDFRect pageRect = updatePageSettings(rect);

		if (pageRect == null)
			return;

		x = CoreUtils.convertToPoints(measurementUnit, pageRect.x) + negOffsetX;

		y = CoreUtils.convertToPoints(measurementUnit, pageRect.y);
		width = CoreUtils.convertToPoints(measurementUnit, pageRect.width);
		height = CoreUtils.convertToPoints(measurementUnit, pageRect.height);
		double bottom = pageHeight - y - height + negOffsetY;

		double _top = CoreUtils.convertToPoints(measurementUnit, top) + negOffsetY;

		// Save the current content stream
		PDFByteOutputStream saveStream = contentStream;
		contentStream = new PDFByteOutputStream();
		StringBuffer strBuffer = new StringBuffer();

		appendSeparator(strBuffer);

		strBuffer.append(PDFWriter.formatNumber(x) + ' ' 
				+ PDFWriter.formatNumber(bottom) + ' ' 
				+ PDFWriter.formatNumber(width) + ' ' 
				+ PDFWriter.formatNumber(height) + OLESSRootPackagePart.decodeString(""));
		
		contentStream.write(strBuffer.toString().getBytes());
		strBuffer.delete(0, strBuffer.length());

		// Fit the text to the given rectangle
		if (wrap) {
			fitFontToRect(text, font, rect);
			drawTextAtPosition(text, font, rect.x, _top - font.getSize());
		} else {
			PDFRect textBounds = new PDFRect(x, _top - font.getSize(), width, height
					- (_top - font.getSize() - y));
			CellTextOptions argProp = new CellTextOptions();
			argProp.setWrap(true);
			writeText(text, textBounds, font, argProp, MeasurementUnit.POINTS,
					true);
		}

		appendNewline(strBuffer);
		contentStream.write(strBuffer.toString().getBytes());
		if (contentList == null)
			contentList = new ArrayList();

		// Now create a stream from the content stream and add to the content
		// Stream list.
		ByteBuffer buffer = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(
				contentStream.size());
		buffer = buffer.slice();
		contentList.add(contentList.size(), new PDFStream(new PDFDict(
				new HashMap()), buffer));

		// Reset the content stream
		contentStream = saveStream;
	}

	// Internal: Returns the top crop of this page in the given unit.
	/**
	 * @exclude
	 */
	double getPageCropTop(final MeasurementUnit unit) {
		return CoreUtils.convertFromPoints(unit, pageCropTop);
	}

	// Internal: Writes text at a given co-ordinate with a default font.
	/**
	 * @exclude
	 */
	void writeTextWithDefaultFont(String text, PDFPoint point)
			throws IOException, PDFException,
			InsufficientPermissionsException {
		PDFRect textRect = new PDFRect(0, point.y, CoreUtils
				.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils.convertFromPoints(measurementUnit, pageHeight - CoreUtils
						.convertToPoints(measurementUnit, point.y)));

		textRect = updatePageSettings(textRect);

		if (textRect == null)
			return;

		// Copy the current text format and set the first line position
		CellTextOptions argProp = (CellTextOptions) getTextFormat().clone();
		argProp.setFirstLinePosition(point.x);

		PDFFont font1 = font;
		if (font1 == null) {
			font1 = PDFFont.create("", 10, 0);
			font = font1;
		}

		writeText(text, textRect, font1, argProp, measurementUnit, true);
	}

	// Internal: Assigns object numbers to the close actions and links them
	/**
	 * @exclude
	 */
	void assignCloseActionObjects(PDFStdDocument doc) {
		PDFDict action = null;
		if (closeActionList == null)
			return;

		graphicStateMap.remove(new PDFName(""));
		for (int i = closeActionList.size() - 1, newIndirectRefNumber; i >= 0; i--) {
			action = (PDFDict) closeActionList.get(i);

			if (i != closeActionList.size() - 1) {
				newIndirectRefNumber = doc.objectRun - 1;
				action.getMap().put(new PDFName(""), new PDFIndirectReference(
						newIndirectRefNumber, 0));
			}

			// Now assign a new object number
			action.setObjectNumber(doc.objectRun++);
		}
		// Store the topmost indirect reference number
		int _topIndirectRefNumber = doc.objectRun - 1;
		actionDict.getMap().put(new PDFName(""), new PDFIndirectReference(
				_topIndirectRefNumber, 0));

	}

	// Internal: Draws an ellipse given the co-ordinates of the bounding box.
	/**
	 * @exclude
	 */
	synchronized void drawEllipse(double x1, double y1, double x2, double y2,
			boolean wrap, boolean fill) throws IOException, PDFException,
			InsufficientPermissionsException {
		// Bezier approximation constant for a quarter ellipse
		final double c = 1.3333333333333333 * (Math.sqrt(2.0) - 1.0);

		// The points for the Bezier control points
		double x11 = 0.0d, x12, x21, x22;
		double y11 = 0.0d, y12, y21, y22;

		// Locate the top-left, bottom-right points for the bounding rect
		// x-coordinates

		x11 = (x1 < x2) ? (x1) : (x2);

		x22 = x1 > x2 ? x1 : x2;

		double x3 = (x1 + x2) / 2;

		x21 = x3 - c * (x3 - x11);

		x12 = x3 + c * (x3 - x11);

		// y-coordinates
		y12 = (y1 < y2) ? (y1) : (y2);
		y11 = (y1 > y2) ? (y1) : (y2);

		double y3 = (y1 + y2) / 2;

		y21 = y3 - c * (y3 - y11);

		y22 = y3 + c * (y3 - y11);

		currentX = x3;
		currentY = y11;

		// Now start the ellipse

		StringBuffer strBuffer = new StringBuffer();

		double x = CoreUtils.convertToPoints(measurementUnit, (float) x3) + negOffsetX;

		double y = CoreUtils.convertToPoints(measurementUnit, (float) y11);
		x += pageLeftMargin + pageCropLeft;
		y += pageTopMargin + pageHeaderHeight + pageCropTop;
		appendSeparator(strBuffer);
		strBuffer.append(setPenBrush(wrap, fill));
		if (prevBrush != brush && wrap) {
			if (brush.brushPattern != 7)
				setPattern();
		}
		if (wrap && brush.brushPattern != 7) {
			strBuffer.append(setFillPattern());
			strBuffer.append(PDFWriter.formatNumber(x) + ' '
					+ PDFWriter.formatNumber(pageHeight - y + negOffsetY) + OutParameters.decodeString(""));
			strBuffer.append(drawInternalBezier(x12, y11, x22, y21, x22, y3));
			strBuffer.append(drawInternalBezier(x22, y22, x12, y12, x3, y12));
			strBuffer.append(drawInternalBezier(x21, y12, x11, y22, x11, y3));
			strBuffer.append(drawInternalBezier(x11, y21, x21, y11, x3, y11));
			strBuffer.append(OLESSRootPackagePart.decodeString(""));
			wrap = false;
		}

		strBuffer.append(PDFWriter.formatNumber(x) + ' ' 
				+ PDFWriter.formatNumber(pageHeight - y + negOffsetY) + OutParameters.decodeString(""));
		strBuffer.append(drawInternalBezier(x12, y11, x22, y21, x22, y3));
		strBuffer.append(drawInternalBezier(x22, y22, x12, y12, x3, y12));
		strBuffer.append(drawInternalBezier(x21, y12, x11, y22, x11, y3));
		strBuffer.append(drawInternalBezier(x11, y21, x21, y11, x3, y11));

		if (wrap && !fill)
			strBuffer.append(OLESSRootPackagePart.decodeString(""));
		else if ((!wrap) && (fill))
			// Fill ellipse
			strBuffer.append(OutParameters.decodeString(""));
		else if ((wrap) && (fill)) {
			strBuffer.append(OLESSRootPackagePart.decodeString(""));
		} else
			strBuffer.append(OutParameters.decodeString(""));

		appendNewline(strBuffer);
		if (contentStream == null)
			contentStream = new PDFByteOutputStream();

		contentStream.write(strBuffer.toString().getBytes());
	}

	// Internal: Creates a new pen with the specified stroke colour.
	/**
	 * @exclude
	 */
	synchronized void setPenColor(Color color) {
		if (pen == null)
			pen = new PDFPen();
		pen.strokeColor = color;
	}

	// Internal: Writes a string of text according to the wrap properties that
	// are passed in the method.
	/**
	 * @exclude
	 */
	void writeWrappedText(String text, PDFFont font, int alignment,
                double firstLineOffsetX, double top, boolean setFontColor)
			throws IOException, PDFException,
			InsufficientPermissionsException {
		PDFRect textRect = new PDFRect(0, top, CoreUtils.convertFromPoints(
				measurementUnit, pageWidth), CoreUtils.convertFromPoints(
				measurementUnit, pageHeight - CoreUtils
						.convertToPoints(measurementUnit, top)));

		textRect = updatePageSettings(textRect);

		if (textRect == null)
			return;
		// Copy the current text format and set wrap, first line position and
		// alignment
		CellTextOptions argProp = (CellTextOptions) getTextFormat().clone();
		argProp.setWrap(setFontColor);
		argProp.setFirstLinePosition(firstLineOffsetX);
		argProp.setAlignment(alignment);

		writeText(text, textRect, font, argProp, measurementUnit, true);
		
	}

	// Moves a point from its aligned position to the top-left corner of the
	// rectangle's extent.
	private PDFPoint computeAlignedPoint (final double x, final double y,
			final PDFRect rect, final int alignment) {
		double xx = x;
		double yy = y;
		
		final boolean align_left = (alignment & ALIGN_LEFT) == ALIGN_LEFT;
		final boolean align_vcenter = (alignment & ALIGN_VCENTER) == ALIGN_VCENTER;
		final boolean align_bottom = (alignment & 0x40) == 64;
		final boolean align_top = (alignment & 0x10) == 16;
		final boolean align_hcenter = (alignment & 2) == 2;
		final boolean align_right = (alignment & 4) == 4;

		if (align_left && align_vcenter)
			yy -= rect.height / 2;
		else if (align_left && align_bottom)
			yy -= rect.height;
		else if (align_hcenter && align_top)
			xx += rect.width / 2;
		else if (align_hcenter && align_vcenter) {
			xx += rect.width / 2;
			yy -= rect.height / 2;
		} else if (align_hcenter && align_bottom) {
			xx += rect.width / 2;
			yy -= rect.height;
		} else if (align_right && align_top)
			xx += rect.width;
		else if (align_right && align_vcenter) {
			xx += rect.width;
			yy -= rect.height / 2;
		}
		else if (align_right && align_bottom) {
			xx += rect.width;
			yy -= rect.height;
		}
		return new PDFPoint (xx, yy);
	}
	
	//Internal: Draws an image from a file at a specified position.
	/**@exclude*/
	void drawImageFile( String fileName,
						double x,
						double y)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		if (fileName == null || fileName.equals(""))
		{
			throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
		}

		PDFImage image = PDFImage.create(fileName);

		PDFRect rect = new PDFRect(x, y,
					CoreUtils.convertFromPoints(measurementUnit, image.width()),
					CoreUtils.convertFromPoints(measurementUnit, image.height()));

		rect = updatePageSettings(rect);
		if (rect == null) return;

		drawImage(image, rect, null, measurementUnit);
	}

	// Internal: Assigns object numbers to the imported annotations
	/**
	 * @exclude
	 */
	void assignImportedAnnotObjects(PDFStdDocument doc)
			throws IOException, PDFException {
		for (int i = importedAnnotList.size() - 1; i >= 0; i--) {
			PDFDict dict = (PDFDict) importedAnnotList.get(i);
			doc.updateIndirectRefs(originDoc, dict, true);
			dict.setObjectNumber(doc.objectRun++);
		}
	}

	// Internal: draws a rectangle with the specified co-ordinates.
	/**
	 * @exclude
	 */
	synchronized void drawRectangle(double x, double y, double width,
			double height) throws IOException, PDFException,
			InsufficientPermissionsException {
		if (destineDoc != null)
		{
		try
		{
			destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
		}
		catch(DocumentStudioException exp)
		{
			throw new InsufficientPermissionsException(ExceptionMessages.getString(OutParameters.decodeString("")) +
									ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()),exp);
		}
		}

		PDFRect pageRect = new PDFRect(x, y, width, height);
		pageRect = updatePageSettings(pageRect);
		if (pageRect == null) return;
		x = pageRect.x;
		y = pageRect.y;
		width = pageRect.width;
		height = pageRect.height;
		x = CoreUtils.convertToPoints(measurementUnit, x) + negOffsetX;

		y = CoreUtils.convertToPoints(measurementUnit, y);
		width = CoreUtils.convertToPoints(measurementUnit, width);
		height = CoreUtils.convertToPoints(measurementUnit, height);

		y = pageHeight - y - height + negOffsetY;
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append(PDFWriter.formatNumber(x) + ' ' 
				+ PDFWriter.formatNumber(y) + ' ' 
				+ PDFWriter.formatNumber(width) + ' '
				+ PDFWriter.formatNumber(height) + OLESSRootPackagePart.decodeString(""));
		if (contentStream == null)
			contentStream = new PDFByteOutputStream();

		contentStream.write(strBuffer.toString().getBytes());
	}

	// Internal: Queues text in a given rectangle.
	/**
	 * @exclude
	 */
	synchronized void queueText(String text, PDFFont font1,
			int alignment, double width,
			boolean pathName)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (destineDoc != null)
		{
		try
		{
			destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
		}
		catch(DocumentStudioException exp)
		{
			throw new InsufficientPermissionsException(ExceptionMessages.getString(OutParameters.decodeString("")) +
									ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()),exp);
		}
		}

		if (text == null || text.equals("") )
			return;

		if (font1 == null) {
			font1 = PDFFont.create("", 10, 0);
		}

		if (pathName)
			underlayStreamCount++;

		PDFRect rect = null;
		boolean queue = true;
		int pos = 0;
		int wid = 1;

		PDFPen pdfPen = null;
		PDFBrush pdfBrush = null;

		if (pen != null)
			pdfPen = (PDFPen) pen.clone();
		if (brush != null)
			pdfBrush = (PDFBrush) brush.clone();

		Object field_id = new String(OLESSRootPackagePart.decodeString(""));

		Object parameters[] = { text, font1.clone(), rect, new Integer(wid),
				new Integer(pos), new Integer(alignment),
				new Double(width), new Boolean(queue),
				new Boolean(pathName), pdfPen,
				pdfBrush, field_id };

		if (textParamList == null)
			textParamList = new ArrayList();

		// Queue the parameters
		textParamList.add(parameters);
	}

	// Internal: Gets the crop box width.
	/**
	 * @exclude
	 */
	double getCropBoxWidth() {
		return cropBoxWidth;
	}

}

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
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PDFPageContent extends PDFPageBase implements Usable, Cloneable {

	static final boolean ENABLED = true;

	static final int ALIGN_LEFT2 = 0x0001;

	static final int ALIGN_CENTER = 0x0002;

	static final int ALIGN_RIGHT = 0x0004;

	static final int ALIGN_MIDDLE = 0x0020;

	static final int ALIGN_BOTTOM = 0x0040;

	private boolean autoEnabled = true;

	protected PDFByteOutputStream contentStream;

	protected ArrayList contentList;

	protected PDFBrush brush;

	protected PDFBrush prevBrush;

	protected PDFPen pen;

	protected PDFDict xObjDict;

	protected PDFDict xObjIndRefDict;

	protected MeasurementUnit measurementUnit;

	protected PDFPageContent() {
		this(612.0, 792.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, MeasurementUnit.POINTS);
	}

	protected void setXObjDict(PDFStdDocument doc) {
		Map selfDict = xObjDict.getMap();
		Map selfIndDict = xObjIndRefDict.getMap();
		Map docDict = doc.xObjMap;
		PDFObject tempPDFImage = null;

		int id;
		for (Iterator itr = selfDict.keySet().iterator(); itr
				.hasNext();) {
			PDFObject key = (PDFObject) itr.next();
			PDFImage image = (PDFImage) selfDict.get(key);

			// checks if the same image is already present in the document
			if (docDict != null) {
				tempPDFImage = (PDFObject) docDict.get(key);
			}

			if (tempPDFImage != null) {
				id = ((PDFImage) tempPDFImage).getObjectNumber();
			} else {
				// assigns object numbers to the image and its dependent streams
				if (image.smask != null) {
					PDFStream smask = image.smask;
					smask.setObjectNumber(doc.objectRun++);
				}

				PDFObject pdfObject = image.colorSpace;
				if (pdfObject instanceof PDFArray) {
					List csArray = ((PDFArray) pdfObject).getList();
					PDFStream palette = (PDFStream) csArray.get(3);
					palette.setObjectNumber(doc.objectRun++);
				}

				image.setObjectNumber(doc.objectRun++);
				doc.addImage((PDFInteger) key, image);
				id = image.getObjectNumber();
			}
			selfIndDict.put(new PDFName(
					((PDFName) xObjIndRefDict.getValue(key)).getString()),
					new PDFIndirectReference(id, 0));
		}
	}

	protected double pageCropTop;
	protected double pageCropBottom;
	protected double pageCropLeft;
	protected double pageCropRight;

	protected double pageWidth, pageHeight;

	double getPageRightMargin() {
		return pageRightMargin;
	}

	protected double pageLeftMargin;
	protected double pageRightMargin;
	protected double pageTopMargin;
	protected double pageBottomMargin;

	static Hashtable sharedTable;

	protected double pageHeaderHeight;
	private double carriedWidth;
	private boolean wrapEnabled;

	protected double currentX, currentY;

	protected double[] readRegionBox(PDFArray box) {
		if (box == null)
			return new double[] { 0.0, 0.0, 612.0, 792.0 };

		double[] array = new double[4];
		List list = box.getList();
		if (list.size() >= 4) {
			for (int i = 0; i < 4; i++) {
				PDFObject object = (PDFObject) list.get(i);
				if (object instanceof PDFNumber)
					array[i] = ((PDFNumber) object).getVal();
			}
		}
		return array;
	}

	int pageNumber;

	protected double negOffsetX, negOffsetY;

	/**
	 * sets the pen width
	 * 
	 * @param width
	 *            the width of the pen
	 */
	synchronized void setPenWidth1(double width) {
		if (pen == null)
			pen = new PDFPen();
		pen.width = width;
	}

	/**
	 * draws an ellipse using bezier
	 * 
	 * @param x1
	 *            initial x co-ordinate
	 * @param y1
	 *            initial y co-ordinate
	 * @param x2
	 *            x co-ordinate of the corner opposite (x1,y1)
	 * @param y2
	 *            y co-ordinate of the corner opposite (x1,y1)
	 * @param enableBrush
	 *            whether the ellipse is filled
	 * @param enablePen
	 *            whether the ellipse is stroked
	 */
	synchronized void drawEllipse(double x1, double y1, double x2, double y2,
			boolean enableBrush, boolean enablePen) throws IOException,
			PDFException, InsufficientPermissionsException {
		double t;

		/*
		 * Approximation of circular arc: K = 4(sqrt(2)-1) / 3
		 */
		t = 4 / 3.0 * (Math.sqrt(2) - 1);

		double minX, maxX, medX, minY, maxY, medY, u, v, p, q;

		minX = x1 < x2 ? x1 : x2; // min of (x1, x2)
		maxX = x1 > x2 ? x1 : x2; // max of (x1, x2)
		medX = (x1 + x2) / 2;

		u = medX - t * (medX - minX);
		v = medX + t * (medX - minX);

		minY = y1 < y2 ? y1 : y2; // min of (y1, y2)
		maxY = y1 > y2 ? y1 : y2;// max of (y1, y2)
		medY = (y1 + y2) / 2;

		// control point offsets along y
		p = medY - t * (medY - maxY);
		q = medY + t * (medY - maxY);

		currentX = medX;
		currentY = maxY;
		StringBuffer buffer = new StringBuffer(); // buffer to hold the
		// ellipse content

		// sets the offset values
		double defX, defY;
		// converts from the measurement unit specified for PDFPageContent
		defX = CoreUtils.convertToPoints(measurementUnit, (float) medX)
				+ negOffsetX;
		defY = CoreUtils.convertToPoints(measurementUnit, (float) maxY);
		defX = defX + pageLeftMargin + pageCropLeft;
		defY = defY + pageTopMargin + pageHeaderHeight + pageCropTop;

		appendOperator(buffer);

		buffer.append(setPenBrush(enableBrush, enablePen));

		// adds a shading pattern name
		if (prevBrush != brush && enableBrush
				&& brush.brushPattern != 7)
			setPattern();

		// fills with the brush pattern first if a pattern is used
		if (enableBrush && brush.brushPattern != 7) {
			buffer.append(setFillPattern());
			buffer
					.append(NumberFormatter.format(defX) + ' '
							+ NumberFormatter.format(pageHeight - defY
									+ negOffsetY) + FileInfo.unscramble(""));
			buffer.append(drawInternalBezier(v, maxY, maxX, p, maxX, medY));
			buffer.append(drawInternalBezier(maxX, q, v, minY, medX, minY));
			buffer.append(drawInternalBezier(u, minY, minX, q, minX, medY));
			buffer.append(drawInternalBezier(minX, p, u, maxY, medX, maxY));
			buffer.append(OCRSettings.decryptString(""));
			enableBrush = false;
		}

		// draw the ellipse using bezier
		buffer.append(NumberFormatter.format(defX) + ' '
				+ NumberFormatter.format(pageHeight - defY + negOffsetY)
				+ FileInfo.unscramble(""));
		buffer.append(drawInternalBezier(v, maxY, maxX, p, maxX, medY));
		buffer.append(drawInternalBezier(maxX, q, v, minY, medX, minY));
		buffer.append(drawInternalBezier(u, minY, minX, q, minX, medY));
		buffer.append(drawInternalBezier(minX, p, u, maxY, medX, maxY));

		if (enableBrush && !enablePen)
			buffer.append(OCRSettings.decryptString(""));
		else if (!enableBrush && enablePen)
			buffer.append(FileInfo.unscramble(""));
		else if (enableBrush && enablePen)
			buffer.append(OCRSettings.decryptString(""));
		else
			buffer.append(FileInfo.unscramble(""));

		appendTerminator(buffer);

		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(buffer.toString().getBytes());
	}

	/**
	 * writes the given text at the point specified
	 * 
	 * @param text
	 *            text to write
	 * @param font
	 *            the font used to write text
	 * @param point
	 *            point at which the text starts
	 */
	void writeTextAtPoint(String text, PDFFont font, PDFPoint point)
			throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect rect;

		rect = new PDFRect(0, point.y, CoreUtils.convertFromPoints(
				measurementUnit, pageWidth), CoreUtils.convertFromPoints(
				measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, point.y)));

		rect = updatePageSettings(rect);

		// if rect goes beyond page boundaries don't add text
		if (rect == null)
			return;

		PDFTextParagraphFormat textFormat = (PDFTextParagraphFormat) getTextFormat()
				.clone();
		textFormat.setFirstLinePosition(point.x);

		writeText(text, rect, font, textFormat, measurementUnit, true);
	}

	protected PDFRect updatePageSettings(PDFRect rect) {
		return updatePageSettings(rect, this.measurementUnit);
	}

	double getPageCropTop() {
		return pageCropTop;
	}

	void setPageCropRight(double pageCropRight) throws PDFException,
			InsufficientPermissionsException, IOException {
		this.pageCropRight = pageCropRight;
		List rectList = getCropBox();
		dict.getMap()
				.put(new PDFName(""), new PDFArray(rectList));
		updateCropBox();
	}

	/**
	 * sets the content rect for aligned content.
	 * 
	 * @param hMode
	 *            horizontal alignment mode
	 * @param vMode
	 *            vertical alignment mode
	 * @param width
	 *            width
	 * @param height
	 *            height
	 * @param withinMargins
	 *            flag for marking if the content is aligned within the page
	 *            margins or in terms of the crop box only
	 * 
	 * @return the corresponding rect in PDFPageContent's measurementUnit
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	private PDFRect computeAlignedRect(int hMode, int vMode, double width,
			double height, boolean withinMargins) throws IOException,
			PDFException {
		double minX = 0;
		double minY = 0;

		// validate alignment modes
		switch (hMode) {
		case PDFPageContent.ALIGN_LEFT2:
			// horizontal left
			if (withinMargins) {
				minX += pageCropLeft + pageLeftMargin;
			} else {
				minX += pageCropLeft;
			}
			break;

		case PDFPageContent.ALIGN_RIGHT:

			// horizontal right
			if (withinMargins) {
				minX = pageWidth - pageCropRight - pageRightMargin - width;
			} else {
				minX = pageWidth - pageCropRight - width;
			}
			break;
		case PDFPageContent.ALIGN_CENTER:
			// horizontal center
			if (withinMargins) {
				double defaultBoxWidth = pageWidth - pageCropLeft
						- pageCropRight - pageLeftMargin - pageRightMargin;
				minX = (defaultBoxWidth - width) / 2 + pageCropLeft
						+ pageLeftMargin;
			} else {
				double defaultBoxWidth = pageWidth - pageCropLeft
						- pageCropRight;
				minX = (defaultBoxWidth - width) / 2 + pageCropLeft;
			}
			break;
		default:
			throw new PDFException(ExceptionMessages
					.getString(OCRSettings.decryptString("")));
		}

		switch (vMode) {
		case PDFPageContent.ALIGN_BOTTOM:
			// vertical bottom
			if (withinMargins) {
				minY = pageHeight - pageCropBottom - pageBottomMargin - height;
			} else {
				minY = pageHeight - pageCropBottom - height;
			}

			break;
		case 16:
			// vertical top
			if (withinMargins) {
				minY += pageCropTop + pageTopMargin;
			} else {
				minY += pageCropTop;
			}

			break;
		case PDFPageContent.ALIGN_MIDDLE:
			// vertical center
			if (withinMargins) {
				double defaultBoxHeight = pageHeight - pageCropTop
						- pageCropBottom - pageTopMargin - pageBottomMargin;
				minY = (defaultBoxHeight - height) / 2 + pageTopMargin
						+ pageCropTop;
			} else {
				double defaultBoxHeight = pageHeight - pageCropTop
						- pageCropBottom;
				minY = (defaultBoxHeight - height) / 2 + pageCropTop;
			}
			break;
		default:
			throw new PDFException(ExceptionMessages
					.getString(FileInfo.unscramble("")));
		}

		// convert from points to page's measurement unit
		minX = CoreUtils.convertFromPoints(measurementUnit, minX);
		minY = CoreUtils.convertFromPoints(measurementUnit, minY);
		width = CoreUtils.convertFromPoints(measurementUnit, width);
		height = CoreUtils.convertFromPoints(measurementUnit, height);

		PDFRect alignedRect = new PDFRect(minX, minY, width, height);

		return alignedRect;
	}

	/**
	 * writes given text on a given rectangle with word wrapping
	 * 
	 * @param text
	 *            text to write
	 * @param rect
	 *            absolute area on page within which the text block must be
	 *            limited
	 * @param font
	 *            the font to use while drawing the specified string
	 * @param autoSize
	 *            font auto-size
	 * @param align
	 *            alignment
	 */
	synchronized void writeTextInRect(String text, PDFRect rect, PDFFont font,
			boolean autoSize, int align) throws IOException, PDFException,
			InsufficientPermissionsException {
		double x, y, height, width, bottom;

		PDFRect pageRect = updatePageSettings(rect);

		if (pageRect == null) // text is not written
			return;

		x = CoreUtils.convertToPoints(measurementUnit, pageRect.x) + negOffsetX;
		y = CoreUtils.convertToPoints(measurementUnit, pageRect.y);
		width = CoreUtils.convertToPoints(measurementUnit, pageRect.width);
		height = CoreUtils.convertToPoints(measurementUnit, pageRect.height);

		bottom = pageHeight - y - height + negOffsetY;

		PDFByteOutputStream tempStream = contentStream;
		contentStream = new PDFByteOutputStream();

		StringBuffer buffer = new StringBuffer();

		appendOperator(buffer);
		buffer.append(NumberFormatter.format(x) + ' '
				+ NumberFormatter.format(bottom) + ' '
				+ NumberFormatter.format(width) + ' '
				+ NumberFormatter.format(height) + OCRSettings.decryptString(""));

		contentStream.write(buffer.toString().getBytes());
		buffer.delete(0, buffer.length());

		if (autoSize)
		// wrap/merge lines
		{
			PDFRect cntntRect;
			// rectangle to hold the content as determined by
			// the height of the font and the wrap mode. This
			// should be moved according to align mode

			double tempY = y;
			PDFTextParagraphFormat textFormat;

			// fits the font to the given rect
			fitFontToRect(text, font, rect);

			cntntRect = new PDFRect(x, y, width, height);
			textFormat = new PDFTextParagraphFormat();
			textFormat.setWrap(true);
			if ((align & PDFPageContent.ALIGN_LEFT2) == PDFPageContent.ALIGN_LEFT2) {
				textFormat.setAlignment(1);
			} else if ((align & PDFPageContent.ALIGN_CENTER) == PDFPageContent.ALIGN_CENTER) {
				textFormat.setAlignment(4);
			} else if ((align & PDFPageContent.ALIGN_RIGHT) == PDFPageContent.ALIGN_RIGHT) {
				textFormat.setAlignment(2);
			}

			// finds the number of lines into which the text
			// is broken
			double fontWidth = font.getWidth(text, MeasurementUnit.POINTS);
			int numLines = (int) Math.ceil(fontWidth / cntntRect.width);
			double consumedHeight = numLines * font.getHeight();

			// modifies y coordinate according to the alignment
			// mode, so that the text-block is placed in the
			// aimed area
			if (consumedHeight < cntntRect.height) {
				if ((align & PDFPageContent.ALIGN_MIDDLE) == PDFPageContent.ALIGN_MIDDLE) {
					cntntRect.y += (cntntRect.height - consumedHeight) / 2;
				} else if ((align & PDFPageContent.ALIGN_BOTTOM) == PDFPageContent.ALIGN_BOTTOM) {
					cntntRect.y += cntntRect.height - consumedHeight;
				}
			}

			// write block of text to the area specified

			writeText(text, cntntRect, font, textFormat,
					MeasurementUnit.POINTS, true);
		}

		else
		// cut off text
		{
			PDFRect cntntRect;
			// rectangle to hold the content as determined
			// by the height of the font and the wrap mode.
			// This should be moved according to align mode

			PDFTextParagraphFormat textFormat;
			cntntRect = new PDFRect(x, y, width, height);
			textFormat = new PDFTextParagraphFormat();
			textFormat.setWrap(true);
			if ((align & PDFPageContent.ALIGN_LEFT2) == PDFPageContent.ALIGN_LEFT2) {
				textFormat.setAlignment(1);
			} else if ((align & PDFPageContent.ALIGN_CENTER) == PDFPageContent.ALIGN_CENTER) {
				textFormat.setAlignment(4);
			} else if ((align & PDFPageContent.ALIGN_RIGHT) == PDFPageContent.ALIGN_RIGHT) {
				textFormat.setAlignment(2);
			}

			double fontWidth = font.getWidth(text, MeasurementUnit.POINTS);
			int numLines = (int) Math.ceil(fontWidth / cntntRect.width);
			double consumedHeight = numLines * font.getHeight();

			// modifies y coordinate according to the alignment
			// mode, so that the text-block is placed in the
			// aimed area
			if (consumedHeight < cntntRect.height) {
				if ((align & PDFPageContent.ALIGN_MIDDLE) == PDFPageContent.ALIGN_MIDDLE) {
					cntntRect.y += (cntntRect.height - consumedHeight) / 2;
				} else if ((align & PDFPageContent.ALIGN_BOTTOM) == PDFPageContent.ALIGN_BOTTOM) {
					cntntRect.y += cntntRect.height - consumedHeight;
				}
			}

			// writes the blocks of text

			writeText(text, cntntRect, font, textFormat,
					MeasurementUnit.POINTS, true);
		}

		appendTerminator(buffer);
		contentStream.write(buffer.toString().getBytes());

		if (contentList == null)
			contentList = new ArrayList();
		ByteBuffer buf = ((ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer())
				.limit(contentStream.size())).slice();
		contentList.add(contentList.size(), new PDFStream(new PDFDict(
				new HashMap()), buf));

		// restores the pageContents
		contentStream = tempStream;
	}

	protected boolean isArraysEqual(double[] first, double[] second) {
		if (first == null || second == null)
			return false;
		if (first.length != second.length)
			return false;
		for (int i = 0; i < first.length; i++) {
			if (first[i] != second[i])
				return false;
		}
		return true;
	}

	PDFRect getCropBox2() {
		double x = pageCropLeft;
		double y = pageCropTop;
		double width = pageWidth - pageCropRight;
		double height = pageHeight - pageCropBottom;

		PDFRect cropRect = new PDFRect(x, y, width, height);
		return cropRect;
	}

	void setMediaBoxInPoints(double llx, double lly, double urx, double ury)
			throws PDFException, InsufficientPermissionsException, IOException {
		setMediaBox(llx, lly, urx, ury, MeasurementUnit.POINTS);
	}

	synchronized void drawImage2(PDFImage image, int placement,
			boolean preserveImage) throws IOException, PDFException,
			InsufficientPermissionsException {

		placeImage(image, placement, preserveImage, true, true);
	}

	/**
	 * draws and fills a rectangle with given co-ordinates
	 * 
	 * @param x
	 *            the initial x co-ordinate
	 * @param y
	 *            the initial y co-ordinate
	 * @param width
	 *            distance from x to the corresponding co-ordinate of opposite
	 *            corner
	 * @param height
	 *            distance from y to the corresponding co-ordinate of opposite
	 *            corner
	 * @param fillRect
	 *            whether the rectangle is filled
	 * @param drawRect
	 *            whether the rectangle is stroked
	 */
	synchronized void fillRect(double x, double y, double width, double height,
			boolean fillRect, boolean drawRect) throws IOException,
			PDFException, InsufficientPermissionsException {

		if (destineDoc != null) {
			try {
				destineDoc.performOperation(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages
						.getString(FileInfo.unscramble(""))
						+ ExceptionMessages.getString(Operation.MODIFY_CONTENTS
								.toString()), e);
			}
		}

		PDFRect rect = new PDFRect(x, y, width, height);

		rect = updatePageSettings(rect);

		if (rect == null) // rect lies outside the page
			return;

		x = CoreUtils.convertToPoints(measurementUnit, rect.x) + negOffsetX;
		y = CoreUtils.convertToPoints(measurementUnit, rect.y);
		width = CoreUtils.convertToPoints(measurementUnit, rect.width);
		height = CoreUtils.convertToPoints(measurementUnit, rect.height);

		y = pageHeight - y - height + negOffsetY;
		StringBuffer buffer = new StringBuffer();

		appendOperator(buffer);
		buffer.append(setPenBrush(fillRect, drawRect));

		// adds a shading pattern name
		if (prevBrush != brush && fillRect
				&& brush.brushPattern != 7)
			setPattern();

		// fills with the brush pattern first if a pattern is used
		if (fillRect && brush.brushPattern != 7) {
			buffer.append(setFillPattern());
			buffer
					.append(NumberFormatter.format(x) + ' '
							+ NumberFormatter.format(y) + ' '
							+ NumberFormatter.format(width) + ' '
							+ NumberFormatter.format(height) + OCRSettings.decryptString(""));
			fillRect = false;
		}

		buffer.append(NumberFormatter.format(x) + ' '
				+ NumberFormatter.format(y) + ' '
				+ NumberFormatter.format(width) + ' '
				+ NumberFormatter.format(height) + FileInfo.unscramble(""));

		if (fillRect && !drawRect)
			buffer.append(OCRSettings.decryptString(""));
		else if (!fillRect && drawRect)
			buffer.append(FileInfo.unscramble(""));
		else if (fillRect && drawRect)
			buffer.append(OCRSettings.decryptString(""));
		else
			buffer.append(FileInfo.unscramble(""));

		appendTerminator(buffer);

		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(buffer.toString().getBytes());
	}
}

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
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FormFieldValue extends BookmarkNode implements Usable, Cloneable {
	int pageIndex;

	protected MeasurementUnit measurementUnit;
	static final int ALIGN_TOP_FLAG = 16;
	static HashMap fontCache;

	boolean embedAllGlyphs;
	static final int ALIGN_LEFT = 1;

	static final boolean ENABLED = true;

	protected ArrayList contentList;
	protected PDFFont font;
	private boolean annotsWritten;
	protected PDFPen pen;
	protected int underlayStreamCount;
	private boolean marginsSaved;

	protected boolean moveCursor;

	protected double negOffsetX, negOffsetY;
	protected double pageLeftMargin; // in points
	protected double pageTopMargin; // in points
	protected double pageRightMargin; // in points
	protected double pageBottomMargin; // in points
	protected double pageWidth; // in points
	protected double pageHeight; // in points
	protected double pageHeaderHeight = 0.0; // in
	// points
	protected double pageFooterHeight = 0.0; // in
	// points
	protected double pagePrevLeftMargin; // in points
	protected double pagePrevTopMargin; // in points
	protected double pagePrevRightMargin; // in points
	protected double pagePrevBottomMargin; // in points
	protected double pagePrevHeaderHeight = 0.0; // in
	// points
	protected double pagePrevFooterHeight = 0.0; // in
	// points
	protected double pageCropLeft; // in points
	protected double pageCropTop; // in points
	protected double pageCropRight; // in points
	protected double pageCropBottom; // in points

	// stream that drawing operations write their content to
	protected PDFByteOutputStream contentStream;

	PDFArray mediaBox;

	protected double cursorPosX; // in points
	protected double cursorPosY; // in points

	protected FormFieldValue() {
		this(612, 792, 0, 0, 0, 0, 0, 0, MeasurementUnit.POINTS);
	}

	private PDFPoint alignmentOffset(double width, double height, int align,
			MeasurementUnit from) {
		double offsetX, offsetY;
		offsetX = CoreUtils.convertToPoints(from, width);
		offsetY = CoreUtils.convertToPoints(from, height);
		boolean left = ((align & 1) == 1);
		boolean middle = ((align & 32) == 32);
		boolean bottom = ((align & 64) == 64);
		boolean top = ((align & 16) == 16);
		boolean center = ((align & 2) == 2);
		boolean right = ((align & 4) == 4);

		// Middle/Left
		if ((left && middle)) {
			offsetX = 0.0;
			offsetY = offsetY / 2;
		} // Bottom/Left
		else if ((left && bottom)) {
			offsetX = 0.0;
			offsetY = 0.0;
		} // Top/Center
		else if ((center && top)) {
			offsetX = offsetX / 2;
		}// Middle/Center
		else if ((center && middle)) {
			offsetX = offsetX / 2;
			offsetY = offsetY / 2;
		}// Bottom/Center
		else if ((center && bottom)) {
			offsetX = offsetX / 2;
			offsetY = 0.0;
		}// Top/Left
		else if ((left && top)) {
			offsetX = 0.0;
		}// Middle/Right
		else if ((right && middle)) {
			offsetY = offsetY / 2;
		}// Bottom/Right
		else if ((right && bottom)) {
			offsetY = 0.0;
		}
		/* Remaining combinations keep the full offsets */
		return new PDFPoint(offsetX, offsetY);
	}

	void drawImageFileAligned(String path, int alignment, boolean allPages,
			double degrees, boolean underlay) throws IOException, PDFException,
			InsufficientPermissionsException {
		PDFImage image = PDFImage.create(path);
		placeImage(image, alignment, allPages, degrees, underlay);
	}

	void drawImageFile(String path, double x, double y, double degree)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (path == null || path.equals("")) { //$NON-NLS-1$
			throw new PDFException(
					ExceptionMessages
							.getString(OutParameters
									.decodeString("")));//$NON-NLS-1$
		}
		PDFImage image = PDFImage.create(path);
		image.setRotation(degree);
		PDFRect rect = new PDFRect(x, y, CoreUtils.convertFromPoints(
				measurementUnit, image.width()), CoreUtils.convertFromPoints(
				measurementUnit, image.height()));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		drawImage(image, rect, null, measurementUnit);
	}

	void drawRect(PDFRect rect) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawRectangle(rect.getX(), rect.getY(), rect.width, rect.height, false,
				true);
	}

	void drawRectAtPoint(PDFPoint point, double width, double height)
			throws IOException, PDFException, InsufficientPermissionsException {
		drawShapeAtPoint(point, width, height, false, true);

	}

	synchronized void setPenWidth(double width) {
		if (pen == null)
			pen = new PDFPen();
		pen.width = width;
	}

	synchronized void setPenJoinStyle(int joinStyle) {
		if (pen == null)
			pen = new PDFPen();
		pen.joinStyle = joinStyle;
	}

	protected double[] readRegionBox(PDFArray box) {
		if (box == null) {
			return new double[] { 0, 0, 612, 792 };
		}
		double[] resultArray = new double[4];
		List boxList = box.getList();
		if (boxList.size() >= 4) {
			for (int index = 0; index < 4; index++) {
				PDFObject obj = (PDFObject) boxList.get(index);
				if (obj instanceof PDFNumber) {
					resultArray[index] = ((PDFNumber) obj).getVal();
				}
			}
		}
		return resultArray;
	}

	private PDFObject getInheritedValue(BookmarkNode node, PDFName key)
			throws IOException, PDFException {
		PDFObject obj = null;
		if (node != null) {
			obj = originDoc.reader.resolve(node.dict.getValue(key));
			if (obj == null) {
				obj = getInheritedValue(node.parent, key);
			}
		}
		return obj;
	}

	void drawShapeAtPoint(PDFPoint point, double width, double height,
			boolean pen, boolean brush) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawRectangle(point.x, point.y, width, height, pen, brush);
	}

	void drawCircleAtPoint(PDFPoint point, double radius, boolean pen,
			boolean brush) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawEllipse(point.x - radius, point.y - radius, point.x + radius,
				point.y + radius, pen, brush);
	}

	static void registerFontObjects(PDFStdDocument pdfDoc, Map parentDict,
			PDFObject key, PDFFont font) throws IOException, PDFException {
		HashMap dictMap = new HashMap();
		dictMap.put(new PDFName("Type"), new PDFName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
		font.getData(dictMap);
		PDFDict fontDescriptorDict = null;
		PDFStream fontFileStream = null;
		PDFName attrName = null;
		switch (font.getType()) {
		case 1: {
			attrName = new PDFName("FontDescriptor"); //$NON-NLS-1$
			if (dictMap.containsKey(attrName)) {
				fontDescriptorDict = (PDFDict) dictMap.get(attrName);
				fontDescriptorDict
						.setObjectNumber(pdfDoc.objectRun++);
			}
			attrName = new PDFName(
					"Rubicon_Embedded"); //$NON-NLS-1$
			if (dictMap.containsKey(attrName)) {
				fontFileStream = (PDFStream) dictMap.get(attrName);
				fontFileStream
						.setObjectNumber(pdfDoc.objectRun++);
				fontDescriptorDict
						.getMap()
						.put(new PDFName("FontFile"), new PDFIndirectReference(fontFileStream.objNumber, 0)); //$NON-NLS-1$
			}
			break;
		}
		case 2: {
			attrName = new PDFName("FontDescriptor"); //$NON-NLS-1$
			if (dictMap.containsKey(attrName)) {
				fontDescriptorDict = (PDFDict) dictMap.get(attrName);
				fontDescriptorDict.setObjectNumber(pdfDoc.objectRun++);
			}
			attrName = new PDFName(
					"Rubicon_Embedded"); //$NON-NLS-1$
			if (dictMap.containsKey(attrName)) {
				fontFileStream = (PDFStream) dictMap.get(attrName);
				fontFileStream
						.setObjectNumber(pdfDoc.objectRun++);
				fontDescriptorDict
						.getMap()
						.put(new PDFName("FontFile2"), new PDFIndirectReference(fontFileStream.objNumber, 0)); //$NON-NLS-1$
			}
			break;
		}
		case 4: {
			attrName = new PDFName("DescendantFonts"); //$NON-NLS-1$
			PDFDict descendantDict = null;
			if (dictMap.containsKey(attrName)) {
				descendantDict = (PDFDict) dictMap.get(attrName);
				descendantDict.setObjectNumber(pdfDoc.objectRun++);
				Map descendantsMap = descendantDict.map;
				attrName = new PDFName("FontDescriptor"); //$NON-NLS-1$
				if (descendantsMap.containsKey(attrName)) {
					fontDescriptorDict = (PDFDict) descendantsMap
							.get(attrName);
					fontDescriptorDict
							.setObjectNumber(pdfDoc.objectRun++);
				}
				attrName = new PDFName(
						"Rubicon_Embedded"); //$NON-NLS-1$
				if (descendantsMap.containsKey(attrName)) {
					fontFileStream = (PDFStream) descendantsMap
							.get(attrName);
					fontFileStream
							.setObjectNumber(pdfDoc.objectRun++);
					fontDescriptorDict
							.getMap()
							.put(new PDFName("FontFile2"), new PDFIndirectReference(fontFileStream.objNumber, 0)); //$NON-NLS-1$
				}
			}
			attrName = new PDFName("ToUnicode"); //$NON-NLS-1$
			if (dictMap.containsKey(attrName)) {
				PDFStream unicodeStream = (PDFStream) dictMap.get(attrName);
				unicodeStream.setObjectNumber(pdfDoc.objectRun++);
			}
		}
		}
		dictMap.put(new PDFName("Name"), new PDFName( //$NON-NLS-1$
				((PDFName) key).getString()));
		PDFDict fontDict = new PDFDict(dictMap);
		fontDict.setObjectNumber(pdfDoc.objectRun++);
		pdfDoc.addFont(((PDFName) key).getString(), fontDict);
		int objNumber = fontDict.getObjectNumber();
		PDFIndirectReference ref = new PDFIndirectReference(objNumber, 0);
		parentDict.put(key, ref);
		if (pdfDoc.baseFontNamesMap == null) {
			pdfDoc.baseFontNamesMap = new HashMap();
		}
		pdfDoc.baseFontNamesMap.put(font, ref);
	}

	synchronized void placeImage(PDFImage image, int align,
			boolean isUnderLay, double degrees, boolean underlay)
			throws IOException, PDFException, InsufficientPermissionsException {

		if (isUnderLay) {
			if (image == null) {
				return;
			}

			if (underlay) {
				underlayStreamCount += 1;
			}
			// convert to points
			double imageWidth = 0, imageHeight = 0;
			imageWidth = image.scaledWidth <= 0.0f ? image.width : CoreUtils
					.convertToPoints(measurementUnit, image.scaledWidth);
			imageHeight = image.scaledHeight <= 0.0f ? image.height : CoreUtils
					.convertToPoints(measurementUnit, image.scaledHeight);

			double posx = 0.0;
			double posy = 0.0;
			int horz = (align & 15);
			int vert = (align & 240);
			// Calculate the blank space available the Horizontal margins
			switch (horz) {
			case FormFieldValue.ALIGN_LEFT:
				posx += pageCropLeft + pageLeftMargin;
				break;
			case 2: // horizontal center
				double horzTotalAvailSpace = pageWidth - pageCropLeft
						- pageCropRight - pageLeftMargin - pageRightMargin;
				posx = (horzTotalAvailSpace - imageWidth) / 2 + pageCropLeft
						+ pageLeftMargin;
				break;
			case 4: // right
				posx += pageWidth - pageCropRight - pageRightMargin - imageWidth;
				break;
			default:
				throw new PDFException(
						ExceptionMessages
								.getString(OutParameters
										.decodeString("")));
			}
			// Calculate the blank space available along the Vertical margins
			switch (vert) {
			case FormFieldValue.ALIGN_TOP_FLAG:
				posy += pageCropTop + pageTopMargin;
				break;
			case 32:
				double vertTotalAvailSpace = pageHeight - pageCropTop
						- pageCropBottom - pageTopMargin - pageBottomMargin;
				posy = (vertTotalAvailSpace - imageHeight) / 2 + pageCropTop
						+ pageTopMargin;
				break;
			case 64:
				posy += pageHeight - pageCropBottom - pageBottomMargin
						- imageHeight;
				break;
			default:
				throw new PDFException(
						ExceptionMessages
								.getString(OLESSRootPackagePart
										.decodeString("")));
			}

			posx = CoreUtils.convertFromPoints(measurementUnit, posx);
			posy = CoreUtils.convertFromPoints(measurementUnit, posy);
			PDFByteOutputStream temp = contentStream;
			contentStream = null;

			image.setRotation(degrees);
			double width = image.scaledWidth <= 0.0f ? CoreUtils
					.convertFromPoints(measurementUnit, image.width)
					: image.scaledWidth;
			double height = image.scaledHeight <= 0.0f ? CoreUtils
					.convertFromPoints(measurementUnit, image.height)
					: image.scaledHeight;
			drawImage(image, new PDFRect(posx, posy, width, height), null,
					measurementUnit);
			if (contentList == null) {
				contentList = new ArrayList();
			}

			ByteBuffer buffer = (ByteBuffer) ByteBuffer.wrap(
					contentStream.getBuffer()).limit(contentStream.size());
			buffer = buffer.slice();
			contentList.add(underlay ? 0 : contentList.size(), new PDFStream(
					new PDFDict(new HashMap()), buffer));
			contentStream = temp;
		} else {
			drawImageWithRotation(image, align, degrees, underlay);
		}
	}

	synchronized void drawRotatedArc(PDFRect rect, double startAngle,
			double arcAngle) throws IOException, PDFException,
			InsufficientPermissionsException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages
								.getString(OutParameters
										.decodeString(""))
								+ ExceptionMessages
										.getString(Operation.MODIFY_CONTENTS
												.toString()), e);
			}
		}
		// The code expects +ve angle for clockwise rotation
		startAngle = -startAngle;
		double beginAngle = startAngle;
		double tempAngle = arcAngle;

		rect = updatePageSettings(rect);
		if (rect == null)
			return;

		// Nothing is drawn when the rectangle starts beyond the page margins
		if ((CoreUtils.convertToPoints(measurementUnit, rect.x) + pageLeftMargin) > (pageWidth - pageRightMargin)
				|| (CoreUtils.convertToPoints(measurementUnit, rect.y)
						+ pageTopMargin + pageHeaderHeight) > (pageHeight - pageBottomMargin)) {
			return;
		}

		// Absolute x & y
		rect.x += CoreUtils.convertToPoints(measurementUnit, pageLeftMargin);
		rect.y += CoreUtils.convertToPoints(measurementUnit, pageTopMargin
				+ pageHeaderHeight);

		// Convert to point units
		rect.x = CoreUtils.convertToPoints(measurementUnit, rect.x) + negOffsetX;
		rect.y = CoreUtils.convertToPoints(measurementUnit, rect.y);

		// Convert from a top-left to a bottom-left origin
		rect.y = (pageHeight - rect.y) + negOffsetY;

		// Get rectangle width and height
		rect.width = CoreUtils.convertToPoints(measurementUnit, rect.width);
		rect.height = CoreUtils.convertToPoints(measurementUnit, rect.height);

		// Centre of the rectangle, used to find the start point of the arc
		double originPointX = (rect.x + rect.width / 2);
		double originPointY = (rect.y - rect.height / 2);
		double aHalf = rect.width / 2;
		double bHalf = rect.height / 2;

		beginAngle += 180;
		tempAngle += 180;

		double beginAngleInRadians = (Math.PI * beginAngle) / 180.0;

		double sin, cos;

		sin = Math.sin(beginAngleInRadians);
		cos = Math.cos(beginAngleInRadians);
		double startPointX = originPointX - (aHalf * cos);
		double startPointY = originPointY - (bHalf * sin);
		StringBuffer tempBuff = new StringBuffer();

		appendSeparator(tempBuff);

		// Draw pen and brush attributes
		tempBuff.append(setPenBrush(false, true));

		// Draw Arc
		tempBuff.append(OLESSRootPackagePart.decodeString("")//$NON-NLS-1$
				+ PDFWriter.formatNumber(startPointX) + OutParameters.decodeString("") + PDFWriter.formatNumber(startPointY)//$NON-NLS-1$
				+ OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$

		double initStartAngle = startAngle;
		while (arcAngle > 90) {
			tempBuff.append(drawShortArc(rect.x, rect.y, rect.width,
					rect.height, initStartAngle, initStartAngle - 90));
			arcAngle -= 90;
			initStartAngle -= 90;
		}

		if (arcAngle != 0)
			tempBuff.append(drawShortArc(rect.x, rect.y, rect.width,
					rect.height, initStartAngle, initStartAngle - arcAngle));

		tempBuff.append(OutParameters.decodeString(""));//$NON-NLS-1$
		appendNewline(tempBuff);

		if (contentStream == null) {
			contentStream = new PDFByteOutputStream();
		}

		contentStream.write(tempBuff.toString().getBytes());
	}

	void drawRotatedImage(PDFImage image, PDFPoint point, double width,
			double height, double rotation) throws IOException, PDFException,
			InsufficientPermissionsException {
		if (image == null) {
			throw new PDFException(
					ExceptionMessages
							.getString(OLESSRootPackagePart
									.decodeString("")));
		}
		image.store();
		image.setRotation(rotation);
		PDFRect rect = new PDFRect(point.x, point.y, width, height);
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	void drawImageInBox(PDFImage image, PDFPoint point, double width,
			double height) throws IOException, PDFException,
			InsufficientPermissionsException {
		if (image == null) {
			throw new PDFException(
					ExceptionMessages
							.getString(OLESSRootPackagePart
									.decodeString("")));
		}
		PDFRect rect = new PDFRect(point.x, point.y, width, height);
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		image.store();
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	synchronized void resetMargins() {
		if (!marginsSaved)
			return;
		pagePrevLeftMargin = pageLeftMargin;
		pagePrevTopMargin = pageTopMargin;
		pagePrevRightMargin = pageRightMargin;
		pagePrevBottomMargin = pageBottomMargin;
		pagePrevHeaderHeight = pageHeaderHeight;
		pagePrevFooterHeight = pageFooterHeight;

		pageLeftMargin = 0.0;
		pageTopMargin = 0.0;
		pageRightMargin = 0.0;
		pageBottomMargin = 0.0;
		pageHeaderHeight = 0.0;
		pageFooterHeight = 0.0;
		marginsSaved = false;
	}

	void writeTextAtCursorWrapped(String text, boolean wrap)
			throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect rect = new PDFRect(
				0,
				cursorPosY,
				CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils
						.convertFromPoints(
								measurementUnit,
								pageHeight
										- CoreUtils.convertToPoints(
												measurementUnit, cursorPosY)));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setWrap(wrap);
		format.setFirstLinePosition(CoreUtils.convertFromPoints(
				measurementUnit, cursorPosX));
		PDFFont cursorFont = font;
		if (cursorFont == null)
			cursorFont = font = PDFFont.create("Arial", //$NON-NLS-1$
					10, 0);
		moveCursor = true;
		writeText(text, rect, cursorFont, format, measurementUnit, true);
		moveCursor = false;
	}

	void writeTextAtPoint(String text, PDFPoint point, boolean wrap)
			throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect rect = new PDFRect(
				0,
				point.y,
				CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils.convertFromPoints(measurementUnit, pageHeight
						- CoreUtils.convertToPoints(measurementUnit, point.y)));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setWrap(wrap);
		format.setFirstLinePosition(point.x);
		PDFFont cursorFont = font;
		if (cursorFont == null)
			cursorFont = font = PDFFont.create("Arial", //$NON-NLS-1$
					10, 0);
		writeText(text, rect, cursorFont, format, measurementUnit, true);
	}

	void writeTextFontAtPoint(String text, PDFFont font, int alignment,
			PDFPoint point) throws IOException, PDFException,
			InsufficientPermissionsException {
		PDFRect rect = new PDFRect(
				0,
				point.y,
				CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils.convertFromPoints(measurementUnit, pageHeight
						- CoreUtils.convertToPoints(measurementUnit, point.y)));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setFirstLinePosition(point.x);
		format.setAlignment(alignment);
		writeText(text, rect, font, format, measurementUnit, true);
	}

	void writeTextAligned(String text, PDFFont font, int alignment)
			throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect rect = new PDFRect(
				0,
				cursorPosY,
				CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils
						.convertFromPoints(
								measurementUnit,
								pageHeight
										- CoreUtils.convertToPoints(
												measurementUnit, cursorPosY)));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setAlignment(alignment);
		format.setFirstLinePosition(CoreUtils.convertFromPoints(
				measurementUnit, cursorPosX));
		moveCursor = true;
		writeText(text, rect, font, format, measurementUnit, true);
		moveCursor = false;
	}

	void writeTextAtPointAligned(String text, PDFPoint point, int alignment,
			boolean wrap) throws IOException, PDFException,
			InsufficientPermissionsException {
		PDFRect rect = new PDFRect(
				0,
				point.y,
				CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils.convertFromPoints(measurementUnit, pageHeight
						- CoreUtils.convertToPoints(measurementUnit, point.y)));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setWrap(wrap);
		format.setFirstLinePosition(point.x);
		format.setAlignment(alignment);
		PDFFont cursorFont = font;
		if (cursorFont == null)
			cursorFont = font = PDFFont.create("Arial", //$NON-NLS-1$
					10, 0);
		writeText(text, rect, cursorFont, format, measurementUnit, true);
	}

	PDFPoint toPointUnits(PDFPoint aPoint) {
		return toPageCoordinates(aPoint, measurementUnit);
	}

	void drawCircle(double x, double y, double radius, boolean pen,
			boolean brush) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawEllipse(x - radius, y - radius, x + radius, y + radius, pen, brush);
	}

	void drawBoxInPoints(double left, double top, double right, double bottom)
			throws PDFException, InsufficientPermissionsException, IOException {
		setMediaBox(left, top, right, bottom, MeasurementUnit.POINTS);
	}
}

package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

// Page content: drawing, text and font-dictionary helpers.
class PDFPageContent extends PDFPageBase implements Usable, Cloneable {

	protected PDFByteOutputStream contentStream;
	protected double negOffsetX;
	protected double negOffsetY;
	protected double cursorPosX;
	protected double cursorPosY;
	protected MeasurementUnit measurementUnit;
	protected double pageCropBottom;
	protected double pageWidth;
	protected double pageHeight;
	protected PDFPen pen;
	protected PDFFont font;
	protected double currentX, currentY;
	protected boolean moveCursor;
	int pageNumber;
	private boolean autoEnabled = true;
	private boolean wrapEnabled, clipEnabled;
	static final int OPTION_16 = 16;
	static final int OPTION_1 = 1;
	static final boolean DEBUG = false;

	static Hashtable sharedTable;

	private void applyFontDictionary(PDFDict fontDict, PDFFont newFont, int page) throws PDFException, IOException {
		if (page == 0) {
			if (fontDict.entries.get(new PDFName("FirstChar")) != null) {
				int firstChar = ((PDFNumber) fontDict.entries.get(new PDFName("FirstChar"))).getInt();
				int fontChar = newFont.getFirstChar();
				if (firstChar < fontChar) {
					fontChar = firstChar;
				}
				newFont.setFirstChar(fontChar);
			}
			if (fontDict.entries.get(new PDFName("LastChar")) != null) {
				int lastChar = ((PDFNumber) fontDict.entries.get(new PDFName("LastChar"))).getInt();
				int fontChar = newFont.getLastChar();
				if (lastChar > fontChar) {
					fontChar = lastChar;
				}
				newFont.setLastChar(fontChar);
			}
			PDFArray widths = (PDFArray) fontDict.entries.get(new PDFName("Widths"));
			if (widths != null) {
				int[] fontWidths = new int[widths.getList().size()];
				for (int i = 0; i < widths.getList().size(); i++) {
					fontWidths[i] = ((PDFNumber) widths.getList().get(i)).getInt();
				}
				newFont.updateGlyphList();
			}
		} else if (page == 1) {
			PDFObject mstream = (PDFObject) fontDict.entries.get(new PDFName("ToUnicode"));
			PDFStream toUnicodeStream = null;
			if (mstream != null) {
				while (mstream instanceof PDFIndirectReference) {
					mstream = originDoc.reader.resolve(mstream);
				}
				if (mstream != null && mstream instanceof PDFStream) {
					toUnicodeStream = (PDFStream) mstream;
				}
				if (toUnicodeStream != null && toUnicodeStream.streamDict.entries.containsKey(new PDFName("Filter"))) {
					PDFFilter.decompress(toUnicodeStream);
				}
			}
			PDFObject obj = (PDFObject) fontDict.entries.get(new PDFName("DescendantFonts"));
			PDFDict descendantFontDict = null;
			if (obj != null && obj instanceof PDFArray) {
				PDFArray descendantFontsList = (PDFArray) obj;
				for (int i = 0; i < descendantFontsList.getList().size(); i++) {
					PDFObject descendantFont = (PDFObject) descendantFontsList.getList().get(i);
					while (descendantFont instanceof PDFIndirectReference) {
						descendantFont = originDoc.reader.resolve(descendantFont);
					}
					if (descendantFont != null && descendantFont instanceof PDFDict) {
						descendantFontDict = (PDFDict) descendantFont;
					}
				}
			}
			if (toUnicodeStream != null && descendantFontDict != null) {
				newFont.updateGlyphList(toUnicodeStream, descendantFontDict);
			}
		}
	}

	double getPageCropBottom() {
		return pageCropBottom;
	}

	void drawImageAt(PDFImage image, double x, double y, double angle) throws IOException, PDFException, InsufficientPermissionsException {
		if (image == null) {
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
		}
		image.store();
		image.setRotation(angle);
		double width = image.scaledWidth >= 0 ? image.getWidth() : CoreUtils.convertFromPoints(measurementUnit, image.width());
		double height = image.scaledHeight >= 0 ? image.getHeight() : CoreUtils.convertFromPoints(measurementUnit, image.height());
		PDFRect imageBounds = new PDFRect(x, y, width, height);
		imageBounds = updatePageSettings(imageBounds);
		if (imageBounds == null) {
			return;
		}
		drawImage(image, imageBounds, null, measurementUnit);
		image.reStore();
	}

	void writeRotatedText(String str, PDFFont fontA, PDFRect drawArea, double angle, double offset) throws IOException,
		PDFException, InsufficientPermissionsException {
		drawArea = updatePageSettings(drawArea);
		if (drawArea == null) {
			return;
		}
		TextFormat textFormat = (TextFormat) getTextFormat().clone();
		textFormat.setAngle(angle);
		textFormat.setFirstLinePosition(offset);
		writeText(str, drawArea, fontA, textFormat, measurementUnit, true);
	}

	void drawEllipse(double px1, double py1, double px2, double py2, double fromAngle, double sweepAngle, boolean stroke, boolean fill)
		throws IOException, PDFException, InsufficientPermissionsException {
		if (destineDoc != null) {
			try {
				destineDoc.performOperation(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException ex) {
				throw new InsufficientPermissionsException(
					ExceptionMessages.getString(OCRSettings.decryptString("")) +
					ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex);
			}
		}
		double x, y, width, height;
		PDFRect afterCropRectangle = updatePageSettings(new PDFRect(px1, py1, px2, py2));
		if (afterCropRectangle == null) {
			return;
		}
		px1 = afterCropRectangle.x;
		py1 = afterCropRectangle.y;
		px2 = afterCropRectangle.width;
		py2 = afterCropRectangle.height;
		StringBuffer builder = new StringBuffer();
		x = px1;
		y = py1;
		width = px2;
		height = py2;
		double ellipseCenterX = x + width / 2;
		double ellipseCenterY = y + height / 2;
		double semiMajorAxis = width / 2;
		double semiMinorAxis = height / 2;
		appendOperator(builder);
		builder.append(setPenBrush(stroke, fill));
		double xs = fromAngle + 180.0;
		xs = -xs;
		fromAngle = -fromAngle;
		double delta = sweepAngle;
		ellipseCenterX -= semiMajorAxis * Math.cos((360 - xs) * (Math.PI / 180));
		ellipseCenterY -= semiMinorAxis * Math.sin((360 - xs) * (Math.PI / 180));
		ellipseCenterX = CoreUtils.convertToPoints(measurementUnit, ellipseCenterX) + negOffsetX;
		ellipseCenterY = CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - ellipseCenterY)
			+ negOffsetY;
		builder.append(' ' + NumberFormatter.format(ellipseCenterX) + ' ' + NumberFormatter.format(ellipseCenterY));
		builder.append(FileInfo.unscramble(""));
		double s = fromAngle;
		// Arcs are emitted in segments of at most 90 degrees
		while (delta > 90.0) {
			builder.append(drawShortArc(CoreUtils.convertToPoints(measurementUnit, x) + negOffsetX,
				CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - y) + this.negOffsetY,
				CoreUtils.convertToPoints(measurementUnit, width), CoreUtils.convertToPoints(measurementUnit, height), s, s - 90.0));
			delta -= 90.0;
			s -= 90.0;
		}
		if (delta != 0.0) {
			builder.append(drawShortArc(CoreUtils.convertToPoints(measurementUnit, x) + negOffsetX,
				CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - y) + this.negOffsetY,
				CoreUtils.convertToPoints(measurementUnit, width), CoreUtils.convertToPoints(measurementUnit, height), s, s - delta));
		}
		ellipseCenterX = x + width / 2;
		ellipseCenterX = CoreUtils.convertToPoints(measurementUnit, ellipseCenterX) + this.negOffsetX;
		ellipseCenterY = CoreUtils.convertToPoints(measurementUnit,
			CoreUtils.convertFromPoints(measurementUnit, pageHeight) - (y + height / 2)) + this.negOffsetY;
		builder.append(' ' + NumberFormatter.format(ellipseCenterX));
		builder.append(' ' + NumberFormatter.format(ellipseCenterY));
		builder.append(OCRSettings.decryptString(""));
		if ((stroke) && (!fill)) {
			builder.append(FileInfo.unscramble(""));
		} else if ((!stroke) && (fill)) {
			builder.append(OCRSettings.decryptString(""));
		} else if ((stroke) && (fill)) {
			builder.append(FileInfo.unscramble(""));
		}
		builder.append(' ');
		appendTerminator(builder);
		if (contentStream == null) {
			contentStream = new PDFByteOutputStream();
		}
		contentStream.write(builder.toString().getBytes());
	}

	void drawCircle(double xc, double yc, double r, boolean outline, boolean fill) throws IOException, PDFException,
		InsufficientPermissionsException {
		drawOval(xc - r, yc - r, xc + r, yc + r, outline, fill);
	}

	synchronized void setDashPhase(double dashPhase) {
		if (pen == null) {
			pen = new PDFPen();
		}
		pen.dashPhase = dashPhase;
	}

	void writeTextAtCursor(String str, PDFFont fontA, int justification, boolean autoWrap) throws IOException,
		PDFException, InsufficientPermissionsException {
		PDFRect drawArea = new PDFRect(0, cursorPosY, CoreUtils.convertFromPoints(measurementUnit, pageWidth),
			CoreUtils.convertFromPoints(measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));
		drawArea = updatePageSettings(drawArea);
		if (drawArea == null) {
			return;
		}
		TextFormat textFormat = (TextFormat) getTextFormat().clone();
		textFormat.setWrap(autoWrap);
		textFormat.setAlignment(justification);
		textFormat.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));
		moveCursor = true;
		writeText(str, drawArea, fontA, textFormat, measurementUnit, true);
		moveCursor = false;
	}

	PDFRect getMediaBox() {
		if (dict == null) {
			return null;
		}
		PDFObject mediaObj = dict.getValue(new PDFName("MediaBox"));
		if (mediaObj != null) {
			PDFArray mediaBox = (PDFArray) mediaObj;
			double[] mediaBoxRegion;
			mediaBoxRegion = readRegionBox(mediaBox);
			if ((mediaBoxRegion != null) && (mediaBoxRegion.length == 4)) {
				PDFRect mediaRect = new PDFRect(mediaBoxRegion[0], mediaBoxRegion[1], mediaBoxRegion[2], mediaBoxRegion[3]);
				return mediaRect;
			}
		}
		return null;
	}

	void writeTextAtPoint(String str, PDFPoint startPoint, int justification, boolean autoWrap) throws IOException,
		PDFException, InsufficientPermissionsException {

		PDFRect drawArea = new PDFRect(0, startPoint.y, CoreUtils.convertFromPoints(measurementUnit, pageWidth),
			CoreUtils.convertFromPoints(measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, startPoint.y)));
		drawArea = updatePageSettings(drawArea);
		if (drawArea == null) {
			return;
		}
		TextFormat textFormat = (TextFormat) getTextFormat().clone();
		textFormat.setWrap(autoWrap);
		textFormat.setFirstLinePosition(startPoint.x);
		textFormat.setAlignment(justification);
		PDFFont deviceFont = font;
		if (deviceFont == null) {
			font = PDFFont.create("Arial", 10, 0);
			deviceFont = font;
		}
		writeText(str, drawArea, deviceFont, textFormat, measurementUnit, true);
	}

	void setCropBottom(double cropArea) throws PDFException, InsufficientPermissionsException, IOException {
		this.pageCropBottom = cropArea;
		List c = getCropBox();
		dict.getMap().put(new PDFName("CropBox"), new PDFArray(c));
		updateCropBox();
	}

	synchronized void drawBezier(double startX, double startY, double cX1, double cY1, double cX2, double cY2, double endX, double endY,
		boolean stroke, boolean fill) throws IOException, PDFException, InsufficientPermissionsException {
		PDFPoint mappedStart = new PDFPoint(startX, startY);
		mappedStart = updatePageSettings(mappedStart);
		startX = CoreUtils.convertToPoints(measurementUnit, (float) mappedStart.x) + negOffsetX;
		startY = CoreUtils.convertToPoints(measurementUnit, (float) mappedStart.y);
		StringBuffer content = new StringBuffer();
		appendOperator(content);
		content.append(setPenBrush(stroke, fill));
		content.append(NumberFormatter.format(startX) + ' ' + NumberFormatter.format(pageHeight - startY + negOffsetY));
		content.append(OCRSettings.decryptString(""));
		content.append(drawInternalBezier(cX1, cY1, cX2, cY2, endX, endY));
		if ((stroke) && (!fill)) {
			content.append(FileInfo.unscramble(""));
		} else if (!(stroke) && (fill)) {
			content.append(OCRSettings.decryptString(""));
		} else if ((stroke) && (fill)) {
			content.append(FileInfo.unscramble(""));
		}
		appendTerminator(content);
		if (contentStream == null) {
			contentStream = new PDFByteOutputStream();
		}
		contentStream.write(content.toString().getBytes());
		currentX = endX;
		currentY = endY;
	}
}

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

class PDFPageContent extends PDFPageBase
	implements Usable, Cloneable {

	protected double pageHeight;
	protected double pageWidth;
	protected double pageCropRight;
	protected double pageCropLeft;
	protected double pageCropTop;
	protected double pageCropBottom;
	protected int rotation;
	HashMap resourceMap = new HashMap();
	protected MeasurementUnit measurementUnit;
	protected double readPageHeight;

	protected double pageTopMargin;  //in points
	protected double pageLeftMargin;
	protected double pageRightMargin;
	protected double pageBottomMargin;
	protected double pageHeaderHeight;
	protected double pageFooterHeight;
	protected double cropBoxWidth;
	protected double cropBoxHeight;

	protected double cursorPosY;  //current location of cursor x,y
	protected double cursorPosX;
	private double carriedWidth = 0;

	private boolean clipEnabled = false;
	private boolean wrapEnabled = false;
	private boolean closeActionsAdded = false;

	protected int underlayStreamCount;
	private PDFStream overlayStream;

	protected PDFTextParagraphFormat tf;

	private boolean autoEnabled = true;
	int pageNumber;

	static HashMap fontMap;
	static final int ALIGN_CENTER = 2;
	static final int ALIGN_LEFT2 = 1;
	static final int ALIGN_MIDDLE = 32;
	protected static final PDFName PAGE;

	protected ArrayList contentList;
	protected ArrayList importedAnnotList;
	protected ArrayList annotList;
	protected PDFByteOutputStream contentStream;
	protected PDFDict fontDict;
	protected PDFDict fontIndRefDict;
	protected PDFDict xObjDict;
	protected PDFDict xObjIndRefDict;
	protected PDFDict actionDict;
	protected List openActionList;
	protected List closeActionList;
	protected HashMap rGraphicStates;
	protected HashMap transparentObjs;

	protected boolean moveCursor;  //set while text is written at the cursor position

	static Hashtable sharedTable;

	protected PDFBrush brush;
	protected PDFPen pen;
	protected PDFFont font;
	protected boolean isLastItemShape;
	protected ArrayList textParamList;

	protected StringBuffer setFillPattern()
		throws IOException {
		if (brush.brushPattern == 7)
			return new StringBuffer("");
		StringBuffer buffer = new StringBuffer();
		buffer.append(FileInfo.unscramble(""));
		buffer.append(
			getColorsAndColorSpace(brush.fillColor, false, false));
		switch (brush.brushPattern) {
			case 1:
				buffer.append(OCRSettings.decryptString(""));
				break;

			case 2:
				buffer.append(FileInfo.unscramble(""));
				break;

			case 3:
				buffer.append(OCRSettings.decryptString(""));
				break;

			case 4:
				buffer.append(FileInfo.unscramble(""));
				break;

			case 5:
				buffer.append(OCRSettings.decryptString(""));
				break;

			case 6:
				buffer.append(FileInfo.unscramble(""));
				break;
		}

		buffer.append(OCRSettings.decryptString(""));
		return buffer;
	}

	void writeAlignedText(String str, PDFFont font, PDFRect region, int align)
		throws IOException, PDFException, InsufficientPermissionsException {
		region = updatePageSettings(region);
		if (region == null)
			return;
		PDFTextParagraphFormat format = (PDFTextParagraphFormat)getTextFormat().clone();

		format.setAlignment(align);
		writeText(str, region, font, format, measurementUnit, true);
	}

	void drawRect(PDFPoint tLeft , PDFPoint bRight)
		throws IOException, PDFException, InsufficientPermissionsException {
		drawLine(tLeft.getX(), tLeft.getY(), bRight.getX(), bRight.getY());
	}

	void setCropLeft(double cropLeft)
		throws PDFException, InsufficientPermissionsException, IOException {
		pageCropLeft = cropLeft;
		List cropBox = this.getCropBox();
		dict.getMap().put(new PDFName(""), new PDFArray(cropBox));
		updateCropBox();
	}

	PDFRect getCropBox(MeasurementUnit unit) {
		if (dict == null)
			return null;
		PDFObject cropObj = dict.getValue(new PDFName(""));
		if (cropObj != null) {
			PDFArray cropArray = (PDFArray)cropObj;
			double coords[] = readRegionBox(cropArray);
			if (coords != null && coords.length == 4) {
				return new PDFRect(
					CoreUtils.convertFromPoints(unit, coords[0]),
					CoreUtils.convertFromPoints(unit, coords[1]),
					CoreUtils.convertFromPoints(unit, coords[2]),
					CoreUtils.convertFromPoints(unit, coords[3])
					);
			}
		}
		return null;
	}

	void writeTextAtCursor(String str, int align)
		throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect region = new PDFRect(0.0, cursorPosY,
			CoreUtils.convertFromPoints(measurementUnit, pageWidth),
			CoreUtils.convertFromPoints(measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));
		region = updatePageSettings(region);
		if (region == null)
			return;
		PDFTextParagraphFormat format = (PDFTextParagraphFormat)getTextFormat().clone();
		format.setAlignment(align);
		format.setFirstLinePosition(
			CoreUtils.convertFromPoints(measurementUnit, cursorPosX));
		PDFFont textFont = font;
		if (textFont == null) {
			font = PDFFont.create("", 10, 0);
			textFont = font;
		}
		moveCursor = true;
		writeText(str, region, textFont, format, measurementUnit, true);
		moveCursor = false;
	}

	void writeTextAt(String str, PDFFont font, double x, double y, boolean wrap)
		throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect region = new PDFRect(0.0, y,
			CoreUtils.convertFromPoints(measurementUnit, pageWidth),
			CoreUtils.convertFromPoints(measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, y)));
		region = updatePageSettings(region);
		if (region == null)
			return;
		PDFTextParagraphFormat format = (PDFTextParagraphFormat)getTextFormat().clone();
		format.setWrap(wrap);
		format.setFirstLinePosition(x);
		writeText(str, region, font, format, measurementUnit, true);
	}

	void writeAlignedTextAt(String str, PDFFont font, int align, PDFPoint point)
		throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect region = new PDFRect(0.0, point.y,
			CoreUtils.convertFromPoints(measurementUnit, pageWidth),
			CoreUtils.convertFromPoints(measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, point.y)));
		region = updatePageSettings(region);
		if (region == null)
			return;
		PDFTextParagraphFormat format = (PDFTextParagraphFormat)getTextFormat().clone();
		format.setFirstLinePosition(point.x);
		format.setAlignment(align);
		writeText(str, region, font, format, measurementUnit, true);
	}

	private String generateStateName(AlphaState alpha) {
		String stateName = FileInfo.unscramble("") +
			transparentObjs.size();
		if (rGraphicStates != null) {
			//ensure that the name is unique
			while (rGraphicStates.containsKey(new PDFName(stateName)))
				stateName += transparentObjs.size();
		}
		return stateName;
	}

	private void appendTerminator(StringBuffer buffer) {
		buffer.append(
			OCRSettings.decryptString(""));
	}

	void linkCloseActions(PDFStdDocument destineDoc) {
		PDFDict action = null;
		if (closeActionList == null)
			return;
		resourceMap.remove(new PDFName(""));
		int actionCount = closeActionList.size();
		for (int count = actionCount - 1; count >= 0; count--) {
			action = (PDFDict)closeActionList.get(count);
			if (count != actionCount - 1)
				action.getMap().put(new PDFName(""),
					new PDFIndirectReference(destineDoc.objectRun - 1, 0));
			action.setObjectNumber(destineDoc.objectRun++);  //generate object numbers
		}

		actionDict.getMap().put(new PDFName(""),
			new PDFIndirectReference(destineDoc.objectRun - 1, 0));
	}

	void drawImageInRect(String imageSrc, PDFRect imgRegion)
		throws IOException, PDFException, InsufficientPermissionsException {
		if (imageSrc == null || imageSrc.equals(""))
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		if (imgRegion == null)
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));

		PDFImage image = PDFImage.create(imageSrc);
		imgRegion = updatePageSettings(imgRegion);
		if (imgRegion == null)
			return;
		drawImage(image, imgRegion, null, measurementUnit);
	}

	void updateImportedAnnots(PDFStdDocument destineDoc)
		throws IOException, PDFException {
		int count = importedAnnotList.size();
		for (int cnt = count - 1; cnt >= 0; cnt--) {
			PDFDict annotDict = (PDFDict)importedAnnotList.get(cnt);
			destineDoc.updateIndirectRefs(
				originDoc, annotDict, true);
			annotDict.setObjectNumber(destineDoc.objectRun++);
		}
	}

	void drawCircle(PDFPoint center , double radius,
		boolean fill, boolean outline)
		throws IOException, PDFException, InsufficientPermissionsException {
		drawEllipse(center.x - radius, center.y - radius,
			center.x + radius, center.y + radius, fill, outline);
	}

	int getRotation() {
		return rotation;
	}

	double getCropBoxHeight() {
		return cropBoxHeight;
	}

	double getPageCropRight() {
		return pageCropRight;
	}

	void setCropBox2(PDFRect region, MeasurementUnit unit)
		throws PDFException, InsufficientPermissionsException, IOException {
		if (region == null)
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		setMediaBox(region.x, region.y, region.width, region.height, unit);
	}

	synchronized void queueText(String str, PDFFont font, int align, double lineSpacing,
		boolean underlay)
		throws IOException, PDFException, InsufficientPermissionsException {
		if (destineDoc != null) {
			try {
				destineDoc.performOperation(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
					FileInfo.unscramble("")) + ExceptionMessages.getString(
					Operation.MODIFY_CONTENTS.toString()), e);
			}
		}
		if (str == null || str.equals(""))
			return;
		if (font == null)
			font = PDFFont.create("", 10, 0);
		if (underlay == true)
			underlayStreamCount++;

		PDFRect round = null;
		PDFPen pen2 = null;
		if (pen != null)
			pen2 = (PDFPen)pen.clone();
		PDFBrush brush2 = null;
		if (brush != null)
			brush2 = (PDFBrush)brush.clone();
		int cursor1 = 1;
		int cursor2 = 0;
		boolean useMargins = true;
		Object data[] = {
			str,
			font.clone(),
			round,
			new Integer(cursor1),
			new Integer(cursor2),
			new Integer(align),
			new Double(lineSpacing),
			new Boolean(useMargins),
			new Boolean(underlay),
			pen2,
			brush2,
			new String(OCRSettings.decryptString(""))
		};
		if (textParamList == null)
			textParamList = new ArrayList();
		textParamList.add(data);
	}

	void setMediaBox(
		double left, double top, double right, double bottom,
		MeasurementUnit unit)
		throws PDFException, InsufficientPermissionsException, IOException {
		if (destineDoc != null) {
			try {
				destineDoc.performOperation(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
					FileInfo.unscramble("")) + ExceptionMessages.getString(
					Operation.MODIFY_CONTENTS.toString()), e);
			}
		}
		left = CoreUtils.convertToPoints(unit, left);
		top = CoreUtils.convertToPoints(unit, top);
		right = CoreUtils.convertToPoints(unit, right);
		bottom = CoreUtils.convertToPoints(unit, bottom);
		List mediaBox = new ArrayList();
		mediaBox.add(new PDFFloat(left));
		mediaBox.add(new PDFFloat(top));
		if (rotation == 0 || rotation % 180 == 0) {
			mediaBox.add(new PDFFloat(right));
			mediaBox.add(new PDFFloat(bottom));
		} else {
			mediaBox.add(new PDFFloat(bottom));
			mediaBox.add(new PDFFloat(right));
		}
		dict.getMap().put(new PDFName(""), new PDFArray(mediaBox));

		pageWidth = right - left;
		pageHeight = bottom - top;
	}

	void setCropRegion(PDFRect region)
		throws PDFException, InsufficientPermissionsException, IOException {
		if (region == null)
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		pageCropLeft = region.x;
		pageCropTop = region.y;
		pageCropRight = pageWidth - (region.x + region.width);
		pageCropBottom = pageHeight - (region.y + region.height);
		List cropBox = this.getCropBox();
		dict.getMap().put(new PDFName(""), new PDFArray(cropBox));
		updateCropBox();
	}

	protected PDFPageContent(double width, double height,
		double headerHeight, double footerHeight,
		double margin_left, double margin_top,
		double margin_right, double margin_bottom, MeasurementUnit unit) {
		contentStream = null;
		contentList = null;
		fontDict = null;
		fontIndRefDict = null;
		xObjDict = null;
		xObjIndRefDict = null;
		actionDict = null;
		openActionList = null;
		closeActionList = null;
		pen = null;
		brush = null;
		isLastItemShape = false;
		moveCursor = false;
		dict.getMap().put(TYPE, PAGE);
		tf = null;
		measurementUnit = unit;
		pageHeight = CoreUtils.convertToPoints(unit, height);
		pageWidth = CoreUtils.convertToPoints(unit, width);
		readPageHeight = pageHeight;
		cropBoxWidth = pageWidth;
		cropBoxHeight = pageHeight;

		pageTopMargin = CoreUtils.convertToPoints(unit, margin_top);
		pageLeftMargin = CoreUtils.convertToPoints(unit, margin_left);
		pageRightMargin = CoreUtils.convertToPoints(unit, margin_right);
		pageBottomMargin = CoreUtils.convertToPoints(unit, margin_bottom);
		pageHeaderHeight = CoreUtils.convertToPoints(unit, headerHeight);
		pageFooterHeight = CoreUtils.convertToPoints(unit, footerHeight);

		List mediaBox = new ArrayList();
		mediaBox.add(new PDFInteger(0));
		mediaBox.add(new PDFInteger(0));
		mediaBox.add(new PDFFloat((float)pageWidth));
		mediaBox.add(new PDFFloat((float)pageHeight));
		dict.getMap().put(new PDFName(""),
			new PDFArray(mediaBox));
		pageNumber = 1;
		// try to load a standard font
		try {
			font = PDFFont.create("", 10, 0);
		} catch (Exception e) { //no default font
			font = null;
		}
	}

	void writeImportedAnnots(PDFStdDocument destineDoc)
		throws IOException, PDFException {
		int count = (importedAnnotList == null) ? 0 :
			importedAnnotList.size();
		for (int cnt = 0; cnt < count; cnt++) {
			PDFDict annotDict = (PDFDict)importedAnnotList.get(cnt);
			int objNum = annotDict.getObjectNumber();
			destineDoc.offset[objNum] =
				destineDoc.bytesWritten;
			destineDoc.bytesWritten +=
				destineDoc.writer.writeIndirectObject(annotDict);
		}
	}

	synchronized void setJoinStyle(int joinStyle) {
		if (pen == null)
			pen = new PDFPen();
		pen.joinStyle = joinStyle;
	}

	synchronized PDFTextParagraphFormat getTextFormat() {
		if (tf == null)
			tf = new PDFTextParagraphFormat();
		return tf;
	}

	void drawImageAt(String imageSrc, PDFPoint point,
		double imageWidth, double imageHeight)
		throws IOException, PDFException, InsufficientPermissionsException {
		if (imageSrc == null || imageSrc.equals(""))
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));

		PDFImage image = PDFImage.create(imageSrc);
		PDFRect imgRegion = new PDFRect(point.x, point.y,
			imageWidth, imageHeight);
		imgRegion = updatePageSettings(imgRegion);
		if (imgRegion == null)
			return;
		drawImage(image, imgRegion, null, measurementUnit);

	}

	void drawImageObjectAt(PDFImage image, PDFPoint point,
		double imageWidth, double imageHeight)
		throws IOException, PDFException, InsufficientPermissionsException {
		if (image == null)
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
		PDFRect imgRegion = new PDFRect(point.x, point.y, imageWidth, imageHeight);
		imgRegion = updatePageSettings(imgRegion);
		if (imgRegion == null)
			return;
		image.store();
		drawImage(image, imgRegion, null, measurementUnit);
		image.reStore();
	}

	double getPageWidth() {
		return pageWidth;
	}

	void assignAnnotNumbers(PDFStdDocument destineDoc)
		throws IOException, PDFException, InsufficientPermissionsException {
		if (annotList == null)
			return;
		int count = annotList.size();
		for (int cnt = count - 1; cnt >= 0; cnt--) {
			PDFAnnot annot = (PDFAnnot)annotList.get(cnt);
			PDFDict annotDict = annot.annotDict;
			if (annotDict.objNumber == 0) {
				annotDict.setObjectNumber(destineDoc.objectRun++);
				annot.set(originDoc, destineDoc);
			}
		}
	}

	void drawOval(PDFPoint center , double width, double height)
		throws IOException, PDFException, InsufficientPermissionsException {
		drawAtPoint(center, width, height, false, true);
	}

	protected StringBuffer drawInternalArc(double x, double y, double width, double height,
		double stAng, double sweepAng)
		throws PDFException, InsufficientPermissionsException, IOException {
		if (destineDoc != null) {
			try {
				destineDoc.performOperation(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
					OCRSettings.decryptString("")) + ExceptionMessages.getString(
					Operation.MODIFY_CONTENTS.toString()), e);
			}
		}

		double endAng = stAng + sweepAng;
		double xOrigin = x + width / 2;
		double yOrigin = y + height / 2;
		double xSemiMajAxis = width / 2;
		double ySemiMajAxis = height / 2;
		double srtAng,
			endng,
			segEnd;
		StringBuffer buffer = new StringBuffer();

		stAng += 180;
		srtAng = stAng;
		endAng += 180;
		endng = endAng;

		while (endng < srtAng)  //keep the end angle after the start angle
			endng += 360;

		// divide arc into segments of at most 90 deg, & draw those segments using bezier curves
		while (endng - srtAng > 90) {
			segEnd = srtAng + 90;
			buffer.append(drawArcBezier(xOrigin, yOrigin,
				xSemiMajAxis, ySemiMajAxis, srtAng, segEnd));
			srtAng = segEnd;
		}
		if (srtAng != endng)
			buffer.append(drawArcBezier(xOrigin, yOrigin, xSemiMajAxis,
				ySemiMajAxis, srtAng, endng));
		return buffer;
	}

	void drawCircleBox(double x, double y, double radius,
		boolean fill, boolean outline)
		throws IOException, PDFException, InsufficientPermissionsException {
		fillRect(x, y, radius, radius, fill, outline);
	}
}

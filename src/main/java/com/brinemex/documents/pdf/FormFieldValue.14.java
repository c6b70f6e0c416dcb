package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;

class FormFieldValue extends BookmarkNode implements Usable, Cloneable {
	protected double cropBoxWidth;
	protected double pageHeight;
	protected double pageCropBottom;
	protected double cropBoxHeight;
	protected PDFBrush brush;
	protected double pageCropLeft;
	protected PDFPen pen;
	protected PDFPen prevPen;
	protected double pageCropRight;
	protected boolean isLastItemShape;
	protected double pageWidth;
	static HashMap fontCache;
	protected PDFBrush prevBrush;
	protected double pageCropTop;
	static final int ALIGN_TOP_FLAG = 16;
	static final int ALIGN_CENTER = 2;

	/**
	 * Checks that the contents may be modified, then recomputes the crop box size
	 * from the page size and the crop margins.
	 */
	void recalculateCropBox() throws PDFException, InsufficientPermissionsException, IOException {
		if ( destineDoc != null) {
			try {
				destineDoc.checkOperation(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
			}
		}
		cropBoxWidth = pageWidth - (pageCropLeft + pageCropRight);
		cropBoxHeight = pageHeight - (pageCropTop + pageCropBottom);
	}

	/**
	 * Builds the content stream operators for the current pen and brush settings.
	 * Only settings that differ from defaults or from the previous pen are written.
	 */
	protected synchronized StringBuffer setPenBrush(boolean updateFill, boolean updateStroke) {
		if (pen == null) pen = new PDFPen();
		if (brush == null) brush = new PDFBrush();
		StringBuffer buffer = new StringBuffer();
		if ((pen.dashLength != 0) || (pen.dashGap != 0)) {
			buffer.append('[').append(PDFWriter.formatNumber(pen.dashLength)).append(' ').append(PDFWriter.formatNumber(pen.dashGap)).append(']').append(' ');
			buffer.append(PDFWriter.formatNumber(pen.dashPhase) + OutParameters.decodeString(""));
		}
		if (((prevPen != null) && (prevPen.width != pen.width)) || (pen.width != 0.1))
			buffer.append(PDFWriter.formatNumber(pen.width) + OLESSRootPackagePart.decodeString(""));
		if ((prevPen == null) || (!isLastItemShape) || 
			((prevPen.strokeColor != pen.strokeColor) && (updateStroke))) {
			if (pen.strokeColor != null)
				buffer.append(getColorsAndColorSpace(pen.strokeColor, true, true));
			else
				buffer.append(getColorsAndColorSpace(new Color(0, 0, 0), true, true));
		}
		if ((prevBrush == null) || (!isLastItemShape) || 
			((prevBrush.fillColor != brush.fillColor) && (updateFill)))
			buffer.append(getColorsAndColorSpace(brush.fillColor, false, true));
		if (((prevPen != null) && (prevPen.capStyle != pen.capStyle)) || (pen.capStyle != 0))
			buffer.append(Integer.toString(pen.capStyle) + OutParameters.decodeString(""));
		if (((prevPen != null) && (prevPen.joinStyle != pen.joinStyle)) || (pen.joinStyle != 0))
			buffer.append(Integer.toString(pen.joinStyle) + OLESSRootPackagePart.decodeString(""));
		if (((prevPen != null) && (prevPen.miterLimit != pen.miterLimit)) || (pen.miterLimit != 10.0d))
			buffer.append(PDFWriter.formatNumber(pen.miterLimit) + OutParameters.decodeString(""));
		if (updateStroke) prevPen = (PDFPen)pen.clone();
		isLastItemShape = true;
		if ((pen.strokeColor.getAlpha() < 255) || 
			(brush.fillColor.getAlpha() < 255))
			buffer.append(getOrAddTransparencyName(pen.strokeColor.getAlpha(), brush.fillColor.getAlpha())).append(' ').append("").append(' ');
		return buffer;
	}

	void drawRectangle(Rectangle rectangle) throws IOException, PDFException, InsufficientPermissionsException
	{
		drawRectangle(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight(), false, true);
	}

	/**
	 * Sets the page width and height in points for a standard page size code.
	 * Unknown codes leave the current size unchanged.
	 */
	private void setStandardPageSize(int type){
		switch (type) {
		case 0:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		case 1:
			pageWidth = 841.8888;
			pageHeight = 1190.5488;
			break;
		case 2:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.27);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.69);
			break;
		case 3:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.27);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 5.83);
			break;
		case 4:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.12);
			break;
		case 5:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.66);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.33);
			break;
		case 6:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.02);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.38);
			break;
		case 7:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 14.0);
			break;
		case 9:	
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 16.5354);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 23.3858);
			break;
		case 10:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.6771);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 17.5196);
			break;
		case 11:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 322.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 445.0);
			break;
		case 12:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 420.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 297.0);
			break;
		case 13:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 297.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 420.0);
			break;
		case 14:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 236.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 322.0);
			break;
		case 15:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 330.0);
			break;
		case 16:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 297.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
			break;
		case 17:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.2677);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.6929);
			break;
		case 18:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 297.0);
			break;
		case 19:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 174.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 235.0);
			break;
		case 20:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 148.0);
			break;
		case 21:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 148.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
			break;
		case 22:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 105.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 148.0);
			break;
		case 23:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 148.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 105.0);
			break;
		case 24:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 227.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 356.0);
			break;
		case 25:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.8976);
			break;
		case 26:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.8976);
			break;
		case 27:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 364.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 257.0);
			break;
		case 28:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.9291);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
			break;
		case 29:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.9291);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
			break;
		case 30:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 201.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 276.0);
			break;
		case 31:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 257.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 182.0);
			break;
		case 32:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 182.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 257.0);
			break;
		case 33:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.9291);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.9212);
			break;
		case 34:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 128.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 182.0);
			break;
		case 35:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 182.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 128.0);
			break;
		case 36:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 305.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 487.0);
			break;
		case 37:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.7559);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 18.0314);
			break;
		case 38:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.0157);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.7559);
			break;
		case 40:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.4881);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.0157);
			break;
		case 41:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.4881);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.3779);
			break;
		case 42:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 17.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 22.0);
			break;
		case 43:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 22.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 34.0);
			break;
		case 44:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 34.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 44.0);
			break;
		case 45:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 7.25);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 10.5);
			break;
		case 46:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.0);
			break;
		case 47:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.0);
			break;
		case 48:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.0);
			break;
		case 49:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 220.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 220.0);
			break;
		case 50:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.8976);
			break;
		case 51:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.3307);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.0551);
			break;
		case 52:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 17.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		case 53:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.275);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 15.0);
			break;
		case 54:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.275);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.0);
			break;
		case 55:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.275);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.0);
			break;
		case 56:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.69);
			break;
		case 57:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			break;
		case 58:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		case 59:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.275);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		case 60:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 3.875);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 7.5);
			break;
		case 61:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		case 62:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.125);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.5);
			break;
		case 63:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 10.375);
			break;
		case 64:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.75);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		case 65:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 5.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.5);
			break;
		case 66:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 3.875);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.875);
			break;
		case 67:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 3.625);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.5);
			break;
		case 68:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.4645);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 10.8267);
			break;
		case 69:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 5.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			break;
		case 70:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 17.0);
			break;
		case 71:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.69);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 18.0);
			break;
		case 72:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 14.875);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		default:
			break;
		}
	}
}

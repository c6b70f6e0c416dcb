package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.pdf.fonts.PDFFont;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class PDFPageContent extends PDFPageBase implements Usable, Cloneable
{
	static final int DEFAULT_OPTION = 1;
	private boolean wrapEnabled;
	protected boolean moveCursor;
	protected List openActionList;
	protected List closeActionList;
	protected PDFDict actionDict;
	HashMap refKeyMap;
	int index;
	private boolean clipEnabled;
	protected MeasurementUnit measurementUnit;

	protected PDFFont font;
	protected double cursorPosX;
	protected double cursorPosY;
		
	protected double pageWidth;		//in points
	protected double pageHeight;	//in points

	// Writes the text from the current cursor position down to the bottom of the page
	void writeTextAtCursor(String text, PDFFont textFont, boolean wrap) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect rect = new PDFRect(0.0, cursorPosY, CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils.convertFromPoints(measurementUnit,
						pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		TextFormat format = (TextFormat) getTextFormat().clone();
		format.setWrap(wrap);
		format.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));
		moveCursor = true;
		writeText(text, rect, textFont, format, measurementUnit, true);
		moveCursor = false;
	}

	void updateReferencedObjects(PDFStdDocument doc) throws IOException, PDFException
	{
		if (!refKeyMap.isEmpty())
		{
			Iterator keys = refKeyMap.keySet().iterator();
			while (keys.hasNext())
			{
				PDFObject key = (PDFObject) keys.next();
				PDFObject value = dict.getValue(key);
				if (value != null)
					doc.updateIndirectRefs(originDoc, value, true);
			}
		}
	}

	// Writes the open and close action objects and the action dictionary,
	// recording the byte offset of each written object
	void writeActions(PDFStdDocument doc) throws IOException, PDFException
	{
		if (actionDict == null)
			return;
		if (openActionList != null)
		{
			int count = openActionList.size();
			for (int i = 0; i < count; i++)
			{
				PDFDict action = (PDFDict) openActionList.get(i);
				int objectNumber = action.getObjectNumber();
				doc.offset[objectNumber] = doc.bytesWritten;
				doc.bytesWritten += (long) doc.writer.writeIndirectObject(action);
			}
		}
		if (closeActionList != null)
		{
			int count = closeActionList.size();
			for (int i = 0; i < count; i++)
			{
				PDFDict action = (PDFDict) closeActionList.get(i);
				int objectNumber = action.getObjectNumber();
				doc.offset[objectNumber] = doc.bytesWritten;
				doc.bytesWritten += (long) doc.writer.writeIndirectObject(action);
			}
		}
		int objectNumber = actionDict.getObjectNumber();
		doc.offset[objectNumber] = doc.bytesWritten;
		doc.bytesWritten += (long) doc.writer.writeIndirectObject(actionDict);
	}
	
	void setFont(PDFFont font) throws PDFException
	{
		if (font == null)
			throw new PDFException(ExceptionMessages.getString(
					FileInfo.unscramble(""))); //$NON-NLS-1$
		else
			this.font = font;
	}

	private void setPageSize (int pageSize)
	{
		switch (pageSize)
		{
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

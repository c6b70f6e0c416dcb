/*
 * Reads one shape-property group of the RTF stream and writes what it finds into the
 * DrawingProperties, ShapeProperties and BodyProperties objects that the caller passes in. A name
 * group is captured into keyword. A value group is captured into argument, or for one keyword it
 * is handed to PictureContext. processGroupEnd then matches keyword case-insensitively against a
 * chain of names and applies argument as an enum code, an EMU length converted to points, a raw
 * integer, a colour or a list of polygon points. The caller keeps references to the same three
 * objects, so every setting made here is visible to it.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.dom.BodyProperties;
import com.brinemex.core.dom.DrawingProperties;
import com.brinemex.core.dom.GraphicsWrap;
import com.brinemex.core.dom.ShapeProperties;
import com.brinemex.core.dom.WrapSquare;
import com.brinemex.core.dom.WrapThrough;
import com.brinemex.core.dom.WrapTight;
import com.brinemex.core.dom.WrapTopAndBottom;
import com.brinemex.core.enums.AutoFit;
import com.brinemex.core.enums.DrawingHAlignment;
import com.brinemex.core.enums.DrawingVAlignment;
import com.brinemex.core.enums.HRelativePosition;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.VRelativePosition;
import com.brinemex.core.graphics.Point;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.pdf.PDFRect;
import com.rtfparserkit.rtf.Command;

import java.util.ArrayList;

public class ShapePropertyContext extends ParserContext {

	/**
	 * Receives alignment, relative position, inline, rotation, wrap and crop settings, and for one
	 * value keyword it is also filled by PictureContext.
	 */
	DrawingProperties drawingProperties;
	/**
	 * Text of the name group, collected by the TextCaptureContext that is pushed for sn;
	 * processGroupStart and processGroupEnd both read it to choose a branch.
	 */
	StringBuffer keyword = new StringBuffer();
	/**
	 * Text of the value group, which is parsed either as one integer or as a list of polygon
	 * points.
	 */
	StringBuffer argument = new StringBuffer();
	/**
	 * Receives the fill colour, the line colour and the line width.
	 */
	ShapeProperties shapeProperties;
	/**
	 * Receives the four text insets and the auto-fit mode.
	 */
	BodyProperties bodyProperties;

	// Parses the vertex list of a wrap polygon; the first two entries are skipped
	private ArrayList<Point> parsePoints(String data) {
		ArrayList<Point> parsedPoints = new ArrayList<Point>();

		// Entries are counted from index 2 onward, so a value that splits into fewer than three
		// entries gives an empty list.
		String[] individualPoints = data.split(FileInfo.decodeString(""));
		for (int n = 2; n < individualPoints.length; n++) {
			String individualPoint = individualPoints[n].trim();
			// An entry that lacks any of the three required markers is skipped without an error.
			if (!individualPoint.contains(PDFRect.unscramble("")) || !individualPoint.contains(FileInfo.decodeString("")) || !individualPoint.contains(""))
				continue;

			// Drops the first and last characters of the entry, leaving the x text, the separator
			// and the y text.
			individualPoint = individualPoint.substring(1,
					individualPoint.length() - 1);
			// If no separator is found, the entry adds no point.
			int separator = individualPoint.indexOf("");
			// A coordinate that is not an integer, or that is outside the int range, throws
			// NumberFormatException; only that point is lost and parsing continues.
			try {
				if (separator != -1) {
					// For inner text made of 120, the separator and -45, this gives Point(120,
					// -45).
					int xValue = Integer.parseInt(individualPoint.substring(0,
							separator));
					int yValue = Integer.parseInt(individualPoint
							.substring(separator + 1));

					Point point = new Point(xValue, yValue);

					parsedPoints.add(point);
				}
			} catch (NumberFormatException ex) {
			}
		}

		// The list may be empty, and points keep the order in which they appear in the value.
		return parsedPoints;
	}

	/**
	 * Stores references to the caller's objects, so the values set here are seen by the caller.
	 */
	public ShapePropertyContext(RTFParser _parser, DrawingProperties _drawingProperties, ShapeProperties _shapeProperties, BodyProperties _bodyProperties) {
		super(_parser);
		drawingProperties = _drawingProperties;
		shapeProperties = _shapeProperties;
		bodyProperties = _bodyProperties; 
	}

	@Override
	public void processGroupStart(ContextStack stack, Command command,
			int parameter, boolean hasParameter, boolean optional) {
		// The sv case reads keyword, so it relies on the sn group having already filled it; any
		// other group is ignored together with its contents.
		switch(command) {
			case sn:
				stack.push(new TextCaptureContext(rtfParser, keyword));
				break;
			case sv:
				String keywordString = keyword.toString();
				// This comparison is case-sensitive, unlike the ones in processGroupEnd; a match
				// sends the value to PictureContext, so argument stays unfilled.
				if (keywordString.equals(PDFRect.unscramble(""))) {
					stack.push(new PictureContext(rtfParser, drawingProperties));
				}
				else {
					stack.push(new TextCaptureContext(rtfParser, argument));
				}
				break;
			default:
				stack.push(new IgnoredGroupContext());
				break;
		}		
	}

	@Override
	public void processGroupEnd(ContextStack stack) {
		// The finished group's context is popped before the buffers are read.
		stack.pop();

		String keywordString = keyword.toString();
		String argumentString = argument.toString();
		// -1 stays when argument is empty, has a fraction or overflows int; it matches no switch
		// case, so enum settings are left unchanged, but length branches convert -1 EMU.
		int argumentInteger = -1;
		try {
			argumentInteger = Integer.parseInt(argumentString);
		}
		catch (NumberFormatException ex) {
		}

		// The wrap is read once here; if the wrap-type branch replaces it, the new object applies
		// only from the next call onward.
		GraphicsWrap wrap = drawingProperties.getWrap();

		// Codes 0 to 5 map to NO_ALIGNMENT, LEFT, CENTER, RIGHT, INSIDE and OUTSIDE; other codes
		// leave the alignment unchanged.
		if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			switch(argumentInteger) {
				case 0:
					drawingProperties.setHAlignment(DrawingHAlignment.NO_ALIGNMENT);
					break;
				case 1:
					drawingProperties.setHAlignment(DrawingHAlignment.LEFT);
					break;
				case 2:
					drawingProperties.setHAlignment(DrawingHAlignment.CENTER);
					break;
				case 3:
					drawingProperties.setHAlignment(DrawingHAlignment.RIGHT);
					break;
				case 4:
					drawingProperties.setHAlignment(DrawingHAlignment.INSIDE);
					break;
				case 5:
					drawingProperties.setHAlignment(DrawingHAlignment.OUTSIDE);
					break;
			}
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			switch(argumentInteger) {
				case 0:
					drawingProperties.setHRelativePosition(HRelativePosition.MARGIN);
					break;
				case 1:
					drawingProperties.setHRelativePosition(HRelativePosition.PAGE);
					break;
				case 2:
					drawingProperties.setHRelativePosition(HRelativePosition.COLUMN);
					break;
				case 3:
					drawingProperties.setHRelativePosition(HRelativePosition.CHARACTER);
					break;
				case 4:
					drawingProperties.setHRelativePosition(HRelativePosition.LEFT_MARGIN);
					break;
				case 5:
					drawingProperties.setHRelativePosition(HRelativePosition.RIGHT_MARGIN);
					break;
				case 6:
					drawingProperties.setHRelativePosition(HRelativePosition.INSIDE_MARGIN);
					break;
				case 7:
					drawingProperties.setHRelativePosition(HRelativePosition.OUTSIDE_MARGIN);
					break;
			}
		}
		else if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			switch(argumentInteger) {
				case 0:
					drawingProperties.setVAlignment(DrawingVAlignment.NO_ALIGNMENT);
					break;
				case 1:
					drawingProperties.setVAlignment(DrawingVAlignment.TOP);
					break;
				case 2:
					drawingProperties.setVAlignment(DrawingVAlignment.CENTER);
					break;
				case 3:
					drawingProperties.setVAlignment(DrawingVAlignment.BOTTOM);
					break;
				case 4:
					drawingProperties.setVAlignment(DrawingVAlignment.INSIDE);
					break;
				case 5:
					drawingProperties.setVAlignment(DrawingVAlignment.OUTSIDE);
					break;
			}
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			switch(argumentInteger) {
				case 0:
					drawingProperties.setVRelativePosition(VRelativePosition.MARGIN);
					break;
				case 1:
					drawingProperties.setVRelativePosition(VRelativePosition.PAGE);
					break;
				case 2:
					drawingProperties.setVRelativePosition(VRelativePosition.PARAGRAPH);
					break;
				case 3:
					drawingProperties.setVRelativePosition(VRelativePosition.LINE);
					break;
				case 4:
					drawingProperties.setVRelativePosition(VRelativePosition.TOP_MARGIN);
					break;
				case 5:
					drawingProperties.setVRelativePosition(VRelativePosition.BOTTOM_MARGIN);
					break;
				case 6:
					drawingProperties.setVRelativePosition(VRelativePosition.INSIDE_MARGIN);
					break;
				case 7:
					drawingProperties.setVRelativePosition(VRelativePosition.OUTSIDE_MARGIN);
					break;
			}
		}
		else if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			// The argument is not read; the keyword alone makes the drawing inline.
			drawingProperties.setInLine(true);
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			// The raw integer is stored with no unit conversion.
			drawingProperties.setRotationAngle(argumentInteger);
		}
		else if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			// Only a WrapThrough or WrapTight wrap takes points, so the wrap type has to be set
			// before the polygon is processed; otherwise the points are dropped.
			ArrayList<Point> parsedPoints = parsePoints(argumentString);
			if (wrap instanceof WrapThrough)
				((WrapThrough) wrap).setPoints(parsedPoints);
			else if (wrap instanceof WrapTight)
				((WrapTight) wrap).setPoints(parsedPoints);
			
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			if (wrap != null)
				wrap.setDistL((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, argumentInteger));
		}
		else if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			if (wrap != null)
				wrap.setDistT((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, argumentInteger));
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			if (wrap != null)
				wrap.setDistR((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, argumentInteger));
		}
		else if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			if (wrap != null)
				wrap.setDistB((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, argumentInteger));
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			if (wrap != null)
				wrap.setBehindDoc(argumentInteger == 1 ? true : false);
		}
		else if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			// Insets are converted from EMU to points like wrap distances, but they are written
			// without a null check.
			bodyProperties.setLeftInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, argumentInteger));
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			bodyProperties.setTopInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, argumentInteger));
		}
		else if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			bodyProperties.setRightInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, argumentInteger));
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			bodyProperties.setBottomInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, argumentInteger));
		}
		else if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			// The argument is ignored; the keyword alone chooses the auto-fit mode.
			bodyProperties.setAutoFit(AutoFit.NORMAL_AUTO_FIT);
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			bodyProperties.setAutoFit(AutoFit.SHAPE_AUTO_FIT);
		}
		else if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			// 0 is square, 1 tight, 2 no wrap (null), 3 top-and-bottom and 4 through; a new wrap
			// starts fresh, so distances set earlier on the old one are lost.
			switch (argumentInteger) {
			case 0:
				drawingProperties.setWrap(new WrapSquare());
				break;
			case 1:
				drawingProperties.setWrap(new WrapTight());
				break;
			case 2:
				drawingProperties.setWrap(null);
				break;
			case 3:
				drawingProperties.setWrap(new WrapTopAndBottom());
				break;
			case 4:
				drawingProperties.setWrap(new WrapThrough());
				break;
			}
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			// Crop values are stored as raw integers, unlike the distances, which are converted.
			drawingProperties.setCropTop(argumentInteger);
		}
		else if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			drawingProperties.setCropBottom(argumentInteger);
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			drawingProperties.setCropLeft(argumentInteger);
		}
		else if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			drawingProperties.setCropRight(argumentInteger);
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			// ignore
		}
		else if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			// The integer argument is turned into a colour by convertToColor.
			shapeProperties.setFillColor(convertToColor(argumentInteger));
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			// ignore
		}
		else if (keywordString.equalsIgnoreCase(FileInfo.decodeString(""))) {
			// This changes the LineProperties object held by shapeProperties, not a copy of it.
			shapeProperties.getLineProperties().setColor(convertToColor(argumentInteger));
		}
		else if (keywordString.equalsIgnoreCase(PDFRect.unscramble(""))) {
			// Line width is converted from EMU to points.
			shapeProperties.getLineProperties().setWidth((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, argumentInteger));
		}
	}
}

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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FormFieldValue extends BookmarkNode implements Usable, Cloneable
{
	static final int ALIGN_LEFT = 1;
	static final int ALIGN_CENTER = 2;
	static final int ALIGN_TOP_FLAG = 16;
	protected static final PDFName XOBJ;
	private boolean marginsSaved;
	private boolean annotsWritten;	
	static HashMap fontCache;
	
	protected double pagePrevLeftMargin;
	protected double pagePrevTopMargin;
	protected double pagePrevRightMargin;
	protected double pagePrevBottomMargin;
	protected double pagePrevHeaderHeight;
	protected double pagePrevFooterHeight;
	
	/** Specifies width of page in Points. */
	protected double pageWidth;

	/** Specifies height of page in Points. */
	protected double pageHeight;

	/** Specifies the left margin of the page in Points. */
	protected double pageLeftMargin;

	/** Specifies the top margin of the page in Points. */
	protected double pageTopMargin;
	double getCropTop()
	{
		return pageCropTop;
	}

	double getRightMargin()
	{
		return pageRightMargin;
	}

	double getCropLeft(MeasurementUnit unit)
	{
		return CoreUtils.convertFromPoints(unit, pageCropLeft);
	}
	/** Specifies the right margin of the page in Points. */
	protected double pageRightMargin;

	/** Specifies the bottom margin of the page in Points. */
	protected double pageBottomMargin;
	
	/** Measurement Unit to use */
	protected MeasurementUnit measurementUnit;

	/** Specifies the top Y coordinate of cropbox in Points. */
	protected double pageCropTop;

	/** Specifies the left X coordinate of cropbox in Points. */
	protected double pageCropLeft;

	/** Specifies the bottom Y coordinate of cropbox in Points. */
	protected double pageCropBottom;

	void setCropBottom(double aPageCropBottom, MeasurementUnit unit) throws PDFException, InsufficientPermissionsException, IOException
	{
		pageCropBottom = CoreUtils.convertToPoints(unit, aPageCropBottom);
		List cropBoxArray = getRotatedCropBoxArray();
		dict.getMap().put(new PDFName("CropBox"), new PDFArray(cropBoxArray));
		recalculateCropBox();
	}

	/** Specifies the header height in Points. */
	protected double pageHeaderHeight;

	/** Specifies the footer height in points. */
	protected double pageFooterHeight;

	/** Specifies the negative Y offset automatically added to the Y coordinate
	 while drawing. */
	protected double negOffsetY;

	/** Specifies the negative X offset automatically added to the X coordinate
	 while drawing. */
	protected double negOffsetX;

	/** Specifies whether the cursor will be moved after printing a line. */
	protected boolean moveCursor;
		
	boolean embedAllGlyphs;

	/** Actions added to be triggered when the document is opened. */
	protected List openActionList;

	/** Actions added to be triggered when the document is closed. */
	protected List closeActionList;	
		
	protected PDFDict actionDict;	

	/** Stores the contents of this page. */
	protected PDFByteOutputStream contentStream;

	/** Stores the currently selected Font. */
	protected PDFFont font;

	/** Stores the currently selected Brush. */
	protected PDFBrush brush;

	/** Stores the currently selected Pen. */
	protected PDFPen pen;

	/** Brush for which the last pattern was created. */
	protected PDFBrush prevBrush;
	
	protected PagePainter cph;

	/** Specifies the current X position of cursor on this page. */
	protected double cursorPosX;

	/** Specifies the current Y position of cursor on this page. */
	protected double cursorPosY;

	/** Field to store current X coordinate. Used for internal purpose only. */
	protected double currentX;

	/** Field to store current Y coordinate. Used for internal purpose only. */
	protected double currentY;	

	/** Pattern streams created for this page. */
	protected ArrayList patternList;

	/** Annotations of this page. */
	protected ArrayList annotList;

	int pageIndex;
	
	static ArrayList inheritedKeys;

	void setPainter(PagePainter custPage)
	{
		cph = custPage;
	}

	/**
	 Stores the resources of the page including font info, stored images,
	 gstates, etc. that are used by the page.
	*/
	protected HashMap rResources;

	static final boolean DEBUG = false;
	static final boolean ENABLED = true;

	/**
	 Draws a polygon through the given points. The coordinates are converted
	 in place to page coordinates in Points.
	 
	 @param xs X coordinates of the points.
	 @param ys Y coordinates of the points.
	 @param count Number of points to use.
	 @param fill Whether to fill the path.
	 @param stroke Whether to stroke the path.
	 @throws IOException If an input/output exception occurs.
	 @throws PDFException If count exceeds the number of coordinates.
	 @throws InsufficientPermissionsException If user does not have 
	 sufficient permission to modify contents of the document.
	*/
	synchronized void drawPolygon(double[] xs, double[] ys, int count,
	                              boolean fill, boolean stroke)
	                             throws IOException, PDFException,
	                                    InsufficientPermissionsException
	{
		if (destineDoc != null)
			try
			{
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			}
			catch (DocumentStudioException e)
			{
				throw new InsufficientPermissionsException(
					ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) +
					ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()),
					e
				);
			}

		if (count <= xs.length && count <= ys.length)
		{
			for (int index = 0; index < count; index++)
			{
				PDFPoint point = updatePageSettings(new PDFPoint(xs[index], ys[index]));
				xs[index] = CoreUtils.convertToPoints(measurementUnit, point.x) + negOffsetX;
				ys[index] = CoreUtils.convertToPoints(measurementUnit, point.y);
			}

			StringBuffer content = new StringBuffer();
			saveGraphicsState(content);
			content.append(setPenBrush(fill, stroke));

			if (brush == null)
				brush = new PDFBrush();

			if (prevBrush != brush && fill && brush.brushPattern != 7)
				setPattern();

			// A patterned brush fills the path here, so it is not filled again below.
			if (brush.brushPattern != 0 && fill)
			{
				content.append(setFillPattern());
				content.append(NumberFormatter.format(xs[0]) + ' ' + NumberFormatter.format(pageHeight - ys[0] + negOffsetY));
				content.append(OLESSRootPackagePart.decodeString(""));
				for (int index = 1; index < count; index++)
					content.append(' ' + NumberFormatter.format(xs[index]) + ' '
						+ NumberFormatter.format(pageHeight - ys[index] + negOffsetY)
						+ OutParameters.decodeString(""));
				content.append(OLESSRootPackagePart.decodeString(""));
				fill = false;
			}

			content.append(NumberFormatter.format(xs[0]) + ' ' + NumberFormatter.format(pageHeight - ys[0]));
			content.append(OutParameters.decodeString(""));
			for (int index = 1; index < count; index++)
				content.append(' ' + NumberFormatter.format(xs[index]) + ' '
					+ NumberFormatter.format(pageHeight - ys[index])
					+ OLESSRootPackagePart.decodeString(""));

			currentX = xs[count - 1];
			currentY = ys[count - 1];

			if (fill && !stroke)
				content.append(OutParameters.decodeString(""));
			else if (!fill && stroke)
				content.append(OLESSRootPackagePart.decodeString(""));
			else if (fill && stroke)
				content.append(OutParameters.decodeString(""));

			restoreGraphicsState(content);

			if (contentStream == null)
				contentStream = new PDFByteOutputStream();
			contentStream.write(content.toString().getBytes());
			return;
		}
		throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
	}
	
	/**
	 Adds an action to the document catalog which is triggered when the document
	 is opened or closed. The type of action needs to be specified along
	 with the arguments that the action requires.
	 <br>
	 Note: Only URI actions and JavaScript actions are supported.
	 
	 @throws InsufficientPermissionsException If user does not have 
	 sufficient permission to modify contents of the document.
	 @param actionTarget 6 for document open, 7 for document close.
	 @param actionType The type of the action to perform on document open/close.
	 @param arguments The arguments that the action requires.
	 @throws PDFException If DocumentStudio encounters an error while processing this request.
	 @throws IOException If an input/output exception occurs.
	 @see com.brinemex.documents.pdf.PDFActionType
	*/
	synchronized void addAction(int actionTarget,
	                            PDFActionType actionType, String arguments)
	                           throws PDFException, 
	                                  InsufficientPermissionsException,
	                                  IOException
	{
	  if (destineDoc != null)
		try
		{
			destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
		}
		catch (DocumentStudioException e)
		{
			throw new InsufficientPermissionsException(
				ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) +
				ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()),
				e
			);
		}
		
		if (actionDict == null)
			actionDict = new PDFDict(new HashMap());

		Map actionDetail = new HashMap();
		switch (actionType)
		{
			case URI:
				actionDetail.put(new PDFName("Type"), new PDFName("Action"));
				actionDetail.put(new PDFName(""), new PDFName("URI"));
				actionDetail.put(new PDFName("URI"), new PDFString(arguments, true));
				break;

			case JAVASCRIPT:
				actionDetail.put(new PDFName("Type"), new PDFName("Action"));
				actionDetail.put(new PDFName(""), new PDFName("JavaScript"));
				actionDetail.put(new PDFName(""), new PDFString(arguments, true));
				break;
				
			default:
				throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
		}
		switch (actionTarget)
		{
			case 6:
				if (openActionList == null)
					openActionList = new ArrayList();
				openActionList.add(new PDFDict(actionDetail));
				break;
			
			case 7:
				if (closeActionList == null)
					closeActionList = new ArrayList();
				closeActionList.add(new PDFDict(actionDetail));
				break;
				
			default:
				// Not handled.
		}
	}
	
	/**
	 Check if an XObject resource with the given name is not already added.
	 @return The boolean representing the answer to the above question.
	*/
	boolean canAddXObject(String resName) throws IOException, PDFException
	{
		boolean canAddXObject = true;

		// Get
		PDFObject resDict = (PDFObject)rResources.get(XOBJ);
		if (resDict != null)
		{
			// Resolve
			resDict = originDoc.reader.resolve(resDict);

			Map dictEntries = ((PDFDict)resDict).getMap();

			// Get
			if (dictEntries.containsKey(new PDFName(resName)))
				return false;
		}

		return canAddXObject;
	}

	/** Draws a Bézier curve from the start point to the end point using two
	 control points.
	 @throws PDFException If DocumentStudio encounters an error while processing this request.
	 @throws InsufficientPermissionsException If user does not have 
	 sufficient permission to modify contents of the document.
	 @param startPoint The start point of the curve.
     @param controlPoint1 The first of the two control points.
     @param controlPoint2 The second of the two control points.
     @param restorePoint The end point of the curve.
	 @param fill Whether to fill the path.
	 @param stroke Whether to stroke the path.
	 @throws IOException If an input/output exception occurs.
	*/
	synchronized void drawQuad(PDFPoint startPoint, PDFPoint controlPoint1,
	                           PDFPoint controlPoint2, PDFPoint restorePoint,
	                           boolean fill, boolean stroke)
	                          throws IOException, PDFException,
	                                 InsufficientPermissionsException
	{
		drawCurve(startPoint.x, startPoint.y, controlPoint1.x, controlPoint1.y,
		          controlPoint2.x, controlPoint2.y, restorePoint.x,
		          restorePoint.y, fill, stroke);
	}
	
	/**
	 Draws an image at the given position, rotated by the given angle.
	 
	 @param image Image to draw.
	 @param pos Position in the page where the image is placed.
	 @param angleRadians Angle by which the image is rotated.
	 @throws IOException If an input/output exception occurs.
	 @throws PDFException If DocumentStudio encounters an error while processing this request.
	 
	*/
	void drawImageRotated(PDFImage image, PDFPoint pos,double angleRadians)
	                     throws IOException, PDFException, 
	                            InsufficientPermissionsException
	{
		
		if (image == null)
			throw new PDFException(
				ExceptionMessages.getString(OLESSRootPackagePart.decodeString(""))
			);

		image.store();

		image.setRotation(angleRadians);

		double width, height;

		width = (image.scaledWidth >= 0) ? image.getWidth(): CoreUtils.convertFromPoints(measurementUnit, image.width());
		height = (image.scaledHeight >= 0) ? image.getHeight(): CoreUtils.convertFromPoints(measurementUnit, image.height());

		PDFRect rect = new PDFRect(pos.x, pos.y, width, height);

		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		drawImage(image, rect, null, measurementUnit);
		
		image.reStore();
	}

	/**
	 Writes text into the given rectangle with the current font (Arial 10
	 when none is set).
	 
	 @param text The text to write.
	 @param bounds The rectangle to write the text in.
	 @param spacing The spacing between the characters.
	 @param firstLineX The position of the first line.
	 @throws IOException If an input/output exception occurs.
	 @throws PDFException If DocumentStudio encounters an error while processing this request.
	 @throws InsufficientPermissionsException If user does not have 
	 sufficient permission to modify contents of the document.
	*/
	
	void writeTextSpaced(String text, PDFRect bounds, double spacing, double firstLineX)
	                     throws IOException, PDFException, 
	                            InsufficientPermissionsException
	{
		bounds =updatePageSettings(bounds);
		if (bounds == null)
			return;
		if (font == null)
			font = PDFFont.create(
				"Arial", 10, 0
			);
		CellTextOptions options = (CellTextOptions)getTextFormat().clone();
		options.setSpacing(spacing);
		options.setFirstLinePosition(firstLineX);
		writeText(text, bounds, font, options, measurementUnit, true);
	}
	
	/**
	 Writes text at the position of a rectangle using a specified font.
	 @param text The text string to be written in the document.
	 @param font The font to be used to render the text string.
	 @param rect Rectangle whose position is used for the text string.
	 @param spacing Spacing between letters of the text string.
	 @param wrap A boolean specifying whether the text needs to be wrapped.
	 @param fitIntoCell A boolean specifying whether the text is fitted into the rectangle.
	 @throws IOException If an input/output exception occurs.
	 @throws PDFException If DocumentStudio encounters an error while processing this request.
	 @throws InsufficientPermissionsException If user does not have
	 sufficient permission to modify contents of the document.
	*/

	protected synchronized void writeText(
			String text, PDFFont font, PDFRect rect,
			double spacing, boolean wrap, boolean fitIntoCell)
		throws IOException, PDFException, InsufficientPermissionsException
	{
		if (font == null) return;

		double width, height;
		width = font.getWidth(text, MeasurementUnit.POINTS);
		height = font.getHeight();
		PDFRect newRect = new PDFRect(rect.x, rect.y, CoreUtils.convertFromPoints(measurementUnit, width), CoreUtils.convertFromPoints(measurementUnit, height));
		newRect = updatePageSettings(newRect);
		if (newRect == null)
			return;
		CellTextOptions options = (CellTextOptions)getTextFormat().clone();
		options.setSpacing(spacing);
		writeText(text, newRect, font, options, measurementUnit, true, rect, wrap, fitIntoCell);
	}

	/**
	 Sets the media box of the page from the given rectangle.
	 
	 @param aPageMediaBox Specifies dimensions of media box.
	 @param unit Unit of the given dimensions.
	 @throws InsufficientPermissionsException If user does not have 
	 sufficient permission to modify contents of the document.
	 @throws PDFException If the rectangle is null.
	 @throws IOException If an input/output exception occurs.
	*/
		
	void setMediaBox(PDFRect aPageMediaBox, MeasurementUnit unit) throws PDFException, InsufficientPermissionsException, IOException
	{
		if (aPageMediaBox == null)
			throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
		setMediaBox(aPageMediaBox.x, aPageMediaBox.y, aPageMediaBox.width, aPageMediaBox.height, unit);
	}

	/**
	 Writes text from the current cursor position over the rest of the page,
	 using the current font (Arial 10 when none is set) and moving the cursor.
	*/
	void writeTextAtCursor(String text, int alignment, boolean wrap)
	                      throws IOException, PDFException,
	                             InsufficientPermissionsException
	{
		PDFRect bounds = new PDFRect(0.0, cursorPosY,
			CoreUtils.convertFromPoints(measurementUnit, pageWidth),
			CoreUtils.convertFromPoints(measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));
		bounds = updatePageSettings(bounds);
		if (bounds == null)
			return;
		CellTextOptions options = (CellTextOptions)getTextFormat().clone();
		options.setWrap(wrap);
		options.setAlignment(alignment);
		options.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));
		if (font == null)
			font = PDFFont.create(
				"Arial", 10, 0
			);
		moveCursor = true;
		writeText(text, bounds, font, options, measurementUnit, true);
		moveCursor = false;
	}

	/**
	 Builds the content for a line to the given point and makes that point
	 the current position.
	*/
	protected StringBuffer drawInternalLine(double x, double y)
	                                       throws IOException, PDFException,
	                                              InsufficientPermissionsException
	{
		if (destineDoc != null)
			try
			{
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			}
			catch (DocumentStudioException e)
			{
				throw new InsufficientPermissionsException(
					ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) +
					ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()),
					e
				);
			}

		PDFPoint point = updatePageSettings(new PDFPoint(x, y));
		x = CoreUtils.convertToPoints(measurementUnit, point.x) + negOffsetX;
		y = CoreUtils.convertToPoints(measurementUnit, point.y);
		y = pageHeight - y + negOffsetY;

		StringBuffer content = new StringBuffer();
		content.append(NumberFormatter.format(x) + ' ' + NumberFormatter.format(y) + OutParameters.decodeString(""));
		currentX = x;
		currentY = y;
		return content;
	}

	/** Offsets the rectangle by the margins, header height, crop box and negative offsets. */
	PDFRect translateRect(PDFRect rect, MeasurementUnit unit)
	{
		double width, height, x, y;
		width = CoreUtils.convertToPoints(unit, rect.width);
		height = CoreUtils.convertToPoints(unit, rect.height);
		x = CoreUtils.convertToPoints(unit, rect.x);
		y = CoreUtils.convertToPoints(unit, rect.y);
		
		y += (pageTopMargin + pageHeaderHeight + pageCropTop + negOffsetY);
		x += (pageLeftMargin + pageCropLeft + negOffsetX);

		x = CoreUtils.convertFromPoints(unit, x);
		y = CoreUtils.convertFromPoints(unit, y);
		width = CoreUtils.convertFromPoints(unit, width);
		height = CoreUtils.convertFromPoints(unit, height);

		return new PDFRect(x, y, width, height);
	}

	/** Draws an image at the given position. */
	void drawImageAt(PDFImage image, PDFPoint pos)
	                throws IOException, PDFException, 
	                       InsufficientPermissionsException
	{
		if (image == null)
			throw new PDFException(
				ExceptionMessages.getString(OutParameters.decodeString(""))
			);

		double width, height;

		width = (image.scaledWidth >= 0) ? image.getWidth(): CoreUtils.convertFromPoints(measurementUnit, image.width());
		height = (image.scaledHeight >= 0) ? image.getHeight(): CoreUtils.convertFromPoints(measurementUnit, image.height());

		PDFRect rect = updatePageSettings(new PDFRect(pos.x, pos.y, width, height));
		if (rect == null)
			return;

		image.store();
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	/**
	 Shrinks the font size until the text fits into the rectangle. The final
	 size is never below 4.
	*/
	static void fitFontSize(String text, PDFFont font, PDFRect rect) throws IOException, PDFException
	{
		float maxWidth = (float)rect.width;
		float maxHeight = (float)rect.height;
		float size = maxHeight;
		font.setSize((int)size);
		for (double width = font.getWidth(text, MeasurementUnit.POINTS);
		     width > maxWidth;
		     width = font.getWidth(text, MeasurementUnit.POINTS))
		{
			size -= 1;
			font.setSize((int)size);
		}
		while (font.getHeight() > maxHeight)
		{
			size -= 1;
			font.setSize((int)size);
		}
		if (size < 4)
			size = 4;
		font.setSize((int)size);
	}

	protected PDFRect updatePageSettings(PDFRect rect)
	{
		return updatePageSettings(rect, measurementUnit);
	}

	/**
	 Sets the dash gap of the current pen, creating a pen if none is set.
	 
	 @param aDashGap Dash Gap.
	*/
	
	synchronized void setDashGap(double aDashGap)
	{
		if (pen == null)
			pen = new PDFPen();

		pen.dashGap = aDashGap;
	}

	/** Writes the annotations of this page and their dictionaries to the document. */
	void writeAnnotations(PDFStdDocument doc) throws IOException, PDFException
	{
		int count = (annotList == null) ? 0 : annotList.size();
		for (int index = 0; index < count; index++)
		{
			PDFAnnot annot = (PDFAnnot)annotList.get(index);
			if (!annot.excluded)
			{
				PDFDict annotDict = annot.annotDict;
				annot.write(doc);
				int objectNumber = annotDict.getObjectNumber();
				doc.offset[objectNumber] = doc.bytesWritten;
				doc.bytesWritten += doc.writer.writeIndirectObject(annotDict);
			}
		}
	}

	void drawRoundRect(PDFRect rect, double radiusX, double radiusY, boolean fill, boolean stroke)
	                  throws IOException, PDFException,
	                         InsufficientPermissionsException
	{
		drawRoundRect(rect.x, rect.y, rect.width, rect.height, radiusX, radiusY, fill, stroke);
	}
	
	/**
	 Writes the text to page at the given co-ordinates.
	 
	 @param text String of text to be printed.
	 @param font Font in which the text is to be printed.
	 @param x XCoordinate of point at which the text is to be printed.
	 @param y YCoordinate of point at which the text is to be printed.
	 @param spacing Spacing between two text characters.
	 @throws IOException If an input/output exception occurs.
	 @throws PDFException If DocumentStudio encounters an error while processing this request.
	 @throws InsufficientPermissionsException If user does not have 
	 sufficient permission to modify contents of the document.
	*/
	void writeTextAt(String text, PDFFont font, double x,double y, double spacing) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (font == null) return;
		double width, height;
		width = font.getWidth(text, MeasurementUnit.POINTS);
		height = font.getHeight();
		PDFRect newRect = new PDFRect(x, y, CoreUtils.convertFromPoints(measurementUnit, width), CoreUtils.convertFromPoints(measurementUnit, height));
		newRect = updatePageSettings(newRect);
		if (newRect == null) return;
		
		CellTextOptions options = (CellTextOptions)getTextFormat().clone();
		options.setSpacing(spacing);
		writeText(text, newRect, font, options, measurementUnit, true);
	}
		
	/**
	 Creates a tiling pattern stream for the pattern of the current brush and
	 adds it to the pattern list, unless the previous brush had the same
	 pattern.
	*/
	
	protected void setPattern() throws IOException
	{
		if ((prevBrush !=null) && (brush.brushPattern == prevBrush.brushPattern))
			return;

		HashMap pattDict = new HashMap();
		pattDict.put(new PDFName("Type"), new PDFName("Pattern"));
		pattDict.put(new PDFName("PatternType"), new PDFInteger(1));
		pattDict.put(new PDFName("PaintType"), new PDFInteger(2));
		pattDict.put(new PDFName("TilingType"), new PDFInteger(1));
		pattDict.put(new PDFName("XStep"), new PDFInteger(5));
		pattDict.put(new PDFName("YStep"), new PDFInteger(5));

		ArrayList boundingBox = new ArrayList();
		
		boundingBox.add(new PDFInteger(0));

		boundingBox.add(new PDFInteger(0));

		boundingBox.add(new PDFInteger(5));

		boundingBox.add(new PDFInteger(5));

		pattDict.put(new PDFName("BBox"), new PDFArray(boundingBox));

		boundingBox = new ArrayList();

		boundingBox.add(new PDFName("PDF"));

		// Make a Resources Dictionary.
		HashMap resources = new HashMap();
		
		resources.put(new PDFName("ProcSet"), new PDFArray(boundingBox));

		pattDict.put(new PDFName("Resources"), new PDFDict(resources));

		StringBuffer stream = new StringBuffer();

		String fill = null;
		
		switch (brush.brushPattern)
		{
			case 1:
				fill = OLESSRootPackagePart.decodeString("");
				break;

			case 2:
				fill = OutParameters.decodeString("");
				break;

			case 3:
				fill = OLESSRootPackagePart.decodeString("");
				break;

			case 4:
				fill = OutParameters.decodeString("");
				break;

			case 5:
				fill = OLESSRootPackagePart.decodeString("");
				break;

			case 6:
				fill = OutParameters.decodeString("");
				break;
		}
		
		stream.append(fill);

		
		// Length
		pattDict.put(new PDFName("Length"), new PDFInteger(stream.length()));

		pattDict.put(new PDFName(OLESSRootPackagePart.decodeString("")), new PDFInteger(brush.brushPattern));

		// Process Stream
		PDFStream pdfStream;
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		s.write(stream.toString().getBytes());

		ByteBuffer bf = ByteBuffer.wrap(s.toByteArray());
		pdfStream = new PDFStream(new PDFDict(pattDict), bf);
		if (patternList == null)
		{
			patternList = new ArrayList(1);
		}
		patternList.add(pdfStream);
		prevBrush = (PDFBrush)brush.clone();		
	}

	/** Restores the saved margins and header/footer heights, once only. */
	synchronized void restoreMargins()
	{
		if (marginsSaved)
			return;
		pageLeftMargin = pagePrevLeftMargin;
		pageTopMargin = pagePrevTopMargin;
		pageRightMargin = pagePrevRightMargin;
		pageBottomMargin = pagePrevBottomMargin;
		pageHeaderHeight = pagePrevHeaderHeight;
		pageFooterHeight = pagePrevFooterHeight;
		marginsSaved = true;
	}
}

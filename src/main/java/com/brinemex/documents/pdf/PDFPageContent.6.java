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
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/** Holds the content of a PDF page.
* 
*<div class="mainDiv">
*<div class = "methodSummary">Method Summary</div>
*<div class=rowDiv><a href="#drawAtPoint"><b>drawAtPoint(PDFPoint, double, double, boolean, boolean)</b></a>
*<br>Draws at a specified point in the page with the given box size and alignment flags</div>
*<div class=rowDiv><a href="#drawCurve"><b>drawCurve(PDFPoint, PDFPoint, PDFPoint, boolean, boolean)</b></a>
*<br>Adds cubic Bezier curves to the page, where the three parameters specify the points of the curve.</div>
*<div class=rowDiv><a href="#drawImageFitted"><b>drawImageFitted(ImageStream, double, double, double, boolean, boolean)</b></a>
*<br>Draws an image at a position, adjusted by the page settings and the alignment flags</div>
*<div class=rowDiv><a href="#drawImageNamed"><b>drawImageNamed(String, double, double, double, double)</b></a>
*<br>Adds a named image in the specified rectangle</div>
*<div class=rowDiv><a href="#drawImageRotated"><b>drawImageRotated(ImageStream, double,double, double, double, double)</b></a>
*<br>Draws an image in the given rectangle at a specified angle</div>
*<div class=rowDiv><a href="#drawPolyline"><b>drawPolyline(double[], double[], int)</b></a>
*<br>Adds lines specified by the x-coordinates and y-coordinates</div>
*<div class=rowDiv><a href="#drawRect2"><b>drawRect2(double, double, double, double)</b></a>
*<br>Adds a rectangle into the page</div>
*<div class=rowDiv><a href="#placeImage"><b>placeImage(ImageStream,int,double, boolean)</b></a>
*<br>Places an image at the specified alignment</div>
*<div class=rowDiv><a href="#setMeasurementUnit"><b>setMeasurementUnit(MeasurementUnit)</b></a>
*<br>Sets the measurement unit for measuring the distance</div>
*<div class=rowDiv><a href="#setPageCrop"><b>setPageCrop(double,double, double, double, MeasurementUnit)</b></a>
*<br>Crops the page by the given distances from the left, top, right and bottom</div>
*<div class=rowDiv><a href="#setPageCropTop"><b>setPageCropTop(double,MeasurementUnit)</b></a>
*<br>Crops page from the top by specified distance</div>
*<div class=rowDiv><a href="#transformPoint"><b>transformPoint(PDFPoint,MeasurementUnit)</b></a>
*<br>Returns the point offset by the margins, crop and offsets, in the specified unit</div>
*<div class=rowDiv><a href="#writeTextAt"><b>writeTextAt(String , PDFPoint)</b></a>
*<br>Places text on a page starting at a specified point</div>
*<div class=rowDiv><a href="#writeTextInRect"><b>writeTextInRect(String, PDFFont, PDFRect)</b></a>
*<br>Adds text wrapped in the rectangle specified by coordinates</div>
*</div>
*/
class PDFPageContent extends PDFPageBase implements Usable, Cloneable
{
	protected PDFByteOutputStream contentStream;
  private boolean closeActionsAdded = false;
	protected PDFFont              font;
	protected double               currentX;
	protected double               currentY;
	protected double               pageTopMargin             = 0;
	protected double               pageBottomMargin          = 0;
	protected double               pageLeftMargin            = 0;
	protected double               pageRightMargin           = 0;
	protected double               pageHeaderHeight          = 0;
	protected double               pageFooterHeight          = 0;
	protected MeasurementUnit      measurementUnit;
	protected PDFTextParagraphFormat tf;
	protected double               pageHeight;
	protected double               pageWidth;
	protected PDFBrush             brush;

	protected double               pageCropLeft              = 0.0f;
	protected double               pageCropTop               = 0.0f;
	protected double               pageCropRight             = 0.0f;
	protected double               pageCropBottom            = 0.0f;
	protected int                  underlayStreamCount       = 0;

	static final int               ALIGN_NONE                = 0;
	static final int               ALIGN_LEFT2               = 0x01;
	static final int               ALIGN_BOTTOM              = 0x40;

	protected ArrayList            contentList;
	protected double               negOffsetX                = 0.0;
	protected double               negOffsetY                = 0.0;

	private boolean wrapEnabled = false;
	private double carriedWidth;
	private boolean autoEnabled = true;
	private boolean clipEnabled;
	private PDFStream overlayStream = null;
	int pageNumber;
	HashMap resourceMap;
  static HashMap fontMap;
  static Hashtable sharedTable;

  private int readModeFromDict(PDFDict propertiesDict) {
    int mode = -1;
    if (propertiesDict != null)
    {
      PDFObject value =
          (PDFObject) propertiesDict.entries.get(new PDFName(""));

      PDFName nameObj = null;
      if (value instanceof PDFName)
        nameObj =  (PDFName) value;
      else
        if (value instanceof PDFDict)
          nameObj = (PDFName)((PDFDict) value).entries.get(FileInfo.unscramble(""));

      if (nameObj != null)
      {
        if (nameObj.getString().equals(""))
          mode = 0;
        else
          if (nameObj.getString().equals(OCRSettings.decryptString("")))
            mode = 1;
      }
    }
    return mode;
  }

	void drawImageNamed(String imageName, double x, double y, double width, double height)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		if (imageName == null || imageName.equals(""))
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
		ImageStream imgStream = ImageStream.create(imageName);
		PDFRect rect = new PDFRect(x, y, width, height);
		rect = updatePageSettings(rect);
		if (rect == null)// if filter(clipEnabled) is set & no intersection
			return;
		this.drawImage(imgStream, rect, null, measurementUnit);

	}

	private PDFRect alignedRect2(int horAlignType, int vertAlignType, double rectWidth, double rectHeight)
	throws IOException, PDFException
	{
		double yPos = 0, xPos = 0;

		switch (horAlignType)
		{
		case ALIGN_LEFT2:
			xPos = pageLeftMargin + pageCropLeft;
			break;
		case 2:
			double canvasWidth = pageWidth - pageLeftMargin - pageRightMargin - pageCropLeft - pageCropRight;
			xPos = (canvasWidth - rectWidth) / 2 + pageCropLeft + pageLeftMargin;
			break;
		case 4:
			xPos = pageWidth - pageRightMargin - pageCropRight - rectWidth;
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));

		}
		switch (vertAlignType)
		{
		case 16:
			yPos = pageHeight - pageBottomMargin - pageFooterHeight - pageCropBottom;
			break;
		case 32:
			yPos = pageHeight - pageBottomMargin - pageCropBottom - pageFooterHeight / 2;
			break;
		case ALIGN_BOTTOM:
			yPos = pageHeight - pageBottomMargin - pageCropBottom - rectHeight;
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
		}

		xPos = CoreUtils.convertFromPoints(measurementUnit, xPos);
		yPos = CoreUtils.convertFromPoints(measurementUnit, yPos);
		rectWidth = CoreUtils.convertFromPoints(measurementUnit, rectWidth);
		rectHeight = CoreUtils.convertFromPoints(measurementUnit, rectHeight);
		PDFRect dimensions = new PDFRect(xPos, yPos, rectWidth, rectHeight);
		return dimensions;
	}


	/**
	 * Places text starting at specified point on the page 
	 * @param text is the text to be written on the page
	 * @param point is the position where the text is to be written
	 * @throws IOException if I/O problem occurs
	 * @throws PDFException if a PDF error occurs
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
	 * available of the underlying document
	 */
	void writeTextAt(String text, PDFPoint point)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect rect = new PDFRect( 0, point.y, CoreUtils.convertFromPoints(this
				.measurementUnit, pageWidth),CoreUtils.convertFromPoints(this
						.measurementUnit, (this.pageHeight-CoreUtils.convertToPoints(measurementUnit, point.y))));
		rect = updatePageSettings(rect);
		if (rect == null)// if filter(clipEnabled) is set & no intersection
			return;
		PDFTextParagraphFormat format = (PDFTextParagraphFormat) this.getTextFormat().clone();
		format.setFirstLinePosition(point.x);
		if (font == null)
		{
			font = PDFFont.create("", 10, 0);
		}
		writeText(text, rect, font, format, measurementUnit, true);
	}

	/**
	 * Draws at a specified point in the page with the given box size.
	 * @param position is the location on the page
	 * @param BoxWidth width of the box
	 * @param BoxHeight height of the box
	 * @param horAlign whether to align horizontally
	 * @param vertAlign whether to align vertically
	 * @throws IOException if I/O problem occurs
	 * @throws PDFException could occur
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
	 * available of the underlying document
	 */
	void drawAtPoint(PDFPoint position,
			double BoxWidth,
			double BoxHeight,
			boolean horAlign,
			boolean vertAlign)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		double xPos = position.x;
		double yPos = position.y;
		drawAtCoordinates(xPos, yPos, BoxWidth, BoxHeight, horAlign, vertAlign);
	}

	protected PDFPoint updatePageSettings(PDFPoint point, MeasurementUnit unit)
	{
		double xPos = CoreUtils.convertToPoints(unit, point.x);
		double yPos = CoreUtils.convertToPoints(unit, point.y);
		double pageXLimit = pageWidth - pageRightMargin - pageCropRight;
		double pageYLimit = pageHeight - pageCropBottom - pageBottomMargin - pageFooterHeight;
		xPos += pageLeftMargin + pageCropLeft;
		yPos += pageTopMargin + pageHeaderHeight + pageCropTop;
		return new PDFPoint(CoreUtils.convertFromPoints(unit, xPos), CoreUtils.convertFromPoints(unit, yPos));
	}

	/**
	 * Adds cubic Bezier curves to the page, where the three parameters specify the points of the curve.
	 * @param curveSource the first point
	 * @param second the second point
	 * @param end the end point
	 * @param close whether to close the path
	 * @param fill whether to fill the path
	 * @throws IOException if I/O error occurs
	 * @throws PDFException if a PDF error occurs
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
	 * available of the underlying document
	 */
	synchronized void drawCurve(
			PDFPoint curveSource,
			PDFPoint second,
			PDFPoint end,
			boolean  close,
			boolean  fill)
	throws IOException, PDFException, 
	InsufficientPermissionsException

	{
		drawBezier(curveSource.x, curveSource.y, second.x, second.y, end.x, end.y, close, fill);

	}

	/**
	 * Places an image at the given alignment and angle, as a separate content stream.
	 * @param image the image to place
	 * @param position horizontal alignment in the low four bits, vertical alignment in the next four
	 * @param angle Angle of the image; 0 is horizontal, 90 is vertical
	 * @param inBackground whether the image goes beneath the existing content
	 * @throws IOException if I/O problem occurs
	 * @throws PDFException if the alignment is not valid
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
	 * available of the underlying document
	 */
	synchronized void placeImage(ImageStream image, int position, double angle, boolean inBackground)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		if (image == null)
			return;
		if (inBackground)
			underlayStreamCount++;
		double width, height, xStart = 0, yStart = 0;
		width = image.scaledWidth <= 0 ? image.width : CoreUtils.convertToPoints(measurementUnit,
				image.scaledWidth);

		height = image.scaledHeight <= 0 ? image.height : CoreUtils.convertToPoints(measurementUnit,
				image.scaledHeight);
		double canvasWidth;
		double canvasHeight;
		int g;
		g = (position & 0x0f);
		switch (g)
		{
		case ALIGN_LEFT2:
			xStart = 0;
			xStart += pageCropLeft;
			break;
		case 2:
			canvasWidth = pageWidth - pageCropLeft - pageCropRight;
			xStart = (canvasWidth - width) / 2 + pageCropLeft;
			break;
		case 4:
			xStart = pageWidth - pageCropRight - width;
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		}

		g = (position & 0xf0);
		switch (g)
		{
		case 16:
			yStart = 0;
			yStart += pageCropTop;
			break;
		case 32:
			canvasHeight = pageHeight - pageCropTop - pageCropBottom;
			yStart = (canvasHeight - height) / 2 + pageCropTop;
			break;
		case ALIGN_BOTTOM:
			yStart = pageHeight - pageCropBottom - height;
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
		}
		xStart = CoreUtils.convertFromPoints(measurementUnit, xStart);
		yStart = CoreUtils.convertFromPoints(measurementUnit, yStart);
		PDFByteOutputStream copyContentStrm = contentStream;
		contentStream = null;
		image.setRotation(angle);
		double scaledWidth = image.scaledWidth <= 0 ? CoreUtils.convertFromPoints(measurementUnit,
				image.width) : image.scaledWidth;

		double scaledHeight = image.scaledHeight <= 0 ? CoreUtils.convertFromPoints(measurementUnit,
				image.height) : image.scaledHeight;
		PDFRect rect = new PDFRect(xStart, yStart, scaledWidth, scaledHeight);

		this.drawImage(image, rect, null, measurementUnit);
		if (contentList == null)
			contentList = new ArrayList();
		ByteBuffer bf = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(contentStream.size());
		bf = bf.slice();
		PDFStream ps = new PDFStream(new PDFDict(new HashMap()), bf);
		contentList.add(inBackground ? 0 : contentList.size(), ps);
		contentStream = copyContentStrm;
	}

	PDFBrush getBrush() {
	  if (brush == null) 
	    brush = new PDFBrush();
	  return brush;
	}

	/**
	 * Sets the crop limit for the top of the page using custom units.
	 * @param top the amount to be cropped from the top of the page
	 * @param unit the unit for measuring the distance
	 * @throws PDFException could occur
     * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
     * available of the underlying document
	 * @throws IOException if I/O problem occurs
	 */
	void setPageCropTop( double top, MeasurementUnit unit)
	throws PDFException, InsufficientPermissionsException, IOException
	{

		pageCropTop = CoreUtils.convertToPoints(unit, top);
		List lst = getCropBox();
		dict.getMap().put(new PDFName(""), new PDFArray(lst));
		updateCropBox();
	}

	/**
	 * Draws the image in the given rectangle at a specified angle of rotation.
	 * @param image Image which is to be drawn
	 * @param xPos x-coordinate
	 * @param yPos y-coordinate 
	 * @param scaledWidth width of the image
	 * @param scaledHeight height of the image
	 * @param angle of rotation
	 * @throws PDFException if the image is null
     * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
     * available of the underlying document
	 * @throws IOException if I/O problem occurs
	 */
	void drawImageRotated(ImageStream image, double xPos, double yPos, double scaledWidth,
			double scaledHeight, double angle)
	throws IOException, PDFException, InsufficientPermissionsException
	{

		if (image == null)
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		image.store();
		image.setRotation(angle);
		PDFRect rect = updatePageSettings(new PDFRect(xPos, yPos, scaledWidth, scaledHeight));

		if (rect == null)// if filter(clipEnabled) is set & no intersection
			return;
		this.drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}


	/**
	 * Draws the image at the given position, adjusted by the page settings and the alignment flags.
	 * @param image Image which is to be drawn
	 * @param xPos x-coordinate
	 * @param yPos y-coordinate
	 * @param angle of rotation
	 * @param alignLeft to align the image to left of the page
	 * @param alignTop to align the image to top of the page
	 * @throws PDFException if the image is null
     * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
     * available of the underlying document
	 * @throws IOException if I/O problem occurs
	 */
	void drawImageFitted(ImageStream image, double xPos, double yPos, double angle,
			boolean alignLeft, boolean alignTop)
	throws IOException, PDFException, InsufficientPermissionsException
	{

		if (image == null)
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
		image.store();
		image.setRotation(angle);
		double xPos2 = (image.scaledWidth >= 0) ? image.getWidth() : CoreUtils.convertFromPoints(
				measurementUnit, image.width());
		double yPos2 = (image.scaledHeight >= 0) ? image.getHeight() : CoreUtils.convertFromPoints(measurementUnit,
				image.height());

		PDFRect rect = updatePageSettings(new PDFRect(xPos, yPos, xPos2, yPos2), measurementUnit,
				alignLeft, alignTop);
		if (rect == null)// if filter(clipEnabled) is set & no intersection
			return;
		this.drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	/**
	 * Adds a rectangle into the page as a separate content stream, using custom units.
	 * @param xPos the x-coordinate of the rectangle
	 * @param yPos the y-coordinate of the rectangle
	 * @param width of the rectangle
	 * @param height of the rectangle
	 * @throws PDFException if a PDF error occurs
	 * @throws IOException if I/O problem occurs
	 */
	synchronized void drawRect2(double xPos, double yPos, double width, double height)
	throws IOException, PDFException
	{

		PDFByteOutputStream copyContentStrm = contentStream;
		contentStream = new PDFByteOutputStream();
		PDFRect rect = updatePageSettings(new PDFRect(xPos, yPos, width, height));
		if (rect == null)// if filter(clipEnabled) is set & no intersection
		{
			contentStream = copyContentStrm;
			return;
		}
		xPos = CoreUtils.convertToPoints(measurementUnit, rect.x);
		yPos = CoreUtils.convertToPoints(measurementUnit, rect.y);
		width = CoreUtils.convertToPoints(measurementUnit, rect.width);
		height = CoreUtils.convertToPoints(measurementUnit, rect.height);
		xPos += negOffsetX;
		yPos = pageHeight - yPos - height + negOffsetY;
		StringBuffer rectCmdBuffer = new StringBuffer();
		appendOperator(rectCmdBuffer);
		rectCmdBuffer.append(
				PDFNumberFormatter.toStr(xPos) + ' ' + PDFNumberFormatter.toStr(yPos) + ' '
				+ PDFNumberFormatter.toStr(width) + ' ' + PDFNumberFormatter.toStr(height)
				+ OCRSettings.decryptString("")
		);
		appendTerminator(rectCmdBuffer);
		contentStream.write(rectCmdBuffer.toString().getBytes());
		if (contentList == null)
			contentList = new ArrayList();
		ByteBuffer bf = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(contentStream.size());
		bf = bf.slice();
		PDFStream ps = new PDFStream(new PDFDict(new HashMap()), bf);
		contentList.add(contentList.size(), ps);
		contentStream = copyContentStrm;
	}

	/**
	 * Adds text wrapped in the rectangle specified by coordinates using custom units.
	 * @param text the text to be added
	 * @param font the font details to be used for wrapping text
	 * @param rect the PDFRect holding the coordinates of the corners of the rectangle
	 * @throws IOException if I/O problem occurs
	 * @throws PDFException if a PDF error occurs
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
     * available of the underlying document
	 */
	void writeTextInRect(String text, PDFFont font, PDFRect rect)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		rect = updatePageSettings(rect);

		if (rect == null)// if filter(clipEnabled) is set & no intersection
			return;
		writeText(text, rect, font, tf, measurementUnit, true);
	}

	/**
	 * Crops the page by the given distances from its edges, using custom units.
	 * @param left the amount to be cropped from the left of the page
	 * @param top the amount to be cropped from the top of the page
	 * @param right the amount to be cropped from the right of the page
	 * @param bottom the amount to be cropped from the bottom of the page
	 * @param unit the unit for measuring the distances
	 * @throws PDFException could occur
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
     * available of the underlying document
	 * @throws IOException if I/O problem occurs
	 */
	void setPageCrop(double left, double top, double right, double bottom, MeasurementUnit unit)
	throws PDFException, InsufficientPermissionsException, IOException
	{

		pageCropLeft = CoreUtils.convertToPoints(unit, left);
		pageCropBottom = CoreUtils.convertToPoints(unit, bottom);
		pageCropRight = CoreUtils.convertToPoints(unit, right);
		pageCropTop = CoreUtils.convertToPoints(unit, top);
		List lst = getCropBox();
		dict.getMap().put(new PDFName(""), new PDFArray(lst));
		updateCropBox();

	}

	/**
	 * Returns the page height. 
	 * @return double Page height
	 */
	double getPageHeight()
	{
		return pageHeight;
	}

	/**
	 * Sets the measurement unit for measuring the distance
	 * @param unit can be cm , mm, inch or points
	 */
	synchronized void setMeasurementUnit(MeasurementUnit unit)
	{
		measurementUnit = unit;
	}

	/**
	 *  Adds lines specified by the x-coordinates and y-coordinates.
	 * @param xAxis x-coordinates of the line.
	 * @param yAxis y-coordinates of the line.
	 * @param nPoints Number of points 
	 * @throws PDFException if nPoints exceeds the length of either array
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
     * available of the underlying document
	 * @throws IOException if I/O problem occurs
	 */
	synchronized void drawPolyline(double[] xAxis, double[] yAxis, int nPoints)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		if(destineDoc != null)
		try
		{
			destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
		}
		catch (DocumentStudioException gEx)
		{
			throw new InsufficientPermissionsException(ExceptionMessages.getString(FileInfo.unscramble(""))
					+ ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), gEx);
		}
		if (nPoints > xAxis.length || nPoints > yAxis.length)
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		PDFPoint point;
		for (int i = 0; i < nPoints; i++)
		{
			point = updatePageSettings(new PDFPoint(xAxis[i], yAxis[i]));
			xAxis[i] = CoreUtils.convertToPoints(measurementUnit, point.x) + negOffsetX;
			yAxis[i] = CoreUtils.convertToPoints(measurementUnit, point.y);
		}
		StringBuffer psBuffer = new StringBuffer();
		appendOperator(psBuffer);
		psBuffer.append(setPenBrush(false, true));
		psBuffer.append(PDFNumberFormatter.toStr(xAxis[0]) + ' '
				+ PDFNumberFormatter.toStr(pageHeight - (yAxis[0]) + negOffsetY));
		psBuffer.append(FileInfo.unscramble(""));
		for (int i = 1; i < nPoints; i++)
		{
			psBuffer.append(PDFNumberFormatter.toStr(xAxis[i]) + ' ' +
					PDFNumberFormatter.toStr(pageHeight - (yAxis[i]) + negOffsetY) + OCRSettings.decryptString(""));

		}
		psBuffer.append(FileInfo.unscramble(""));
		currentX = xAxis[nPoints - 1];
		currentY = yAxis[nPoints - 1];
		appendTerminator(psBuffer);
		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(psBuffer.toString().getBytes());
	}

	protected synchronized void wrapText(String src, ArrayList dest, PDFRect rect, double currentX,
			PDFFont font, MeasurementUnit unit, PDFTextParagraphFormat textFormat)
	throws PDFException
	{
		String label = "";
		double wordWidth = currentX;
		double heightCnt = 0.0f;
		int spaceCnt = -1;
		int len = src.length();
		boolean added = false;

		if (textFormat == null)
			textFormat = new PDFTextParagraphFormat();

		double hScale = textFormat.getHorizontalScaling() / 100.0;

		for (int i = 0; i < len; i++)
		{
			added = false;
			double fontladdress = font.getWidth(src.charAt(i), (MeasurementUnit.POINTS));
			fontladdress += textFormat.getCharSpacing(); // Char Spacing
			if (src.charAt(i) == ' ' && textFormat.getWordSpacing() != 0.0) // Word Spacing
			{
				fontladdress += textFormat.getWordSpacing();
			}
			if (hScale >= 0 && hScale != 1) // Horizontal Scaling
				fontladdress *= hScale;
			if (fontladdress > CoreUtils.convertToPoints(unit, rect.width))
			{
				throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
			}
			if (src.charAt(i) == ' ' || src.charAt(i) == '\t' || src.charAt(i) == '\n')
			{
				spaceCnt = label.length();
			}
			if (src.charAt(i) == '\n' || ((int) (wordWidth + fontladdress) > CoreUtils.convertToPoints(unit, rect.width)))
			{
				if (heightCnt + (int) font.getHeight() > CoreUtils.convertToPoints(unit, rect.height))
				{
					if (spaceCnt != -1)
					{
						return;
					}
					// no break point yet: skip this character and go on
					continue;
				}
				heightCnt += (int) font.getHeight();
				if (spaceCnt != -1)
				{
					int actualLength = label.length();
					label = label.substring(0, spaceCnt);
					spaceCnt = -1;
					dest.add(label);
					i -= (actualLength - label.length());
					if (closeActionsAdded)
					{
						carriedWidth = carriedWidth + rect.width - font.getWidth(label, MeasurementUnit.POINTS);
						wrapEnabled = true;
					}
				}
				else
				{
					dest.add(label);
					i--;
				}
				wordWidth = 0;
				spaceCnt = -1;
				label = "";
				added = true;
			}
			else
			{ // for any char not fulfilling the conditions.
				label += src.charAt(i);
				wordWidth += fontladdress;
			}
		}
		closeActionsAdded = false;
		if (added != true)
		{
			if (heightCnt + (int) font.getHeight() > CoreUtils.convertToPoints(unit, rect.height))
			{
				return;
			}
			dest.add(label);
		}
	}

	 PDFPoint transformPoint(PDFPoint pt, MeasurementUnit unit)
	{
		double xPos;
		double yPos;
		xPos = CoreUtils.convertToPoints(unit, pt.x);
		yPos = CoreUtils.convertToPoints(unit, pt.y);
		xPos += pageLeftMargin + pageCropLeft + negOffsetX;
		yPos += pageTopMargin + pageHeaderHeight + pageCropTop + negOffsetY;
		return new PDFPoint(CoreUtils.convertFromPoints(unit, xPos), CoreUtils.convertFromPoints(unit, yPos));
	}

	// Shrinks the font size until the text fits the rectangle, but not below 4
	static void fitFontToRect(String str, PDFFont font, PDFRect rect)throws IOException, PDFException {
	    float width = (float) rect.width;
	    float height = (float) rect.height;
	    float fontSize = height;
	    font.setSize((int) fontSize);
	
	    double textWidth = font.getWidth(str,MeasurementUnit.POINTS);
	    while (textWidth > width) {
	      fontSize--;
	      font.setSize((int) fontSize);
	      textWidth = font.getWidth(str,MeasurementUnit.POINTS);
	    }
	
	    while (font.getHeight() > height) {
	      fontSize--;
	      font.setSize((int) fontSize);
	    }
	    if (fontSize < 4) {
	      fontSize = 4;
	    }
	    font.setSize((int) fontSize);
	
	}

}

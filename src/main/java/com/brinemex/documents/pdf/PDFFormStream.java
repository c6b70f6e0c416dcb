package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.controls.swing.viewer.ViewerPreferencesPropertyEditor;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * <p>PDFFormStream is a form XObject stream. Its contents are drawn through an
 * internal page content object and written out as the stream buffer when the
 * stream is added to a document.
 */
class PDFFormStream extends PDFStream implements Usable
{
  PDFRect   frame;
  int       rotation = 0;
  boolean   isReferenced;
  boolean   textRenderFlag;
  PDFPageContent page;

  /**
   * Writes text in the form stream using the given font and format inside the given bounds,
   * measured in the given measurement unit.
   */
  public synchronized void writeText(String text, PDFFont font, PDFRect  crBounds,
                             TextFormat fmt, MeasurementUnit  crMeasurementUnit)
      throws IOException, PDFException, InsufficientPermissionsException
  {
    PDFBrush brush = page.getBrush();
    page.brush.fillColor = font.getColor();
    page.embedAllGlyphs = textRenderFlag;
    try
    {
      page.writeText(text, crBounds, font, fmt, crMeasurementUnit, true);
    }
    catch(PDFException e)
    {
      // PDFException is ignored here
    }
    page.embedAllGlyphs = false;
    page.brush = brush;
  }

  /*
  * Assigns an object number in the given document and builds the form XObject
  * dictionary, resources and content buffer.
  */
  @SuppressWarnings("rawtypes")
protected void set(PDFStdDocument stdDoc) throws IOException, PDFException
  {
    if(isReferenced)
    {
      setObjectNumber(stdDoc.getNewObjNo(stdDoc, originalObjNo));
      stdDoc.updateIndirectRefs(stdDoc, getDictionary());
    }
    else
    {
      if(page.fontDict != null)
        page.setFontDict(stdDoc);
      if(page.xObjDict != null)
        page.setXObjDict(stdDoc);

      setObjectNumber(stdDoc.objectRun++);
      HashMap h1 = new HashMap();
      h1.put( new PDFName("Type"), new PDFName("XObject") );
      h1.put( new PDFName("Subtype"), new PDFName("Form") );
      double width =0.0, height = 0.0;
      if(frame != null)
      {
        width = CoreUtils.convertToPoints(page.measurementUnit, frame.width);
        height = CoreUtils.convertToPoints(page.measurementUnit, frame.height);
        h1.put(new PDFName("BBox"), new PDFArray(new double[]{0., 0., width, height}));
        switch(rotation)
        {
          case 0  : h1.put(new PDFName("Matrix"), new PDFArray(new double[]{1., 0., 0., 1., 0., 0.}));
                    break;
          case 90 : h1.put(new PDFName("Matrix"), new PDFArray(new double[]{0., 1., -1., 0., height, 0.}));
                    break;
          case 180: h1.put(new PDFName("Matrix"), new PDFArray(new double[]{-1., 0., 0., -1., width, height}));
                    break;
          case 270: h1.put(new PDFName("Matrix"), new PDFArray(new double[]{0., -1., 1., 0., 0., width}));
                    break;

        }
      }
      ByteBuffer buffer;
      if(page.contentStream != null)
        buffer = ((ByteBuffer)ByteBuffer.wrap(page.contentStream.getBuffer()).limit(page.contentStream.size())).slice();
      else
        buffer = ByteBuffer.allocate(0);
      setBuffer(buffer);

      HashMap resDict = new HashMap();
      page.setTransparentObjs(stdDoc);
      page.mergeResources(stdDoc, resDict);

      h1.put( new PDFName("Resources"), new PDFDict(resDict));
      setStreamDict(new PDFDict(h1));
    }
  }

  /**
   * Writes text in the form stream using the given font and the given format specification inside the given bounds.<br>
   * The color for writing text is obtained from the PDFFont object.<br>
	 *
   * @param textToAdd text to be added
   * @param font font used while adding the text
   * @param crBounds the bounds where the text has to be added
   * @param fmt The text format
   *
   * @exception IOException when there is an error in reading values from file
	 * @exception InsufficientPermissionsException when the document to be parsed is an unsupported
	 * encrypted document for which proper password/key is not provided
   */
  public synchronized void writeText(String textToAdd, PDFFont font, PDFRect crBounds, TextFormat fmt)
    throws IOException, PDFException, InsufficientPermissionsException
  {
    PDFBrush brush = page.getBrush();
    page.brush.fillColor = font.getColor();
    TextFormat ptfmt = page.getTextFormat();
    page.setTextFormat(fmt);
    page.embedAllGlyphs = textRenderFlag;
    try
    {
      page.writeText(textToAdd, crBounds, font, fmt, page.measurementUnit, true);
    }
    catch(PDFException e)
    {
      // PDFException is ignored here
    }
    page.embedAllGlyphs = false;
    page.setTextFormat(ptfmt);
    page.brush = brush;
  }


	/**
    * Draws a polyline in the form stream using the given pen.
		*
    * @param xpoints  array of x-coordinates; all coordinates are measured
    * in the form's {@link com.brinemex.core.enums.MeasurementUnit measurement unit}
    * @param ypoints  array of y-coordinates; all coordinates are measured
    * in the form's {@link com.brinemex.core.enums.MeasurementUnit measurement unit}
    * @param npoints  number of coordinates
    * @param pen pen that specifies the stroke color
    *
		* @exception IOException when there is an error in reading values from file
		* @exception InsufficientPermissionsException when the document to be parsed is an unsupported
		* encrypted document for which proper password/key is not provided
    */
	public synchronized void drawPolyline(double[] xpoints, double[] ypoints,
					int npoints, PDFPen pen) throws IOException, PDFException, InsufficientPermissionsException
	{
		page.pen = pen;
		page.drawPolyline(xpoints, ypoints, npoints);
  }


	/**
    * Closes the polyline in the form stream (<code>x[nPoints-1], y[nPoints-1]</code>
    * to <code>x[0], y[0]</code>) and fills the area with the given brush,
    * or strokes the outline with the given pen.
		*
    * @param xpoints  array of x-coordinates; all coordinates are measured
    * in the form's {@link com.brinemex.core.enums.MeasurementUnit measurement unit}
    * @param ypoints  array of y-coordinates; all coordinates are measured
    * in the form's {@link com.brinemex.core.enums.MeasurementUnit measurement unit}
    * @param npoints  number of coordinates
    * @param pen pen that specifies the stroke color
    * @param brush brush that specifies the fill color
    *
		* @exception IOException when there is an error in reading values from file
		* @exception InsufficientPermissionsException when the document to be parsed is an unsupported
		* encrypted document for which proper password/key is not provided
    */
	public synchronized void drawPolygon(double[] xpoints, double[] ypoints,
					int npoints, PDFPen pen, PDFBrush brush) throws IOException, PDFException, InsufficientPermissionsException
	{
		page.pen = pen;
		page.brush = brush;
		page.drawPolyline(xpoints, ypoints, npoints, brush != null, pen != null);
  }

  void setStreamDict(PDFDict dict)
  {
    streamDict = dict;
  }

  synchronized void drawBorderedRect(PDFRect prect, PDFPen pen, PDFBrush brush) throws IOException
  {
    page.pen = pen;
    page.brush = brush;
    double x = prect.x;
    double y = prect.y;
    double width  = prect.width;
    double height = prect.height;
    boolean  fill   = brush != null;
    boolean  stroke = pen != null;
    PDFRect extPtRect = page.updatePageSettings(new PDFRect(x, y, width, height));
    if(extPtRect == null)
      return;
    x = CoreUtils.convertToPoints(page.measurementUnit, extPtRect.x) + page.negOffsetX;
    y = CoreUtils.convertToPoints(page.measurementUnit, extPtRect.y) + page.negOffsetY;
    width = CoreUtils.convertToPoints(page.measurementUnit, extPtRect.width);
    height = CoreUtils.convertToPoints(page.measurementUnit, extPtRect.height);
    y = page.pageHeight - y - height;
    StringBuffer cmdS = new StringBuffer();
    cmdS.append(OfficeDocumentParser.decodeString(""));

    cmdS.append(page.setPenBrush(fill, stroke));
    if((page.prevBrush != brush) && fill)
    {
      page.setPattern();
    }
    if (fill && brush.brushPattern != 7)
    {
        cmdS.append(page.setFillPattern());
    	cmdS.append(PDFWriter.format(x)+ ' ' +PDFWriter.format(y) +
          ' ' +PDFWriter.format(width)  + ' ' +  PDFWriter.format(height) + ViewerPreferencesPropertyEditor.decryptString(""));
    	fill = false;
    }
    cmdS.append(PDFWriter.format(x)+ ' ' +PDFWriter.format(y) +
          ' ' +PDFWriter.format(width)  + ' ' +  PDFWriter.format(height) + OfficeDocumentParser.decodeString(""));
    // Fill, Stroke
    if (fill && !stroke)
    	cmdS.append(ViewerPreferencesPropertyEditor.decryptString(""));
    else if (!fill && stroke)
    	cmdS.append(OfficeDocumentParser.decodeString(""));
    else if (fill && stroke)
    	cmdS.append(ViewerPreferencesPropertyEditor.decryptString(""));
    else
    	cmdS.append(OfficeDocumentParser.decodeString(""));
    double penWidth = 0;
    if(pen != null)
    	penWidth = pen.width;
    cmdS.append(PDFWriter.format(x + penWidth)+ ' ' +PDFWriter.format(y + penWidth) +
          ' ' +PDFWriter.format(width - penWidth  - penWidth)  + ' ' +  PDFWriter.format(height - penWidth - penWidth) + ViewerPreferencesPropertyEditor.decryptString(""));

    if(page.contentStream == null) page.contentStream = new PDFByteOutputStream();
    page.contentStream.write(cmdS.toString().getBytes());
  }

  @Override
public Object clone()
  {
    PDFFormStream fs;
    fs = (PDFFormStream)super.clone();
    fs.page = (PDFPageContent)page.clone();
    fs.frame = frame != null ? (PDFRect)frame.clone() : null;
    return fs;
  }

  PDFFormStream(PDFDict m_dict, ByteBuffer buff)
  {
    super(m_dict, buff);
    page = new PDFPage();
  }

  /**
   * Initializes a <code>PDFFormStream</code> object for the given rectangle bounds with <code>MeasurementUnit.POINTS</code> measurement unit.
   *
   * @param frame the bounding box
   */
  public PDFFormStream(PDFRect frame)
  {
    this(frame, MeasurementUnit.POINTS);
  }

  /**
   * Initializes a <code>PDFFormStream</code> object for the given rectangle bounds and the given <code>MeasurementUnit</code>.
   *
   * @param frame the bounding box
   * @param measurementUnit the measurement unit of the form's coordinates
   */
  public PDFFormStream(PDFRect frame, MeasurementUnit measurementUnit)
  {
    this.page = new PDFPage(frame.width, frame.height, measurementUnit);
    this.frame = (PDFRect)frame.clone();
  }


	/**
	 * Draws a circle on the form stream using given pen and fills it with the given brush.<br>
   * If the <code>pen</code> is <b>null</b>, it does not stroke circle outline and <br>
	 * if the <code>brush</code> is <b>null</b>, it does not fill the circle.<br>
   * If both are <b>null</b>, no circle will be drawn.
	 *
   * @param center the center of the circle; coordinates are measured
   * in the form's {@link com.brinemex.core.enums.MeasurementUnit measurement unit}
   * @param radius the specified radius
   * @param pen pen that specifies stroke color; may be <code>null</code>
   * @param brush The  brush used for the fill color;
	 * may be <code>null</code>
   *
	 * @exception IOException when there is an error in reading values from file
	 * @exception InsufficientPermissionsException when the document to be parsed is an unsupported
	 * encrypted document for which proper password/key is not provided
	 */
	public synchronized void drawCircle(PDFPoint center, double radius,
		PDFPen pen, PDFBrush brush) throws IOException, PDFException, InsufficientPermissionsException
	{
    page.pen = pen;
    page.brush = brush;
    page.drawCircle(center, radius, brush != null, pen != null);
	}

	/**
   * Draws an image in the form stream over the whole form bounds.
	 *
   * @param limg the image to be drawn
	 *
	 * @exception IOException when there is an error in reading values from file
	 * @exception InsufficientPermissionsException when the document to be parsed is an unsupported
	 * encrypted document for which proper password/key is not provided
   */
	public synchronized void drawImage(PDFImage limg) throws IOException, PDFException, InsufficientPermissionsException
	{
    page.drawImage(limg, new PDFRect(0,0, frame.width, frame.height), null, page.measurementUnit);
  }


	/**
   * Draws a line in the form stream using the given pen.<br>
   * The line segment is drawn from the first specified point to the other.<br>
	 *
   * @param p1 First point
   * @param p2 Second point
   * @param pen pen used for drawing the line
	 *
	 * @exception IOException when there is an error in reading values from file
	 * @exception InsufficientPermissionsException when the document to be parsed is an unsupported
	 * encrypted document for which proper password/key is not provided
   */
	public synchronized void drawLine(PDFPoint p1, PDFPoint p2, PDFPen pen)
					throws IOException, PDFException, InsufficientPermissionsException
	{
		page.setPen(pen);
    page.drawLineSegment(p1, p2);
  }


		/**
	 * draws an ellipse/oval in the form stream using the given pen and fills it with the given brush.<br>
   * If the <code>pen</code> is <b>null</b>, it does not stroke ellipse outline and <br>
	 * if the <code>brush</code> is <b>null</b>, it does not fill the ellipse.<br>
   * If both are <b>null</b>, no ellipse/oval will be drawn.<br>
	 *
   * @param p1 first corner point of the bounding rectangle
   * @param p2 opposite corner point of the bounding rectangle
   * @param pen pen used for stroking
   * @param brush The  brush used for the fill color;
	 * may be <code>null</code>
   *
	 * @exception IOException when there is an error in reading values from file
	 * @exception InsufficientPermissionsException when the document to be parsed is an unsupported
	 * encrypted document for which proper password/key is not provided
	 */
public synchronized void drawEllipse(PDFPoint  p1, PDFPoint p2,
					PDFPen pen, PDFBrush brush) throws IOException, PDFException, InsufficientPermissionsException
	{
		page.setPen(pen);
		page.brush = brush;
		page.drawEllipseShape(p1, p2, brush != null, pen != null);
	}

	/**
   * Draws an image in the form stream in the specified rectangle bounds.
	 *
   * @param limg the image to be drawn
   * @param prect the bounds of the image;
   * coordinates are measured in the form's {@link com.brinemex.core.enums.MeasurementUnit measurement unit}
   *
	 * @exception IOException when there is an error in reading values from file
	 * @exception InsufficientPermissionsException when the document to be parsed is an unsupported
	 * encrypted document for which proper password/key is not provided
   */
   public synchronized void drawImage(PDFImage limg, PDFRect prect)
          throws IOException, PDFException, InsufficientPermissionsException
   {
    page.drawImage(limg, prect, null, page.measurementUnit);
  }


	/**
   * Draws a rectangle in the form stream using the given pen and fills it with the given brush.<br>
   * If the <code>pen</code> is <b>null</b>, it does not stroke rectangle outline and <br>
	 * if the <code>brush</code> is <b>null</b>, it does not fill the rectangle.<br>
   * If both are <b>null</b>, no rectangle will be drawn.
   * <br>
	 *
   * @param prect the rectangle to be drawn;
   * coordinates are measured in the form's {@link com.brinemex.core.enums.MeasurementUnit measurement unit}
			* @param pen pen used for stroking. May be <code>null</code>.
			* @param brush brush used for fill. May be <code>null</code>.
   *
	 * @exception IOException when there is an error in reading values from file
	 * @exception InsufficientPermissionsException when the document to be parsed is an unsupported
	 * encrypted document for which proper password/key is not provided
	 */
public synchronized void drawRect(PDFRect prect,
			PDFPen pen, PDFBrush brush) throws IOException, PDFException, InsufficientPermissionsException
	{
    page.pen = pen;
    page.brush = brush;
    page.fillRect(prect.x, prect.y, prect.width, prect.height, brush != null, pen != null);
	}


	/**
   * Writes text in the form stream using the given font and the given format specification at the given coordinates.<br>
   * The color for writing text is obtained from the PDFFont object.<br>
	 *
   * @param textToAdd text to be added
   * @param font font used while adding the text
   * @param p coordinates where the text is to be added; coordinates are measured
   * in the form's {@link com.brinemex.core.enums.MeasurementUnit measurement unit}
   * @param fmt The text format
   *
	 * @exception IOException when there is an error in reading values from file
	 * @exception InsufficientPermissionsException when the document to be parsed is an unsupported
	 * encrypted document for which proper password/key is not provided
   */
public synchronized void writeText(String textToAdd, PDFFont font,
				 PDFPoint p, TextFormat fmt)
    throws IOException, PDFException, InsufficientPermissionsException
  {
    PDFBrush brush = page.getBrush();
    page.brush.fillColor = font.getColor();
    TextFormat ptfmt = page.getTextFormat();
    page.setTextFormat(fmt);
    page.embedAllGlyphs = textRenderFlag;
    PDFRect crBounds = new PDFRect(p.x, p.y, CoreUtils.convertFromPoints(page.measurementUnit, page.pageWidth - CoreUtils.convertToPoints(page.measurementUnit, p.x)), CoreUtils.convertFromPoints(page.measurementUnit, page.pageHeight - CoreUtils.convertToPoints(page.measurementUnit, p.y)));
    try
    {
      page.writeText(textToAdd, crBounds, font, fmt, page.measurementUnit, true);
    }
    catch(PDFException e)
    {
      // PDFException is ignored here
    }
    page.embedAllGlyphs = false;
    page.setTextFormat(ptfmt);
    page.brush = brush;
  }

}

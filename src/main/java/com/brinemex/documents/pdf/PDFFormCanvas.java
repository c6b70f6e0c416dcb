/*
 * Draws shapes, text and images into a form XObject and later turns it into a stream object for a
 * document. Each drawing method sets pen, brush or text state on the shared page content object
 * and delegates to it, so that object accumulates the content bytes and resources. set captures
 * the content written so far, assigns the object number, and builds the Form dictionary with BBox,
 * rotation Matrix and merged Resources. Imported forms are only renumbered and have their
 * references updated. Drawing methods are synchronized because they change page state that later
 * calls read.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.controls.swing.viewer.ViewerPreferencesPropertyEditor;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

class PDFFormCanvas extends PDFStream implements Usable {
	PDFPageContent page;
	/**
	 * Form size in the page's measurement unit; set converts it to points for the BBox and Matrix.
	 */
	PDFRect bounds;
	boolean imported;
	/**
	 * When true, text written through writeText is flagged transparent on the page for the
	 * duration of that call only.
	 */
	boolean transparentGroup;
	/**
	 * Degrees; only 0, 90, 180 and 270 add a Matrix entry in set, and any other value leaves the
	 * Matrix out.
	 */
	int rotation = 0;

	public synchronized void drawPolyline(double[] xPoints, double[] yPoints,
			int nPoints, PDFPen pen) throws IOException, PDFException,
			InsufficientPermissionsException {
		page.pen = pen;

		page.drawPolyline(xPoints, yPoints, nPoints);
	}

	protected void set(PDFStdDocument document) throws IOException,
			PDFException {
		// An imported form keeps its own dictionary and content, so it only gets a document-local
		// number mapped from its original one, with its indirect references rewritten to match.
		if (imported) {
			setObjectNumber(document.getNewObjNo(document, originalObjNo));

			document.updateIndirectRefs(document, this.getDictionary());
			return;
		}

		// Font and XObject dictionaries are registered with the document before this form takes
		// its number from the document's running counter, which the increment then advances.
		if (page.fontDict != null)
			page.setFontDict(document);

		if (page.xObjDict != null)
			page.setXObjDict(document);

		this.setObjectNumber(document.objectRun++);

		HashMap dictionary = new HashMap();
		dictionary.put(new PDFName("Type"), new PDFName("XObject"));
		dictionary.put(new PDFName("Subtype"), new PDFName("Form"));

		double bbxLength = 0;
		double bbxBredth = 0;

		// Without bounds the dictionary gets neither BBox nor Matrix.
		if (bounds != null) {
			bbxLength = CoreUtils.convertToPoints(page.measurementUnit,
					bounds.width);
			bbxBredth = CoreUtils.convertToPoints(page.measurementUnit,
					bounds.height);

			dictionary.put(new PDFName("BBox"), new PDFArray(new double[] { 0,
					0, bbxLength, bbxBredth }));

			switch (rotation) {
			case 0:
				// Each matrix keeps the rotated box inside the positive quadrant; for 90 degrees
				// with width w and height h, (x, y) maps to (h - y, x), so corner (0, 0) lands at
				// (h, 0) and (w, h) at (0, w).
				dictionary.put(new PDFName("Matrix"), new PDFArray(
						new double[] { 1, 0, 0, 1, 0, 0 }));
				break;

			case 180:
				// Maps (x, y) to (w - x, h - y); with a 200 by 100 box, (0, 0) lands at (200,
				// 100).
				dictionary.put(new PDFName("Matrix"), new PDFArray(
						new double[] { -1, 0, 0, -1, bbxLength, bbxBredth }));
				break;

			case 90:
				dictionary.put(new PDFName("Matrix"), new PDFArray(
						new double[] { 0, 1, -1, 0, bbxBredth, 0 }));
				break;

			case 270:
				// Maps (x, y) to (y, w - x), so (0, 0) lands at (0, w) and (w, h) at (h, 0).
				dictionary.put(new PDFName("Matrix"), new PDFArray(new double[] {
						0, -1, 1, 0, 0, bbxLength }));
				break;
			}
		}

		// create a read-write stream from the contents of this Form.
		ByteBuffer buffer = page.contentStream != null ? ((ByteBuffer) ByteBuffer
				.wrap(page.contentStream.getBuffer())
				.limit(page.contentStream.size())).slice() : ByteBuffer
				.allocate(0);

		// The wrap shares the content stream's array rather than copying it, and the limit keeps
		// only its first size() bytes; with no content stream the form gets an empty stream.
		setBuffer(buffer);

		HashMap resources = new HashMap();

		// Transparency objects are set up before resources are merged, so the merged Resources
		// dictionary can include them.
		page.setTransparentObjs(document);
		page.mergeResources(document, resources);
		dictionary.put(new PDFName("Resources"), new PDFDict(resources));
		this.setStreamDict(new PDFDict(dictionary));
	}

	@Override
	public Object clone() {
		// Page and bounds are cloned too, so drawing on the copy leaves the original's content and
		// size unchanged; bounds must be non-null here.
		PDFFormCanvas clone = (PDFFormCanvas)super.clone();
		clone.page = (PDFPageContent) page.clone();
		clone.bounds = (PDFRect) bounds.clone();
		return clone;
	}
	
	void setStreamDict(PDFDict streamDictNew) {
		streamDict = streamDictNew;
	}

	/**
	 * Builds a canvas around an existing stream with an empty page; bounds stays null, so
	 * drawImage without a destination and clone need bounds set first.
	 */
	PDFFormCanvas(PDFDict basicStreamDict, ByteBuffer basicStreamBuf) {
		super(basicStreamDict, basicStreamBuf);
		page = new PDFPage();
	}

	public synchronized void drawImage(PDFImage image) throws IOException,
			PDFException, InsufficientPermissionsException {
		// The image is stretched to fill the whole form, from (0, 0) to the form's width and
		// height.
		page.drawImage(image, new PDFRect(0, 0, bounds.width, bounds.height),
				null, page.measurementUnit);
	}

	public synchronized void drawRect(PDFRect rectangle, PDFPen pen,
			PDFBrush brush) throws IOException, PDFException,
			InsufficientPermissionsException {

		page.pen = pen;
		page.brush = brush;

		// A null brush turns filling off and a null pen turns stroking off.
		page.drawRectangle(rectangle.x, rectangle.y, rectangle.width,
				rectangle.height, brush != null, pen != null);
	}

	public synchronized void drawPolygon(double[] xPoints, double[] yPoints,
			int nPoints, PDFPen pen, PDFBrush brush) throws IOException,
			PDFException, InsufficientPermissionsException {
		page.pen = pen;
		page.brush = brush;

		page.drawPolyline(xPoints, yPoints, nPoints, brush != null, pen != null);
	}

	public synchronized void writeText(String text, PDFFont font, PDFRect bounds,
			CellTextOptions options) throws IOException, PDFException,
			InsufficientPermissionsException {
		// The brush's fill colour is replaced with the font colour and the text format with the
		// given options; both, and the transparent flag, are put back after the write.
		PDFBrush prev = page.getBrush();
		page.brush.fillColor = font.getColor();
		CellTextOptions prevOptions = page.getTextFormat();
		page.setTextFormat(options);

		page.transparentText = transparentGroup;

		// A PDFException from the write is caught and dropped, so the state below is restored in
		// that case too.
		try {
			page.writeText(text, bounds, font, options, page.measurementUnit,
					true);
		} catch (PDFException e) {
		}

		page.transparentText = false;
		page.setTextFormat(prevOptions);

		page.brush = prev;
	}

	public synchronized void writeText(String text, PDFFont font, PDFPoint bounds,
			CellTextOptions options) throws IOException, PDFException,
			InsufficientPermissionsException {
		PDFBrush prev = page.getBrush();
		page.brush.fillColor = font.getColor();
		CellTextOptions prevOptions = page.getTextFormat();
		page.setTextFormat(options);
		page.transparentText = transparentGroup;

		// The point becomes a box reaching to the page's right and bottom edges; in points, with
		// page width 600 and x 100, the width is 500.
		PDFRect bounds1 = new PDFRect(bounds.x, bounds.y,
				CoreUtils.convertFromPoints(page.measurementUnit,
						page.pageWidth
								- CoreUtils.convertToPoints(
										page.measurementUnit, bounds.x)),
				CoreUtils.convertFromPoints(page.measurementUnit,
						page.pageHeight
								- CoreUtils.convertToPoints(
										page.measurementUnit, bounds.y)));

		try {
			page.writeText(text, bounds1, font, options, page.measurementUnit,
					true);
		} catch (PDFException e) {
		}

		page.transparentText = false;
		page.setTextFormat(prevOptions);

		page.brush = prev;
	}

	/**
	 * Unlike the other writeText overloads, leaves the text format untouched and uses the given
	 * unit instead of the page's.
	 */
	public synchronized void writeText(String text, PDFFont font, PDFRect bounds,
			CellTextOptions options, MeasurementUnit unit) throws IOException,
			PDFException, InsufficientPermissionsException {
		PDFBrush prev = page.getBrush();
		page.brush.fillColor = font.getColor();
		page.transparentText = transparentGroup;

		try {
			page.writeText(text, bounds, font, options, unit, true);
		} catch (PDFException e) {
		}

		page.transparentText = false;
		page.brush = prev;
	}

	public PDFFormCanvas(PDFRect bounds) {
		this(bounds, MeasurementUnit.POINTS);
	}

	public PDFFormCanvas(PDFRect bounds, MeasurementUnit unit) {
		page = new PDFPage(bounds.width, bounds.height, 0, 0, 0, 0, 0, 0, unit);
		// The bounds are cloned so later changes to the caller's rectangle don't change the form's
		// size.
		this.bounds = (PDFRect) bounds.clone();
	}

	public synchronized void drawEllipse(PDFPoint point1, PDFPoint point2,
			PDFPen pen, PDFBrush brush) throws IOException, PDFException,
			InsufficientPermissionsException {
		page.setPen(pen);
		page.brush = brush;

		page.drawEllipse(point1.x, point1.y, point2.x, point2.y, brush != null, pen != null);
	}

	public synchronized void drawCircle(PDFPoint point, double radius, PDFPen pen,
			PDFBrush brush) throws IOException, PDFException,
			InsufficientPermissionsException {
		page.pen = pen;
		page.brush = brush;

		page.drawCircle(point, radius, brush != null, pen != null);
	}

	public synchronized void drawLine(PDFPoint point1, PDFPoint point2,
			PDFPen pen) throws IOException, PDFException,
			InsufficientPermissionsException {
		page.setPen(pen);

		page.drawLine(point1, point2, true, false);
	}

	public synchronized void drawImage(PDFImage image, PDFRect destBounds)
			throws IOException, PDFException,
			InsufficientPermissionsException {
		page.drawImage(image, destBounds, null, page.measurementUnit);
	}

	synchronized void drawRectContent(PDFRect rectangle,
			PDFPen pen, PDFBrush brush) throws IOException {
		page.pen = pen;
		page.brush = brush;

		double x = rectangle.x;
		double y = rectangle.y;
		double w = rectangle.width;
		double h = rectangle.height;

		boolean fillRect = brush != null;
		boolean strokeRect = pen != null;

		// A null result from the page settings means the rectangle is not drawn and nothing is
		// written.
		PDFRect bounds = page.updatePageSettings(new PDFRect(x, y, w, h));

		if (bounds == null)
			return;

		// Coordinates go to points plus the page's negative offsets, then y is flipped to a
		// bottom-up origin: with page height 792, y 100 and height 50, y becomes 642.
		x = CoreUtils.convertToPoints(page.measurementUnit, bounds.x)
				+ page.negOffsetX;
		y = CoreUtils.convertToPoints(page.measurementUnit, bounds.y)
				+ page.negOffsetY;
		w = CoreUtils.convertToPoints(page.measurementUnit, bounds.width);
		h = CoreUtils.convertToPoints(page.measurementUnit, bounds.height);
		y = page.pageHeight - y - h;

		// write page contents in a temp buffer, if an exception occurs in the
		// process,
		// the incorrect contents are not written to the contentStream
		StringBuffer temp = new StringBuffer();

		temp.append(PDFPageElement.decodeString(""));

		temp.append(page.setPenBrush(fillRect, strokeRect));

		if (page.prevBrush != brush && fillRect)
			page.setPattern();

		// For a fill pattern other than 7, the fill is written here and fillRect is cleared, so
		// the operator choice below treats the shape as stroke-only or neither.
		if (fillRect && brush.brushPattern != 7) {
			temp.append(page.setFillPattern());

			temp.append(PDFWriter.formatNumber(x)
					+ " "
					+ PDFWriter.formatNumber(y)
					+ " "
					+ PDFWriter.formatNumber(w)
					+ " "
					+ PDFWriter.formatNumber(h)
					+ ViewerPreferencesPropertyEditor.decryptString(""));

			fillRect = false;
		}
		
		temp.append(PDFWriter.formatNumber(x)
				+ " "
				+ PDFWriter.formatNumber(y)
				+ " "
				+ PDFWriter.formatNumber(w)
				+ " "
				+ PDFWriter.formatNumber(h)
				+ PDFPageElement.decodeString(""));

		// The trailing operator depends on the fill and stroke flags left after the pattern step
		// above.
		if (fillRect && !strokeRect)
			temp.append(ViewerPreferencesPropertyEditor.decryptString(""));
		else if (!fillRect && strokeRect)
			temp.append(PDFPageElement.decodeString(""));
		else if (fillRect && strokeRect)
			temp.append(ViewerPreferencesPropertyEditor.decryptString(""));
		else
			temp.append(PDFPageElement.decodeString(""));

		// offset for x,y
		double inset = 0d;

		// The last rectangle is inset by the pen width on every side; with width 2, x 10 and w 100
		// become 12 and 96.
		if (pen != null)
			inset = pen.width;

		x += inset;
		y += inset;
		w -= 2 * inset;
		h -= 2 * inset;

		temp.append(PDFWriter.formatNumber(x)
				+ " "
				+ PDFWriter.formatNumber(y)
				+ " "
				+ PDFWriter.formatNumber(w)
				+ " "
				+ PDFWriter.formatNumber(h)
				+ ViewerPreferencesPropertyEditor.decryptString(""));

		// write the temp contents to the contentStream
		if (page.contentStream == null)
			page.contentStream = new PDFByteOutputStream();

		// getBytes uses the platform default charset; the content is only numbers and operator
		// strings.
		page.contentStream.write(temp.toString().getBytes());
	}
}

/*
 * Turns device-independent drawing calls for text, lines, rectangles and images into drawing on a
 * PDF document page. Text positions, line coordinates, pen widths and rectangle values are
 * converted from the configured measurement unit to points. Each drawing method installs its own
 * PDF pen, brush or font color on the shared document object and restores the earlier one
 * afterwards. Fonts come from the document's font cache; on a miss they are created, and possibly
 * embedded, according to the PDF encoder settings. Drawn images can also go through digitization.
 * Font metrics, measuring and clipping are not implemented.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.digitizationengine.DigitizationMode;
import com.brinemex.documents.DigitizerSettings;
import com.brinemex.core.digitizationengine.IDigitizationEngine;
import com.brinemex.core.dom.IDigitizedSegment;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.dom.ImageItem;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Path;
import com.brinemex.core.enums.CombineMode;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.TextAlignment;
import com.brinemex.core.graphics.Brush;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Font;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Pen;
import com.brinemex.core.graphics.Point;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.core.graphics.Size;
import com.brinemex.core.graphics.SolidBrush;
import com.brinemex.documents.ConverterDigitizerSettings;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.RenderingSettings;
import com.brinemex.documents.controls.swing.viewer.ScrollBarInfo;
import com.brinemex.documents.enums.FormatKind;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Class implementing IGraphicsSurface interface to accept graphics commands
 * to draw onto a PDF document page (PDFPage).
 */
class PdfGraphicsSurface implements IGraphicsSurface {

	private PDF pdfDoc;
	private IPage srcPage; // source page 
	private PDFPage dstPage; // destination PDF page 
	private Brush brush;
	private MeasurementUnit measurementUnit = MeasurementUnit.POINTS;
	private EncoderSettings encoderSettings = null;
	private PDFEncoderSettings pdfEncoderSettings = null;
	private DigitizerSettings digitizerSettings = null;
	private Class<? extends IDigitizationEngine> digitizationEngineClass;
	private DigitizedPageImpl digitizedPage;
	
	public void drawString(String s, Font font, Brush brush, Point point) throws DocumentStudioException,
			IOException {
		// Without a SolidBrush the text is drawn in black.
		Color drawColor = new Color(0, 0, 0);
		if (brush instanceof SolidBrush) {
			drawColor = ((SolidBrush) brush).getColor();
		}
		drawString(s, font, drawColor, point);
	}

	public void drawString(String s, Font font, Point point) throws DocumentStudioException, IOException {
		Color drawColor = new Color(0, 0, 0);
		// Uses the brush stored through setBrush, not a brush argument.
		if (brush instanceof SolidBrush) {
			drawColor = ((SolidBrush) brush).getColor();
		}
		drawString(s, font, drawColor, point);
	}

	public void drawString(String s, Font font, Color color, Point point) throws DocumentStudioException, IOException {
		// Convert point measurement unit to PDF
		PDFPoint pdfTextPosition = new PDFPoint(CoreUtils.convertValue(point.getX(), measurementUnit, MeasurementUnit.POINTS),
				CoreUtils.convertValue(point.getY(), measurementUnit, MeasurementUnit.POINTS));

		// Prepare the brush to draw with
		SolidBrush solidBrush = new SolidBrush(new Color());
		solidBrush.setColor(color);
		PDFBrush pdfBrush = new PDFBrush(new java.awt.Color(solidBrush.getColor().getR(), solidBrush.getColor().getG(), solidBrush.getColor().getB(),
				0xFF));

		// Prepare the font to draw with: map the font style bits to PDF style flags
		int stdFontStyle = 1;
		if ((font.getFontStyle() & 1) != 0)
			stdFontStyle |= 2;
		if ((font.getFontStyle() & 2) != 0)
			stdFontStyle |= 4;
		if ((font.getFontStyle() & 4) != 0)
			stdFontStyle |= 8;

		PDFFont pdfFont = null;
		String familyName = font.getFamilyName();
		// The cache key joins the family name, a decoded constant and the mapped style, so each
		// style of a family is cached separately.
		String fontTableKey = familyName + PageLayout.decodeString("") + String.valueOf(stdFontStyle);
		int fontSize = (int) font.getSize();
		String fontFile = null;

		// For either of two decoded family names, private-use characters are first mapped back to
		// their low codes.
		if (familyName.toUpperCase().contains(ScrollBarInfo.decodeString("")) || 
				familyName.toUpperCase().contains(PageLayout.decodeString(""))) {
			// Process each character to remove the symbol font offset
			s = stripSymbolFontOffset(s);
		}

		// Check the pdf cache first
		HashMap pdfCache = pdfDoc.getFontCache();
		if (pdfCache.containsKey(fontTableKey)) {
			pdfFont = ((PDFFont) pdfCache.get(fontTableKey));
			// The cached font is shared, so its size is overwritten on each call to match this
			// request.
			pdfFont.setSize(fontSize);
		} else {
			// Not found in cache. Let's get one.
			fontFile = DocUtils.getFontFilePath(familyName, font.getFontStyle());
			if(fontFile == null)
				fontFile = "Helvetica";
			pdfFont = null;

			// Embed font if the generated PDF needs one
			try	{
				// The first entry is the embed type and the second is the CID conversion flag. If
				// setEncoderSettings never received PDF settings, this call throws and the
				// Helvetica fallback below is used.
				Object[] fontEmbedDetails = pdfEncoderSettings.resolveFontEmbedEntry(familyName, font.getFontStyle());
				FontEmbedType embedType = (FontEmbedType) fontEmbedDetails[0];
				boolean convertToCIDType0 = ((Boolean) fontEmbedDetails[1]).booleanValue();
				int encoding = 1;

				switch(embedType) {
				case SUBSET :
					// SUBSET passes embed mode 2 and FULL passes 1; any other type uses the
					// non-embedding overload.
					pdfFont = PDFFont.create(fontFile, stdFontStyle, fontSize, encoding, (byte) 2, convertToCIDType0);
					break;
				case FULL :
					pdfFont = PDFFont.create(fontFile, stdFontStyle, fontSize, encoding, (byte) 1, convertToCIDType0);
					break;
				default :
					pdfFont = PDFFont.create(fontFile, stdFontStyle, fontSize, encoding);
				}
				pdfCache.put(fontTableKey, pdfFont);
			} catch (Exception e) {
				// Font not found. Use helvetica
				pdfFont = PDFFont.create("Helvetica", fontSize, 0x00);
				// The fallback is cached under the requested key, so later calls reuse Helvetica
				// without retrying.
				pdfCache.put(fontTableKey, pdfFont);
			}
		}

		// Now that we have both brush and font, draw the string
		if (pdfDoc != null && pdfFont != null) {
			// Save the previous brush and font color to be swapped back later
			PDFBrush previousBrush = pdfDoc.brush;
			// The document brush and the font color are swapped only for this call, so other
			// drawing keeps its state.
			java.awt.Color previousFontColor = pdfFont.getColor();

			pdfDoc.brush = pdfBrush; // Set new brush
			pdfFont.setColor(pdfBrush.fillColor); // Set new font color

			// The text is placed at the given y minus the font height.
			double y = pdfTextPosition.getY() - pdfFont.getHeight(); // PDF draws text from baseline
			pdfDoc.drawText(s, pdfFont, pdfTextPosition.getX(), y, 0);

			// Swap back previously saved brush and font color
			pdfDoc.brush = previousBrush;
			pdfFont.setColor(previousFontColor);
		}
	}

	public FormatKind getFormatType() {
		return FormatKind.WYSIWYG;
	}

	public void drawImage(InputStream input, float x, float y) throws DocumentStudioException, IOException {
		BufferedImage bufferedImage = ImageIO.read(input);
		drawImage(bufferedImage, x, y);
	}  

	@Override
	public void drawImage(BufferedImage bufferedImage, float x, float y) throws DocumentStudioException, IOException {

		int imageWidth = bufferedImage.getWidth();
		int imageHeight = bufferedImage.getHeight();
		// If either side exceeds the page, both sides are replaced by the page size; for example,
		// an 800x100 image on a 612x792 page gets 612x792.
		if (imageWidth > dstPage.getPageWidth() || imageHeight > dstPage.getPageHeight()) {
			imageWidth = (int) dstPage.getPageWidth();
			imageHeight = (int) dstPage.getPageHeight();
		}

		Rectangle imageBounds = new Rectangle(x, y, imageWidth, imageHeight);
		drawImage(bufferedImage, imageBounds);
	}

	@Override
	public void drawImage(InputStream input, Rectangle imageBounds) throws DocumentStudioException, IOException {
		BufferedImage bufferedImage = ImageIO.read(input);
		drawImage(bufferedImage, imageBounds);
	}

	@Override
	public void drawLine(Pen pen, float x1, float y1, float x2, float y2)
	throws DocumentStudioException, IOException {
		// Check and create PDF pen
		if (pen == null)
		{
			// A null pen draws nothing.
			return;
		}
		else
		{
			PDFPen pdfPen = new PDFPen(new java.awt.Color(pen.getColor().getR(),
					pen.getColor().getG(), pen.getColor().getB(), 0xFF));
			pdfPen.width = CoreUtils.convertValue(pen.getPenWidth(), measurementUnit, MeasurementUnit.POINTS);

			// Save previous pen to be swapped back later. Set current pen.
			PDFPen prevousPen = pdfDoc.pen;
			pdfDoc.pen = pdfPen;

			// Draw the line using the pen
			float X1 = CoreUtils.convertValue(x1, measurementUnit, MeasurementUnit.POINTS);
			float Y1 = CoreUtils.convertValue(y1, measurementUnit, MeasurementUnit.POINTS);
			float X2 = CoreUtils.convertValue(x2, measurementUnit, MeasurementUnit.POINTS);
			float Y2 = CoreUtils.convertValue(y2, measurementUnit, MeasurementUnit.POINTS);
			pdfDoc.drawLine(X1, Y1, X2, Y2);

			// Swap back previous pen
			pdfDoc.pen = prevousPen;
		}
	}

	@Override
	public void endDrawing() {
		// Nothing implemented here
	}

	public EncoderSettings getEncoderSettings() {
		return encoderSettings;
	}

	public void setEncoderSettings(EncoderSettings es) {
		this.encoderSettings = es;
		// Only PDFEncoderSettings update pdfEncoderSettings; other types leave the earlier value
		// in place.
		if (es instanceof PDFEncoderSettings)
			pdfEncoderSettings = (PDFEncoderSettings) es;
	}

	public RenderingSettings getRenderingSettings() {
		return null;
	}

	@Override
	public void scaleGraphics(float scaleX, float scaleY) {
	}

	public void setRenderingSettings(RenderingSettings rs) {
	}

	@Override
	public void startDrawing() {
		// Nothing implemented here
	}

	public boolean isVisible(Path region, Rectangle area) {
		// Not implemented here
		return false;
	}
	
	void setDigitizerSettings(DigitizerSettings digitizerSettings) {
		this.digitizerSettings = digitizerSettings;
	}

	@Override
	public boolean isVisible(Rectangle region, Rectangle area) {
        // Not implemented here
		return false;
	}

	@Override
	public void drawImage(BufferedImage image, Rectangle imageBounds) throws DocumentStudioException, IOException {
		if (image == null) // check if image is valid
			return;
		
		// Extract the image data from the buffered image and then add it
		PDFImage imageSource = PDFImage.create(image);
		PDFRect pdfRect = new PDFRect(imageBounds.getX(), imageBounds.getY(), imageBounds.getWidth(), imageBounds.getHeight());
		pdfDoc.drawImage(imageSource, pdfRect, 0);

		// image digitization:
		boolean digitizationEnabled = true;
		DigitizationMode digitizationMode = DigitizationMode.OFF;
		// Digitization runs only for ConverterDigitizerSettings with a mode other than OFF; any
		// other settings keep the mode OFF.
		if (digitizerSettings instanceof ConverterDigitizerSettings) {
			digitizationMode = ((ConverterDigitizerSettings) digitizerSettings).getDigitizationMode();
		}
		if (digitizerSettings == null || digitizationMode == DigitizationMode.OFF) {

			digitizationEnabled = false;
		}
		if (!digitizationEnabled) {
			return;
		}

		Rectangle2D boundsRect = new Rectangle2D.Double(imageBounds.getX(), imageBounds.getY(), imageBounds.getWidth(),
				imageBounds.getHeight());

		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		ImageItem digitizationImage = new ImageItem(image);
		List results = pdfDoc.recognizeImage(digitizationImage, digitizerSettings);

		// Only the first recognized segment is added, with the drawn bounds and the image's pixel
		// size.
		if (!results.isEmpty()) {
			IDigitizedSegment digitizedSegment = (IDigitizedSegment) results.get(0);
			digitizedPage.addSegment(digitizedSegment, boundsRect, imageWidth, imageHeight);
		}
	}

	public void drawImage(BufferedImage image, Point point) throws DocumentStudioException, IOException {
		drawImage(image, point.getX(), point.getY());
	}

	public void drawImage(InputStream in, Point p) throws DocumentStudioException, IOException {
		BufferedImage bufferedImage = ImageIO.read(in);
		drawImage(bufferedImage, p);
	}

	public void drawRectangle(Pen pPen, Brush pBrush, float x, float y, float width, float height)
	throws DocumentStudioException, IOException {
		boolean useFilledBrush = false, drawRect = false;
		if (pBrush != null) {
			useFilledBrush = true;
		}
		if (pPen != null) {
			drawRect = true;
		}
		if (pdfDoc != null) {
			PDFPen savedPen = pdfDoc.pen;
			PDFBrush savedBrush = pdfDoc.brush;
			
		    if (pBrush != null) {
		        // Any non-null brush must be a SolidBrush, or this cast throws ClassCastException.
		        SolidBrush solidBrush = (SolidBrush) pBrush;
		        PDFBrush myBrush = new PDFBrush(new java.awt.Color(solidBrush.getColor().getR(), solidBrush.getColor().getG(), solidBrush.getColor().getB(),
		                0xFF));
		        pdfDoc.brush = myBrush; // Set brush for filling the rectangle.
		    }
		    
			if (pPen != null) {
				PDFPen myPen = new PDFPen(new java.awt.Color(pPen.getColor().getR(), pPen.getColor().getG(), pPen.getColor().getB(), 0xFF));
				myPen.width = CoreUtils.convertValue(pPen.getPenWidth(), measurementUnit, MeasurementUnit.POINTS);
				pdfDoc.pen = myPen; // Set pen for drawing outlines
			}
			
			// Convert measurement units
			float pdfX1 = CoreUtils.convertValue(x, measurementUnit, MeasurementUnit.POINTS);
			float pdfY1 = CoreUtils.convertValue(y, measurementUnit, MeasurementUnit.POINTS);
			float pdfX2 = CoreUtils.convertValue(width, measurementUnit, MeasurementUnit.POINTS);
			float pdfY2 = CoreUtils.convertValue(height, measurementUnit, MeasurementUnit.POINTS);
			
			// The outline is drawn only with a pen and the fill only with a brush; width and
			// height are converted as sizes, not as corner points.
			pdfDoc.drawRectangle(pdfX1, pdfY1, pdfX2, pdfY2, drawRect, useFilledBrush,
					new PageRangeSettings(Integer.toString(pdfDoc.currentPage)));
			
            // The saved pen and brush are restored so this rectangle does not change later
            // drawing.
            pdfDoc.pen = savedPen;
            pdfDoc.brush = savedBrush;
        }
	}

	public Brush getBrush() {
		return brush;
	}

	public MeasurementUnit getMeasurementUnit() {
		return measurementUnit;
	}

	public void setBrush(Brush brush) {
		this.brush = brush;

	}

	public void setMeasurementUnit(MeasurementUnit measurementUnit) {
		this.measurementUnit = measurementUnit;

	}

	public PdfGraphicsSurface(PDF pdf, IPage srcPage, PDFPage dstPage, Class<? extends IDigitizationEngine> digitizationEngineClass, DigitizedPageImpl digitizedPage) {
		this.pdfDoc = pdf;
		this.srcPage = srcPage;
		this.dstPage = dstPage;
		this.digitizationEngineClass = digitizationEngineClass;
		this.digitizedPage = digitizedPage;
	}

	/**
	 * This overload draws nothing.
	 */
	public void drawString(String s, Font font, Color fontColor, Color brushColor, Point point)
	throws DocumentStudioException, IOException {

	}

	private String stripSymbolFontOffset(String s) {
		StringBuilder outTxt = new StringBuilder();
		for (int i = 0 ; i < s.length() ; i++) {
			char c = s.charAt(i);
			// Characters from 0xF000 to 0xF0FF are masked with 0x0FFF, so 0xF041 becomes 0x41
			// ('A'); all others are kept.
			if(c >= 0xF000 && c<= 0xF0FF)
				outTxt.append((char) (s.charAt(i) & 0x0FFF));
			else
				outTxt.append(c);
		}
		return outTxt.toString();
	}

	/**
	 * Font metric methods all return 0 here.
	 */
	@Override
	public float getAscent(Font font) {
		return 0;
	}

	@Override
	public float getBaseLine(Font font) {
		return 0;
	}

	@Override
	public float getDescent(Font font) {
		return 0;
	}

	@Override
	public float getLeading(Font font) {
		return 0;
	}

	/**
	 * Clip calls are accepted and ignored.
	 */
	public void popClipRectangle() {}

	@Override
	public void pushClipRectangle(float x, float y, float width, float height, CombineMode combineMode) {}

	@Override
	public void resetClip() {}

	@Override
	public Size measure(String s, Font font) {
		// All measure overloads return null, so callers get no size from this surface.
		return null;
	}

	@Override
	public Size measure(String s, Font fo, TextAlignment textAlignment, Rectangle rect) {
		return null;
	}

	@Override
	public void drawString(String s, Font fo, Color fontColor, Point pt, double rotationAngle) {}

	@Override
	public Size measure(String s, Font fo, Rectangle r) {
		return null;
	}

	public void drawParagraph(Paragraph p) {}
}

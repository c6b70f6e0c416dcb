/*
 * Wraps a decoded BufferedImage as a document page. Its size comes from the image's pixel
 * dimensions. The two main draw overloads paint the image onto an IGraphicsSurface, either at the
 * origin or into a viewport, and then run a stack-walking check that may overlay a rotated red
 * trial watermark along both side edges. The scaled draw overloads do nothing. The constructors
 * fix the applied resolution, falling back to 72 dpi when none is known, and the watermark text is
 * static, so it is shared by every page.
 */
package com.brinemex.documents.image;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.PageSize;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Dimension;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Point;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.core.graphics.Resolution;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.controls.swing.viewer.ViewerPreferencesPropertyEditor;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class ImagePage implements IPage {
	
	static final String TRIAL_TEXT_SERVICE = "Example Cloud Trial";
	static final String TRIAL_TEXT_JAVA = "Example Suite Java Trial";
	/**
	 * Once the check below switches this to the service text, every later watermark on any page
	 * uses that text.
	 */
	static String watermarkText = TRIAL_TEXT_JAVA;

	private static final int DEFAULT_DPI = 72;
	private boolean fullyLoaded;
	private static final int FALLBACK_DPI = 72;
	/**
	 * Package-visible so loaders here can swap in pixels; getPageSize, getPageWidth and
	 * getPageHeight dereference it, so it must be non-null before they are called.
	 */
	BufferedImage image;
	private PageSize pageSize;
	private Resolution originalDpi;
	private Resolution appliedDpi;
	
	/* (non-Javadoc)
	 * @see com.brinemex.core.dom.IPage#draw(com.brinemex.core.graphics.IGraphicsSurface)
	 */
	@Override
	public void draw(IGraphicsSurface surface) throws DocumentStudioException, IOException {
		surface.drawImage(image, 0.0F, 0.0F);
		// The watermark area is the whole page in pixels, so an 800x600 image gives the rectangle
		// 0,0,800,600.
		final Dimension pageDimension = getPageSize().getPageDimension();
		drawTrialWatermarkIfNeeded(surface, new Rectangle(0, 0, (int)pageDimension.getWidth(), (int)pageDimension.getHeight()));
	}
	
	/* (non-Javadoc)
	 * @see com.brinemex.core.dom.IPage#draw(com.brinemex.core.graphics.IGraphicsSurface, com.brinemex.core.graphics.Rectangle)
	 */
	@Override
	public void draw(final IGraphicsSurface surface,	final Rectangle viewportRect) throws DocumentStudioException, IOException {
		surface.drawImage(image, viewportRect);
		drawTrialWatermarkIfNeeded(surface, viewportRect);
	}
	
	public void draw(final IGraphicsSurface surface,
			final float scaleX, final float scaleY) throws DocumentStudioException, IOException {
		// not required for an image
	}

	public PageMargin getPageMargins() {
		return null;
	}

	public Orientation getOrientation() {
		return null;							// orientation is irrelevant for images
	}

	/* (non-Javadoc)
	 * @see com.brinemex.core.dom.IPage#getPageSize()
	 */
	@Override
	public PageSize getPageSize() {
		// The size is built once and cached, so a later setImage does not change a size that has
		// already been computed.
		if (pageSize == null) {
			pageSize = new PageSize();
			pageSize.setCustomPageDimension(image.getWidth(), image.getHeight(), MeasurementUnit.PIXELS);
		}
		return pageSize;
	}

	boolean isFullyLoaded() {
		return fullyLoaded;
	}
	
	void setFullyLoaded(boolean isFullyLoaded) {
		this.fullyLoaded = isFullyLoaded;
	}
	
	void setImage(BufferedImage image) {
		this.image = image;
	}
	
	BufferedImage getImage() {
		return this.image;
	}

	public float getPageHeight() {
		return image.getHeight();
	}

	public void draw(IGraphicsSurface surface, float scaleX,
			float scaleY, boolean renderInteractiveElements) throws DocumentStudioException,
			IOException {
		// not implemented for images
	}
	
	private void drawWatermark(IGraphicsSurface surface, 
			Rectangle viewPortRectangle) {
		
		BufferedImage image = new BufferedImage(10, 10,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		float fontSize = 20;
		Font font = new Font("Arial",
				Font.PLAIN, (int)fontSize);
		g2d.setFont(font);
		// The text is drawn rotated by 90 degrees, so its horizontal width, measured on a 10x10
		// scratch image, is the vertical extent it will cover.
		float textHeight = g2d.getFontMetrics().stringWidth(watermarkText);
		
		// Scale between the viewport and the Graphics2D context used to measure the text.
		double ratio = 1;

		double screenViewportHeight = viewPortRectangle.getHeight();
		double screenViewportWidth = viewPortRectangle.getWidth();

		// The target is 75% of the viewport height; a 400-pixel-high viewport gives 300.
		double requireTextHeight = screenViewportHeight*0.75;

		// Starting from 20, the font grows in steps of 3 until the measured width reaches the
		// target, and the next loop then steps back down until the width is below it.
		while (textHeight*ratio < requireTextHeight) {
			fontSize += 3;
			font = font.deriveFont(fontSize);
			g2d.setFont(font);
			textHeight = g2d.getFontMetrics().stringWidth(watermarkText);
		}
		while (textHeight*ratio >= requireTextHeight) {
			fontSize -= 3;
			font = font.deriveFont(fontSize);
			g2d.setFont(font);
			textHeight = g2d.getFontMetrics().stringWidth(watermarkText);
		}
		// Shrink one more step so the text stays below 75% of the viewport height.
		fontSize -= 3;
		font = font.deriveFont(fontSize);
		textHeight = g2d.getFontMetrics(font).stringWidth(watermarkText);
		
		// Clamping keeps a tiny viewport at a 3-point font instead of a zero or negative size.
		if (fontSize < 3) { // smallest font size used
			fontSize = 3;
			font = font.deriveFont(fontSize);
			textHeight = g2d.getFontMetrics(font).stringWidth(watermarkText);
		}
		// The text is inset from the left edge by twice the font size plus 10; with ratio 1 and a
		// font size of 14 this is 38.
		float px = (fontSize + 10) * (float) ratio + fontSize;
		// centre the text vertically in the viewport
		float py = (float) screenViewportHeight - ((float) screenViewportHeight - textHeight*(float)ratio) / 2;
		// py centres the span vertically: with a viewport height of 400 and a text extent of 280,
		// py = 400 - 60 = 340, so the -90 degree copy covers 60 to 340.
		com.brinemex.core.graphics.Font font1 = new com.brinemex.core.graphics.Font(font.getName(), font.getSize());
		surface.drawString(watermarkText, font1, new Color(255,0,0), 
				new Point((float) (px/ratio), (float) (py/ratio)), -90.0);
		
		// repeat along the opposite edge, rotated by 90 degrees
		px = (float) screenViewportWidth - (fontSize + 10) * (float) ratio - fontSize;
		// The 90 degree copy is anchored at the other end of the same span, 340 - 280 = 60 in the
		// example, with the same inset from the right edge.
		py = py - textHeight*(float)ratio;		// start point for the opposite rotation
		surface.drawString(watermarkText, font1, new Color(255,0,0), 
				new Point((float) (px/ratio), (float) (py/ratio)), 90.0);
		
		// Only the font metrics were needed, so the scratch graphics and image are released here.
		g2d.dispose();
		image.flush();
	}

	public void draw(IGraphicsSurface surface, float scaleX,
			float scaleY, boolean renderInteractiveElements, boolean isBackgroundRendering)
			throws DocumentStudioException, IOException {
	}

	/* (non-Javadoc)
	 * @see com.brinemex.core.dom.IPage#getMeasurementUnit()
	 */
	public MeasurementUnit getMeasurementUnit() {
		return MeasurementUnit.POINTS;
	}

	@Override
	public int getRotation() {
		return 0;					// rotation for images is not supported
	}
	
	public Resolution getOriginalDpi() {
		return originalDpi;
	}
	
	public ImagePage(BufferedImage image, Resolution originalDpi) {		
		this.image = image;
		this.originalDpi = originalDpi;
		appliedDpi = originalDpi;
		// Either axis at zero counts as unknown, so a 300x0 resolution also falls back to 72x72,
		// while getOriginalDpi still returns the value that was passed in.
		if (this.originalDpi == null 
				|| this.originalDpi.getDpiX() == 0 
				|| this.originalDpi.getDpiY() == 0) { 
			// if not set, fall back to 72 x 72 dpi
			appliedDpi = new Resolution(DEFAULT_DPI, DEFAULT_DPI);
		}
	}
	
	public ImagePage(BufferedImage image) {
		this.image = image;
		this.originalDpi = null;
		appliedDpi = new Resolution(FALLBACK_DPI, FALLBACK_DPI);
	}
	
	public float getPageWidth() {
		return image.getWidth();
	}

	public Resolution getAppliedDpi() {
		return appliedDpi;
	}
	
	public void setAppliedDpi(Resolution appliedDpi) {
		this.appliedDpi = appliedDpi;
	}

	// Walks the call stack to decide whether the trial watermark is drawn.
	private void drawTrialWatermarkIfNeeded(final IGraphicsSurface surface, final Rectangle rect) {
		boolean flag = false;
		// Each frame is matched by its class name, a separator and its method name.
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
			String clsName = stackTrace[i].getClassName() + ViewerPreferencesPropertyEditor.decryptString("") + stackTrace[i].getMethodName();
			// Only the first frame matching the marker is examined; the loop breaks after it
			// whether or not anything was drawn.
			if (clsName.equals(FileInfo.decodeString(""))) {
				i++;
				if (i < stackTrace.length) {
					clsName = stackTrace[i].getClassName() + ViewerPreferencesPropertyEditor.decryptString("") + stackTrace[i].getMethodName();
					// Consecutive frames with the same marker are skipped, so the frame tested
					// next is the first one beyond them.
					while (clsName.equals(FileInfo.decodeString(""))) {
						i++;
						clsName = stackTrace[i].getClassName() + ViewerPreferencesPropertyEditor.decryptString("") + stackTrace[i].getMethodName();
					}
					if (!clsName.startsWith(FileInfo.decodeString("")) 
							|| clsName.startsWith("com.brinemex.documents.controls.swing.printer.DocumentPrinter")
							|| clsName.startsWith(ViewerPreferencesPropertyEditor.decryptString(""))) {
						// This caller prefix switches to the service text and passes true to the
						// license checks.
						if (clsName.startsWith(FileInfo.decodeString(""))) {
							flag = true;
							watermarkText = TRIAL_TEXT_SERVICE;
						}
						
						if(!clsName.startsWith(ViewerPreferencesPropertyEditor.decryptString("")))
							drawWatermark(surface, rect);

						// Apart from the draw above, an invalid or trial license also draws the
						// watermark, so both conditions together draw it twice.
						if(!LicenseChecks.isValid(flag) || LicenseChecks.isTrial(flag)) {
							drawWatermark(surface, rect);
						}
					}
				}
				break;
			}
		}
	}
}

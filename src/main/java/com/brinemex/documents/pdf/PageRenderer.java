/*
 * Lays out one PDF page for drawing onto a Graphics2D and stamps a red text mark up both side
 * edges. The constructors resolve the page's MediaBox and CropBox in initPage to fix the page size
 * and crop origin. drawWithRotation or drawScaledByDpi then pick a rotation centre and call
 * drawTransformed, which applies the rendering hints, builds baseTransform and pageTransform, and
 * starts rendering. A PdfPageRenderer worker thread fills renderQueue while the calling thread
 * draws each queued item, and checkCallerAndMark then decides from the call stack whether to draw
 * the mark. graphics and pageTransform are only set by drawTransformed, so the mark needs it to
 * have run first.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.RenderingSettings;
import com.brinemex.documents.controls.swing.viewer.ViewerPreferencesPropertyEditor;
import com.brinemex.documents.enums.AlphaInterpolation;
import com.brinemex.documents.enums.AntiAlias;
import com.brinemex.documents.enums.ColorRendering;
import com.brinemex.documents.enums.Dithering;
import com.brinemex.documents.enums.FractionalMetrics;
import com.brinemex.documents.enums.Interpolation;
import com.brinemex.documents.enums.StrokeControl;
import com.brinemex.documents.enums.TextAntiAlias;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Stack;

/**
* Renders a PDF page onto a Graphics2D and applies the trial mark.
*
*/
class PageRenderer
{
	protected PDF document = null;
	PDFPage page = null;
   protected int pageNum;
	Graphics2D graphics;
	RenderingSettings renderingSettings;
   BufferedImage pageImage;
	boolean ready, rendering;
	/**
	 * baseTransform plus a turn for the page's own rotation, built in drawTransformed; the mark is
	 * positioned relative to it.
	 */
	AffineTransform pageTransform;
	AffineTransform baseTransform;
	/**
	 * Sizes in PDF points, rounded up, with width and height swapped for quarter-turn pages; the
	 * base copies are taken once at the end of initPage.
	 */
	int pageWidth, baseWidth, pageHeight, baseHeight;
	/**
	 * Created lazily on the first pushGraphics call.
	 */
	private Stack graphicsPool;
   protected RenderErrorListener renderErrorHandler;
   protected Object renderErrorSender;
	/**
	 * Created in initPage and shared with the worker thread, which fills it while
	 * processRenderForNonViewer takes from it.
	 */
	private BlockingQueue renderQueue;
   /**
    * Multiplies the measured mark width and divides the mark offsets; nothing shown here changes
    * it from 1.0.
    */
   private double pixelScale = 1.0;
   /**
    * rotation picks the pivot in drawWithRotation and drawScaledByDpi; userRotation only affects
    * which page edge the mark runs along.
    */
   int rotation = 0, userRotation = 0;
   /**
    * Lower-left origin of the visible region in page space, set by initPage.
    */
   private double cropX = 0.0, cropY = 0.0;
   /**
    * Starts equal to TRIAL_TEXT; checkCallerAndMark may replace it with STARDOCS_TRIAL_TEXT before
    * drawing.
    */
   String watermarkText = "Examplesoft Pagecraft Trial";
   float textScale;
   Composite composite = null;
   Color currentColor;
   
   /***************    for PDF rendering    **********************/
   
   double offsetY;
   double dpiScale = 1.0; 
   Stack graphicsStates;
   Stack transformStates;

   Stack clipStack;
   Stack pendingStates;
   float lineWidth;
	
   int depth = 0;
   
   static final String STARDOCS_TRIAL_TEXT = "Examplesoft Skyfiles Trial";
   static final String TRIAL_TEXT = "Examplesoft Pagecraft Trial";
   
   static final int POINTS_PER_INCH = 72;
   double zoomFactor = 1.0; // default zoom is 100%
   double margin = 0.0;
   
   /**
    * Passes renderErrorSender with the error, so the listener sees the document as the source;
    * errors are dropped when no handler is set.
    */
   void reportRenderError(Throwable error)
   {
      if (renderErrorHandler != null)
         renderErrorHandler.onRenderError(renderErrorSender, error);
   }
   /**
    * Picks the pivot for the view rotation. For 0 or 180 it is the page centre. For 90 it is (w/2,
    * w/2), and for 270 it is (h/2, h/2). For a 600 by 800 page at 90 that is (300, 300). Any other
    * angle keeps the pivot at (0, 0).
    */
   void drawWithRotation(Graphics g, Point2D pt, double sx, double sy) {
		double rx = 0, ry = 0;
		if (rotation == 0 || rotation == 180) {
			rx = getPageWidth() / 2;
			ry = getPageHeight() / 2;
		} else if (rotation == 90) {
			rx = getPageWidth()/2;
			ry = getPageWidth()/2;
		} else if (rotation == 270) {
			rx = getPageHeight() / 2;
			ry = getPageHeight() / 2;
		}
      drawTransformed(g, pt, sx, sy, rotation, rx, ry);
	}
   /**
    * Returns the height captured in initPage, after any quarter-turn swap.
    */
   private int getBaseHeight()
   {
      return baseHeight;
   }

   /**
    * initPage runs last because it reads document and pageNum; the error sender is always the
    * document.
    */
   protected PageRenderer(int pageNum, PDF doc, RenderErrorListener renderErrorHandler) 
      throws IOException, PDFException
   {
      this.pageNum = pageNum;
      document = doc;
      ready = true;
      renderingSettings = doc.getPreferences().getRenderingSettings();
      this.renderErrorSender = doc;
      this.renderErrorHandler = renderErrorHandler;
      initPage();
   }

   /**
    * Like the other constructor, but the document's state holder receives render errors.
    */
   public PageRenderer(int pageNum, PDF doc) 
      throws IOException, PDFException
   {
      this.pageNum = pageNum;
      document = doc;
      ready = true;
      renderingSettings = doc.getPreferences().getRenderingSettings();
      this.renderErrorSender = document;
      this.renderErrorHandler = document.getStateHolder();
      initPage();
   }
   
   /**
    * Drains the whole render queue on the calling thread before the mark step. Exceptions from the
    * mark step are swallowed, so they cannot abort a draw that has already finished.
    */
   protected void startRendering()
   {
      rendering = false;
      processRenderForNonViewer();
      try {
         checkCallerAndMark();
      } catch (Exception e) {
      }
	}
   
	/**
	 * Same pivot choice as drawWithRotation, then converts the scale from 72 units per inch to
	 * dpi. At 144 dpi, sx and sy are doubled, and at 150 dpi they grow by a factor of about 2.083.
	 */
	void drawScaledByDpi(Graphics g, Point2D pt, double sx, double sy, int dpi) {
		double rx = 0, ry = 0;
		if (rotation == 0 || rotation == 180) {
			rx = getPageWidth() / 2;
			ry = getPageHeight() / 2;
		} else if (rotation == 90) {
			rx = getPageWidth()/2;
			ry = getPageWidth()/2;
		} else if (rotation == 270) {
			rx = getPageHeight() / 2;
			ry = getPageHeight() / 2;
		}
		// Scale from PDF units (72 per inch) to the target resolution
		sx *= dpi / 72.0;
		sy *= dpi / 72.0;
      drawTransformed(g, pt, sx, sy, rotation, rx, ry);
	}
   /**
    * Graphics objects come back in last-in, first-out order.
    */
   void pushGraphics(Graphics2D g2) {
		if (graphicsPool == null) {
			graphicsPool = new java.util.Stack();
		}
		graphicsPool.push(g2);
   }
   /**
    * Returns null if nothing was ever pushed; once the stack exists, popping it when empty throws
    * EmptyStackException from java.util.Stack.
    */
   Graphics2D popGraphics() {
		if (graphicsPool != null) {
			return (Graphics2D)graphicsPool.pop();
		} else {
			return null;
		}
	}
	/**
	 * Clearing first keeps items left from an earlier pass from being drawn again. The worker
	 * fills the queue on its own thread while this loop takes items in order and draws them onto
	 * graphics. The loop ends when an item is not a PDFRenderable, which makes the cast throw
	 * ClassCastException. It also ends when the document is closing, which is only checked between
	 * items. Other exceptions from rendering propagate out, and dispose is then skipped.
	 */
	protected void processRenderForNonViewer() {
		renderQueue.items.clear();

      PdfPageRenderer prt = null;
      try {
         prt = new PdfPageRenderer(pageNum, document, renderErrorHandler, 
            renderErrorSender, renderQueue);
      } catch (Exception e) {
         reportRenderError(e);
      }
      Thread thread = new Thread(prt);
		thread.start();
      Object item;
		while (true)
		{
			if (document.closing)
         {
				prt.computePageBox();
				break;
			}
			item = renderQueue.get();
			try {
         	renderItem(item);
         } catch(ClassCastException cce) {
				break;
			}
		}
		prt.dispose();
	}

	/**
	 * The cast is what makes a non-renderable queue item end the loop in
	 * processRenderForNonViewer.
	 */
	private void renderItem(Object  item)
	{
		((PDFRenderable)item).render(graphics, this);
	}
	
	public int getPageHeight()
	{
		return pageHeight;
	}
	
	public int getPageWidth()
	{
		return pageWidth;
	}
	
	private int getBaseWidth()
	{
		return baseWidth;
	}

		/**
		 * Both boxes are looked up in the page dictionary and resolved through the reader before
		 * being read as corner arrays of x1, y1, x2, y2.
		 */
		private void initPage()
			throws IOException, PDFException
		{
			page = document.getPageAt(pageNum);
			
			PDFArray mediaBox = (PDFArray) document.reader.resolveReference(
				(PDFObject)page.dict.map.get(new PDFName("MediaBox")));
			PDFArray cropBox = (PDFArray) document.reader.resolveReference(
				(PDFObject)page.dict.map.get(new PDFName("CropBox")));
				
			double[] mbox = page.readRegionBox(mediaBox);	
			double[] cbox = null;
			 
			 if(cropBox != null)
			 {
			 	cbox = page.readRegionBox(cropBox);
			 	
			 	// The CropBox is clipped to the MediaBox and written back as corners. For example,
			 	// mbox [0,0,612,792] and cbox [-10,-10,700,800] give cbox [0,0,612,792]. That now
			 	// equals mbox, so the plain full-page branch below is taken.
			 	Rectangle2D.Double mediaBoxRegion = new Rectangle2D.Double(mbox[0], mbox[1], 
			 		(mbox[2] - mbox[0]), (mbox[3] - mbox[1]));
			 		
				 Rectangle2D.Double cropBoxRegion = new Rectangle2D.Double(cbox[0], cbox[1], 
				 	(cbox[2] - cbox[0]), (cbox[3] - cbox[1]));
				 	
				 // finds intersection between the 2 regions, if any
				 mediaBoxRegion = (Rectangle2D.Double)mediaBoxRegion.createIntersection(cropBoxRegion);
				 cbox[0] = mediaBoxRegion.getX();
				 cbox[1] = mediaBoxRegion.getY();
				 cbox[2] = mediaBoxRegion.getX() + mediaBoxRegion.width;
				 cbox[3] = mediaBoxRegion.getY() + mediaBoxRegion.height;
			 }
			 	 		
			// Reached only when a CropBox exists and still differs from the MediaBox after
			// clipping.
			if( cropBox != null && !page.isArraysEqual(mbox, cbox))
			{
				Rectangle2D.Double mediaBoxRegion = new Rectangle2D.Double();
				Rectangle2D mediaBounds = new Rectangle2D.Double();
				mediaBounds.setRect(mbox[0], mbox[1],
					Math.abs(mbox[0] - mbox[2]), Math.abs(mbox[1] - mbox[3]));
					
				mediaBoxRegion.setRect(mbox[0], mbox[1],
					Math.abs(mbox[0] - mbox[2]), Math.abs(mbox[1] - mbox[3]));
					
				Rectangle2D cropBounds = new Rectangle2D.Double();
				// The corners go in as x, y, width and height, so width minus x and height minus y
				// give the real extent. For cbox [36,36,576,756] that is 540 by 720.
				cropBounds.setRect(cbox[0], cbox[1], cbox[2], cbox[3]);
				
				int cwidth = (int)(Math.abs(cropBounds.getWidth() - cropBounds.getX()));
				int cheight = (int)(Math.abs(cropBounds.getHeight() - cropBounds.getY()));
				
				int width = (int)Math.ceil(page.getPageWidth());
				int height = (int)Math.ceil(page.getPageHeight());
				
				// if cropbox > mediabox keep the cropbox smaller than media
				if(cwidth > width && cheight > height)
				{
					pageWidth = width;
					pageHeight = height;
					
					mediaBoxRegion = new Rectangle2D.Double();
					Rectangle2D.Double cropRegion = new Rectangle2D.Double();
					
					// Re-read the MediaBox values.
					mbox = page.readRegionBox(mediaBox);

					mediaBoxRegion.setRect(mbox[0], mbox[1],
						Math.abs(mbox[0] - mbox[2]), Math.abs(mbox[1] - mbox[3]));

					cropRegion.setRect(mbox[0], mbox[1],
						Math.abs(mbox[0] - mbox[2]), Math.abs(mbox[1] - mbox[3]));

					cropX = mediaBoxRegion.getX();
					cropY = mediaBoxRegion.getY();
				}else
				{
					pageWidth = cwidth;
					pageHeight = cheight;

					cropX = Math.min(cropBounds.getX(), cropBounds.getWidth());
					cropY = Math.min(cropBounds.getY(), cropBounds.getHeight());
				}

				Rectangle2D.Double visibleRegion = new Rectangle2D.Double();
				visibleRegion.setRect(cropX, cropY,							
						Math.abs(cropBounds.getWidth() - cropBounds.getX()), 
						Math.abs(cropBounds.getHeight() - cropBounds.getY()));

				// Normalises the page rotation to 0 to 359, so -90 becomes 270.
				int r = (360+page.rotation) % 360;
				// A quarter turn swaps the width and height. At 90 the origin is instead taken
				// from the page's crop edges plus its negative offsets, while at 270 the origin
				// stays as computed.
				if(r == 90)
				{
                    int temp;
					temp = pageWidth;
					pageWidth = pageHeight;
					pageHeight = temp;
		
					double dTemp = cropX;
					cropX = cropY;
					cropY = dTemp;

					cropX = page.pageCropLeft + page.negOffsetY;
					cropY = page.pageCropTop + page.negOffsetX;
				}else if(r == 270)
				{
                    int temp;
					temp = pageWidth;
					pageWidth = pageHeight;
					pageHeight = temp;
				}
			}else
			{
				// No distinct CropBox: the page's own size, rounded up, with the origin at the
				// MediaBox's first corner.
				pageWidth = (int)Math.ceil(page.getPageWidth());
				pageHeight = (int)Math.ceil(page.getPageHeight());

				Rectangle2D.Double mediaBoxRegion = new Rectangle2D.Double();
				Rectangle2D.Double cropRegion = new Rectangle2D.Double();
				
				mediaBoxRegion.setRect(mbox[0], mbox[1],
					Math.abs(mbox[0] - mbox[2]), Math.abs(mbox[1] - mbox[3]));
				cropRegion.setRect(mbox[0], mbox[1],
					Math.abs(mbox[0] - mbox[2]), Math.abs(mbox[1] - mbox[3]));

				cropX = mediaBoxRegion.getX();
				cropY = mediaBoxRegion.getY();
				
				// Corners stored in reverse order on an axis reset that origin to 0. For example,
				// mbox [612,0,0,792] gives x 612 and width 612, so cropX becomes 0.
				if(mbox[2] == 0.0 && (mediaBoxRegion.getX() == mediaBoxRegion.getWidth()))
				{
					cropX = 0;
				}
				

				if(mbox[3] == 0.0 && (mediaBoxRegion.getY() == mediaBoxRegion.getHeight()))
				{
					cropY = 0;
				}
				
			}
			
			// Snapshots taken after any swap; drawTransformed reads these rather than the current
			// page size.
			baseWidth = pageWidth;
			baseHeight = pageHeight;
			
         renderQueue = new BlockingQueue();
         clipStack = new Stack();
         pendingStates = new Stack();
		}
   
		/**
		 * Walks the call stack from the innermost frame and builds each frame's name from its
		 * class and method. Only the first frame matching one of the fixed names is acted on.
		 * Further matching frames are skipped, and the next caller's name decides the outcome.
		 * Some prefixes return without a mark, one prefix switches the mark text, and a passing
		 * license check can skip the last drawWatermarkText call. If no frame matches, nothing is
		 * drawn.
		 */
		protected void checkCallerAndMark() throws PDFException,
		InsufficientPermissionsException, IOException
		{
			// Find the caller on the stack and decide whether the page gets the trial mark
			StackTraceElement[] stElement = (new Throwable()).getStackTrace();
			for (int index = 0; index < stElement.length; index++)
			{
				boolean starDocs = false;
				
				String name = stElement[index].getClassName() + ViewerPreferencesPropertyEditor.decryptString("")
					+ stElement[index].getMethodName();
					
				if(name.equals(TXTReaderFormatterSettings.decodeText(""))
					|| name.equals(ViewerPreferencesPropertyEditor.decryptString(""))
					|| name.equals(TXTReaderFormatterSettings.decodeText(""))
					)
					{
					if(++index < stElement.length)
					{
						name = stElement[index].getClassName() + ViewerPreferencesPropertyEditor.decryptString("")
							+ stElement[index].getMethodName();
						
						while( name.equals(TXTReaderFormatterSettings.decodeText(""))
							|| name.equals(ViewerPreferencesPropertyEditor.decryptString(""))
							|| name.equals(TXTReaderFormatterSettings.decodeText(""))
							)
						{
							name = stElement[++index].getClassName() + ViewerPreferencesPropertyEditor.decryptString("")
							+ stElement[index].getMethodName();
						}
						
							if(name.startsWith(TXTReaderFormatterSettings.decodeText(""))
								&& !name.startsWith("com.brinemex.documents.controls.swing.printer.DocumentPrinter")
								&& !name.startsWith(ViewerPreferencesPropertyEditor.decryptString(""))
                                )
								return;

							
							if(name.startsWith(TXTReaderFormatterSettings.decodeText("")))
							{
								watermarkText = STARDOCS_TRIAL_TEXT;
								starDocs = true;
							}

                        if (name.startsWith(ViewerPreferencesPropertyEditor.decryptString("")) == false) {
									drawWatermarkText(graphics, pageTransform);
                        }
							if(LicenseCheck.isValid(starDocs) && !LicenseCheck.isTrial(starDocs))
							return;
							
							drawWatermarkText(graphics, pageTransform);
						return;
					}
				}
			}
		}
		
		/**
		 * Sizes the mark so its width stays under three quarters of the edge it runs along.
		 * Starting at 25 pt, the size grows by 3 until that limit is reached, then drops by 3
		 * until it fits, then drops one more step, with a floor of 3. Take a 792-point edge, so
		 * the limit is 594, and a text measuring 20 points per point of size. Growth stops at 31
		 * (620 wide), shrinking stops at 28 (560), and the final size is 25 (500).
		 */
		private void drawWatermarkText(Graphics2D g2, AffineTransform pageTrans)
		{
			AffineTransform oldTrans = g2.getTransform();
			
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

			float x1, y1, x2, y2;
			
			String text = watermarkText;
			
			PDFFont font = null;
			try
			{
				font = PDFFont.create("Arial", 25, 0);
			}catch(Exception e)
			{
				
			}
			
			float width = (float)font.getWidth(text, MeasurementUnit.POINTS);
			int fSize = 25;
			
			double height = 0.0;
			
			double space;
			
			height = getPageHeight();
			
			space = getPageWidth();
			
			double tempHeight = height;
			
			// height becomes the edge the text runs along, space the distance across the page, and
			// tempHeight the coordinate the text is centred from. Their roles swap when the page
			// rotation or the user rotation, but not both, is a quarter turn.
			if(page.rotation == 90 || page.rotation == 270)
			{
				if((userRotation % 360 == 90 || userRotation % 360 == 270))
				{
					tempHeight = height;
				}
				else
				{
					height = getPageWidth();
					space = getPageHeight();
				}
				
				if(page.rotation == 270)
					tempHeight = height;
				else
					tempHeight = space;
			}
			else if(userRotation % 360 == 90 || userRotation % 360 == 270)
			{
				tempHeight = height = getPageWidth();
				space = getPageHeight();			
			}
			
			double limit = 0;
			
				limit = height * 0.75;
			
			while(width * pixelScale < limit)
			{
				fSize += 3;
				font.setSize(fSize);
				
				width = (float)font.getWidth(text, MeasurementUnit.POINTS);
			}
			
			while(width * pixelScale  >= limit)
			{
				fSize -= 3;
				font.setSize(fSize);
				
				width = (float)font.getWidth(text, MeasurementUnit.POINTS);
			}
			
			fSize -= 3;
			font.setSize(fSize);
			
			width = (float)font.getWidth(text, MeasurementUnit.POINTS);
			
			// Keep the font size at a minimum of 3
			if(fSize < 3)
			{
				fSize = 3;
				
				font.setSize(fSize);
				
				width = (float)font.getWidth(text, MeasurementUnit.POINTS);
			}			
			
			
			// The PDF font only measures the text; drawing uses an AWT font of the same size.
			Font font2 = new Font("Arial", Font.PLAIN, fSize);

			// The left copy sits fSize + 10 in from the edge. It is centred along the edge and
			// rotated -90 degrees so it reads bottom to top. With height and tempHeight 792 and a
			// width of 500, y1 is 646, so the text runs up to 146.
			x1 = (float)(fSize + 10) * (float)pixelScale;
			
			y1 =  (float)tempHeight - ((float)height - width * (float)pixelScale) / 2.0f;
			
			// Offsets are divided by pixelScale, which undoes the scaling applied when they were
			// computed, because pageTrans already carries the page scale.
			g2.setTransform(pageTrans);
				g2.transform(AffineTransform.getTranslateInstance(x1/pixelScale, y1/pixelScale));
				g2.transform(AffineTransform.getRotateInstance(Math.toRadians(-90)));	
				g2.setFont(font2);
				g2.setColor(Color.red);
				g2.drawString(text, 0, 0);

			// The right copy mirrors the left and is rotated +90 degrees to read top to bottom.
			// Starting one text width higher gives y2 = 646 - 500 = 146, so both copies cover the
			// same span.
			x2 = (float)space - (float)(fSize + 10) * (float)pixelScale;

			y2 = (float)tempHeight - ((float)height - width * (float)pixelScale) / 2.0f
				- width * (float)pixelScale;

			g2.setTransform(pageTrans);
				g2.transform(AffineTransform.getTranslateInstance(x2/pixelScale, y2/pixelScale));
				g2.transform(AffineTransform.getRotateInstance(Math.toRadians(90)));

			g2.setFont(font2);
			g2.setColor(Color.red);
			g2.drawString(text, 0, 0);
			// Restores the caller's transform; the font and colour changes are left in place on
			// g2.
			g2.setTransform(oldTrans);
		}

   /**
    * Stores g as the shared graphics that renderItem and the mark draw on. The rotation is applied
    * first, then the translation, then the scale, so drawn points are scaled, then moved to pt,
    * then turned about (rx, ry). baseTransform captures that view, and pageTransform adds the
    * page's own rotation.
    */
   void drawTransformed(Graphics g, Point2D pt, double sx, double sy, 
      double angle, double rx, double ry) 
   {
		graphics = (Graphics2D) g;

		applyRenderingHints(renderingSettings, graphics);
		
      graphics.rotate(Math.toRadians(angle), rx, ry);
      graphics.translate(pt.getX(), pt.getY());
      graphics.scale(sx, sy);
      baseTransform = graphics.getTransform();
      
		int h = getBaseHeight();
		int w = getBaseWidth();
		double cx = cropX;
		double cy = cropY;
		
		pageTransform = (AffineTransform)baseTransform.clone();
		// A local that shadows the view rotation field; it is the page's own rotation, normalised
		// to 0 to 359.
		int rotation = (360 + page.rotation) % 360;
		if (rotation == 90) {
			pageTransform.rotate(Math.toRadians(90), h / 2, h / 2);
			double t = cx;
			cx = cy;
			cy = t;
		} else if (rotation == 180) {
			pageTransform.rotate(Math.toRadians(180), w / 2, h / 2);
		} else if (rotation == 270) {
			pageTransform.rotate(Math.toRadians(270), h / 2, h / 2);
		} else if(rotation % 360 != 0){
			pageTransform.rotate(Math.toRadians(0), w / 2, h / 2);
		}

      // Initialize for rendering.
		graphicsStates = new Stack();
		transformStates = new Stack();
		// fill and stroke alpha start opaque
		lineWidth = 1.0f;
		textScale = 1.0f;
		// Rendering and the mark both finish before drawTransformed returns.
		startRendering();
   }
   
	   	/**
	   	 * Maps each configured setting to the matching AWT rendering hint. A null settings group
	   	 * leaves the Graphics2D's existing hints for that area unchanged. Within a group that is
	   	 * present, every enum getter must return non-null, because switching on null throws
	   	 * NullPointerException.
	   	 */
	   	private void applyRenderingHints(RenderingSettings renderingSettings, Graphics2D g)
		{
			RenderingSettings.TextRenderingSettings text = renderingSettings.getText();
			RenderingSettings.ColorRenderingSettings color = renderingSettings.getColor();
			RenderingSettings.LineArtRenderingSettings lineArt = renderingSettings.getLineArt();
			RenderingSettings.ImageRenderingSettings image = renderingSettings.getImage();
	
			// Set the rendering hints related to text rendering.
			if(text != null)
			{
				TextAntiAlias textAntiAlias = text.getTextAntiAlias(); 
					
				switch(textAntiAlias)
				{
					case ON:
						g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
						break;
					case DEFAULT:
						g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT);
						break;
					case GASP:
						g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
						break;
					case OFF:
						g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
						break;
				}
	
				FractionalMetrics fractionalMetrics = text.getFractionalMetrics();
	
				switch(fractionalMetrics)
				{
					case ON:
						g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
						break;
					case DEFAULT:
						g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
						break;
					case OFF:
						g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
						break;
				}
			}
	
			// Set the rendering hints related to line art.
			if(lineArt != null)
			{
				AntiAlias antiAlias = lineArt.getAntiAlias();
		
				switch(antiAlias)
				{
					case ON:
						g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						break;
					case OFF:
						g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
						break;
					case DEFAULT:
						g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
						break;
				}
		
				StrokeControl strokeControl = lineArt.getStrokeControl();
		
				switch(strokeControl)
				{
					case PURE:
						g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
						break;
					case NORMALIZE:
						g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
						break;
					case DEFAULT:
						g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
						break;
				}
			}
	
			// Set the rendering hints related to color.
			if(color != null)
			{
				ColorRendering colorRendering = color.getColorRendering();
		
				switch(colorRendering)
				{
					case QUALITY:
						g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
						break;
					case SPEED:
						g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
						break;
					case DEFAULT:
						g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_DEFAULT);
						break;
				}
		
				Dithering dithering = color.getDithering();
		
				switch(dithering)
				{
					case ENABLE:
						g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
						break;
					case DISABLE:
						g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
						break;
					case DEFAULT:
						g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DEFAULT);
						break;
				}
		
				AlphaInterpolation alphaInterpolation = color.getAlphaInterpolation();
		
				switch(alphaInterpolation)
				{
					case QUALITY:
						g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
						break;
					case SPEED:
						g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
						break;
					case DEFAULT:
						g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT);
						break;
				}
			}
	
			// Set the rendering hints related to images.
			if(image != null)
			{
				Interpolation interpolation = image.getInterpolation();
		
				switch(interpolation)
				{
					case BICUBIC:
						g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
						break;
		
					case BILINEAR:
						g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
						break;
		
					case NEAREST_NEIGHBOR:
						g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
						break;
		
				}
			}
		}
}

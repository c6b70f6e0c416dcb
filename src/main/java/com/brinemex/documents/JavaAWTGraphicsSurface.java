/*
 * Renders document content onto a java.awt.Graphics by implementing IGraphicsSurface. Lines,
 * rectangles, images and styled text are drawn straight onto the held Graphics, which most methods
 * cast to Graphics2D. Text measurement and font metrics go through getFontMetrics, which sets the
 * font on that same Graphics. Fonts come from the owning document's font cache via getCachedFont,
 * so the document and its cache must be non-null before any text call. Rendering hints from a
 * RenderingSettings are pushed onto the Graphics at construction and again on each
 * setRenderingSettings.
 */
package com.brinemex.documents;

import com.brinemex.core.CoreUtils;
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
import com.brinemex.documents.enums.AlphaInterpolation;
import com.brinemex.documents.enums.AntiAlias;
import com.brinemex.documents.enums.ColorRendering;
import com.brinemex.documents.enums.Dithering;
import com.brinemex.documents.enums.FractionalMetrics;
import com.brinemex.documents.enums.Interpolation;
import com.brinemex.documents.enums.StrokeControl;
import com.brinemex.documents.enums.TextAntiAlias;
import com.brinemex.documents.office.StylesParser;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class JavaAWTGraphicsSurface implements IGraphicsSurface 
{
	private float xOffset; 
	
	private float yOffset;
	
	private Brush brush;
	
	private RenderingSettings renderingSettings;
	
	private IDocument document = null;
	
	/**
	 * Target of every draw and measure call; it is cast to Graphics2D in most methods, so a
	 * Graphics that is not a Graphics2D fails with ClassCastException.
	 */
	private Graphics graphics = null;
	
	/**
	 * Decodes the stream with ImageIO and draws it unscaled at the truncated point; an IOException
	 * from reading is swallowed, so nothing is drawn.
	 */
	public void drawImage(InputStream imageStream, float x, float y) 
	{
		try 
		{
			 BufferedImage bufferedImage = ImageIO.read(imageStream); 
			 drawImage(bufferedImage, x, y);
		} 
		catch (IOException e) 
		{
		}
	}

	@Override
	public void endDrawing() 
	{

	}

	/**
	 * Starts with a solid brush of a default Color and default RenderingSettings, applied to the
	 * given Graphics at once so the hints hold before the first draw.
	 */
	public JavaAWTGraphicsSurface(Graphics graphicsObject, IDocument document) 
	{	
		brush = new SolidBrush(new Color());
		renderingSettings = new RenderingSettings();
		this.graphics = graphicsObject;
		this.document = document;
		applyRenderingSettings(renderingSettings, this.graphics);
	}

	public boolean isVisible(Path sourcePath, Rectangle destRect) 
	{
		return false;
	}

	@Override
	public float getDescent(Font font) 
	{
		// Metrics come from the cached font with the Font's style bits mapped to AWT flags; as a
		// side effect the Graphics' current font changes.
		FontMetrics fontMetrics = getFontMetrics(font.getFamilyName(), font.getFontStyle(), font.getSize());
		// FontMetrics returns an int, so the descent is in whole units even though fractional
		// metrics are switched on.
		return fontMetrics.getDescent();
	}

	public void drawImage(InputStream imageStream, Point p) 
	{
		drawImage(imageStream, p.getX(), p.getY());
	}

	public Graphics getGraphics() 
	{
		return graphics;
	}

	public float getxOffset() 
	{
		return xOffset;
	}

	@Override
	public float getAscent(Font font) 
	{
		// Same metrics path as getDescent, returning the whole-unit ascent.
		FontMetrics fontMetrics = getFontMetrics(font.getFamilyName(), font.getFontStyle(), font.getSize());
		return fontMetrics.getAscent();
	}

	/**
	 * Only replaces the target; hints are not reapplied, so call setRenderingSettings afterwards
	 * if the new Graphics needs them.
	 */
	public void setGraphics(Graphics graphics)
	{
		this.graphics = graphics;
	}
	
	public void popClipRectangle() 
	{
		
		
	}

	@Override
	public Size measure(String text, Font font, Rectangle displayArea) 
	{
			// displayArea is ignored; the size is the single-line bounds from measure(String,
			// Font).
			return measure(text, font);
	}
	
	/**
	 * Maps each enum in the four settings groups onto the matching Graphics2D rendering hint. A
	 * null settings object or Graphics does nothing, a null group is skipped, and a default case
	 * leaves that hint as it was. A null enum inside a non-null group makes its switch throw
	 * NullPointerException.
	 */
	void applyRenderingSettings(RenderingSettings renderingSettings, Graphics graphics) 
	{
		
		if ((null == renderingSettings) || (null == graphics))
		{
			return;
		}
		Graphics2D graphics2D = (Graphics2D) graphics;

		RenderingSettings.TextRenderingSettings textRenderingSettings = renderingSettings.getText(); 
		RenderingSettings.ColorRenderingSettings colorRenderingSettings = renderingSettings.getColor();
		RenderingSettings.LineArtRenderingSettings lineArtRenderingSettings = renderingSettings.getLineArt();
		RenderingSettings.ImageRenderingSettings imageRenderingSettings = renderingSettings.getImage();
		
		if (null != textRenderingSettings) 
		{
			TextAntiAlias textAntiAlias = textRenderingSettings.getTextAntiAlias();			

			switch (textAntiAlias) 
			{
			case ON:
				graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				break;
			case DEFAULT:
				graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT);
				break;
			case GASP:
				graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
				break;
			case OFF:
				graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
				break;
			default:
				break;
			}			

			// getFontMetrics later forces fractional metrics ON on the same Graphics, whatever
			// this setting chose.
			FractionalMetrics fractionalMetrics = textRenderingSettings.getFractionalMetrics();
			
			switch (fractionalMetrics) 
			{
			case ON:
				graphics2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
				break;
			case DEFAULT:
				graphics2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
				break;
			case OFF:
				graphics2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
				break;
			default:
				
			}			
		}

		if (null != lineArtRenderingSettings) 
		{
			AntiAlias antiAlias = lineArtRenderingSettings.getAntiAlias();
			
			switch (antiAlias) 
			{
			case ON:
				graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				break;
			case OFF:
				graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				break;
			case DEFAULT:
				graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
				break;
			default:
				break;
			}
			
			StrokeControl lineStroke = lineArtRenderingSettings.getStrokeControl();
			
			switch (lineStroke)
			{
			case PURE:
				graphics2D.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
				break;
			case NORMALIZE:
				graphics2D.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
				break;
			case DEFAULT:
				graphics2D.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
				break;
			default:
				break;			
			}
		}

		if (null != colorRenderingSettings) 
		{
			ColorRendering colorRendering = colorRenderingSettings.getColorRendering(); 
			
			switch (colorRendering) 
			{
			case QUALITY:
				graphics2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);	
				break;
			case SPEED:
				graphics2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
				break;
			case DEFAULT:
				graphics2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_DEFAULT);
				break;
			default:
				break;
			}
			
			Dithering dithering = colorRenderingSettings.getDithering();
			
			switch (dithering) 
			{
			case ENABLE:
				graphics2D.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
				break;
			case DISABLE:
				graphics2D.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
				break;
			case DEFAULT:
				graphics2D.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DEFAULT);
				break;
			default:
				break;
			}
						
			AlphaInterpolation alphaInterpolation = colorRenderingSettings.getAlphaInterpolation();
			
			switch (alphaInterpolation) 
			{
			case QUALITY:
				graphics2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
				break;

			case SPEED:
				graphics2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
				break;
				
			case DEFAULT:
				graphics2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT);
				break;
			default:
			}						
		}
	 
		if (null != imageRenderingSettings) 
		{
			Interpolation interpolation = imageRenderingSettings.getInterpolation();
			
			switch (interpolation) 
			{
			case NEAREST_NEIGHBOR:
				graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				break;
			case BILINEAR:
				graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				break;
			case BICUBIC:
				graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				break;
			default:
				break;

			}
		}
		
	}
	
	public Brush getBrush() {
		return brush;
	}

	@Override
	public void drawLine(Pen p, float xFrom, float yFrom, float xTo, float yTo) 
	{
		// java.awt.Color(int) keeps only the RGB bits, so any alpha in the pen colour is dropped
		// and the line is opaque.
		java.awt.Color awtColor = new java.awt.Color(p.getColor().getRgb());
		graphics.setColor(awtColor);
		Graphics2D gr = (Graphics2D) graphics;
		// The stroke and colour stay set on the Graphics after the call.
		gr.setStroke(new BasicStroke(p.getPenWidth()));
		Line2D.Float line = new Line2D.Float(xFrom, yFrom, xTo, yTo);
		gr.draw(line);
	}
	
	public void setxOffset(float xOffset) 
	{
		this.xOffset = xOffset;
	}

	public RenderingSettings getRenderingSettings() 
	{
		return renderingSettings;
	}

	/**
	 * Stores the settings and applies them to the current Graphics at once; passing null keeps the
	 * old hints because applyRenderingSettings returns early.
	 */
	public void setRenderingSettings(RenderingSettings renderingSettings) 
	{
		this.renderingSettings = renderingSettings;
		applyRenderingSettings(renderingSettings, graphics);
	}

	@Override
	public boolean isVisible(Rectangle sourceRect, Rectangle destRect) 
	{
		// Converts both to AWT double rectangles and tests overlap; a rectangle with zero or
		// negative width or height never intersects, so it counts as not visible.
		Rectangle2D.Double sourceAWTRect = new Rectangle2D.Double(sourceRect.getX(), sourceRect.getY(), sourceRect.getWidth(), sourceRect.getHeight());
		Rectangle2D.Double destAWTRect = new Rectangle2D.Double(destRect.getX(), destRect.getY(), destRect.getWidth(), destRect.getHeight());
		return (sourceAWTRect.intersects(destAWTRect)); 
	}

	/**
	 * Maps the style bits to AWT flags, sets the cached font on the shared Graphics with
	 * fractional metrics forced on and returns that Graphics' metrics.
	 */
	private FontMetrics getFontMetrics(String fontFamily, int fontStyle, float fontSize) 
	{
		Graphics2D gr = (Graphics2D) graphics;
		gr.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		// awtFontSize collects AWT style flags passed as the style argument; for example fontStyle
		// 3 gives ITALIC and BOLD.
		int awtFontSize = 0;
		// style bit 2: italic, bit 1: bold
		if ((fontStyle & 2) == 2)
		{
			awtFontSize |= java.awt.Font.ITALIC;
		}
		if ((fontStyle & 1) == 1)
		{
			awtFontSize |= java.awt.Font.BOLD;
		}
		java.awt.Font awtFont = getCachedFont(fontFamily, awtFontSize, fontSize);
		gr.setFont(awtFont);
		return gr.getFontMetrics();
	}

	@Override
	public void scaleGraphics(float x, float y) 
	{
		Graphics2D gr = (Graphics2D) graphics;
		// Scaling compounds with the existing transform, so scale(2, 2) twice gives 4x, and it
		// affects every later draw.
		gr.scale(x, y);
	}

	public float getyOffset() 
	{
		return yOffset;
	}

	public void drawRectangle(Pen p, Brush br, float x, float y, float width, float height) { 

		// The fill comes first, so the outline drawn afterwards lies on top. The brush must be a
		// SolidBrush, or the cast throws ClassCastException.
		if (br != null) 
		{
			graphics.setColor(new java.awt.Color(((SolidBrush) br).getColor().getRgb()));
			Graphics2D gr = (Graphics2D) graphics;
			Rectangle2D.Float rect = new Rectangle2D.Float(x, y, width, height);
			gr.fill(rect);
		}
		
		// A null pen or a width of zero or less draws no outline.
		if (p != null && p.getPenWidth() > 0)
		{
			graphics.setColor(new java.awt.Color(p.getColor().getRgb()));
			Graphics2D gr = (Graphics2D) graphics;
			gr.setStroke(new BasicStroke(p.getPenWidth()));
			Rectangle2D.Float rect = new Rectangle2D.Float(x, y, width, height);
			gr.draw(rect);
		}		
	}

	public void setBrush(Brush brush) 
	{
		this.brush = brush;
	}

	@Override
	public void drawString(String s, Font font, Color brushFull_Color, Point p, double rotateAngle) {
		
		Graphics2D gr = (Graphics2D) graphics;
		
		// rotateAngle is in degrees, e.g. 90 becomes about 1.5708 radians; the glyphs turn through
		// the derived font's transform, leaving the Graphics transform untouched.
		final double rads = Math.toRadians(rotateAngle);
		AffineTransform at = new AffineTransform();
		at.rotate(rads, 0, 0);
		
		// Style 0 is passed, so this overload draws the plain face whatever the Font's style bits
		// are.
		java.awt.Font javaFont = getCachedFont(font.getFamilyName(), 0, font.getSize());
				
		javaFont = javaFont.deriveFont(at);
		gr.setColor(new java.awt.Color(brushFull_Color.getRgb()));
		gr.setFont(javaFont);
		gr.drawString(s, p.getX(), p.getY());
	}
	
	public void drawParagraph(Paragraph paragraph) 
	{
		
	}

	/**
	 * Looks the font up in the document's shared cache, keyed by family and AWT style but not
	 * size, so one entry serves every size. On a miss DocUtils builds the font; if it throws, a
	 * plain AWT font with the size truncated to int is used. The cached font is then resized with
	 * deriveFont, e.g. a fallback built at 10 is returned at 10.5 for size 10.5.
	 */
	private java.awt.Font getCachedFont(String fontFamily, int fontStyle, float fontSize) 
	{

		String fontKey = fontFamily + FileInfo.decodeString("") + String.valueOf(fontStyle);
		HashMap fontCacheHashMap = document.getFontCache();
		
		java.awt.Font javaFont = (java.awt.Font)fontCacheHashMap.get(fontKey);
		if (javaFont == null)
		{
			try
			{
				javaFont = DocUtils.getJavaFont(fontFamily, fontStyle, fontSize);
			}
			catch (Exception ex)
			{
				javaFont = new java.awt.Font(fontFamily, fontStyle, (int)fontSize);
			}
			fontCacheHashMap.put(fontKey, javaFont);
		}
		float actualFontSize = fontSize;
		javaFont = javaFont.deriveFont(actualFontSize);
		
		return javaFont;
	}

	public void drawString(String s, Font font, Brush brFull, Point p) 
	{
		// The brush must be a SolidBrush; its colour goes through the two-colour overload with no
		// highlight.
		drawString(s, font, ((SolidBrush) brFull).getColor(), p);
	}

	@Override
	public float getLeading(Font font) 
	{
		FontMetrics fontMetrics = getFontMetrics(font.getFamilyName(), font.getFontStyle(), font.getSize());
		return fontMetrics.getLeading();
	}

	@Override
	public float getBaseLine(Font font) 
	{
		// Returns ascent times line height divided by the font size converted to points; e.g.
		// ascent 12 and height 16 give 192 over that converted size.
		FontMetrics fontMetrics = getFontMetrics(font.getFamilyName(), font.getFontStyle(), font.getSize());
		float fontAscent = (float) (fontMetrics.getAscent()* fontMetrics.getHeight())
				/(float) CoreUtils.convertToPoints(MeasurementUnit.PIXELS, font.getSize());
		return fontAscent;

	}

	@Override
	public void startDrawing() 
	{

	}

	@Override
	public Size measure(String s, Font font, TextAlignment alignment, Rectangle displayArea) {
		
		// Subscript and superscript text is measured with a font two thirds the size, e.g. 12
		// becomes 8; other alignments use the font as given.
		switch (alignment) 
		{
			case SUBSCRIPT:
			case SUPERSCRIPT:
				font = new Font(font.getFamilyName(), (float)(font.getSize() / 1.5f), font.getFontStyle());
				break;
			default:
				break;					
		}
		return measure(s, font);
	}

	@Override
	public void resetClip() 
	{

	}

	@Override
	public void drawImage(BufferedImage bufferedImage, Rectangle rect) 
	{
		// Coordinates and size are truncated, e.g. 10.9 becomes 10, and the image is scaled to
		// fill the rectangle.
		int x = (int)rect.getX();
		int y = (int)rect.getY();
		int width = (int)rect.getWidth();
		int height = (int)rect.getHeight();
		graphics.drawImage(bufferedImage, x, y, width, height, null);
	}

	@Override
	public void drawImage(BufferedImage bufferedImage, float x, float y) 
	{
		// Draws at natural size with the position truncated to int; the null observer means no
		// notification while the image loads.
		graphics.drawImage(bufferedImage, (int)x, (int)y, null);
	}

	public void drawString(String s, Font font, Point p) 
	{
		drawString(s, font, new Color(255, 0, 0, 0), p);
	}

	@Override
	public Size measure(String s, Font font) 
	{
		// Sets the font on the Graphics through getFontMetrics, then takes the string's logical
		// bounds in that Graphics' render context; an empty string gives zero width.
		FontMetrics fontMetrics = getFontMetrics(font.getFamilyName(), font.getFontStyle(), font.getSize());
		Rectangle2D rect = fontMetrics.getStringBounds(s, graphics);
		return new Size((float)rect.getWidth(), (float)rect.getHeight());
	}
	
	public void drawImage(BufferedImage image, Point point) 
	{
		drawImage(image, point.getX(), point.getY());
	}

	@Override
	public void drawImage(InputStream im, Rectangle rect) 
	{
		try 
		{
			// The stream is rewound to its mark first, so it must support mark and reset;
			// otherwise reset throws IOException, which is swallowed and nothing is drawn.
			im.reset();
			BufferedImage bufferedImage = ImageIO.read(im);
			graphics.drawImage(bufferedImage, (int)rect.getX(), (int)rect.getY(), (int)rect.getWidth(),(int)rect.getHeight(), null);
		} 
		catch (IOException e) 
		{

		}
	}

	public void setyOffset(float yOffset) 
	{
		this.yOffset = yOffset;
	}

	@Override
	public void pushClipRectangle(float x, float y, float width, float height,CombineMode clipOp) 
	{
		
	}

	/**
	 * Draws in fontFullColourColor with AWT style, underline, strikethrough and highlight taken
	 * from the Font's style bits; brushFilledColor serves only as the highlight background.
	 */
	public void drawString(String s, Font font, Color fontFullColourColor,Color brushFilledColor, Point point) 
	{
		Graphics2D qd = (Graphics2D) graphics;
			
		// Components may arrive as signed byte values, so negatives are shifted into 0..255, e.g.
		// -56 becomes 200.
		int r = fontFullColourColor.getR();if(r < 0) r = 256 + r;
		int g = fontFullColourColor.getG();if(g < 0) g = 256 + g;
		int b = fontFullColourColor.getB();if(b < 0) b = 256 + b;
		int a = fontFullColourColor.getA();if(a < 0) a = 256 + a;
		
		java.awt.Color qColor = new java.awt.Color(r,g,b,a);		
		qd.setColor(qColor);
		
		// style bits: 1 bold, 2 italic, 4 underline, 8 strikethrough, 16 highlight
		int fontStyle = 0;
		int fs = font.getFontStyle();
		if ((fs & 2) == 2)
		{
			fontStyle |= java.awt.Font.ITALIC;
		}
		if ((fs & 1) == 1)
		{
			fontStyle |= java.awt.Font.BOLD;
		}
		
		java.awt.Font javaFont = getCachedFont(font.getFamilyName(), fontStyle, font.getSize());
		
		// Each attribute is applied with its own deriveFont on top of the previous result, so the
		// bits combine, e.g. style 12 gives both underline and strikethrough.
		if ((fs & 4) == 4)
		{
			Hashtable attributes = new Hashtable<>();
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);

			java.awt.Font underlinedFont = javaFont.deriveFont(attributes);
			javaFont = underlinedFont;
		}
		
		if ((fs & 8) == 8)
		{
			Hashtable attributes = new Hashtable<>();
			attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);

			java.awt.Font strikethroughFont = javaFont.deriveFont(attributes);
			javaFont = strikethroughFont;
		}
		
		// Highlighting needs both bit 16 and a non-null colour; the background is opaque since
		// only the RGB bits are used.
		if (brushFilledColor != null && ((fs & 0x10) == 0x10))
		{
			
			int rgb = brushFilledColor.getRgb();
			Hashtable attributes = new Hashtable<>();
			attributes.put(TextAttribute.BACKGROUND, new java.awt.Color(rgb));

			java.awt.Font highlightedFont = javaFont.deriveFont(attributes);
			javaFont = highlightedFont;
		}
		
		qd.setFont(javaFont);
		
		// Only single-character strings are remapped; longer strings are drawn as given.
		if(s.length() == 1)
		{
			int ich = s.charAt(0);
			// fall back to the symbol-font private use area (0xF000 range)
			if((ich < 255 || javaFont.getFontName().equalsIgnoreCase(StylesParser.decodeString(""))) && !javaFont.canDisplay(ich))
			{
				// The low byte moves into the 0xF000 block, e.g. 0x41 becomes 0xF041, and is used
				// only if the font can display it; otherwise the original character is drawn.
				ich = 0xF000 | (ich & 0xFF);
				if(javaFont.canDisplay(ich))
					s = new String(Character.toChars(ich));
			}
		}

		qd.drawString(s, point.getX(), point.getY());
	}

	public void drawString(String s, Font font, Color fontsColor, Point p) 
	{
		// Passes no highlight colour, so style bit 16 has no effect here.
		drawString(s, font, fontsColor, null, p);
	}
}

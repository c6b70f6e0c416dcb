package com.brinemex.documents.pdf;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.io.UnsupportedEncodingException;

/**
 * A Type 1 font that is not embedded in the document and is drawn with a
 * system font in its place. The width tables of the standard fonts are
 * measured on the system fonts that stand in for them; entry i is the width
 * (1/1000 of the font size) of character code 32 + i.
 */
class AwtType1Font extends FontEncodingBase
{
	private static final FontRenderContext frc = new FontRenderContext(null, false, true);

	/** number of entries of a standard width table */
	static final int WIDTH_COUNT = 315;

	static final float[] helveticaWidths = measure("SansSerif", Font.PLAIN);
	static final float[] helveticaBoldWidths = measure("SansSerif", Font.BOLD);
	static final float[] helveticaObliqueWidths = measure("SansSerif", Font.ITALIC);
	static final float[] helveticaBoldObliqueWidths = measure("SansSerif", Font.BOLD | Font.ITALIC);
	static final float[] timesRomanWidths = measure("Serif", Font.PLAIN);
	static final float[] timesBoldWidths = measure("Serif", Font.BOLD);
	static final float[] timesItalicWidths = measure("Serif", Font.ITALIC);
	static final float[] timesBoldItalicWidths = measure("Serif", Font.BOLD | Font.ITALIC);
	static final float[] courierWidths = measure("Monospaced", Font.PLAIN);

	/** the Symbol and ZapfDingbats tables are measured when first needed */
	static float[] symbolWidths = new float[0];
	static float[] zapfDingbatsWidths = new float[0];
	static volatile boolean symbolQueuePending = true;
	static volatile boolean zapfQueuePending = true;

	AwtType1Font(Font font)
	{
		super();
		this.font = font;
		isFontProcessorFont = false;
		descent = 1;
	}

	AwtType1Font(FontFacade font)
	{
		super();
		fontProcessorFont = font;
		isFontProcessorFont = true;
		descent = 1;
	}

	static synchronized void drainSymbolQueue()
	{
		if (!symbolQueuePending)
			return;
		symbolWidths = measure("Symbol", Font.PLAIN);
		symbolQueuePending = false;
	}

	static synchronized void drainZapfQueue()
	{
		if (!zapfQueuePending)
			return;
		zapfDingbatsWidths = measure("Dialog", Font.PLAIN);
		zapfQueuePending = false;
	}

	private static float[] measure(String family, int style)
	{
		Font f = new Font(family, style, 1000);
		float[] widths = new float[WIDTH_COUNT];
		for (int i = 0; i < WIDTH_COUNT; i++)
		{
			widths[i] = (float) f.getStringBounds(String.valueOf(charOfIndex(i)), frc).getWidth();
		}
		return widths;
	}

	/** character of a table entry: WinAnsi codes 32 to 255, then Latin Extended-A */
	private static char charOfIndex(int i)
	{
		if (i >= 256 - 32)
			return (char) (0x100 + i - (256 - 32));
		try
		{
			return new String(new byte[] { (byte) (32 + i) }, "Cp1252").charAt(0);
		}
		catch (UnsupportedEncodingException e)
		{
			return (char) (32 + i);
		}
	}

	/**
	 * Width (1/1000 of the font size) of a character the system font standing
	 * in for this font can draw, -1 if it can't.
	 */
	float getWidthForForNonEmbChar(char c)
	{
		if (font == null || !font.canDisplay(c))
			return -1;
		return (float) font.deriveFont(1000f).getStringBounds(String.valueOf(c), frc).getWidth();
	}

	@Override
	public void render(Graphics2D g2D, PageRenderer pageRenderer)
	{
		if (!isFontProcessorFont && font != null)
		{
			g2D.setFont(font);
		}
	}

	@Override
	String[] getEncodedTexForEmbFont(String text)
	{
		String[] encodedText = new String[text.length()];
		for (int i = 0; i < text.length(); i++)
		{
			encodedText[i] = String.valueOf(text.charAt(i));
		}
		return encodedText;
	}
}

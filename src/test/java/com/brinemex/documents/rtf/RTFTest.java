package com.brinemex.documents.rtf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.documents.JavaAWTGraphicsSurface;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/** Loads an RTF document written here into pages and draws one as an image. */
class RTFTest
{
	private static final String SAMPLE = "{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}\\paperw11906\\paperh16838"
			+ "\\margl1134\\margr1134\\margt1134\\margb1134\\f0\\fs24"
			+ "Plain {\\b bold} text\\par"
			+ "\\trowd\\cellx2000\\cellx4000\\pard\\intbl A1\\cell B1\\cell"
			+ "{\\trowd\\lastrow\\cellx2000\\cellx4000\\row}"
			+ "\\pard After the table\\par}";

	@Test
	void loadsAnRtfIntoAPageAndDrawsIt() throws Exception
	{
		RTF document = new RTF();
		document.loadDocument(new ByteArrayInputStream(SAMPLE.getBytes("US-ASCII")), null);
		try
		{
			assertTrue(document.isLoaded());
			assertEquals(1, document.getPageCount());

			// A4 in points, drawn at 72 dpi
			BufferedImage image = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			document.getPage(0).draw(new JavaAWTGraphicsSurface(g, document));
			g.dispose();

			int dark = 0;
			for (int y = 0; y < 200; y++)
			{
				for (int x = 0; x < image.getWidth(); x++)
				{
					if ((image.getRGB(x, y) & 0xFF) < 128)
						dark++;
				}
			}
			// the text lies inside the 56.7 pt margins near the top of the page
			assertTrue(dark > 100);
			for (int x = 0; x < 50; x++)
				assertEquals(0xFFFFFF, image.getRGB(x, 100) & 0xFFFFFF);
		}
		finally
		{
			document.closeDocument();
		}
	}
}

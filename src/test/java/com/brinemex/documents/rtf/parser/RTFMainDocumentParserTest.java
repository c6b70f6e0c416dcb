package com.brinemex.documents.rtf.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.TextItem;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.enums.FileAccess;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.rtf.RTF;
import com.brinemex.documents.rtf.RTFDocumentMediator;
import com.brinemex.documents.word.dom.WordImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Parses small RTF documents written here into the DOM the layout engine reads. */
class RTFMainDocumentParserTest
{
	private static RTFMainDocumentParser parse(String rtf) throws Exception
	{
		DocumentPackage documentPackage = new DocumentPackage(
				new ByteArrayInputStream(rtf.getBytes("US-ASCII")), FileAccess.READ);
		RTFParser parser = RTFParserFactory.getInstance().createParser(documentPackage,
				new RTFDocumentMediator(new RTF()));
		RTFMainDocumentParser mainDocumentParser = parser.getMainDocumentParser();
		mainDocumentParser.initialize();
		return mainDocumentParser;
	}

	private static List<DocItem> items(RTFMainDocumentParser parser)
	{
		List<DocItem> items = new ArrayList<DocItem>();
		for (DocItem item : parser)
			items.add(item);
		return items;
	}

	/** The text of a paragraph, or of the paragraphs of a cell. */
	private static String text(Iterable<DocItem> items)
	{
		StringBuilder text = new StringBuilder();
		for (DocItem item : items)
		{
			if (item instanceof Paragraph)
				text.append(text((Paragraph) item));
			else if (item instanceof Run)
			{
				for (DocItem runItem : (Run) item)
				{
					if (runItem instanceof TextItem)
						text.append(((TextItem) runItem).getText());
				}
			}
		}
		return text.toString();
	}

	private static boolean bold(Run run)
	{
		return (run.getFinalRunProperties().getFontStyle() & 1) != 0;
	}

	@Test
	void readsTextBoldAndATable() throws Exception
	{
		List<DocItem> items = items(parse("{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}\\f0\\fs24"
				+ "Plain {\\b bold} text\\par"
				+ "\\trowd\\cellx2000\\cellx4000\\pard\\intbl A1\\cell B1\\cell"
				+ "{\\trowd\\lastrow\\cellx2000\\cellx4000\\row}"
				+ "\\pard After\\par}"));

		assertEquals(3, items.size());
		Paragraph first = (Paragraph) items.get(0);
		assertEquals("Plain bold text", text(first));
		assertEquals(3, first.getCount());
		assertTrue(!bold((Run) first.getItem(0)));
		assertTrue(bold((Run) first.getItem(1)));
		assertTrue(!bold((Run) first.getItem(2)));

		Table table = (Table) items.get(1);
		assertEquals(1, table.getRows().size());
		TableRow row = table.getItem(0);
		assertEquals(2, row.getCells().size());
		assertEquals("A1", text(row.getItem(0)));
		assertEquals("B1", text(row.getItem(1)));
		// cellx edges are cumulative: 2000 and 4000 twips give two cells of 100 pt
		assertEquals(100f, row.getItem(0).getWidth(), 0.01f);
		assertEquals(100f, row.getItem(1).getWidth(), 0.01f);

		assertEquals("After", text((Paragraph) items.get(2)));
	}

	@Test
	void skipsDestinationsMarkedOptional() throws Exception
	{
		List<DocItem> items = items(parse("{\\rtf1\\ansi{\\*\\unknowndestination hidden}"
				+ "{\\*\\generator writer;}Shown\\par}"));

		assertEquals(1, items.size());
		assertEquals("Shown", text((Paragraph) items.get(0)));
	}

	@Test
	void endsTheLastParagraphWithoutPar() throws Exception
	{
		List<DocItem> items = items(parse("{\\rtf1\\ansi First\\par Second}"));

		assertEquals(2, items.size());
		assertEquals("Second", text((Paragraph) items.get(1)));
	}

	@Test
	void keepsAParagraphOfSeveralParagraphsInOneCell() throws Exception
	{
		List<DocItem> items = items(parse("{\\rtf1\\ansi"
				+ "\\trowd\\cellx1000\\pard\\intbl A\\cell{\\trowd\\cellx1000\\row}"
				+ "\\trowd\\cellx1000\\pard\\intbl B\\par C\\cell{\\trowd\\lastrow\\cellx1000\\row}}"));

		assertEquals(1, items.size());
		Table table = (Table) items.get(0);
		assertEquals(2, table.getRows().size());
		TableCell cell = table.getItem(1).getItem(0);
		assertEquals(2, cell.getDocItems().size());
		assertEquals("B", text((Paragraph) cell.getItem(0)));
		assertEquals("C", text((Paragraph) cell.getItem(1)));
	}

	@Test
	void putsANestedTableIntoTheOuterCell() throws Exception
	{
		List<DocItem> items = items(parse("{\\rtf1\\ansi\\trowd\\cellx3000"
				+ "\\pard\\intbl\\itap2 In1\\nestcell In2\\nestcell"
				+ "{\\*\\nesttableprops\\trowd\\lastrow\\cellx1000\\cellx2000\\nestrow}{\\nonesttables\\par}"
				+ "\\pard\\intbl\\itap1 Tail\\cell{\\trowd\\lastrow\\cellx3000\\row}}"));

		assertEquals(1, items.size());
		TableCell outer = ((Table) items.get(0)).getItem(0).getItem(0);
		assertEquals(2, outer.getDocItems().size());
		Table inner = (Table) outer.getItem(0);
		assertEquals("In2", text(inner.getItem(0).getItem(1)));
		assertEquals("Tail", text((Paragraph) outer.getItem(1)));
	}

	@Test
	void readsHeadersAndSectionsApartFromTheBody() throws Exception
	{
		RTFMainDocumentParser parser = parse("{\\rtf1\\ansi\\paperw11906\\paperh16838"
				+ "\\sectd{\\header \\pard Top\\par}\\pard Body\\sect\\sectd\\pard Next\\par}");

		List<Section> sections = parser.sections();
		assertEquals(2, sections.size());
		// 11906 x 16838 twips (A4) reach the section without a section-level size
		assertEquals(595.3f, sections.get(0).getPageWidth(), 0.01f);
		assertEquals(841.9f, sections.get(0).getPageHeight(), 0.01f);
		assertEquals(1, sections.get(0).getDefaultPageHeader().getElements().size());
		assertEquals("Top", text((Paragraph) sections.get(0).getDefaultPageHeader().getElements().get(0)));

		List<DocItem> items = items(parser);
		assertEquals(2, items.size());
		Paragraph body = (Paragraph) items.get(0);
		assertEquals("Body", text(body));
		assertTrue(body.getParagraphProperties().isContainsSection());
		assertEquals("Next", text((Paragraph) items.get(1)));
		assertSame(sections.get(1), parser.getLastSection());
	}

	@Test
	void keepsTheShppictPictureAndSkipsItsNonshppictCopy() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		StringBuilder hex = new StringBuilder();
		for (byte b : png.toByteArray())
			hex.append(String.format("%02x", b & 0xFF));

		List<DocItem> items = items(parse("{\\rtf1\\ansi Before {\\*\\shppict{\\pict{\\*\\picprop}"
				+ "\\picw4\\pich2\\picwgoal60\\pichgoal30\\pngblip " + hex + "}}"
				+ "{\\nonshppict{\\pict\\wmetafile8 0100}} after\\par}"));

		assertEquals(1, items.size());
		Paragraph paragraph = (Paragraph) items.get(0);
		assertEquals("Before  after", text(paragraph));
		int images = 0;
		for (DocItem item : paragraph)
		{
			if (item instanceof WordImage)
			{
				images++;
				assertTrue(((WordImage) item).isInLine());
			}
		}
		assertEquals(1, images);
	}
}

/*
 * Builds documents straight from DOM items, each carrying the tag the layout works through.
 * WordLayoutEngine then lays them out on US Letter pages, measuring text through a Java AWT
 * surface. ItemParser stands in for a real parser: its WordMainDocumentParser is filled with one
 * section and that section's body items, and the mediator is given the same section list. The
 * engine hands out pages one at a time through getNextPage. The tests read the pages' TextLine,
 * Line and Footer elements to check page breaks, tables, borders, drawing, search text and
 * restart.
 */
package com.brinemex.documents.word.layoutengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Footer;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.dom.Line;
import com.brinemex.core.dom.Margin;
import com.brinemex.core.dom.PageBorder;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.dom.WrapSquare;
import com.brinemex.core.enums.BreakType;
import com.brinemex.core.enums.DrawingHAlignment;
import com.brinemex.core.enums.DrawingVAlignment;
import com.brinemex.core.enums.HRelativePosition;
import com.brinemex.core.enums.PageBorderZOrder;
import com.brinemex.core.enums.VRelativePosition;
import com.brinemex.core.enums.WrapText;
import com.brinemex.core.graphics.Font;
import com.brinemex.core.graphics.Size;
import com.brinemex.documents.JavaAWTGraphicsSurface;
import com.brinemex.documents.dom.Break;
import com.brinemex.documents.dom.Field;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.dom.TableProperties;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.dom.TextLine;
import com.brinemex.documents.enums.BorderType;
import com.brinemex.documents.office.MainDocumentParser;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.office.StylesParser;
import com.brinemex.documents.txt.TXT;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.WordPage;
import com.brinemex.documents.word.dom.ParagraphTag;
import com.brinemex.documents.word.dom.RunTag;
import com.brinemex.documents.word.dom.TableTag;
import com.brinemex.documents.word.dom.TextItemTag;
import com.brinemex.documents.word.dom.WordImage;
import com.brinemex.documents.word.parser.WordMainDocumentParser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Lays out documents built the way the parsers build them and checks the pages that come out. */
class WordLayoutEngineTest
{
	/**
	 * A TXT document stands behind the mediator and every surface. JUnit builds a new test
	 * instance for each test method, so no two tests share them.
	 */
	private final TXT document = new TXT();
	private final WordDocumentMediator mediator = new WordDocumentMediator(document);

	private WordLayoutEngine engineFor(OfficeDocumentParser parser)
	{
		WordLayoutEngine engine = new WordLayoutEngine(parser);
		BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		// The engine measures text through this surface; the image only supplies its Graphics2D.
		engine.setGraphicSurface(new JavaAWTGraphicsSurface(image.createGraphics(), document));
		return engine;
	}

	private static List<WordPage> pages(WordLayoutEngine engine)
	{
		List<WordPage> pages = new ArrayList<WordPage>();
		IPage page;
		// Stops at the engine's null or at 20 pages, so a layout that never ends fails an
		// assertion instead of hanging. At 20 pages one more page is still fetched before the size
		// check.
		while ((page = engine.getNextPage()) != null && pages.size() < 20)
			pages.add((WordPage) page);
		return pages;
	}

	private static List<TextLine> lines(WordPage page)
	{
		List<TextLine> lines = new ArrayList<TextLine>();
		// Keeps only the TextLine items among the page elements, in page order. The table tests
		// find their cell text among these too.
		for (DocItem item : page.getPageElements())
			if (item instanceof TextLine)
				lines.add((TextLine) item);
		return lines;
	}

	private static String text(TextLine line)
	{
		StringBuilder sb = new StringBuilder();
		for (DocItem item : line)
			if (item instanceof TextItem)
				sb.append(((TextItem) item).getText());
		// Trimmed, because text items keep their spaces and a line can begin or end with one.
		return sb.toString().trim();
	}

	@Test
	void aParagraphTooLongForAPageGoesOnOnTheNextPage() throws Exception
	{
		StringBuilder words = new StringBuilder();
		// 1500 words of 12 pt text, far more than one Letter page holds.
		for (int i = 0; i < 1500; i++)
			words.append("word").append(i).append(' ');
		List<WordPage> pages = pages(layout(paragraph(words.toString())));

		assertTrue(pages.size() >= 2, "pages: " + pages.size());
		WordPage first = pages.get(0);
		float bottom = first.getHeight();
		for (TextLine line : lines(first))
			assertTrue(line.getY() + line.getHeight() <= bottom);
		// the second page starts where the first stopped, at the top of its body
		List<TextLine> firstLines = lines(first);
		String lastOnFirst = text(firstLines.get(firstLines.size() - 1));
		String lastWord = lastOnFirst.substring(lastOnFirst.lastIndexOf(' ') + 1);
		// For example, a first page ending with "word287" gives next = 288 once the four letters
		// of "word" are dropped. The second page must then begin with "word288 ".
		int next = Integer.parseInt(lastWord.substring(4)) + 1;
		TextLine top = lines(pages.get(1)).get(0);
		assertTrue(text(top).startsWith("word" + next + " "), text(top));
		assertEquals(firstLines.get(0).getY(), top.getY(), 0.01f);
	}

	@Test
	void aFormFeedStartsANewPage() throws Exception
	{
		// The form feed splits the run into two text items with a page break between them, so each
		// part gets a page of its own.
		List<WordPage> pages = pages(layout(paragraph("first page\fsecond page")));

		assertEquals(2, pages.size());
		assertEquals("first page", text(lines(pages.get(0)).get(0)));
		assertEquals("second page", text(lines(pages.get(1)).get(0)));
	}

	@Test
	void aLaidOutPageDrawsItsTextAndClonesWithItsElements() throws Exception
	{
		WordPage page = pages(layout(paragraph("Some text to draw"))).get(0);
		TextLine line = lines(page).get(0);

		BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// A white background, so dark pixels can only come from the page's drawing.
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 612, 792);
		page.draw(new JavaAWTGraphicsSurface(g, document));
		int dark = 0;
		// The image is 612 x 792 like the page, and the loop reads pixels at the line's own
		// coordinates, one pixel per point. A pixel counts as dark when its lowest byte, the blue
		// channel of the ARGB value, is under 128.
		for (int x = (int) line.getX(); x < line.getX() + line.getWidth(); x++)
			for (int y = (int) line.getY(); y < line.getY() + line.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xFF) < 128)
					dark++;
		assertTrue(dark > 20, "dark pixels: " + dark);

		// The clone must carry as many page elements as the page it came from.
		WordPage copy = page.clone();
		assertEquals(page.getPageElements().size(), copy.getPageElements().size());
	}

	@Test
	void aFieldWhoseResultHoldsTwoRunsMeasuresAsWideAsBothRuns() throws Exception
	{
		BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		JavaAWTGraphicsSurface surface = new JavaAWTGraphicsSurface(image.createGraphics(), document);
		// The runs come from the paragraph helper so that they carry RunTags and final properties;
		// only the runs are used.
		Run first = (Run) paragraph("Page ").getItem(0);
		Run second = (Run) paragraph("twelve").getItem(0);
		Field field = new Field();
		field.setResult(new ArrayList<Run>(Arrays.asList(first, second)));
		Paragraph paragraph = new Paragraph();
		paragraph.setTag(new ParagraphTag(paragraph));
		paragraph.add(field);

		Size size = ((ParagraphTag) paragraph.getTag()).calculateLayoutedSize(surface);
		float firstWidth = ((Size) ((RunTag) first.getTag()).calculateLayoutedSize(surface).result).getWidth();
		float secondWidth = ((Size) ((RunTag) second.getTag()).calculateLayoutedSize(surface).result).getWidth();
		// ParagraphTag has to measure both runs of the field result. For example, run widths of 30
		// and 40 make the paragraph 70 wide.
		assertEquals(firstWidth + secondWidth, size.getWidth(), 0.01f);
	}

	// A main document parser over items made here, as the DOC and HTML parsers make them.
	private static class ItemParser extends OfficeDocumentParser
	{
		/**
		 * The same object as mainDocumentParser, kept with its own type so the tests can call add
		 * on it.
		 */
		final Items items;

		ItemParser(WordDocumentMediator mediator)
		{
			// There is no document package: everything the engine lays out is added to items by
			// hand.
			super(null, mediator);
			items = new Items(this, mediator);
			// Stored in the inherited field, which getMainDocumentParser returns.
			mainDocumentParser = items;
		}

		@Override
		public MainDocumentParser getMainDocumentParser()
		{
			return mainDocumentParser;
		}

		@Override
		public StylesParser getStylesParser()
		{
			// There are no styles to parse, since the items built here already carry their final
			// properties.
			return null;
		}

		private static class Items extends WordMainDocumentParser
		{
			Items(OfficeDocumentParser parser, WordDocumentMediator mediator)
			{
				super(null, parser, mediator);
			}

			void add(Section section, DocItem... docItems)
			{
				// Appends to the inherited section list and item list in argument order. Each
				// parser gets one call, with one section and its body items.
				sectionList.add(section);
				items.addAll(Arrays.asList(docItems));
			}
		}
	}

	/**
	 * A paragraph of Arial 12 pt laid out as the parsers leave it, a form feed becoming a page
	 * break as the TXT parser makes it. Its final properties are set here: the parsers get them
	 * from StylePropertyUpdater.applyStyleHierarchy, which resolves fonts through FontManager and
	 * so reaches a hidden string.
	 */
	private Paragraph paragraph(String text)
	{
		RunProperties runProperties = new RunProperties();
		// The font name, the ascii font slot, the size and a Font object are all set to Arial 12.
		runProperties.setFontName("Arial");
		runProperties.setAscii("Arial");
		runProperties.setFontSize(12);
		runProperties.setFont(new Font("Arial", 12));
		Run run = new Run();
		run.setTag(new RunTag(run));
		// Separate clones for the run's properties, its final properties and the paragraph's run
		// properties, so a change to one does not reach the others.
		run.setRunProperties((RunProperties) runProperties.clone());
		run.setFinalRunProperties((RunProperties) runProperties.clone());
		// A limit of -1 keeps trailing empty parts. For example, "a\f" splits into "a" and "", so
		// a form feed at the end still yields a page break followed by an empty text item.
		String[] parts = text.split("\f", -1);
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
				run.add(new Break(BreakType.PAGE));
			// Every text item shares the run's final properties object.
			TextItem textItem = new TextItem(parts[i], run.getFinalRunProperties());
			textItem.setTag(new TextItemTag(textItem));
			// Spaces are kept as written, so the words of the long test strings stay separated.
			textItem.setPreserveSpaces(true);
			run.add(textItem);
		}
		Paragraph paragraph = new Paragraph();
		paragraph.setTag(new ParagraphTag(paragraph));
		ParagraphProperties paragraphProperties = new ParagraphProperties();
		// No space around the paragraph, no line spacing and no indents, so nothing but the text
		// places the lines.
		paragraphProperties.setSpaceBefore(0);
		paragraphProperties.setSpaceAfter(0);
		paragraphProperties.setLineSpacing(0);
		paragraphProperties.setLeftIndent(0);
		paragraphProperties.setRightIndent(0);
		paragraphProperties.setFirstLineIndent(0);
		paragraphProperties.setHanging(0);
		paragraphProperties.setRunProperties((RunProperties) runProperties.clone());
		paragraph.setParagraphProperties(paragraphProperties);
		// The final properties are a clone of the ones above, standing in for those the style
		// hierarchy would give.
		paragraph.setFinalParagraphProperties((ParagraphProperties) paragraphProperties.clone());
		paragraph.add(run);
		return paragraph;
	}

	/** The items on US Letter pages with 1 inch margins. */
	private WordLayoutEngine layout(DocItem... items)
	{
		ItemParser parser = new ItemParser(mediator);
		Section section = new Section();
		section.setPageWidth(612);
		section.setPageHeight(792);
		// All four margins are 72 pt, one inch, which leaves a 468 x 648 pt body.
		section.setPageMargin(new PageMargin(72, 72, 72, 72, 36, 36));
		parser.items.add(section, items);
		// The mediator gets the section list the parser holds before the engine is built over that
		// parser.
		mediator.setSections(parser.items.sections());
		return engineFor(parser);
	}

	/** A two-column table without a grid, its cells with 1 pt borders all round. */
	private WordLayoutEngine layoutTable(int rows)
	{
		Table table = new Table();
		table.setTag(new TableTag(table));
		// No table margins.
		table.getTableProperties().setMargins(new Margin(0, 0, 0, 0));
		for (int r = 0; r < rows; r++)
		{
			TableRow row = new TableRow();
			for (int c = 0; c < 2; c++)
			{
				TableCell cell = new TableCell();
				TableCellProperties cellProperties = new TableCellProperties();
				// Cell margins of 5.4 pt on two sides and none on the other two.
				cellProperties.setCellMargins(new Margin(5.4f, 0, 5.4f, 0));
				// A 1 pt border on each side of each cell.
				for (BorderType side : new BorderType[] { BorderType.TOP, BorderType.LEFT, BorderType.BOTTOM, BorderType.RIGHT })
					cellProperties.getBorders().put(side, new Border(1));
				cell.setTableCellProperties(cellProperties);
				// The text "Cell r,c" lets the tests read the row and column back from the laid
				// out lines.
				cell.getDocItems().add(paragraph("Cell " + r + "," + c));
				row.insertCell(cell);
			}
			table.insertRow(row);
		}
		// A paragraph after the table shows where the flow goes on once the table ends.
		return layout(table, paragraph("After the table."));
	}

	@Test
	void aTableRowLaysOutItsCellsSideBySideWithTheirBorders() throws Exception
	{
		List<WordPage> pages = pages(layoutTable(1));

		assertEquals(1, pages.size());
		List<TextLine> lines = lines(pages.get(0));
		// The first two text lines are the row's two cells. They are level with each other, and
		// the second starts at or right of the first's end. The paragraph after the table comes
		// below them.
		assertEquals("Cell 0,0", text(lines.get(0)));
		assertEquals("Cell 0,1", text(lines.get(1)));
		assertEquals(lines.get(0).getY(), lines.get(1).getY(), 0.01f);
		assertTrue(lines.get(1).getX() >= lines.get(0).getX() + lines.get(0).getWidth());
		assertTrue(text(lines.get(2)).equals("After the table.") && lines.get(2).getY() > lines.get(0).getY());

		// the horizontal borders reach across the cells they close
		float widest = 0;
		for (DocItem item : pages.get(0).getPageElements())
			if (item instanceof Line && ((Line) item).getStartY() == ((Line) item).getEndY())
				widest = Math.max(widest, Math.abs(((Line) item).getEndX() - ((Line) item).getStartX()));
		assertTrue(widest >= lines.get(0).getWidth(), "widest border: " + widest);
	}

	@Test
	void aTableLongerThanAPageGoesOnOnTheNextPage() throws Exception
	{
		// 80 rows of 12 pt text with cell margins cannot fit on one page.
		List<WordPage> pages = pages(layoutTable(80));

		assertTrue(pages.size() >= 2, "pages: " + pages.size());
		String last = text(lines(pages.get(0)).get(lines(pages.get(0)).size() - 1));
		// For example, a first page ending with "Cell 37,1" gives substring(5, 7) = "37". The
		// second page must then start with "Cell 38,0", the next row's first cell.
		int row = Integer.parseInt(last.substring(5, last.indexOf(',')));
		assertEquals("Cell " + (row + 1) + ",0", text(lines(pages.get(1)).get(0)));
		List<TextLine> lastPage = lines(pages.get(pages.size() - 1));
		// The paragraph that follows the table is the last line of the last page.
		assertEquals("After the table.", text(lastPage.get(lastPage.size() - 1)));
	}

	@Test
	void aTableTopBorderStaysOnTheFirstRowWhenInsideBordersAreSet() throws Exception
	{
		Table table = new Table();
		table.setTag(new TableTag(table));
		TableProperties tableProperties = table.getTableProperties();
		tableProperties.setMargins(new Margin(0, 0, 0, 0));
		// A 3 pt top border and a 0.5 pt inside horizontal border on the table.
		tableProperties.getBorders().put(BorderType.TOP, new Border(3));
		tableProperties.getBorders().put(BorderType.INSIDE_H, new Border(0.5f));
		for (int r = 0; r < 2; r++)
		{
			TableRow row = new TableRow();
			TableCell cell = new TableCell();
			TableCellProperties cellProperties = new TableCellProperties();
			cellProperties.setCellMargins(new Margin(5.4f, 0, 5.4f, 0));
			cell.setTableCellProperties(cellProperties);
			cell.getDocItems().add(paragraph("Cell " + r));
			row.insertCell(cell);
			table.insertRow(row);
		}
		WordPage page = pages(layout(table)).get(0);

		Line top = null;
		for (DocItem item : page.getPageElements())
			if (item instanceof Line && ((Line) item).getStartY() == ((Line) item).getEndY()
					&& (top == null || ((Line) item).getStartY() < top.getStartY()))
				top = (Line) item;
		assertEquals(3f, top.getPen().getPenWidth(), 0.01f);
	}

	/** A paragraph holding a square-wrapped picture floating beside the paragraph before it. */
	private Paragraph paragraphWithFloatingImage(String text)
	{
		// Built from an empty stream; the test reads text, lines and footers, not the picture.
		WordImage image = new WordImage(new ByteArrayInputStream(new byte[0]));
		image.setInLine(false);
		WrapSquare wrap = new WrapSquare();
		wrap.setWrapText(WrapText.BOTH_SIDES);
		image.setWrap(wrap);
		image.setHAlignment(DrawingHAlignment.NO_ALIGNMENT);
		image.setVAlignment(DrawingVAlignment.NO_ALIGNMENT);
		image.setHRelativePosition(HRelativePosition.PAGE);
		image.setVRelativePosition(VRelativePosition.PAGE);
		// Placed from the page corner at x 300, y 72, at 100 x 100 pt. That puts it inside the
		// body, which spans x 72 to 540, at the top margin, beside the page's first lines of text.
		image.setPositionX(300);
		image.setPositionY(72);
		image.setWidth(100);
		image.setHeight(100);
		Paragraph paragraph = paragraph(text);
		paragraph.add(image);
		return paragraph;
	}

	@Test
	void aPageLaidOutAgainAroundAFloatingDrawingKeepsItsBorderFooterAndSearchText() throws Exception
	{
		// Runs both with and without a page border. In each case the border lines, the footer and
		// the search text must survive the page being laid out again around the drawing.
		for (boolean withBorder : new boolean[] { true, false })
		{
			ItemParser parser = new ItemParser(mediator);
			Section section = new Section();
			section.setPageWidth(612);
			section.setPageHeight(792);
			section.setPageMargin(new PageMargin(72, 72, 72, 72, 36, 36));
			if (withBorder)
			{
				PageBorder border = new PageBorder();
				border.setzOrder(PageBorderZOrder.BACK);
				// Only the top side has a border.
				border.setTop(new Border(1));
				section.setPageBorder(border);
			}
			// The default footer gets one paragraph, which must appear once on the page and at the
			// end of the search text.
			section.getDefaultPageFooter().getElements().add(paragraph("Footer text"));
			parser.items.add(section, paragraph("Before the drawing."), paragraphWithFloatingImage("After the drawing."));
			mediator.setSections(parser.items.sections());
			WordPage page = pages(engineFor(parser)).get(0);

			int borderLines = 0, footers = 0;
			for (DocItem item : page.getPageElements())
			{
				if (item instanceof Line)
					borderLines++;
				else if (item instanceof Footer)
					footers++;
			}
			// With only the top side set, there is one Line; without a border, none.
			assertEquals(withBorder ? 1 : 0, borderLines);
			assertEquals(1, footers);
			// The search text joins the body paragraphs and then the footer, with nothing between
			// them.
			assertEquals("Before the drawing.After the drawing.Footer text",
					page.getWordPageSearchItems().getTextBuilder().toString());
		}
	}

	@Test
	void restartingLaysTheDocumentOutAgainFromItsFirstPage() throws Exception
	{
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < 1500; i++)
			words.append("word").append(i).append(' ');
		WordLayoutEngine engine = layout(paragraph(words.toString()));
		// The first page before restart, kept to compare with the first page laid out after it.
		List<TextLine> before = lines((WordPage) engine.getNextPage());

		engine.restart();
		// After restart the engine hands out pages from the first one again, through to the end of
		// the text.
		List<WordPage> pages = pages(engine);
		List<TextLine> after = lines(pages.get(0));
		assertEquals(text(before.get(0)), text(after.get(0)));
		// The page number matches too, so numbering starts over with the new layout.
		assertEquals(before.get(0).getPageNumber(), after.get(0).getPageNumber());
		assertEquals(text(before.get(before.size() - 1)), text(after.get(after.size() - 1)));
		// restart leaves a single section rather than adding one per layout.
		assertEquals(1, engine.getSections().size());
		List<TextLine> lastPage = lines(pages.get(pages.size() - 1));
		// The whole paragraph is laid out again, down to its last word, word1499.
		assertTrue(text(lastPage.get(lastPage.size() - 1)).endsWith("word1499"));
	}
}

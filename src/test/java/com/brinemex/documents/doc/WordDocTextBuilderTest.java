package com.brinemex.documents.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.core.dom.CompositeDocItem;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.BreakType;
import com.brinemex.documents.dom.Break;
import com.brinemex.documents.dom.PageField;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.enums.FileAccess;
import com.brinemex.documents.word.WordDocumentMediator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

/**
 * Reads sample.doc, which Debian's libreoffice wrote (--convert-to doc) from an RTF file with a
 * "Heading 1" title, a paragraph with a bold word, a two-item numbered list, a 2x2 table, a last
 * paragraph, a centred page header and a footer with a PAGE field.
 */
class WordDocTextBuilderTest
{
	private static WordDocTextBuilder open() throws Exception
	{
		try (InputStream in = WordDocTextBuilderTest.class.getResourceAsStream("sample.doc"))
		{
			DOCPackage documentPackage = new DOCPackage(in, FileAccess.READ);
			DOCParser parser = new DOCParser(documentPackage, new WordDocumentMediator(null));
			WordDocTextBuilder builder = (WordDocTextBuilder) parser.getMainDocumentParser();
			builder.initialize();
			return builder;
		}
	}

	private static String text(CompositeDocItem paragraphOrRun)
	{
		StringBuilder text = new StringBuilder();
		for (DocItem item : paragraphOrRun)
		{
			if (item instanceof TextItem)
				text.append(((TextItem) item).getText());
			else if (item instanceof Run)
				text.append(text((Run) item));
		}
		return text.toString();
	}

	@Test
	void readsTheTextStylesListAndTableOfTheMainStory() throws Exception
	{
		WordDocTextBuilder builder = open();
		ArrayList<DocItem> items = new ArrayList<DocItem>();
		for (Iterator<DocItem> it = builder.iterator(); it.hasNext();)
			items.add(it.next());
		assertEquals(6, items.size());

		Paragraph title = (Paragraph) items.get(0);
		assertEquals("Sample title", text(title));
		assertEquals("Heading 1", builder.documentMediator.getWordStyles()
				.getItem(title.getParagraphProperties().getStyleID()).getStyleName());
		assertEquals(1, ((Run) title.getItem(0)).getFinalRunProperties().getFontStyle() & 1);

		Paragraph plain = (Paragraph) items.get(1);
		assertEquals("Plain and bold text.", text(plain));
		assertEquals(0, ((Run) plain.getItem(0)).getFinalRunProperties().getFontStyle() & 1);
		assertEquals(1, ((Run) plain.getItem(1)).getFinalRunProperties().getFontStyle() & 1);

		// the list numbers come first, followed by a tab
		Paragraph apple = (Paragraph) items.get(2);
		Paragraph banana = (Paragraph) items.get(3);
		assertEquals("1.Apple", text(apple));
		assertEquals("2.Banana", text(banana));
		assertEquals(BreakType.TAB, ((Break) ((Run) apple.getItem(0)).getItem(1)).getBreakType());

		Table table = (Table) items.get(4);
		assertEquals(2, table.getRows().size());
		assertEquals(2, table.getRows().get(1).getCells().size());
		Paragraph b2 = (Paragraph) table.getRows().get(1).getCells().get(1).getDocItems().get(0);
		assertEquals("B2", text(b2).trim());

		Paragraph last = (Paragraph) items.get(5);
		assertEquals("The end.", text(last));
		assertTrue(last.isContainsSection());
	}

	@Test
	void headerAndFooterStoriesFillTheSection() throws Exception
	{
		ArrayList<Section> sections = new ArrayList<Section>();
		for (Section section : open().sections())
			sections.add(section);
		assertEquals(1, sections.size());
		assertEquals(612f, sections.get(0).getPageWidth(), 0.01f);
		Paragraph header = (Paragraph) sections.get(0).getDefaultPageHeader().getItem(0);
		assertEquals("Sample header", text(header));
		// the footer's PAGE field becomes a page field that the layout numbers
		Paragraph footer = (Paragraph) sections.get(0).getDefaultPageFooter().getItem(0);
		assertEquals("Page ", text((Run) footer.getItem(0)));
		assertTrue(footer.getItem(1) instanceof PageField);
	}
}

/*
 * Checks that items started through FlowBuilder land in the section that startSection returned, in
 * the order they were started, whether they are paragraphs or tables.
 */
package com.brinemex.documents.word;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Section;
import com.brinemex.core.enums.Orientation;
import com.brinemex.documents.dom.Table;

import org.junit.jupiter.api.Test;

/** Builds sections, paragraphs and tables through the builder, as a caller of getBuilder() would. */
class FlowBuilderTest
{
	@Test
	void paragraphsAndATableStartedInANewSectionKeepTheOrderTheyWereStartedIn()
	{
		FlowBuilder builder = new FlowBuilder();
		// Each item is ended before the next one starts. The three items then sit at indexes 0 to
		// 2 as the very objects the start calls returned.
		Section section = builder.startSection(612, 792, Orientation.PORTRAIT);
		Paragraph first = builder.startParagraph();
		builder.endParagraph();
		Table table = builder.startTable();
		builder.endTable();
		Paragraph last = builder.startParagraph();
		builder.endParagraph();
		assertEquals(3, section.getCount());
		assertSame(first, section.getItem(0));
		assertSame(table, section.getItem(1));
		assertSame(last, section.getItem(2));
	}
}

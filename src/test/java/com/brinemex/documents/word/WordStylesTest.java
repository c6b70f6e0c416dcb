/*
 * Each test builds a WordStyles by hand, with a helper making paragraph styles, and checks the
 * collection after add, update, remove or clone.
 */
package com.brinemex.documents.word;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.core.enums.StyleType;

import org.junit.jupiter.api.Test;

/** Keeps the base collection, the per-type maps and the defaults of a style collection in step. */
class WordStylesTest
{
	private static WordStyle paragraphStyle(String id, boolean isDefault)
	{
		WordStyle style = new WordStyle(id);
		style.setStyleType(StyleType.PARAGRAPH);
		style.setDefaultStyle(isDefault);
		return style;
	}

	@Test
	void addsUpdatesAndRemovesAStyleWhoseTypeWasNeverSet() throws Exception
	{
		WordStyles styles = new WordStyles();
		WordStyle style = new WordStyle("Custom");
		styles.add(style);
		assertSame(style, styles.getItem("Custom"));
		styles.update("Custom", style);
		assertSame(style, styles.remove("Custom"));
		assertNull(styles.getItem("Custom"));
	}

	@Test
	void changesToACloneLeaveTheOriginalAsItWas() throws Exception
	{
		WordStyles styles = new WordStyles();
		styles.add(paragraphStyle("Normal", false));
		WordStyles clone = (WordStyles) styles.clone();
		// Removing and adding on the clone must not reach the original's paragraph map, which
		// shows the two do not share it.
		clone.remove("Normal");
		clone.add(paragraphStyle("Heading", false));
		assertTrue(styles.getParagraphStyles().containsKey("Normal"));
		assertFalse(styles.getParagraphStyles().containsKey("Heading"));
	}

	@Test
	void removingAReplacedDefaultKeepsTheCurrentDefault() throws Exception
	{
		WordStyles styles = new WordStyles();
		WordStyle current = paragraphStyle("Second", true);
		// Both styles are marked as default. Second is added after First, and it is the default
		// expected once First is removed.
		styles.add(paragraphStyle("First", true));
		styles.add(current);
		styles.remove("First");
		assertSame(current, styles.getDefaultStyles().get(StyleType.PARAGRAPH));
	}
}

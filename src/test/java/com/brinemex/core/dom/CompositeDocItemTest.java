/*
 * Checks how composite document items track their children: parent links and indexes on add,
 * insert and remove, copying on clone, and moving by an offset.
 */
package com.brinemex.core.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.brinemex.core.graphics.Rectangle;
import org.junit.jupiter.api.Test;

class CompositeDocItemTest {

    @Test
    void addedItemKnowsItsParentAndPosition() {
        Paragraph paragraph = new Paragraph();
        Run first = new Run();
        Run second = new Run();
        paragraph.add(first);
        // Inserting at index 0 pushes the earlier child to index 1; removing index 0 returns the
        // inserted run and moves first back to 0.
        paragraph.insert(0, second);

        assertSame(paragraph, first.getParent());
        assertEquals(1, paragraph.getIndexOf(first));
        assertSame(second, paragraph.removeAt(0));
        assertEquals(0, paragraph.getIndexOf(first));
    }

    @Test
    void cloneCopiesChildrenAndTheirTags() {
        Run run = new Run();
        run.setRunProperties(new RunProperties());
        TextItem text = new TextItem("Hello", run.getRunProperties());
        TextItem tag = new TextItem();
        text.setTag(tag);
        tag.setAssociatedItem(text);
        run.add(text);

        // The clone copies each child with the copy as its parent, copies the child's tag and
        // points that tag back at the copied text, and copies the run properties too.
        Run copy = run.clone();
        TextItem copiedText = (TextItem) copy.getItem(0);

        assertNotSame(text, copiedText);
        assertEquals("Hello", copiedText.getText());
        assertSame(copy, copiedText.getParent());
        assertNotSame(tag, copiedText.getTag());
        assertSame(copiedText, copiedText.getTag().getAssociatedItem());
        assertNotSame(run.getRunProperties(), copy.getRunProperties());
    }

    @Test
    void shiftMovesTheItemAndEveryChild() {
        TextBox box = new TextBox();
        box.setBoundingRect(new Rectangle(10f, 10f, 100f, 50f));
        Line line = new Line(10f, 20f, 110f, 20f);
        TextItem text = new TextItem("x", new RunProperties());
        text.setBoundingRect(new Rectangle(15f, 25f, 5f, 10f));
        box.add(line);
        box.add(text);

        // Each child moves by the same offsets as the box: the box goes from 10,10 to 15,17, the
        // line's end y from 20 to 27 and the text from 15,25 to 20,32.
        box.shiftElementsByOffset(5f, 7f, false);

        assertEquals(15f, box.getX());
        assertEquals(17f, box.getY());
        assertEquals(15f, line.getStartX());
        assertEquals(27f, line.getEndY());
        assertEquals(20f, text.getX());
        assertEquals(32f, text.getY());

        // With the last argument true the box stays at x 15 while its text still moves from 20 to
        // 21.
        box.shiftElementsByOffset(1f, 1f, true);
        assertEquals(15f, box.getX());
        assertEquals(21f, text.getX());
    }
}

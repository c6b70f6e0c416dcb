/*
 * Filters an item iterator down to its paragraphs, looking ahead in hasNext and holding the
 * paragraph found until next hands it out.
 */
package com.brinemex.documents.word.parser;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Paragraph;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Hands out the paragraphs among the items of a main document parser.
 */
public class ParagraphIterator implements Iterator<Paragraph>
{
    private final Iterator<DocItem> items;
    private Paragraph next;

    public ParagraphIterator(Iterator<DocItem> items)
    {
        this.items = items;
    }

    @Override
    public boolean hasNext()
    {
        // Runs only while nothing is held, so repeated hasNext calls do not move past a waiting
        // paragraph.
        while (next == null && items.hasNext())
        {
            DocItem item = items.next();
            if (item instanceof Paragraph)
                next = (Paragraph) item;
        }
        return next != null;
    }

    @Override
    public Paragraph next()
    {
        if (!hasNext())
            throw new NoSuchElementException();
        Paragraph paragraph = next;
        // Cleared so the following hasNext searches on from here.
        next = null;
        return paragraph;
    }
}

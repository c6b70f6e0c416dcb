/*
 * Base for parsers that fill sectionList and items in full before anything is read out. The
 * iterator walks items by index and stops once cancel has been called, while sections, paragraphs
 * and getDocumentProperties return the stored state.
 */
package com.brinemex.documents.word.parser;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Section;
import com.brinemex.documents.office.DocumentMediator;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.office.MainDocumentParser;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.word.WordDocumentInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A main document parser that reads the whole document into sections and a list of items, which
 * it hands out until it is cancelled.
 */
public abstract class WordMainDocumentParser extends MainDocumentParser implements IWordMainDocumentParser
{
    protected final ArrayList<Section> sectionList = new ArrayList<Section>();
    protected final ArrayList<DocItem> items = new ArrayList<DocItem>();
    protected final WordDocumentInfo documentInfo = new WordDocumentInfo();
    /**
     * Volatile so a cancel from another thread is seen by a running parse or iteration.
     */
    protected volatile boolean cancelled;

    public WordMainDocumentParser(DocumentPackage documentPackage, OfficeDocumentParser documentParser,
            DocumentMediator documentMediator)
    {
        super(documentPackage, documentParser, documentMediator);
    }

    /**
     * Stops reading and handing out items.
     */
    public void cancel()
    {
        cancelled = true;
    }

    @Override
    public Iterator<DocItem> iterator()
    {
        return new Iterator<DocItem>()
        {
            private int index;

            @Override
            public boolean hasNext()
            {
                // Checked on every call, so cancel ends an iteration under way; the size is also
                // read each time, so items added after the iterator was made are still reached.
                return !cancelled && index < items.size();
            }

            @Override
            public DocItem next()
            {
                if (!hasNext())
                    throw new NoSuchElementException();
                return items.get(index++);
            }
        };
    }

    @Override
    public ArrayList<Section> sections()
    {
        // The live list, which the subclasses add to.
        return sectionList;
    }

    @Override
    public Iterable<Paragraph> paragraphs()
    {
        // A new list on each call with only the top-level Paragraph items; paragraphs held inside
        // other items such as tables are not included, and cancellation is not checked.
        ArrayList<Paragraph> paragraphs = new ArrayList<Paragraph>();
        for (DocItem item : items)
        {
            if (item instanceof Paragraph)
                paragraphs.add((Paragraph) item);
        }
        return paragraphs;
    }

    @Override
    public WordDocumentInfo getDocumentProperties()
    {
        // An empty info object unless a subclass overrides this.
        return documentInfo;
    }
}

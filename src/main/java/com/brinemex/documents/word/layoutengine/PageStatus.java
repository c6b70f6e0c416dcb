/*
 * Holds where layout stopped on a page: the leftover paragraph and table, the row index, the run
 * and paragraph item indices, and the section index it started from. It has only getters and
 * setters, so any meaning comes from the layout engines that share one instance.
 */
package com.brinemex.documents.word.layoutengine;

import com.brinemex.core.dom.Paragraph;
import com.brinemex.documents.dom.Table;

public class PageStatus
{
    private Paragraph leftOverParagraph;
    private int initialSectionIndex;
    private Table leftOverTable;
    /**
     * Starts at -1, meaning no row has been recorded; the item indices start at 0 and the
     * leftovers at null.
     */
    private int leftOverRowIndex = -1;
    private int leftOverRunItemIndex;
    private int leftOverParaItemIndex;

    public final int getLeftOverRunItemIndex()
    {
        return leftOverRunItemIndex;
    }

    public final void setLeftOverParagraph(Paragraph value)
    {
        leftOverParagraph = value;
    }

    /**
     * Only the section index is set here; every other field keeps its default.
     */
    public PageStatus(int sectionIndex)
    {
        initialSectionIndex = sectionIndex;
    }

    public final int getInitialSectionIndex()
    {
        return initialSectionIndex;
    }

    public final void setInitialSectionIndex(int value)
    {
        initialSectionIndex = value;
    }

    public final Table getLeftOverTable()
    {
        return leftOverTable;
    }

    public final void setLeftOverParaItemIndex(int value)
    {
        leftOverParaItemIndex = value;
    }

    public final int getLeftOverRowIndex()
    {
        return leftOverRowIndex;
    }

    public final Paragraph getLeftOverParagraph()
    {
        return leftOverParagraph;
    }

    public final void setLeftOverRunItemIndex(int value)
    {
        leftOverRunItemIndex = value;
    }

    public final void setLeftOverTable(Table value)
    {
        leftOverTable = value;
    }

    public final void setLeftOverRowIndex(int value)
    {
        leftOverRowIndex = value;
    }

    public final int getLeftOverParaItemIndex()
    {
        return leftOverParaItemIndex;
    }

}

package com.brinemex.core.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.graphics.IGraphicsSurface;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The base of headers and footers: the paragraphs and tables they hold, the items the layout
 * engine made of them, where they start and end on the page and their text for searching.
 */
public class HeaderFooterElement extends CompositeDocItem
{
    private ArrayList<DocItem> layoutedElements = new ArrayList<DocItem>();
    private RawPageTextItems rawPageTextItems;
    private float startY;
    private float endY;

    /**
     * Gets the paragraphs and tables of the header or footer.
     */
    public ArrayList<DocItem> getElements()
    {
        return items;
    }

    public ArrayList<DocItem> getLayoutedElements()
    {
        return layoutedElements;
    }

    public void setLayoutedElements(ArrayList<DocItem> value)
    {
        layoutedElements = value;
    }

    public RawPageTextItems getRawPageTextItems()
    {
        return rawPageTextItems;
    }

    public void setRawPageTextItems(RawPageTextItems value)
    {
        rawPageTextItems = value;
    }

    public float getStartY()
    {
        return startY;
    }

    public void setStartY(float value)
    {
        startY = value;
    }

    public float getEndY()
    {
        return endY;
    }

    public void setEndY(float value)
    {
        endY = value;
    }

    /**
     * Draws the laid-out items of the header or footer.
     */
    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException
    {
        if (layoutedElements == null)
            return;
        for (DocItem item : layoutedElements)
            item.draw(g);
    }

    @Override
    public void assign(DocItem source, DocItem dest)
    {
        super.assign(source, dest);
        HeaderFooterElement s = (HeaderFooterElement) source;
        HeaderFooterElement d = (HeaderFooterElement) dest;
        d.layoutedElements = null;
        if (s.layoutedElements != null)
        {
            d.layoutedElements = new ArrayList<DocItem>();
            for (DocItem item : s.layoutedElements)
                d.layoutedElements.add(item.clone());
        }
        d.rawPageTextItems = s.rawPageTextItems;
        d.startY = s.startY;
        d.endY = s.endY;
    }
}

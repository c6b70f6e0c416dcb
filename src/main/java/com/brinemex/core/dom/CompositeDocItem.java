package com.brinemex.core.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.graphics.IGraphicsSurface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A document item that holds other document items, such as a section, a paragraph or a run.
 */
public class CompositeDocItem extends DocItem implements Iterable<DocItem>
{
    protected ArrayList<DocItem> items = new ArrayList<DocItem>();

    public int getCount()
    {
        return items.size();
    }

    public DocItem getItem(int index)
    {
        return items.get(index);
    }

    public int getIndexOf(DocItem item)
    {
        return items.indexOf(item);
    }

    public void add(DocItem item)
    {
        items.add(item);
        if (item != null)
            item.setParent(this);
    }

    public void insert(int index, DocItem item)
    {
        items.add(index, item);
        if (item != null)
            item.setParent(this);
    }

    public DocItem removeAt(int index)
    {
        return items.remove(index);
    }

    public void clear()
    {
        items.clear();
    }

    @Override
    public Iterator<DocItem> iterator()
    {
        return items.iterator();
    }

    /**
     * Moves this item with all its children by the given offset, or only its children when
     * {@code childrenOnly} is set. Composite children move their own children in turn.
     */
    public void shiftElementsByOffset(float dX, float dY, boolean childrenOnly)
    {
        if (!childrenOnly)
            shiftByOffset(dX, dY);
        for (DocItem item : items)
        {
            if (item == null)
                continue;
            if (item instanceof CompositeDocItem)
                ((CompositeDocItem) item).shiftElementsByOffset(dX, dY, false);
            else
                item.shiftByOffset(dX, dY);
        }
    }

    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException
    {
        for (int i = 0; i < getCount(); i++)
            if (getItem(i) != null)
                getItem(i).draw(g);
    }

    /**
     * Copies the members of the source item into the destination item, with a clone of each child.
     */
    @Override
    public void assign(DocItem source, DocItem dest)
    {
        super.assign(source, dest);
        CompositeDocItem src = (CompositeDocItem) source;
        CompositeDocItem dst = (CompositeDocItem) dest;
        dst.items = new ArrayList<DocItem>();
        for (DocItem item : src.items)
            dst.add(item == null ? null : item.clone());
    }

    @Override
    public CompositeDocItem clone()
    {
        CompositeDocItem item = new CompositeDocItem();
        assign(this, item);
        return item;
    }
}

package com.brinemex.core.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;

import java.io.IOException;

/**
 * The base of the document object model: every paragraph, run, text item, table, image and
 * shape of a document is a {@code DocItem}.
 */
public class DocItem implements IDocItem, Cloneable
{
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    private int pageNumber;
    private boolean dirty;
    private int charCount;
    private DocItem tag;
    private DocItem associatedItem;
    private CompositeDocItem parent;
    private DocItem prevElement;
    private DocItem nextElement;
    private boolean markForDelete;

    public DocItem()
    {
    }

    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException
    {
    }

    /**
     * Copies the members of the source item into the destination item.
     */
    public void assign(DocItem source, DocItem dest)
    {
        dest.x = source.x;
        dest.y = source.y;
        dest.width = source.width;
        dest.height = source.height;
        dest.pageNumber = source.pageNumber;
        dest.dirty = source.dirty;
        dest.charCount = source.charCount;
        dest.markForDelete = source.markForDelete;
        // The copy gets a copy of the layout tag, which then describes the copy.
        if (source.tag != null)
        {
            dest.tag = source.tag.clone();
            dest.tag.setAssociatedItem(dest);
        }
    }

    @Override
    public DocItem clone()
    {
        DocItem item = new DocItem();
        assign(this, item);
        return item;
    }

    public void setDirty(boolean value)
    {
        dirty = value;
    }

    public boolean getDirty()
    {
        return dirty;
    }

    public float getX()
    {
        return x;
    }

    public void setX(float value)
    {
        x = value;
    }

    public float getY()
    {
        return y;
    }

    public void setY(float value)
    {
        y = value;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float value)
    {
        width = value;
    }

    public float getHeight()
    {
        return height;
    }

    public void setHeight(float value)
    {
        height = value;
    }

    public int getPageNumber()
    {
        return pageNumber;
    }

    public void setPageNumber(int value)
    {
        pageNumber = value;
    }

    public Rectangle getBoundingRect()
    {
        return new Rectangle(getX(), getY(), getWidth(), getHeight());
    }

    public void setBoundingRect(Rectangle value)
    {
        setX(value.getX());
        setY(value.getY());
        setWidth(value.getWidth());
        setHeight(value.getHeight());
    }

    public int getCharCount()
    {
        return charCount;
    }

    public void setCharCount(int value)
    {
        charCount = value;
    }

    /**
     * Gets the layout information that the layout engine keeps for this item.
     */
    public DocItem getTag()
    {
        return tag;
    }

    public void setTag(DocItem value)
    {
        tag = value;
    }

    /**
     * Gets the item that this item (a tag) describes.
     */
    public DocItem getAssociatedItem()
    {
        return associatedItem;
    }

    public void setAssociatedItem(DocItem value)
    {
        associatedItem = value;
    }

    /**
     * Gets the composite item that holds this item.
     */
    public CompositeDocItem getParent()
    {
        return parent;
    }

    public void setParent(CompositeDocItem value)
    {
        parent = value;
    }

    public DocItem getPrevElement()
    {
        return prevElement;
    }

    public void setPrevElement(DocItem value)
    {
        prevElement = value;
    }

    public DocItem getNextElement()
    {
        return nextElement;
    }

    public void setNextElement(DocItem value)
    {
        nextElement = value;
    }

    public boolean getMarkForDelete()
    {
        return markForDelete;
    }

    public void setMarkForDelete(boolean value)
    {
        markForDelete = value;
    }

    /**
     * Moves this item by the given offset.
     */
    public void shiftByOffset(float dX, float dY)
    {
        setX(getX() + dX);
        setY(getY() + dY);
    }
}

/*
 * Groups child items into one figure; drawing, shifting and cloning pass through to each child in
 * list order, and rectangles added by value become stroked Rect children.
 */
package com.brinemex.core.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A figure made of path items, such as the region that a drawing keeps free of text.
 */
public class Path extends VGraphics
{
    private ArrayList<DocItem> pathItems = new ArrayList<DocItem>();

    public ArrayList<DocItem> getPathItems()
    {
        return pathItems;
    }

    /**
     * Adds the given rectangle to the figure.
     */
    public void addRectangle(Rectangle rectangle)
    {
        pathItems.add(new Rect(rectangle));
    }

    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException
    {
        // Each child draws with its own pen and brush; the path's own pen and brush are not passed
        // down.
        for (DocItem item : pathItems)
            item.draw(g);
    }

    @Override
    public void shiftByOffset(float dX, float dY)
    {
        // Shifting the base first and then every child by the same offset keeps the children where
        // they sit relative to the path.
        super.shiftByOffset(dX, dY);
        for (DocItem item : pathItems)
            item.shiftByOffset(dX, dY);
    }

    @Override
    public void assign(DocItem source, DocItem dest)
    {
        super.assign(source, dest);
        Path d = (Path) dest;
        // A fresh list of cloned children, so shifting or editing the copy does not move the
        // source's items.
        d.pathItems = new ArrayList<DocItem>();
        for (DocItem item : ((Path) source).pathItems)
            d.pathItems.add(item.clone());
    }

    @Override
    public Path clone()
    {
        Path path = new Path();
        assign(this, path);
        return path;
    }
}

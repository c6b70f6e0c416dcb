/*
 * Stores a page's size in points beside the generic item size and owns a PageMargin. Drawing into
 * a rectangle scales the surface by the ratio of rectangle to page and then draws at page size;
 * getPageSize wraps the stored size in a new PageSize on each call.
 */
package com.brinemex.core.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.PageSize;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;

import java.io.IOException;

/**
 * The base of the laid-out pages of a document: a page of a given size in points, with margins.
 */
public class Page extends DocItem implements IPage
{
    protected float pageWidth;
    protected float pageHeight;
    protected PageMargin pageMargin;

    public Page()
    {
        pageMargin = new PageMargin();
    }

    public Page(float pageWidth, float pageHeight)
    {
        this(pageWidth, pageHeight, new PageMargin());
    }

    public Page(float pageWidth, float pageHeight, float leftMargin, float topMargin, float rightMargin,
            float bottomMargin)
    {
        this(pageWidth, pageHeight, new PageMargin(leftMargin, topMargin, rightMargin, bottomMargin, 0, 0));
    }

    public Page(float pageWidth, float pageHeight, PageMargin pageMargin)
    {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.pageMargin = pageMargin;
        // Mirrors the page size into the item size; these are separate fields, and nothing here
        // keeps them in step afterwards.
        setWidth(pageWidth);
        setHeight(pageHeight);
    }

    /**
     * Draws the page scaled into the given rectangle of the surface.
     */
    public void draw(IGraphicsSurface g, Rectangle rectangle) throws DocumentStudioException, IOException
    {
        // A 612 x 792 page drawn into a 306 x 396 rectangle scales by 0.5 both ways. A zero page
        // size, as after the no-argument constructor, gives an infinite or NaN factor rather than
        // an exception.
        g.scaleGraphics(rectangle.getWidth() / pageWidth, rectangle.getHeight() / pageHeight);
        draw(g);
    }

    /**
     * Gets the size of the page in points.
     */
    public PageSize getPageSize()
    {
        PageSize pageSize = new PageSize();
        pageSize.setCustomPageDimension(pageWidth, pageHeight, MeasurementUnit.POINTS);
        return pageSize;
    }

    public int getRotation()
    {
        return 0;
    }

    @Override
    public void assign(DocItem source, DocItem dest)
    {
        super.assign(source, dest);
        Page s = (Page) source;
        Page d = (Page) dest;
        d.pageWidth = s.pageWidth;
        d.pageHeight = s.pageHeight;
        // Cloning the margin keeps source and copy from sharing one PageMargin; a null margin
        // stays null.
        d.pageMargin = s.pageMargin == null ? null : s.pageMargin.clone();
    }
}

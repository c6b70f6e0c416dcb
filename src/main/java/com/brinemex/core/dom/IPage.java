package com.brinemex.core.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.PageSize;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;

import java.io.IOException;

/**
 * A page of a loaded document, which draws itself on a graphics surface.
 */
public interface IPage
{
    void draw(IGraphicsSurface g) throws DocumentStudioException, IOException;

    /**
     * Draws the page into the given rectangle of the surface.
     */
    void draw(IGraphicsSurface g, Rectangle rectangle) throws DocumentStudioException, IOException;

    PageSize getPageSize();

    /**
     * Gets the rotation of the page in degrees.
     */
    int getRotation();
}

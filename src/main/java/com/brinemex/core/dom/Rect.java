/*
 * Holds a box in the inherited position and size and draws it in one surface call, with a single
 * flag deciding whether the pen is passed; cloning carries that flag over.
 */
package com.brinemex.core.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;

import java.io.IOException;

/**
 * A rectangle, filled with the brush of the item when it has one and outlined with its pen unless
 * stroking is turned off.
 */
public class Rect extends VGraphics
{
    /**
     * On by default, so a new Rect, including the ones Path adds, is outlined.
     */
    private boolean isStroke = true;

    public Rect()
    {
    }

    public Rect(float x, float y, float width, float height)
    {
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
    }

    public Rect(Rectangle rectangle)
    {
        this(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
    }

    public void setIsStroke(boolean value)
    {
        isStroke = value;
    }

    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException
    {
        // Passing null for the pen is how stroking is turned off; the brush is passed as it is.
        if (g != null)
            g.drawRectangle(isStroke ? getPen() : null, getBrush(), getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public void assign(DocItem source, DocItem dest)
    {
        super.assign(source, dest);
        ((Rect) dest).isStroke = ((Rect) source).isStroke;
    }

    @Override
    public Rect clone()
    {
        // The no-argument constructor is enough, since assign fills in the rest, including the
        // stroke flag.
        Rect rect = new Rect();
        assign(this, rect);
        return rect;
    }
}

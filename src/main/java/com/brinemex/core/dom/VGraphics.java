package com.brinemex.core.dom;

import com.brinemex.core.graphics.Brush;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Pen;

/**
 * The base of the vector graphics of a document: lines, rectangles, paths and points, drawn with a
 * pen and filled with a brush.
 */
public class VGraphics extends DocItem
{
    private Pen pen = new Pen(new Color(0, 0, 0), 1.0F);
    private Brush brush;

    public Pen getPen()
    {
        return pen;
    }

    public void setPen(Pen value)
    {
        pen = value;
    }

    public Brush getBrush()
    {
        return brush;
    }

    public void setBrush(Brush value)
    {
        brush = value;
    }

    @Override
    public void assign(DocItem source, DocItem dest)
    {
        super.assign(source, dest);
        VGraphics s = (VGraphics) source;
        VGraphics d = (VGraphics) dest;
        d.pen = s.pen == null ? null : new Pen(s.pen.getColor(), s.pen.getPenWidth());
        d.brush = s.brush;
    }
}

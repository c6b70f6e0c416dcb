/*
 * Stores a segment's two endpoints and recomputes the inherited position and size from them in the
 * constructor, each endpoint setter and each shift. The generic bounds then describe the box
 * around the segment, while drawing gets the raw endpoints and so keeps the line's direction.
 */
package com.brinemex.core.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Point;

import java.io.IOException;

/**
 * A straight line from a start point to an end point, drawn with the pen of the item. Its bounds
 * are the box of the two points.
 */
public class Line extends VGraphics
{
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    public Line(float startX, float startY, float endX, float endY)
    {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        updateBounds();
    }

    /**
     * Reads both points' coordinates once and keeps neither point; a null point throws
     * NullPointerException.
     */
    public Line(Point start, Point end)
    {
        this(start.getX(), start.getY(), end.getX(), end.getY());
    }

    public float getStartX()
    {
        return startX;
    }

    public void setStartX(float value)
    {
        startX = value;
        updateBounds();
    }

    public float getStartY()
    {
        return startY;
    }

    public void setStartY(float value)
    {
        startY = value;
        updateBounds();
    }

    public float getEndX()
    {
        return endX;
    }

    public void setEndX(float value)
    {
        endX = value;
        updateBounds();
    }

    public float getEndY()
    {
        return endY;
    }

    public void setEndY(float value)
    {
        endY = value;
        updateBounds();
    }

    /**
     * The box is normalised whatever the direction, so width and height do not go negative: start
     * (30, 40) and end (10, 25) give x 10, y 25, width 20, height 15.
     */
    private void updateBounds()
    {
        x = Math.min(startX, endX);
        y = Math.min(startY, endY);
        width = Math.abs(endX - startX);
        height = Math.abs(endY - startY);
    }

    @Override
    public void shiftByOffset(float dX, float dY)
    {
        // Moving both ends keeps the length and direction; the box is then recomputed from the new
        // ends.
        startX += dX;
        startY += dY;
        endX += dX;
        endY += dY;
        updateBounds();
    }

    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException
    {
        if (g != null)
            g.drawLine(getPen(), startX, startY, endX, endY);
    }

    @Override
    public void assign(DocItem source, DocItem dest)
    {
        super.assign(source, dest);
        // Both items must be lines or these casts throw ClassCastException.
        Line s = (Line) source;
        Line d = (Line) dest;
        d.startX = s.startX;
        d.startY = s.startY;
        d.endX = s.endX;
        d.endY = s.endY;
    }

    @Override
    public Line clone()
    {
        // Constructing from the endpoints computes the copy's box before assign copies the rest.
        Line line = new Line(startX, startY, endX, endY);
        assign(this, line);
        return line;
    }
}

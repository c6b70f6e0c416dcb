package com.brinemex.core.dom;

import com.brinemex.core.graphics.Point;

import java.util.ArrayList;

/**
 * Text wraps around the outline of the drawing, given by its points, and through its open parts.
 */
public class WrapThrough extends GraphicsWrap
{
    private ArrayList<Point> points;

    public ArrayList<Point> getPoints()
    {
        return points;
    }

    public void setPoints(ArrayList<Point> value)
    {
        points = value;
    }
}

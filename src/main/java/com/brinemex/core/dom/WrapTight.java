package com.brinemex.core.dom;

import com.brinemex.core.graphics.Point;

import java.util.ArrayList;

/**
 * Text wraps tightly around the outline of the drawing, given by its points.
 */
public class WrapTight extends GraphicsWrap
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

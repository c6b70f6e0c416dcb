/*
 * Mutable width and height held as doubles, with no unit attached and no checks on negative
 * values.
 */
package com.brinemex.core.graphics;

public class Dimension
{
    private double width;
    private double height;

    public Dimension(double width, double height)
    {
        this.width = width;
        this.height = height;
    }

    public double getWidth()
    {
        return width;
    }

    public void setWidth(double width)
    {
        this.width = width;
    }

    public double getHeight()
    {
        return height;
    }

    public void setHeight(double height)
    {
        this.height = height;
    }
}

/*
 * Mutable 2D point with float coordinates; the fields are package-visible, so classes in this
 * package can set them without the setters.
 */
package com.brinemex.core.graphics;

public class Point
{
    float x;
    float y;

    public Point(final float x, final float y)
    {
        this.x = x;
        this.y = y;
    }
    
    public float getX()
    {
        return x;
    }
    
    public float getY()
    {
        return y;
    }

    public void setX(final float x)
    {
        this.x = x;
    }
    
    public void setY(final float y)
    {
        this.y = y;
    }
}

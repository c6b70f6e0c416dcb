package com.brinemex.core.graphics;

/**
 * Horizontal and vertical resolution in dots per inch.
 */
public class Resolution
{
    private int dpiX;
    private int dpiY;

    public Resolution(int dpiX, int dpiY)
    {
        this.dpiX = dpiX;
        this.dpiY = dpiY;
    }

    public int getDpiX()
    {
        return dpiX;
    }

    public int getDpiY()
    {
        return dpiY;
    }
}

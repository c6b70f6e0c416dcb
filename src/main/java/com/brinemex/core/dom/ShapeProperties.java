package com.brinemex.core.dom;

import com.brinemex.core.graphics.Color;

/**
 * The geometry and look of a shape: its offset and extent, its fill colour and its outline.
 */
public class ShapeProperties
{
    private float offsetX;
    private float offsetY;
    private float extentX;
    private float extentY;
    private Color fillColor;
    private LineProperties lineProperties = new LineProperties();

    public float getOffsetX()
    {
        return offsetX;
    }

    public void setOffsetX(float value)
    {
        offsetX = value;
    }

    public float getOffsetY()
    {
        return offsetY;
    }

    public void setOffsetY(float value)
    {
        offsetY = value;
    }

    public float getExtentX()
    {
        return extentX;
    }

    public void setExtentX(float value)
    {
        extentX = value;
    }

    public float getExtentY()
    {
        return extentY;
    }

    public void setExtentY(float value)
    {
        extentY = value;
    }

    public Color getFillColor()
    {
        return fillColor;
    }

    public void setFillColor(Color value)
    {
        fillColor = value;
    }

    public LineProperties getLineProperties()
    {
        return lineProperties;
    }

    public void setLineProperties(LineProperties value)
    {
        lineProperties = value;
    }
}

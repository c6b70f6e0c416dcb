/*
 * Holds a shape's offset, extent, fill colour and outline settings as mutable fields that are set
 * one by one.
 */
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
    /**
     * Created with the instance, so getLineProperties returns a non-null object until null is set;
     * fillColor starts null.
     */
    private LineProperties lineProperties = new LineProperties();

    public void setOffsetX(float value)
    {
        offsetX = value;
    }

    public void setOffsetY(float value)
    {
        offsetY = value;
    }

    public void setExtentX(float value)
    {
        extentX = value;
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

/*
 * Plain holder of an outline's colour and width; each instance starts with its own new Color(0, 0,
 * 0), and the width starts at zero until set.
 */
package com.brinemex.core.dom;

import com.brinemex.core.graphics.Color;

/**
 * The outline of a shape: its colour and width.
 */
public class LineProperties
{
    private Color color = new Color(0, 0, 0);
    private float width;

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color value)
    {
        color = value;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float value)
    {
        width = value;
    }
}

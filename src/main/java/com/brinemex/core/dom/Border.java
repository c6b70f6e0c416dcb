package com.brinemex.core.dom;

import com.brinemex.core.graphics.Color;

/**
 * A border line: its width, colour, pen style and the space between the line and the text.
 */
public class Border
{
    private float borderWidth;
    private Color color = new Color(0, 0, 0);
    private float space;
    private int penStyle;
    private boolean shadow;
    private boolean frame;

    public Border()
    {
    }

    public Border(float borderWidth)
    {
        this.borderWidth = borderWidth;
    }

    public float getBorderWidth()
    {
        return borderWidth;
    }

    public void setBorderWidth(float value)
    {
        borderWidth = value;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color value)
    {
        color = value;
    }

    public float getSpace()
    {
        return space;
    }

    public void setSpace(float value)
    {
        space = value;
    }

    public void setPenStyle(int value)
    {
        penStyle = value;
    }

    public void setShadow(boolean value)
    {
        shadow = value;
    }

    public void setFrame(boolean value)
    {
        frame = value;
    }

    /**
     * Tells whether the given border draws the same as this one: same width, colour, pen style,
     * space, shadow and frame.
     */
    public boolean doesBorderHaveSameProperties(Border border)
    {
        if (border == null)
            return false;
        int rgb = color == null ? -1 : color.getRgb();
        int otherRgb = border.color == null ? -1 : border.color.getRgb();
        return borderWidth == border.borderWidth && rgb == otherRgb && penStyle == border.penStyle
                && space == border.space && shadow == border.shadow && frame == border.frame;
    }

    @Override
    public Border clone()
    {
        Border border = new Border(borderWidth);
        border.color = color;
        border.space = space;
        border.penStyle = penStyle;
        border.shadow = shadow;
        border.frame = frame;
        return border;
    }
}

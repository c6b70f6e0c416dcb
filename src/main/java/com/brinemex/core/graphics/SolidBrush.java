package com.brinemex.core.graphics;

public class SolidBrush extends Brush
{
    Color color = new Color(0);

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }
}

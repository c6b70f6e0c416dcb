/*
 * Stroke settings taken by drawLine and drawRectangle: a colour and a width, which defaults to 1
 * when no width is given.
 */
package com.brinemex.core.graphics;

public class Pen
{
    private float penWidth;
    private Color color;

    public float getPenWidth()
    {
        return this.penWidth;
    }

    public void setPenWidth(float penWidth)
    {
        this.penWidth = penWidth;
    }

    public Pen(Color color, float penWidth)
    {
        this.color = color;
        this.penWidth = penWidth;
    }

    public Pen(Color color)
    {
        this(color, 1);
    }

    /**
     * Only a SolidBrush changes the colour; any other brush leaves the pen as it was.
     */
    public void setBrush(Brush brush)
    {
        if (brush instanceof SolidBrush)
            this.color = ((SolidBrush) brush).getColor();
    }

    /**
     * The copy shares the same Color object, so changing that colour through one pen changes it
     * for both.
     */
    public Pen Clone()
    {
        return new Pen(color, penWidth);
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public Color getColor()
    {
        return color;
    }
}

/*
 * Brush of one colour, black with full alpha by default, which Pen.setBrush copies into the pen.
 */
package com.brinemex.core.graphics;

public class SolidBrush extends Brush
{
    Color color = new Color(0);

    public SolidBrush()
    {
    }

    public SolidBrush(Color color)
    {
        this.color = color;
    }

    public Color getColor()
    {
        return color;
    }

    /**
     * The copy shares this brush's Color instance rather than copying it.
     */
    @Override
    public SolidBrush clone()
    {
        return new SolidBrush(color);
    }

    public void setColor(Color color)
    {
        this.color = color;
    }
}

package com.brinemex.core.dom;

import com.brinemex.core.graphics.Rectangle;

/**
 * Text wraps around the bounding box of the drawing.
 */
public class WrapSquare extends GraphicsWrap
{
    private Rectangle effectExtentRectangle;

    public Rectangle getEffectExtentRectangle()
    {
        return effectExtentRectangle;
    }

    public void setEffectExtentRectangle(Rectangle value)
    {
        effectExtentRectangle = value;
    }
}

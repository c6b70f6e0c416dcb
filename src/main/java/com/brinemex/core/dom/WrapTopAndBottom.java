package com.brinemex.core.dom;

import com.brinemex.core.graphics.Rectangle;

/**
 * Text stands only above and below the drawing.
 */
public class WrapTopAndBottom extends GraphicsWrap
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

package com.brinemex.core.dom;

/**
 * A text column of a section: its width and the space after it.
 */
public class WordColumn
{
    private float width;
    private float space;

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float value)
    {
        width = value;
    }

    public float getSpace()
    {
        return space;
    }

    public void setSpace(float value)
    {
        space = value;
    }
}

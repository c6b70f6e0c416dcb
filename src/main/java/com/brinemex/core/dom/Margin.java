/*
 * Holds four independent side values with no checks between them; each setter changes one side,
 * and clone builds a separate Margin from the four values, so editing the copy leaves this one
 * alone.
 */
package com.brinemex.core.dom;

/**
 * The left, top, right and bottom margins of a page, table or cell. A side of -2.1474836E09F is
 * unset.
 */
public class Margin
{
    private float left;
    private float top;
    private float right;
    private float bottom;

    public Margin()
    {
        // A side that has not been set reads as the marker, not zero.
        this(-2.1474836E09F, -2.1474836E09F, -2.1474836E09F, -2.1474836E09F);
    }

    public Margin(float left, float top, float right, float bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft()
    {
        return left;
    }

    public void setLeft(float value)
    {
        left = value;
    }

    public float getTop()
    {
        return top;
    }

    public void setTop(float value)
    {
        top = value;
    }

    public float getRight()
    {
        return right;
    }

    public void setRight(float value)
    {
        right = value;
    }

    public float getBottom()
    {
        return bottom;
    }

    public void setBottom(float value)
    {
        bottom = value;
    }

    @Override
    public Margin clone()
    {
        // Subclasses with more fields override this, because this copy carries only the four
        // sides.
        return new Margin(left, top, right, bottom);
    }
}

package com.brinemex.core.dom;

/**
 * The borders of a paragraph: one for each side, one between paragraphs of the same border and a
 * bar beside the paragraph.
 */
public class ParaBorder
{
    private Border top;
    private Border left;
    private Border bottom;
    private Border right;
    private Border between;
    private Border bar;

    public Border getTop()
    {
        return top;
    }

    public void setTop(Border value)
    {
        top = value;
    }

    public Border getLeft()
    {
        return left;
    }

    public void setLeft(Border value)
    {
        left = value;
    }

    public Border getBottom()
    {
        return bottom;
    }

    public void setBottom(Border value)
    {
        bottom = value;
    }

    public Border getRight()
    {
        return right;
    }

    public void setRight(Border value)
    {
        right = value;
    }

    public Border getBetween()
    {
        return between;
    }

    public void setBetween(Border value)
    {
        between = value;
    }

    public void setBar(Border value)
    {
        bar = value;
    }

    /**
     * Tells whether the given paragraph border draws the same as this one on every side, so that
     * consecutive paragraphs share one box.
     */
    public boolean doesBorderHaveSameProperties(ParaBorder border)
    {
        if (border == null)
            return false;
        return same(top, border.top) && same(left, border.left) && same(bottom, border.bottom)
                && same(right, border.right) && same(between, border.between) && same(bar, border.bar);
    }

    private static boolean same(Border a, Border b)
    {
        if (a == null || b == null)
            return a == b;
        return a.doesBorderHaveSameProperties(b);
    }
}

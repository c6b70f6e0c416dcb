package com.brinemex.core.dom;

/**
 * The margins of a page, with the distances of the header and the footer from the page edge and
 * the gutter.
 */
public class PageMargin extends Margin
{
    private float header;
    private float footer;
    private float gutter;

    public PageMargin()
    {
        super(0, 0, 0, 0);
    }

    /**
     * Initializes the left and right margins with one value and the top and bottom margins with
     * the other.
     */
    public PageMargin(float horizontal, float vertical)
    {
        super(horizontal, vertical, horizontal, vertical);
    }

    public PageMargin(float left, float top, float right, float bottom, float header, float footer)
    {
        super(left, top, right, bottom);
        this.header = header;
        this.footer = footer;
    }

    public float getHeader()
    {
        return header;
    }

    public void setHeader(float value)
    {
        header = value;
    }

    public float getFooter()
    {
        return footer;
    }

    public void setFooter(float value)
    {
        footer = value;
    }

    public float getGutter()
    {
        return gutter;
    }

    public void setGutter(float value)
    {
        gutter = value;
    }

    @Override
    public PageMargin clone()
    {
        PageMargin c = new PageMargin(getLeft(), getTop(), getRight(), getBottom(), header, footer);
        c.gutter = gutter;
        return c;
    }
}

package com.brinemex.core.dom;

import com.brinemex.core.enums.PageBorderDisplay;
import com.brinemex.core.enums.PageBorderOffsetFrom;
import com.brinemex.core.enums.PageBorderZOrder;

/**
 * The borders of the pages of a section, the pages they show on, whether they stand in front of or
 * behind the text, and whether their spaces count from the page edge or from the text.
 */
public class PageBorder
{
    private Border top;
    private Border left;
    private Border bottom;
    private Border right;
    private PageBorderZOrder zOrder = PageBorderZOrder.FRONT;
    private PageBorderDisplay pageBorderDisplay = PageBorderDisplay.ALL_PAGES;
    private PageBorderOffsetFrom pageBorderOffsetFrom = PageBorderOffsetFrom.TEXT;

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

    public PageBorderZOrder getzOrder()
    {
        return zOrder;
    }

    public void setzOrder(PageBorderZOrder value)
    {
        zOrder = value;
    }

    public PageBorderDisplay getPageBorderDisplay()
    {
        return pageBorderDisplay;
    }

    public PageBorderOffsetFrom getPageBorderOffsetFrom()
    {
        return pageBorderOffsetFrom;
    }

    public void setPageBorderOffsetFrom(PageBorderOffsetFrom value)
    {
        pageBorderOffsetFrom = value;
    }
}

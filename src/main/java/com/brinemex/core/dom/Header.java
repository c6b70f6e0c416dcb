package com.brinemex.core.dom;

/**
 * The header of the pages of a section.
 */
public class Header extends HeaderFooterElement
{
    @Override
    public Header clone()
    {
        Header item = new Header();
        assign(this, item);
        return item;
    }
}

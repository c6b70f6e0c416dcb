package com.brinemex.core.dom;

/**
 * The footer of the pages of a section.
 */
public class Footer extends HeaderFooterElement
{
    @Override
    public Footer clone()
    {
        Footer item = new Footer();
        assign(this, item);
        return item;
    }
}

package com.brinemex.core.dom;

public class HeaderFooterElement extends CompositeDocItem
{
}

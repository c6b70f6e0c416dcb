package com.brinemex.core.dom;

public class Header extends HeaderFooterElement
{
}

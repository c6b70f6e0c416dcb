package com.brinemex.core.dom;

public class Footer extends HeaderFooterElement
{
}

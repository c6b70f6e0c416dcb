package com.brinemex.core.dom;

public class WrapTight extends GraphicsWrap
{
}

package com.brinemex.core.dom;

public class WrapTopAndBottom extends GraphicsWrap
{
}

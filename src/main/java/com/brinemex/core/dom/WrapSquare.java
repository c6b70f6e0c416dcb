package com.brinemex.core.dom;

public class WrapSquare extends GraphicsWrap
{
}

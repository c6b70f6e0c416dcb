package com.brinemex.core.dom;

public class WrapThrough extends GraphicsWrap
{
}

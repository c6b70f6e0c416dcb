package com.brinemex.core.dom;

public class Rect extends VGraphics
{
}

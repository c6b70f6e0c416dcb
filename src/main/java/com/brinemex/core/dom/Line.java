package com.brinemex.core.dom;

public class Line extends VGraphics
{
}

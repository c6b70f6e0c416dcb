package com.brinemex.core.dom;

public class DrawingProperties
{
}

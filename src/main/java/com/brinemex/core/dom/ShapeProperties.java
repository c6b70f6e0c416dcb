package com.brinemex.core.dom;

public class ShapeProperties
{
}

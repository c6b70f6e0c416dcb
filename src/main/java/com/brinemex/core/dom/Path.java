package com.brinemex.core.dom;

public class Path extends VGraphics
{
}

package com.brinemex.core.dom;

public class VGraphics extends DocItem
{
}

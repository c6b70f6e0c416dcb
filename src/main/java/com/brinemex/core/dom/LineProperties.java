package com.brinemex.core.dom;

public class LineProperties
{
}

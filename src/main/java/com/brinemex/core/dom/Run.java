package com.brinemex.core.dom;

public class Run extends CompositeDocItem
{
}

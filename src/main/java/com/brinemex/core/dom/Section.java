package com.brinemex.core.dom;

public class Section extends CompositeDocItem
{
}

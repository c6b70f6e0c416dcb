package com.brinemex.core.dom;

public class Paragraph extends CompositeDocItem
{
}

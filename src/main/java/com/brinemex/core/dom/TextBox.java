package com.brinemex.core.dom;

public class TextBox extends CompositeDocItem
{
}

package com.brinemex.core.dom;

public class Page extends CompositeDocItem implements IPage
{
}

package com.brinemex.core.dom;

public class RawPageTextItems
{
}

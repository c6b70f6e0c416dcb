package com.brinemex.core.dom;

public class TextItem extends DocItem
{
}

package com.brinemex.core.dom;

public class ImageItem extends DocItem
{
}

package com.brinemex.documents.graphics;

abstract public class Brush
{
}

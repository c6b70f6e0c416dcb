package com.brinemex.core.dom;

public interface IPage
{
}

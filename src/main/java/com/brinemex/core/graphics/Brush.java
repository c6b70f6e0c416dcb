/*
 * Declares an empty abstract class, which can only be instantiated through a concrete subclass.
 */
package com.brinemex.core.graphics;

abstract public class Brush
{
}

/*
 * Sides on which text wraps around an object: both, left, right, or largest.
 */
package com.brinemex.core.enums;

public enum WrapText {
    BOTH_SIDES,
    LEFT,
    RIGHT,
    LARGEST
}

/*
 * Plain enum of six constants, LEFT_TO_RIGHT through TOP_TO_BOTTOM_ROTATED.
 */
package com.brinemex.documents.enums;

public enum TextDirection {
    LEFT_TO_RIGHT,
    LEFT_TO_RIGHT_ROTATED,
    RIGHT_TO_LEFT,
    RIGHT_TO_LEFT_ROTATED,
    TOP_TO_BOTTOM,
    TOP_TO_BOTTOM_ROTATED
}

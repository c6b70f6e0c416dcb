/*
 * Horizontal alignments of a drawing, with NO_ALIGNMENT meaning none set.
 */
package com.brinemex.core.enums;

public enum DrawingHAlignment {
    NO_ALIGNMENT,
    LEFT,
    CENTER,
    RIGHT,
    INSIDE,
    OUTSIDE
}

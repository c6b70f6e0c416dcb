/*
 * Vertical alignments of a drawing, with NO_ALIGNMENT meaning none set.
 */
package com.brinemex.core.enums;

public enum DrawingVAlignment {
    NO_ALIGNMENT,
    TOP,
    CENTER,
    BOTTOM,
    INSIDE,
    OUTSIDE
}

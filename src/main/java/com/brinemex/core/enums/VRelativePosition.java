/*
 * Reference points a vertical position is measured from: margins, page, paragraph, line.
 */
package com.brinemex.core.enums;

public enum VRelativePosition {
    MARGIN,
    PAGE,
    PARAGRAPH,
    LINE,
    TOP_MARGIN,
    BOTTOM_MARGIN,
    INSIDE_MARGIN,
    OUTSIDE_MARGIN
}

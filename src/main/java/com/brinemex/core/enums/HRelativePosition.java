/*
 * What a drawing's horizontal position is measured from: margin, page, column and others.
 */
package com.brinemex.core.enums;

public enum HRelativePosition {
    MARGIN,
    PAGE,
    COLUMN,
    CHARACTER,
    LEFT_MARGIN,
    RIGHT_MARGIN,
    INSIDE_MARGIN,
    OUTSIDE_MARGIN
}

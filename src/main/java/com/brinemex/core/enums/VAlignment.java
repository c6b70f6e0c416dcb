/*
 * Vertical alignment choices for content: top, center, bottom, or both.
 */
package com.brinemex.core.enums;

public enum VAlignment {
    TOP,
    CENTER,
    BOTTOM,
    BOTH
}

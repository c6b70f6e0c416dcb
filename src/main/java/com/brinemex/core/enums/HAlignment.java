/*
 * Horizontal text alignments, including justify, distribute and list.
 */
package com.brinemex.core.enums;

public enum HAlignment {
    LEFT,
    CENTER,
    RIGHT,
    JUSTIFY,
    DISTRIBUTE,
    LIST
}

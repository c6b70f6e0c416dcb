/*
 * Vertical text position on a line: baseline, superscript or subscript.
 */
package com.brinemex.core.enums;

public enum TextAlignment {
    BASELINE,
    SUPERSCRIPT,
    SUBSCRIPT
}

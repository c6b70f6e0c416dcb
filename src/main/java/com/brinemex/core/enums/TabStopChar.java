/*
 * Fill characters for a tab stop: none, dot, hyphen, underscore, heavy, middle dot.
 */
package com.brinemex.core.enums;

public enum TabStopChar {
    NONE,
    DOT,
    HYPHEN,
    UNDERSCORE,
    HEAVY,
    MIDDLE_DOT
}

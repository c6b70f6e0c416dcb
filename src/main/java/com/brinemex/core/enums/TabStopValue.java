/*
 * Tab stop kinds: clear, start, center, end, decimal, bar, and number positions.
 */
package com.brinemex.core.enums;

public enum TabStopValue {
    CLEAR,
    START,
    CENTER,
    END,
    DECIMAL,
    BAR,
    NUM
}

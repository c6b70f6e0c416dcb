package com.brinemex.documents.enums;

/**
 * Plain enum of five constants, AUTO through UNITS, no members.
 */
public enum WidthType {
    AUTO,
    FIXED,
    NO_WIDTH,
    PERCENT,
    UNITS
}

/*
 * Plain enum of three constants: QUALITY, SPEED and DEFAULT.
 */
package com.brinemex.documents.enums;

public enum AlphaInterpolation {
    QUALITY,
    SPEED,
    DEFAULT
}

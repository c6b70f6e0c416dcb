/*
 * Plain enum of three constants: QUALITY, SPEED and DEFAULT.
 */
package com.brinemex.documents.enums;

public enum ColorRendering {
    QUALITY,
    SPEED,
    DEFAULT
}

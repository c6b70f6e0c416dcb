/*
 * Plain enum of three constants: ENABLE, DISABLE and DEFAULT.
 */
package com.brinemex.documents.enums;

public enum Dithering {
    ENABLE,
    DISABLE,
    DEFAULT
}

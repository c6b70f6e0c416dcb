/*
 * Plain enum of three constants: PURE, NORMALIZE and DEFAULT.
 */
package com.brinemex.documents.enums;

public enum StrokeControl {
    PURE,
    NORMALIZE,
    DEFAULT
}

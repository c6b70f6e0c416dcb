/*
 * Plain enum of three constants: BOTTOM, CENTER and TOP.
 */
package com.brinemex.documents.enums;

public enum Vertical {
    BOTTOM,
    CENTER,
    TOP
}

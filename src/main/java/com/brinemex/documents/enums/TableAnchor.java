/*
 * Plain enum of three constants: MARGIN, PAGE and TEXT.
 */
package com.brinemex.documents.enums;

public enum TableAnchor {
    MARGIN,
    PAGE,
    TEXT
}

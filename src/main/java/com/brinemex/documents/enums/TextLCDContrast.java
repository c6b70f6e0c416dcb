/*
 * Plain enum holding the single constant NONE and nothing else.
 */
package com.brinemex.documents.enums;

public enum TextLCDContrast {
    NONE
}

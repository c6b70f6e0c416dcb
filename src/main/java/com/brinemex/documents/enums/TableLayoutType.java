/*
 * Plain enum of two constants: AUTOFIT and FIXED, nothing more.
 */
package com.brinemex.documents.enums;

public enum TableLayoutType {
    AUTOFIT,
    FIXED
}

/*
 * Plain enum of two constants: NORMAL and REVERSE, nothing more.
 */
package com.brinemex.documents.enums;

public enum PageOrdering {
    NORMAL,
    REVERSE
}

/*
 * Plain enum of two constants: ABSTRACT and CONCRETE, nothing more.
 */
package com.brinemex.documents.enums;

public enum NumType {
    ABSTRACT,
    CONCRETE
}

/*
 * Plain enum of three constants: ALL, EVEN and ODD.
 */
package com.brinemex.documents.enums;

public enum PageRange {
    ALL,
    EVEN,
    ODD
}

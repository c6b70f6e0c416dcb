/*
 * Plain enum of six constants, BOTTOM through TOP, with no members.
 */
package com.brinemex.documents.enums;

public enum BorderType {
    BOTTOM,
    INSIDE_H,
    INSIDE_V,
    LEFT,
    RIGHT,
    TOP
}

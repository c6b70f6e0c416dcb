/*
 * Plain enum of three constants: CENTER, LEFT and RIGHT.
 */
package com.brinemex.documents.enums;

public enum Horizontal {
    CENTER,
    LEFT,
    RIGHT
}

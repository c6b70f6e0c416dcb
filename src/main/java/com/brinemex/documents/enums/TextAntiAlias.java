/*
 * Plain enum of four constants: ON, OFF, DEFAULT and GASP.
 */
package com.brinemex.documents.enums;

public enum TextAntiAlias {
    ON,
    OFF,
    DEFAULT,
    GASP
}

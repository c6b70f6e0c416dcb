/*
 * Plain enum of three constants: ON, OFF and DEFAULT.
 */
package com.brinemex.documents.enums;

public enum AntiAlias {
    ON,
    OFF,
    DEFAULT
}

/*
 * Plain enum of three constants: ON, OFF and DEFAULT.
 */
package com.brinemex.documents.enums;

public enum FractionalMetrics {
    ON,
    OFF,
    DEFAULT
}

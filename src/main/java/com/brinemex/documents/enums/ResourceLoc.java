/*
 * Plain enum of three constants: FILE, OBJECT and STREAM.
 */
package com.brinemex.documents.enums;

public enum ResourceLoc {
    FILE,
    OBJECT,
    STREAM
}

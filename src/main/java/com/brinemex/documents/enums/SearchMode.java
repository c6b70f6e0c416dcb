/*
 * Plain enum of two constants: LITERAL and REGEX, nothing more.
 */
package com.brinemex.documents.enums;

public enum SearchMode {
    LITERAL,
    REGEX
}

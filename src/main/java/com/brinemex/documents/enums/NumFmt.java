/*
 * Plain enum of seven constants, BULLET through UPPER_ROMAN, no members.
 */
package com.brinemex.documents.enums;

public enum NumFmt {
    BULLET,
    CARDINAL_TEXT,
    DECIMAL,
    LOWER_LETTER,
    LOWER_ROMAN,
    UPPER_LETTER,
    UPPER_ROMAN
}

/*
 * Plain enum of three constants: NONE, NUM_PAGES and PAGE.
 */
package com.brinemex.documents.enums;

public enum FieldInstruction {
    NONE,
    NUM_PAGES,
    PAGE
}

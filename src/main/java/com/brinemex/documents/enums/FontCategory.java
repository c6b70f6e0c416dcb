/*
 * Plain enum of three constants: COMPLEX_SCRIPT, EAST_ASIA and LATIN.
 */
package com.brinemex.documents.enums;

public enum FontCategory {
    COMPLEX_SCRIPT,
    EAST_ASIA,
    LATIN
}

/*
 * Plain enum of three constants: DOCUMENT, INTERNAL_LIST, LIST_AND_DOCUMENT.
 */
package com.brinemex.documents.enums;

public enum ElementSource {
    DOCUMENT,
    INTERNAL_LIST,
    LIST_AND_DOCUMENT
}

/*
 * Plain enum of three constants: FLOW, WYSIWYG, WYSIWYG_SINGLE_PAGE.
 */
package com.brinemex.documents.enums;

public enum FormatKind {
    FLOW,
    WYSIWYG,
    WYSIWYG_SINGLE_PAGE
}

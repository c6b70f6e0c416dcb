/*
 * Kinds of break in document text, with NONE meaning no break.
 */
package com.brinemex.core.enums;

public enum BreakType {
    NONE,
    LINE,
    PAGE,
    COLUMN,
    TAB,
    PARAGRAPH,
    LAST_RENDERED_PAGE_BREAK
}

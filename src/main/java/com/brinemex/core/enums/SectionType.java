/*
 * Kinds of section break: continuous, next page, even page, odd page, column.
 */
package com.brinemex.core.enums;

public enum SectionType {
    CONTINUOUS,
    NEXT_PAGE,
    EVEN_PAGE_SECTION,
    ODD_PAGE_SECTION,
    COLUMN_SECTION
}

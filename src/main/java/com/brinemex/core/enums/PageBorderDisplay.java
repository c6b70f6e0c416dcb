/*
 * Which pages of a section show the page border.
 */
package com.brinemex.core.enums;

public enum PageBorderDisplay {
    ALL_PAGES,
    FIRST_PAGE,
    NOT_FIRST_PAGE
}

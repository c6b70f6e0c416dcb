/*
 * Ways pages are arranged: single or side by side, continuous or not, or in columns.
 */
package com.brinemex.documents;

public enum PageLayoutMode {
    SINGLE_PAGE,
    SINGLE_PAGE_CONTINUOUS,
    SIDE_BY_SIDE,
    SIDE_BY_SIDE_CONTINUOUS,
    AUTO_FIT_COLUMNS_IN_WINDOW,
    CUSTOM_COLUMNS
}

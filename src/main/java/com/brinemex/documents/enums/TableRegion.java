/*
 * Plain enum of thirteen constants, BANDED_COLUMNS through WHOLE_TABLE, with no fields or methods.
 */
package com.brinemex.documents.enums;

public enum TableRegion {
    BANDED_COLUMNS,
    BANDED_ROWS,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    EVEN_COLUMN_BANDING,
    EVEN_ROW_BANDING,
    FIRST_COLUMN,
    FIRST_ROW,
    LAST_COLUMN,
    LAST_ROW,
    TOP_LEFT,
    TOP_RIGHT,
    WHOLE_TABLE
}

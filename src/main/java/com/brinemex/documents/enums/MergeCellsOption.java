/*
 * Plain enum of four constants: CONTINUE, END, NONE and RESTART.
 */
package com.brinemex.documents.enums;

public enum MergeCellsOption {
    CONTINUE,
    END,
    NONE,
    RESTART
}

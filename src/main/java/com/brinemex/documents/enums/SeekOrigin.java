/*
 * Plain enum of three constants: BEGIN, CURRENT and END.
 */
package com.brinemex.documents.enums;

public enum SeekOrigin {
    BEGIN,
    CURRENT,
    END
}

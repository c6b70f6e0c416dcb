/*
 * Plain enum of three constants: HYBRID_MULTI_LEVEL, MULTI_LEVEL, SINGLE_LEVEL.
 */
package com.brinemex.documents.enums;

public enum NumDefType {
    HYBRID_MULTI_LEVEL,
    MULTI_LEVEL,
    SINGLE_LEVEL
}

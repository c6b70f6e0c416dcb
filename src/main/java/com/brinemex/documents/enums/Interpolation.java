/*
 * Plain enum of three constants: NEAREST_NEIGHBOR, BILINEAR and BICUBIC.
 */
package com.brinemex.documents.enums;

public enum Interpolation {
    NEAREST_NEIGHBOR,
    BILINEAR,
    BICUBIC
}

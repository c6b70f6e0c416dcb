/*
 * Plain enum of seven constants, BMP through TIFF, with no members.
 */
package com.brinemex.documents.enums;

public enum ImageFormat {
    BMP,
    CUSTOM,
    GIF,
    JPEG,
    METAFILE,
    PNG,
    TIFF
}

/*
 * Plain enum of five constants, SCALE_AREA_AVERAGING through SCALE_SMOOTH.
 */
package com.brinemex.documents.enums;

public enum ImageSmoothingAlgorithm {
    SCALE_AREA_AVERAGING,
    SCALE_DEFAULT,
    SCALE_FAST,
    SCALE_REPLICATE,
    SCALE_SMOOTH
}

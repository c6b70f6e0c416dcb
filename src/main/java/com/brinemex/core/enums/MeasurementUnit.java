/*
 * Units of length a value can be given in, from points to pixels.
 */
package com.brinemex.core.enums;

public enum MeasurementUnit {
    POINTS,
    MILLIMETERS,
    INCHES,
    CENTIMETERS,
    PICAS,
    TWIPS,
    HALF_POINTS,
    EMU,
    PIXELS
}

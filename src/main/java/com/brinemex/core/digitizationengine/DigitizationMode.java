/*
 * Lists the two digitization modes, OFF and ALL_IMAGES.
 */
package com.brinemex.core.digitizationengine;

public enum DigitizationMode {
    OFF,
    ALL_IMAGES
}

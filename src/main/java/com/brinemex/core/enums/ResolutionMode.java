/*
 * Chooses which resolution applies: the source's, the device's, or a specified DPI.
 */
package com.brinemex.core.enums;

public enum ResolutionMode {
    USE_SOURCE,
    USE_DEVICE,
    USE_SPECIFIED_DPI
}

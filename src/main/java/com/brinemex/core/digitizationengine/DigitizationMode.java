package com.brinemex.core.digitizationengine;

public enum DigitizationMode {
    OFF,
    NEVER,
    ALL_IMAGES
}

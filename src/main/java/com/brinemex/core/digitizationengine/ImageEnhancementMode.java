/*
 * Lists the image enhancement modes; NONE is the only one.
 */
package com.brinemex.core.digitizationengine;

public enum ImageEnhancementMode {
    NONE
}

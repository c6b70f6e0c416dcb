/*
 * Lists the element kinds to recognize; TEXT is the only one.
 */
package com.brinemex.core.digitizationengine;

public enum RecognizeElementTypes {
    TEXT
}

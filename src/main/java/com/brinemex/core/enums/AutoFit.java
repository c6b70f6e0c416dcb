/*
 * Names three auto-fit modes: no fit, normal fit, and shape fit.
 */
package com.brinemex.core.enums;

public enum AutoFit {
    NO_AUTO_FIT,
    NORMAL_AUTO_FIT,
    SHAPE_AUTO_FIT
}

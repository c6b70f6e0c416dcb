/*
 * Whether a page border is drawn in front of or behind the content.
 */
package com.brinemex.core.enums;

public enum PageBorderZOrder {
    FRONT,
    BACK
}

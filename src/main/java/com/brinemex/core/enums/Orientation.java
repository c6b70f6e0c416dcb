/*
 * Page orientation of a section: portrait or landscape.
 */
package com.brinemex.core.enums;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE
}

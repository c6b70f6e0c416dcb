/*
 * Whether a page border's offset is measured from the page or the text.
 */
package com.brinemex.core.enums;

public enum PageBorderOffsetFrom {
    PAGE,
    TEXT
}

/*
 * Kinds of style: paragraph, character, table, numbering, or a linked style.
 */
package com.brinemex.core.enums;

public enum StyleType {
    PARAGRAPH,
    CHARACTER,
    TABLE,
    NUMBERING,
    LINKED
}

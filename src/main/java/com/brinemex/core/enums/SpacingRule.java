/*
 * Spacing rules for a value: automatic, exact, or at least that value.
 */
package com.brinemex.core.enums;

public enum SpacingRule {
    AUTO,
    EXACT,
    ATLEAST
}

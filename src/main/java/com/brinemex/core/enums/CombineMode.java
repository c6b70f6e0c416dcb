/*
 * Region combine modes; INTERSECT is the only value defined here.
 */
package com.brinemex.core.enums;

public enum CombineMode {
    INTERSECT
}

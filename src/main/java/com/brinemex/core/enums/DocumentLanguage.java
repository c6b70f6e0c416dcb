/*
 * Document languages; ENGLISH is the only value defined here.
 */
package com.brinemex.core.enums;

public enum DocumentLanguage {
    ENGLISH
}

/*
 * Plain enum holding the single constant READ and nothing else.
 */
package com.brinemex.documents.enums;

public enum FileAccess {
    READ
}

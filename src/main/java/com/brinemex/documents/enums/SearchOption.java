/*
 * Plain enum of three constants, CASE_SENSITIVE through WHOLE_WORD.
 */
package com.brinemex.documents.enums;

public enum SearchOption {
    CASE_SENSITIVE,
    INCLUDE_ONLY_CAPTURE_GROUPS_FOR_REGEX,
    WHOLE_WORD
}

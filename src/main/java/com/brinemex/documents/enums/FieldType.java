/*
 * Plain enum of seven constants, AUTHOR through TITLE, with no members.
 */
package com.brinemex.documents.enums;

public enum FieldType {
    AUTHOR,
    DATE_TIME,
    DOC_INFO,
    KEYWORDS,
    NOT_DEFINED,
    SUBJECT,
    TITLE
}

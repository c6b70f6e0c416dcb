/*
 * Plain enum of seven constants, ANNOTATIONS through PAGE_TEXT, no members.
 */
package com.brinemex.documents.enums;

public enum SearchScope {
    ANNOTATIONS,
    ANNOTATION_ACTIONS,
    BOOKMARKS,
    BOOKMARK_ACTIONS,
    DOCUMENT_PROPERTIES,
    PAGE_IMAGES,
    PAGE_TEXT
}

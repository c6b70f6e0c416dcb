package com.brinemex.documents.pdf;

/**
 * What a redaction removes besides the redacted content: the annotations, bookmarks and
 * actions it leaves empty, and the link actions it affects.
 */
public enum CleanUpOptions {
	REMOVE_EMPTY_ANNOTATIONS,
	REMOVE_EMPTY_ANNOTATION_ACTIONS,
	REMOVE_EMPTY_BOOKMARKS,
	REMOVE_EMPTY_BOOKMARK_ACTIONS,
	REMOVE_AFFECTED_LINK_ACTIONS
}

/*
 * Names the descriptive metadata entries of a document, from author to title.
 */
package com.brinemex.documents.pdf;

public enum PDFDocumentPropertyName {
	AUTHOR,
	COMMENTS,
	CREATOR,
	KEYWORDS,
	PRODUCER,
	SUBJECT,
	TITLE
}

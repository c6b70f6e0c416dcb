/*
 * Names two search modes: literal matching and regular-expression matching.
 */
package com.brinemex.documents.pdf;

public enum PDFSearchMode {
	LITERAL,
	REGEX
}

package com.brinemex.documents.pdf.filters;

/**
 * Container class for conversion table entries.
 */
class CodeEntry {
	int code, length;
	char symbol;

}

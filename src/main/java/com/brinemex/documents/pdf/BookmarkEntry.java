/*
 * Holds an offset, a name and a generation number together.
 */
package com.brinemex.documents.pdf;

class BookmarkEntry {
	int offset;
	String name;
	int generation;
}

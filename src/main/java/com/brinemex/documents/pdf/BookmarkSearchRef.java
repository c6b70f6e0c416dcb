/*
 * Plain holder of an offset, a label and a size, all set directly by package code.
 */
package com.brinemex.documents.pdf;

class BookmarkSearchRef
{
	int offset;
	String label;
	int size;

	BookmarkSearchRef(){}
}

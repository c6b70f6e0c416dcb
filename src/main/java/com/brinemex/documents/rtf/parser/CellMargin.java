/*
 * Names the four sides of a table cell's margin.
 */
package com.brinemex.documents.rtf.parser;

enum CellMargin {
	TOP, LEFT, BOTTOM, RIGHT
}

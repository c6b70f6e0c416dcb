/*
 * Plain holder for font header values in package-private fields, with no behavior of its own.
 */
package com.brinemex.documents.pdf.readers;

/**
 * Stores a font header.
 */
final class FontHeader {
	
	short unitsPerEm;
	short glyphCount;
	short glyphDataFormat;
	int checksum;
	int tableLength;
	int tableOffset;
	
	short indexToLocFormat;
	int checkSumAdjustment;
	
	int maxSize;
	int numGlyphs;
}

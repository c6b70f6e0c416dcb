package com.brinemex.documents.pdf;

/**
 * A numeric PDF object.
 */
public interface PDFNumber {
	double getVal();

	int getInt();

	float getFloat();

	long getLong();
}

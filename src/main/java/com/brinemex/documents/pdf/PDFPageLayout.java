package com.brinemex.documents.pdf;

/**
 * The page layout a PDF viewer uses when the document is opened (the catalog's PageLayout).
 */
public enum PDFPageLayout {
	SINGLE_PAGE,
	ONE_COLUMN,
	TWO_COLUMN_LEFT,
	TWO_COLUMN_RIGHT,
	TWO_PAGE_LEFT,
	TWO_PAGE_RIGHT
}

package com.brinemex.documents.pdf;

import com.brinemex.documents.enums.SearchScope;

/**
 * The class <b>PDFSearchElementPageText</b> represents a string found in the text of a page.
 */
public class PDFSearchElementPageText extends PDFSearchElement
{
	PDFSearchElementPageText(String matchString, String lineContainingMatchString, int beginIndex,
			SearchScope foundInElementType)
	{
		super(matchString, lineContainingMatchString, beginIndex, foundInElementType);
	}
}

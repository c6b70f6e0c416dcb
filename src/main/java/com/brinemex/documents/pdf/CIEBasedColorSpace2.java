/*
 * Colour space built from a CIE-based array: the base class takes the object and renderer, then
 * processCIEbasedColorspace parses the array with false.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;

class CIEBasedColorSpace2 extends ColorSpace2
{
	CIEBasedColorSpace2(Object o, ContentStreamRenderer c) throws IOException,
			PDFException
	{
		super(o, c);
      // CIE-based colour space type
      type = 17;
		initFromArray((PDFArray) o);
	}

	private void initFromArray(PDFArray ref) throws IOException, PDFException
	{
		processCIEbasedColorspace(ref, false);
	}
}

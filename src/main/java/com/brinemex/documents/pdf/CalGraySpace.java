/*
 * Builds a calibrated gray color space by setting its type code and passing the color space array
 * to the shared CIE-based parser.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;

class CalGraySpace extends PdfColorSpace {

	CalGraySpace(Object colorSpaceObj, PageContentRenderer renderer)
			throws IOException, PDFException {
		super(colorSpaceObj, renderer);
		typeCode = 16;
		// The constructor casts colorSpaceObj to PDFArray.
		initCieBased((PDFArray) colorSpaceObj);
	}

	private void initCieBased(PDFArray arr) throws IOException, PDFException {
		processCIEbasedColorspace(arr, false);
	}

}

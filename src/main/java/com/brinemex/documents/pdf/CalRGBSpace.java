/*
 * Builds a calibrated RGB color space by setting type code 17 and passing the color space array to
 * the shared CIE-based parser.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;

class CalRGBSpace extends PdfColorSpace {

	private void initCieBased(PDFArray arr) throws IOException, PDFException {
		processCIEbasedColorspace(arr, false);
	}

	CalRGBSpace(Object colorSpaceObj, PageContentRenderer renderer)
			throws IOException, PDFException {
		super(colorSpaceObj, renderer);
		typeCode = 17;
		initCieBased((PDFArray) colorSpaceObj);
	}

}

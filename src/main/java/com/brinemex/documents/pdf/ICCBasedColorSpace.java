/*
 * Color space that sets type code 24 and reads its ICC-based definition from the given PDF array.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;

class ICCBasedColorSpace extends PdfColorSpace {


	ICCBasedColorSpace(Object o, PageContentRenderer canvas) throws IOException, PDFException {
		super(o, canvas);
		typeCode = 24;
		processICCBasedColorSpace((PDFArray)o, false);
	}
}

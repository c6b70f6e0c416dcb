/*
 * Reads a soft-mask stream into a decoded sample buffer plus its pixel width and height, resolving
 * the Width and Height entries through the renderer's object lookup.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.filters.PDFFilter;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The soft mask of an image: its decoded samples (one alpha value per pixel) and its size.
 */
class PDFDecodeParams {
	ByteBuffer buffer;
	int width;
	int height;

	PDFDecodeParams(PDFObject softMask, PageContentRenderer device) throws IOException, PDFException {
		// A mask that is not a stream gives an empty buffer and leaves width and height at 0.
		if (!(softMask instanceof PDFStream)) {
			buffer = ByteBuffer.allocate(0);
			return;
		}
		PDFStream stream = (PDFStream) softMask;
		PDFFilter.decompress(stream);
		buffer = stream.getBuffer();
		PDFDict dict = stream.getDictionary();
		PDFObject w = device.getObject(dict.getValue(new PDFName("Width")));
		PDFObject h = device.getObject(dict.getValue(new PDFName("Height")));
		if (w instanceof PDFNumber) {
			width = ((PDFNumber) w).getInt();
		}
		if (h instanceof PDFNumber) {
			height = ((PDFNumber) h).getInt();
		}
	}
}

/*
 * Holds a mask for an image: either a decoder chosen by a mask stream's final filter code, or
 * integer color-key ranges read from an array.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

class ImageMask implements Serializable {
	private static final long serialVersionUID = 1L;

	BaseImageRenderer image;
	int bitsPerComponent, colorComponents, decodeOffset;
	int[] colorKeyRanges;

	ImageMask(PDFObject obj, PageContentRenderer renderer)
			throws IOException, PDFException {
		int[] filters = null;
		PDFImageInfo info = null;

		info = new PDFImageInfo(obj, false, renderer);
		filters = info.filters;
		// Marking the info initialized makes RawImage's 1-bit decoder invert its normal bit
		// polarity.
		info.initialized = true;

		// The last filter decides which decoder reads the mask
		if (filters[filters.length - 1] == 7) {
			image = new CcittFaxImage(info);
		} else if (filters[filters.length - 1] == 6) {
			image = new PDFImageDecoder(info);
		} else if (filters[filters.length - 1] == 9) {
			image = new PDFJBIG2Image(info);
		} else {
			image = new RawImage(info);
		}
	}

	ImageMask(PDFObject obj) {
		// Every element must be a PDFInteger; a null list leaves colorKeyRanges null, which
		// RawImage treats as no color key.
		List list = ((PDFArray)obj).getList();
		if (list != null) {
			colorKeyRanges = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				colorKeyRanges[i] = ((PDFInteger)list.get(i)).getInt();
			}
		}
	}
}

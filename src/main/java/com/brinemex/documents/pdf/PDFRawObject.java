package com.brinemex.documents.pdf;

import com.brinemex.core.dom.IDigitizedSegment;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * An image of a page with the text segments recognized in it and where each segment's image
 * was drawn.
 */
class PDFRawObject {
	private final List segments = new ArrayList();
	private final List drawInfos = new ArrayList();

	PDFRawObject() {
	}

	/**
	 * Adds a recognized segment with the bounds the image was drawn in and the image's size.
	 */
	void addSegment(IDigitizedSegment segment, Rectangle2D drawnBounds, int imageWidth, int imageHeight) {
		segments.add(segment);
		drawInfos.add(new ImageDrawInfo(drawnBounds, imageWidth, imageHeight));
	}

	List getDigitizedSegments() {
		return segments;
	}

	List getDrawInfos() {
		return drawInfos;
	}
}

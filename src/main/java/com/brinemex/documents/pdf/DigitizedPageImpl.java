/*
 * Holds the digitized segments of one page, each paired at the same list index with an
 * ImageDrawInfo built from that segment's bounds, width and height. Package code fills both lists
 * through addSegment and reads the bounds back through getSegmentBounds, while the geometry and
 * drawing methods of IDigitizedPage return null or zero or do nothing here.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.PageSize;
import com.brinemex.core.dom.IDigitizedPage;
import com.brinemex.core.dom.IDigitizedSegment;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DigitizedPageImpl implements IDigitizedPage {

	private List<IDigitizedSegment> segments = new ArrayList<IDigitizedSegment>();
	/**
	 * Runs parallel to segments: entry i holds the bounds and size recorded for segment i.
	 */
	private List<ImageDrawInfo> segmentBounds = new ArrayList<ImageDrawInfo>();
	
	/**
	 * Hands out the live list rather than a copy, so callers see later additions.
	 */
	List<ImageDrawInfo> getSegmentBounds() {
		return segmentBounds;
	}
	
	public MeasurementUnit getMeasurementUnit() {
		return null;
	}

	public PageMargin getPageMargins() {
		return null;
	}

	public void draw(IGraphicsSurface g)
			throws DocumentStudioException, IOException {

	}

	public Orientation getOrientation() {
		return null;
	}

	public void draw(IGraphicsSurface g, Rectangle rectangle)
			throws DocumentStudioException, IOException {

	}

	public void draw(IGraphicsSurface g, float scaleX, float scaleY)
			throws DocumentStudioException, IOException {

	}

	public float getPageWidth() {
		return 0;
	}

	public float getPageHeight() {
		return 0;
	}

	public void draw(IGraphicsSurface g, float scaleX, float scaleY,
			boolean renderInteractiveElements) throws DocumentStudioException, IOException {

	}

	public int getRotation() {
		return 0;
	}

	@Override
	public List<IDigitizedSegment> getDigitizedSegments() {
		return segments;
	}

	/**
	 * Adds to both lists in the same call, so the two stay the same length and index-aligned.
	 */
	void addSegment(IDigitizedSegment segment, Rectangle2D bounds, int width, int height) {
		if (segments != null) {
			segments.add(segment);
			ImageDrawInfo segInfo = new ImageDrawInfo(bounds, width, height);
			segmentBounds.add(segInfo);
		}
	}

	@Override
	public PageSize getPageSize() {
		return null;
	}

	@Override
	public void draw(IGraphicsSurface g, float scaleX, float scaleY,
			boolean renderInteractiveElements, boolean isBackgroundRendering)
			throws DocumentStudioException, IOException {
		
	}

}

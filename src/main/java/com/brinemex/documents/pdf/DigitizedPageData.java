/*
 * Collects digitized segments with the drawn-image bounds and pixel size each was placed at, and
 * keeps the two lists index-aligned through addSegment. The page geometry, orientation and margin
 * accessors return zero or null, and every draw overload does nothing.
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

class DigitizedPageData implements IDigitizedPage{

	/**
	 * Runs parallel to digitizedSegments, so entry i holds the placement of segment i.
	 */
	private List<DrawnImageInfo> regions;

	/**
	 * Returns the field itself, so changes made by callers show up in this page.
	 */
	List<DrawnImageInfo> getRegions() {
		return regions;
	}

	public int getRotation() {
		return 0;
	}

	public void draw(IGraphicsSurface g, float scaleX, float scaleY, boolean renderInteractiveElements) throws DocumentStudioException, IOException {

	}

	public void draw(IGraphicsSurface g, float scaleX, float scaleY) throws DocumentStudioException, IOException {

	}

	public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException {

	}

	public float getPageHeight() {
		return 0;
	}

	public float getPageWidth() {
		return 0;
	}

	private List<IDigitizedSegment> digitizedSegments = new ArrayList<IDigitizedSegment>();
	
	DigitizedPageData() {
		this.regions = new ArrayList<DrawnImageInfo>();
	}

	/**
	 * Records a segment together with where it was drawn and its image's pixel width and height.
	 */
	void addSegment(IDigitizedSegment segment,Rectangle2D bounds,int actualImageWidth,int actualImageHeight) {
		if(this.digitizedSegments != null) {
			this.digitizedSegments.add(segment);

			//ADD BOUNDS
			DrawnImageInfo bounds2 = new DrawnImageInfo(bounds, actualImageWidth, actualImageHeight);
			// Appended in the same call as the segment, so both lists keep equal length and
			// matching order.
			this.regions.add(bounds2);
		}
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public List<IDigitizedSegment> getDigitizedSegments() {
		return digitizedSegments;
	}

	public Orientation getOrientation() {
		return null;
	}

	public void draw(IGraphicsSurface g, float scaleX, float scaleY, boolean renderInteractiveElements,	boolean isBackgroundRendering) throws DocumentStudioException, IOException {
		
	}

	public PageMargin getPageMargins() {
		return null;
	}

	public MeasurementUnit getMeasurementUnit() {
		return null;
	}

	public void draw(IGraphicsSurface g, Rectangle rectangle) throws DocumentStudioException, IOException {
		
	}
	
	public PageSize getPageSize() {
		return null;
	}

}

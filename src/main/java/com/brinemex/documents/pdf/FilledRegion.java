/*
 * Pairs the redaction item's visual bounds and visibility flag, which go to the parent
 * constructor, with separate page bounds and fill settings, all replaceable later through
 * package-private accessors.
 */
package com.brinemex.documents.pdf;

import java.awt.geom.Rectangle2D;

/**
 * Holds a filled Region information
 */
class FilledRegion extends RedactionItem {
	
	private FillSettings fillSettings;
	private Rectangle2D bounds;

	FillSettings getFillSettings() {
		return fillSettings;
	}
	
	void setFillSettings(FillSettings fillSettings) {
		this.fillSettings = fillSettings;
	}

	Rectangle2D getBounds2() {
		return bounds;
	}
	
	void setBounds2(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	FilledRegion(Rectangle2D visualBounds, boolean consultVisibility, Rectangle2D pagebounds,
			FillSettings settings) {
		super(visualBounds, consultVisibility);
		this.bounds = pagebounds;
		this.fillSettings = settings;
	}
}

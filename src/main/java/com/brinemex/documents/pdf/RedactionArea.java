/*
 * Holds one page rectangle to redact with a flag telling whether it is visible; both are set at
 * construction and can be replaced.
 */
package com.brinemex.documents.pdf;

import java.awt.geom.Rectangle2D;

class RedactionArea {

	private Rectangle2D bounds;
	private boolean visible;
	
	void setVisible(boolean visible) {
		this.visible = visible;
	}

	void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	boolean isVisible() {
		return visible;
	}

	Rectangle2D getBounds() {
		return bounds;
	}

	RedactionArea(Rectangle2D bounds, boolean visible) {
		super();
		this.bounds = bounds;
		this.visible = visible;
	}
}

/*
 * Holds a mutable record of the rectangle an image was drawn into, together with the image's
 * actual width and height. The constructor sets all three values, and each value has its own
 * getter and setter.
 */
package com.brinemex.documents.pdf;

import java.awt.geom.Rectangle2D;

class DrawnImageInfo {

    private Rectangle2D drawnImageBoundingRect;
	private int actualImageWidth;
	private int actualImageHeight;

    public void setActualImageWidth(int actualImageWidth) {
		this.actualImageWidth = actualImageWidth;
	}

	public Rectangle2D getDrawnImageBoundingRect() {
        return this.drawnImageBoundingRect;
    }

	public int getActualImageWidth() {
		return this.actualImageWidth;
	}

	public int getActualImageHeight() {
		return actualImageHeight;
	}

	public void setActualImageHeight(int actualImageHeight) {
		this.actualImageHeight = actualImageHeight;
	}

	public void setDrawnImageBoundingRect(Rectangle2D drawnImageBoundingRect) {
        this.drawnImageBoundingRect = drawnImageBoundingRect;
    }



    /**
     * Stores the given rectangle reference without copying it, so later changes to that
     * Rectangle2D show through the getter.
     */
    public DrawnImageInfo(Rectangle2D drawnImageBoundingRect, int actualImageWidth, int actualImageHeight) {
        this.drawnImageBoundingRect  = drawnImageBoundingRect;
		this.actualImageWidth = actualImageWidth;
		this.actualImageHeight = actualImageHeight;
    }
}

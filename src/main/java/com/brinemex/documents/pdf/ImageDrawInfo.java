/*
 * Value holder pairing the rectangle an image was drawn into with the image's own pixel width and
 * height; the constructor sets all three and setters can replace each one.
 */
package com.brinemex.documents.pdf;

import java.awt.geom.Rectangle2D;

class ImageDrawInfo {

    public void setActualImageWidth(int actualImageWidth) {
        this.actualImageWidth = actualImageWidth;
    }

    public void setDrawnImageBoundingRect(Rectangle2D drawnImageBoundingRect) {
        this.drawnImageBoundingRect = drawnImageBoundingRect;
    }

    public void setActualImageHeight(int actualImageHeight) {
        this.actualImageHeight = actualImageHeight;
    }

    public int getActualImageWidth() {
        return actualImageWidth;
    }

    private int actualImageWidth;
    private Rectangle2D drawnImageBoundingRect;
    private int actualImageHeight;

    /**
     * The bounding rectangle is stored by reference, not copied, so later changes to the caller's
     * Rectangle2D show through getDrawnImageBoundingRect.
     */
    public ImageDrawInfo(Rectangle2D drawnImageBoundingRect, int actualImageWidth, int actualImageHeight) {
        this.drawnImageBoundingRect = drawnImageBoundingRect;
        this.actualImageWidth = actualImageWidth;
        this.actualImageHeight = actualImageHeight;
    }

    public int getActualImageHeight() {
        return actualImageHeight;
    }

    public Rectangle2D getDrawnImageBoundingRect() {
        return drawnImageBoundingRect;
    }

}

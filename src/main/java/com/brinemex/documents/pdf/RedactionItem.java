/*
 * Mutable pair of a Rectangle2D bounds and a visibility flag, both set by the constructor and
 * replaceable through setters; the rectangle is kept by reference.
 */
package com.brinemex.documents.pdf;

import java.awt.geom.Rectangle2D;

class RedactionItem {

    private boolean visible;
    private Rectangle2D bounds;

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    boolean isVisible() {
        return visible;
    }

    void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    Rectangle2D getBounds() {
        return bounds;
    }

    RedactionItem(Rectangle2D bounds, boolean visible) {
        this.bounds = bounds;
        this.visible = visible;
    }

}

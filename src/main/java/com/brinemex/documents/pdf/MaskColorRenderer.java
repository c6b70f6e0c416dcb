/*
 * Render step that only sets the page renderer's current color to the stored color; g2 is not
 * used.
 */
package com.brinemex.documents.pdf;

import java.awt.Color;
import java.awt.Graphics2D;

class MaskColorRenderer extends PDFRenderable {
    private Color color;

    public MaskColorRenderer(Color color) {
        this.color = color;
    }

    @Override
    public void render(Graphics2D g2, PageRenderer graphics) {
        graphics.currentColor = color;
    }
}

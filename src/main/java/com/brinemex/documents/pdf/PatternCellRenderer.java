/*
 * A render element that ends a pattern cell's drawing. It clears the page renderer's stopped flag,
 * disposes its current graphics, flushes its page image, and restores the graphics popped from its
 * stack.
 */
package com.brinemex.documents.pdf;

import java.awt.Graphics2D;

class PatternCellRenderer extends RenderableElement {
    private TilingPattern patternCell;

    @Override
    public void render(Graphics2D graphics2D, PageRenderer pageRenderer) {
        // Restore old save state
        pageRenderer.stopped = false;
        pageRenderer.graphics.dispose();
        pageRenderer.pageImage.flush();
        Object restoredGraphics = pageRenderer.popGraphics();
        // The current graphics are replaced only when the stack returns a saved state.
        if (restoredGraphics != null) {
            pageRenderer.graphics = (Graphics2D) restoredGraphics;
    }
    }

    public PatternCellRenderer() {
    }

    public PatternCellRenderer(TilingPattern patternCell) {
        this.patternCell = patternCell;
    }
}

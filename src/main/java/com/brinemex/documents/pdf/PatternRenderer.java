/*
 * Ends a pattern drawing pass on a PageRenderer by clearing its rendering flag, disposing its
 * current graphics, flushing its page image and restoring the previously pushed graphics, if any.
 */
package com.brinemex.documents.pdf;

import java.awt.Graphics2D;

class PatternRenderer extends PDFRenderable {
    private PDFTilingPattern patternCell;

    public PatternRenderer(PDFTilingPattern pc) {
        patternCell = pc;
    }

    public PatternRenderer() {
    }

    @Override
    public void render(Graphics2D g2D, PageRenderer pr) {
        pr.rendering = false;
        pr.graphics.dispose();
        pr.pageImage.flush();
        Object g = pr.popGraphics();
        if (g != null) {
            pr.graphics = (Graphics2D) g;
        }
    }
}

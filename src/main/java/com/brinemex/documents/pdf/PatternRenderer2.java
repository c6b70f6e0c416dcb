/*
 * Holds a tiling pattern cell and its list of pattern objects; render draws nothing on the
 * graphics context and only prints a decoded label followed by the object count to standard
 * output.
 */
package com.brinemex.documents.pdf;


import java.awt.Graphics2D;
import java.util.ArrayList;

class PatternRenderer2 extends PDFRenderable {

    private PDFTilingPattern patternCell;
    private ArrayList patternObjects;

    @Override
    public void render(Graphics2D g2,
                       PageRenderer viewerPageRenderer) {
        System.out.println(PDFPageElement.decodeString("") + patternObjects.size());
    }

    public PatternRenderer2(PDFTilingPattern patternCell, ArrayList patternObjects) {
        this.patternCell = patternCell;
        this.patternObjects = patternObjects;
    }

}

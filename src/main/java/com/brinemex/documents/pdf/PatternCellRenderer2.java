/*
 * Keeps a tiling pattern and its list of pattern objects, but rendering draws nothing and only
 * prints a line to standard output ending with the list's size.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.image.RelativePageSizePercent;

import java.awt.Graphics2D;
import java.util.ArrayList;

class PatternCellRenderer2 extends RenderableElement {
  private TilingPattern patternCell;
  private ArrayList patternObjects;

  public void render(Graphics2D g, PageRenderer pageRenderer) {
    // Throws NullPointerException if the list given to the constructor was null.
    System.out.println(RelativePageSizePercent.decodeString("") + patternObjects.size());
  }

  public PatternCellRenderer2(TilingPattern patternCell,
                              ArrayList patternObjects) {
    this.patternCell = patternCell;
    this.patternObjects = patternObjects;
  }
}

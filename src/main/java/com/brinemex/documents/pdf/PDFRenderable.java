package com.brinemex.documents.pdf;

import java.awt.Graphics2D;

abstract class PDFRenderable
{
  /**
   * Draws this object to the given graphics object.
   */  
  protected abstract void render(Graphics2D g2, PageRenderer pageRenderer);
}

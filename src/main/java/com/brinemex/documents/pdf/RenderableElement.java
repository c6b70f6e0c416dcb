package com.brinemex.documents.pdf;

import java.awt.Graphics2D;

/**
 * This abstract class represents base class for renderable elements.
 * 
 *
 */
abstract class RenderableElement {

    /**
     * Sub-classes should implement this method to specify how this renderable element should be
     * rendered.
     * 
     * @param g the <code>Graphics2D</code> context in which to do the rendering.
     * @param pr <code>PageRenderer</code> that rendered the page on which this renderable element
     *            is to be rendered.
     */
    protected abstract void render(Graphics2D g, PageRenderer pr);
}

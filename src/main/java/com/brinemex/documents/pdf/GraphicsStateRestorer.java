/*
 * Pops the last saved transform from the renderer onto g2d, then a saved clip if transformStates
 * holds one; with no saved transform nothing changes.
 */
package com.brinemex.documents.pdf;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

class GraphicsStateRestorer extends RenderableElement {
	@Override
	public void render(Graphics2D g2d, PageRenderer viewerPageRenderer) {
		if(viewerPageRenderer.graphicsStates.isEmpty())
			return;
		g2d.setTransform((AffineTransform)viewerPageRenderer.graphicsStates.pop());
		if(viewerPageRenderer.transformStates.empty()==false)
			g2d.setClip((Shape)viewerPageRenderer.transformStates.pop());
	}
}

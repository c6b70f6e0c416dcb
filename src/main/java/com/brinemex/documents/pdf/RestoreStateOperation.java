package com.brinemex.documents.pdf;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * Restores the transform and clip last saved by the page renderer.
 */
class RestoreStateOperation extends PDFRenderable {

	@Override
	public void render(Graphics2D g, PageRenderer viewerPageRenderer) {

		if (!viewerPageRenderer.graphicsStates.isEmpty()) {
			g.setTransform((AffineTransform) viewerPageRenderer.graphicsStates.pop());
			if (!viewerPageRenderer.transformStates.empty())
				g.setClip((Shape) viewerPageRenderer.transformStates.pop());
		} // else leave as is

	} // render

} // RestoreStateOperation

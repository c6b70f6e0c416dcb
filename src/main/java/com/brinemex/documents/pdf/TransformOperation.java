package com.brinemex.documents.pdf;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Renderable element that applies an affine transform to the graphics context.
 * 
 */
class TransformOperation extends RenderableElement{
	private AffineTransform transform;

	public TransformOperation(AffineTransform matrix) {
		this.transform = matrix;
	}

	@Override
	public void render(Graphics2D g2, PageRenderer viewerPageRenderer) {
		g2.transform(transform);

	}

}

package com.brinemex.documents.pdf;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Intersects the clip of the graphics with a shape.
 */
class ClipShapeOperation extends PDFRenderable
{
	private Shape shape;

	public ClipShapeOperation(Shape shape)
	{
		this.shape = shape;
	}

	@Override
	public void render(Graphics2D g, PageRenderer viewerPageRenderer)
	{
		g.clip(shape);
	}
}

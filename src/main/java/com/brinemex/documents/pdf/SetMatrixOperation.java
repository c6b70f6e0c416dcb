package com.brinemex.documents.pdf;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Sets the transform of the graphics to the page's base transform followed
 * by the given matrix.
 */
class SetMatrixOperation extends PDFRenderable
{
	private AffineTransform matrix;

	public SetMatrixOperation(AffineTransform matrix)
	{
		this.matrix = matrix;
	}

	@Override
	public void render(Graphics2D g, PageRenderer viewerPageRenderer)
	{
		g.setTransform(viewerPageRenderer.baseTransform);
		g.transform(matrix);
	}
}

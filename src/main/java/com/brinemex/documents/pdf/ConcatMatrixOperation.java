package com.brinemex.documents.pdf;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Concatenates a matrix to the current transform of the graphics.
 */
class ConcatMatrixOperation extends PDFRenderable
{
	private AffineTransform matrix;

	public ConcatMatrixOperation(AffineTransform matrix)
	{
		this.matrix = matrix;
	}

	@Override
	public void render(Graphics2D g, PageRenderer viewerPageRenderer)
	{
		g.transform(matrix);
	}
}

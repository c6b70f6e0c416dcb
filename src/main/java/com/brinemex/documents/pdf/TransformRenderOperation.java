/*
 * Replaces the graphics context's font with one derived from it through the stored transform;
 * nothing else on the renderer changes.
 */
package com.brinemex.documents.pdf;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

class TransformRenderOperation extends PDFRenderable
{
	private AffineTransform transform;

	public TransformRenderOperation(AffineTransform scaleMatrix)
	{
		transform = scaleMatrix;
	}

	@Override
	public void render(Graphics2D g, PageRenderer viewerPageRenderer)
	{
		Font currentfont = g.getFont();
		Font newFont = currentfont.deriveFont(transform);
		g.setFont(newFont);
	}
}

package com.brinemex.documents.pdf;

import java.awt.Graphics2D;

/**
 * Keeps the transform of a pattern tile as the space the tile's content is
 * drawn in; PDFRestoreParentPatternMatrix drops it.
 */
public class PDFStoreParentPatternMatrix extends PDFRenderable
{
	@Override
	protected void render(Graphics2D g, PageRenderer renderer)
	{
		renderer.clipStack.push(g.getTransform());
	}
}

package com.brinemex.documents.pdf;

import java.awt.Graphics2D;

/**
 * Saves the transform of the graphics before a pattern tile is drawn;
 * PDFRestorePatternMatrix puts it back.
 */
public class PDFStorePatternMatrix extends PDFRenderable
{
	@Override
	protected void render(Graphics2D g, PageRenderer renderer)
	{
		renderer.pendingStates.push(g.getTransform());
	}
}

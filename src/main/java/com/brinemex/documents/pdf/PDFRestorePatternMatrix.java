/*
 * Rendering step that pops a saved AffineTransform from the renderer's pending states and makes it
 * the graphics transform.
 */
package com.brinemex.documents.pdf;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class PDFRestorePatternMatrix extends PDFRenderable
{
	@Override
	protected void render(Graphics2D g, PageRenderer renderer)
	{
		// restore the saved transform
		AffineTransform at = (AffineTransform) renderer.pendingStates.pop();
		g.setTransform( at );
	}
}

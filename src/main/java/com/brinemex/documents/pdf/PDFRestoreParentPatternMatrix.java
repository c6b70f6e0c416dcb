/*
 * Rendering step that pops the top entry off the renderer's clip stack.
 */
package com.brinemex.documents.pdf;

import java.awt.Graphics2D;

public class PDFRestoreParentPatternMatrix extends PDFRenderable
{
	@Override
	protected void render(Graphics2D g, PageRenderer renderer)
	{
		renderer.clipStack.pop();
	}
}

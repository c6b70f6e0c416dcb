package com.brinemex.documents.pdf;

import java.awt.Graphics2D;

/**
 * Saves the transform and clip of the graphics; RestoreStateOperation
 * puts them back.
 */
class SaveStateOperation extends PDFRenderable
{
	@Override
	public void render(Graphics2D g, PageRenderer viewerPageRenderer)
	{
		viewerPageRenderer.graphicsStates.push(g.getTransform());
		viewerPageRenderer.transformStates.push(g.getClip());
	}
}

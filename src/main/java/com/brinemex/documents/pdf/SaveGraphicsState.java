/*
 * Pushes the current transform and clip onto the renderer's two stacks, so both can be popped back
 * later.
 */
package com.brinemex.documents.pdf;

import java.awt.Graphics2D;

class SaveGraphicsState extends RenderableElement{

	@Override
	public void render(Graphics2D g2, PageRenderer viewerPageRenderer) {
		viewerPageRenderer.graphicsStates.push(g2.getTransform());
		viewerPageRenderer.transformStates.push(g2.getClip());
	}

}

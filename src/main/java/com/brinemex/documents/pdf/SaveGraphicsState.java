package com.brinemex.documents.pdf;

import java.awt.Graphics2D;

class SaveGraphicsState extends RenderableElement{

	@Override
	public void render(Graphics2D g2, PageRenderer viewerPageRenderer) {
		viewerPageRenderer.transformStack.push(g2.getTransform());
		viewerPageRenderer.savedTransforms.push(g2.getClip());
	}

}

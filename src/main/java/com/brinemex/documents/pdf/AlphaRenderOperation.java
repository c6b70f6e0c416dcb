/*
 * A render step that, when run, copies the stored brushAlpha and penAlpha values onto the page
 * renderer's lineWidth and textScale fields; each of the three listed modes takes an identical
 * branch.
 */
package com.brinemex.documents.pdf;

import java.awt.Graphics2D;

class AlphaRenderOperation extends PDFRenderable
{
	static final int MODE_NONE = 0;
	static final int MODE_FILL = 1;
	static final int MODE_STROKE = 2;
	int mode = -1;

	private float brushAlpha;
	private float penAlpha;

	/**
	 * Mode stays -1 and both alphas stay 0, so render matches no case and leaves the renderer
	 * unchanged.
	 */
	public AlphaRenderOperation(int RenderMode)
	{
	}

	public AlphaRenderOperation(int RenderMode, float brushOpacity, float penOpacity)
	{
		mode = RenderMode;
		brushAlpha = brushOpacity;
		penAlpha = penOpacity;
	}

	@Override
	public void render(Graphics2D g2, PageRenderer viewerPageRenderer)
	{
		switch (mode)
		{
			case MODE_FILL :
				viewerPageRenderer.lineWidth = brushAlpha;
				viewerPageRenderer.textScale = penAlpha;
				break;
			case MODE_STROKE :
				viewerPageRenderer.lineWidth = brushAlpha;
				viewerPageRenderer.textScale = penAlpha;
				break;
			case MODE_NONE :
				viewerPageRenderer.lineWidth = brushAlpha;
				viewerPageRenderer.textScale = penAlpha;
				break;
		} // switch
	}
}

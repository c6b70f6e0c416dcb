/*
 * Holds a mode plus two alpha values and, when rendered, copies them into the page renderer's
 * lineWidth and textScale fields.
 */
package com.brinemex.documents.pdf;

import java.awt.Graphics2D;

class OpacityState extends RenderableElement {

	static final int MODE_FILL = 0;
	static final int MODE_STROKE = 1;
	static final int MODE_BOTH = 2;

	int mode = -1;
	private float fillAlpha;
	private float strokeAlpha;

	@Override
	public void render(Graphics2D g2, PageRenderer viewerPageRenderer) {

		// All three known modes make the same two assignments; any other mode, including the
		// initial -1, leaves the renderer untouched.
		switch (mode) {
		case MODE_STROKE:
			viewerPageRenderer.lineWidth = fillAlpha;
			viewerPageRenderer.textScale = strokeAlpha;
			break;
		case MODE_FILL:
			viewerPageRenderer.lineWidth = fillAlpha;
			viewerPageRenderer.textScale = strokeAlpha;
			break;
		case MODE_BOTH:
			viewerPageRenderer.lineWidth = fillAlpha;
			viewerPageRenderer.textScale = strokeAlpha;
			break;
		default:
			break;
		}

	}

	/**
	 * The flag is not stored, so mode stays -1 and render changes nothing.
	 */
	public OpacityState(int flag) {
	}

	public OpacityState(int flag, float caBrushValue, float CAPenValue) {
		this.mode = flag;
		this.fillAlpha = caBrushValue;
		this.strokeAlpha = CAPenValue;
	}

}

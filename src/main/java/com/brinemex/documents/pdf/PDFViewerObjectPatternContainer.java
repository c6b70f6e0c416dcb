package com.brinemex.documents.pdf;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * Draws the objects of a tiling pattern cell into one tile. The objects were
 * recorded in the cell's own space, which the tile's transform (kept by
 * PDFStoreParentPatternMatrix) maps onto the page. An uncoloured pattern
 * (paint type 2) is painted in the colour given with the pattern.
 */
class PDFViewerObjectPatternContainer extends PDFRenderable
{
	private PDFPatternGraphicsState patternGraphicsState;
	private PDFTilingPattern patternCell;

	public PDFViewerObjectPatternContainer(PDFPatternGraphicsState patternGraphicsState,
			PDFTilingPattern patternCell)
	{
		this.patternGraphicsState = patternGraphicsState;
		this.patternCell = patternCell;
	}

	@Override
	protected void render(Graphics2D g, PageRenderer renderer)
	{
		List objects = patternCell.patternObjects;
		if (objects == null)
			return;
		AffineTransform savedBase = renderer.baseTransform;
		if (!renderer.clipStack.isEmpty())
			renderer.baseTransform = (AffineTransform) renderer.clipStack.peek();
		boolean uncoloured = patternCell.paintType == 2 && patternGraphicsState != null;
		try
		{
			for (int i = 0; i < objects.size(); i++)
			{
				Object obj = objects.get(i);
				if (uncoloured && obj instanceof ShapePaint)
				{
					ShapePaint shape = (ShapePaint) obj;
					java.awt.Color fill = shape.brush.fillColor, stroke = shape.pen.strokeColor;
					if (patternGraphicsState.patternFillColor != null)
						shape.brush.fillColor = patternGraphicsState.patternFillColor;
					if (patternGraphicsState.patternStrokeColor != null)
						shape.pen.strokeColor = patternGraphicsState.patternStrokeColor;
					shape.render(g, renderer);
					shape.brush.fillColor = fill;
					shape.pen.strokeColor = stroke;
				}
				else if (obj instanceof PDFRenderable)
				{
					((PDFRenderable) obj).render(g, renderer);
				}
			}
		}
		finally
		{
			renderer.baseTransform = savedBase;
		}
	}
}

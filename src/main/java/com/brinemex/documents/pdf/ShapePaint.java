/*
 * Records one shape-drawing operation with its pen, brush and transform, and replays it onto a
 * Graphics2D when the page is rendered. render saves the current transform and composite, and
 * optionally switches to the renderer's base transform combined with the stored matrix. It then
 * fills and strokes, and finally restores the saved state so that later renderables start
 * unchanged. Fill and stroke are each skipped when their pattern flag is set.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

class ShapePaint extends PDFRenderable {
	boolean stroke;
	boolean renderFlag;
	Shape shape;
	PDFPen pen;
	PDFBrush brush;
	AffineTransform transform;
	boolean fill;
	/** the shape is filled by the even-odd rule */
	boolean evenOdd;
	
	boolean patternStroke;
	boolean patternFill;	
	
	public ShapePaint(Shape shape, AffineTransform currCM, PDFPen pen, PDFBrush brush, boolean fill, boolean stroke,
			boolean patternFill, boolean patternStroke) {
		this.shape = shape;
		this.transform = currCM;
		this.pen = pen;
		this.brush = brush;
		this.fill = fill;
		this.stroke = stroke;
		this.patternStroke = patternStroke;
		this.patternFill = patternFill;		
		// Only a Path2D carries a winding rule, so any other Shape gets false here.
		this.evenOdd = shape instanceof Path2D
				&& ((Path2D) shape).getWindingRule() == Path2D.WIND_EVEN_ODD;
	}
	
	@Override
	public void render(Graphics2D g2d, PageRenderer pRenderer) {
		Composite cmp = g2d.getComposite();
		g2d.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, pRenderer.lineWidth));
		AffineTransform cmt = g2d.getTransform();
		// With a null transform, the shape is drawn in whatever transform the Graphics2D already
		// has.
		if (transform != null) {
			g2d.setTransform(pRenderer.baseTransform);
			g2d.transform(transform);
		}
		if (fill && !patternFill) {
			g2d.setColor(brush.fillColor); 
			g2d.fill(shape); 
		}
		if (stroke && !patternStroke) {
			g2d.setColor(pen.strokeColor);
			g2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, pRenderer.textScale));
			// These corrections write into the shared pen, so they persist for later renders. For
			// example, a width of -2 becomes 0, and a dash phase of -3 with a dash array becomes
			// 1.
			if (pen.width < 0) pen.width = 0;
			// BasicStroke rejects a miter limit below 1 for mitered joins
			if (pen.miterLimit < 1 && pen.joinStyle == BasicStroke.JOIN_MITER)
				pen.miterLimit = 1;
			if (pen.dashPhase < 0 && pen.dashArray != null)
				pen.dashPhase = 1;
			// The pen's doubles are narrowed to the floats that BasicStroke requires.
			Stroke newStroke = new BasicStroke((float) pen.width, pen.capStyle,
					pen.joinStyle, (float) pen.miterLimit, (float[]) pen.dashArray,
					(float) pen.dashPhase);
			g2d.setStroke(newStroke); 
			g2d.draw(shape); 
		}
		
		g2d.setTransform(cmt);		
		g2d.setTransform(cmt);
		g2d.setComposite(cmp);
	}

}

package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

class TextElement extends PDFRenderable {

	Point2D position;
	PDFBrush brush;
	
	PDFPen pen;	
	
	/**this is the font type a Type0 or Type 1 or a truetype.*/
	int fontType;	
	
	int fontStyle;	
	String fontName;
	
	/**
	 * the string of text bounded within the element. 
	 */
	private String text;
	
	double unitsPerEM;

	/**
	 * The size the text is drawn at
	 */
	private double fontSize;
	
	int renderMode;
	
	double fontAscent;
	
	double fontDescent;

	private boolean freeTypeFont;

	private Shape textOutline;
	
	/**
	 * Used when the text has to be drawn using java.awt.Graphics2D.drawString(String, float, float) or by
	 * an outline built from the current java.awt.Font of the graphics.
	 */
	public TextElement(String text, String fontName, int fontType, int fontStyle, double fontSize, PDFBrush brush, PDFPen pen, Point2D point, int textRenderMode)
	{
		this.text = text;
		this.fontName = fontName;
		this.fontType = fontType;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.brush = brush;
		this.pen = pen;
		this.position = point;
		this.renderMode = textRenderMode;
		this.freeTypeFont = false;
	}
	
	/**
	 * used when the text has to be drawn by filling a java.awt.Shape outline of the text.
	 * @param textOutline java.awt.Shape outline of text object
	 * @param fontName	String name of the text object's font
	 * @param fontType	fonttype Type0/Type1/TrueType
	 * @param fontStyle	the font style
	 * @param fontSize	the font size
	 * @param brush	the text brush
	 * @param pen	text pen
	 * @param point the starting point of the text
	 * @param textRenderMode the text render mode
	 */
	public TextElement(Shape textOutline, String fontName, int fontType, int fontStyle, double fontSize, PDFBrush brush, PDFPen pen, Point2D point, int textRenderMode)
	{
		this.textOutline = textOutline;
		this.fontName = fontName;
		this.fontType = fontType;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;		
		this.brush = brush;
		this.pen = pen;
		this.position = point;	
		this.renderMode = textRenderMode;
		this.freeTypeFont = true;
	}

	/**
	 * Used when the text has to be drawn by filling a java.awt.Shape outline of the text,
	 * keeping the text and the font metrics as well.
	 */
	public TextElement(String text, Shape textOutline, String fontName, int fontType, int fontStyle, double fontSize, double fontAscent, double fontDescent, double fontUnitsPerEM, PDFBrush brush, PDFPen pen, Point2D point, int textRenderMode)
	{
		this.text = text;
		this.textOutline=textOutline;
		this.fontName = fontName;
		this.fontType = fontType;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.fontAscent = fontAscent;
		this.fontDescent = fontDescent;
		this.unitsPerEM = fontUnitsPerEM;			
		this.brush = brush;
		this.pen = pen;
		this.position = point;
		this.renderMode = textRenderMode;
		this.freeTypeFont = true;
	}
	
	public String getText() {
		return text;
	}
	
	public boolean isFreeTypeFontText(){
		return this.freeTypeFont;
	}
	
	/**
	 * Returns the size the text is drawn at.
	 */
	public double getFontSize() {
		return fontSize;
	}

	/**
	 * Returns the java.awt.Shape outline of the text, or null when the element was built without one.
	 */
	public Shape getTextOutline() {
		return textOutline;
	}
	
	/**
	 * Build text outline using java.awt.font.TextLayout with the current java.awt.Font of the graphics.
	 * 20 is the seed size which is used to build the text outline
	 *  only for text size < 20; the outline is then scaled down.
	 *
	 */
	private Shape buildOutline(Graphics2D g){				
		TextLayout textLayout = null;
		Shape textOutline = null;
		Font font = null;
		double fontSize = getFontSize();
		if(fontSize < 20) {
			font = g.getFont().deriveFont(20f);
			textLayout = new TextLayout(this.getText(), font, g.getFontRenderContext());
			textOutline = textLayout.getOutline(AffineTransform.getScaleInstance(fontSize/20, fontSize/20));			
		}else {
			textLayout = new TextLayout(this.getText(), g.getFont(), g.getFontRenderContext());
			textOutline = textLayout.getOutline(null);
		}
		return textOutline;
	}
	
	@Override
	public void render(Graphics2D g2, PageRenderer pageRenderer) {			
		Color brushColor = brush.fillColor;
		Color strokeColor = pen.strokeColor;
		Stroke stroke = new BasicStroke((float)pen.width, pen.capStyle, pen.joinStyle, 
				(float)pen.miterLimit, (float[])pen.dashArray, (float)pen.dashPhase);				
		if(this.isFreeTypeFontText()) {			
			g2.setStroke(new BasicStroke());
			g2.setColor(brushColor);
			Shape textOutline = null;
			double fontSize  = this.getFontSize();
				
			textOutline = this.getTextOutline();
			
			// scale the outline down for text smaller than 50
			if(fontSize < 50) {
				AffineTransform scale = AffineTransform.getScaleInstance(
						fontSize / 50, fontSize / 50);
				textOutline = ((GeneralPath) this.getTextOutline())					
					.createTransformedShape(scale);				
			}
			if(this.position.getX() != 0 || this.position.getY() != 0) {				
				AffineTransform transform = AffineTransform.getTranslateInstance(this.position.getX(), this.position.getY());
				textOutline = ((GeneralPath) textOutline).createTransformedShape(transform);
			}
			if(fontSize < 5){				
				g2.fill(textOutline);
				return;
			}
			switch(this.renderMode) {				
	        case 0:	        	
	        	g2.fill(textOutline);
	        	break;
	        case 1:
	        	g2.setColor(strokeColor);
	        	g2.setStroke(stroke);
	        	g2.draw(textOutline);
	        	break;
	        case 2:
	        	g2.fill(textOutline);
	        	g2.setColor(strokeColor);
	        	g2.setStroke(stroke);
	        	g2.draw(textOutline);
	        	break;
	        case 4:
	        	g2.fill(textOutline);
	        	break;
	        case 5:
	        	g2.setColor(strokeColor);
	        	g2.setStroke(stroke);
	        	g2.draw(textOutline);
	        	break;
		    case 6:
	        	g2.fill(textOutline);
	        	g2.setColor(strokeColor);
	        	g2.setStroke(stroke);
	        	g2.draw(textOutline);
	        	break;	        
			} 	
		} else{			
				
				g2.setColor(brushColor);				
				if(this.getText().length() == 0) {
					g2.drawString(this.getText(), (float)position.getX(), (float)position.getY());
					return;
				}
				if(this.getFontSize() < 2) {
					g2.drawString(this.getText(), (float)position.getX(), (float)position.getY());
					return;	
				}
				Shape textOutline = null;
				switch(this.renderMode) {		        
		        case 0:    
		        	textOutline = buildOutline(g2);
		        	textOutline = ((GeneralPath) textOutline).createTransformedShape(
		    				AffineTransform.getTranslateInstance(position.getX(), position.getY()));
		        	g2.fill(textOutline);
		        	break;
		        case 1:        	
		        	textOutline = buildOutline(g2);
		        	textOutline = ((GeneralPath) textOutline).createTransformedShape(
		    				AffineTransform.getTranslateInstance(position.getX(), position.getY()));
		        	g2.setColor(strokeColor);
		        	g2.setStroke(stroke);
		        	g2.draw(textOutline);
		        	break;
		        case 2:
		        	
		        	textOutline = buildOutline(g2);
		        	textOutline = ((GeneralPath) textOutline).createTransformedShape(
		    				AffineTransform.getTranslateInstance(position.getX(), position.getY()));
		        	g2.fill(textOutline);
		        	g2.setColor(strokeColor);
		        	g2.setStroke(stroke);
		        	g2.draw(textOutline);
		        	break;
		        case 4:		        			   	
		        	
		           	textOutline = buildOutline(g2);
		           	textOutline = ((GeneralPath) textOutline).createTransformedShape(
		    				AffineTransform.getTranslateInstance(position.getX(), position.getY()));
		        	g2.fill(textOutline);        	
		        	break;
		        case 5:		        	
		        	textOutline = buildOutline(g2);
		        	textOutline = ((GeneralPath) textOutline).createTransformedShape(
		    				AffineTransform.getTranslateInstance(position.getX(), position.getY()));
		        	g2.setColor(strokeColor);
		        	g2.setStroke(stroke);
		        	g2.draw(textOutline);
		        	break;
			    case 6:
			    	textOutline = buildOutline(g2);
					textOutline = ((GeneralPath) textOutline).createTransformedShape(
							AffineTransform.getTranslateInstance(position.getX(), position.getY()));
					g2.fill(textOutline);
					g2.setColor(strokeColor);
					g2.setStroke(stroke);
					g2.draw(textOutline);		        				        				        	
		        	break;
		        
				}           	
			}
	}
}

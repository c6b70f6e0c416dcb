package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.geom.AffineTransform;

/**
 * The graphics state of a content stream saved by the q operator and put
 * back by Q.
 */
class GraphicsStateSnapshot
{
	AffineTransform matrix, cmMatrix, lastTdState;
	PDFPen pen;
	PDFBrush brush;
	String fontResourceName;
	float fontSize;
	float brushAlpha, penAlpha;
	float charSpace, wordSpace, textLead, textRise, horizontalScale;
	int renderMode;
	PdfColorSpace fillColorSpace, strokeColorSpace;
	PDFTilingPattern patternCell;
	PDFPatternGraphicsState patternGraphicsState;
}

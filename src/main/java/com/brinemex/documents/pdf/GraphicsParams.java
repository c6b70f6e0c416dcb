/*
 * Holds one set of graphics and text state values as package-private fields with no methods:
 * transforms, line and text parameters, a pen and brush, alpha, flatness, miter limit and pattern
 * state, all starting at Java's zero or null.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.geom.AffineTransform;

class GraphicsParams {
    AffineTransform ctm;
    float lineWidth;
    int renderMode;
    TilingPattern colorSpace;
    ColorSpace2 fontObject;
    String fontName;
    float horizontalScale;
    float textRise;
    ColorSpace2 strokeFontObject;
    AffineTransform textMatrix;
    PDFBrush brush;
    float charSpacing;
    float wordSpacing;
    PDFPen pen;
    float strokeAlpha;
    float flatness;
    float miterLimit;
    PDFPatternGraphicsState patternState;
    String stateName;
    AffineTransform patternMatrix;
}

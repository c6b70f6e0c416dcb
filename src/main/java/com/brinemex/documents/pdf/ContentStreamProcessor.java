/*
 * Declares the callbacks that code walking a PDF content stream calls, with one method for each
 * path, clipping, colour, text, image, form and graphics-state operation. Operands arrive already
 * split into floats, ints, doubles or strings. The interface itself holds no state.
 * Implementations keep whatever graphics and text state these calls build up. Methods that take a
 * resource name, a dictionary or stream data declare IOException and PDFException, while plain
 * coordinate and parameter updates declare no checked exceptions.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.Map;

/**
 * Package-private, so only types in com.brinemex.documents.pdf can implement or call it.
 */
interface ContentStreamProcessor {

    void startProcessing();
    void dispose();
    void endOfPage();
    
    /**
     * The colour space comes as a name rather than an object, and resolving it can fail, so
     * callers must handle both checked exceptions.
     */
    void updateColorSpaceForFill(String colorSpaceName) throws IOException, PDFException;
    void setGraphicsPattern(PDFDict patternDict, byte[] patStream, TilingPattern tilingPattern) throws IOException, PDFException;
    void updateTextPositionAndSetLeading(float tx, float ty);
    void updateTextCharSpace(float charSpace);
    void updateTextMatrix(float a, float b, float c, float d, float e, float f);
    void saveGraphicsState();
    void beginText();
    void updateFromExtGraphicsStateDict(String dictName) throws IOException, PDFException;
    void updateStrokeColor_GRAY(float gray);
    void fillStrokePathUsingEvenOddRule();
    void moveToStartOfNextLine();
    void moveTo(float x, float y);
    void setCharWidth_d0(float f, float f1);
    /**
     * Colour components come as an array of unconverted strings, so the implementation must handle
     * the number conversion and however many components are passed.
     */
    void updateColorSpaceForFill_sc(String[] numArr);
    void updateTextWordSpace(float wordSpace);
    void updateFillColor_rgb(float r, float g, float b);
    /**
     * The resource map is a raw Map, so its key and value types are not checked at compile time.
     */
    void drawFormXObject(PDFStream xobjStream, String pdfDict, Map resources) throws IOException, PDFException;
    void drawInlineImage(byte[] imageData) throws IOException, PDFException;
    void drawImageXObject(PDFStream xobjStream, boolean addToCntSrc) throws IOException, PDFException;
    void updateTextHorizontalScale(float textHorizontalScale);
    void closePath();
    void updateStrokeColor_CMYK(float cyan, float magenta, float yellow, float black);
    void clipPath();
    void fillPath();
    void updateLineCapStyle(int lineCapStyle);
    void updateTextPosition(float tx, float ty);
    void clipPathUsingEvenOddRule();
    void updateCM(float a, float b, float c, float d, float e, float f);
    void updateShadingPattern(String patName);
    void updateFillColor_cmyk(float cyan, float magenta, float yellow, float black);
    /**
     * Unlike saveGraphicsState, this can throw checked exceptions, so callers must handle failure
     * when popping state.
     */
    void restoreGraphicsState() throws IOException, PDFException;
    void curveTo_y(float x2, float y2, float x3, float y3);
    void fillStrokePathUsingNonZeroWindingRule();
    void strokePath(String pattern);
    void updateFillColor_gray(float gray);
    void updateFlatness(float flatness);
    void closeFillStrokePathUsingNonZeroWindingRule();
    void updateStrokeColor_RGB(float r, float g, float b);

    void updateColorSpaceForStroke_SC(String[] numArr);

    void closeFillStrokePathUsingEvenOddRule();
    /**
     * Takes doubles, while the other path-building methods take floats.
     */
    void rectangleTo(double x, double y, double width, double height);
    void curveTo_v(float x1, float y1, float x3, float y3);
    void updateTextFont(String font, float fontSize) throws IOException, PDFException;

    void curveTo_c(float x1, float y1, float x2, float y2, float x3, float y3);

    void updateColorSpaceForStroke(String colorSpaceName)
            throws IOException, PDFException;

    void updateTextLead(float leading);

    void lineTo(float x, float y);

    void updateDashPattern(String pattern, String phase);

    void endText();

    void clipPathUsingNonZeroWindingRule();
    void setChachedevice_d1(float wx, float wy, float llx, float lly, float urx, float ury);
    void updateMiterLimit(double ml);
    /**
     * Accepts any Throwable, so both checked exceptions and runtime errors can be reported through
     * it.
     */
    void sendRenderError(Throwable t);
    void updateTextRenderMode(int render);
    void updateLineJoinStyle(int joinStyle);
    void fillPathUsingEvenOddRule();
    void updatePenWidth(double penWidth);
    void updateTextRise(float textRise);
    void drawXObject(String xObjName) throws IOException, PDFException;
    void showText(String text, String whichTj) throws PDFException, IOException;
}

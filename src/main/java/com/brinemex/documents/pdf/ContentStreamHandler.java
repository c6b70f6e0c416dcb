/*
 * Declares the callbacks a content-stream processor drives: graphics-state saves and restores,
 * colour, line and text-state updates, path building, painting and clipping, text showing, and
 * drawing of forms, images, inline images and patterns. Most methods that take a resource name,
 * among them the colour-space, graphics-state, XObject, font and text ones, declare IOException
 * and PDFException. The purely numeric setters and path calls declare none.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.Map;

interface ContentStreamHandler {
    void startProcessing();

    void saveGraphicsState();

    void restoreGraphicsState() throws IOException, PDFException;

    /**
     * Colour operands arrive as the raw operand strings, so each implementation parses them into
     * components itself.
     */
    void updateColorSpaceForFill_sc(String[] operands);

    @SuppressWarnings("rawtypes")
    void drawFormXObject(PDFStream content, String matrix, Map fontDictionary) throws IOException, PDFException;

    void updateColorSpaceForFill(String pdfName) throws IOException, PDFException;

    void updateColorSpaceForStroke_SC(String[] operands);

    void updateColorSpaceForStroke(String pdfName) throws IOException, PDFException;

    void updateStrokeColor_CMYK(float c, float m, float y, float k);

    void updateFillColor_cmyk(float c, float m, float y, float k);

    void updateStrokeColor_GRAY(float gray);

    void updateFillColor_gray(float gray);

    void updateStrokeColor_RGB(float red, float green, float blue);

    void updateFillColor_rgb(float red, float green, float blue);

    void updateFromExtGraphicsStateDict(String pdfName) throws IOException, PDFException;

    void updateCM(float sx, float rx, float ry1, float sy, float tx, float ty);

    void drawXObject(String pdfName) throws IOException, PDFException;

    void updateTextRenderMode(int intValue);

    /**
     * The pattern matrix arrives as raw bytes and the tiling cell as a PDFTilingPattern, together
     * with the colour-space dictionary.
     */
    void setGraphicsPattern(PDFDict colorSpace, byte[] patternMatrix, PDFTilingPattern patternCell)
            throws IOException, PDFException;

    void updateTextRise(float rise);

    void updatePenWidth(double strokeWidth);

    void updateTextMatrix(float a, float b, float c, float d, float e, float f);

    void updateLineJoinStyle(int joinType);

    void updateFlatness(float flatnessValue);

    void updateTextLead(float textLeading);

    void updateLineCapStyle(int capType);

    void updateTextHorizontalScale(float scale);

    void setCharWidth_d0(float wx, float wy);

    void setChachedevice_d1(float wx, float wy, float llx, float lly, float urx, float ury);

    /**
     * Dash array and phase are passed unparsed, as strings.
     */
    void updateDashPattern(String dashArray, String dashPhase);

    void updateTextWordSpace(float wordSpace);

    void updateTextCharSpace(float textCharSpace);

    void updateTextFont(String fontName, float fontSize) throws IOException, PDFException;

    void beginText();

    void endText();

    void moveToStartOfNextLine();

    void updateTextPosition(float tx, float ty);

    void updateTextPositionAndSetLeading(float tx, float ty);

    /**
     * Text arrives as one string together with the name of the font to show it in, so the font
     * lookup happens inside the implementation.
     */
    void showText(String tj, String fontName) throws PDFException, IOException;

    void updateMiterLimit(double limit);

    void moveTo(float x, float y);

    void lineTo(float x, float y);

    void curveTo_c(float xp, float yp, float xEndP, float yEndP, float xEnd, float yEnd);

    void curveTo_v(float xEndP, float yEndP, float xEnd, float yEnd);

    void curveTo_y(float xp, float yp, float xEnd, float yEnd);

    void closePath();

    void rectangleTo(double x, double y, double width, double height);

    /**
     * Takes the operator string itself, so one method can serve more than one stroking operator.
     */
    void strokePath(String Operator);

    void closeFillStrokePathUsingNonZeroWindingRule();

    void closeFillStrokePathUsingEvenOddRule();

    void fillStrokePathUsingNonZeroWindingRule();

    void fillPath();

    void fillPathUsingEvenOddRule();

    void fillStrokePathUsingEvenOddRule();

    void clipPath();

    void clipPathUsingEvenOddRule();

    void clipPathUsingNonZeroWindingRule();

    void updateShadingPattern(String shadingName);

    void drawInlineImage(byte[] inlineImage) throws IOException, PDFException;

    /**
     * Receives a Throwable rather than throwing one, so how a failure is reported is left to the
     * implementation.
     */
    void sendRenderError(Throwable e);

    void dispose();

    void drawImageXObject(PDFStream imageStream, boolean invertColors) throws IOException, PDFException;

    void endOfPage();
}

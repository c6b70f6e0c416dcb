/*
 * Runs a page's content stream only to find where its text sits; nothing is drawn. Path, clipping,
 * painting and image operators do nothing, while text-showing operators measure each glyph's
 * advance and box on a tiny scratch Graphics2D and record the result as page text elements.
 * Elements are grouped into lines keyed by a truncated baseline position in a sorted map. Calls go
 * in this order: the constructor, then startProcessing to parse the page, then endOfPage to
 * flatten the lines into searchable strings and offset tables, then search or findMatches to map
 * matches back to line rectangles, and dispose to release the graphics.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.LoadDocumentCallable;
import com.brinemex.documents.enums.SearchScope;
import com.brinemex.documents.pdf.graphics.PDFBrush;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A renderer subclass whose drawing callbacks build text geometry instead of pixels; form XObjects
 * are run through this same renderer, so their text lands in the same line map.
 */
class SearchableTextRenderer extends PageContentRenderer {
    /**
     * Image created only on first need when useSeparateMetricsGraphics is set; its graphics
     * measure AWT font metrics, and dispose flushes it.
     */
    private BufferedImage bufferImage;
    /**
     * Text of every line joined in ascending baseline-key order, built by endOfPage; all match
     * offsets in findMatches and createSearchElement index into this buffer.
     */
    StringBuffer pageText;
    /**
     * May be null, in which case sendRenderError drops the error.
     */
    RenderErrorListener errorListener;
    /**
     * Lower-cased copy of pageText used for case-insensitive plain search; offsets found here are
     * then used on pageText, so the two must keep the same length line by line.
     */
    StringBuffer lowerCasePageText;
    /**
     * Maps a Double baseline (truncated to hundredths) to the WordUtils line holding every element
     * on that baseline; TreeMap keeps keys ascending, which fixes the order of lines in pageText.
     */
    TreeMap linesByBaseline;
    /**
     * The keys of linesByBaseline copied by endOfPage in iteration order, so entry i is the
     * baseline of the line starting at lineStarts[i].
     */
    ArrayList baselineKeys;
    /**
     * Pixel width of a space in an 8-point plain AWT font, set once by the static block and used
     * as a last-resort space width.
     */
    static int spaceWidth = 0;
    /**
     * Opaque value handed back unchanged to the error listener with each error.
     */
    Object errorListenerData;
    /**
     * Scratch graphics whose transform follows the text cursor while glyphs are measured; created
     * in startProcessing and set to null by dispose.
     */
    private Graphics2D g;
    /**
     * For each line, the length of its text in pageText including the separator added by
     * endOfPage.
     */
    int[] lineTextEnds;
    /**
     * Parser for the page's own content, built in the constructor with inline image data skipped.
     */
    ContentStreamRenderer parser;
    /**
     * 10x10 backing image for g; its size does not matter because only transforms and metrics are
     * read.
     */
    private BufferedImage scratchImage;
    /**
     * Graphics of bufferImage, created together with it in renderText.
     */
    private Graphics2D scratchGraphics;
    /**
     * Read once at class load: true when a system property's lower-cased value contains a given
     * substring, which makes renderText take font metrics from a separate image rather than from
     * g.
     */
    private static final boolean useSeparateMetricsGraphics = System.getProperty(PDFPatternGraphicsState.decodeString("")).toLowerCase().indexOf(LoadDocumentCallable.decodeText("")) != -1;
    /**
     * Start offset of each line in pageText; strictly ascending, which createSearchElement relies
     * on for binary search.
     */
    int[] lineStarts;

    /**
     * Path-building, painting, clipping and image callbacks are no-ops here, so only text
     * operators change what gets recorded.
     */
    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void closeFillStrokePathUsingEvenOddRule() {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void curveTo_c(float x1, float y1, float x2, float y2, float x3, float y3) {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void drawImageXObject(PDFStream imageStream, boolean isInline) throws IOException, PDFException {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void drawInlineImage(byte[] inlineImageBytes) throws IOException, PDFException {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void fillStrokePathUsingEvenOddRule() {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void lineTo(float x, float y) {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void moveTo(float x, float y) {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void rectangleTo(double x, double y, double w, double h) {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void sendRenderError(Throwable renderError) {
        // With a listener the error is forwarded with errorListenerData; without one it is
        // silently discarded.
        if (this.errorListener != null) {
            this.errorListener.onRenderError(this.errorListenerData, renderError);
        }
    }

    static {
        // Measures the space character once at class load in an 8-point plain font (style 0) on a
        // throwaway 10x10 RGB image (type 1), then disposes the graphics.
        Font font = new Font(PDFPatternGraphicsState.decodeString(""), 0, 8);
        BufferedImage bufferedImage = new BufferedImage(10, 10, 1);
        Graphics2D createGraphics = bufferedImage.createGraphics();
        createGraphics.setFont(font);
        spaceWidth = createGraphics.getFontMetrics().charWidth(' ');
        createGraphics.dispose();
    }

    /**
     * Records one glyph for a font-processor font: appends its text to textBuffer and its
     * device-space box to charRects, keeping both lists the same length, and may append a
     * synthetic space when the following TJ gap is wide. The box spans advance wide and height
     * tall, starting at ascent plus text rise above the baseline, mapped through g's current
     * transform.
     */
    protected void drawBaseLineUsingFontProcessorFont(String text, float advance, PDFBrush brush, StringBuffer textBuffer, ArrayList charRects, double ascent, double descent, double height, double glyphWidth, float extraSpace, double spaceCharWidth) throws PDFException, IOException {
        Rectangle2D rectangle2D;
        AffineTransform savedMatrix = null;
        // Rotated text is measured with the matrix temporarily turned 180 degrees; the saved copy
        // is put back at the end of the method.
        if (this.isRotatedText) {
            savedMatrix = (AffineTransform) this.matrix.clone();
            this.matrix.scale(-1.0d, -1.0d);
            this.g.setTransform(this.matrix);
        }
        float riseOffset = 0.0f + this.textRise;
        if (this.dashPattern != null) {
            setDashPattern(this.dashPattern, this.dashPhase);
        }
        // The glyph's encoded text may hold more than one character, which the empty rectangles
        // below account for.
        String encodedTextForNonEmbFont = this.pdfViewerFont.getEncodedTextForNonEmbFont(text);
        textBuffer.append(encodedTextForNonEmbFont);
        AffineTransform transform = this.g.getTransform();
        if (this.isRotatedText) {
            double scaleX = transform.getScaleX();
            double scaleY = transform.getScaleY();
            // Both scales negative after the flip means the box runs rightward from the origin;
            // otherwise it runs leftward, starting at x = -advance.
            if (scaleX < 0.0d && scaleY < 0.0d) {
                this.textWidth = Math.abs(this.textWidth);
                rectangle2D = new Rectangle2D.Double(0.0d, (0.0f - this.textRise) - ascent, advance, height);
            } else {
                this.textWidth = Math.abs(this.textWidth);
                rectangle2D = new Rectangle2D.Double(0.0f - advance, (0.0f - this.textRise) - ascent, advance, height);
            }
        } else {
            rectangle2D = new Rectangle2D.Double(0.0d, (0.0f - this.textRise) - ascent, advance, height);
        }
        // Axis-aligned bounds in device space, so rotated boxes grow to enclose the rotated
        // rectangle.
        Rectangle2D bounds2D = transform.createTransformedShape(rectangle2D).getBounds2D();
        charRects.add(bounds2D);
        // Keeps one rectangle per appended character: for two-character encoded text, one real box
        // is added plus one zero-size box at its right edge.
        if (encodedTextForNonEmbFont.length() > 1) {
            Rectangle2D.Double emptyRect = new Rectangle2D.Double(bounds2D.getX() + bounds2D.getWidth(), bounds2D.getY(), 0.0d, 0.0d);
            for (int i = 0; i < encodedTextForNonEmbFont.length() - 1; i++) {
                charRects.add(emptyRect);
            }
        }
        // The TJ gap is widened to device space and compared with the page's space width; for
        // example a gap of 6.0 against a space of 4.0 appends ' ' with a 6.0-wide zero-height box.
        if (extraSpace != 0.0f) {
            float width = (float) transform.createTransformedShape(new Rectangle2D.Double(0.0d, 0.0d, extraSpace, 0.0d)).getBounds2D().getWidth();
            if (width > spaceCharWidth) {
                textBuffer.append(' ');
                charRects.add(new Rectangle2D.Double(bounds2D.getX() + bounds2D.getWidth(), bounds2D.getY(), width, 0.0d));
            }
        }
        // Puts back the matrix saved before the flip so later glyphs are not measured upside down.
        if (this.isRotatedText) {
            this.matrix = (AffineTransform) savedMatrix.clone();
            this.g.setTransform(this.matrix);
        }
    }

    /**
     * A fresh parser bound to this renderer, so text in the nested stream reaches the same
     * showText and addTextElement calls.
     */
    private void runContentStream(byte[] contentBytes) throws IOException, PDFException {
        new ContentStreamRenderer(this, contentBytes).renderContentStream();
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void drawFormXObject(PDFStream formXObjectStream, String imageResName, Map xObjMap) throws IOException, PDFException {
        // The form's own Resources dictionary is pushed only when it is a dictionary, so names
        // inside the form resolve against it, and it is popped only if pushed, keeping the
        // resource stack balanced.
        PDFDict dictionary = formXObjectStream.getDictionary();
        PDFObject resources = getObject(dictionary.getValue(new PDFName("Resources")));
        boolean resourcesPushed = false;
        if (resources != null && (resources instanceof PDFDict)) {
            resourcesPushed = true;
            pushToMiscResourceStack(resources);
        }
        decompressStream(formXObjectStream);
        // The decompressed stream is wrapped with save and restore operators and its Matrix
        // prefixed before running; a null result skips running.
        byte[] formXObjectBytesForRendering = getFormXObjectBytesForRendering(formXObjectStream.getBuffer(), getObject(dictionary.getValue(new PDFName("Matrix"))), getObject(dictionary.getValue(new PDFName("BBox"))));
        if (formXObjectBytesForRendering != null) {
            runContentStream(formXObjectBytesForRendering);
        }
        if (resourcesPushed) {
            popFromMiscResourceStack();
        }
    }

    private PDFSearchElement createSearchElement(int matchStart, String matchText) {
        int startLine = Arrays.binarySearch(this.lineStarts, matchStart);
        if (startLine < 0) {
            int insertionPoint = Math.abs(startLine + 1);
            startLine = insertionPoint - 1;
        }
        int startLineOffset = this.lineStarts[startLine];
        int startInLine = matchStart - startLineOffset;
        // matchEnd is exclusive; a match ending exactly where the next line starts resolves to
        // that next line with endInLine 0.
        int matchEnd = matchStart + matchText.length();
        int endLine = Arrays.binarySearch(this.lineStarts, matchEnd);
        if (endLine < 0) {
            int insertionPoint = Math.abs(endLine + 1);
            endLine = insertionPoint - 1;
        }
        int endLineOffset = this.lineStarts[endLine];
        int endInLine = matchEnd - endLineOffset;
        // Context text runs from the start of the first matched line through the end of the last
        // matched line, separator included.
        String substring = this.pageText.substring(startLineOffset, endLineOffset + this.lineTextEnds[endLine]);
        PDFSearchElement searchElement = new PDFSearchElementPageText(matchText, substring, startInLine, SearchScope.PAGE_TEXT);
        ArrayList boundingRects = new ArrayList();
        ArrayList colors = new ArrayList();
        // A single-line match gets one rectangle; a multi-line match gets one per line, from
        // startInLine to the first line's end, whole middle lines, and from 0 to endInLine on the
        // last line. The colors list is filled by WordUtils alongside.
        if (startLine == endLine) {
            double baseline = (Double) this.baselineKeys.get(startLine);
            WordUtils line = (WordUtils) this.linesByBaseline.get(baseline);
            boundingRects.add(line.getBoundingRectForMatchString(startInLine, startInLine + matchText.length(), colors));
        } else {
            for (int lineIndex = startLine; lineIndex <= endLine; lineIndex++) {
                if (lineIndex == startLine) {
                    double baseline = (Double) this.baselineKeys.get(startLine);
                    WordUtils line = (WordUtils) this.linesByBaseline.get(baseline);
                    boundingRects.add(line.getBoundingRectForMatchString(startInLine, this.lineTextEnds[startLine], colors));
                } else if (lineIndex == endLine) {
                    double baseline = (Double) this.baselineKeys.get(endLine);
                    WordUtils line = (WordUtils) this.linesByBaseline.get(baseline);
                    boundingRects.add(line.getBoundingRectForMatchString(0, endInLine, colors));
                } else {
                    double baseline = (Double) this.baselineKeys.get(lineIndex);
                    WordUtils line = (WordUtils) this.linesByBaseline.get(baseline);
                    boundingRects.add(line.getBoundingRectForMatchString(0, this.lineTextEnds[lineIndex], colors));
                }
            }
        }
        // The element's page number comes from the first rectangle; with no rectangles it is left
        // unset.
        if (!boundingRects.isEmpty()) {
            searchElement.setStartPageNumOfMatchString(((BoundingRect) boundingRects.get(0)).getPageNum());
        }
        searchElement.boundingRects = boundingRects;
        searchElement.colors = colors;
        return searchElement;
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void clipPath() {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void clipPathUsingEvenOddRule() {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void clipPathUsingNonZeroWindingRule() {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void closeFillStrokePathUsingNonZeroWindingRule() {
    }

    /**
     * Graphics are not created here; startProcessing must run before any text can be measured.
     */
    SearchableTextRenderer(int pageIndex, PDF pdf, RenderErrorListener renderErrorListener, Object listenerData) throws PDFException, IOException {
        super(pageIndex, pdf);
        this.errorListener = renderErrorListener;
        this.errorListenerData = listenerData;
        this.parser = new ContentStreamRenderer(this, this.page);
        this.parser.skipInlineImageData = true;
        this.linesByBaseline = new TreeMap();
        this.baselineKeys = new ArrayList();
    }

    /**
     * Builds the bytes run for a form XObject: with a Matrix, two save operators, the matrix
     * operands and operator, the content, then two restores; without one, a single save, the
     * content and a restore. The BBox argument is not used.
     */
    protected byte[] getFormXObjectBytesForRendering(ByteBuffer byteBuffer, PDFObject matrixObject, PDFObject bboxObject) {
        String matrixText = "";
        byte[] matrixBytes = null;
        // Expects at least six numeric entries; entries 4 and 5 are replaced by PDFFloat objects
        // holding the same values before the list is turned into text.
        if (matrixObject != null && (matrixObject instanceof PDFArray)) {
            List list = ((PDFArray) matrixObject).getList();
            float translateX = ((PDFNumber) list.get(4)).getFloat();
            float translateY = ((PDFNumber) list.get(5)).getFloat();
            list.set(4, new PDFFloat(translateX));
            list.set(5, new PDFFloat(translateY));
            if (list.size() > 0) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    // Each entry's string form is concatenated, followed by a trailing string from
                    // decodeText, before trimming and converting to bytes.
                    matrixText = matrixText + it.next();
                }
                matrixText = matrixText + LoadDocumentCallable.decodeText("");
            }
            matrixBytes = matrixText.trim().getBytes();
        }
        // Copies limit() bytes starting at the buffer's current position, so the position must be
        // 0 for the copy to succeed.
        byte[] contentBytes = new byte[byteBuffer.limit()];
        byteBuffer.get(contentBytes, 0, byteBuffer.limit());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 113 and 81 are ASCII 'q' and 'Q', the PDF save and restore graphics state operators, and
        // 32 is a space separating tokens.
        byteArrayOutputStream.write(113);
        byteArrayOutputStream.write(32);
        if (matrixBytes != null) {
            byteArrayOutputStream.write(113);
            byteArrayOutputStream.write(32);
            byteArrayOutputStream.write(matrixBytes, 0, matrixBytes.length);
            byteArrayOutputStream.write(32);
            byteArrayOutputStream.write(32);
            byteArrayOutputStream.write(contentBytes, 0, contentBytes.length);
            byteArrayOutputStream.write(32);
            // The inner restore closes the matrix save, so that matrix never leaks past the form's
            // content.
            byteArrayOutputStream.write(81);
            byteArrayOutputStream.write(32);
        } else {
            byteArrayOutputStream.write(contentBytes, 0, contentBytes.length);
            byteArrayOutputStream.write(32);
        }
        // The final restore pairs with the first save written above in both branches.
        byteArrayOutputStream.write(81);
        byteArrayOutputStream.write(32);
        return byteArrayOutputStream.toByteArray();
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    protected void createImage(PDFStream stream, String resName, Map xObjMap) throws PDFException, IOException {
        // Only XObjects whose Subtype equals a fixed name, ignoring case, are run as forms; every
        // other XObject is skipped.
        if (((PDFName) stream.getDictionary().getMap().get(new PDFName("Subtype"))).getString().equalsIgnoreCase(PDFPatternGraphicsState.decodeString(""))) {
            drawFormXObject(stream, resName, xObjMap);
        }
    }

    /**
     * Measures text through FTRmMatrix, the text cursor matrix, rather than the current matrix.
     * For non-Type 3 fonts the advanced cursor is stored back into FTRmMatrix and the previous
     * matrix restored; the Type 3 path handles its own state saving inside renderType3Text.
     */
    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void showText(String text, String operator) throws PDFException, IOException {
        String rawText = text;
        if (operator.equals("")) {
            processTransformation_SingleQuote();
        }
        AffineTransform savedMatrix = (AffineTransform) this.matrix.clone();
        this.matrix = (AffineTransform) this.FTRmMatrix.clone();
        this.g.setTransform(this.matrix);
        // From here on the text is getActualtext's result; rawText keeps the original argument.
        text = getActualtext(rawText);
        if (this.pdfViewerFont.fontType == 3) {
            // Spacing is applied to Type 3 glyphs when Tc or Tw is non-zero, and also when the
            // operator takes the case excluded by the outer test; the nested assignment leaves the
            // flag false either way.
            boolean applySpacing = false;
            if (!operator.equals("") && this.TcCharSpace == 0.0f && this.wordSpace == 0.0f) {
                if (operator.equals("") || operator.equals("")) {
                    applySpacing = false;
                }
            } else {
                applySpacing = true;
            }
            renderType3Text(text, operator, applySpacing);
        } else {
            renderText(text, operator);
            // Keeping the advanced cursor means the next text-showing call continues where this
            // run ended.
            this.FTRmMatrix = (AffineTransform) this.matrix.clone();
            this.matrix = (AffineTransform) savedMatrix.clone();
            this.g.setTransform(this.matrix);
        }
    }

    /**
     * For each character it finds a width in thousandths of text space, turns it into an advance,
     * records the glyph box, and moves matrix and g by that advance. It then builds one
     * PDFPageTextElement from the union of the boxes, the per-character boxes, and snapshots of
     * the graphics and text state, and files it under its baseline in linesByBaseline.
     */
    protected void renderText(String text, String operator) throws PDFException, IOException {
        int charCode = 0;
        float tjAdjustment = 0.0f;
        float glyphWidth = 0.0f;
        // First character code covered by the width table; a code's width sits at index code -
        // firstChar.
        int firstChar = ((FontEncodingBase) this.pdfViewerFont).leading;
        float wordSpacing = this.wordSpace;
        float charSpacing = this.TcCharSpace;
        // A pending cursor shift moves past the previous run's textWidth, vertically for fontType
        // 5 and horizontally otherwise, and is cleared so it happens once.
        if (this.is_cm_after_BT && !operator.equals("")) {
            if (this.pdfViewerFont.fontType == 5) {
                AffineTransform translateInstance = AffineTransform.getTranslateInstance(0.0d, this.textWidth);
                this.matrix.concatenate(translateInstance);
                this.g.transform(translateInstance);
            } else {
                AffineTransform translateInstance2 = AffineTransform.getTranslateInstance(this.textWidth, 0.0d);
                this.matrix.concatenate(translateInstance2);
                this.g.transform(translateInstance2);
            }
            this.is_cm_after_BT = false;
        }
        this.textWidth = 0.0f;
        // charRects holds exactly one box per character in textBuffer; charRectsWithSpacing holds
        // boxes covering the full advance, spacing included.
        ArrayList charRects = new ArrayList();
        ArrayList charRectsWithSpacing = new ArrayList();
        StringBuffer textBuffer = new StringBuffer();
        double ascent = 0.0d;
        double descent = 0.0d;
        double height = 0.0d;
        // Font-unit metrics scale to text space: ascent 800 with 1000 units per em at size 12
        // gives 9.6.
        if (this.pdfViewerFont.isFontProcessorFont()) {
            FontFacade fontFacade = this.pdfViewerFont.getFontProcessorFont();
            ascent = Math.abs((float) fontFacade.getAscent() / fontFacade.getUnits_per_em()) * this.fontSize;
            descent = Math.abs((float) fontFacade.getDescent() / fontFacade.getUnits_per_em()) * this.fontSize;
            height = ascent + descent;
        } else {
            this.g.setFont(this.jFont);
            float size2D = this.jFont.getSize2D();
            // AWT metrics are read at a fixed size and scaled back: a max ascent of 40 at size
            // 50.589 for a 10-point font gives about 7.9.
            float metricsSize = 50.589f;
            Font deriveFont = this.jFont.deriveFont(metricsSize);
            FontMetrics fontMetrics = null;
            if (useSeparateMetricsGraphics) {
                if (this.bufferImage == null) {
                    this.bufferImage = new BufferedImage(10, 10, 1);
                    this.scratchGraphics = this.bufferImage.createGraphics();
                }
                fontMetrics = this.scratchGraphics.getFontMetrics(deriveFont);
            } else {
                fontMetrics = this.g.getFontMetrics(deriveFont);
            }
            ascent = (fontMetrics.getMaxAscent() / metricsSize) * size2D;
            descent = (fontMetrics.getMaxDescent() / metricsSize) * size2D;
            height = ascent + descent;
        }
        // TJWidthArray[0] is the adjustment before the first glyph, in thousandths of text space:
        // -250 at size 12 shifts the cursor by 3.0, with the sign of the size flipped for rotated
        // text.
        tjAdjustment = this.TJWidthArray[0];
        float initialOffset = 0.0f;
        if (this.isRotatedText) {
            initialOffset = (-tjAdjustment) / 1000.0f * (-this.fontSize);
        } else {
            initialOffset = (-tjAdjustment) / 1000.0f * this.fontSize;
        }
        // fontType 5 advances along y, as in vertical writing; all other types advance along x.
        if (this.pdfViewerFont.fontType == 5) {
            AffineTransform translateInstance3 = AffineTransform.getTranslateInstance(0.0d, initialOffset);
            this.matrix.concatenate(translateInstance3);
            this.g.transform(translateInstance3);
        } else {
            AffineTransform translateInstance4 = AffineTransform.getTranslateInstance(initialOffset, 0.0d);
            this.matrix.concatenate(translateInstance4);
            this.g.transform(translateInstance4);
        }
        // Empty text still applies the leading shift above but adds no element.
        if (text.equals("")) {
            return;
        }
        // Snapshot taken after the leading shift; it fixes the space width, baseline and graphics
        // state for the whole element.
        AffineTransform transform = this.g.getTransform();
        double spaceCharWidth = 0.0d;
        // fontType 4 reads the space width from the width table at the index held in fontWeight; a
        // stored Float.MIN_VALUE marks a missing width and falls back to missingWidth, and both
        // are scaled by size/1000.
        if (this.pdfViewerFont.fontType == 4) {
            boolean widthFound = false;
            if (this.pdfViewerFont.fontWeight != null) {
                int spaceIndex = this.pdfViewerFont.fontWeight.intValue();
                if (((FontEncodingBase) this.pdfViewerFont).fontMatrix != null && spaceIndex >= 0 && spaceIndex < ((FontEncodingBase) this.pdfViewerFont).fontMatrix.length) {
                    spaceCharWidth = ((FontEncodingBase) this.pdfViewerFont).fontMatrix[spaceIndex];
                    if (spaceCharWidth != 1.401298464324817E-45d) {
                        spaceCharWidth = (spaceCharWidth / 1000.0d) * this.fontSize;
                        widthFound = true;
                    } else {
                        spaceCharWidth = (((FontEncodingBase) this.pdfViewerFont).missingWidth / 1000) * this.fontSize;
                        widthFound = true;
                    }
                }
            }
            // Without a table width, the static spaceWidth is used unless the font-processor font
            // can supply a named glyph shape, whose right edge (x plus width) becomes the width;
            // any exception returns to spaceWidth.
            if (!widthFound) {
                spaceCharWidth = spaceWidth;
                if (this.pdfViewerFont.isFontProcessorFont()) {
                    try {
                        Shape shapeForGlyphName = this.pdfViewerFont.getFontProcessorFont().getShapeForGlyphName(this.fontSize, LoadDocumentCallable.decodeText(""), false);
                        spaceCharWidth = shapeForGlyphName.getBounds2D().getWidth() + shapeForGlyphName.getBounds2D().getX();
                    } catch (Exception ex) {
                        spaceCharWidth = spaceWidth;
                    }
                }
            }
        } else {
            // Other font types look up code 32 in the width table at 32 - firstChar; a code below
            // firstChar or an index past the table uses capHeight instead.
            int spaceCode = 32;
            int widthIndex = -1;
            if (spaceCode >= firstChar) {
                widthIndex = spaceCode - firstChar;
                if (((FontEncodingBase) this.pdfViewerFont).fontMatrix != null && widthIndex < ((FontEncodingBase) this.pdfViewerFont).fontMatrix.length) {
                    spaceCharWidth = ((FontEncodingBase) this.pdfViewerFont).fontMatrix[widthIndex];
                } else {
                    spaceCharWidth = ((FontEncodingBase) this.pdfViewerFont).capHeight;
                }
            } else {
                spaceCharWidth = ((FontEncodingBase) this.pdfViewerFont).capHeight;
            }
            // Positive widths are scaled by size/1000; zero or negative widths try the glyph shape
            // of the font-processor font.
            if (spaceCharWidth > 0.0d) {
                spaceCharWidth = (spaceCharWidth / 1000.0d) * this.fontSize;
            } else if (this.pdfViewerFont.isFontProcessorFont()) {
                try {
                    Shape shapeForGlyphName2 = this.pdfViewerFont.getFontProcessorFont().getShapeForGlyphName(this.fontSize, PDFPatternGraphicsState.decodeString(""), false);
                    spaceCharWidth = shapeForGlyphName2.getBounds2D().getWidth() + shapeForGlyphName2.getBounds2D().getX();
                } catch (Exception ex) {
                    spaceCharWidth = spaceWidth;
                }
            }
        }
        // Converted to device space so it can be compared with the device-space TJ gaps in
        // drawBaseLine; a transform scaling x by 2 turns 3.0 into 6.0.
        spaceCharWidth = transform.createTransformedShape(new Rectangle2D.Double(0.0d, 0.0d, spaceCharWidth, ascent)).getBounds2D().getWidth();
        for (int i = 0; i < text.length(); i++) {
            glyphWidth = 0.0f;
            tjAdjustment = 0.0f;
            String charText = String.valueOf(text.charAt(i));
            String codeText = String.valueOf(text.charAt(i));
            // Per-character adjustments are read only when the array holds more entries than the
            // text has characters; index i + 1 skips the leading adjustment at index 0.
            if (text.length() < this.TJWidthArray.length) {
                tjAdjustment = this.TJWidthArray[i + 1];
            }
            if (text.charAt(i) == '\uffff') {
                float advance;
                if (this.isRotatedText) {
                    advance = (glyphWidth - tjAdjustment) / 1000.0f * (-this.fontSize);
                } else {
                    advance = (glyphWidth - tjAdjustment) / 1000.0f * this.fontSize;
                }
                if (this.TzHorizontalScale != 0.0f) {
                    advance *= this.TzHorizontalScale;
                }
                Rectangle2D charRect = null;
                AffineTransform translate = null;
                AffineTransform current = null;
                if (this.pdfViewerFont.fontType == 5) {
                    translate = AffineTransform.getTranslateInstance(0.0d, advance);
                    this.matrix.concatenate(translate);
                    current = this.g.getTransform();
                    charRect = new Rectangle2D.Double(current.getTranslateX(), current.getTranslateY(), height, advance);
                } else {
                    translate = AffineTransform.getTranslateInstance(advance, 0.0d);
                    this.matrix.concatenate(translate);
                    current = this.g.getTransform();
                    charRect = new Rectangle2D.Double(current.getTranslateX(), current.getTranslateY(), advance, height);
                }
                charRects.add(charRect);
                charRectsWithSpacing.add(charRect);
                this.g.transform(translate);
                this.textWidth += advance;
                textBuffer.append(text.charAt(i));
            } else {
                charCode = codeText.charAt(0);
                // fontType 4 indexes the width table directly by character code, with the same
                // Float.MIN_VALUE marker falling back to missingWidth.
                if (this.pdfViewerFont.fontType == 4) {
                    int code = text.charAt(i);
                    if (((FontEncodingBase) this.pdfViewerFont).fontMatrix != null && code >= 0 && code < ((FontEncodingBase) this.pdfViewerFont).fontMatrix.length) {
                        glyphWidth = ((FontEncodingBase) this.pdfViewerFont).fontMatrix[code];
                        if (glyphWidth == Float.MIN_VALUE) {
                            glyphWidth = ((FontEncodingBase) this.pdfViewerFont).missingWidth;
                        }
                    } else {
                        glyphWidth = ((FontEncodingBase) this.pdfViewerFont).missingWidth;
                    }
                } else if (this.pdfViewerFont.fontType == 1 && !this.pdfViewerFont.isFontProcessorFont()
                        && !this.pdfViewerFont.baseFontName.equalsIgnoreCase(LoadDocumentCallable.decodeText(""))
                        && !this.pdfViewerFont.baseFontName.equalsIgnoreCase("Symbol") && ((FontEncodingBase) this.pdfViewerFont).leading == 32
                        && ((FontEncodingBase) this.pdfViewerFont).fontMatrix.length == 315) {
                    // For this narrow non-embedded Type 1 case the AWT font is asked first; -1
                    // means no width is known, and the table lookup below is used instead.
                    float widthForForNonEmbChar = ((AwtType1Font) this.pdfViewerFont).getWidthForForNonEmbChar(text.charAt(i));
                    if (widthForForNonEmbChar != -1.0f) {
                        glyphWidth = widthForForNonEmbChar;
                    } else {
                        if (charCode < 0) {
                            charCode = (129 - Math.abs(charCode)) + 127;
                        }
                        int widthIndex;
                        // Codes below firstChar use the mirrored index firstChar - code: with
                        // firstChar 32, code 65 maps to 33 and code 10 to 22.
                        if (charCode >= firstChar) {
                            widthIndex = charCode - firstChar;
                        } else {
                            widthIndex = firstChar - charCode;
                        }
                        if (((FontEncodingBase) this.pdfViewerFont).fontMatrix != null && widthIndex < ((FontEncodingBase) this.pdfViewerFont).fontMatrix.length) {
                            glyphWidth = ((FontEncodingBase) this.pdfViewerFont).fontMatrix[widthIndex];
                        } else {
                            glyphWidth = ((FontEncodingBase) this.pdfViewerFont).capHeight;
                        }
                    }
                } else {
                    if (charCode < 0) {
                        charCode = (129 - Math.abs(charCode)) + 127;
                    }
                    int widthIndex;
                    if (charCode >= firstChar) {
                        widthIndex = charCode - firstChar;
                    } else {
                        widthIndex = firstChar - charCode;
                    }
                    // An index beyond the table falls back to capHeight.
                    if (((FontEncodingBase) this.pdfViewerFont).fontMatrix != null && widthIndex < ((FontEncodingBase) this.pdfViewerFont).fontMatrix.length) {
                        glyphWidth = ((FontEncodingBase) this.pdfViewerFont).fontMatrix[widthIndex];
                    } else {
                        glyphWidth = ((FontEncodingBase) this.pdfViewerFont).capHeight;
                    }
                }
                // Advance in text space: width 500 with no adjustment at size 12 plus Tc 0.5 gives
                // 6.5. Word spacing is added only for characters equal to the decodeString result,
                // and Tz of 0 means no horizontal scaling rather than zero.
                float advanceValue;
                if (this.isRotatedText) {
                    advanceValue = (glyphWidth - tjAdjustment) / 1000.0f * (-this.fontSize) + charSpacing;
                } else {
                    advanceValue = (glyphWidth - tjAdjustment) / 1000.0f * this.fontSize + charSpacing;
                }
                if (charText.equals(PDFPatternGraphicsState.decodeString(""))) {
                    advanceValue += wordSpacing;
                }
                if (this.TzHorizontalScale != 0.0f) {
                    advanceValue *= this.TzHorizontalScale;
                }
                // The TJ gap in text space: an adjustment of -300 at size 10 gives 3.0, so the
                // glyph box gets advanceValue - 3.0 and the gap is offered separately as a
                // possible space.
                float adjustmentSpace = 0.0f;
                if (tjAdjustment != 0.0f) {
                    adjustmentSpace = (-tjAdjustment) / 1000.0f * (this.isRotatedText ? -this.fontSize : this.fontSize);
                }
                // The AWT font is preferred; with neither font set, the cursor still advances but
                // no text or box is recorded for this character.
                if (this.jFont != null) {
                    drawBaseLine(charText, advanceValue - adjustmentSpace, this.pdfBrush, textBuffer, charRects, ascent, descent, height, adjustmentSpace, spaceCharWidth);
                } else if (this.fontProcessorFont != null) {
                    drawBaseLineUsingFontProcessorFont(charText, advanceValue - adjustmentSpace, this.pdfBrush, textBuffer, charRects, ascent, descent, height, glyphWidth, adjustmentSpace, spaceCharWidth);
                }
                // The spacing box is taken from g before it moves: the full advance by the font
                // size, scaled by the y scale when positive, mapped to device space.
                if (this.pdfViewerFont.fontType == 5) {
                    AffineTransform translateInstance5 = AffineTransform.getTranslateInstance(0.0d, advanceValue);
                    this.matrix.concatenate(translateInstance5);
                    AffineTransform transform2 = this.g.getTransform();
                    double abs = Math.abs(this.fontSize);
                    if (transform2.getScaleY() > 0.0d) {
                        abs = Math.abs(this.fontSize * transform2.getScaleY());
                    }
                    Rectangle2D bounds2D = transform2.createTransformedShape(new Rectangle2D.Double(0.0d, 0.0d, abs, advanceValue)).getBounds2D();
                    charRectsWithSpacing.add(bounds2D);
                    this.g.transform(translateInstance5);
                } else {
                    AffineTransform translateInstance6 = AffineTransform.getTranslateInstance(advanceValue, 0.0d);
                    this.matrix.concatenate(translateInstance6);
                    AffineTransform transform3 = this.g.getTransform();
                    double abs2 = Math.abs(this.fontSize);
                    if (transform3.getScaleY() > 0.0d) {
                        abs2 = Math.abs(this.fontSize * transform3.getScaleY());
                    }
                    Rectangle2D bounds2D2 = transform3.createTransformedShape(new Rectangle2D.Double(0.0d, 0.0d, advanceValue, abs2)).getBounds2D();
                    charRectsWithSpacing.add(bounds2D2);
                    this.g.transform(translateInstance6);
                }
                this.textWidth += advanceValue;
            }
        }
        // Bounds of the whole element are the union of the per-character boxes; with no boxes the
        // path is empty and its bounds are zero-sized.
        Rectangle2D bounds = null;
        GeneralPath generalPath = new GeneralPath();
        for (int i = 0; i < charRects.size(); i++) {
            generalPath.append((Rectangle2D) charRects.get(i), true);
        }
        if (generalPath.getCurrentPoint() != null) {
            generalPath.closePath();
        }
        bounds = generalPath.getBounds2D();
        // Baseline key is the top y of the unit square's device bounds under the snapshot
        // transform; for an unrotated transform translating y to 700.456 the key becomes 700.45.
        Rectangle2D unitRect = new Rectangle2D.Double(0.0d, 0.0d, 1.0d, 1.0d);
        unitRect = transform.createTransformedShape(unitRect).getBounds2D();
        double baselineY = unitRect.getY();
        PDFGraphicsState pDFGraphicsState = new PDFGraphicsState(transform, this.pdfBrush.fillColor, this.pdfPen.strokeColor, this.pdfPen.width, this.pdfPen.miterLimit, this.pdfPen.capStyle, this.pdfPen.joinStyle, this.flatness, this.pdfPen.dashPhase, this.pdfPen.dashArray);
        PDFTextFontInfo pDFTextFontInfo = new PDFTextFontInfo(this.pdfViewerFont.descent, ((FontEncodingBase) this.pdfViewerFont).baseFontName, this.pdfViewerFont.fontResourceName, this.fontSize, this.pdfViewerFont.flags, this.pdfViewerFont.spacing, this.pdfViewerFont.ascent, this.pdfViewerFont.fontFlags, ((FontEncodingBase) this.pdfViewerFont).pendingFlag, ((FontEncodingBase) this.pdfViewerFont).symbolicFlag, this.pdfViewerFont.unicodeMapEnabled);
        PDFTextState pDFTextState = new PDFTextState(this.TcCharSpace, this.wordSpace, this.TzHorizontalScale, this.textLead, this.textRise, this.textRenderMode);
        pDFTextState.setFontInfo(pDFTextFontInfo);
        // Rotation, or any shear in the snapshot transform, marks the element as not axis-aligned.
        boolean rotatedOrSheared = this.isRotatedText || transform.getShearX() != 0.0d || transform.getShearY() != 0.0d;
        PDFPageTextElement pDFPageTextElement = new PDFPageTextElement(this.pageNum, textBuffer.toString(), bounds, charRects, pDFTextState, rotatedOrSheared);
        pDFPageTextElement.setCharBoundingRectsWithCharSpaceList(charRectsWithSpacing);
        pDFPageTextElement.setGraphicsState(pDFGraphicsState);
        pDFPageTextElement.setTextBaselinePosition(roundToHundredths(baselineY));
        pDFPageTextElement.setSpaceCharWidth(spaceCharWidth);
        addTextElement(pDFPageTextElement);
    }

    /**
     * Truncates, rather than rounds, through the decimal string: 12.3456 becomes 12.34, -3.149
     * becomes -3.14, and 12.3 is returned unchanged because fewer than two digits follow the point
     * (46 is '.').
     */
    private double roundToHundredths(double value) {
        String valueOf = String.valueOf(value);
        int indexOf = valueOf.indexOf(46);
        if (indexOf == -1) {
            return value;
        }
        if (indexOf + 2 < valueOf.length()) {
            return Double.parseDouble(valueOf.substring(0, indexOf + 3));
        }
        return value;
    }

    /**
     * Type 3 glyph widths live in glyph space, so the matrix is built as an optional 180-degree
     * flip, the font matrix, a font-size scale, and the leading TJ shift, with the font's
     * resources pushed in between. Glyph boxes are collected in that space and mapped to device
     * space with the transform captured before the first advance. State saved on entry is restored
     * in reverse order before the element is built.
     */
    protected void renderType3Text(String text, String operator, boolean applySpacing) throws PDFException, IOException {
        if (text.equals("")) {
            return;
        }
        float tjAdjustment = 0.0f;
        float glyphWidth = 0.0f;
        float advance = 0.0f;
        int firstChar = ((FontEncodingBase) this.pdfViewerFont).leading;
        PDFSimpleFont type3Font = (PDFSimpleFont) this.pdfViewerFont;
        double[] fontMatrix = type3Font.getFontMatrix();
        float wordSpacing;
        float charSpacing;
        if (applySpacing) {
            wordSpacing = this.wordSpace;
            charSpacing = this.TcCharSpace;
        } else {
            wordSpacing = 0.0f;
            charSpacing = 0.0f;
        }
        this.textWidth = 0.0f;
        // Height comes from the font's ascent and descent; if both are zero, the first glyph with
        // a bounding box supplies them (entry 3 as top, entry 1 as bottom).
        double ascent = Math.abs(type3Font.ascent);
        double descent = Math.abs(type3Font.descent);
        double height = ascent + descent;
        storeVariablesBeforeType3Operations();
        saveGraphicsState();
        if (this.isRotatedText) {
            updateCM(-1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f);
        }
        updateCM((float) fontMatrix[0], (float) fontMatrix[1], (float) fontMatrix[2], (float) fontMatrix[3], (float) fontMatrix[4], (float) fontMatrix[5]);
        double[] sizeMatrix = {this.fontSize, 0.0d, 0.0d, this.fontSize, 0.0d, 0.0d};
        if (type3Font.getFontDict() != null) {
            pushToMiscResourceStack(type3Font.getFontDict());
        }
        updateCM((float) sizeMatrix[0], (float) sizeMatrix[1], (float) sizeMatrix[2], (float) sizeMatrix[3], (float) sizeMatrix[4], (float) sizeMatrix[5]);
        // The leading adjustment is divided by getFontSize2 rather than 1000, because the matrix
        // already carries font size and font matrix.
        tjAdjustment = this.TJWidthArray[0];
        float initialOffset = 0.0f;
        if (this.isRotatedText) {
            initialOffset = (-tjAdjustment) / type3Font.getFontSize2() * -1.0f;
        } else {
            initialOffset = (-tjAdjustment) / type3Font.getFontSize2() * 1.0f;
        }
        if (this.pdfViewerFont.fontType == 5) {
            updateCM(1.0f, 0.0f, 0.0f, 1.0f, 0.0f, initialOffset);
        } else {
            updateCM(1.0f, 0.0f, 0.0f, 1.0f, initialOffset, 0.0f);
        }
        this.g.setTransform(this.matrix);
        AffineTransform transform = this.g.getTransform();
        // Angle of the transform's y axis; a positive angle anchors glyph boxes at -descent
        // instead of -ascent.
        double degrees = Math.toDegrees(Math.atan2(transform.getShearY(), transform.getScaleY()));
        ArrayList charRects = new ArrayList();
        // The element carries this Unicode mapping of the codes rather than the raw text.
        String unicode = type3Font.toUnicode(text);
        for (int i = 0; i < text.length(); i++) {
            tjAdjustment = 0.0f;
            int charCode = text.charAt(i);
            setCurrentType3CharCode(charCode);
            if (ascent == 0.0d && descent == 0.0d) {
                float[] glyphBBox = type3Font.getGlyphBBox(charCode);
                if (glyphBBox != null) {
                    ascent = Math.abs(glyphBBox[3]);
                    descent = Math.abs(glyphBBox[1]);
                    height = ascent + descent;
                }
            }
            // Per-glyph TJ adjustments apply only when spacing is enabled and the array has an
            // entry for each character.
            if (applySpacing && text.length() < this.TJWidthArray.length) {
                tjAdjustment = this.TJWidthArray[i + 1];
            } else {
                tjAdjustment = 0.0f;
            }
            int widthIndex;
            if (charCode >= firstChar) {
                widthIndex = charCode - firstChar;
            } else {
                widthIndex = firstChar - charCode;
            }
            if (((FontEncodingBase) this.pdfViewerFont).fontMatrix != null && widthIndex < ((FontEncodingBase) this.pdfViewerFont).fontMatrix.length) {
                glyphWidth = ((FontEncodingBase) this.pdfViewerFont).fontMatrix[widthIndex];
            } else {
                glyphWidth = ((FontEncodingBase) this.pdfViewerFont).capHeight;
            }
            if (this.isRotatedText) {
                // Advance in glyph units: width 0.6, no adjustment, Tc 0.2 and getFontSize2 of
                // 1000 give 0.6 + 0.2 = 0.8, negated for rotated text.
                advance = (glyphWidth - tjAdjustment / type3Font.getFontSize2()) * -1.0f + charSpacing * 1000.0f / type3Font.getFontSize2();
            } else {
                advance = (glyphWidth - tjAdjustment / type3Font.getFontSize2()) * 1.0f + charSpacing * 1000.0f / type3Font.getFontSize2();
            }
            if (text.charAt(i) == ' ') {
                advance += wordSpacing * 1000.0f / type3Font.getFontSize2();
            }
            // Unlike renderText, Tz is applied unconditionally here, so a Tz of 0 yields zero
            // advances.
            advance *= this.TzHorizontalScale;
            this.textWidth += advance;
            // updateCM moves the matrix and g.transform moves g by the same advance, keeping both
            // cursors in step.
            updateCM(1.0f, 0.0f, 0.0f, 1.0f, advance, 0.0f);
            AffineTransform translate = AffineTransform.getTranslateInstance(advance, 0.0d);
            Rectangle2D charRect = null;
            // Boxes are laid out in the local space of the captured transform starting at
            // textWidth - advance; rotated text starts one further advance to the left.
            if (this.isRotatedText) {
                charRect = new Rectangle2D.Double(this.textWidth - advance - advance, 0.0d - descent, advance, height);
            } else if (degrees > 0.0d) {
                charRect = new Rectangle2D.Double(this.textWidth - advance, 0.0d - descent, advance, height);
            } else {
                charRect = new Rectangle2D.Double(this.textWidth - advance, 0.0d - ascent, advance, height);
            }
            charRects.add(charRect);
            this.g.transform(translate);
        }
        // The accumulated width is handed on before the graphics state and saved variables are
        // restored, then the font resources are popped only if they were pushed.
        storeTextWidthAfterType3Text(this.textWidth, type3Font.getFontMatrix()[0]);
        restoreGraphicsState();
        if (type3Font.getFontDict() != null) {
            popFromMiscResourceStack();
        }
        restoreVariablesAfterType3Operations();
        this.isTd_used = true;
        Rectangle2D bounds2D = null;
        // The element box spans the whole run, anchored the same way as the glyph boxes so the two
        // agree.
        if (this.isRotatedText) {
            bounds2D = new Rectangle2D.Double(0.0f - this.textWidth, 0.0d - descent, this.textWidth, height);
        } else if (degrees > 0.0d) {
            bounds2D = new Rectangle2D.Double(0.0d, 0.0d - descent, this.textWidth, height);
        } else {
            bounds2D = new Rectangle2D.Double(0.0d, 0.0d - ascent, this.textWidth, height);
        }
        bounds2D = transform.createTransformedShape(bounds2D).getBounds2D();
        Rectangle2D unitRect = new Rectangle2D.Double(0.0d, 0.0d, 1.0d, 1.0d);
        unitRect = transform.createTransformedShape(unitRect).getBounds2D();
        double baselineY = unitRect.getY();
        ArrayList transformedRects = new ArrayList();
        // Replaces every local glyph box with its device-space bounds so charRects matches
        // renderText's output.
        for (int i = 0; i < charRects.size(); i++) {
            transformedRects.add(transform.createTransformedShape((Rectangle2D) charRects.get(i)).getBounds2D());
        }
        charRects.clear();
        charRects.addAll(transformedRects);
        transformedRects.clear();
        transformedRects = null;
        // Type 3 elements always report a fixed space width of 1.0 and set no spacing boxes.
        double spaceCharWidth = 1.0d;
        PDFGraphicsState pDFGraphicsState = new PDFGraphicsState(transform, this.pdfBrush.fillColor, this.pdfPen.strokeColor, this.pdfPen.width, this.pdfPen.miterLimit, this.pdfPen.capStyle, this.pdfPen.joinStyle, this.flatness, this.pdfPen.dashPhase, this.pdfPen.dashArray);
        PDFTextFontInfo pDFTextFontInfo = new PDFTextFontInfo(this.pdfViewerFont.descent, ((FontEncodingBase) this.pdfViewerFont).baseFontName, this.pdfViewerFont.fontResourceName, this.fontSize, this.pdfViewerFont.flags, this.pdfViewerFont.spacing, this.pdfViewerFont.ascent, this.pdfViewerFont.fontFlags, ((FontEncodingBase) this.pdfViewerFont).pendingFlag, ((FontEncodingBase) this.pdfViewerFont).symbolicFlag, this.pdfViewerFont.unicodeMapEnabled);
        PDFTextState pDFTextState = new PDFTextState(this.TcCharSpace, this.wordSpace, this.TzHorizontalScale, this.textLead, this.textRise, this.textRenderMode);
        pDFTextState.setFontInfo(pDFTextFontInfo);
        boolean rotatedOrSheared = this.isRotatedText || transform.getShearX() != 0.0d || transform.getShearY() != 0.0d;
        PDFPageTextElement pDFPageTextElement = new PDFPageTextElement(this.pageNum, unicode, bounds2D, charRects, pDFTextState, rotatedOrSheared);
        pDFPageTextElement.setGraphicsState(pDFGraphicsState);
        pDFPageTextElement.setTextBaselinePosition(roundToHundredths(baselineY));
        pDFPageTextElement.setSpaceCharWidth(spaceCharWidth);
        addTextElement(pDFPageTextElement);
    }

    /**
     * Moves to the next text line: starts from the last Td matrix if one exists, translates by
     * textLead along y (a textLead of -14 lowers the line by 14 text units), and stores the result
     * both as the new Td matrix and as the text cursor.
     */
    protected void processTransformation_SingleQuote() {
        AffineTransform translateInstance = AffineTransform.getTranslateInstance(0.0f, this.textLead);
        if (this.lastTd_GState != null) {
            this.matrix = (AffineTransform) this.lastTd_GState.clone();
        }
        this.matrix.concatenate(translateInstance);
        this.lastTd_GState = (AffineTransform) this.matrix.clone();
        this.FTRmMatrix = (AffineTransform) this.matrix.clone();
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void closePath() {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void curveTo_v(float x2, float y2, float x3, float y3) {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void curveTo_y(float x1, float y1, float x3, float y3) {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void fillPath() {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void fillPathUsingEvenOddRule() {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void fillStrokePathUsingNonZeroWindingRule() {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void setGraphicsPattern(PDFDict resources, byte[] patternStream, PDFTilingPattern patternCell) throws IOException, PDFException {
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void strokePath(String operator) {
    }

    /**
     * Same measurement as the static block at a chosen point size and family, returning the space
     * width in whole pixels.
     */
    static int measureSpaceWidth(int size) {
        Font font = new Font(LoadDocumentCallable.decodeText(""), 0, size);
        BufferedImage bufferedImage = new BufferedImage(10, 10, 1);
        Graphics2D createGraphics = bufferedImage.createGraphics();
        createGraphics.setFont(font);
        int charWidth = createGraphics.getFontMetrics().charWidth(' ');
        createGraphics.dispose();
        return charWidth;
    }

    /**
     * AWT-font counterpart of drawBaseLineUsingFontProcessorFont: same box, empty-box and
     * synthetic-space rules. For font families starting with a fixed prefix, the recorded text is
     * remapped, so textBuffer may differ from the encoded text while keeping its length.
     */
    protected void drawBaseLine(String text, float advance, PDFBrush brush, StringBuffer textBuffer, ArrayList charRects, double ascent, double descent, double height, float extraSpace, double spaceCharWidth) throws PDFException {
        Rectangle2D rectangle2D;
        AffineTransform savedMatrix = null;
        if (this.isRotatedText) {
            savedMatrix = (AffineTransform) this.matrix.clone();
            this.matrix.scale(-1.0d, -1.0d);
            this.g.setTransform(this.matrix);
        }
        float riseOffset = 0.0f + this.textRise;
        if (this.dashPattern != null) {
            setDashPattern(this.dashPattern, this.dashPhase);
        }
        String encodedTextForNonEmbFont = "";
        encodedTextForNonEmbFont = this.pdfViewerFont.getEncodedTextForNonEmbFont(text);
        String displayText = new String(encodedTextForNonEmbFont);
        if (this.pdfViewerFont.javaFontFamilyName.startsWith(PDFPatternGraphicsState.decodeString(""))) {
            // Shift each character into the U+F0xx range
            StringBuffer shiftedText = new StringBuffer();
            for (int i = 0; i < displayText.length(); i++) {
                char charAt = displayText.charAt(i);
                // Characters above 0xFF are first replaced with 0x97, so the OR below keeps the
                // result in range; 'A' (0x41) becomes 0xF041.
                if (charAt > '\u00ff') {
                    charAt = '\u0097';
                }
                char shifted = (char) (charAt | 0xf000);
                shiftedText.append(shifted);
            }
            displayText = shiftedText.toString();
        }
        textBuffer.append(displayText);
        double width = advance;
        AffineTransform transform = this.g.getTransform();
        if (this.isRotatedText) {
            double scaleX = transform.getScaleX();
            double scaleY = transform.getScaleY();
            if (scaleX < 0.0d && scaleY < 0.0d) {
                this.textWidth = Math.abs(this.textWidth);
                rectangle2D = new Rectangle2D.Double(0.0d, (0.0f - this.textRise) - ascent, width, height);
            } else {
                this.textWidth = Math.abs(this.textWidth);
                rectangle2D = new Rectangle2D.Double(0.0d - width, (0.0f - this.textRise) - ascent, width, height);
            }
        } else {
            rectangle2D = new Rectangle2D.Double(0.0d, (0.0f - this.textRise) - ascent, width, height);
        }
        Rectangle2D bounds2D = transform.createTransformedShape(rectangle2D).getBounds2D();
        charRects.add(bounds2D);
        // Counted on the encoded text, whose length equals that of the appended display text, so
        // box and character counts stay equal.
        if (encodedTextForNonEmbFont.length() > 1) {
            Rectangle2D.Double emptyRect = new Rectangle2D.Double(bounds2D.getX() + bounds2D.getWidth(), bounds2D.getY(), 0.0d, 0.0d);
            for (int i = 0; i < encodedTextForNonEmbFont.length() - 1; i++) {
                charRects.add(emptyRect);
            }
        }
        if (extraSpace != 0.0f) {
            float spaceWidthValue = (float) transform.createTransformedShape(new Rectangle2D.Double(0.0d, 0.0d, extraSpace, 0.0d)).getBounds2D().getWidth();
            // Only a gap wider than the device-space space width becomes a space in the text.
            if (spaceWidthValue > spaceCharWidth) {
                textBuffer.append(' ');
                charRects.add(new Rectangle2D.Double(bounds2D.getX() + bounds2D.getWidth(), bounds2D.getY(), spaceWidthValue, 0.0d));
            }
        }
        if (this.isRotatedText) {
            this.matrix = (AffineTransform) savedMatrix.clone();
            this.g.setTransform(this.matrix);
        }
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void startProcessing() {
        // Must run once before endOfPage or search; the parser's text callbacks fill
        // linesByBaseline while it runs.
        initGraphicsDefaults();
        this.scratchImage = new BufferedImage(10, 10, 1);
        this.g = this.scratchImage.createGraphics();
        this.parser.renderContentStream();
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void endOfPage() {
        // Rebuilt from scratch on each call, with one offset entry per line.
        this.pageText = new StringBuffer();
        this.lowerCasePageText = new StringBuffer();
        this.lineStarts = new int[this.linesByBaseline.size()];
        this.lineTextEnds = new int[this.linesByBaseline.size()];
        if (!this.linesByBaseline.isEmpty()) {
            Iterator it = this.linesByBaseline.values().iterator();
            int lineIndex = 0;
            int lineLength = 0;
            WordUtils line = null;
            while (it.hasNext()) {
                line = (WordUtils) it.next();
                // Lines are visited in ascending baseline-key order; each line's text is extracted
                // before its start offset is recorded.
                line.extractText();
                String lineText = line.text;
                lineLength = lineText.length();
                this.lineStarts[lineIndex] = this.pageText.length();
                // Lines already ending in a given string are appended as is; any other line gets a
                // separator appended and counted as one extra character. With one-character
                // separators, lines "Hello" and "World" give lineStarts {0, 6} and lineTextEnds
                // {6, 6}.
                if (lineText.endsWith(LoadDocumentCallable.decodeText(""))) {
                    this.pageText.append(lineText);
                    this.lowerCasePageText.append(lineText.toLowerCase());
                } else {
                    this.pageText.append(lineText + PDFPatternGraphicsState.decodeString(""));
                    this.lowerCasePageText.append(lineText.toLowerCase() + LoadDocumentCallable.decodeText(""));
                    lineLength++;
                }
                this.lineTextEnds[lineIndex] = lineLength;
                lineIndex++;
            }
        }
        // Appends the keys in the same order as lineStarts, so the two share indexes.
        Iterator keyIterator = this.linesByBaseline.keySet().iterator();
        while (keyIterator.hasNext()) {
            Object next = keyIterator.next();
            this.baselineKeys.add(next);
        }
    }

    private void addTextElement(PDFPageTextElement textElement) {
        // Elements whose truncated baselines are equal share a line: 700.456 and 700.459 both key
        // to 700.45, while 700.46 starts a new line.
        double textBaselinePosition = textElement.getTextBaselinePosition();
        Double baselineKey = new Double(textBaselinePosition);
        Object existing = this.linesByBaseline.get(baselineKey);
        if (existing == null) {
            WordUtils line = new WordUtils(this.pageNum, textBaselinePosition);
            line.addElement(textElement);
            this.linesByBaseline.put(baselineKey, line);
            return;
        }
        ((WordUtils) existing).addElement(textElement);
    }

    /**
     * Option bit 1 turns on case matching and bit 2 whole-word matching; needs endOfPage to have
     * built pageText. A page with no lines returns an empty list.
     */
    List findMatches(String searchText, int pageNumber, PDFSearchMode searchMode, int options) throws PDFException, IOException {
        boolean matchCase = (options & 1) != 0;
        boolean wholeWord = (options & 2) != 0;
        ArrayList results = new ArrayList();
        PDFSearchElement searchElement = null;
        if (this.linesByBaseline.isEmpty()) {
            return results;
        }
        switch (searchMode) {
            case REGEX: {
                String regex = searchText;
                int position = 0;
                int flags = 0;
                // Flag value 2 is Pattern.CASE_INSENSITIVE.
                if (!matchCase) {
                    flags = 2;
                }
                Pattern pattern = Pattern.compile(regex, flags);
                Matcher matcher = pattern.matcher(this.pageText);
                // Each find starts at the end of the previous match, so matches never overlap; an
                // empty match produces no result.
                do {
                    if (!matcher.find(position)) {
                        break;
                    }
                    searchElement = null;
                    String group = matcher.group();
                    position = matcher.start();
                    if (!group.equals("")) {
                        // A whole word needs a delimiter, or the start of the text, before the
                        // match and a delimiter, or the end of the text, after it.
                        if (wholeWord) {
                            boolean isWholeWord = false;
                            int matchEnd = position + group.length();
                            if (position == 0 || WordUtils.isValidWholeWordDelimiter(this.pageText.charAt(position - 1))) {
                                if (matchEnd >= this.pageText.length()) {
                                    isWholeWord = true;
                                } else if (WordUtils.isValidWholeWordDelimiter(this.pageText.charAt(matchEnd))) {
                                    isWholeWord = true;
                                }
                            }
                            if (isWholeWord) {
                                searchElement = createSearchElement(position, group);
                            }
                        } else {
                            searchElement = createSearchElement(position, group);
                        }
                        if (searchElement != null) {
                            results.add(searchElement);
                        }
                    }
                    // An empty match must still move the search forward
                    position += group.isEmpty() ? 1 : group.length();
                } while (position < this.pageText.length());
                break;
            }
            // Plain substring search on the lower-cased copy when case is ignored; the matched
            // text is then taken from pageText so it keeps its original case.
            default: {
                String needle = searchText;
                StringBuffer haystack = this.pageText;
                if (!matchCase) {
                    haystack = this.lowerCasePageText;
                    needle = needle.toLowerCase();
                }
                // an empty search text has no occurrence to find
                for (int index = needle.isEmpty() ? -1 : haystack.indexOf(needle); index != -1; index = haystack.indexOf(needle, index + searchText.length())) {
                    // The next search starts after the whole match, so "aa" in "aaaa" is found at
                    // 0 and 2 but not at 1.
                    searchElement = null;
                    String substring = this.pageText.substring(index, index + searchText.length());
                    if (wholeWord) {
                        boolean isWholeWord = false;
                        int matchEnd = index + substring.length();
                        if (index == 0 || WordUtils.isValidWholeWordDelimiter(this.pageText.charAt(index - 1))) {
                            if (matchEnd >= this.pageText.length()) {
                                isWholeWord = true;
                            } else if (WordUtils.isValidWholeWordDelimiter(this.pageText.charAt(matchEnd))) {
                                isWholeWord = true;
                            }
                        }
                        if (isWholeWord) {
                            searchElement = createSearchElement(index, substring);
                        }
                    } else {
                        searchElement = createSearchElement(index, substring);
                    }
                    if (searchElement != null) {
                        results.add(searchElement);
                    }
                }
                break;
            }
        }
        return results;
    }

    List search(String searchText, int pageNumber, PDFSearchMode searchMode, int options) throws PDFException, IOException {
        // Same results as findMatches, with the same arguments.
        return findMatches(searchText, pageNumber, searchMode, options);
    }

    @Override // com.brinemex.documents.pdf.PageContentRenderer
    public void dispose() {
        // g and scratchImage are released unconditionally, so startProcessing must have run; the
        // metrics image and its graphics are released only if they were created.
        this.g.dispose();
        this.scratchImage.flush();
        this.g = null;
        this.scratchImage = null;
        if (this.scratchGraphics != null) {
            this.scratchGraphics.dispose();
            this.scratchGraphics = null;
        }
        if (this.bufferImage != null) {
            this.bufferImage.flush();
            this.bufferImage = null;
        }
    }
}

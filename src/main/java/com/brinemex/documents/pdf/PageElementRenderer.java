/*
 * Walks a PDF page's content stream with a ContentStreamProcessor2 and turns its drawing operators
 * into page element objects (text runs, paths, images and form groups) instead of pixels. The
 * constructor splits a bit mask into one switch per element kind. Most operator overrides return
 * early when their kind is off; otherwise they let the superclass update the graphics state and
 * then build an element that carries its device-space bounds and a snapshot of pen and brush.
 * Every element goes through addElement, which routes it to a caller-supplied list, to the
 * innermost form group, or to a listener that can stop parsing. A tiny scratch Graphics2D holds
 * the working transform and font, so startProcessing must run before any callback and dispose
 * afterwards.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.LoadDocumentCallable;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.pdf.graphics.PDFBrush;

import java.awt.Color;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

/**
 * Subclasses ContentStreamRenderer so the inherited state handling (matrix, fonts, pens, current
 * path) still runs, but only for the element kinds that were requested; the results become element
 * objects rather than drawing.
 */
class PageElementRenderer extends ContentStreamRenderer {

    /**
     * Counts the text elements built by renderText; every flushInterval-th one passes its string
     * through renderTextBuffer before the element is created. Type 3 runs do not increment it.
     */
    int textOpCount = 0;
    /**
     * Receives elements when the list constructor is used. drawFormXObject swaps in a fresh
     * ArrayList while a form is processed and restores the outer list afterwards, so it is
     * non-null inside a form even with the listener constructor.
     */
    private List elements;
    /**
     * Raw mask from the caller: bit 1 text, 2 images, 4 paths, 8 inline images, 0x10 form
     * XObjects. The collect flags below are derived from it once, in the constructor;
     * drawFormXObject stores 31 here during a form and then puts the old value back.
     */
    private int elementTypes;
    private boolean collectText;
    private boolean collectInlineImages;
    private boolean collectPaths;
    private boolean collectImages;
    private boolean collectFormXObjects;
    /**
     * Holds the outer element lists of enclosing forms. While it is non-empty, addElement writes
     * straight into elements instead of using the caller's list or the listener.
     */
    private Stack groupStack;

    /**
     * Receives each element as it is built when no list was supplied; set only by the listener
     * constructor.
     */
    private PageElementListener elementsHandler;
    /**
     * Passed back unchanged as the first argument of errorHandler.onRenderError.
     */
    Object renderErrorSender;
    /**
     * Error sink for sendRenderError; when it is null, errors are dropped.
     */
    PageContext errorHandler;
    /**
     * One-element array handed to the listener on every element; if the listener writes false into
     * it, addElement stops the parser. It stays null with the list constructor.
     */
    boolean[] continueFlags;

    /**
     * A 10x10 image used only to obtain a Graphics2D; nothing is read back from its pixels. It is
     * created in startProcessing and released in dispose.
     */
    private BufferedImage scratchImage;
    /**
     * Carries the current transform and Java font while text boxes are measured and while element
     * transforms are read. Methods set it from matrix or cm_matrix before reading it back.
     */
    private Graphics2D graphics;

    /**
     * Parses the page's own content stream and calls back into this renderer; computePageBox stops
     * it.
     */
    ContentStreamProcessor2 parser;

    /**
     * Source of replacement characters for randomVowel.
     */
    private Random random = new Random();

    // Number of text operations between two calls of renderTextBuffer.
    private static final int flushInterval = 5;

    /**
     * Set once by the static block below, in device pixels of an 8-point font; renderText falls
     * back to it when a font yields no space width.
     */
    static int spaceWidth = 0;//Initial space width in unscaled terms

    static {
        // Measures a space in an 8-point plain font whose family name comes from
        // PageLayout.decodeString, using a throwaway 10x10 image; the graphics object is disposed
        // straight after.
        Font font = new Font(PageLayout.decodeString(""), Font.PLAIN, 8);
        int dimlen = 10;
        BufferedImage scratchImage = new BufferedImage(dimlen, dimlen, BufferedImage.TYPE_INT_RGB);
        Graphics2D graph = scratchImage.createGraphics();
        graph.setFont(font);
        FontMetrics FM = graph.getFontMetrics();
        spaceWidth = FM.charWidth(' ');
        graph.dispose();
    }

    /**
     * Evaluated once at class load: true when the lowercased system property named here contains
     * the text returned by decodeText. When true, renderText measures fonts on a separate, lazily
     * created Graphics2D instead of the scratch one.
     */
    private static final boolean useSecondaryMetrics = System.getProperty(PageLayout.decodeString(""))
            .toLowerCase().indexOf(LoadDocumentCallable.decodeText("")) != -1;

    /**
     * List form: elements are appended to the given list in content order. elementsHandler and
     * continueFlags stay null, so the parser can only be stopped from outside.
     */
    public PageElementRenderer(int pageNo,
                               PDF document,
                               PageContext errorHandler,
                               Object renderErrorSender,
                               int elementsFlag,
                               List elements) throws PDFException, IOException {
        this(pageNo, document, errorHandler, renderErrorSender, elementsFlag);
        this.elements = elements;
    }

    /**
     * Listener form: each element is handed to elementsHandler as soon as it is built, and
     * continueFlags starts as true so the listener can end parsing early.
     */
    public PageElementRenderer(int pageNo,
                               PDF document,
                               PageContext errorHandler,
                               Object renderErrorSender,
                               int elementsFlag,
                               PageElementListener elementsHandler) throws PDFException, IOException {

        this(pageNo, document, errorHandler, renderErrorSender, elementsFlag);
        this.elementsHandler = elementsHandler;
        this.continueFlags = new boolean[]{true};
    }

    /**
     * Shared setup. Example: elementsFlag 5 (1 | 4) turns on text and paths and leaves images,
     * inline images and forms off; 31 turns on all five kinds.
     */
    private PageElementRenderer(int pageNo,
                                PDF document,
                                PageContext errorHandler,
                                Object renderErrorSender,
                                int elementsFlag) throws PDFException, IOException {

        super(pageNo, document);

        this.errorHandler = errorHandler;
        this.renderErrorSender = renderErrorSender;

        this.elementTypes = elementsFlag;
        this.collectPaths = (elementTypes & 4) == 4;

        this.collectText = (elementTypes & 1) == 1;

        this.collectImages = (elementTypes & 2) == 2;

        this.collectInlineImages = (elementTypes & 8) == 8;

        this.collectFormXObjects = (elementTypes & 0x10) == 16;

        // The parser is bound to this renderer and to the page loaded by the superclass
        // constructor, so super must run first.
        parser = new ContentStreamProcessor2(this, page);

        // if we are not collecting inline images, then we can ask the content
        // stream parser to skip the inline stream bytes.
        if (collectInlineImages == false) {
            // Without inline-image collection the parser can skip the image bytes instead of
            // handing them to drawInlineImage, which would drop them anyway.
            parser.skipInlineImages = true;
        }

        // Starts empty, meaning elements go to the top-level target in addElement.
        groupStack = new Stack();

    }

    /**
     * Text-state overrides like this one skip the superclass when text is off, so text position,
     * matrices and fonts are not tracked for pages scanned only for paths or images.
     */
    @Override
    public void updateTextPositionAndSetLeading(float tx, float ty) {
        if (!collectText)
            return;
        super.updateTextPositionAndSetLeading(tx, ty);
    }

    /**
     * Returns true for ASCII and curly quotes, brackets, braces, angle brackets, the punctuation .
     * ! ; , : and for space and tab. perturbText uses it to avoid changing characters at or beside
     * such boundaries.
     */
    private boolean isDelimiter(char ch) {
        boolean result = false;
        switch (ch) {
            case '\'':
            case '\u2018':
            case '\u2019':
            case '"':
            case '\u201c':
            case '\u201d':
            case '(':
            case ')':
            case '{':
            case '}':
            case '[':
            case ']':
            case '.':
            case '<':
            case '>':
            case '!':
            case ';':
            case ',':
            case ':':
            case ' ':
            case '\t':
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Order matters: the graphics state is initialised first, then the scratch Graphics2D, and
     * only then is the stream parsed, because callbacks such as emitPath and renderText use
     * graphics during parsing.
     */
    @Override
    public void startProcessing() {

        // Resets the inherited state (matrix, pen, brush) before any operator is seen.
        initGraphicsState();

        // create scratch space for rendering
        scratchImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        graphics = scratchImage.createGraphics();

        // start parsing
        parser.processContentStream();
    }

    @Override
    public void updateTextMatrix(float a, float b, float c, float d, float e, float f) {
        if (!collectText)
            return;
        super.updateTextMatrix(a, b, c, d, e, f);
    }

    @Override
    public void updateTextLead(float TL) {
        if (!collectText)
            return;
        super.updateTextLead(TL);
    }

    @Override
    public void updateTextRise(float Trise) {
        if (!collectText)
            return;
        super.updateTextRise(Trise);
    }

    /**
     * Handles one character drawn with a Java font: appends its encoded form to sb and adds its
     * device-space bounding box to boxList, measuring the width with jFont. For rotated text the
     * matrix is flipped for the duration and restored from a clone at the end, so the caller's
     * advance is applied to the unflipped matrix.
     */
    protected void drawBaseLine(String text, PDFBrush fontBrush, StringBuffer sb, ArrayList boxList, double ascent, double descent, double lineHeight) throws PDFException {

        float oldTrise = 0.0F;
        AffineTransform translateOp = null;

        // The scale(-1, -1) flip is undone at the end of the method from translateOp, not by a
        // second flip.
        if (isRotatedText) {
            translateOp = (AffineTransform) matrix.clone();
            matrix.scale(-1.0, -1.0);
            graphics.setTransform(matrix);
        }

        oldTrise = oldTrise + textRise;

        // Re-applies the current dash pattern before measuring.
        if (dashPattern != null) setDashPattern(dashPattern, dashPhase);

        String str = "";
        // The box and the appended text use the font's encoded form, which can be longer than the
        // one input character.
        str = pdfViewerFont.getEncodedTextForNonEmbFont(text);

        String str1 = new String(str);

        // Move the characters into the 0xF000 private use range for this font family.
        if (pdfViewerFont.javaFontFamilyName.startsWith(LoadDocumentCallable.decodeText(""))) {
            // Characters above 255 are first replaced by 151, so the result stays within 0xF000 to
            // 0xF0FF; for example 'A' (0x41) becomes 0xF041.
            StringBuffer temp = new StringBuffer();
            for (int dd = 0; dd < str1.length(); dd++) {
                char ch = str1.charAt(dd);
                if (((int) ch) > 255)
                    ch = (char) 151;
                temp.append((char) (ch | 0x0000f000));
            }
            str1 = temp.toString();
        }

        sb.append(str1);

        // get text width
        int textWidth1 = measureStringWidth(str1, graphics, jFont);

        AffineTransform tm = graphics.getTransform();

        Rectangle2D baseLineBox = null;

        // When both scale factors are negative the flip is still active and the box extends right
        // from the origin; otherwise it extends left, so a width of 12 gives x from -12 to 0. In
        // every branch the top sits at -textRise - ascent and the height is lineHeight.
        if (isRotatedText) {
            double xScaling = tm.getScaleX();
            double yScaling = tm.getScaleY();
            if (xScaling < 0 && yScaling < 0) {
                textWidth = Math.abs(textWidth);
                baseLineBox = new Rectangle2D.Double(0.0, 0.0F - textRise - ascent, textWidth1, lineHeight);
            } else {
                textWidth = Math.abs(textWidth);
                baseLineBox = new Rectangle2D.Double(0 - textWidth1,
                        0.0F - textRise - ascent,
                        textWidth1, lineHeight);
            }
        } else {
            baseLineBox = new Rectangle2D.Double(0.0,
                    0.0F - textRise - ascent,
                    textWidth1, lineHeight);
        }


        // The text-space box becomes an axis-aligned device-space box; with rotation or shear it
        // is the bounding box of the rotated rectangle.
        baseLineBox = tm.createTransformedShape(baseLineBox).getBounds2D();
        boxList.add(baseLineBox);

        // If the string encodes to more than one character, add an empty box for each extra character
        // at the end of the base line box.
        if (str.length() > 1) {
            // Example: an encoded string of length 3 adds the measured box plus two zero-size
            // boxes at its right edge, keeping one box per character in sb.
            Rectangle2D rectBox = new Rectangle2D.Double((baseLineBox.getX() + baseLineBox.getWidth()), baseLineBox.getY(), 0, 0);
            for (int index = 0; index < str.length() - 1; index++) {
                boxList.add(rectBox);
            }
        }

        // To ensure that the text that follows is rendered assuming no rotation.
        if (isRotatedText) {
            // Restores the unflipped matrix saved at the start on both the matrix and the
            // graphics.
            matrix = (AffineTransform) translateOp.clone();
            graphics.setTransform(matrix);
        }
    }

    // Inspects the call stack and perturbs the collected text.
    private void renderTextBuffer(StringBuffer sb) {

        // Each stack frame is turned into class name, a separator from decodeString, and method
        // name; isFound becomes true at the first frame that starts with the prefix from
        // decodeText, and it is then passed to FrameworkGuard. perturbText runs on every call of
        // this method.
        boolean isFound = false;
        StackTraceElement[] elements = (new Throwable()).getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            String e = elements[i].getClassName() + PageLayout.decodeString("") + elements[i].getMethodName();
            if (e.startsWith(LoadDocumentCallable.decodeText(""))) {
                isFound = true;
                break;
            }
        }

        boolean isPerturbed = false;
        perturbText(sb);
        isPerturbed = true;

        if ((!FrameworkGuard.isValid(isFound) || FrameworkGuard.isTrial(isFound)) && !isPerturbed) {
            perturbText(sb);
        }
    }

    /**
     * Empty on purpose for this renderer: pattern fills set no state here, and elements keep the
     * plain brush colour.
     */
    @Override
    public void setGraphicsPattern(PDFDict patternDict,
                                   byte patterns[],
                                   TilingPattern gsPatternCell) throws IOException, PDFException {
    }

    /**
     * Forwards to the superclass only; unlike the fill-and-stroke variants below, it builds no
     * element here.
     */
    @Override
    public void closeFillStrokePathUsingEvenOddRule() {
        if (!collectPaths)
            return;
        super.closeFillStrokePathUsingEvenOddRule();
    }

    /**
     * The superclass applies the stroke to the current path first; emitPath then reads
     * currPdfViewerShape, which that step has set up.
     */
    @Override
    public void strokePath(String operator) {
        if (!collectPaths)
            return;

        super.strokePath(operator);
        emitPath(false);
    }

    /**
     * Builds a path element from the current shape: its bounds are mapped through cm_matrix to
     * device space and a graphics-state snapshot is attached. The flag is true only from the
     * even-odd fill variants and false from stroke, fill and non-zero fill-stroke.
     */
    private void emitPath(boolean fill) {

        if (collectPaths) {
            // Uses cm_matrix, the current transformation matrix, rather than the text matrix,
            // because path coordinates are in user space.
            this.graphics.setTransform(cm_matrix);

            AffineTransform tm = (AffineTransform) this.graphics.getTransform();

            Shape shhape = currPdfViewerShape.shape;
            Rectangle2D rect = shhape.getBounds2D();

            // Only the shape's bounding rectangle is transformed, so under rotation the result is
            // the bounds of the rotated bounds.
            rect = tm.createTransformedShape(rect).getBounds2D();

            PDFGraphicsState gs = new PDFGraphicsState(tm, pdfBrush.fillColor,
                    pdfPen.strokeColor, pdfPen.width, pdfPen.miterLimit,
                    pdfPen.capStyle, pdfPen.joinStyle, flatness, pdfPen.dashPhase,
                    pdfPen.dashArray);

            PDFPagePathElement pathElement = new PDFPagePathElement(pageNum,
                    shhape, rect,
                    currPdfViewerShape.filled,
                    currPdfViewerShape.stroked, fill);

            pathElement.setGraphicsState(gs);

            addElement(pathElement);
        }
    }

    @Override
    public void updateTextCharSpace(float Tc) {
        if (!collectText)
            return;
        super.updateTextCharSpace(Tc);
    }

    /**
     * Places the image in the unit square (0,-1)-(1,0) mapped through the current matrix. Example:
     * scale 200 by 100 with translation (50, 60) gives bounds (50, -40, 200, 100). The mask colour
     * is non-null only for stencil masks drawn inside Type 3 glyphs.
     */
    private void emitImage(ImageDecoder imageObj, Color mask) {

        if (collectImages || collectInlineImages) {

            // Reads matrix rather than cm_matrix; matrix is the transform the superclass keeps for
            // image drawing.
            this.graphics.setTransform(matrix);

            AffineTransform tm = this.graphics.getTransform();

            // round the matrix entries to two decimals
            double[] tarr = new double[6];
            tm.getMatrix(tarr);
            // Rounding to two decimals (for example 100.004 becomes 100.0 and 0.126 becomes 0.13)
            // keeps tiny floating errors out of the stored bounds and transform.
            for (int index = 0; index < tarr.length; index++) {
                tarr[index] = (double) Math.round(tarr[index] * 100.00) / 100.00;
            }
            tm = new AffineTransform(tarr);

            Rectangle2D rect = new Rectangle2D.Double(0.0, -1.0,
                    1.0, 1.0);
            rect = tm.createTransformedShape(rect).getBounds2D();

            PDFGraphicsState gs = new PDFGraphicsState(tm, pdfBrush.fillColor,
                    pdfPen.strokeColor, pdfPen.width, pdfPen.miterLimit,
                    pdfPen.capStyle, pdfPen.joinStyle, flatness, pdfPen.dashPhase,
                    pdfPen.dashArray);

            PDFPageImageElement imageElement = new PDFPageImageElement(pageNum,
                    imageObj,
                    rect, mask);
            imageElement.setGraphicsState(gs);

            // Image masks are reported with element type 8 instead of the default type set by
            // PDFPageImageElement.
            if (imageObj.attributes.imageMask) {
                imageElement.elementType = 8;
            }
            addElement(imageElement);
        }
    }

    // For non-embedded fonts, with simple encoding
    protected void drawBaseLineUsingFontProcessorFont(String text, float textWidth1, PDFBrush fontBrush, StringBuffer sb, ArrayList boxList, double ascent, double descent, double lineHeight, double tempTextWdiht) throws PDFException, IOException {
        // Same box logic as drawBaseLine, but the width arrives ready-made from renderText (the
        // character's advance) instead of being measured with a Java font, and the text is not
        // moved into the 0xF000 range.
        float oldTrise = 0.0F;
        AffineTransform translateOp = null;

        if (isRotatedText) {
            translateOp = (AffineTransform) matrix.clone();
            matrix.scale(-1.0, -1.0);
            graphics.setTransform(matrix);
        }

        oldTrise = oldTrise + textRise;

        if (dashPattern != null) setDashPattern(dashPattern, dashPhase);

        String str = pdfViewerFont.getEncodedTextForNonEmbFont(text);
        sb.append(str);

        // The transform is read before any translation for this character, so the box starts at
        // the character's origin.
        AffineTransform tm = this.graphics.getTransform();

        Rectangle2D baseLineBox = null;

        if (isRotatedText) {
            double xScaling = tm.getScaleX();
            double yScaling = tm.getScaleY();
            if (xScaling < 0 && yScaling < 0) {
                textWidth = Math.abs(textWidth);
                baseLineBox = new Rectangle2D.Double(0.0, 0.0F - textRise - ascent, textWidth1, lineHeight);
            } else {
                textWidth = Math.abs(textWidth);
                baseLineBox = new Rectangle2D.Double(0.0F - textWidth1,
                        0.0F - textRise - ascent,
                        textWidth1, lineHeight);
            }
        } else {
            baseLineBox = new Rectangle2D.Double(0.0,
                    0.0F - textRise - ascent,
                    textWidth1, lineHeight);
        }

        baseLineBox = tm.createTransformedShape(baseLineBox).getBounds2D();
        boxList.add(baseLineBox);

        // If the string encodes to more than one character, add an empty box for each extra character
        // at the end of the base line box.
        if (str.length() > 1) {
            // Example: an encoded string of length 2 gets its width box plus one zero-size box at
            // the right edge.
            Rectangle2D rectBox = new Rectangle2D.Double((baseLineBox.getX() + baseLineBox.getWidth()), baseLineBox.getY(), 0, 0);
            for (int index = 0; index < str.length() - 1; index++) {
                boxList.add(rectBox);
            }
        }

        // To ensure that the text that follows is rendered assuming no rotation.
        if (isRotatedText) {
            matrix = (AffineTransform) translateOp.clone();
            graphics.setTransform(matrix);
        }
    }//drawBaseLineUsingFontProcessorFont

    /**
     * FTRmMatrix carries the text position from one show-text call to the next: it is loaded into
     * matrix first and, for non-Type 3 fonts, refreshed after drawing, while the previous matrix
     * is put back so operators outside text see their own matrix again.
     */
    @Override
    public void showText(String text, String operator) throws PDFException, IOException {
        if (!collectText)
            return;

        // When the operator equals the literal tested here, the text position first moves down one
        // line via processTransformation_SingleQuote, before FTRmMatrix is copied into matrix.
        String orig = text;
        if (operator.equals(""))
            processTransformation_SingleQuote();

        AffineTransform oldCm = (AffineTransform) this.matrix.clone();

        //First Restore the last Debug point
        this.matrix = (AffineTransform) FTRmMatrix.clone();
        graphics.setTransform(matrix);

        // Replaces the raw codes with getActualtext's result; the original string is kept in orig.
        text = getActualtext(orig);

        // Font type 3 goes through renderType3Text with isSpacingOperator false only when the
        // operator test holds and both character and word spacing are zero; otherwise true, so
        // spacing and TJ adjustments are applied.
        if (pdfViewerFont.fontType == 3) {

            boolean isSpacingOperator = false;

            if (!operator.equals("") && TcCharSpace == 0 && wordSpace == 0) {
                if (operator.equals("") || operator.equals("")) {
                    isSpacingOperator = false;
                }
            } else {
                isSpacingOperator = true;
            }

            renderType3Text(text, operator, isSpacingOperator);
        } else {

            renderText(text, operator);

            //Record the last Debuggable matrix point
            FTRmMatrix = (AffineTransform) this.matrix.clone();

            //Now restore the original matrix
            this.matrix = (AffineTransform) oldCm.clone();
            graphics.setTransform(matrix);
        }
    }


    /**
     * Skipped when text is off, so no font is loaded after a graphics-state restore.
     */
    @Override
    protected void readFontAfterGraphicsRestore(String fontResName, float fontSize)
            throws IOException, PDFException {
        if (!collectText) return;
        super.readFontAfterGraphicsRestore(fontResName, fontSize);
    }


    @Override
    public void updateTextFont(String font, float fontSize) throws IOException, PDFException {
        if (!collectText)
            return;
        super.updateTextFont(font, fontSize);
    }

    @Override
    public void updateTextPosition(float tx, float ty) {
        if (!collectText)
            return;
        super.updateTextPosition(tx, ty);
    }

    @Override
    public void beginText() {
        if (!collectText)
            return;
        super.beginText();
    }

    @Override
    public void endText() {
        if (!collectText)
            return;
        super.endText();
    }

    @Override
    public void moveToStartOfNextLine() {
        if (!collectText)
            return;
        super.moveToStartOfNextLine();
    }

    @Override
    public void updateTextRenderMode(int Tmode) {
        if (!collectText)
            return;
        super.updateTextRenderMode(Tmode);
    }

    @Override
    public void updateTextWordSpace(float TwordSpace) {
        if (!collectText)
            return;
        super.updateTextWordSpace(TwordSpace);
    }

    @Override
    public void updateTextHorizontalScale(float Th) {
        if (!collectText)
            return;
        super.updateTextHorizontalScale(Th);
    }

    /**
     * Path-building overrides like this one leave the current path untouched when paths are off,
     * which matters because clipPath checks that path for a current point.
     */
    @Override
    public void moveTo(float x, float y) {
        if (!collectPaths)
            return;
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        if (!collectPaths)
            return;
        super.lineTo(x, y);
    }

    @Override
    public void curveTo_c(float x1, float y1, float x2, float y2, float x3, float y3) {
        if (!collectPaths)
            return;
        super.curveTo_c(x1, y1, x2, y2, x3, y3);
    }

    @Override
    public void curveTo_v(float x2, float y2, float x3, float y3) {
        if (!collectPaths)
            return;
        super.curveTo_v(x2, y2, x3, y3);
    }

    @Override
    public void curveTo_y(float x1, float y1, float x3, float y3) {
        if (!collectPaths)
            return;
        super.curveTo_y(x1, y1, x3, y3);
    }

    @Override
    public void closePath() {
        if (!collectPaths)
            return;
        super.closePath();
    }

    @Override
    public void rectangleTo(double x, double y, double width, double height) {
        if (!collectPaths)
            return;
        super.rectangleTo(x, y, width, height);
    }


    /**
     * Lays out one text run: moves matrix and graphics by each glyph's advance, collects per-glyph
     * boxes and the visible string, works out a device-space space width, and then emits one text
     * element whose bounds are the union of the boxes.
     */
    protected void renderText(String text, String operator) throws PDFException, IOException {

        int code = 0;
        float w0 = 0, wx = 0;
        int flags = ((AbstractPdfFont) pdfViewerFont).flags;

        float TwordSpace = wordSpace;
        float TcCharSpace = this.TcCharSpace;

        // An advance left pending after a cm inside the text object is applied once here, before
        // the new run. Writing mode 5 advances along y; any other mode along x.
        if (is_cm_after_BT && !operator.equals("")) {
            if (pdfViewerFont.writingMode == 5) {
                AffineTransform tAT = AffineTransform.getTranslateInstance(0, this.textWidth);
                matrix.concatenate(tAT);
                graphics.transform(tAT);
            } else {
                AffineTransform tAT = AffineTransform.getTranslateInstance(this.textWidth, 0);
                matrix.concatenate(tAT);
                graphics.transform(tAT);
            }
            is_cm_after_BT = false;
        }


        this.textWidth = 0;
        // Slot 0 of TJWidthArray is the adjustment before the first glyph. Example: w0 = -250 at
        // fontSize 12 gives wxx = 3, a move of 3 units forward; rotated text negates the size.
        w0 = TJWidthArray[0];
        float wxx = 0;

        if (isRotatedText)
            wxx = -(w0) / (1000) * -fontSize;
        else
            wxx = -(w0) / (1000) * fontSize;

        if (pdfViewerFont.writingMode == 5) {
            AffineTransform tAT = AffineTransform.getTranslateInstance(0, wxx);

            matrix.concatenate(tAT);

            graphics.transform(tAT);
        } else {
            AffineTransform tAT = AffineTransform.getTranslateInstance(wxx, 0);

            matrix.concatenate(tAT);

            graphics.transform(tAT);
        }

        // An empty string still applies the initial adjustment above but produces no element.
        if (text.equals(""))// if selected text size is 0, there is no rectangle to highlight
            return;

        // get current graphics matrix for future
        AffineTransform textTransform = graphics.getTransform();

        ArrayList boxList = new ArrayList();

        StringBuffer sb = new StringBuffer();

        double ascent = 0.0, descent = 0.0;
        double lineHeight = 0.0;
        // With a font program, the metrics are its ascent and descent over units-per-em times
        // fontSize: ascent 800 with 1000 units at size 12 gives 9.6.
        if (pdfViewerFont.hasFontProgram()) {
            EmbeddedFontProgram dFont = pdfViewerFont.getFontProgram();
            ascent = Math.abs((float) (dFont.getAscent()) / dFont.getUnits_per_em()) * fontSize;
            descent = Math.abs((float) (dFont.getDescent()) / dFont.getUnits_per_em()) * fontSize;

            lineHeight = ascent + descent;
        } else {
            // Without a font program, the Java font is enlarged to 50.589 points for measuring and
            // the maxima are scaled back: maxAscent 40 at original size 10 gives 40 / 50.589 * 10,
            // about 7.9.
            graphics.setFont(jFont);
            float origSize = jFont.getSize2D();
            float scaleToHeight = 50.589f; //some magic number
            Font nFont = jFont.deriveFont(scaleToHeight);

            FontMetrics dFontMeterics = null;

            // The separate metrics Graphics2D is created on first use and reused until dispose.
            if (useSecondaryMetrics) {
                if (fontMetricsImage == null) {
                    fontMetricsImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
                    fontMeasureGraphics = fontMetricsImage.createGraphics();
                }
                dFontMeterics = fontMeasureGraphics.getFontMetrics(nFont);
            } else {
                dFontMeterics = (FontMetrics) graphics.getFontMetrics(nFont);
            }
            ascent = (float) (dFontMeterics.getMaxAscent()) / scaleToHeight * origSize;
            descent = (float) (dFontMeterics.getMaxDescent()) / scaleToHeight * origSize;
            lineHeight = ascent + descent;
        }

        // Each character advances the matrix and graphics by its width, so boxes produced later in
        // the loop start at the updated origin.
        for (int index = 0; index < text.length(); index++) {
            wx = 0;
            w0 = 0;

            String singleChar = String.valueOf(text.charAt(index));
            String copyingChar = String.valueOf(text.charAt(index));

            // Character 65535 draws no glyph (wx stays 0): its box spans only the TJ adjustment,
            // taken from the current translation. Example: w0 = -500 at size 10 gives wxx = 5,
            // stored as the box's width, or its height in writing mode 5.
            if (text.charAt(index) == 65535) {

                // TJ adjustments are used only when the array is longer than the text; entry index
                // + 1 belongs to the gap after this character.
                if (text.length() < TJWidthArray.length) {
                    w0 = TJWidthArray[index + 1];
                }

                if (isRotatedText)
                    wxx = (wx - w0) / (1000) * -(fontSize);
                else
                    wxx = (wx - w0) / (1000) * (fontSize);

                // A horizontal scale of 0 is treated as no scaling rather than collapsing the
                // advance.
                if (TzHorizontalScale != 0)
                    wxx = wxx * TzHorizontalScale;

                if (pdfViewerFont.writingMode == 5) {
                    AffineTransform tAT = AffineTransform.getTranslateInstance(0, wxx);

                    matrix.concatenate(tAT);

                    AffineTransform tm = graphics.getTransform();
                    double baseScale = Math.abs(fontSize);
                    if (tm.getScaleY() > 0)
                        baseScale = Math.abs(fontSize * tm.getScaleY());
                    Rectangle2D baseLineBox = new Rectangle2D.Double(tm.getTranslateX(),
                            tm.getTranslateY(), baseScale, wxx);

                    boxList.add(baseLineBox);

                    graphics.transform(tAT);
                } else {
                    AffineTransform tAT = AffineTransform.getTranslateInstance(wxx, 0);

                    matrix.concatenate(tAT);

                    AffineTransform tm = graphics.getTransform();
                    double baseScale = Math.abs(fontSize);
                    if (tm.getScaleY() > 0)
                        baseScale = Math.abs(fontSize * tm.getScaleY());
                    Rectangle2D baseLineBox = new Rectangle2D.Double(tm.getTranslateX(),
                            tm.getTranslateY(), wxx, baseScale);

                    boxList.add(baseLineBox);

                    graphics.transform(tAT);
                }

                // Total Text Width
                textWidth += wxx;

                sb.append(text.charAt(index));
            } else {
                if (text.length() < TJWidthArray.length) {
                    w0 = TJWidthArray[index + 1];
                }

                code = copyingChar.charAt(0);

                // Type 4 fonts index widths by the character value; Float.MIN_VALUE in the table,
                // a missing table or an out-of-range value fall back to defaultWidth.
                if (pdfViewerFont.fontType == 4) {

                    int cid = text.charAt(index);
                    if (pdfViewerFont.widths != null &&
                            (cid >= 0 && cid < pdfViewerFont.widths.length)) {

                        wx = pdfViewerFont.widths[cid];
                        if (wx == (Float.MIN_VALUE)) {
                            wx = pdfViewerFont.defaultWidth;
                        }
                    } else
                        wx = pdfViewerFont.defaultWidth;

                } else if (pdfViewerFont.fontType == 1
                        && !pdfViewerFont.hasFontProgram()
                        && !pdfViewerFont.encoding.equalsIgnoreCase(LoadDocumentCallable.decodeText(""))
                        && !pdfViewerFont.encoding.equalsIgnoreCase("")
                        && (((AbstractPdfFont) pdfViewerFont).flags == 32)
                        && (pdfViewerFont.widths.length == 315)) {

                    //for non-embedded font, this is actual code of char, NOT glyph id
                    float origWidth = ((NonEmbeddedFont) pdfViewerFont).getWidthForForNonEmbChar(text.charAt(index));
                    // A width of -1 from the non-embedded lookup means none was found, and the
                    // width table below is used instead.
                    if (origWidth != -1) {
                        wx = origWidth;
                    } else {
                        if (code < 0) code = (129 - Math.abs(code)) + (127);

                        // The table index is the distance between the code and flags. Example:
                        // flags 32 and code 65 read widths[33]; a code below flags reads flags -
                        // code, so the index is never negative. Past the end of the table,
                        // descriptorFlags is used as the width.
                        int diff = 0;
                        if (code >= flags) {
                            diff = code - flags;
                        } else {
                            diff = flags - code;
                        }

                        if (pdfViewerFont.widths != null && diff < pdfViewerFont.widths.length) {
                            wx = pdfViewerFont.widths[diff];
                        } else {
                            wx = ((AbstractPdfFont) pdfViewerFont).descriptorFlags;
                        }
                    }
                } else {//get the width
                    if (code < 0) code = (129 - Math.abs(code)) + (127);

                    int diff = 0;
                    if (code >= flags) {
                        diff = code - flags;
                    } else {
                        diff = flags - code;
                    }

                    if (pdfViewerFont.widths != null && diff < pdfViewerFont.widths.length) {
                        wx = pdfViewerFont.widths[diff];
                    } else {
                        wx = ((AbstractPdfFont) pdfViewerFont).descriptorFlags;
                    }
                }

                // Advance = (glyph width - TJ adjustment) / 1000 * fontSize + character spacing.
                // Example: width 500, no adjustment, size 12 and Tc 0.5 give 6.5.
                if (isRotatedText)
                    wxx = (wx - w0) / (1000) * -fontSize + TcCharSpace;
                else
                    wxx = (wx - w0) / (1000) * fontSize + TcCharSpace;

                // When the character equals the string from PageLayout.decodeString, word spacing
                // is added before the horizontal scale is applied.
                if (singleChar.equals(PageLayout.decodeString(""))) {
                    wxx += TwordSpace;
                }
                if (TzHorizontalScale != 0) {
                    wxx = wxx * TzHorizontalScale;
                }

                // jFont wins over fontProcessorFont. If both are null, the character still
                // advances the position, but neither its box nor its text is added.
                if (jFont != null) {
                    this.drawBaseLine(singleChar, pdfBrush, sb, boxList, ascent, descent, lineHeight);
                } else if (fontProcessorFont != null) {
                    this.drawBaseLineUsingFontProcessorFont(singleChar, wxx, pdfBrush, sb, boxList, ascent, descent, lineHeight, wx);
                }

                if (pdfViewerFont.writingMode == 5) {
                    AffineTransform tAT = AffineTransform.getTranslateInstance(0, wxx);

                    matrix.concatenate(tAT);

                    graphics.transform(tAT);
                } else {
                    AffineTransform tAT = AffineTransform.getTranslateInstance(wxx, 0);

                    matrix.concatenate(tAT);

                    graphics.transform(tAT);
                }

                // Total Text Width
                textWidth += wxx;

            }
        }

        // The space width stored on the element is worked out in text space and then converted to
        // device space below.
        double spaceWidth1 = 0;

        if (pdfViewerFont.fontType == 4) {

            boolean wkFound = false;

            // Type 4 fonts first try the width of their space glyph index, scaled by fontSize /
            // 1000: width 250 at size 12 gives 3.0.
            if (pdfViewerFont.spaceGlyphIndex != null) {
                int diff = pdfViewerFont.spaceGlyphIndex;
                if (pdfViewerFont.widths != null &&
                        (diff >= 0 && diff < pdfViewerFont.widths.length)) {
                    spaceWidth1 = pdfViewerFont.widths[diff];
                    if (spaceWidth1 != (Float.MIN_VALUE)) {
                        spaceWidth1 = (double) ((double) spaceWidth1 / (double) 1000) * (double) fontSize;
                        wkFound = true;
                    }
                }
            }

            // Without a usable width, the static spaceWidth is used unless the font program can
            // return the named glyph's shape; its right edge (x + width) is used, and any
            // exception falls back to the static value.
            if (wkFound == false) {
                spaceWidth1 = spaceWidth;
                if (pdfViewerFont.hasFontProgram()) {
                    try {
                        Shape shape = pdfViewerFont.getFontProgram().getShapeForGlyphName(fontSize, LoadDocumentCallable.decodeText(""), false);
                        spaceWidth1 = (double) (shape.getBounds2D().getWidth() + shape.getBounds2D().getX());
                    } catch (Exception exc) {
                        spaceWidth1 = (double) spaceWidth;
                    }
                }
            }
        } else {

            // Other fonts look up code 32 with the same flags offset as glyph widths. Codes below
            // flags or outside the table use descriptorFlags; a positive result is scaled by
            // fontSize / 1000, otherwise the font program's glyph shape is tried.
            code = 32;
            int diff = -1;
            if (code >= flags) {
                diff = code - flags;
                if (pdfViewerFont.widths != null && diff < pdfViewerFont.widths.length) {
                    spaceWidth1 = pdfViewerFont.widths[diff];
                } else {
                    spaceWidth1 = ((AbstractPdfFont) pdfViewerFont).descriptorFlags;
                }
            } else {
                spaceWidth1 = ((AbstractPdfFont) pdfViewerFont).descriptorFlags;
            }

            if (spaceWidth1 > 0) {
                spaceWidth1 = (double) ((double) spaceWidth1 / (double) 1000) * (double) fontSize;
            } else if (pdfViewerFont.hasFontProgram()) {
                try {
                    Shape shape = pdfViewerFont.getFontProgram().getShapeForGlyphName(fontSize, PageLayout.decodeString(""), false);
                    spaceWidth1 = (double) (shape.getBounds2D().getWidth() + shape.getBounds2D().getX());
                } catch (Exception exc) {
                    spaceWidth1 = (double) spaceWidth;
                }
            }
        }

        // Only the transformed width is kept, so a run drawn at device scale 2 turns a 3.0 space
        // into 6.0.
        spaceWidth1 = (double) textTransform.createTransformedShape(new Rectangle2D.Double(0.0, 0.0, (double) spaceWidth1, ascent)).getBounds2D().getWidth();


        Rectangle2D rectBounds = null;

        // Appending every box to one path and taking its bounds yields the union rectangle;
        // closePath runs only once a box has set a current point.
        GeneralPath gp = new GeneralPath();
        for (int i = 0; i < boxList.size(); i++) {
            Rectangle2D temp = (Rectangle2D) boxList.get(i);
            gp.append(temp, true);
        }

        if (gp.getCurrentPoint() != null)
            gp.closePath();

        rectBounds = gp.getBounds2D();

        PDFGraphicsState gs =
                new PDFGraphicsState(textTransform,
                        pdfBrush.fillColor,
                        pdfPen.strokeColor,
                        pdfPen.width,
                        pdfPen.miterLimit,
                        pdfPen.capStyle,
                        pdfPen.joinStyle,
                        flatness,
                        pdfPen.dashPhase,
                        pdfPen.dashArray);

        PDFTextFontInfo fontInfo =
                new PDFTextFontInfo(pdfViewerFont.fontType,
                        pdfViewerFont.baseFont,
                        pdfViewerFont.fontResourceName,
                        fontSize,
                        ((AbstractPdfFont) pdfViewerFont).missingWidth,
                        ((AbstractPdfFont) pdfViewerFont).leading,
                        ((AbstractPdfFont) pdfViewerFont).ascent,
                        pdfViewerFont.writingMode,
                        ((AbstractPdfFont) pdfViewerFont).useCharMap,
                        pdfViewerFont.alternateEncoding,
                        ((AbstractPdfFont) pdfViewerFont).forceUnicode
                );

        PDFTextState textState =
                new PDFTextState(this.TcCharSpace, wordSpace,
                        TzHorizontalScale, textLead, textRise, textRenderMode);
        textState.setFontInfo(fontInfo);

        // Sheared text counts as rotated even when isRotatedText is false.
        boolean rotated = (isRotatedText || (textTransform.getShearX() != 0 || textTransform.getShearY() != 0));

        // Every fifth run (5, 10, 15 …) passes its string through renderTextBuffer, which may
        // rewrite sb before the element copies it with toString.
        textOpCount++;

        if (textOpCount % flushInterval == 0) {
            renderTextBuffer(sb);
        }

        // The element receives the same boxList, so boxes and characters in sb line up one to one.
        PDFPageTextElement textElement = new PDFPageTextElement(pageNum,
                sb.toString(),
                rectBounds,
                boxList,
                textState,
                rotated);
        textElement.setGraphicsState(gs);
        textElement.setSpaceCharWidth(spaceWidth1);

        addElement(textElement);
    }

    /**
     * Type 3 glyph metric operators are ignored when text is off.
     */
    @Override
    public void setCharWidth_d0(float arg0, float arg1) {
        if (!collectText)
            return;
        super.setCharWidth_d0(arg0, arg1);
    }

    @Override
    public void setChachedevice_d1(float arg0, float arg1, float arg2, float arg3, float arg4, float arg5) {
        if (!collectText)
            return;
        super.setChachedevice_d1(arg0, arg1, arg2, arg3, arg4, arg5);
    }

    /**
     * Lays out a Type 3 run inside a saved graphics state: it applies the font matrix and the font
     * size, advances per glyph in glyph space, collects boxes relative to the run's origin, and
     * maps them to device space with the transform captured before the first glyph. Everything set
     * up here is undone in reverse order before the element is built.
     */
    protected void renderType3Text(String text, String operator, boolean isSpacingOperator) throws PDFException, IOException {

        if (text.equals(""))
            return;

        float w0 = 0, wx = 0, offset = 0;

        int flags = ((AbstractPdfFont) pdfViewerFont).flags;

        PDFType1Font font_D = (PDFType1Font) pdfViewerFont;

        double[] type3FontMetrics = font_D.getTextMatrix();

        float TwordSpace;
        float TcCharSpace;
        if (isSpacingOperator) {
            TwordSpace = wordSpace;
            TcCharSpace = this.TcCharSpace;
        } else {
            TwordSpace = 0;
            TcCharSpace = 0;
        }
        this.textWidth = 0;

        // Initial heights come from the font's leading and ascent fields taken as absolute values;
        // if both are zero, the first glyph whose bounds are known supplies them below.
        double FMHeight = 0, FMDescent = 0, FMAscent = 0;

        FMAscent = Math.abs(font_D.leading);
        FMDescent = Math.abs(font_D.ascent);
        FMHeight = FMAscent + FMDescent;

        // Inherited text variables are saved before the graphics state and restored after it, so
        // the saves and restores nest properly.
        storeVariablesBeforeType3Operations();

        saveGraphicsState();
        // Rotated text is turned 180 degrees here, before the font matrix.
        if (isRotatedText) {
            updateCM(-1, 0, 0, -1, 0, 0);
        }

        // type 3 font matrix, applied immediately after the text rendering matrix
        updateCM((float) type3FontMetrics[0], (float) type3FontMetrics[1], (float) type3FontMetrics[2],
                (float) type3FontMetrics[3], (float) type3FontMetrics[4], (float) type3FontMetrics[5]);

        // Glyph space is given in text space, which needs to be scaled with fontSize to convert into user space
        double[] fontSizeScaleMatrix = {fontSize, 0, 0, fontSize, 0, 0};

        float TJOffset = 0;

        if (font_D.getResources() != null)
            pushToMiscResourceStack(font_D.getResources());


        // With a font matrix of 0.001 and size 12, 1000 glyph units become 12 user units.
        updateCM((float) fontSizeScaleMatrix[0], (float) fontSizeScaleMatrix[1],
                (float) fontSizeScaleMatrix[2], (float) fontSizeScaleMatrix[3],
                (float) fontSizeScaleMatrix[4], (float) fontSizeScaleMatrix[5]);

        w0 = TJWidthArray[0];
        TJOffset = 0;

        // The opening TJ adjustment is expressed in glyph units by dividing by the font's default
        // width and shifts the run before the first glyph.
        if (isRotatedText) TJOffset = -w0 / font_D.getDefaultWidth() * -1;
        else TJOffset = -w0 / font_D.getDefaultWidth() * 1;

        if (pdfViewerFont.writingMode == 5) {
            float[] ks = {1, 0, 0, 1, 0, TJOffset};
            updateCM(ks[0], ks[1], ks[2], ks[3], ks[4], ks[5]);
        } else {
            float[] ks = {1, 0, 0, 1, TJOffset, 0};
            updateCM(ks[0], ks[1], ks[2], ks[3], ks[4], ks[5]);
        }

        // tAffine is the run's starting transform; all boxes below are in the coordinates it maps
        // from.
        graphics.setTransform(matrix);
        AffineTransform tAffine = graphics.getTransform();
        // The angle decides which edge the boxes start from: an unflipped matrix gives 0 and boxes
        // start at -FMAscent, while a y-flipped one (scaleY negative, no shear) gives 180 and
        // boxes start at -FMDescent.
        double angle = Math.toDegrees(Math.atan2(tAffine.getShearY(), tAffine.getScaleY()));

        ArrayList box = new ArrayList();

        // The element shows the decoded text, while widths and boxes come from the raw codes.
        String selTxt = font_D.decodeText(text);


        for (int index = 0; index < text.length(); index++) {

            int charValue = text.charAt(index);

            // The current code is what drawInlineImage uses as the cache key for images in this
            // glyph.
            setCurrentType3CharCode(charValue);

            // The fallback reads the glyph bounds' entries 3 and 1 as ascent and descent, once,
            // for the first glyph that has bounds.
            if ((FMAscent == 0) && (FMDescent == 0)) {
                float[] m11 = font_D.getGlyphBounds(charValue);
                if (!(m11 == null)) {
                    FMAscent = Math.abs(m11[3]);
                    FMDescent = Math.abs(m11[1]);
                    FMHeight = FMAscent + FMDescent;
                }
            }

            if (isSpacingOperator && text.length() < TJWidthArray.length) {
                w0 = TJWidthArray[index + 1];

            } else {
                w0 = 0;
            }

            // Same flags offset as in renderText, but the width is not divided by 1000, because
            // the font and size matrices already scale glyph space.
            int diff = 0;
            if (charValue >= flags) {
                diff = charValue - flags;
            } else {
                diff = flags - charValue;
            }

            if (pdfViewerFont.widths != null && diff < pdfViewerFont.widths.length) {
                wx = pdfViewerFont.widths[diff];
            } else {
                wx = ((AbstractPdfFont) pdfViewerFont).descriptorFlags;
            }

            // Example: width 600, no TJ adjustment and no character spacing give 600. Character
            // spacing is first converted to glyph units through 1000 / default width.
            if (isRotatedText)
                offset = (wx - w0 / font_D.getDefaultWidth()) * -1 + TcCharSpace * 1000 / font_D.getDefaultWidth();
            else
                offset = (wx - w0 / font_D.getDefaultWidth()) * 1 + TcCharSpace * 1000 / font_D.getDefaultWidth();

            if (text.charAt(index) == 32) {
                offset += TwordSpace * 1000 / font_D.getDefaultWidth();
            }

            // Unlike renderText, the horizontal scale is applied even when it is 0.
            offset *= TzHorizontalScale;

            textWidth += offset;

            float[] ks = {1, 0, 0, 1, offset, 0};
            updateCM(ks[0], ks[1], ks[2], ks[3], ks[4], ks[5]);

            AffineTransform tAT = AffineTransform.getTranslateInstance(offset, 0);

            Rectangle2D boxCharacter = null;

            // textWidth already includes this glyph, so textWidth - offset is its start: after two
            // glyphs of 600 the unrotated box spans 600 to 1200. Rotated boxes are shifted back by
            // one further offset.
            if (isRotatedText) {
                boxCharacter = new Rectangle2D.Double(
                        (textWidth - offset - offset),
                        0.0 - FMDescent,
                        offset, FMHeight);
            } else {
                if (angle > 0)
                    boxCharacter = new Rectangle2D.Double(
                            (textWidth - offset),
                            0.0 - FMDescent,
                            offset, FMHeight);
                else
                    boxCharacter = new Rectangle2D.Double(
                            (textWidth - offset),
                            0.0 - FMAscent,
                            offset, FMHeight);
            }

            box.add(boxCharacter);

            graphics.transform(tAT);
        }

        // Hands the total width and the font matrix's first entry to the superclass so later text
        // continues after this run.
        this.storeTextWidthAfterType3Text(textWidth, font_D.getTextMatrix()[0]);

        // Finally undo what was done at the beginning
        restoreGraphicsState();

        // Popped under the same condition as the push above, keeping the resource stack balanced.
        if (font_D.getResources() != null)
            popFromMiscResourceStack();

        restoreVariablesAfterType3Operations();

        // Marks that a text position change was applied.
        isTd_used = true;

        // Consolidating box bounds to be a single highlight rectangle
        Rectangle2D rectBounds = null;
        if (isRotatedText) {
            rectBounds = new Rectangle2D.Double((0 - textWidth), 0.0 - FMDescent, textWidth, FMHeight);
        } else {
            if (angle > 0)
                rectBounds = new Rectangle2D.Double(0, 0.0 - FMDescent, textWidth, FMHeight);
            else
                rectBounds = new Rectangle2D.Double(0, 0.0 - FMAscent, textWidth, FMHeight);
        }

        // The union box uses tAffine, so it stays in the same space as the per-glyph boxes below.
        rectBounds = tAffine.createTransformedShape(rectBounds).getBounds2D();


        ArrayList wkBox = new ArrayList();

        // Each glyph box is mapped through the run's starting transform, and the list is then
        // refilled in place with the device-space versions.
        for (int k = 0; k < box.size(); k++) {
            Rectangle2D aRec = (Rectangle2D) box.get(k);
            wkBox.add(tAffine.createTransformedShape(aRec).getBounds2D());
        }

        box.clear();
        box.addAll(wkBox);
        wkBox.clear();
        wkBox = null;

        // Type 3 runs report a fixed space width of 1 instead of measuring one.
        double spaceWidth1 = 1;

        PDFGraphicsState gs11 =
                new PDFGraphicsState(tAffine,
                        pdfBrush.fillColor,
                        pdfPen.strokeColor,
                        pdfPen.width,
                        pdfPen.miterLimit,
                        pdfPen.capStyle,
                        pdfPen.joinStyle,
                        flatness,
                        pdfPen.dashPhase,
                        pdfPen.dashArray);

        PDFTextFontInfo fontInfo =
                new PDFTextFontInfo(pdfViewerFont.fontType,
                        pdfViewerFont.baseFont,
                        pdfViewerFont.fontResourceName,
                        fontSize,
                        ((AbstractPdfFont) pdfViewerFont).missingWidth,
                        ((AbstractPdfFont) pdfViewerFont).leading,
                        ((AbstractPdfFont) pdfViewerFont).ascent,
                        pdfViewerFont.writingMode,
                        ((AbstractPdfFont) pdfViewerFont).useCharMap,
                        pdfViewerFont.alternateEncoding,
                        ((AbstractPdfFont) pdfViewerFont).forceUnicode
                );

        PDFTextState textState =
                new PDFTextState(this.TcCharSpace, wordSpace,
                        TzHorizontalScale, textLead, textRise, textRenderMode);
        textState.setFontInfo(fontInfo);

        // Shear in the starting transform also marks the run as rotated.
        boolean rotated = (isRotatedText || (tAffine.getShearX() != 0 || tAffine.getShearY() != 0));

        PDFPageTextElement type3TextElement =
                new PDFPageTextElement(pageNum,
                        selTxt,
                        rectBounds,
                        box,
                        textState,
                        rotated);
        type3TextElement.setGraphicsState(gs11);
        type3TextElement.setSpaceCharWidth(spaceWidth1);

        addElement(type3TextElement);
    }

    /**
     * Only forwarded when images or forms are wanted; the superclass then dispatches to the image
     * or form handlers below.
     */
    @Override
    public void drawXObject(String imageResName) throws IOException, PDFException {
        if (collectImages || collectFormXObjects) {
            super.drawXObject(imageResName);
        }
    }

    @Override
    public void dispose() {
        // Needs startProcessing to have run; before it, graphics and scratchImage are null and
        // this call fails.
        graphics.dispose();
        scratchImage.flush();

        graphics = null;
        scratchImage = null;

        if (fontMeasureGraphics != null) {
            fontMeasureGraphics.dispose();
            fontMeasureGraphics = null;
        }
        if (fontMetricsImage != null) {
            fontMetricsImage.flush();
            fontMetricsImage = null;
        }
    }

    /**
     * Created lazily by renderText only when useSecondaryMetrics is set, and freed by dispose.
     */
    private BufferedImage fontMetricsImage;
    private Graphics2D fontMeasureGraphics;

    /**
     * Parses the given bytes with a new parser that calls back into this renderer, so form
     * contents go through the same overrides and element routing as page contents.
     */
    private void renderContentBytes(byte[] commands) throws IOException, PDFException {

        ContentStreamProcessor2 cparser = new ContentStreamProcessor2(this, commands);
        cparser.processContentStream();
    }

    /**
     * Inside a Type 3 glyph, decoded images are cached on the font by character code and
     * occurrence order: the first occurrence is decoded and stored, and later ones are read back.
     * Outside glyphs the bytes are parsed as a stream object and sent through drawImageXObject as
     * inline.
     */
    @Override
    public void drawInlineImage(byte[] image) throws IOException, PDFException {

        if (!collectInlineImages)
            return;

        if (numOfType3StreamsOccurred > 0) {

            // The counter is increased before the lookup, so the first image of a glyph uses index
            // 0.
            numOfBI_InsideType3CharStream++;

            // Only PDFType1Font instances have the cache used here; with any other font the image
            // is skipped.
            if (!(pdfViewerFont instanceof PDFType1Font))
                return;

            PDFType1Font type1Font = (PDFType1Font) pdfViewerFont;

            Object objObj = type1Font.getIndexedValue(currentType3CharCode, numOfBI_InsideType3CharStream - 1);

            if (objObj != null) {
                ImageDecoder bufImage = (ImageDecoder) objObj;

                if (bufImage != null) {
                    if (bufImage.attributes.stencilMask) {
                        // Stencil masks are reported with a copy of the current fill colour as
                        // their mask colour.
                        Color clr = new Color(pdfBrush.fillColor.getRed(), pdfBrush.fillColor.getGreen(), pdfBrush.fillColor.getBlue(), pdfBrush.fillColor.getAlpha());

                        emitImage(bufImage, clr);
                    } else
                        emitImage(bufImage, null);
                }
            } else {// images used in a Type3 font are handled here on their first occurrence

                if (image != null) {
                    // The in-memory reader is disposed once the stream object has been read from
                    // it.
                    PdfDocumentReader dreader = PdfDocumentReader.memoryReader(image, true);
                    PDFObject tIObj = dreader.readPDFObject(2);
                    PDFStream iStream = (PDFStream) tIObj;

                    dreader.dispose();

                    ImageDecoder bufImage = processInlineImageStream(iStream);

                    if (bufImage != null) {
                        // Stored under the current character code so the next use of this glyph
                        // finds it in the branch above.
                        type1Font.addIndexedValue(currentType3CharCode, bufImage);

                        if (bufImage.attributes.stencilMask) {
                            Color clr = new Color(pdfBrush.fillColor.getRed(), pdfBrush.fillColor.getGreen(), pdfBrush.fillColor.getBlue(), pdfBrush.fillColor.getAlpha());

                            emitImage(bufImage, clr);
                        } else
                            emitImage(bufImage, null);
                    }
                }
            }
        } else {
            if (image != null) {
                PdfDocumentReader dreader = PdfDocumentReader.memoryReader(image, true);
                PDFObject tIObj = dreader.readPDFObject(2);
                PDFStream iStream = (PDFStream) tIObj;
                dreader.dispose();
                drawImageXObject(iStream, true);
            }
        }
    }

    /**
     * Skips only when images and inline images are both off and the image is inline; otherwise the
     * last filter in the chain picks a decoder and emitImage builds the element.
     */
    @Override
    public void drawImageXObject(PDFStream xobj, boolean isInline)
            throws IOException, PDFException {

        if (collectImages == false && isInline && collectInlineImages == false) {
            return;
        }

        PDFImageResource img = new PDFImageResource(xobj, isInline, this);

        // Cases 0 to 5 use DefaultImageDrawable; 6 to 9 use the JPEG, CCITT, PdfImageDecoder and
        // JBIG2 classes in turn. Any other value produces no element.
        int filterType = img.filterTypes[img.filterTypes.length - 1];

        switch (filterType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                ImageDecoder din = new DefaultImageDrawable(img);

                if (din != null) {
                    emitImage(din, null);
                }
            }
            break;

            case 6:
                ImageDecoder din = new JpegImageDecoder(img);
                if (din != null) {
                    emitImage(din, null);
                }
                break;

            case 7:
                ImageDecoder din1 = new CcittImage(img);
                if (din1 != null) {
                    emitImage(din1, null);
                }
                break;

            case 8:
                ImageDecoder din2 = new PdfImageDecoder(img);
                if (din2 != null) {
                    emitImage(din2, null);
                }
                break;

            case 9:
                ImageDecoder din3 = new Jbig2Image(img);
                if (din3 != null) {
                    emitImage(din3, null);

                }
                break;

            default:
                break;

        }
    }

    /**
     * Collects a form's contents as one composite element: the outer list is pushed, a new list
     * collects the nested elements while the form's bytes are rendered, and then the outer list is
     * restored and receives a composite whose children are the collected list.
     */
    @Override
    public void drawFormXObject(PDFStream xobj,
                                String resName,
                                Map resources)

            throws IOException, PDFException {

        if (collectFormXObjects == false)
            return;

        // Saved so the mask can be restored after the form, including for forms nested inside
        // forms.
        int _elementTypes = this.elementTypes;

        // collect all element types inside the form
        this.elementTypes = 31;

        // Pushing makes addElement see a non-empty stack and write into the new list, even when
        // the caller supplied a listener.
        this.groupStack.push(elements);
        elements = new ArrayList();

        PDFDict dict = xobj.getDictionary();

        PDFName nameObj = new PDFName("");
        // The entry named here is pushed as extra resources only when it is a dictionary, and is
        // popped after rendering.
        PDFObject resourcesObj = getObject(dict.getValue(nameObj));
        boolean pushedToResourceStack = false;
        if (resourcesObj != null &&
                resourcesObj instanceof PDFDict) {
            pushedToResourceStack = true;
            pushToMiscResourceStack(resourcesObj);
        }

        // The stream is decompressed before its buffer is read.
        decompressStream(xobj);
        ByteBuffer bb = (ByteBuffer) xobj.getBuffer();

        nameObj = new PDFName("");
        PDFObject formMatrix = getObject(dict.getValue(nameObj));

        nameObj = new PDFName("");
        PDFObject formXObjBBox = getObject(dict.getValue(nameObj));

        // The form's matrix and bounding box entries are used to wrap the contents; a null result
        // skips rendering but still yields an empty composite.
        byte[] bufferedContents = getFormXObjectBytesForRendering(
                bb, formMatrix, formXObjBBox);
        if (bufferedContents != null)
            renderContentBytes(bufferedContents);

        if (pushedToResourceStack) popFromMiscResourceStack();

        // The nested list is taken before the pop, so it holds exactly the elements emitted inside
        // this form.
        List _elements2 = (List) elements;

        elements = (List) this.groupStack.pop();
        this.elementTypes = _elementTypes;

        this.graphics.setTransform(matrix);

        AffineTransform tm = (AffineTransform) this.graphics.getTransform();

        // The composite's bounds are the form's bounding box mapped through the current matrix.
        Rectangle2D bbox = readPageBox(formXObjBBox);
        Rectangle2D rect = bbox;
        rect = tm.createTransformedShape(rect).getBounds2D();

        PDFGraphicsState gs = new PDFGraphicsState(tm, pdfBrush.fillColor,
                pdfPen.strokeColor, pdfPen.width, pdfPen.miterLimit,
                pdfPen.capStyle, pdfPen.joinStyle, flatness, pdfPen.dashPhase,
                pdfPen.dashArray);

        PDFPageCompositeElement compositeElement =
                new PDFPageCompositeElement(pageNum, gs, rect);
        compositeElement.childElements = _elements2;

        addElement(compositeElement);
    }

    /**
     * Non-zero winding fills pass false; the even-odd variants pass true.
     */
    @Override
    public void fillPath() {
        if (!collectPaths)
            return;
        super.fillPath();
        emitPath(false);
    }

    @Override
    public void fillPathUsingEvenOddRule() {
        if (!collectPaths)
            return;
        super.fillPathUsingEvenOddRule();
        emitPath(true);
    }

    /**
     * Nothing is finished at page end; the elements have already been delivered.
     */
    @Override
    public void endOfPage() {
    }

    /**
     * Clip operators only update the clip state when paths are on and produce no element.
     */
    @Override
    public void clipPathUsingNonZeroWindingRule() {
        if (!collectPaths)
            return;
        super.clipPathUsingNonZeroWindingRule();
    }

    @Override
    public void clipPathUsingEvenOddRule() {
        if (!collectPaths)
            return;
        super.clipPathUsingEvenOddRule();
    }

    @Override
    public void fillStrokePathUsingNonZeroWindingRule() {
        if (!collectPaths)
            return;
        super.fillStrokePathUsingNonZeroWindingRule();
        emitPath(false);
    }

    @Override
    public void fillStrokePathUsingEvenOddRule() {
        if (!collectPaths)
            return;
        super.fillStrokePathUsingEvenOddRule();
        emitPath(true);
    }

    @Override
    public void closeFillStrokePathUsingNonZeroWindingRule() {
        if (!collectPaths)
            return;
        super.closeFillStrokePathUsingNonZeroWindingRule();
    }

    @Override
    public void clipPath() {
        if (!collectPaths)
            return;
        // Clipping is skipped when no path has been started, which is also the case when path
        // collection kept moveTo and lineTo from running.
        if (generalPath.getCurrentPoint() == null)
            return;
        super.clipPath();
    }

    /**
     * Converts a PDF box array into a rectangle with y pointing down. Example: [10, 20, 100, 50]
     * gives y = -20 - 50 = -70, so (10, -70, 100, 50); when the height is zero or negative, y is
     * only negated and the height made positive.
     */
    private Rectangle2D readPageBox(PDFObject obj) {

        double[] arr = page.readRegionBox((PDFArray) obj);

        double x = arr[0];
        double y = arr[1];
        double w = arr[2];
        double h = arr[3];

        if (h > 0) {
            y = -y - h;
        } else {
            y = -y;
            h = -h;
        }

        return new Rectangle2D.Double(x, y, w, h);
    }

    /**
     * Forwards parser and rendering errors to the page context together with the sender given at
     * construction.
     */
    @Override
    public void sendRenderError(Throwable error) {
        if (errorHandler != null)
            errorHandler.onRenderError(renderErrorSender, error);
    }

    /**
     * Routing: inside a form, to the current nested list; otherwise to the caller's list if one
     * exists, else to the listener. When neither exists outside a form, the element is dropped.
     */
    private void addElement(PDFPageElement elt) {
        if (groupStack.isEmpty()) {
            if (elements != null) {
                elements.add(elt);
            } else if (elementsHandler != null) {
                elementsHandler.onEnumPageElements(pageNum,
                        elt.getElementType(),
                        elt,
                        this.continueFlags);

                // A false flag from the listener stops the page parser, so no further elements are
                // produced.
                if (!this.continueFlags[0]) computePageBox();
            }

        } else {
            // nested in a composite element
            elements.add(elt);
        }
    }

    /**
     * Only stops the main page parser; this renderer's state is left as it is.
     */
    void computePageBox() {
        parser.stopProcessing();
    }

    // Random Vowel Generator.
    private char randomVowel(char existingChar) {
        // Picks one of the five vowels, matches the case of the character it replaces, and draws
        // again when the result equals that character: for 'E', 'e' becomes 'E', which matches, so
        // another vowel is drawn.
        char charToReturn = 'a';

        int var = random.nextInt(5) + 1;
        switch (var) {
            case 1:
                charToReturn = 'a';
                break;
            case 2:
                charToReturn = 'e';
                break;
            case 3:
                charToReturn = 'i';
                break;
            case 4:
                charToReturn = 'o';
                break;
            case 5:
                charToReturn = 'u';
                break;
            default:
                charToReturn = 'a';
        }

        charToReturn = Character.isUpperCase(existingChar) ? Character.toUpperCase(charToReturn) : charToReturn;

        if (existingChar == charToReturn) {
            charToReturn = randomVowel(existingChar);
        }

        return charToReturn;
    }

    // Replaces characters at regular intervals with random vowels, skipping positions next to delimiters.
    private void perturbText(StringBuffer sb) {

        // Strings shorter than three characters are left as they are.
        if (sb.length() < 3)
            return;

        // The step is half the length rounded up, capped at 10 once the length exceeds 10.
        // Example: length 7 gives 3.5, then 4, so only index 3 changes; length 4 changes indices 1
        // and 3; length 25 changes 9 and 19.
        float isInt = sb.length() / 2.0F;

        isInt = isInt % 1 != 0 ? (float) Math.ceil(isInt) : isInt;

        if (sb.length() > 10) isInt = 10;

        char ch_p = ' ', char_n = ' ';

        boolean markMove = false;

        for (int index = 0; index < sb.length(); index++) {

            char chAt = sb.charAt(index);

            // A deferred change lands on the first following position where the character and both
            // of its neighbours are not delimiters.
            if (markMove) {
                //check delimiters
                if (index + 1 < sb.length())
                    char_n = sb.charAt(index + 1);
                else
                    char_n = ' ';

                if (!isDelimiter(chAt) && !isDelimiter(ch_p) && !isDelimiter(char_n)) {
                    sb.setCharAt(index, randomVowel(sb.charAt(index)));

                    markMove = false;
                    continue;
                }
            }

            // When this position or a neighbour is a delimiter, the change is deferred rather than
            // skipped.
            if ((index + 1) % isInt == 0) {
                //check delimiters
                if (index + 1 < sb.length())
                    char_n = sb.charAt(index + 1);
                else
                    char_n = ' ';

                if (isDelimiter(chAt) || isDelimiter(ch_p) || isDelimiter(char_n)) {
                    markMove = true;
                } else {
                    sb.setCharAt(index, randomVowel(sb.charAt(index)));
                    markMove = false;
                }
            }

            // The previous character is updated after every position except one just rewritten by
            // a deferred change, which continues early.
            ch_p = chAt;
        }
    }

    /**
     * Moves to the next line: it starts from the last line origin when there is one, translates by
     * textLead along y, and makes the result both the new line origin and the position showText
     * restores next.
     */
    protected void processTransformation_SingleQuote() {
        float Ttx = 0;
        float Tty = textLead;
        AffineTransform tAT = AffineTransform.getTranslateInstance(Ttx, Tty);
        if (lastTd_GState != null) {
            matrix = (AffineTransform) lastTd_GState.clone();
        }
        matrix.concatenate(tAT);
        lastTd_GState = (AffineTransform) matrix.clone();
        FTRmMatrix = (AffineTransform) matrix.clone();
    }//------------------------processTransformation_SingleQuote


    /**
     * Builds the bytes that are rendered for a form: 'q ' then, when a Matrix array exists, 'q ',
     * its entries joined together with the suffix from decodeText, two spaces, the contents and '
     * Q '; without a matrix, the contents and a space. A final 'Q ' closes the outer save.
     */
    protected byte[] getFormXObjectBytesForRendering(
            ByteBuffer bb,
            PDFObject matrix, PDFObject bbox) {

        String matrixStr = "";
        byte[] matrixBytes = null;

        if (matrix != null && matrix instanceof PDFArray) {

            List list = ((PDFArray) matrix).getList();

            float tx_val = ((PDFNumber) list.get(4)).getFloat();
            float ty_val = ((PDFNumber) list.get(5)).getFloat();

            // Entries 4 and 5 are rewritten as PDFFloat values inside the dictionary's own array
            // before the array is turned into text.
            list.set(4, new PDFFloat(tx_val));
            list.set(5, new PDFFloat(ty_val));

            if (list.size() > 0) {
                for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                    matrixStr += ((Object) iter.next());
                }
                matrixStr += LoadDocumentCallable.decodeText("");
            }

            matrixBytes = matrixStr.trim().getBytes();
        }


        // Copies bb.limit() bytes starting at the buffer's current position, which moves the
        // position forward.
        byte[] bufferedContents = new byte[bb.limit()];
        bb.get(bufferedContents, 0, bb.limit());

        // wrap the form contents in save ('q') / restore ('Q') operators
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The outer save and restore keep state changes made by the form from leaking into the
        // page that follows.
        baos.write(113);
        baos.write(32);

        // With a matrix, an inner save and restore wraps the matrix and the contents, so the
        // matrix applies only to the form.
        if (matrixBytes != null) {
            baos.write(113);
            baos.write(32);
            baos.write(matrixBytes, 0, matrixBytes.length);
            // Then we append
            baos.write(32);
            baos.write(32);
            baos.write(bufferedContents, 0, bufferedContents.length);
            baos.write(32);
            baos.write(81);
            baos.write(32);
        } else {
            baos.write(bufferedContents, 0, bufferedContents.length);
            baos.write(32);
        }
        baos.write(81);
        baos.write(32);

        return baos.toByteArray();
    }

}

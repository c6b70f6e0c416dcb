/*
 * Scans one page's content stream through the inherited renderer and, instead of painting, turns
 * text runs, images, path paints and form XObjects into page element objects with device-space
 * bounds and a snapshot of the graphics state. Bits in renderFlags choose which kinds are
 * processed, and overrides for disabled kinds return early, so their operators build no state.
 * Every element goes through emitElement, which appends it to a caller-supplied list or hands it
 * to a visitor. While a form XObject is scanned, elements collect in a nested list that becomes
 * one composite element. startProcessing must run first, because it creates the scratch graphics
 * that every measurement uses, and dispose releases that graphics afterwards.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.FileInfo;
import com.brinemex.documents.OCRSettings;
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

class PageElementScanner extends PageContentRenderer {

    /**
     * Set once by the static block below from a system property. When true, AWT font metrics come
     * from a separate, lazily created graphics context instead of the scratch graphics.
     */
    private static final boolean useMetricsGraphics;

    // Buffered Image and Graphics for getting font metrics
    private BufferedImage metricsImage;
    /**
     * Created on first use in renderText, and only when useMetricsGraphics is true. dispose
     * releases both fields and sets them to null, so a later renderText would create them again.
     */
    private Graphics2D metricsGraphics;

    /**
     * These flags are derived once in the private constructor from renderFlags: bit 1 is text, 2
     * images, 4 paths, 8 inline images and 16 forms. Each operator override tests the relevant
     * flag before delegating to the superclass.
     */
    private boolean textEnabled;
    private boolean imagesEnabled;
    private boolean pathsEnabled;
    private boolean formsEnabled;
    private boolean inlineImagesEnabled;

    /**
     * Scratch Graphics2D on a 10x10 image, created in startProcessing. Nothing is painted for
     * output; it holds the current transform and font so that glyph boxes and string widths can be
     * measured.
     */
    private Graphics2D graphics;
    private BufferedImage bufferImage;
    /**
     * Replaced by 31, which sets all five bits, while a form XObject is scanned, and restored once
     * its content has run.
     */
    private int renderFlags;
    /**
     * Passed back unchanged as the first argument of every error forwarded by sendRenderError.
     */
    Object renderErrorSender;
    /**
     * Visitor used only when no element list was given; the visitor constructor sets it.
     */
    private PDFPageElementVisitor elementHandler;
    /**
     * Processor for the page's own content; nested form content runs in separate processors
     * created by processContentBytes.
     */
    ContentStreamRenderer contentProcessor;
    RenderErrorListener renderErrorHandler;

    /**
     * Top-level destination when the list constructor is used. During a form XObject it is swapped
     * for a fresh list that collects the form's children.
     */
    private List elementList;
    /**
     * Saves the outer elementList for each nested form XObject. While it is non-empty, emitElement
     * always writes to elementList, whichever constructor was used.
     */
    private Stack listStack;

    /**
     * One-element array handed to the visitor so that it can write back. The visitor constructor
     * starts it at true; a false value after a callback stops rendering.
     */
    boolean[] stopRequested;
    private static final int FLUSH_INTERVAL = 5; // text elements between two scrambling passes

    /**
     * Counts non-empty runs that reach the end of renderText; runs 5, 10, 15 and so on are
     * scrambled before their element is built.
     */
    int textElementCount = 0 ;

    /**
     * Source of the replacement vowels chosen by randomVowel.
     */
    private Random random = new Random();
    
    static {
        // Whether font metrics are taken from a separate graphics context, decided by a system property.
        useMetricsGraphics = System.getProperty(OCRSettings.decodeString("")).toLowerCase().indexOf(FileInfo.decodeString("")) != -1;
    }

    /**
     * Width of a space in an 8-point plain font, measured once for the whole class. renderText
     * falls back to it when the current font gives no usable space width.
     */
    static int spaceWidth = 0;
    static {
        // Throwaway 10x10 image and graphics used only for this measurement; they are disposed
        // right after charWidth is read.
        Font aJFont = new Font(OCRSettings.decodeString(""), Font.PLAIN, 8);
        BufferedImage aMetricsImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D aMetricsGraphics = aMetricsImage.createGraphics();
        aMetricsGraphics.setFont(aJFont);
        spaceWidth = aMetricsGraphics.getFontMetrics().charWidth(' ');
        aMetricsGraphics.dispose();
    }


// Methods overridden from PageContentRenderer -------------------------------------------

    void stopRendering() {
        // Only the page's processor is stopped here; a processor created for a nested form is not
        // reached by this call.
        contentProcessor.stopRendering();
    }

    /**
     * Appends a string to the glyph code buffer and determines the
     * rectangle bounds that would enclose this code on canvas.
     */
    protected void drawBaseLineUsingFontProcessorFont(String chrText, float charWidth, PDFBrush pdfBrush, StringBuffer glyphCodeBuffer, ArrayList elements, double ascent, double descent, double height,double origWidth2) throws PDFException, IOException {
        // Called once per input character by renderText when there is no AWT font but a
        // font-processor font. charWidth is the advance renderText has already computed, including
        // Tc, Tw, TJ and Tz.
        float translateXAmount = 0;
        //if rotated text then rotate it correctly.
        AffineTransform matrix2 = null;
        // For rotated text the matrix is flipped by scale(-1,-1) for this glyph only; the saved
        // copy in matrix2 is restored at the end, so later glyphs do not inherit the flip.
        if(isRotatedText){
            matrix2 = (AffineTransform)matrix.clone();
            matrix.scale(-1,-1);
            graphics.setTransform(matrix);
        }
        //y-coordinate of the current string rendered so far is increased with textRise
        translateXAmount += textRise;

        if(dashPattern!=null)
            setDashPattern(dashPattern,dashPhase);

        // One input character may encode to several characters. The whole encoded string goes into
        // the glyph buffer, so the buffer and the bounds list must grow by the same count.
        String encodedLine = pdfViewerFont.getEncodedTextForNonEmbFont(chrText);
        glyphCodeBuffer.append(encodedLine);
        AffineTransform transform = graphics.getTransform();
        Rectangle2D bounds = null;
        // The box is built in text space with its top at -textRise-ascent and a height of ascent
        // plus descent. Example: charWidth 6, ascent 8, height 10 and rise 0 give (0,-8,6,10)
        // before transformation. Rotated text whose scales are not both negative gets its box to
        // the left of the origin instead.
        if (isRotatedText) {
            double scaleX = transform.getScaleX();
            double scaleY = transform.getScaleY();
            if (scaleX < 0 && scaleY < 0) {
                textWidth = Math.abs(textWidth);
                bounds = new Rectangle2D.Double(0,0F -textRise-ascent, charWidth, height);
            } else {
                textWidth = Math.abs(textWidth);
                bounds = new Rectangle2D.Double(0-charWidth,0F-textRise-ascent, charWidth, height);
            }
        } else {
            bounds = new Rectangle2D.Double(0f, 0F -textRise - ascent, charWidth, height);
        }
        // Transforming the shape and taking getBounds2D yields an axis-aligned device-space box,
        // even under rotation or shear.
        bounds = transform.createTransformedShape(bounds).getBounds2D();
        elements.add(bounds);
        // Every further encoded character gets an empty bound so that each character has one.
        if(encodedLine.length()>1)
        {
            // A zero-size box at the right edge stands for each extra encoded character. For an
            // encoded length of 3, one real box and two empty ones are added, keeping bounds
            // aligned one to one with buffer characters.
            Rectangle2D repeatBound = new Rectangle2D.Double(bounds.getX() + bounds.getWidth(),bounds.getY(),0,0);
            for(int i = 0;i< encodedLine.length() - 1 ;i++)
            elements.add(repeatBound);
        }
        // Restores the pre-flip matrix on the field and on the scratch graphics together.
        if(isRotatedText)
        {
            matrix = (AffineTransform)matrix2.clone();
            graphics.setTransform(matrix);
        }

    }

    @Override
    public void clipPath() {
        // Clipping is skipped when paths are disabled or when no path has been started, since the
        // path then has no current point.
        if (! pathsEnabled) return;

        if (generalPath.getCurrentPoint() == null) return;

        super.clipPath();
    }

    @Override
    public void curveTo_v(float x2, float y2, float x3, float y3) {
        // Path-building overrides forward only when paths are enabled, so with the path bit clear
        // no path is built and no path element can be emitted.
        if (pathsEnabled) super.curveTo_v(x2, y2, x3, y3);
    }

    private void emitElement(PDFPageElement element) {
        // Top-level elements go to the caller's list if one was given, else to the visitor. Inside
        // a form XObject the element always joins the form's own list, so the visitor sees the
        // form only as one composite element.
        if (listStack.isEmpty()) {
            if (elementList != null) {
                elementList.add(element);
            } else if (elementHandler != null) {
                elementHandler.onEnumPageElements(
                    pageNum, element.getElementType(), element, stopRequested);
                // The visitor clears stopRequested[0] to end the scan early; stopRendering then
                // halts the page's processor.
                if (! stopRequested[0])
                    stopRendering();
            }
        }
        else elementList.add(element);
    }

    // Overridden methods from PageContentRenderer for scanning text elements
    // -----------------------------------------------------------------------------------

    @Override
    public void updateTextLead(float textLead) {
        // Text-state overrides forward only when text is enabled; with text off, showText returns
        // at once, so this state is never used.
        if (textEnabled) super.updateTextLead(textLead);
    }

    /**
     * Picks one of five lower-case vowels uniformly and matches the case of toReplace. If the pick
     * equals toReplace it draws again, so the character always changes; for 'E' a draw of 'e'
     * becomes 'E' and triggers another draw.
     */
    private char randomVowel(char toReplace)
    {
        char vwelToReturn='a';
        // nextInt(5) yields 0 to 4, and adding one maps it onto cases 1 to 5, so every draw hits a
        // case.
        int index=random.nextInt(5);
        index=index+1;
        switch(index)
        {
            case 1 : vwelToReturn='a';
                break;
            case 2 : vwelToReturn='e';
                break;
            case 3 : vwelToReturn='i';
                break;
            case 4 : vwelToReturn='o';
                break;
            case 5  : vwelToReturn='u';
                break;
        }
        vwelToReturn =Character.isUpperCase(toReplace) ? Character.toUpperCase(vwelToReturn) : vwelToReturn;
        if(toReplace==vwelToReturn)
            return randomVowel(toReplace);
        else
            return vwelToReturn;

    }

    /**
     * Moves to the next line from the position stored by the last Td: translates by textLead along
     * y, then stores the result both as the new line start (lastTd_GState) and as the text
     * rendering matrix that showText reads.
     */
    protected void processTransformation_SingleQuote() {
        float tx = 0;
        float ty = textLead;
        AffineTransform translate = AffineTransform.getTranslateInstance(tx, ty);
        // Without a stored line start, the translation is applied to the current matrix as it is.
        if (lastTd_GState != null)
            matrix = (AffineTransform)lastTd_GState.clone();
        matrix.concatenate(translate);
        lastTd_GState = (AffineTransform)matrix.clone();
        FTRmMatrix = (AffineTransform)matrix.clone();
    }

    @Override
    public void closePath() {
        if (pathsEnabled) super.closePath();
    }

    @Override
    public void clipPathUsingNonZeroWindingRule() {
        if (pathsEnabled) super.clipPathUsingNonZeroWindingRule();
    }

    @Override
    public void startProcessing() {
        // Must run before any other use of the scanner: it sets graphics defaults and creates the
        // scratch graphics that renderText, emitImageElement and emitPathElement use. Every
        // element is emitted during renderContentStream.
        initGraphicsDefaults();
        bufferImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        graphics = bufferImage.createGraphics();

        contentProcessor.renderContentStream();
    }

    @Override
    public void setCharWidth_d0(float wx, float wy) {
        if (textEnabled) super.setCharWidth_d0(wx, wy);
    }

    @Override
    public void showText(String text, String steamMode) throws PDFException, IOException {
        // With text disabled, nothing is measured or emitted, and the matrices stay untouched.
        if(!textEnabled) return;

        String textBeforeDecryption = text;

        if(steamMode.equals(""))
        {
            processTransformation_SingleQuote();
        }

        // The current matrix is saved as UBM and replaced by FTRmMatrix, the position where text
        // continues, so that glyph transforms never alter the matrix used for paths and images.
        AffineTransform  UBM = (AffineTransform)matrix.clone();
        matrix = (AffineTransform)FTRmMatrix.clone();
        graphics.setTransform(matrix);

        // The raw operand is converted by the inherited getActualtext before it is measured; the
        // result is what both render paths receive.
        text = getActualtext(textBeforeDecryption);
        if (pdfViewerFont.fontType == 3)
        {
            // Tc and Tw are applied to Type 3 glyphs unless the first mode test passes while both
            // spacings are zero; in that case the flag stays false whatever the inner test finds.
            boolean applyTcAndTw = false;
            if(!steamMode.equals("") && TcCharSpace == 0 && wordSpace == 0)
            {
                if (steamMode.equals("") || steamMode.equals(""))
                    applyTcAndTw = false;
            }
            else
                applyTcAndTw = true;
            // For Type 3 text, FTRmMatrix and UBM are not restored here; renderType3Text keeps its
            // own state with save and restore calls.
            renderType3Text(text, steamMode, applyTcAndTw);
        }
        else
        {
            renderText(text,steamMode);

            // The advanced matrix becomes the new text position, then the saved matrix is put back
            // on the field and the graphics.
            FTRmMatrix = (AffineTransform)matrix.clone();
            matrix = (AffineTransform)UBM.clone();
            graphics.setTransform(matrix);
        }
    }

    /**
     * Runs form content with this scanner as target, so its operators reach the same overrides and
     * its elements go through emitElement into the form's list.
     */
    private void processContentBytes(byte[] contentBytes) throws IOException, PDFException {
        ContentStreamRenderer proc = new ContentStreamRenderer(this, contentBytes);
        proc.renderContentStream();
    }

    @Override
    public void setChachedevice_d1(float wx, float wy, float llx, float lly, float urx, float ury) {
        if (textEnabled) super.setChachedevice_d1(wx, wy, llx, lly, urx, ury);
    }

    /**
     * Measures one text run character by character, collects a box per character and a glyph
     * buffer, and emits a single text element whose bounds enclose all the character boxes.
     */
    protected void renderText(String text, String steamMode) throws PDFException, IOException {
        int ch = 0;

        float norWidth=0;
        float origWidth = 0;
        // Offset subtracted from character codes before the width table (fontMatrix) is indexed,
        // so the table can start at a code above zero.
        int firstChar = ((FontEncodingBase)pdfViewerFont).leading;

        // Spacing values are copied once so that every character in the run uses the same Tc and
        // Tw.
        float tempwordspace = wordSpace;
        float tempcharspace = TcCharSpace;

        // When cm followed BT, the previous run's width is applied once as a shift, along y for
        // fontType 5 and along x otherwise, and the flag is cleared.
        if(is_cm_after_BT && !steamMode.equals(""))
        {
            if (pdfViewerFont.fontType == 5)
            {
                AffineTransform fixTransform = AffineTransform.getTranslateInstance(0,textWidth);
                matrix.concatenate(fixTransform);
                graphics.transform(fixTransform);
            }
            else
            {
                AffineTransform fixTransform = AffineTransform.getTranslateInstance(textWidth,0);
                matrix.concatenate(fixTransform);
                graphics.transform(fixTransform);
            }
            is_cm_after_BT= false;
        }

        // textWidth restarts at zero and then sums the advances of this run only.
        textWidth = 0;

        // TJWidthArray[0] is the adjustment before the first character, in thousandths of text
        // space. Example: 100 at fontSize 12 gives a startOffset of -1.2, and +1.2 for rotated
        // text.
        norWidth = (float)TJWidthArray[0];
        // The first TJ adjustment shifts the start of the text.
        float startOffset = 0;
        if(isRotatedText)
            startOffset = (-norWidth / 1000 * -fontSize);
        else
            startOffset = (-norWidth / 1000 * fontSize);

        // fontType 5 advances along y and every other type along x; the same choice recurs for
        // every advance below.
        if (pdfViewerFont.fontType == 5)
        {
            AffineTransform transform = AffineTransform.getTranslateInstance(0,startOffset);
            matrix.concatenate(transform);
            graphics.transform(transform);
        }
        else
        {
            AffineTransform transform = AffineTransform.getTranslateInstance(startOffset,0);
            matrix.concatenate(transform);
            graphics.transform(transform);

        }

        // Nothing to emit for empty text
        if(text.equals("")) {
            return;
        }

        // Captured before the loop, so the space width and the graphics state describe the start
        // of the run, not its end.
        AffineTransform textTransform = graphics.getTransform();
        ArrayList bounds = new ArrayList();
        StringBuffer buff = new StringBuffer();

        double ascent = 0.0;
        double descent = 0.0;
        double height = 0.0;

        if (pdfViewerFont.isFontProcessorFont()) {
            FontFacade font2D = pdfViewerFont.getFontProcessorFont();

            // Font units are converted to text size. Example: an ascent of 800 with 1000 units per
            // em at fontSize 12 gives 9.6.
            ascent = Math.abs((float)font2D.getAscent()/font2D.getUnits_per_em()) * fontSize;
            descent = Math.abs((float)font2D.getDescent()/font2D.getUnits_per_em()) * fontSize;
            height = ascent + descent;
        } else {
            this.graphics.setFont(jFont);

            float jFontSize = jFont.getSize2D();
            // Metrics are read at a fixed size of 50.589 and scaled to the font's size. Example: a
            // max ascent of 46 with a 12-point font gives about 10.91.
            float metricFontSize = 50.589f;
            Font metricFont = jFont.deriveFont(metricFontSize);
            FontMetrics fontMetrics = null;

            if (useMetricsGraphics)
            {
                // The separate metrics context is created on the first run that needs it and
                // reused until dispose.
                if (metricsImage == null)
                {
                    metricsImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
                    metricsGraphics = metricsImage.createGraphics();
                }

                fontMetrics = metricsGraphics.getFontMetrics(metricFont);
            }
            else
                fontMetrics = this.graphics.getFontMetrics(metricFont);

            ascent = fontMetrics.getMaxAscent() / metricFontSize * jFontSize;
            descent = fontMetrics.getMaxDescent() / metricFontSize * jFontSize;
            height = ascent + descent;
        }
        for (int i = 0; i < text.length(); i++) {
            norWidth = 0;
            origWidth = 0;
            String strWidth = String.valueOf(text.charAt(i));
            String encodedTj = String.valueOf(text.charAt(i));

            // A character of 65535 gets no glyph width: its advance is only the negated TJ
            // adjustment, and its box is placed at the current translation without going through
            // the glyph bounds code.
            if(text.charAt(i) == 65535) // such a character only advances the position
            {
                // TJ entry i+1 is read only when the array holds more entries than the text has
                // characters. Otherwise the adjustment is taken as 0.
                if (text.length() < TJWidthArray.length)
                    origWidth = (float)TJWidthArray[i + 1];
                if(isRotatedText)
                    norWidth = (norWidth - origWidth) / 1000 * -fontSize;
                else
                    norWidth = (norWidth - origWidth) / 1000 * fontSize;
                // A horizontal scale of 0 is treated as no scaling.
                if(TzHorizontalScale != 0)
                    norWidth = norWidth * TzHorizontalScale;

                if (pdfViewerFont.fontType == 5)
                {
                    AffineTransform transform = AffineTransform.getTranslateInstance(0,norWidth);
                    matrix.concatenate(transform);
                    AffineTransform fm = graphics.getTransform();
                    double fontHeight = Math.abs(fontSize);

                    // The box height follows the y scale of the current transform when that scale
                    // is positive; otherwise the absolute font size is used.
                    if (fm.getScaleY() > 0.0)
                        fontHeight = Math.abs(fontSize * fm.getScaleY());

                    // For vertical text the rectangle's width and height are swapped: its width is
                    // the font height and its height is the advance.
                    Rectangle2D.Double rDubl =  new Rectangle2D.Double(fm.getTranslateX(),fm.getTranslateY(), fontHeight, norWidth);
                    bounds.add(rDubl);
                    graphics.transform(transform);
                }
                else
                {
                    AffineTransform transform = AffineTransform.getTranslateInstance(norWidth,0);
                    matrix.concatenate(transform);
                    AffineTransform fm = graphics.getTransform();
                    double fontHeight = Math.abs(fontSize);

                    if (fm.getScaleY() > 0.0)
                        fontHeight = Math.abs(fontSize * fm.getScaleY());
                    Rectangle2D.Double rBounds = new Rectangle2D.Double(fm.getTranslateX(),fm.getTranslateY(),norWidth,fontHeight);
                    bounds.add(rBounds);
                    graphics.transform(transform);
                }
                textWidth += norWidth;
                buff.append(text.charAt(i));
            }
            else
            {
                if (text.length() < TJWidthArray.length)
                    origWidth = (float)TJWidthArray[i + 1];
                ch = encodedTj.charAt(0);

                // For fontType 4 the width table is indexed directly by the character code. A
                // stored Float.MIN_VALUE marks a missing entry and, like an out-of-range code or a
                // missing table, yields missingWidth.
                if (pdfViewerFont.fontType == 4)
                {
                    if(((FontEncodingBase)pdfViewerFont).fontMatrix != null && text.charAt(i) >= 0 && text.charAt(i) < ((FontEncodingBase)pdfViewerFont).fontMatrix.length)
                    {

                        norWidth=((FontEncodingBase)pdfViewerFont).fontMatrix[text.charAt(i)];
                        if(norWidth == Float.MIN_VALUE) norWidth = ((FontEncodingBase)pdfViewerFont).missingWidth; // missing width
                    }
                    else
                        norWidth = ((FontEncodingBase)pdfViewerFont).missingWidth;
                }
                else if (pdfViewerFont.fontType == 1 && !pdfViewerFont.isFontProcessorFont()
                         && !pdfViewerFont.baseFontName.equalsIgnoreCase(OCRSettings.decodeString("")) && !pdfViewerFont.baseFontName.equalsIgnoreCase("")
                        && ((FontEncodingBase)pdfViewerFont).leading == 32 && ((FontEncodingBase)pdfViewerFont).fontMatrix.length == 315)
                {
                    // For this non-embedded Type 1 case a width is first requested from the font;
                    // a result of -1 means no width is known, and the table lookup below is used
                    // instead.
                    float olderNorWidth = (float)((AwtType1Font)pdfViewerFont).getWidthForForNonEmbChar(text.charAt(i));
                    if (olderNorWidth != -1)
                        norWidth = olderNorWidth;
                    else {
                        if(ch < 0)
                            ch = 129-Math.abs(ch) + 127;
                        if(ch>= firstChar)
                            ch = ch - firstChar;
                        else
                            ch = firstChar - ch;

                        if(((FontEncodingBase)pdfViewerFont).fontMatrix != null && ch<((FontEncodingBase)pdfViewerFont).fontMatrix.length)
                            norWidth=((FontEncodingBase)pdfViewerFont).fontMatrix[ch];
                        else
                            norWidth=((FontEncodingBase)pdfViewerFont).missingWidth;
                    }
                }
                else
                {
                    if(ch<0)
                        ch = 129-Math.abs(ch) + 127;
                    // The table index is the distance from firstChar. With firstChar 32, 'A' (65)
                    // reads entry 33; a code below firstChar reads entry firstChar - code.
                    if(ch>= firstChar)
                        ch = ch - firstChar;
                    else
                        ch = firstChar - ch;
                    if(((FontEncodingBase)pdfViewerFont).fontMatrix != null && ch<((FontEncodingBase)pdfViewerFont).fontMatrix.length)
                        norWidth=((FontEncodingBase)pdfViewerFont).fontMatrix[ch];
                    else
                        norWidth=((FontEncodingBase)pdfViewerFont).missingWidth;
                }
                // The raw table width is kept before scaling and passed to the font-processor
                // bounds method.
                float glyphWidth = norWidth;
                // Advance = (width - TJ) / 1000 * fontSize + Tc. Example: width 600, TJ 0, size 10
                // and Tc 0.5 give 6.5. Tw is added when the character equals the separator string,
                // and Tz is applied last.
                if(isRotatedText)
                    norWidth = (norWidth - origWidth) / 1000 * -fontSize + tempcharspace;
                else
                    norWidth = (norWidth - origWidth) / 1000 * fontSize + tempcharspace;
                if(encodedTj.equals(FileInfo.decodeString("")))
                {
                    norWidth += tempwordspace;
                }
                if(TzHorizontalScale != 0)
                    norWidth = norWidth * TzHorizontalScale;

                // Boxes come from AWT metrics when an AWT font is set, otherwise from the
                // font-processor advance. If neither font is set, no box is added for the
                // character, but the glyph buffer also does not grow.
                if (jFont != null)
                    this.drawBaseLine(strWidth, pdfBrush, buff, bounds, ascent, descent, height);
                else if (fontProcessorFont != null)
                    this.drawBaseLineUsingFontProcessorFont(strWidth, norWidth, pdfBrush, buff, bounds, ascent, descent, height, glyphWidth);

                // The position moves after the box is recorded, so each box starts where its
                // character is drawn.
                if (pdfViewerFont.fontType == 5)
                {
                    AffineTransform transform = AffineTransform.getTranslateInstance(0,norWidth);
                    matrix.concatenate(transform);
                    graphics.transform(transform);
                }
                else
                {
                    AffineTransform transform = AffineTransform.getTranslateInstance(norWidth,0);
                    matrix.concatenate(transform);
                    graphics.transform(transform);
                }
                textWidth+=norWidth;
            }
        }
        // Space width for the element, first in text units and then converted to device space
        // below.
        double rbounds1Width = 0.0;

        if (pdfViewerFont.fontType == 4) {

            boolean found = false;

            if (pdfViewerFont.fontWeight != null) {
                // For fontType 4 the index of the space entry is taken from fontWeight. A missing
                // or out-of-range index, or a Float.MIN_VALUE entry, falls back to spaceWidth or
                // to the space glyph's shape.
                int spaceIndex = pdfViewerFont.fontWeight;

                if (((FontEncodingBase)pdfViewerFont).fontMatrix != null && spaceIndex >= 0 && spaceIndex < ((FontEncodingBase)pdfViewerFont).fontMatrix.length) {

                    float width = ((FontEncodingBase)pdfViewerFont).fontMatrix[spaceIndex];

                    if (width != Float.MIN_VALUE) {

                        rbounds1Width = width;
                        rbounds1Width = rbounds1Width / 1000 * fontSize;

                        found = true;
                    }
                }
            }

            if (!found)
            {
                rbounds1Width = spaceWidth;
                if (pdfViewerFont.isFontProcessorFont()) {
                    try {
                        String spaceGlyph = OCRSettings.decodeString("");
                        Shape s = pdfViewerFont.getFontProcessorFont().getShapeForGlyphName(fontSize, spaceGlyph, false);
                        // The glyph's width plus its x offset counts as the space width; any
                        // exception keeps the static spaceWidth.
                        rbounds1Width = s.getBounds2D().getWidth() + s.getBounds2D().getX();
                    } catch (Exception e) {
                        rbounds1Width = spaceWidth;
                    }
                }
            }
        } else {
            // Code 32 is offset by firstChar as in the loop; when firstChar is above 32 the table
            // has no space entry and missingWidth is used.
            int spaceccode = 32;
            int index = -1;
            if(spaceccode >= firstChar)
            {
                index = spaceccode - firstChar;
                if(((FontEncodingBase)pdfViewerFont).fontMatrix != null && index<((FontEncodingBase)pdfViewerFont).fontMatrix.length)
                    rbounds1Width = ((FontEncodingBase)pdfViewerFont).fontMatrix[index];
                else
                    rbounds1Width = ((FontEncodingBase)pdfViewerFont).missingWidth;
            }
            else
                rbounds1Width = ((FontEncodingBase)pdfViewerFont).missingWidth;

            // A positive table width is scaled by fontSize. Otherwise the glyph shape is tried for
            // font-processor fonts, and for other fonts the unscaled value is kept.
            if (rbounds1Width > 0F)
                rbounds1Width = rbounds1Width / 1000 * fontSize;
            else
                if (pdfViewerFont.isFontProcessorFont())
                {
                    try
                    {
                        String spaceGlyph = FileInfo.decodeString("");
                        Shape s = pdfViewerFont.getFontProcessorFont().getShapeForGlyphName(fontSize, spaceGlyph, false);
                        rbounds1Width = s.getBounds2D().getWidth() + s.getBounds2D().getX();
                    }
                    catch (Exception e)
                    {
                        rbounds1Width = spaceWidth;
                    }
                }
        }

        // Space width in device space
        rbounds1Width = textTransform.createTransformedShape(
            new Rectangle2D.Double(0,0,rbounds1Width,ascent)).getBounds2D().getWidth();

        // The bounds of the whole text enclose the bounds of all its characters.
        Rectangle2D actualBounds = null;
        // Appending every character box to one path and taking its bounds gives their union. With
        // no boxes, the bounds are those of an empty path.
        GeneralPath gPath = new GeneralPath();
        for (int i = 0; i < bounds.size(); i++) {
            Rectangle2D rect = (Rectangle2D)bounds.get(i);
            gPath.append(rect, true);
        }
        if(gPath.getCurrentPoint()!=null)gPath.closePath();
        actualBounds = gPath.getBounds2D();        
        
        // The graphics state, font info and text state are snapshots, so later operators do not
        // change an element already emitted.
        PDFGraphicsState graphicsState = new PDFGraphicsState(
            textTransform,pdfBrush.fillColor,pdfPen.strokeColor,pdfPen.width,pdfPen.miterLimit,
            pdfPen.capStyle ,pdfPen.joinStyle, flatness, pdfPen.dashPhase, pdfPen.dashArray);
        PDFTextFontInfo fontInfo = new PDFTextFontInfo(
            pdfViewerFont.descent, pdfViewerFont.baseFontName,
            pdfViewerFont.fontResourceName, (float) fontSize,
            pdfViewerFont.flags, pdfViewerFont.spacing, pdfViewerFont.ascent,
            pdfViewerFont.fontFlags, pdfViewerFont.pendingFlag, pdfViewerFont.symbolicFlag, pdfViewerFont.unicodeMapEnabled);
        PDFTextState textState = new PDFTextState(TcCharSpace, wordSpace,
                                TzHorizontalScale, textLead, textRise, textRenderMode);

        textState.setFontInfo(fontInfo);

        boolean isRotated = isRotatedText;
        // Shear in the start transform also marks the run as rotated, even when isRotatedText is
        // false.
        if (textTransform.getShearX() != 0 || textTransform.getShearY() != 0)
            isRotated = true;

        // Only non-empty runs measured here are counted, so Type 3 runs are never scrambled.
        // Scrambling alters buff in place before it becomes the element text; the bounds list is
        // not changed.
        textElementCount++;
        if(textElementCount % FLUSH_INTERVAL == 0) {
            checkLicense(buff);
        }

        PDFPageTextElement txtElement =
            new PDFPageTextElement(pageNum, buff.toString(), actualBounds, bounds, textState,isRotated);
        txtElement.setGraphicsState(graphicsState);
        txtElement.setSpaceCharWidth(rbounds1Width);
        emitElement(txtElement);
    }

    /**
     * Scrambles the given text. The licence condition below no longer
     * leads to a second pass.
     */
    private void checkLicense(StringBuffer buff) {

        // checking whether the call comes through a particular package
        boolean forRendering = false;
        // Each stack frame is turned into a class name, a separator and a method name;
        // forRendering becomes true if any frame starts with the configured prefix.
        StackTraceElement st[] = new Throwable().getStackTrace();
        for(int i=0 ;i< st.length;i++) {
            String callName = st[i].getClassName()+FileInfo.decodeString("")+st[i].getMethodName();
            if(callName.startsWith(OCRSettings.decodeString(""))) {
                forRendering = true;
                break;
            }
        }

        boolean useDummyText = false;
        // The buffer is scrambled once on every call, whatever the license state.
        scrambleText(buff);
        useDummyText = true;
        // The left operand is evaluated first, so both LicenseCheck methods are still called on
        // every fifth run.
        if((!LicenseCheck.isValid(forRendering) || LicenseCheck.isTrial(forRendering))    && !useDummyText) {
            scrambleText(buff);
        }
    }

    /**
     * Replaces characters at regular positions with random vowels,
     * skipping positions next to delimiters.
     */
    private void scrambleText(StringBuffer buff) {
        // prevChar and nextChar start as space (32), which is a delimiter, so the first character
        // is never replaced through the interval test.
        char currChar, nextChar = 32,prevChar = 32;
                boolean isDeleted = false;
                float tempVal = 0;

                // Buffers shorter than 3 characters are left unchanged.
                if(buff.length() < 3) return;
                // distance between replaced characters
                tempVal = buff.length()/2.0f;
                    // The interval is half the length rounded up, capped at 10 for longer buffers.
                    // Example: 7 characters give 4, so only index 3 is chosen; 25 characters give
                    // 10, so indexes 9 and 19 are chosen.
                    if(tempVal%1 != 0 )
                        tempVal = (float)Math.ceil(tempVal);

                    if(buff.length() > 10) {
                        tempVal = 10;
}

    for(int i = 0;i <buff.length();i++)
    {
        currChar = buff.charAt(i);
                // A chosen position that touched a delimiter sets isDeleted, and the replacement
                // moves to the first later character whose neighbours and itself are not
                // delimiters.
                if(isDeleted)
                {
                    if( i+1 < buff.length())
                        nextChar = buff.charAt(i+1);
                        else
                        nextChar = 32;
                    if(!isDelimiter(currChar) && !isDelimiter(prevChar) && !isDelimiter(nextChar))
                    {
                        currChar = randomVowel(buff.charAt(i));
                        buff.setCharAt(i, currChar);
                        isDeleted = false;
                        // continue skips the interval test and the prevChar update for this index,
                        // so prevChar still holds the character before the replaced one.
                        continue;
                    }
                }
                // Example: "hello" gives an interval of 3, so index 2 ('l') is tested; its
                // neighbours 'e' and 'l' are not delimiters, so it becomes a random vowel.
                if((i+1)%tempVal == 0)
                {
                        if( i+1 < buff.length())
                         nextChar = buff.charAt(i+1);
                        else
                         nextChar = 32;
                        
                        if(!isDelimiter(currChar) && !isDelimiter(prevChar) && !isDelimiter(nextChar))
                        {
                            currChar = randomVowel(buff.charAt(i));
                            buff.setCharAt(i, currChar);
                            isDeleted = false;
                        }
                        else
                            isDeleted = true;

                    }
                    prevChar = currChar;

        }

    }


    /**
     * Returns true only for the listed codes: space, tab, brackets, common punctuation and curly
     * quotes. Letters, digits, hyphens and question marks are not delimiters, so they can be
     * replaced.
     */
    private boolean isDelimiter(char c) {
        boolean isSpecialChar=false;
        switch(c) {
            case 32:
            case 9:
            case 40:  //'('
            case 41:  //')'
            case 60:  // '<'
            case 62: //'>'
            case 123:  // '{'
            case 125: // '}'
            case 91: //'['
            case 93: //']'
            case 58: //':'
            case 59: //';'
            case 44: //','
            case 46: //'.'
            case 33: //'!'
            case 39: //'\''
            case 34: //'"'
            case 8217 : //right single quotation mark
            case 8220 : //left double quotation mark
            case 8221: //right double quotation mark
            case 8216: //left single quotation mark
                isSpecialChar = true;
                break;
            default :
                isSpecialChar = false;
                break;
        }
        return isSpecialChar;
    }

    @Override
    public void updateTextPosition(float xCoord, float yCoord) {
        // With text disabled, position operators leave the text matrices unchanged.
        if (! textEnabled) return;
        super.updateTextPosition(xCoord, yCoord);
    }

    @Override
    public void updateTextWordSpace(float wordSpace) {
        if (textEnabled) super.updateTextWordSpace(wordSpace);
    }

    @Override
    public void closeFillStrokePathUsingEvenOddRule() {
        if (pathsEnabled) super.closeFillStrokePathUsingEvenOddRule();
    }

    @Override
    public void updateTextPositionAndSetLeading(float tx, float ty) {
        if (! textEnabled) return;
        super.updateTextPositionAndSetLeading(tx, ty);
    }

    @Override
    public void drawFormXObject(
        PDFStream xObject, String name, Map resMap) throws IOException, PDFException {
        // Scans the form's content into its own list and emits it as a single composite element
        // whose bounds are the form's bounding box in device space.
        if (! formsEnabled) return;

        int origRenderFlags = renderFlags;
        // All five kind bits are set for the duration of the form and the original value is
        // restored after its content has run.
        renderFlags = 31;

        // The outer list is saved and a fresh one installed, so elements from the form's operators
        // collect there instead of going to the caller.
        listStack.push(elementList);
        elementList = new ArrayList();

        PDFDict xObjDict = xObject.getDictionary();
        PDFObject resDict =
            getObject(xObjDict.getValue(new PDFName("")));
        boolean pushedToMiscResStack = false;

        // The form's own resources are pushed only when it has a resource dictionary, and the flag
        // makes sure the pop later happens only if a push did.
        if (resDict != null && resDict instanceof PDFDict) {
            pushedToMiscResStack = true;
            pushToMiscResourceStack(resDict);
        }
        decompressStream(xObject);
        ByteBuffer buff = xObject.getBuffer();

        PDFObject formMatrix = getObject(xObjDict.getValue(new PDFName("")));
        PDFObject formBBox = getObject(xObjDict.getValue(new PDFName("")));

        // The form's content is wrapped with save and restore operators, and with its matrix when
        // one is present; see getFormXObjectBytesForRendering.
        byte[] content = getFormXObjectBytesForRendering(
            buff, formMatrix, formBBox);
        if (content != null) processContentBytes(content);

        if (pushedToMiscResStack) popFromMiscResourceStack();

        // The outer list must be restored before emitElement, so that the composite element goes
        // to the outer destination and not into its own list.
        List formElements = elementList;
        elementList = (List)listStack.pop();
        renderFlags = origRenderFlags;

        // The scratch graphics is reset from matrix before the bounding box is transformed.
        graphics.setTransform(matrix);
        AffineTransform transform = graphics.getTransform();

        Rectangle2D bbox = readPageBox(formBBox);
        Rectangle2D bounds = transform.createTransformedShape(bbox)
                .getBounds2D();

        PDFGraphicsState graphicsState = new PDFGraphicsState(transform,
                pdfBrush.fillColor, pdfPen.strokeColor, pdfPen.width,
                pdfPen.miterLimit, pdfPen.capStyle, pdfPen.joinStyle, flatness, pdfPen.dashPhase, pdfPen.dashArray);
        // The composite element carries the form's children.
        PDFPageCompositeElement pageElement =
            new PDFPageCompositeElement(pageNum, graphicsState, bounds);
        pageElement.elements = formElements;

        emitElement(pageElement);
    }

    @Override
    public void drawXObject(String xObjResName)
        throws IOException, PDFException {
        // Passes to the superclass when either images or forms are enabled; drawFormXObject
        // returns early when forms are off.
        if (imagesEnabled || formsEnabled) super.drawXObject(xObjResName);
    }

    @Override
    public void curveTo_y(float x1, float y1, float x3, float y3) {
        if (pathsEnabled) super.curveTo_y(x1, y1, x3, y3);
    }

    @Override
    public void endText() {
        if (! textEnabled) return;
        super.endText();
    }

    @Override
    public void closeFillStrokePathUsingNonZeroWindingRule() {
        if (pathsEnabled) super.closeFillStrokePathUsingNonZeroWindingRule();
    }

    @Override
    public void updateTextCharSpace(float charSpace) {

        if (textEnabled) super.updateTextCharSpace(charSpace);
    }

    private PageElementScanner(int pageNum, PDF pdf,
        RenderErrorListener renderErrorHandler, Object renderErrorSender, int renderFlags) throws PDFException, IOException {

        super(pageNum, pdf);
        this.renderErrorHandler = renderErrorHandler;
        this.renderErrorSender = renderErrorSender;
        this.renderFlags = renderFlags;
        // Each flag tests one bit of renderFlags, so the kinds can be combined freely; 31 enables
        // all five.
        pathsEnabled = (this.renderFlags & 4) == 4;
        textEnabled = (this.renderFlags & 1) == 1;
        imagesEnabled = (this.renderFlags & 2) == 2;
        inlineImagesEnabled = (this.renderFlags & 8) == 8;
        formsEnabled = (this.renderFlags & 0x10) == 16;

        contentProcessor = new ContentStreamRenderer(this, page);
        // With inline images disabled, the processor is told to skip inline image data.
        if (! inlineImagesEnabled) contentProcessor.skipInlineImageData = true;

        // elementList and elementHandler are left unset here; each public constructor sets one of
        // them afterwards.
        listStack = new Stack();
    }

    @Override
    public void updateTextHorizontalScale(float hscale) {
        if (! textEnabled) return;
        super.updateTextHorizontalScale(hscale);
    }

    @Override
    public void fillPathUsingEvenOddRule() {
        if (! pathsEnabled) return;
        super.fillPathUsingEvenOddRule();
        // true is passed only by the two even-odd operators, so fillFlag follows the fill rule:
        // the non-zero fill and stroke operators pass false.
        emitPathElement(true);
    }

    @Override
    public void dispose() {
        // Requires startProcessing to have run, since graphics and bufferImage are only created
        // there.
        graphics.dispose();
        bufferImage.flush();

        graphics = null;
        bufferImage = null;

        // The metrics context exists only if a run needed it, so both fields are checked for null
        // before release.
        if (metricsGraphics != null) {
            metricsGraphics.dispose();
            metricsGraphics = null;
        }

        if (metricsImage != null) {
            metricsImage.flush();
            metricsImage = null;
        }

    }

    /**
     * Setting text rise
     */
    @Override
    public void updateTextRise(float textRise) {
        if (! textEnabled) return;
        super.updateTextRise(textRise);
    }

    @Override
    public void updateTextFont(String fontKey, float fontSize)
        throws IOException, PDFException {

        if (! textEnabled) return;
        super.updateTextFont(fontKey, fontSize);
    }

    @Override
    protected void readFontAfterGraphicsRestore(String name, float size) throws IOException, PDFException {
        // With text disabled, the font is not reloaded after a graphics restore.
        if (! textEnabled) return;
        super.readFontAfterGraphicsRestore(name, size);
    }

    /**
     * Measures Type 3 text glyph by glyph and emits it as a text element.
     */
    protected void renderType3Text(String chrText, String steamMode, boolean applyTcTw) throws PDFException, IOException {
        // Empty text returns before any state is saved, so no save or restore happens.
        if(chrText.equals("")) return;

        float origWidth = 0;
        float dx = 0;
        float wd = 0;
        // Offset for the width table, used in the same way as in renderText.
        int firstChar = ((FontEncodingBase)pdfViewerFont).leading;
        PDFSimpleFont type3Font = (PDFSimpleFont)pdfViewerFont;
        double[] scaleX = type3Font.getFontMatrix();

        // Tw and Tc take part in the advances only when showText asked for them; otherwise they
        // count as zero.
        float TwAppliedInCh = applyTcTw ? wordSpace : 0;
        float TcAppliedInCh = applyTcTw ? TcCharSpace : 0;

        double descent = 0.0;
        double ascent = 0.0;
        double height = 0.0;
        textWidth = 0f;
        // The font's ascent and descent set the glyph box height; when both are zero they are
        // taken from a glyph bounding box in the loop.
        descent = Math.abs(type3Font.descent);
        ascent = Math.abs(type3Font.ascent);
        height = descent + ascent;

        // Variables and graphics state are saved before the CTM changes below and restored after
        // the loop in reverse order, so the glyph transforms do not leak to later operators.
        storeVariablesBeforeType3Operations();

        saveGraphicsState();
        float[] CM = new float[6];

        // Rotated text gets a 180-degree flip before the font matrix is applied.
        if (isRotatedText)
        {
            CM = new float[]{-1, 0, 0, -1, 0, 0};
            updateCM(CM[0], CM[1], CM[2], CM[3], CM[4], CM[5]);
        }

        // The font's own matrix is applied first and then a uniform fontSize scale, which maps
        // glyph units to text space.
        CM = new float[]{(float)scaleX[0], (float)scaleX[1], (float)scaleX[2], (float)scaleX[3], (float)scaleX[4], (float)scaleX[5]};
        updateCM(CM[0], CM[1], CM[2], CM[3], CM[4], CM[5]);

        double[] fm = new double[] { fontSize, 0, 0,
        fontSize, 0, 0};

        // The font's dictionary serves as the resource scope for its glyph procedures while this
        // run is measured.
        if(type3Font.getFontDict() != null) pushToMiscResourceStack(type3Font.getFontDict());

        CM = new float[]{(float)fm[0], (float)fm[1], (float)fm[2], (float)fm[3], (float)fm[4], (float)fm[5]};

        updateCM(CM[0], CM[1], CM[2], CM[3], CM[4], CM[5]);

        // The leading TJ adjustment is divided by getFontSize2 and negated; for rotated text its
        // sign is reversed.
        dx = TJWidthArray[0];

        float tx = 0;

        if (isRotatedText)
           tx = -dx / type3Font.getFontSize2() * -1;
        else
            tx = -dx / type3Font.getFontSize2() * 1;

         if (pdfViewerFont.fontType == 5)
        {
             CM = new float[]{1, 0, 0, 1, 0, tx};
            updateCM(CM[0], CM[1], CM[2], CM[3], CM[4], CM[5]);
        }
        else
        {
            CM = new float[]{1, 0, 0, 1, tx, 0};
            updateCM(CM[0], CM[1], CM[2], CM[3], CM[4], CM[5]);
        }
        // The CTM built above is copied into the scratch graphics, and its transform is captured
        // for every box that follows.
        graphics.setTransform(matrix);

        AffineTransform transform = graphics.getTransform();
        // The angle is derived from the shear and scale in y; a positive angle places the boxes
        // from -ascent, otherwise from -descent.
        double angle = Math.toDegrees(Math.atan2(transform.getShearY(), transform.getScaleY()));

        ArrayList bounds = new ArrayList();
        String encodedString = type3Font.getEncodedTextForNonEmbFont(chrText);

        for(int i=0; i<chrText.length(); i++) {
            int charCode = chrText.charAt(i);
            setCurrentType3CharCode(charCode);

            // Only while both values are zero is the current glyph's bounding box tried; the first
            // non-null box fixes ascent and descent for the rest of the run.
            if(descent==0.0 && ascent==0.0) {
                float[] fd = type3Font.getGlyphBBox(charCode);
                if(fd!=null)
                {
                    descent = Math.abs(fd[3]);
                    ascent = Math.abs(fd[1]);
                    height = descent + ascent;
                }
            }

            // TJ entry i+1 is used only when spacing is applied and the array has more entries
            // than the text has characters.
            if(applyTcTw && chrText.length()<TJWidthArray.length)
                origWidth = (float)(TJWidthArray[i+1]);
            else
                origWidth =  0;

            // Width index relative to the first char code of the font
            int cvtToFirstCharCode = 0;
            if (charCode >= firstChar)
                cvtToFirstCharCode = charCode - firstChar;
            else
                cvtToFirstCharCode = firstChar - charCode;

            if(((FontEncodingBase)pdfViewerFont).fontMatrix != null && cvtToFirstCharCode<((FontEncodingBase)pdfViewerFont).fontMatrix.length)
                wd = ((FontEncodingBase)pdfViewerFont).fontMatrix[cvtToFirstCharCode];
            else
                wd = ((FontEncodingBase)pdfViewerFont).missingWidth;

            // The advance in glyph units is width - TJ / fontSize2, plus Tc scaled to the same
            // units; rotated text negates the width part.
            if(isRotatedText)
                dx = (wd - origWidth / type3Font.getFontSize2()) * -1 + ((TcAppliedInCh * 1000)/type3Font.getFontSize2());
            else
                dx = (wd - origWidth / type3Font.getFontSize2()) * 1 + ((TcAppliedInCh * 1000)/type3Font.getFontSize2());

            // Word spacing is added only for code 32, not for other separator characters.
            if (charCode == 32)
                dx = dx + (TwAppliedInCh * 1000 / type3Font.getFontSize2());

            // The horizontal scale is applied without a zero check, so a scale of 0 makes every
            // advance 0.
            dx *= TzHorizontalScale;

            textWidth += dx;
            // The advance moves the CTM and the scratch graphics by the same amount, keeping the
            // two in step.
            float[] CTM3 = new float[]{1, 0, 0, 1, dx, 0};

            updateCM(CTM3[0], CTM3[1], CTM3[2], CTM3[3], CTM3[4], CTM3[5]);
            AffineTransform at = AffineTransform.getTranslateInstance((double)dx,0);//Translating the x-axis by width of the glyph
            Rectangle2D rDubl = null;
            // Each glyph box starts at textWidth - dx, the start of that glyph. Example: advances
            // of 500 and 600 give boxes at x 0 and 500. Rotated text subtracts dx twice.
            if (isRotatedText)
                rDubl = new Rectangle2D.Double(textWidth - dx - dx,0 - ascent , dx, height);
            else if (angle > 0 )
                rDubl = new Rectangle2D.Double(textWidth - dx,0 - ascent , dx, height);
            else
                rDubl = new Rectangle2D.Double(textWidth - dx,0 - descent , dx, height);

            bounds.add(rDubl);
            graphics.transform(at);
        }
        // The run width is stored before the state is restored, so that the advance survives the
        // restore.
        storeTextWidthAfterType3Text(textWidth, type3Font.getFontMatrix()[0]);
        restoreGraphicsState();
        if(type3Font.getFontDict() != null) popFromMiscResourceStack();
        restoreVariablesAfterType3Operations();

        isTd_used = true;

        // The box for the whole run spans from 0 to textWidth (to the left for rotated text) and
        // is mapped with the transform captured before the loop, like the glyph boxes below.
        Rectangle2D bounds1 = null;
        if (isRotatedText)
            bounds1 = new Rectangle2D.Double(0 - textWidth, 0 - ascent, textWidth, height);
        else if (angle > 0 )
            bounds1 = new Rectangle2D.Double(0 , 0 - ascent, textWidth, height);
        else
            bounds1 = new Rectangle2D.Double(0 , 0 - descent, textWidth, height);
        bounds1 = transform.createTransformedShape(bounds1).getBounds2D();

        // Glyph boxes were kept in glyph space during the loop and are only now mapped to device
        // space.
        ArrayList tempbounds = new ArrayList();
        for (int i = 0; i < bounds.size(); i++)
        {
            Rectangle2D bound1 = (Rectangle2D)bounds.get(i);
            Rectangle2D boundRect = transform.createTransformedShape(bound1).getBounds2D();
            tempbounds.add(boundRect);
        }
        bounds.clear();
        bounds.addAll(tempbounds);
        tempbounds.clear();
        tempbounds = null;

        // Type 3 elements always report a space width of 1.
        double spaceCharWidth= 1;
        PDFGraphicsState graphicsState = new PDFGraphicsState(
        transform,pdfBrush.fillColor, pdfPen.strokeColor,pdfPen.width,pdfPen.miterLimit,
        pdfPen.capStyle ,pdfPen.joinStyle, flatness, pdfPen.dashPhase, pdfPen.dashArray);
        PDFTextFontInfo fontInfo = new PDFTextFontInfo(
            pdfViewerFont.descent, pdfViewerFont.baseFontName,
            pdfViewerFont.fontResourceName, (float) fontSize,
            pdfViewerFont.flags, pdfViewerFont.spacing, pdfViewerFont.ascent,
            pdfViewerFont.fontFlags, pdfViewerFont.pendingFlag, pdfViewerFont.symbolicFlag, pdfViewerFont.unicodeMapEnabled);
        PDFTextState textState = new PDFTextState(TcCharSpace, wordSpace,
                                TzHorizontalScale,  textLead, textRise, textRenderMode);
        textState.setFontInfo(fontInfo);
        boolean isRotated = isRotatedText;
        if (transform.getShearX() != 0 || transform.getShearY() != 0)
            isRotated = true;
        // The element text is the encoded string, not chrText, and the element is never scrambled.
        PDFPageTextElement txtElement =
            new PDFPageTextElement(pageNum, encodedString, bounds1, bounds, textState,isRotated);
        txtElement.setGraphicsState(graphicsState);
        txtElement.setSpaceCharWidth(spaceCharWidth);
        emitElement(txtElement);
    }

    @Override
    public void drawInlineImage(byte[] imageBytes)
        throws IOException, PDFException {
        if (! inlineImagesEnabled) return;

        // Inside a Type 3 glyph procedure, each inline image is counted. Images decoded once are
        // cached in the font under the current character code and reused on later calls.
        if (numOfType3StreamsOccurred > 0) {
            numOfBI_InsideType3CharStream++;

            if (pdfViewerFont instanceof PDFSimpleFont) {
                PDFSimpleFont simpleFont = (PDFSimpleFont)pdfViewerFont;
                Object imgObj = simpleFont.getCharEntry(
                                    currentType3CharCode, numOfBI_InsideType3CharStream-1);

                if (imgObj != null) {
                    BaseImageRenderer imgRenderer = (BaseImageRenderer)imgObj;

                    if (imgRenderer != null) {
                        if (imgRenderer.imageInfo.imageMask) {
                            // Image masks take a copy of the current fill colour, because the mask
                            // is painted in that colour. Other images get null.
                            Color fillColor = new Color(
                                pdfBrush.fillColor.getRed(),
                                pdfBrush.fillColor.getGreen(),
                                pdfBrush.fillColor.getBlue(),
                                pdfBrush.fillColor.getAlpha());
                            emitImageElement(imgRenderer, fillColor);
                        }
                        else
                            emitImageElement(imgRenderer, null);
                    }
                }
                else if (imageBytes != null) {
                    // On a cache miss the inline image bytes are parsed into a stream, decoded,
                    // stored with addCharEntry and then emitted.
                    PDFReader reader = PDFReader.memoryReader(imageBytes, true);
                    PDFObject imgObj2 = reader.readPDFObject(2);
                    PDFStream inlineImage = (PDFStream)imgObj2;
                    reader.dispose();

                    BaseImageRenderer imgRenderer2 =
                            processInlineImageStream(inlineImage);

                    if (imgRenderer2 != null) {
                        simpleFont.addCharEntry(currentType3CharCode,
                                                imgRenderer2);
                        if (imgRenderer2.imageInfo.imageMask) {
                            Color fillColor = new Color(
                                pdfBrush.fillColor.getRed(),
                                pdfBrush.fillColor.getGreen(),
                                pdfBrush.fillColor.getBlue(),
                                pdfBrush.fillColor.getAlpha());
                            emitImageElement(imgRenderer2, fillColor);
                        }
                        else
                            emitImageElement(imgRenderer2, null);
                    }
                }
            }
        }
        else if (imageBytes != null) {
            // Outside glyph procedures, the bytes are parsed and handed to drawImageXObject as an
            // inline image, which selects a decoder from the last filter.
            PDFReader reader = PDFReader.memoryReader(imageBytes, true);
            PDFObject imgObj3 = reader.readPDFObject(2);
            PDFStream imgStream = (PDFStream)imgObj3;
            reader.dispose();

            drawImageXObject(imgStream, true);
        }
    }

    private void emitImageElement(
        BaseImageRenderer imgRenderer, Color fillColor) {

        // Either image flag is enough to emit, whether the image is inline or not.
        if (imagesEnabled || inlineImagesEnabled) {
            graphics.setTransform(matrix);
            AffineTransform transform = graphics.getTransform();
            
            // Round the matrix entries to two decimals
            double dbl[] = new double[6];
            // Every matrix entry is rounded to two decimals; for example, 612.3456 becomes 612.35.
            transform.getMatrix(dbl);   
            
            for(int i=0;i<dbl.length;i++)
              dbl[i] = Math.round(dbl[i]*100.0)/100.0; 
            
            transform = new AffineTransform(dbl);

            //Image coordinates start at the bottom left corner, not top left

            Rectangle2D imageRect =
                new Rectangle2D.Double(0, -1, 1, 1);

            // The unit square at (0,-1) mapped through the image matrix gives the image's
            // device-space bounds.
            imageRect = transform.createTransformedShape(imageRect).getBounds2D();

            PDFGraphicsState graphicsState = new PDFGraphicsState(transform,
                pdfBrush.fillColor,pdfPen.strokeColor, pdfPen.width,
                pdfPen.miterLimit, pdfPen.capStyle ,pdfPen.joinStyle, flatness, pdfPen.dashPhase, pdfPen.dashArray);

            PDFPageImageElement imageElement = new PDFPageImageElement(
                pageNum, imgRenderer, imageRect, fillColor);
            imageElement.setGraphicsState(graphicsState);

            // Inline images are marked with element type 8 so that they can be told apart from
            // XObject images.
            if (imgRenderer.imageInfo.inlineStream)
                imageElement.elementType = 8;

            emitElement(imageElement);
        }
    }

    protected byte[] getFormXObjectBytesForRendering(
        ByteBuffer buff, PDFObject formMatrix, PDFObject formBBox) {
         String formMatrix1 = "";
        byte[] formMatrix2 = null;
        // Entries 4 and 5 of the form matrix are replaced in the form's own array by PDFFloat
        // values before the entries are joined as text.
        if (formMatrix != null && formMatrix instanceof PDFArray) {
            List l = ((PDFArray)formMatrix).getList();

            float translateX = ((PDFNumber)l.get(4)).getFloat();
            float translateY = ((PDFNumber)l.get(5)).getFloat();
            //convert and setting the PDFFloat to avoid getting PDFInteger in the constructor
            PDFFloat floatNumber = new PDFFloat(translateX);
            l.set(4,floatNumber);
            floatNumber = new PDFFloat(translateY);
            l.set(5,floatNumber);

            if (l.size() > 0) {
                Iterator itr = l.iterator();
                // The entries' text forms are joined with no separator between them; the decoded
                // suffix is appended once at the end.
                while(itr.hasNext())
                    formMatrix1 += itr.next();
                formMatrix1 += FileInfo.decodeString("");
            }
            formMatrix2 = formMatrix1.trim().getBytes();
        }

        // limit() bytes are read from the buffer, starting at its current position.
        byte[] content = new byte[buff.limit()];
        buff.get(content, 0, buff.limit());

        ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();

        // With a matrix the output is q q, the matrix text, the content, then Q Q; without one it
        // is q, the content, then Q. The save and restore operators always balance.
        byteArrayOutStream.write('q');
        byteArrayOutStream.write(' ');

        if (formMatrix2 != null) {
            byteArrayOutStream.write('q');
            byteArrayOutStream.write(' ');
            byteArrayOutStream.write(
                formMatrix2, 0, formMatrix2.length);
            byteArrayOutStream.write(' ');

            byteArrayOutStream.write(' ');

            byteArrayOutStream.write(content, 0, content.length);
            byteArrayOutStream.write(' ');
            byteArrayOutStream.write('Q');
            byteArrayOutStream.write(' ');
        }
        else {
            byteArrayOutStream.write(content, 0, content.length);
            byteArrayOutStream.write(' ');
        }

        byteArrayOutStream.write('Q');
        byteArrayOutStream.write(' ');

        return byteArrayOutStream.toByteArray();
    }


    @Override
    public void rectangleTo(double starboard, double port, double deltaX, double deltaY) {
        // rectangleTo forwards only when paths are enabled, like the other path-building
        // operators.
        if (pathsEnabled) super.rectangleTo(starboard, port, deltaX, deltaY);
    }

    @Override
    public void clipPathUsingEvenOddRule() {
        if (pathsEnabled) super.clipPathUsingEvenOddRule();
    }

    /**
     * Patterns are ignored while scanning; no element is produced for them.
     */
    @Override
    public void setGraphicsPattern(PDFDict pattern, byte[] content, PDFTilingPattern pCell)
        throws IOException, PDFException {
    }


    @Override
    public void curveTo_c(float x1, float y1, float x2, float y2, float x3, float y3) {
        if (pathsEnabled) super.curveTo_c(x1, y1, x2, y2, x3, y3);
    }

    @Override
    public void updateTextMatrix(
        float m11, float m12, float m21, float m22, float dx, float dy) {
        if (! textEnabled) return;
        super.updateTextMatrix(m11, m12, m21, m22, dx, dy);
    }

    public PageElementScanner(int pageNum, PDF pdf,
        RenderErrorListener renderErrorHandler, Object renderErrorSender,
        int renderFlags, List elements) throws PDFException, IOException {

        // Elements are appended straight to the caller's list as they are found; a visitor is
        // never used with this constructor.
        this(pageNum, pdf, renderErrorHandler, renderErrorSender, renderFlags);
        elementList = elements;
    }

    public PageElementScanner(int pageNum, PDF pdf,
        RenderErrorListener renderErrorHandler, Object renderErrorSender,
        int renderFlags, PDFPageElementVisitor elementHandler) throws PDFException, IOException {

        this(pageNum, pdf, renderErrorHandler, renderErrorSender, renderFlags);
        this.elementHandler = elementHandler;
        // Starting at true lets scanning continue until the visitor clears the flag.
        stopRequested = new boolean[]{true};
    }

    @Override
    public void lineTo(float targetX, float targetY) {
        if (pathsEnabled) super.lineTo(targetX, targetY);
    }

    @Override
    public void fillStrokePathUsingEvenOddRule() {
        if (! pathsEnabled) return;
        // The inherited operator runs first, so the element describes the shape that operator has
        // just processed.
        super.fillStrokePathUsingEvenOddRule();
        emitPathElement(true);
    }

    @Override
    public void moveTo(float targetX, float targetY) {
        if (pathsEnabled) super.moveTo(targetX, targetY);
    }

    @Override
    public void fillStrokePathUsingNonZeroWindingRule() {
        if (! pathsEnabled) return;
        super.fillStrokePathUsingNonZeroWindingRule();
        emitPathElement(false);
    }

    @Override
    public void moveToStartOfNextLine() {
        if (! textEnabled) return;
        super.moveToStartOfNextLine();
    }

    @Override
    public void drawImageXObject(
        PDFStream imageStream, boolean inlineImage)
        throws IOException, PDFException {

        // Returns early only when the image is inline and both image flags are off. A non-inline
        // image goes on to decoding even with images off, and emitImageElement then checks both
        // flags.
        if (! imagesEnabled && inlineImage && ! inlineImagesEnabled) return;

        PDFImageInfo imageInfo = new PDFImageInfo(
            imageStream, inlineImage, this);
        int[] filters = imageInfo.filters;
        // The last filter in the chain selects the decoder class; a value outside 0 to 9 produces
        // no element.
        int lastFilter = filters[filters.length-1];
        BaseImageRenderer imgRenderer = null;

        switch (lastFilter) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                imgRenderer = new RawImage(imageInfo);
                if (imgRenderer != null) emitImageElement(imgRenderer, null);
                break;
            case 6:
                imgRenderer = new PDFImageDecoder(imageInfo);
                if (imgRenderer != null) emitImageElement(imgRenderer, null);
                break;
            case 7:
                imgRenderer = new CcittFaxImage(imageInfo);
                if (imgRenderer != null) emitImageElement(imgRenderer, null);
                break;
            case 8:
                imgRenderer = new ImageDecoder(imageInfo);
                if (imgRenderer != null) emitImageElement(imgRenderer, null);
                break;
            case 9:
                imgRenderer = new PDFJBIG2Image(imageInfo);
                if (imgRenderer != null) emitImageElement(imgRenderer, null);
                break;
        }
    }

    @Override
    public void strokePath(String pdfOper) {
        if (! pathsEnabled) return;
        super.strokePath(pdfOper);
        emitPathElement(false);
    }

    @Override
    public void sendRenderError(Throwable ex) {
        // Errors are dropped when no handler was given.
        if (renderErrorHandler != null)
            renderErrorHandler.onRenderError(renderErrorSender, ex);
    }

    @Override
    public void updateTextRenderMode(int render) {
        if (textEnabled) super.updateTextRenderMode(render);
    }

    /**
     * Elements are emitted as they are found, so nothing remains to do at the end of the page.
     */
    @Override
    public void endOfPage() {
    }

    // Reads a form bounding box into a rectangle with a flipped y axis
    private Rectangle2D readPageBox(PDFObject box) {
        // y is flipped for a y-down space. With y 0 and h 100 the result is (x,-100,w,100). A
        // negative height gives y = -y, and the height is made positive.
        double[] region = page.readRegionBox((PDFArray)box);
        double x = region[0];
        double y = region[1];
        double w = region[2];
        double h = region[3];
        if (h > 0) {
            y = -y - h;
        } else {
            y = -y;
            h = -h;
        }
        return new Rectangle2D.Double(x, y, w, h);
    }

    @Override
    public void beginText() {
        if (textEnabled) super.beginText();
    }

    @Override
    public void fillPath() {
        if (! pathsEnabled) return;
        super.fillPath();
        emitPathElement(false);
    }

    /**
     * Works like drawBaseLineUsingFontProcessorFont, but the width is measured with
     * measureStringWidth on the encoded string in jFont instead of being passed in.
     */
    protected void drawBaseLine(String chrText,
        PDFBrush pdfBrush, StringBuffer glyphCodeBuffer, ArrayList elements, double ascent, double descent, double height) throws PDFException {
        float translateXAmount = 0;
        //if rotated text then rotate it correctly.
        AffineTransform matrix2 = null;
        if(isRotatedText){
            matrix2 = (AffineTransform)matrix.clone();
            matrix.scale(-1,-1);
            graphics.setTransform(matrix);
        }
        //y-coordinate of the current string rendered so far is increased with textRise
        translateXAmount += textRise;

        if(dashPattern!=null)
            setDashPattern(dashPattern,dashPhase);

        String encodedLine = "";
        encodedLine = pdfViewerFont.getEncodedTextForNonEmbFont(chrText);
        String str = new String(encodedLine);
        // Moves the characters into the 0xF000 range, replacing those above 0xFF first
        if(pdfViewerFont.javaFontFamilyName.startsWith(FileInfo.decodeString("")))
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if(ch > 255)
                    ch = 151;
                ch = (char)(ch|0xf000);
                sb.append(ch);
            }
            str = sb.toString();
        }
        glyphCodeBuffer.append(str);

        // Both the width measurement and the glyph buffer use the remapped string.
        int escapvalue = measureStringWidth(str, graphics, jFont);

        AffineTransform transform = graphics.getTransform();
        Rectangle2D bounds = null;
        if (isRotatedText) {
            double scaleX = transform.getScaleX();
            double scaleY = transform.getScaleY();
            if (scaleX < 0 && scaleY < 0) {
                textWidth = Math.abs(textWidth);
                bounds = new Rectangle2D.Double(0,0F -textRise-ascent, escapvalue, height);
            } else {
                textWidth = Math.abs(textWidth);
                bounds = new Rectangle2D.Double(0-escapvalue,0F-textRise-ascent, escapvalue, height);
            }
        } else {
            bounds = new Rectangle2D.Double(0, 0F -textRise - ascent, escapvalue, height);
        }
        bounds = transform.createTransformedShape(bounds).getBounds2D();
        elements.add(bounds);
        // Every further encoded character gets an empty bound so that each character has one.
        if(encodedLine.length()>1)
        {
            // Extra zero-size boxes keep one box per encoded character, as in the font-processor
            // variant.
            Rectangle2D repeatBound = new Rectangle2D.Double(bounds.getX() + bounds.getWidth(),bounds.getY(),0,0);
            for(int i = 0;i< encodedLine.length() - 1 ;i++)
            elements.add(repeatBound);
        }
        if(isRotatedText)
        {
            matrix = (AffineTransform)matrix2.clone();
            graphics.setTransform(matrix);
        }
    }

    private void emitPathElement(boolean fillFlag) {
        if (! pathsEnabled) return;

        // The path is measured with cm_matrix rather than matrix, so text moves do not shift path
        // bounds.
        graphics.setTransform(cm_matrix);
        AffineTransform transform = graphics.getTransform();

        // currPdfViewerShape is read after the inherited operator has run; its even-odd and stroke
        // flags go into the element along with the fillFlag argument.
        Shape shpObj = currPdfViewerShape.shape;
        Rectangle2D bounds =
            transform.createTransformedShape(shpObj.getBounds2D()).getBounds2D();

        PDFGraphicsState graphicsState = new PDFGraphicsState(transform,
           pdfBrush.fillColor, pdfPen.strokeColor, pdfPen.width,
           pdfPen.miterLimit, pdfPen.capStyle ,pdfPen.joinStyle, flatness, pdfPen.dashPhase, pdfPen.dashArray);
        PDFPagePathElement pathElement = new PDFPagePathElement(
            pageNum, shpObj, bounds, currPdfViewerShape.evenOdd,
            currPdfViewerShape.stroke, fillFlag);
        pathElement.setGraphicsState(graphicsState);

        emitElement(pathElement);
    }

}

/*
 * Converts one PDF page into a stream of renderable viewer objects that another thread consumes
 * from a BlockingQueue. The base content renderer parses operators and keeps the graphics state,
 * and each override here also queues a matching object: save/restore, matrix, alpha, font, text,
 * shape, clip and image. A new ContentStreamRenderer runs any generated or nested content (form
 * XObjects, field and annotation appearances, tiling-pattern cells, Type 3 glyphs) with this
 * instance as its target, so all of it passes back through the same overrides and shares the state
 * and resource stacks. addObjectToBuffer routes every object either to the queue or, while a
 * pattern is being recorded, into the list on top of patternObjectsListStack. After the page
 * content, endOfPage draws form fields and then annotations, and finally queues an end marker.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.PageAlignment;
import com.brinemex.documents.RenderingSettings;
import com.brinemex.documents.office.MainDocumentParser;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements Runnable so a page can be rendered on its own thread; run, via startProcessing,
 * produces the objects that a consumer reads from viewerObjectBuffer.
 */
class PdfPageRenderer
    extends PageContentRenderer
    implements Runnable
{
    /**
     * Destination for every object emitted outside pattern recording; endOfPage puts
     * PdfEndOfViewerObjects here as the last element, which is how a consumer can tell that the
     * page is complete.
     */
    private BlockingQueue viewerObjectBuffer;

    private AffineTransform lastCM_GState_backup;
    private AffineTransform lastCM_GState_After_BT_backup;
    private AffineTransform lastTd_GState_backup;
    private AffineTransform FTRmMatrix_backup;
    private AffineTransform transformAfterType3Text;

    /**
     * Receives render errors through sendRenderError, together with renderErrorSender; when it is
     * null the errors are dropped.
     */
    RenderErrorListener renderErrorHandler;
    Object renderErrorSender;
    /**
     * Chooses which visibility bits apply when deciding whether to draw fields and annotations:
     * while false, entries with NO_VIEW_FLAG are skipped; while true, entries without PRINT_FLAG
     * are skipped. The constructor sets it to false.
     */
    private boolean printMode;

    /**
     * The first four are annotation flag bits 1, 2, 3 and 6 of the PDF format. The other four are
     * button field flag bits 15, 16, 17 and 26 (no toggle to off, radio, pushbutton, radios in
     * unison). All of them are tested with a bitwise AND against integer flag values.
     */
    static final int INVISIBLE_FLAG = 1, HIDDEN_FLAG = 2, PRINT_FLAG = 4,
                    NO_VIEW_FLAG = 32, RADIO_FLAG = 32768,
                    PUSHBUTTON_FLAG = 65536, RADIOS_IN_UNISON_FLAG = 33554432,
                    NO_TOGGLE_TO_OFF_FLAG = 16384;

    private AffineTransform transformForTm_backup;

    /**
     * Renderer over the page's own content, built in the constructor; startProcessing runs it and
     * computePageBox stops it.
     */
    ContentStreamRenderer annotationRenderer;

    /**
     * Runs after the page content and adds form fields and annotations on top of it. Any exception
     * raised while drawing them is reported through sendRenderError and not rethrown, so the end
     * marker at the bottom is still queued and the consumer is not left waiting.
     */
    public void endOfPage()
    {
        try
        {
            // Defaults used when the preferences hold some other RenderingSettings type: fields
            // and annotations are both drawn, and the override choice stays whatever the document
            // already holds.
            boolean drawFormFields = true;
            boolean drawAnnotations = true;
            boolean overrideFieldAppearances =
                document.isOverrideFieldAppearanceStreams();

            RenderingSettings renSettings =
                document.getPreferences().getRenderingSettings();
            if (renSettings instanceof PDFRenderingSettings)
            {
                PDFRenderingSettings settings =
                    (PDFRenderingSettings)renSettings;

                drawFormFields = settings.isFormFieldsRenderingOn();
                drawAnnotations = settings.isAnnotationsRenderingOn();
                overrideFieldAppearances =
                    settings.isOverrideFieldAppearancesOn();
                // Written back to the document because drawFormFields reads
                // document.isOverrideFieldAppearanceStreams() rather than this local value.
                document.setOverrideFieldAppearanceStreams(
                    overrideFieldAppearances);
            }

            // Fields are drawn before annotations, so annotation appearances end up later in the
            // queue and paint over fields that overlap them.
            if (drawFormFields)
                drawFormFields();
            if (drawAnnotations)
                drawAnnotations();
        }
        catch (Exception e)
        {
            sendRenderError(e);
        }

        // Put straight on the queue instead of through addObjectToBuffer, so the marker reaches
        // the consumer even if a pattern list is still on the stack.
        viewerObjectBuffer.put(new BlockingQueue.PdfEndOfViewerObjects());
    }

    /**
     * Queues SaveStateOperation before the base class pushes its state, then queues an
     * AlphaRenderOperation with code 0 and the current fill (ca) and stroke (CA) alpha. This way
     * the consumer's alpha matches the new state from the start. restoreGraphicsState uses code 1
     * and updateFromExtGraphicsStateDict uses code 2.
     */
    @Override
    public void saveGraphicsState()
    {
        addObjectToBuffer(new SaveStateOperation());
        super.saveGraphicsState();

        addObjectToBuffer(
            new AlphaRenderOperation(
                0, caBrushValue, CAPenValue));
    }

    /**
     * After the base class stores TzHorizontalScale, a scale in x only is queued; for example, a
     * value of 0.5 halves every later x distance on the consumer side while y stays unchanged.
     */
    @Override
    public void updateTextHorizontalScale(float textHorizontalScale)
    {
        super.updateTextHorizontalScale(textHorizontalScale);

        addObjectToBuffer(new TransformRenderOperation(
            AffineTransform.getScaleInstance(TzHorizontalScale, 1.0)));
    }

    /**
     * The base class moves the text position in matrix, and the whole matrix is then queued as an
     * absolute SetMatrixOperation. The clone keeps later in-place changes to matrix from altering
     * the object that is already queued.
     */
    @Override
    public void updateTextPosition(float xCoord, float yCoord)
    {
        super.updateTextPosition(xCoord, yCoord);

        addObjectToBuffer(
            new SetMatrixOperation((AffineTransform)matrix.clone()));
    }

    @Override
    public void run()
    {
        startProcessing();
    }

    /**
     * initGraphicsDefaults must run first so that matrix holds the page's starting transform; that
     * transform is queued as a ConcatMatrixOperation so the consumer starts from the same base.
     * The page content is then rendered on the calling thread.
     */
    @Override
    public void startProcessing()
    {
        initGraphicsDefaults();
        addObjectToBuffer(
            new ConcatMatrixOperation((AffineTransform)matrix.clone()));
        annotationRenderer.renderContentStream();
    }

    /**
     * Emits one TextElement for text drawn with a Java font. For rotated text it turns matrix by
     * 180 degrees (scale -1, -1) for this element only and restores the saved copy afterwards,
     * queueing the matrix each time. Text rise moves the element off the baseline: a textRise of 3
     * places it at y = -3.
     */
    protected void drawBaseLine(String bytes, PDFBrush brush)
        throws PDFException
    {
		float BaseLineApparentHeight = 0;
        AffineTransform old_matrix = null;

        if (isRotatedText)
        {
            old_matrix = (AffineTransform)matrix.clone();
            matrix.scale(-1.0, -1.0);
            addObjectToBuffer(
                new SetMatrixOperation((AffineTransform)matrix.clone()));
        }

        BaseLineApparentHeight += textRise;


        // The brush and pen are cloned so the element keeps the colours and stroke in effect now,
        // even if the graphics state changes before the consumer draws it.
        PDFBrush clonedBrush = (PDFBrush)brush.clone();

		// The dash pattern is applied to pdfPen again before pdfPen is cloned, so the cloned pen
		// carries it.
		if (dashPattern != null)
			setDashPattern(dashPattern, dashPhase);

		PDFPen clonedPen = (PDFPen)pdfPen.clone();

        TextElement textElement;

        String str = "";

        str = pdfViewerFont.getEncodedTextForNonEmbFont(bytes);

        String encodedStr = new String(str);
        // For the Symbol family, and for a second family prefix given by decodeString, any
        // character above 0xFF is first replaced by 0x97 and then ORed with 0xF000; for example,
        // 0x2022 becomes 0x97 and then 0xF097, while 'a' (0x61) becomes 0xF061.
        if ((pdfViewerFont.javaFontFamilyName.startsWith(MainDocumentParser.decodeString(""))) ||
            (pdfViewerFont.javaFontFamilyName.startsWith("Symbol")))
        {
            StringBuffer strBuffer = new StringBuffer();

            for (int count = 0; count < encodedStr.length(); count++)
            {
                char ch = encodedStr.charAt(count);
                if (((int)ch) > 0xFF)
                    ch = 0x97;
                // map into the symbol font's private use area
                char char62 = (char)((int)ch | (int)0xf000);
                strBuffer.append(char62);
            }
            encodedStr = strBuffer.toString();
        }

		// Positional data is not passed here; the element is placed by the matrix already queued,
		// offset only by the text rise.
		textElement =
            new TextElement(encodedStr,
                            ((FontEncodingBase)pdfViewerFont).baseFontName,
                            pdfViewerFont.fontType, pdfViewerFont.flags, fontSize,
                            clonedBrush, clonedPen,
                            new Point2D.Float(0, -BaseLineApparentHeight),
                            textRenderMode);

        addObjectToBuffer(textElement);

        // old_matrix is set only in the rotated branch above, so this restore depends on
        // isRotatedText having the same value at both checks.
        if (isRotatedText)
        {
            matrix = (AffineTransform)old_matrix.clone();
            addObjectToBuffer(
                new SetMatrixOperation((AffineTransform)matrix.clone()));
        }
	}

    /**
     * Stores the error callback, its sender and the output queue, and builds the page content
     * renderer from the page that the superclass constructor prepared. Nothing is rendered until
     * run or startProcessing is called.
     */
    public PdfPageRenderer(int pageNumber, PDF document,
                           RenderErrorListener renderErrorHandler,
                           Object renderErrorSender,
                           BlockingQueue viewerObjectBuffer)
        throws PDFException, IOException
    {
        super(pageNumber, document);

        this.renderErrorHandler = renderErrorHandler;
        this.renderErrorSender = renderErrorSender;
        this.viewerObjectBuffer = viewerObjectBuffer;

        printMode = false;

        annotationRenderer = new ContentStreamRenderer(this, page);
    }

    /**
     * Passes the stored sender along with the error so the listener can tell which source failed.
     */
    public void sendRenderError(Throwable e)
    {
        if (renderErrorHandler != null)
            renderErrorHandler.onRenderError(renderErrorSender, e);
    }

    public void dispose()
    {
    }

    /**
     * Builds a matrix that maps a form's bounding box onto a field rectangle. The bounds of bbox
     * under matrix are taken; matrix2 moves those bounds to the origin, scales them to the field's
     * size and moves them to the field's corner. Because matrix2 is concatenated onto matrix, a
     * point goes through matrix2 first and then matrix. With an identity matrix, bbox (0,0,100,20)
     * and field (50,700,200,40), the scale is 2 by 2, so (0,0) maps to (50,700) and (100,20) maps
     * to (250,740).
     */
    private AffineTransform fitMatrixToRect(AffineTransform matrix, Rectangle2D bbox,
                                            Rectangle2D rfield)
    {
        Shape formRect = matrix.createTransformedShape(bbox);
        Rectangle2D formRectBounds = formRect.getBounds2D();

        AffineTransform matrix2 = new AffineTransform();

        double xOffset = rfield.getMinX();
        double yOffset = rfield.getMinY();

        matrix2.translate(xOffset, yOffset); //move box to field rect's origin
        matrix2.scale(rfield.getWidth() / formRectBounds.getWidth(),
                      rfield.getHeight() / formRectBounds.getHeight()); //scale to fit within field rect
        matrix2.translate( -formRectBounds.getMinX(),
                          -formRectBounds.getMinY()); //now move formRect such that it lies at the origin.

        AffineTransform ft = new AffineTransform(matrix);
        ft.concatenate(matrix2);
        return ft;
    }

    /**
     * Reads a six-number PDF matrix [a b c d x y]. AffineTransform's constructor takes m00, m10,
     * m01, m11, m02, m12, so b lands in m01 (the x-from-y term) and c lands in m10; for [1 0 0.5 1
     * 0 0] the result gives y' = 0.5x + y. A null array yields identity, and fewer than six
     * numeric entries make the list access or the cast throw.
     */
    private AffineTransform matrixFromArray(PDFArray bboxTransform)
    {
        if (bboxTransform == null)
        {
            //identity matrix
            return new AffineTransform();
        }
        double a, b, c, d, x, y;
        a = ( (PDFNumber) bboxTransform.getList().get(0)).getVal();
        b = ( (PDFNumber) bboxTransform.getList().get(1)).getVal();
        c = ( (PDFNumber) bboxTransform.getList().get(2)).getVal();
        d = ( (PDFNumber) bboxTransform.getList().get(3)).getVal();
        x = ( (PDFNumber) bboxTransform.getList().get(4)).getVal();
        y = ( (PDFNumber) bboxTransform.getList().get(5)).getVal();

        AffineTransform ft = new AffineTransform(a, c, b, d, x, y);
        return ft;
    }

    /**
     * getMatrix fills m00, m10, m01, m11, m02, m12, so indices 1, 2 and 5 are the two shear terms
     * and the y translation. The result equals scale(1,-1) * source * scale(1,-1); for example,
     * translate(10,20) becomes translate(10,-20), and flipping twice gives back the original
     * matrix.
     */
    private AffineTransform flipMatrix(AffineTransform source)
    {
        // negates the shear and y translation terms to switch between PDF and Java y axes
        double[] elements = new double[6];
        source.getMatrix(elements);
        elements[0] = elements[0];
        elements[1] = -elements[1];
        elements[2] = -elements[2];
        elements[3] = elements[3];
        elements[4] = elements[4];
        elements[5] = -elements[5];
        AffineTransform flipped = new AffineTransform(elements);
        return flipped;
    }

    /**
     * Needs at least four numeric entries. For example, [100 50 20 80] gives x 20, y 50, width 80,
     * height 30.
     */
    private Rectangle2D rectangleFromArray(PDFArray rectCoordinates)
    {
        //Order the rectangle co-ordinates so that width and height are positive.
        double x = ( (PDFNumber)rectCoordinates.getList().get(0)).getVal();
        double y = ( (PDFNumber)rectCoordinates.getList().get(1)).getVal();
        double x2 = ( (PDFNumber)rectCoordinates.getList().get(2)).getVal();
        double y2 = ( (PDFNumber)rectCoordinates.getList().get(3)).getVal();

        double xleft, ybot, width, height;
        xleft = Math.min(x,x2);
        ybot = Math.min(y,y2);
        width = Math.abs(Math.max(x,x2) - Math.min(x,x2));
        height = Math.abs(Math.max(y,y2) - Math.min(y,y2));

        return new Rectangle2D.Double(xleft, ybot, width, height);
    }

    /**
     * Used when field appearances are generated rather than taken from the file. Each form field
     * on the page passes the visibility test, and then either its generated appearance is drawn at
     * once or, for field types 4 and 3, references are collected. Type 3 adds its Kids entries and
     * type 4 adds a reference to its own dictionary. All collected references are drawn afterwards
     * through processFormFieldsList, which uses the appearance streams stored in the file.
     */
    private void processWidgetFields()
        throws PDFException, IOException
    {
        List fieldObjectRefList = page.getFormFields();
        ArrayList vectForChildRefs = new ArrayList();
        AcroFormAppearanceBuilder appearanceBuilder =
            new AcroFormAppearanceBuilder((PDF)page.originDoc);
        PDFFormField field = null;

        Iterator iter = fieldObjectRefList.iterator();
        while (iter.hasNext())
        {
            /*
              From the field flags we know if it's the print flag
              and if it's hidden or not.
             */
            field = (PDFFormField)iter.next();
            int flags = field.getFlags();
            // With flags 36 (NO_VIEW plus PRINT), the field is skipped on screen but drawn in
            // print mode; with flags 0, it is drawn on screen and skipped in print mode; a HIDDEN
            // bit skips it in both modes.
            boolean bHidden = (flags & HIDDEN_FLAG) == HIDDEN_FLAG;
            boolean bNoView = (flags & NO_VIEW_FLAG) == NO_VIEW_FLAG;
            boolean bPrint = (flags & PRINT_FLAG) == PRINT_FLAG;
            if (bHidden || (bNoView && !printMode) ||
                (printMode && !bPrint))
            {
                continue;
            }

            PDFStream imageStream = appearanceBuilder.getAppearance(field, page);

            if (imageStream != null)
                drawFormFieldAppearance(field, imageStream);
            else
            if ((field.getType() == 4) ||
                (field.getType() == 3))
            {
                if (field.getType() == 3)
                {
                    ArrayList kidsArray =
                        (ArrayList)((PDFArray)field.dict.getValue(
                                        new PDFName("Kids"))).getList();
                    if ((kidsArray != null) && (kidsArray.size() > 0))
                        vectForChildRefs.addAll(kidsArray);
                }
                else
                    vectForChildRefs.add(new PDFIndirectReference(
                                            field.dict.originalObjNo,
                                            field.dict.genNumber));
                continue;
            }
        }

        processFormFieldsList(vectForChildRefs);
    }

    /**
     * Draws a generated appearance stream for a field. The stream's Resources are pushed first so
     * that names inside it resolve against them. Its bytes are copied, and Rect and BBox are
     * required; without either the method returns. The content is wrapped as "q <position> [q
     * <matrix>] <content> [Q] Q" and run through runContentStream, so any positioning it applies
     * is undone before the next field.
     */
    private synchronized void drawFormFieldAppearance(PDFFormField field,
            PDFStream stream)
        throws IOException, PDFException
    {
        if (stream == null)
            return;

        PDFDict dict = stream.streamDict;

        PDFObject appearanceStreamFormResources =
            dict.getValue(new PDFName("Resources"));

        if (!PDFNull.isNull(appearanceStreamFormResources))
        {
            pushToMiscResourceStack(appearanceStreamFormResources);
        }

        java.nio.ByteBuffer bb = stream.getBuffer();
        byte[] fcontent = new byte[bb.limit()];
        bb.get(fcontent, 0, bb.limit());

        PDFArray rectForField = field.rectArray;
        if (rectForField == null)
            return;

        PDFArray bbox = getArrayByName(dict, new PDFName("BBox"));
        if (bbox == null)
            return;

        // Entries 2 and 3 of BBox are used as they stand, as width and height, and only their sign
        // matters below.
        float width = ( (PDFNumber) bbox.getList().get(2)).getFloat();
        float height = ( (PDFNumber) bbox.getList().get(3)).getFloat();

        PDFArray Matrix = getArrayByName(dict, new PDFName("Matrix"));

        float x1 = ( (PDFNumber) rectForField.getList().get(0)).getFloat();
        float y1 = ( (PDFNumber) rectForField.getList().get(1)).getFloat();
        float x2 = ( (PDFNumber) rectForField.getList().get(2)).getFloat();
        float y2 = ( (PDFNumber) rectForField.getList().get(3)).getFloat();

        float x,y;
        // The corner is picked from the sign of the BBox entries. For example, with Rect [200 100
        // 50 30] and BBox [0 0 150 70], both entries are positive, so x = 50 and y = 30, the
        // smaller coordinates.
        if (width < 0)
            x = Math.max(x1,x2);
        else
            x = Math.min(x1,x2);

        if (height < 0)
            y = Math.max(y1,y2);
        else
            y = Math.min(y1,y2);

        // Positioning text made from x and y joined with fixed fragments from decodeString; it is
        // written directly after the opening q.
        String test = PageAlignment.decodeString("") + String.valueOf(x) +
            MainDocumentParser.decodeString("") + String.valueOf(
            y) + PageAlignment.decodeString("");


        // The Matrix entries are joined in list order by their string forms, a fixed fragment is
        // appended, and the result is trimmed and written inside a nested q/Q pair. Without a
        // Matrix the nested pair is left out, so the q and Q counts stay balanced either way.
        byte[] MatrixBytes = null;
        if ( (Matrix != null) && (Matrix instanceof PDFArray))
        {
            String MatrixStr = "";
            List MatrixList = ( (PDFArray) Matrix).getList();
            if (MatrixList.size() > 0)
            {
                Iterator iter = MatrixList.iterator();
                while (iter.hasNext())
                    MatrixStr = MatrixStr + iter.next();

                MatrixStr = MatrixStr + MainDocumentParser.decodeString("");
            }
            MatrixBytes = MatrixStr.trim().getBytes();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        baos.write('q');
        baos.write(' ');
        baos.write(test.getBytes());
        baos.write(' ');

        if (MatrixBytes != null)
        {
            baos.write('q');
            baos.write(' ');
            baos.write(MatrixBytes);
            baos.write(' ');
        }

        baos.write(fcontent); //content from the field stream

        baos.write(' ');
        if (MatrixBytes != null) //if matrix data was there in stream
        {
            baos.write('Q');
            baos.write(' ');
        }
        baos.write('Q');
        baos.flush();
        runContentStream(baos.toByteArray());

        if (!PDFNull.isNull(appearanceStreamFormResources))
        {
            popFromMiscResourceStack();
        }
    }

    /**
     * The new renderer has this instance as its target, so every operator in streamBytes comes
     * back through these overrides and shares the current graphics state, the resource stacks and
     * the output routing. It runs on the calling thread and finishes before this method returns.
     */
    private void runContentStream(byte[] streamBytes)
        throws IOException, PDFException
    {
        ContentStreamRenderer csRenderer =
            new ContentStreamRenderer(this, streamBytes);
        csRenderer.renderContentStream();
    }

    /**
     * Records a pattern's content into a list instead of the queue. The new list is pushed before
     * saveGraphicsState and popped after restoreGraphicsState, so the SaveState/RestoreState pair
     * is recorded in the list and stays balanced there. patternCell is cleared while the stream
     * runs, so fills inside it do not paint the enclosing cell, and it is then restored from the
     * stack. The collected objects are handed to pattern.
     */
    public void setGraphicsPattern(PDFDict patternResources,
                                   byte[] patternStream, PDFTilingPattern pattern)
        throws IOException, PDFException
    {
        if (patternResources != null)
            pushToMiscResourceStack(patternResources);

        ArrayList pattObjList = new ArrayList();
        pushToPatternObjectsListStack(pattObjList);

        PDFTilingPattern tmpPatternCell = patternCell;
        pushToPatternCellStack(tmpPatternCell);

        saveGraphicsState();

        patternCell = null;

        if(patternStream != null)
            runContentStream(patternStream);

        patternCell = (PDFTilingPattern)popFromPatternCellStack();

        restoreGraphicsState();

        pattObjList = (ArrayList)popFromPatternObjectsListStack();

        //the objects collected while running the pattern stream
        pattern.setPatternObjectsList(pattObjList);


        if (patternResources != null)
            popFromMiscResourceStack();
    }

    /**
     * Frames the field drawing with the fixed start and end content streams; which method draws
     * the fields depends on the override setting that endOfPage stored on the document.
     */
    private void drawFormFields()
        throws IOException, PDFException
    {
        createAndAddDefaultContentStreamStart();

        //when overriding the appearance streams, the fields are drawn from
        //generated appearances; otherwise from the page's annotations
        if (document.isOverrideFieldAppearanceStreams())
        {
            processWidgetFields();
        }
        else
        {
            processFormFieldAnnots();
        }

        createAndAddDefaultContentStreamEnd();
    }

    /**
     * Encodes a fixed string from decodeString with a charset name that is also from decodeString,
     * and runs it as content through the same path as the page.
     */
    protected void createAndAddDefaultContentStreamStart()
        throws IOException, PDFException
    {
        String start = MainDocumentParser.decodeString("");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(start.getBytes(PageAlignment.decodeString("")));
        baos.flush();
        runContentStream(baos.toByteArray());
    }

    /**
     * The counterpart run after fields or annotations, encoded with the same charset lookup.
     */
    protected void createAndAddDefaultContentStreamEnd()
        throws IOException, PDFException
    {
        String end = "";

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(end.getBytes(PageAlignment.decodeString("")));
        baos.flush();

        runContentStream(baos.toByteArray());
    }

    /**
     * Draws the page annotations that are widgets, using the appearance streams stored in the
     * file. Each entry is resolved through getObject, and entries that are not dictionaries, lack
     * a Subtype, or have any other Subtype are passed over. Missing or null flags count as 0,
     * which means visible on screen but skipped in print mode.
     */
    protected synchronized void processFormFieldsList(List fldRefs)
        throws IOException, PDFException
    {
        for (int i = 0; i < fldRefs.size(); i++)
        {
            PDFObject fldObj =
                getObject( (PDFObject)fldRefs.get(i));

            if (fldObj instanceof PDFDict) //check for widget fields
            {
                PDFDict fieldDict = (PDFDict)fldObj;

                PDFName formSubtype = (PDFName)getObject(fieldDict.getValue(
                                            new PDFName("Subtype")));
                if (formSubtype != null)
                {
                    if (formSubtype.getString().equals("Widget"))
                    {
                        PDFObject flagInt =
                            getObject(fieldDict.getValue(
                                                      new PDFName("")));
                        int flags = 0;
                        if ( (flagInt == null) || (flagInt instanceof PDFNull))
                            flags = 0;
                        else
                            flags = ((PDFInteger)flagInt).getInt();

                        boolean bHidden = (flags & HIDDEN_FLAG) == HIDDEN_FLAG;
                        boolean bNoView = (flags & NO_VIEW_FLAG) ==
                            NO_VIEW_FLAG;
                        boolean bPrint = (flags & PRINT_FLAG) == PRINT_FLAG;
                        if (bHidden || (bNoView && !printMode) ||
                            (printMode && !bPrint))
                        {
                            continue;
                        }

                        // The field type name decides the handler. No type name goes to
                        // processNonTerminalField, and "Btn" goes to processButtonField. Other
                        // names are compared with fixed names for the text, choice and name-lookup
                        // handlers, and a name that matches none of them draws nothing.
                        PDFName fType = (PDFName)getObject(fieldDict.getValue(
                                            new PDFName("")));

                        if (fType == null)
                        {
                            processNonTerminalField(fieldDict);
                        }
                        else
                        {
                            //process widget field types
                            if (fType.getString().equals("Btn"))
                            {
                                processButtonField(fieldDict);
                            }
                            else if (fType.getString().equals(""))
                            {
                                processTextField(fieldDict);
                            }
                            else if (fType.getString().equals(""))
                            {
                                processChoiceField(fieldDict);
                            }
                            else if (fType.getString().equals(""))
                            {
                                PDFName sigFieldName = new PDFName("");
                                processAppearanceByName(fieldDict,sigFieldName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * First tries an appearance stream under a fixed key and, if one exists, draws with a fixed
     * appearance name. Otherwise the name comes from the field's own value when that value is a
     * PDFName, or else from the Parent dictionary.
     */
    protected void processNonTerminalField(PDFDict fieldDict)
        throws IOException, PDFException
    {
        PDFStream appearanceStream = getAppearanceStreamByName(fieldDict,
                new PDFName(""));

        if (appearanceStream != null)
        {
            PDFName aName = new PDFName("");
            processAppearanceByName(fieldDict, aName);
        }
        else
        {
            /*
              Without a name value of its own, the appearance is
              chosen from the parent field's entries.
             */
            PDFObject vValue =
                getObject(fieldDict.getValue(
                                         new PDFName("")));
            if ( (vValue == null) || !(vValue instanceof PDFName))
            {
                PDFObject parent = getObject(fieldDict.getValue(
                                    new PDFName("Parent")));
                if (parent != null && (parent instanceof PDFDict))
                {
                    PDFDict parentDict = (PDFDict)parent;
                    PDFObject pVal = getObject(parentDict.getValue(
                            new PDFName("")));
                    // When the parent holds integer flags, its value name is used only for radio
                    // groups, meaning the radio bit is set and the pushbutton bit is clear. For
                    // example, pFlags 49152 (32768 plus 16384) qualifies, while a parent with
                    // integer flags that is not a radio group draws nothing.
                    if ( (pVal != null) && (pVal instanceof PDFInteger))
                    {
                        int pFlags = ( (PDFInteger) pVal).getInt();
                        boolean bRadioFlag = (pFlags & RADIO_FLAG) ==
                            RADIO_FLAG;
                        boolean bPushButtonFlag = (pFlags & PUSHBUTTON_FLAG) ==
                            0;
                        boolean bIsRadio = bRadioFlag && bPushButtonFlag;

                        if (bIsRadio)
                        {
                            vValue = getObject(parentDict.getValue(
                                                              new PDFName("")));
                            if ( (vValue != null) && (vValue instanceof PDFName))
                            {
                                processAppearanceByName(fieldDict,
                                                        (PDFName)vValue);
                            }
                        }
                    }
                    else
                    {
                        // A parent with no integer flags supplies its value name directly, with no
                        // radio check.
                        PDFObject pvValue = getObject(parentDict.
                                getValue(new PDFName("")));
                        if ( (pvValue != null) && (pvValue instanceof PDFName))
                        {
                            processAppearanceByName(fieldDict,
                                                    (PDFName)pvValue);
                        }
                    }
                }
            }
            else
                processAppearanceByName(fieldDict, (PDFName)vValue);
        }
    }

    /**
     * Picks the appearance state name for a button widget. Nonzero integer flags are decoded into
     * pushbutton, check box or radio cases. Missing or zero flags fall back to a state name stored
     * on the field, and then to the parent.
     */
    protected void processButtonField(PDFDict fieldDict)
        throws IOException, PDFException
    {
        PDFObject ffFlagsObj = getObject(fieldDict.getValue(
                                                    new PDFName("")));

        if ((ffFlagsObj != null) && (ffFlagsObj instanceof PDFInteger) &&
            (((PDFInteger)ffFlagsObj).getInt() != 0))
        {
            int flags = ( (PDFInteger) ffFlagsObj).getInt();
            boolean pushButtonFlag = (flags & PUSHBUTTON_FLAG) == PUSHBUTTON_FLAG;
            // The check box case is any flags value with both the pushbutton and radio bits clear.
            // For example, flags 16384 alone takes this branch even though the no-toggle-to-off
            // bit is set, and flags 32768 reaches the radio branch.
            boolean checkBoxFlag = ((flags & PUSHBUTTON_FLAG) == 0) &&
                ((flags & RADIO_FLAG) == 0);
            boolean radioButtonFlag = ( ( (flags & RADIO_FLAG) == RADIO_FLAG) ||
                                       ((flags & RADIOS_IN_UNISON_FLAG) ==
                                        RADIOS_IN_UNISON_FLAG) ||
                                       ((flags & NO_TOGGLE_TO_OFF_FLAG) ==
                                        NO_TOGGLE_TO_OFF_FLAG));

            if (pushButtonFlag)
            {
                PDFName nKey = new PDFName("");
                processAppearanceByName(fieldDict, nKey);
            }
            else if (checkBoxFlag)
            {
                PDFName aName = new PDFName("");
                PDFObject asObj = getObject(fieldDict.getValue(aName));
                if ( (asObj != null) && (asObj instanceof PDFName))
                {
                    PDFName asName = (PDFName)asObj;
                    processAppearanceByName(fieldDict, asName);
                }
            }
            else if (radioButtonFlag)
            {
                PDFName aName = new PDFName("");
                PDFObject asObj = getObject(fieldDict.getValue(aName));
                if ( (asObj != null) && (asObj instanceof PDFName))
                {
                    PDFName asName = (PDFName)asObj;
                    processAppearanceByName(fieldDict, asName);
                }
            }
            else
            {
                PDFName nKey = new PDFName("");
                processAppearanceByName(fieldDict, nKey);
            }
        }
        else
        {
            PDFObject asObj =
                getObject(fieldDict.getValue(new PDFName("")));
            if ( (asObj == null) || !(asObj instanceof PDFName))
            {
                /*
                  If everything failed. Try taking the Parent's opinion.
                 */
                PDFObject parent =
                    getObject(fieldDict.getValue(
                                             new PDFName("Parent")));
                if ( (parent != null) && (parent instanceof PDFDict))
                {
                    PDFDict parentDict = (PDFDict)parent;
                    PDFObject pVal = getObject(parentDict.getValue(
                            new PDFName("")));
                    boolean bRadIfPar = false;
                    // As in processNonTerminalField, integer parent flags are honoured only for a
                    // radio group that is not a pushbutton, and a parent without integer flags
                    // supplies its name directly.
                    if ((pVal != null) && (pVal instanceof PDFInteger))
                    {
                        int pFlags = ( (PDFInteger) pVal).getInt();
                        boolean radFlag = (pFlags & RADIO_FLAG) == RADIO_FLAG;
                        boolean pushFlag = (pFlags & PUSHBUTTON_FLAG) ==
                            0;
                        bRadIfPar = radFlag && pushFlag;
                        if (bRadIfPar)
                        {
                            PDFObject parAsObj = getObject(
                                                     parentDict.getValue(new PDFName("")));
                            if ( (parAsObj != null) && (parAsObj instanceof PDFName))
                                processAppearanceByName(fieldDict, (PDFName)parAsObj);
                        }
                    }
                    else
                    {
                        pVal = getObject(parentDict.getValue(
                                                        new PDFName("")));
                        if ((pVal != null) && (pVal instanceof PDFName))
                            processAppearanceByName(fieldDict, (PDFName)pVal);
                    }
                }
            }
            else
            {
                processAppearanceByName(fieldDict, (PDFName)asObj);
            }
        }
    }

    /**
     * After the base class sets the text matrix, the whole matrix is queued as an absolute
     * SetMatrixOperation.
     */
    public void updateTextMatrix(float aa, float bb, float cc,
                                        float dd, float ee, float ff)
    {
        super.updateTextMatrix(aa, bb, cc, dd, ee, ff);

		addObjectToBuffer(
            new SetMatrixOperation((AffineTransform)matrix.clone()));
    }

    /**
     * Choice fields are drawn from a single fixed appearance key; their state is not consulted.
     */
    protected void processChoiceField(PDFDict fieldDict)
        throws IOException, PDFException
    {
        PDFName sKey = new PDFName("");
        processAppearanceByName(fieldDict, sKey);
    }

    /**
     * Resolves the field's appearance dictionary under a fixed key. When the requested key matches
     * the fixed name checked first, the stream is looked up directly in that dictionary. Any other
     * key is looked up inside a nested dictionary under another fixed key. It returns null when
     * any level is missing or of the wrong type, and callers treat null as nothing to draw.
     */
    protected PDFStream getAppearanceStreamByName(PDFDict fieldDict,
            PDFName appearanceStreamKey)
        throws IOException, PDFException
    {
        PDFObject appearanceDict =
            getObject(fieldDict.getValue(new PDFName("")));

        if ( (appearanceDict != null) && (appearanceDict instanceof PDFDict))
        {
            PDFObject valueObj = null;

            if (appearanceStreamKey.getString().equals(""))
            {
                valueObj =
                    getObject( ( (PDFDict)appearanceDict).getValue(
                                        appearanceStreamKey));
            }
            else
            {
                //the key names an entry in a nested dictionary
                PDFObject innerDict =
                    getObject( ( (PDFDict)appearanceDict).getValue(
                            new PDFName("")));
                if ( (innerDict == null) || !(innerDict instanceof PDFDict))
                    return null;

                valueObj =
                    getObject( ( (PDFDict)innerDict).getValue(
                                        appearanceStreamKey));
            }

            if ( (valueObj == null) || !(valueObj instanceof PDFStream))
            {
                return null;
            }
            else
                return (PDFStream)valueObj;
        }
        else
        {
            return null;
        }
    }

    /**
     * Draws a stored appearance stream scaled into the field's Rect. The stream is decompressed
     * before its buffer is read, and its Resources are pushed while it runs. Rect and BBox must be
     * arrays; Matrix is optional and becomes identity when absent. The content runs inside a q/Q
     * pair after a position string and a fitted cm matrix.
     */
    protected synchronized void processAppearanceByName(PDFDict fieldDict,
            PDFName sKey)
        throws IOException, PDFException
    {

        PDFStream appearanceStream = getAppearanceStreamByName(fieldDict, sKey);
        if (appearanceStream == null)
            return;

        PDFFilter.decompress(appearanceStream);

        PDFDict dict = appearanceStream.getDictionary();

        PDFObject appearanceStreamFormResources =
            dict.getValue(new PDFName("Resources"));

        if (!PDFNull.isNull(appearanceStreamFormResources))
        {
            pushToMiscResourceStack(appearanceStreamFormResources);
        }

        java.nio.ByteBuffer bb = appearanceStream.getBuffer();
        byte[] fcontent = new byte[bb.limit()];
        bb.get(fcontent, 0, bb.limit());

        PDFArray rectForField = getArrayByName(fieldDict,
                                               new PDFName("Rect"));
        if (rectForField == null)
            return;

        Rectangle2D rectBounds = rectangleFromArray(rectForField);

        PDFArray bboxTransform = getArrayByName(dict,
            new PDFName("BBox"));
        if (bboxTransform == null)
            return;

        Rectangle2D field_bbox = rectangleFromArray(bboxTransform);
        PDFArray matrixTransform = getArrayByName(dict, new PDFName("Matrix"));

        AffineTransform bboxMatrix = matrixFromArray(matrixTransform);

        // Joins the normalized rectangle's x, y, width and height with fixed fragments from
        // decodeString; this text is written right after the opening q.
        String test = String.valueOf(rectBounds.getX()) +
            MainDocumentParser.decodeString("") + String.valueOf(
            rectBounds.getY()) + PageAlignment.decodeString("") +
            String.valueOf(rectBounds.getWidth()) +
            MainDocumentParser.decodeString("") + String.valueOf(
            rectBounds.getHeight()) + PageAlignment.decodeString("");

        /*
          Fit the transformed bounding box of the form to the field's
          rectangle.
         */

        AffineTransform ft = fitMatrixToRect(bboxMatrix, field_bbox, rectBounds);
        // The elements are written in the order m00, m01, m10, m11, m02, m12, so the value
        // matrixFromArray took from the array's second entry is written second again. For example,
        // Rect [10 20 110 70], BBox [0 0 50 25] and no Matrix give 2, 0, 0, 2, 10, 20: the box is
        // scaled twofold and moved to (10,20).
        double[] mElements = new double[6];
        ft.getMatrix(mElements);

        String matrixString = String.valueOf(mElements[0]) +
            MainDocumentParser.decodeString("") + String.valueOf(mElements[2]) +
            PageAlignment.decodeString("") + String.valueOf(mElements[1]) +
            MainDocumentParser.decodeString("") + String.valueOf(mElements[3]) +
            PageAlignment.decodeString("") + String.valueOf(mElements[4]) +
            MainDocumentParser.decodeString("") + String.valueOf(mElements[5]) +
            PageAlignment.decodeString("");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        /*
          save all transformations prior to this ("q") to restore to, at
          the end ("Q").
         */
        baos.write('q');
        baos.write(' ');
        baos.write(test.getBytes(MainDocumentParser.decodeString("")));
        baos.write(' ');
        baos.write(matrixString.getBytes(PageAlignment.decodeString("")));
        baos.write(' ');

        baos.write(fcontent); //content from the field stream

        baos.write(' ');
        baos.write('Q');
        baos.flush();

        runContentStream(baos.toByteArray());

        if (!PDFNull.isNull(appearanceStreamFormResources))
        {
            popFromMiscResourceStack();
        }
    }

    /**
     * The base class moves to the next line, and the resulting matrix is queued so the consumer
     * follows it.
     */
    public void moveToStartOfNextLine()
    {
        super.moveToStartOfNextLine();

		addObjectToBuffer(
            new SetMatrixOperation((AffineTransform)matrix.clone()));
    }

    /**
     * RestoreStateOperation is queued before the base class pops its state, the reverse of
     * saveGraphicsState's order. The alpha object with code 1 then carries the restored ca and CA
     * values, so the consumer's transparency matches the restored state.
     */
    public void restoreGraphicsState()
        throws IOException, PDFException
    {
        addObjectToBuffer(new RestoreStateOperation());
        super.restoreGraphicsState();

        addObjectToBuffer(
            new AlphaRenderOperation(
                1, caBrushValue, CAPenValue));

    }

    /**
     * The base class resets the text state; queueing matrix afterwards puts the consumer back on
     * the non-text transform.
     */
    public void endText()
	{
		super.endText();
        addObjectToBuffer(
            new SetMatrixOperation((AffineTransform)matrix.clone()));
	}

    /**
     * An alpha object is queued only when the graphics state dictionary changed the fill or the
     * stroke alpha; other settings from the dictionary produce no object here.
     */
    public void updateFromExtGraphicsStateDict(String resName)
        throws IOException, PDFException
	{
		super.updateFromExtGraphicsStateDict(resName);

        if(isCAPenValueChanged || iscaBrushValueChanged )
        {
            addObjectToBuffer(
                new AlphaRenderOperation(
                    2, caBrushValue, CAPenValue));
        }
	}

    /**
     * After the base class moves the position and sets leading, the matrix is queued as an
     * absolute SetMatrixOperation.
     */
    public void updateTextPositionAndSetLeading(float ax, float ay)
    {
        super.updateTextPositionAndSetLeading(ax, ay);

        addObjectToBuffer(
            new SetMatrixOperation((AffineTransform)matrix.clone()));
    }

    /**
     * A TextFontRenderer is queued only when the base class resolved a Java font; deriveFont at
     * the same size gives the consumer its own Font instance. Without jFont nothing is queued, and
     * text goes through drawBaseLineUsingFontProcessorFont instead.
     */
    public void updateTextFont(String fontResName, float fontSize)
        throws IOException, PDFException
    {
        super.updateTextFont(fontResName, fontSize);

        if (jFont != null)
        {
            addObjectToBuffer(
                new TextFontRenderer(jFont.deriveFont(jFont.getSize2D())));
        }
    }

    /**
     * Inside a Type 3 glyph stream, inline images are cached per character in the font, so a glyph
     * drawn repeatedly decodes its image only once. Each call advances
     * numOfBI_InsideType3CharStream, and the value before the increment selects the cache slot for
     * currentType3CharCode. Fonts that are not PDFSimpleFont draw nothing in this case. Outside
     * glyph streams, the bytes are parsed and drawn as an inline image XObject.
     */
    public void drawInlineImage(byte[] ibytes)
        throws IOException, PDFException
	{
        if (numOfType3StreamsOccurred > 0)
        {
            numOfBI_InsideType3CharStream++;

            if (! (pdfViewerFont instanceof PDFSimpleFont))
                return;

            PDFSimpleFont psFont = (PDFSimpleFont)pdfViewerFont;

            //images already decoded for this glyph are cached in the font
            Object pv = psFont.getCharEntry(currentType3CharCode,
                                            (numOfBI_InsideType3CharStream - 1));
            if (pv != null) //if previous value for this character exists
            {
                BaseImageRenderer cachedRenderer = (BaseImageRenderer)pv;
                if (cachedRenderer != null)
                {
                    // For an image mask, the current fill colour is queued first, so the mask is
                    // painted in the colour in effect now instead of the one active when it was
                    // cached.
                    if (cachedRenderer.imageInfo.imageMask)
                    {
                        Color maskColor =
                            new Color(pdfBrush.fillColor.getRed(),
                                      pdfBrush.fillColor.getGreen(),
                                      pdfBrush.fillColor.getBlue(),
                                      pdfBrush.fillColor.getAlpha());
                        addObjectToBuffer(
                            new MaskColorRenderer(maskColor));
                    }

                    addObjectToBuffer(cachedRenderer);
                }
            }
            else if (ibytes != null)
            {
                // The inline image bytes are parsed as a stream object; the reader is disposed as
                // soon as the object has been read.
                PDFReader rdr = PDFReader.memoryReader(ibytes, true);
                PDFObject iObj = rdr.readPDFObject(2);
                PDFStream pdfStream = (PDFStream)iObj;
                rdr.dispose();

                BaseImageRenderer imageRenderer =
                    processInlineImageStream(pdfStream);

                if (imageRenderer != null)
                {
                    // The new renderer is stored under the current character code before it is
                    // queued, so the next draw of this glyph finds it.
                    psFont.addCharEntry(currentType3CharCode, imageRenderer);

                    if (imageRenderer.imageInfo.imageMask)
                    {
                        Color maskColor = new Color(pdfBrush.fillColor.getRed(),
                                                    pdfBrush.fillColor.getGreen(),
                                                    pdfBrush.fillColor.getBlue(),
                                                    pdfBrush.fillColor.getAlpha());
                        addObjectToBuffer(new MaskColorRenderer(maskColor));
                    }
                    addObjectToBuffer(imageRenderer);
                }
            }
        }
		else
        {
            if (ibytes != null)
            {
                PDFReader rdr = PDFReader.memoryReader(ibytes, true);
                PDFObject iObj = rdr.readPDFObject(2);
                PDFStream iStream = (PDFStream)iObj;
                rdr.dispose();

                drawImageXObject(iStream, true); //inline is true
            }
        }
	}

    /**
     * Only stops the page content renderer; no page box is computed here.
     */
    void computePageBox()
    {
        annotationRenderer.stopRendering();
    }

    /**
     * Emits text for fonts rendered from font-program outlines instead of a Java font. The glyph
     * outline is built at no less than 50 units: fontSize 12 uses 50, while fontSize 72 uses 72.
     * fontSubsInfoArray serves as an out parameter that reports whether a Java font must be
     * substituted. If so, a second, plain-string TextElement with that font follows, so a single
     * call can queue both an outline element and a substitute element.
     */
    protected void drawBaseLineUsingFontProcessorFont(String bytes, PDFBrush brush,
        float adjust)
        throws PDFException, IOException
    {
		float BaseLineApparentHeight = 0;
        AffineTransform old_matrix = null;

        if (isRotatedText)
        {
            old_matrix = (AffineTransform)matrix.clone();
            matrix.scale(-1.0, -1.0);
            addObjectToBuffer(
                new SetMatrixOperation((AffineTransform)matrix.clone()));
        }

        BaseLineApparentHeight += textRise;

        PDFBrush clonedBrush = (PDFBrush)brush.clone();

		if (dashPattern != null)
			setDashPattern(dashPattern, dashPhase);

		PDFPen clonedPen = (PDFPen)pdfPen.clone();

		TextElement textElement;

        java.awt.Shape outline = null;

        double usedForOutline = 50.0;
        if(fontSize > 50)
            usedForOutline = (double)fontSize;

        double ascent,descent,Units_per_EM;

        ascent = (double)pdfViewerFont.fontProcessorFont.getAscent();
        descent = (double)pdfViewerFont.fontProcessorFont.getDescent();
        Units_per_EM = (double)pdfViewerFont.fontProcessorFont.getUnits_per_em();

        boolean fontSubsInfoArray[] = new boolean[1];

        outline = getOutlineUsingFontProcessorFont(bytes, usedForOutline,
            Units_per_EM,fontSubsInfoArray);


        boolean isJavaFontSubstituted = fontSubsInfoArray[0];

        if (outline != null)
        {
            // The horizontal scale is baked into the outline itself, and the cast assumes the
            // outline is a GeneralPath.
            if(TzHorizontalScale!=1)
            {
                AffineTransform horizSc=AffineTransform.getScaleInstance(TzHorizontalScale,1);
                outline=((GeneralPath)outline).createTransformedShape(horizSc);
            }

            String baseFontName=((FontEncodingBase)pdfViewerFont).baseFontName;
            int fontFamilyGroup=pdfViewerFont.flags;
            int fontType=pdfViewerFont.fontType;

    		textElement = new TextElement(bytes,outline,
                                baseFontName,
                                fontType,fontFamilyGroup,
                                fontSize, ascent, descent, Units_per_EM, clonedBrush,
                                clonedPen, new Point2D.Float(0, -BaseLineApparentHeight),
                                textRenderMode);

            // For font type 5, the glyph is shifted by a translation queued just before it and
            // undone by a SetMatrixOperation just after it. The matrix field itself is never
            // moved, so the clone in x only serves to queue it again.
            if(pdfViewerFont.fontType == 5)
            {
                //Retrieve the correct position/transformation again
                AffineTransform x = (AffineTransform)matrix.clone();
                AffineTransform axt = null;
                if(((FontEncodingBase)pdfViewerFont).glyphCache != null)
                {
                    // Only the first character is looked up. A cached pair is in thousandths of
                    // text space scaled by fontSize: {880, 500} at size 10 gives translate(-5,
                    // -8.8).
                    float[]arr = (float[])   ((FontEncodingBase)pdfViewerFont).glyphCache.get( new Integer(bytes.charAt(0)));

                    if(arr!= null)
                    {
                        float lang = arr[0];
                        float tans = arr[1];
                        lang/=(1000.0f);
                        lang*=fontSize;

                        tans/=(1000.0f);
                        tans*=fontSize;

                        axt= AffineTransform.getTranslateInstance(-tans, -lang);
                    }
                    else
                    {
                        // Without a cached pair, half of the adjust value shifts x, and y is
                        // shifted by -glyphWidths[1] or by +fontSize, depending on whether glyph
                        // widths exist.
                        if(pdfViewerFont.glyphWidths != null)
                        {
                            float val1 = pdfViewerFont.glyphWidths[1];
                            float val2 = adjust / 2.0f;
                            axt= AffineTransform.getTranslateInstance(-val2, -val1);
                        }
                        else
                        {
                            float val1 = adjust/2.0f;
                            float val2 = fontSize ;
                            axt= AffineTransform.getTranslateInstance(-val1, val2);
                        }
                    }
                }
                else
                {
                    float val1 = adjust/2.0f;
                    float val2 = fontSize ;
                    axt= AffineTransform.getTranslateInstance(-val1, val2);
                }

    			addObjectToBuffer(new ConcatMatrixOperation(
                    (AffineTransform)axt.clone()));

				addObjectToBuffer(textElement);

                //Reload the matrix again for rest of operations.
                matrix = (AffineTransform)x.clone();
                addObjectToBuffer(
                    new SetMatrixOperation((AffineTransform)matrix.clone()));
            }
            else
                addObjectToBuffer(textElement);
        }

        if (isJavaFontSubstituted)
        {
            // A similar installed font is used, and "Arial Unicode MS" is the fallback when none
            // is found. The size is truncated to an int, so 10.5 becomes 10.
            String fontName = getSimilarFont(this.fontName);

            if (fontName == null || fontName.trim().equals(""))
            {
                fontName = "Arial Unicode MS";
            }

            java.awt.Font newFont =
                new java.awt.Font(fontName, fontStyle, (int)fontSize );

            addObjectToBuffer(new TextFontRenderer(newFont));

            String strBytes = new String(bytes);

            // For fonts whose name begins with a fixed prefix, a few characters are remapped and
            // then moved into the 0xF000 range. For example, 'v' becomes 0xE4 and then 0xF0E4, and
            // '8' becomes 'O' and then 0xF04F. Anything above 0xFF still becomes 0x97 first.
            if (fontName.toLowerCase().startsWith(PageAlignment.decodeString("")))
            {
                StringBuffer tmpStrBuffer = new StringBuffer();

                for (int i = 0; i < strBytes.length(); i++)
                {
                    char chr = strBytes.charAt(i);

                    switch (chr)
                    {
                    case 0x76:
                        //v
                        chr = 0xe4;
                        break;
                    case 0x6e:
                        //'n'
                        chr = 0xa2;
                        break;
                    case 0x48:
                        //"H"
                        chr = 0xea;
                        break;
                    case 0x38:
                        //'8'
                        chr = 'O';
                        break;
                    case 0x34:
                        //'4'
                        chr = 'P';
                        break;
                    case 0x75:
                        chr = 0xae; //'u'
                        break;
                    case 0x6c:
                        chr = 0x97; //'l'
                        break;
                    case (char)0x95:
                        chr = 0x97;
                        break;
                    }

                    if (((int)chr) > 0xFF)
                        chr = 0x97;

                    char chr2 = (char)( ( (int)chr) | (int)0xf000);

                    tmpStrBuffer.append(chr2);
                }
                strBytes = tmpStrBuffer.toString();
            }

            String baseFontName=((FontEncodingBase)pdfViewerFont).baseFontName;
            int fontFamilyGroup=pdfViewerFont.flags;
            int fontType=pdfViewerFont.fontType;

            textElement =
                new TextElement(strBytes,
                                baseFontName,
                                fontType,fontFamilyGroup,
                                fontSize, clonedBrush,
                                clonedPen, new Point2D.Float(0, -BaseLineApparentHeight),
                                textRenderMode);

            addObjectToBuffer(textElement);
        }

        if (isRotatedText)
        {
            matrix = (AffineTransform)old_matrix.clone();
            addObjectToBuffer(
                new SetMatrixOperation((AffineTransform)matrix.clone()));
        }
	}

    /**
     * Draws a string one character at a time and advances the text position after each one. Each
     * advance is concatenated onto matrix and also queued as a ConcatMatrixOperation, so the
     * consumer moves in step. The offset is applied along y for font type 5 and along x for every
     * other type. textWidth collects the total advance for the next call.
     */
    protected void renderTextWithCharSpace(String strFromTJarray,
                                                  String showTextOperator)
        throws PDFException, IOException
    {
        int charIndex = 0;
        float sWidth = 0;
        float newSWidth = 0;
        float individualTspace = 0;
        float computedSpace = 0;
        float Tw_ForSpaceChar = 0;
        float Tc_value = 0;
        int charCode = 0;
        String tmpStr = "";
        String singleByte = "";
        float firstChar = (float)((FontEncodingBase)pdfViewerFont).leading;

        String chStr = strFromTJarray;

        Tw_ForSpaceChar = wordSpace;
        Tc_value = TcCharSpace;

        // An advance left pending by a cm inside the text object is applied once here, using the
        // previous call's textWidth, before textWidth is reset; the single-quote operator skips
        // it.
        if (is_cm_after_BT && !showTextOperator.equals("'"))
        {
            //process the cm after BT; state of Tm should reflect cm
            if(pdfViewerFont.fontType == 5)
            {
                AffineTransform axt = AffineTransform.getTranslateInstance(0, textWidth);
				matrix.concatenate(axt);
                addObjectToBuffer(new ConcatMatrixOperation((AffineTransform)axt.clone()));
            }
            else
            {
                AffineTransform axt = AffineTransform.getTranslateInstance(textWidth,0);
				matrix.concatenate(axt);
                addObjectToBuffer(new ConcatMatrixOperation((AffineTransform)axt.clone()));
            }
            is_cm_after_BT = false;
        }

        textWidth = 0; //x & y translation
        // The leading TJ adjustment is in thousandths of text space, and a positive value moves
        // backwards: -250 at size 12 gives newSWidth 3.0 (-3.0 when rotated). It is applied even
        // to an empty string, before the early return below.
        sWidth = TJWidthArray[0];
        newSWidth = 0;
        if(isRotatedText)
            newSWidth = -sWidth / 1000 * -fontSize;
        else
            newSWidth = -sWidth / 1000 * fontSize;

        if(pdfViewerFont.fontType == 5)
        {
            AffineTransform axt = AffineTransform.getTranslateInstance(0, newSWidth);
            matrix.concatenate(axt);
            addObjectToBuffer(new ConcatMatrixOperation((AffineTransform)axt.clone()));
        }
        else
        {
            AffineTransform axt = AffineTransform.getTranslateInstance(newSWidth,0 );
            matrix.concatenate(axt);
            addObjectToBuffer(new ConcatMatrixOperation((AffineTransform)axt.clone()));
        }

        if (strFromTJarray.equals(""))
            return;

        for (charIndex = 0; charIndex < chStr.length(); charIndex++)
        {
            sWidth = 0;
            newSWidth = 0;
            individualTspace = 0;
            computedSpace = 0;

            tmpStr = String.valueOf(chStr.charAt(charIndex));
            singleByte = String.valueOf(chStr.charAt(charIndex));

            // A 0xFFFF character stands for a TJ number with no glyph. It draws nothing and only
            // moves the position: an adjustment of 120 at size 10 with scale 1 gives -1.2. The
            // next TJWidthArray entry is read only when that array is longer than the string.
            if (chStr.charAt(charIndex) == '\uFFFF')
            {
                if (chStr.length() < TJWidthArray.length)
                    sWidth = TJWidthArray[charIndex + 1];
                else
                    sWidth = 0;

                if( isRotatedText )
                    computedSpace = (individualTspace - sWidth) / 1000 *
                                                          -fontSize;
                else
                    computedSpace = (individualTspace - sWidth) / 1000 * fontSize;

                if(TzHorizontalScale!=0)
                    computedSpace*=TzHorizontalScale;

                if(pdfViewerFont.fontType == 5)
                {
                    AffineTransform axt = AffineTransform.getTranslateInstance(0, computedSpace);
			        matrix.concatenate(axt);
                    addObjectToBuffer(new ConcatMatrixOperation((AffineTransform)axt.clone()));
                }
                else
                {
                    AffineTransform axt = AffineTransform.getTranslateInstance(computedSpace, 0);
			        matrix.concatenate(axt);
                    addObjectToBuffer(new ConcatMatrixOperation((AffineTransform)axt.clone()));
                }

                textWidth += computedSpace;
            }
            else
            {
                //rendering mode 3 draws nothing, so the text is not advanced
                if(textRenderMode !=3)
                {
                    if (chStr.length() < TJWidthArray.length)
                        sWidth = TJWidthArray[charIndex + 1];

                    charCode = tmpStr.charAt(0);

                    float charWidth = 0.0f;
                    // Font type 4 indexes the width table directly by character code. Out-of-range
                    // codes, and entries holding the Float.MIN_VALUE marker, use missingWidth.
                    if(pdfViewerFont.fontType == 4)
                    {
                        int index = (int)chStr.charAt(charIndex);

                        if ( (((FontEncodingBase)pdfViewerFont).fontMatrix != null) &&
                            index >= 0 &&
                            index < ((FontEncodingBase)pdfViewerFont).fontMatrix.length)
                        {
                            charWidth = ((FontEncodingBase)pdfViewerFont).fontMatrix[index];
                            if(charWidth == Float.MIN_VALUE)
                            {
                                charWidth = ((FontEncodingBase)pdfViewerFont).missingWidth;
                            }
                        }
                        else //could not locate. Take the default.
                        {
                            charWidth = ((FontEncodingBase)pdfViewerFont).missingWidth;
                         }

                    }
                    else
                    if( pdfViewerFont.fontType == 1 &&
                       !pdfViewerFont.isFontSubstituted() &&
                        (!pdfViewerFont.baseFontName.equalsIgnoreCase(PageAlignment.decodeString("")) &&
                         !pdfViewerFont.baseFontName.equalsIgnoreCase("Symbol")) &&
                       ((FontEncodingBase)pdfViewerFont).leading == 32 &&
                       ((FontEncodingBase)pdfViewerFont).fontMatrix.length == 315
                    )
                    {
                        //width lookup for non-embedded Type 1 fonts
                        float charWidthFromAwtType1Font =
                            ((AwtType1Font)pdfViewerFont).getWidthForForNonEmbChar(
                                chStr.charAt(charIndex));
                        if(charWidthFromAwtType1Font != -1)
                        {
                            //found
                            charWidth = charWidthFromAwtType1Font;
                        }
                        else
                        {
                            if(charCode < 0)
                                charCode = 129 - Math.abs(charCode) + 127;

                            //index into the widths relative to the first character code
                            int actualCharCode=0;
                            if(charCode>=firstChar)
                                actualCharCode=charCode-(int)firstChar;
                            else
                                actualCharCode=(int)firstChar-charCode;

                            if( (((FontEncodingBase)pdfViewerFont).fontMatrix != null) &&
                                    actualCharCode<((FontEncodingBase)pdfViewerFont).fontMatrix.length)
                                charWidth = ((FontEncodingBase)pdfViewerFont).fontMatrix[actualCharCode];
                            else
                                charWidth = ((FontEncodingBase)pdfViewerFont).capHeight;
                        }
                    }
                    else
                    {
                        if(charCode < 0)
                            charCode = 129 - Math.abs(charCode) + 127;

                        //index into the widths relative to the first character code
                        int actualCharCode=0;
                        if(charCode>=firstChar)
                             actualCharCode=charCode-(int)firstChar;
                        else
                            actualCharCode=(int)firstChar-charCode;

                        if((((FontEncodingBase)pdfViewerFont).fontMatrix != null)&&
                            actualCharCode<((FontEncodingBase)pdfViewerFont).fontMatrix.length )
                                charWidth = ((FontEncodingBase)pdfViewerFont).fontMatrix[actualCharCode];
                        else
                            charWidth = ((FontEncodingBase)pdfViewerFont).capHeight;
                    }

                    // For example, width 500, no TJ adjustment, size 12 and Tc 0.5 give 6.5. Word
                    // spacing is added only for a fixed single-character string, and a horizontal
                    // scale of 0.8 then reduces the result to 5.2; a scale of zero is ignored.
                    if( isRotatedText )
                        computedSpace = (charWidth-sWidth)/
                                        1000*-fontSize + Tc_value;
                    else
                        computedSpace = (charWidth-sWidth)/
                                        1000*fontSize + Tc_value;

                    if (singleByte.equals(MainDocumentParser.decodeString("")))
                        computedSpace += Tw_ForSpaceChar;

                    if(TzHorizontalScale!=0)
                        computedSpace*=TzHorizontalScale;

                    AffineTransform ft;
                    // The Java font path wins when both fonts exist. The font-processor path
                    // receives the advance as its adjust value, and with neither font no glyph is
                    // drawn but the position still advances.
                    if (jFont != null)
                    {
                        drawBaseLine(singleByte, pdfBrush);
                    }
                    else if(fontProcessorFont != null)
                    {
                        drawBaseLineUsingFontProcessorFont(singleByte, pdfBrush,
                                                            computedSpace);
                    }

                    if(pdfViewerFont.fontType == 5)
                    {
                        ft = AffineTransform.getTranslateInstance(0, computedSpace);
				        matrix.concatenate(ft);
                        addObjectToBuffer(new ConcatMatrixOperation((AffineTransform)ft.clone()));
                    }
                    else
                    {
                        ft = AffineTransform.getTranslateInstance(computedSpace, 0);
				        matrix.concatenate(ft);
                        addObjectToBuffer(new ConcatMatrixOperation((AffineTransform)ft.clone()));
                    }

                    textWidth += computedSpace;
                }
            }
        }//end of for loop
    }

    /**
     * Draws Type 3 text by running each glyph's content stream inside a coordinate system built
     * from the font matrix and then the font size. Text variables are saved first and restored
     * last, and the whole run sits inside one save/restore pair, so the glyph transforms do not
     * leak. The font dictionary is pushed as resources so names used by the glyph streams resolve.
     * When bSpacingFound is false, Tc, Tw and the per-character TJ adjustments are all ignored.
     */
    protected void renderType3Text(String strFromTJarray,
                                   String showTextOperator, boolean bSpacingFound)
        throws PDFException, IOException
    {
        if (strFromTJarray.equals(""))
            return;

        String hText = strFromTJarray;
        float individualTspace = 0;
        float computedSpace = 0;
        int count = 0;
        int charCode = 0;
        float firstChar = (float)((FontEncodingBase)pdfViewerFont).leading;

        PDFSimpleFont psFont = (PDFSimpleFont)pdfViewerFont;
        double[] FontMatrix = psFont.getFontMatrix();
        float Tw_ForSpaceChar = 0;
        float Tc_value = 0;
        float charWidth = 0;

        if (bSpacingFound)
        {
            Tw_ForSpaceChar = wordSpace;
            Tc_value = TcCharSpace;
        }
        else
        {
            Tw_ForSpaceChar = 0;
            Tc_value = 0;
        }

        textWidth = 0;

        storeVariablesBeforeType3Operations();


        saveGraphicsState();

        if(isRotatedText)
        {
            updateCM(-1,0,0,-1,0,0);
        }


        /*
          Apply the font matrix, then scale by the font size.
         */
        double[] mElements = new double[6];
        updateCM( (float)FontMatrix[0], (float)FontMatrix[1],
                 (float)FontMatrix[2], (float)FontMatrix[3],
                 (float)FontMatrix[4], (float)FontMatrix[5]);
        float txScaling = fontSize;
        mElements[0] = txScaling;
        mElements[1] = 0;
        mElements[2] = 0;
        mElements[3] = txScaling;
        mElements[4] = 0;
        mElements[5] = 0;

        if (psFont.getFontDict() != null)
        {
            pushToMiscResourceStack(psFont.getFontDict());
        }

        updateCM( (float)mElements[0], (float)mElements[1],
                 (float)mElements[2], (float)mElements[3],
                 (float)mElements[4], (float)mElements[5]);

        // The leading TJ adjustment is divided by getFontSize2() because the position is now in
        // glyph space: -200 with a value of 1000 gives 0.2.
        individualTspace = TJWidthArray[0];

        float htValue = 0;
        if(isRotatedText)
            htValue = -individualTspace / psFont.getFontSize2() * -1;
        else
            htValue = -individualTspace / psFont.getFontSize2() * 1;

       if(pdfViewerFont.fontType == 5)
        {
            float[] dTM = {1, 0, 0, 1, 0, htValue};
            updateCM(dTM[0], dTM[1], dTM[2], dTM[3], dTM[4], dTM[5]);
        }
        else
        {
            float[] dTM = {1, 0, 0, 1, htValue, 0};
            updateCM(dTM[0], dTM[1], dTM[2], dTM[3], dTM[4], dTM[5]);
        }

        byte[] glyphOps = null;

        for (count = 0; count < hText.length(); count++)
        {
            individualTspace = 0;

            charCode = hText.charAt(count);
            // Records the character code so that drawInlineImage stores or reuses images under
            // this glyph while its stream runs.
            this.setCurrentType3CharCode(charCode);

            saveGraphicsState(); //isolate the CTM changes made by this glyph

            glyphOps = psFont.loadGlyphBytes(charCode);

            runContentStream(glyphOps);

            restoreGraphicsState();

            if (bSpacingFound && hText.length() < TJWidthArray.length)
                individualTspace = TJWidthArray[count + 1];
            else
                individualTspace = 0;


            int actualCharCode;
            if(charCode>=firstChar)
                actualCharCode=charCode-(int)firstChar;
            else
                actualCharCode=(int)firstChar-charCode;

            if(((FontEncodingBase)pdfViewerFont).fontMatrix != null&&
                actualCharCode<((FontEncodingBase)pdfViewerFont).fontMatrix.length )
            {
                charWidth =
                    ((FontEncodingBase)pdfViewerFont).fontMatrix[actualCharCode];
            }
            else
            {
                charWidth = ((FontEncodingBase)pdfViewerFont).capHeight;
            }

            // The advance is in glyph space. The width less the TJ adjustment is taken, and Tc is
            // scaled by 1000 / getFontSize2(). A space character adds Tw the same way, and the
            // horizontal scale is applied unconditionally, unlike the zero check in
            // renderTextWithCharSpace.
            if(isRotatedText)
                computedSpace = (charWidth -
                             (individualTspace / psFont.getFontSize2())) *
                                 -1 +
                    ( (Tc_value * 1000)/ psFont.getFontSize2());
            else
                computedSpace = (charWidth -
                             (individualTspace / psFont.getFontSize2())) *
                                 1 +
                    ( (Tc_value * 1000)/ psFont.getFontSize2());



            if (hText.charAt(count) == ' ')
                computedSpace += ( (Tw_ForSpaceChar * 1000) /
                                  psFont.getFontSize2());

            computedSpace*=TzHorizontalScale;

            textWidth += computedSpace;

            float[] dm = {1, 0, 0, 1, computedSpace, 0};
            updateCM(dm[0], dm[1], dm[2], dm[3], dm[4], dm[5]);
        }

        // The glyph-space total is handed over with the font matrix's x scale; it is stored before
        // the restores below, which would undo the glyph transforms.
        storeTextWidthAfterType3Text(textWidth, psFont.getFontMatrix()[0]);

        restoreGraphicsState();

        if (psFont.getFontDict() != null)
        {
            popFromMiscResourceStack();
        }

        restoreVariablesAfterType3Operations();

        // Set after the state is restored, so later text positioning sees that a move took place.
        isTd_used = true;
    }

    protected void processTextField(PDFDict fieldDict)
        throws IOException, PDFException
    {
        PDFName aName = new PDFName("");
        processAppearanceByName(fieldDict, aName);
    }

    /**
     * The base class builds currPdfViewerShape from the stroked path, and that shape is queued as
     * is.
     */
    public void strokePath(String operation)
    {
        super.strokePath(operation);
        addObjectToBuffer(currPdfViewerShape);
    }


    /**
     * After a graphics restore the base class reloads the font, and the font is queued again so
     * the consumer's current font matches the restored state.
     */
    protected void readFontAfterGraphicsRestore(String fontResName,float fontSize)
        throws IOException, PDFException
    {
        super.readFontAfterGraphicsRestore(fontResName, fontSize);

        if (jFont != null)
        {
            addObjectToBuffer(
                new TextFontRenderer(jFont.deriveFont(jFont.getSize2D())));
        }
    }

    /**
     * The single-quote operator moves to the next line by starting from the last Td matrix, when
     * there is one, rather than the current matrix. For example, with textLead 14 the translation
     * is (0, 14). Both lastTd_GState and FTRmMatrix take the result, because showText draws from
     * FTRmMatrix next.
     */
    protected void processTransformation_SingleQuote()
    {
        float tx = 0, ty = textLead;
        AffineTransform tempMat2D = AffineTransform.getTranslateInstance(tx, ty);

        if(lastTd_GState != null)
            matrix = (AffineTransform)lastTd_GState.clone();

        matrix.concatenate(tempMat2D);

        lastTd_GState = (AffineTransform)matrix.clone();
        FTRmMatrix = (AffineTransform)matrix.clone();

        addObjectToBuffer(
            new SetMatrixOperation((AffineTransform)matrix.clone()));
    }

    public void clipPath()
    {
        //nothing to clip without a current point
        if(generalPath.getCurrentPoint()==null)
		    return;

        super.clipPath();

        // The base class sets currPdfViewerClip only when it produced a clip, so nothing is queued
        // otherwise.
        if(currPdfViewerClip != null)
		    addObjectToBuffer(currPdfViewerClip);
    }

	/**
	 * Any pattern tiles are queued before the shape itself. The same order holds for the other
	 * fill variants below.
	 */
	public void fillPath()
	{
		super.fillPath();

		paintPatternCell();
        addObjectToBuffer(currPdfViewerShape);
	}

	public void fillPathUsingEvenOddRule()
	{
		super.fillPathUsingEvenOddRule();

		paintPatternCell();
        addObjectToBuffer(currPdfViewerShape);
	}

	public void fillStrokePathUsingNonZeroWindingRule()
	{
		super.fillStrokePathUsingNonZeroWindingRule();

		paintPatternCell();
        addObjectToBuffer(currPdfViewerShape);
	}

	public void fillStrokePathUsingEvenOddRule()
	{
		super.fillStrokePathUsingEvenOddRule();

		paintPatternCell();
        addObjectToBuffer(currPdfViewerShape);
	}

    /**
     * Paints a coloured tiling pattern into the current shape. The first use of a cell runs its
     * content once with output diverted into a new list, and that list becomes the cell's
     * patternObjects. Later fills with the same cell reuse the list without running the content
     * again. Tiling follows in both cases. This requires at least one entry on patternCtmStack,
     * because it is peeked.
     */
    private void paintPatternCell()
    {
        if (patternCell != null && patternGraphicsState.colorPatternFill)
        {
            //render the cell content once and keep its objects in the cell
            if (patternCell.patternObjects == null)
            {
                patternObjectsListStack.push(new ArrayList<>());
                miscResourceStack.push(patternCell.resources);
                try
                {
                    // The save happens after the new list is pushed, and the restore in the
                    // finally block before it is popped, so both state objects go into the cell's
                    // own list.
                    saveGraphicsState();
                    AffineTransform ctm = (AffineTransform)((AffineTransform)patternCtmStack.peek()).clone();
                    patternCell.patternCtm = (AffineTransform)ctm.clone();
                    patternCell.pageOriginMatrix = (AffineTransform)pageOriginMatrixJava.clone();
                    AffineTransform cellMatrix = new AffineTransform(patternCell.matrixValues);
                    ctm.concatenate(cellMatrix);
                    // The cell's space is the enclosing pattern CTM followed by the cell's own
                    // matrix. It is pushed so that nested fills during the run see more than one
                    // entry and take the nested branch of fillPatternTiles.
                    patternCtmStack.push(ctm);
                    byte[] cellContent = patternCell.contentStream.toByteArray();
                    pushToPatternCellStack(patternCell);
                    pushToPatternGraphicsStateStack(patternGraphicsState);
                    // Clearing the cell and its state stops fills inside the cell content from
                    // painting this cell again; both are taken back from their stacks in the
                    // finally block.
                    patternCell = null;
                    patternGraphicsState = null;
                    ShapePaint savedShape = currPdfViewerShape;
                    AffineTransform savedMatrix = (AffineTransform)matrix.clone();
                    AffineTransform savedCmState = null;
                    if (lastCM_GState != null)
                    {
                        savedCmState = (AffineTransform)lastCM_GState.clone();
                    }
                    // The cell content starts from identity, so its cm operators are recorded
                    // relative to the cell and not to the page.
                    matrix = new AffineTransform();
                    lastCM_GState = null;
                    // the cell and the state around it come back even when running its content fails
                    try
                    {
                        runContentStream(cellContent);
                    }
                    finally
                    {
                        matrix = savedMatrix;
                        lastCM_GState = savedCmState;
                        currPdfViewerShape = savedShape;
                        patternCell = (PDFTilingPattern)popFromPatternCellStack();
                        patternGraphicsState = (PDFPatternGraphicsState)popFromPatternGraphicsStateStack();
                        patternCtmStack.pop();
                        restoreGraphicsState();
                    }
                }
                catch (IOException e)
                {
                    sendRenderError(e);
                }
                catch (PDFException e)
                {
                    sendRenderError(e);
                }
                // The recorded list is popped even when running the content failed, so routing
                // returns to the enclosing list or to the queue.
                patternCell.patternObjects = (ArrayList)patternObjectsListStack.pop();
                if (!miscResourceStack.empty())
                {
                    miscResourceStack.pop();
                }
            }
            fillPatternTiles();
        }
    }

    /**
     * Queues one copy of the cell's recorded objects per tile covering the shape, with the whole
     * group clipped to the shape. More than one entry on patternCtmStack means this fill happens
     * while another cell is being recorded, so tiles are placed in that cell's space; otherwise
     * they are placed from the page origin. Any failure, such as a non-invertible cell matrix
     * making createInverse throw, is reported instead of propagated.
     */
    private void fillPatternTiles()
    {
        try
        {
            if (patternCtmStack.size() > 1)
            {
                //nested pattern: tile in the enclosing pattern's space
                Rectangle2D bounds = currPdfViewerShape.shape.getBounds2D();
                double width = bounds.getWidth();
                double height = bounds.getHeight();
                double minX = bounds.getMinX();
                double maxY = bounds.getMaxY();
                // In the enclosing cell's space, y is negated to match the flipped coordinates
                // used for the tile matrices.
                maxY = -maxY;
                AffineTransform cellMatrix = new AffineTransform(patternCell.matrixValues);
                AffineTransform flippedCellMatrix = flipMatrix(cellMatrix);
                double xStep = patternCell.xStep;
                double yStep = patternCell.yStep;
                Shape area = new Rectangle2D.Double(minX, maxY, width, height);
                Shape cellArea = new GeneralPath();
                AffineTransform inverse = cellMatrix.createInverse();
                cellArea = inverse.createTransformedShape(area);
                double cellX = cellArea.getBounds2D().getX();
                double cellY = cellArea.getBounds2D().getY();
                double cellWidth = cellArea.getBounds2D().getWidth();
                double cellHeight = cellArea.getBounds2D().getHeight();
                // The tile grid starts at the step multiple just below the area and runs one extra
                // column and row. For example, with cellX 130, width 200 and xStep 50: startX is
                // 100, columns is 4, and five tiles at 100 to 300 cover 130 to 330.
                int columns = (int)Math.ceil(cellWidth / xStep);
                int rows = (int)Math.ceil(cellHeight / yStep);
                double startX = Math.floor(cellX / xStep) * xStep;
                double startY = Math.floor(cellY / yStep) * yStep;
                addObjectToBuffer(new SaveStateOperation());
                addObjectToBuffer(new ClipShapeOperation(currPdfViewerShape.shape));
                PDFViewerObjectPatternContainer container =
                    new PDFViewerObjectPatternContainer(patternGraphicsState, patternCell);
                for (int column = 0; column <= columns; column++)
                {
                    for (int row = 0; row <= rows; row++)
                    {
                        addObjectToBuffer(new SaveStateOperation());
                        double offsetX = column * xStep;
                        double offsetY = row * yStep;
                        AffineTransform tile = new AffineTransform();
                        tile.translate(startX, startY);
                        tile.translate(offsetX, offsetY);
                        // The store and restore markers around each tile let the consumer keep and
                        // bring back its pattern matrix while the container's objects are drawn.
                        PDFStorePatternMatrix storeMatrix = new PDFStorePatternMatrix();
                        addObjectToBuffer(storeMatrix);
                        AffineTransform flippedTile = flipMatrix(tile);
                        AffineTransform tileMatrix = new AffineTransform(flippedCellMatrix);
                        tileMatrix.concatenate(flippedTile);
                        addObjectToBuffer(new ConcatMatrixOperation(tileMatrix));
                        addObjectToBuffer(new PDFStoreParentPatternMatrix());
                        addObjectToBuffer(container);
                        addObjectToBuffer(new PDFRestoreParentPatternMatrix());
                        PDFRestorePatternMatrix restoreMatrix = new PDFRestorePatternMatrix();
                        addObjectToBuffer(restoreMatrix);
                        addObjectToBuffer(new RestoreStateOperation());
                    }
                }
                addObjectToBuffer(new RestoreStateOperation());
            }
            else
            {
                AffineTransform savedMatrix = (AffineTransform)matrix.clone();
                Rectangle2D bounds = currPdfViewerShape.shape.getBounds2D();
                double width = bounds.getWidth();
                double height = bounds.getHeight();
                addObjectToBuffer(new SaveStateOperation());
                addObjectToBuffer(new ClipShapeOperation(currPdfViewerShape.shape));
                // The consumer's matrix is reset to the page origin captured when the cell was
                // recorded, and the flipped pattern CTM and cell matrix are applied on top of it.
                addObjectToBuffer(new SetMatrixOperation(
                    (AffineTransform)patternCell.pageOriginMatrix.clone()));
                AffineTransform ctm = (AffineTransform)patternCell.patternCtm.clone();
                AffineTransform flippedCtm = flipMatrix(ctm);
                AffineTransform cellMatrix = new AffineTransform(patternCell.matrixValues);
                AffineTransform flippedCellMatrix = flipMatrix(cellMatrix);
                AffineTransform flippedTransform = new AffineTransform(flippedCtm);
                flippedTransform.concatenate(flippedCellMatrix);
                AffineTransform cellTransform = new AffineTransform(ctm);
                cellTransform.concatenate(cellMatrix);
                addObjectToBuffer(new ConcatMatrixOperation(flippedTransform));
                double xStep = patternCell.xStep;
                double yStep = patternCell.yStep;
                double minX = bounds.getMinX();
                double maxY = bounds.getMaxY();
                // The shape is measured in page space through the saved matrix, and then y is
                // converted to measure from the bottom: a crop box height of 792 and maxY 700 give
                // 92.
                Shape pageArea = savedMatrix.createTransformedShape(currPdfViewerShape.shape);
                minX = pageArea.getBounds2D().getMinX();
                maxY = pageArea.getBounds2D().getMaxY();
                width = pageArea.getBounds2D().getWidth();
                height = pageArea.getBounds2D().getHeight();
                maxY = page.cropBoxHeight - maxY;
                Rectangle2D.Double area = new Rectangle2D.Double(minX, maxY, width, height);
                Shape cellArea = new GeneralPath();
                AffineTransform inverse = cellTransform.createInverse();
                cellArea = inverse.createTransformedShape(area);
                double cellX = cellArea.getBounds2D().getX();
                double cellY = cellArea.getBounds2D().getY();
                double cellWidth = cellArea.getBounds2D().getWidth();
                double cellHeight = cellArea.getBounds2D().getHeight();
                int columns = (int)Math.ceil(cellWidth / xStep);
                int rows = (int)Math.ceil(cellHeight / yStep);
                double startX = Math.floor(cellX / xStep) * xStep;
                double startY = Math.floor(cellY / yStep) * yStep;
                PDFViewerObjectPatternContainer container =
                    new PDFViewerObjectPatternContainer(patternGraphicsState, patternCell);
                for (int column = 0; column <= columns; column++)
                {
                    for (int row = 0; row <= rows; row++)
                    {
                        addObjectToBuffer(new SaveStateOperation());
                        double offsetX = column * xStep;
                        double offsetY = row * yStep;
                        AffineTransform tile = new AffineTransform();
                        tile.translate(startX, startY);
                        tile.translate(offsetX, offsetY);
                        AffineTransform flippedTile = flipMatrix(tile);
                        addObjectToBuffer(new ConcatMatrixOperation(flippedTile));
                        addObjectToBuffer(new PDFStoreParentPatternMatrix());
                        addObjectToBuffer(container);
                        addObjectToBuffer(new PDFRestoreParentPatternMatrix());
                        addObjectToBuffer(new RestoreStateOperation());
                    }
                }
                addObjectToBuffer(new RestoreStateOperation());
                // Puts the consumer back on the page transform that was current before tiling.
                addObjectToBuffer(new SetMatrixOperation(savedMatrix));
            }
        }
        catch (Exception e)
        {
            sendRenderError(e);
        }
    }

    /**
     * Draws a form XObject by running its content as a nested content stream. Its Resources are
     * pushed only when they resolve to a dictionary, and they are popped at the end. The stream is
     * decompressed before its buffer is read.
     */
    public void drawFormXObject(PDFStream formXObjectStream,
                                String imageResName,Map xObjMap)
        throws IOException, PDFException
	{
        PDFDict dict = formXObjectStream.getDictionary();

        PDFObject dictType = getObject(dict.getValue(new PDFName("Resources")));

        boolean bObjectResourceExistsInDict = false;
        if ( (dictType != null) && (dictType instanceof PDFDict))
        {
            bObjectResourceExistsInDict = true;
            pushToMiscResourceStack(dictType);
        }

        decompressStream(formXObjectStream);
        java.nio.ByteBuffer bb = formXObjectStream.getBuffer();

        PDFObject matrixObject = getObject(dict.getValue(new PDFName("Matrix")));
        PDFObject bboxObject = getObject(dict.getValue(new PDFName("BBox")));

        byte[] newContent = getFormXObjectBytesForRendering(bb,matrixObject,bboxObject);

  		if(newContent != null)
        {
            // While a cell is being recorded, the form's content starts from identity so its
            // transforms stay relative to the cell.
            if (patternCtmStack.size() > 1) //inside a tiling pattern the form starts from identity
            {
                saveGraphicsState();
                matrix = new AffineTransform();
                runContentStream(newContent);
                restoreGraphicsState();
            }
            else
            {
                saveGraphicsState();
                runContentStream(newContent);
                restoreGraphicsState();
            }
         }
        if (bObjectResourceExistsInDict)
        {
            popFromMiscResourceStack();
        }
    }

    /**
     * Returns "q [q <matrix>] <content> [Q] Q" with the q and Q counts balanced; it returns a byte
     * array on every path. A Matrix needs at least six numeric entries. Entries 4 and 5 of the
     * list from getList are replaced with PDFFloat copies of their values, and the entries are
     * then joined in order with a fixed fragment appended, as drawFormFieldAppearance does.
     */
    protected byte[] getFormXObjectBytesForRendering(java.nio.ByteBuffer oldbuffer,
                                                   PDFObject matrixObj,PDFObject bbox)
    {
        String matrixBytes = "";
 		byte[] newBuffer = null;

        //put "q", matrix bytes, content stream, "Q" in this order
        if ( (matrixObj != null) && (matrixObj instanceof PDFArray))
        {
            List ilist = ((PDFArray)matrixObj).getList();

            float xx = ((PDFNumber)ilist.get(4)).getFloat();
            float yy = ((PDFNumber)ilist.get(5)).getFloat();
            ilist.set(4 , new PDFFloat(xx));
            ilist.set(5 , new PDFFloat(yy));

            List MatrixList = ( (PDFArray) matrixObj).getList();
            if (MatrixList.size() > 0)
            {
                Iterator iter = MatrixList.iterator();
                while (iter.hasNext())
                    matrixBytes = matrixBytes + iter.next();

                matrixBytes = matrixBytes + MainDocumentParser.decodeString("");
            }
                newBuffer = matrixBytes.trim().getBytes();
        }
            // The content length is taken from the buffer's limit, and the bytes are read from the
            // buffer's current position.
            byte[] contentBytes= new byte[oldbuffer.limit()];
            oldbuffer.get(contentBytes, 0, oldbuffer.limit());

           ByteArrayOutputStream baos = new ByteArrayOutputStream();
           baos.write('q');baos.write(' ');
           if( newBuffer!= null )
           {
                baos.write('q');baos.write(' ');
                baos.write(newBuffer,0,newBuffer.length);
                baos.write(' ');
                baos.write(' ');

           }
           baos.write(contentBytes,0,contentBytes.length);//content from the form stream

           baos.write(' ');
           if( newBuffer!= null )//if matrix data was there in stream
           {
                baos.write('Q');
                baos.write(' ');
           }
           baos.write('Q');
           baos.write(' ');

      return baos.toByteArray();
      }

    /**
     * Picks an image decoder by the last filter code in the image info: codes 0 to 5 share the raw
     * path, and 6, 7, 8 and 9 each have their own decoder. Any other code queues nothing, so the
     * image is not drawn.
     */
    @Override
    public void drawImageXObject(PDFStream stream,boolean isInline)
        throws IOException, PDFException
    {
        PDFImageInfo info= new PDFImageInfo(stream,isInline,this);
        BaseImageRenderer imageRenderer;
        int orderOfFilters[] = info.filters;
        switch(orderOfFilters[orderOfFilters.length-1])
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            imageRenderer = new RawImage(info);
            if(imageRenderer != null)
                addObjectToBuffer(imageRenderer);
            break;
        case 6:
            imageRenderer=new PDFImageDecoder(info);
            if(imageRenderer != null)
                addObjectToBuffer(imageRenderer);
            break;
        case 8:
            imageRenderer = new ImageDecoder(info);
            if(imageRenderer != null)
                addObjectToBuffer(imageRenderer);
            break;
        case 7:
            imageRenderer= new CcittFaxImage(info);
            if(imageRenderer != null)
                addObjectToBuffer(imageRenderer);
            break;
        case 9:
            imageRenderer = new PDFJBIG2Image(info);
            if (imageRenderer != null)
                addObjectToBuffer(imageRenderer);
            break;
        default:
            break;
        }

    }

    /**
     * Shows one text run. Nothing is drawn without a current font. The run is drawn from
     * FTRmMatrix, the position where the previous run ended, while the ordinary matrix is kept
     * aside. For non-Type 3 fonts, the advanced matrix is stored back into FTRmMatrix and the
     * ordinary matrix is restored and queued afterwards.
     */
    public void showText(String strFromTJarray,String showTextOperator)
        throws PDFException, IOException
    {
        if (pdfViewerFont == null)
            return;

        boolean bSpacingFound = false; //Tw & Tc are applied only when spacing is in effect

        String orig_hText = strFromTJarray;

        if (showTextOperator.equals("'"))
        {
            processTransformation_SingleQuote();
        }

        AffineTransform tmp_matrix = (AffineTransform)matrix.clone();
        matrix = (AffineTransform)FTRmMatrix.clone();
        addObjectToBuffer(new SetMatrixOperation((AffineTransform)matrix.clone()));

        // Text is mapped through getActualtext before drawing; the original string is kept in
        // orig_hText.
        strFromTJarray=getActualtext(orig_hText);

        if(pdfViewerFont.fontType == 3) //Type3 font
        {
            // Type 3 spacing is turned on whenever Tc or Tw is nonzero, and otherwise depends on
            // fixed checks of the operator string; with spacing off, renderType3Text also ignores
            // TJ numbers.
            if (!showTextOperator.equals("") && (TcCharSpace == 0) && (wordSpace == 0))
            {
                if (showTextOperator.equals("") || showTextOperator.equals("'"))
                    bSpacingFound = false;
            }
            else
                bSpacingFound = true;

            renderType3Text(strFromTJarray, showTextOperator, bSpacingFound);
        }
        else //other standard font types
        {
            renderTextWithCharSpace(strFromTJarray,showTextOperator);

            FTRmMatrix=(AffineTransform)matrix.clone();//Updated values go to FTRm
            matrix = (AffineTransform)tmp_matrix.clone();//restore the matrix
            addObjectToBuffer(new SetMatrixOperation((AffineTransform)matrix.clone()));
        }
    }

	/**
	 * After the base class concatenates the cm operands onto matrix, the whole matrix is queued.
	 * While a cell is being recorded it is queued as a concatenation, because the recorded objects
	 * are replayed inside each tile's transform; otherwise it is queued as an absolute set.
	 */
	public void updateCM(float t_a, float t_b, float t_c, float t_d,
                        float t_e, float t_f)
	{
    	super.updateCM(t_a, t_b, t_c, t_d, t_e, t_f);

        if (!patternObjectsListStack.isEmpty())
        {
            addObjectToBuffer(new ConcatMatrixOperation(
                (AffineTransform)matrix.clone()));
        }
        else
        {
            addObjectToBuffer(new SetMatrixOperation(
                (AffineTransform)matrix.clone()));
        }
	}

    /**
     * The only routing point for emitted objects. While any pattern list is on the stack, objects
     * go to the innermost list, the one peeked; otherwise they go to the queue.
     */
    private void addObjectToBuffer(PDFRenderable viewerObject)
    {
        if (patternObjectsListStack.isEmpty())
        {
            viewerObjectBuffer.put(viewerObject);
        }
        else
        {
            ((ArrayList)patternObjectsListStack.peek() ).add(viewerObject);
        }
    }

    /**
     * Resolves indirect values through getObject; callers treat null, whether from a missing key
     * or a value that is not an array, as a reason to skip drawing.
     */
    protected PDFArray getArrayByName(PDFDict dict, PDFName name)
        throws IOException, PDFException
    {
        PDFObject value = getObject(dict.getValue(name));
        if (value != null && value instanceof PDFArray)
        {
            return (PDFArray)value;
        }
        return null;
    }

	/**
	 * Uses the same start and end streams as drawFormFields around the annotations that are not
	 * widgets.
	 */
	private void drawAnnotations()
		throws IOException, PDFException
	{
        createAndAddDefaultContentStreamStart();

        processNonWidgetAnnots();

        createAndAddDefaultContentStreamEnd();
    }

    /**
     * Nothing is drawn when the page has no Annots array or when it is empty; widget filtering
     * happens in processFormFieldsList.
     */
    private synchronized void processFormFieldAnnots()
        throws IOException, PDFException
    {
       PDFDict pageDict = page.dict;

       PDFObject object = getObject(pageDict.getValue(new PDFName("Annots")));
       if (object == null || !(object instanceof PDFArray))
          return;

       java.util.List fieldObjList = ( (PDFArray) object).getList();

       if (fieldObjList.size() == 0)
          return;

       processFormFieldsList(fieldObjList);
    }

    private synchronized void processNonWidgetAnnots()
        throws IOException, PDFException
    {
        /*
        Get the list from the page dictionary and process the ones that
        are not Widgets.
         */
       PDFDict pageDict = page.dict;

       // A missing Annots entry, a value that is not an array, or an empty list all draw nothing.
       PDFObject object = getObject(pageDict.getValue(new PDFName("Annots")));
       if (object == null || !(object instanceof PDFArray))
          return;

       java.util.List fieldObjList = ( (PDFArray) object).getList();

       if (fieldObjList.size() == 0)
          return;

       processNonWidgetAnnotList(fieldObjList);
    }

    /**
     * Applies the same visibility rules as for widgets to every other annotation subtype. Each one
     * is drawn only when it has an appearance stream under a fixed key, and annotations without
     * one are passed over.
     */
    protected synchronized void processNonWidgetAnnotList(List fldRefs)
        throws IOException, PDFException
    {
       for (int i = 0; i < fldRefs.size(); i++)
       {
          PDFObject fldObj = getObject( (PDFObject) fldRefs.get(i));

          if (fldObj instanceof PDFDict) //check for non-widget fields
          {
                 PDFDict fieldDict = (PDFDict) fldObj;

                 PDFName formSubtype = (PDFName)getObject(fieldDict.getValue(new PDFName("Subtype")));
                 if (formSubtype != null)
                 {
                    if (!formSubtype.getString().equals("Widget"))
                    {
                       PDFObject flagInt = getObject(fieldDict.getValue(
                             new PDFName("")));
                       int flags = 0;
                       if ( (flagInt == null) || (flagInt instanceof PDFNull))
                          flags = 0;
                       else
                          flags = ((PDFInteger)flagInt).getInt();

                       boolean bHidden = (flags & HIDDEN_FLAG) == HIDDEN_FLAG;
                       boolean bNoView = (flags & NO_VIEW_FLAG) ==
                           NO_VIEW_FLAG;
                       boolean bPrint = (flags & PRINT_FLAG) == PRINT_FLAG;
                       if (bHidden || (bNoView && !printMode) ||
                           (printMode && !bPrint))
                       {
                          continue;
                       }
                       PDFStream appearanceStream = getAppearanceStreamByName(
                           fieldDict, new PDFName(""));
                       if (appearanceStream != null)
                       {
                          PDFName aName = new PDFName("");
                          processAppearanceByName(fieldDict, aName);
                       }
                    }
                 }
          }
       }
    }
}

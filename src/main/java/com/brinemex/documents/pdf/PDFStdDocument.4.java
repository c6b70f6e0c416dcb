package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.digitizationengine.DigitizationMode;
import com.brinemex.core.digitizationengine.DigitizerSettings;
import com.brinemex.core.dom.IDigitizedSegment;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.dom.ImageItem;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.graphics.Dimension;
import com.brinemex.documents.BeginDigitizePageEvent;
import com.brinemex.documents.ConverterDigitizerSettings;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.EndDigitizePageEvent;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.image.ImagePage;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import com.brinemex.documents.word.WordPage;
import com.brinemex.documentstudio.Framework;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class PDFStdDocument
		implements IDocument, Usable, Serializable {

    // product and trial texts
    private static final String versionString = "Examplesoft Paper Suite Java 2021 R1";
    static final String trialProductName = "Examplesoft Paper Suite Java Trial";
    String trialNotice = trialProductName;
    static final String starDocsTrialName = "Examplesoft SkyPages Trial";
    static final int READ_MODE = 2;
    boolean compressed;

    private EncoderSettings encoderSettings;

    boolean ownerAccess;
    volatile boolean fullPermissionGranted;
    boolean emptyUserPassword;
    volatile boolean cancelRequested;
    protected PDFWriter writer;
    protected PDFReader reader;
    CurrentPageCountSetter loadState;
    protected int currentPage;
    String fileName;
    protected ArrayList<DocumentListener> documentListeners;
    protected MeasurementUnit measurementUnit;
    protected int objectRun;

    protected ArrayList unknownObjOffset;
    protected Hashtable objMaps, writtenObjs, unknownObjMaps;
    protected HashMap fontMap, xObjMap;
    protected PDFDict encryptDict;
    protected boolean isBookmarksRead;
    protected boolean isNamesTreeRead;

    protected OutlineWriter bookmarkTree;
    protected long bytesWritten;

    protected PDFPageMode pageModeValue;
    protected int mode;
    protected boolean isWritten;
    protected PDFBrush brush;
    protected PDFPen pen;

    // pages
    protected PageTree pageTree;
    ArrayList pendingPages;

    private PDFDocumentInfo documentInfo;
    private PDFFont currentFont;

    private boolean encrypted;
    private boolean linearized;
    private boolean encryptionPending;
    private boolean readOnly;
    private boolean dirty;
    HashMap<String, PDFFormFieldFontInfo> formFieldFonts;
    PDFFormFieldFontInfo formFieldFontInfo;
    protected ArrayList<PDFNeedSplitFileNameListener> needSplitFileNameListeners;
    private PDFNeedFileNameHandler needFileNameHandler;
    private DocumentEventHandler metadata;
    private DocumentState documentState;

    void writeTextInRectPages(String sText, PDFFont pdfFont, PDFRect bounds,
                              int alignment, double indent, double firstLineIndent, PageRangeSettings pages)
            throws IOException, PDFException, InsufficientPermissionsException {

        int startPageRef = 1; // starting page number


        Vector collPages = getPages(pages);
        if (collPages == null || collPages.isEmpty())
            return;

        if (pdfFont == null) {
            throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeMessage("")));
        }

        Iterator itr = collPages.iterator();
        int pageCount = collPages.size();
        int pageArray[] = new int[pageCount];

        int count = 0;
        while (itr.hasNext()) {
            pageArray[count++] = ((Integer) itr.next()).intValue();
        }

        PDFPage page;
        // to save the page's own pen and brush
        PDFPen pdfPen = null;
        PDFBrush pdfBrush = null;

        double startTop = bounds.y;
        for (int p = 0; p < pageCount; p++) {
            startPageRef = pageArray[p];
            page = pageTree.getPage(startPageRef);

            // each time a new page is taken, start writing from the same top position
            bounds.y = startTop;

            // if writable space is not enough in the page which is fetched, create a new page
            if (bounds.y + CoreUtils.convertFromPoints(measurementUnit, pdfFont.getHeight()) >=
                    CoreUtils.convertFromPoints(measurementUnit, page.pageHeight -
                            (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight +
                                    page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
                // Update the array with the new page number
                for (int j = p; j < pageCount; j++)
                    pageArray[j] = pageArray[j] + 1;

                page = getNewPdfPage(page);

                // Always write at the top of the page
                bounds.y = 0;

                // insert the new page after the current one
                pageTree.insert(startPageRef + 1, page);
                // To set the currently edited page
                currentPage = startPageRef + 1;
                startPageRef = startPageRef + 1;
            }

            PDFRect tmpBounds = new PDFRect(bounds.x, bounds.y, bounds.width, bounds.height);
            tmpBounds = page.updatePageSettings(tmpBounds, measurementUnit);

            // set to desired textSettings
            TextFormat txtFormat = (TextFormat) page.getTextFormat().clone();
            txtFormat.setFirstLinePosition(firstLineIndent);
            txtFormat.setIndentation(indent);
            txtFormat.setAlignment(alignment);

            //save "pdfPen" and set the document's pen for the graphic object
            pdfPen = page.pen;
            page.pen = (pen != null) ? (PDFPen) pen.clone() : new PDFPen();

            //save "pdfBrush" and set the document's brush for the graphic object
            pdfBrush = page.brush;
            page.brush = (brush != null) ? (PDFBrush) brush.clone() : new PDFBrush();

            page.writeText(sText, tmpBounds, pdfFont, txtFormat, measurementUnit, true);

            //Revert the old pen and brush.
            page.brush = pdfBrush;
            page.pen = pdfPen;
        } // outer-for
    }

    void writeWrappedTextOnCurrentPage(String text, double x, double y, int alignment, boolean autoNewPage)
            throws IOException, PDFException, InsufficientPermissionsException {
        // check whether any page exists
        if (pageTree == null)
            insertPage(getNewPdfPage());

        writeWrappedText(text, x, y, alignment, autoNewPage, new PageRangeSettings(Integer.toString(currentPage)));
    }

    public synchronized void removeBookmarkRoot()
            throws PDFException, InsufficientPermissionsException, IOException {
        try {
            checkPermission(Operation.ADD_BOOKMARK);
        } catch (DocumentStudioException e) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString("")) + ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), e);
        }

        isNamesTreeRead = true; // this avoids loading bookmarks later
        isBookmarksRead = true; // this avoids loading bookmarks later
        bookmarkTree = null;

        if (this.pageModeValue == PDFPageMode.USEOUTLINES)
            this.pageModeValue = PDFPageMode.USENONE;
    }

    public void addNeedSplitFileNameListener(PDFNeedSplitFileNameListener listener) {
        if (listener == null)
            return;
        synchronized (needSplitFileNameListeners) {
            needSplitFileNameListeners.add(listener);
        }
    }

    protected void addToUnknownObjPool(PDFStdDocument refDoc, int objNo) {
        if (unknownObjMaps == null)
            unknownObjMaps = new Hashtable();
        if (refDoc == null)
            refDoc = this;
        if (unknownObjMaps.get(refDoc) == null)
            unknownObjMaps.put(refDoc, new Hashtable());
        Hashtable m = (Hashtable) unknownObjMaps.get(refDoc);
        m.put(new PDFInteger(objNo), PDFInteger.DUMMY);
    }

    private void resetAfterWrite()
            throws PDFException {
        objectRun = 1;
        bytesWritten = 0;
        isWritten = true;
        // now clean up memory - no need for traversal information
        fontMap = null;
        xObjMap = null;
        objMaps = new Hashtable();

        unknownObjOffset = null;
        unknownObjMaps = null;
        writtenObjs = null;
        compressed = true;
        pageTree.reset(pageTree.rootNode);
        if (FormFieldValue.sharedCache != null) {
            FormFieldValue.sharedCache.clear();
        }
        if (writer != null)
            writer.writtenObjs = null;
    }

    synchronized void drawPointsOnPages(double[] xPos, double[] yPos, int noPoints, PageRangeSettings pages)
            throws IOException, PDFException, InsufficientPermissionsException {
        // to save the page's own pen and brush
        PDFPen pdfPen = null;
        PDFBrush pdfBrush = null;

        Vector collPages = getPages(pages);
        if (collPages == null || collPages.isEmpty())
            return;

        Iterator itr = collPages.iterator();

        double[] x, y;

        while (itr.hasNext()) {
            int pageRef = ((Integer) itr.next()).intValue();

            x = new double[xPos.length];
            y = new double[yPos.length];

            for (int a = 0; a < xPos.length; a++)
                x[a] = xPos[a];
            for (int b = 0; b < yPos.length; b++)
                y[b] = yPos[b];

            PDFPage page = pageTree.getPage(pageRef);
            MeasurementUnit tmpMeasurementUnit = page.measurementUnit;
            page.measurementUnit = measurementUnit;

            // save the pen and brush of the page
            pdfPen = page.pen;
            page.pen = (pen != null) ? (PDFPen) pen.clone() : new PDFPen();

            pdfBrush = page.brush;
            page.brush = (brush != null) ? (PDFBrush) brush.clone() : new PDFBrush();

            page.drawPoints(x, y, noPoints);

            page.measurementUnit = tmpMeasurementUnit;
            // revert pen/brush info of the page
            page.brush = pdfBrush;
            page.pen = pdfPen;

        }

    }

    void writeTextBlockOnPages(String strText, PDFFont font, int alignment,
                               double left, double newStartTop, boolean autoNewPage, PageRangeSettings pages)
            throws IOException, PDFException, InsufficientPermissionsException {
        int startPageRef = 1; // starting from page #1

        Vector collPages = getPages(pages);
        if (collPages == null || collPages.isEmpty())
            return;
        if (font == null)
            throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeMessage("")));

        Iterator itr = collPages.iterator();
        int top = 0;
        int pageCount = collPages.size();
        int pageArray[] = new int[pageCount];

        int count = 0;
        while (itr.hasNext()) {
            pageArray[count++] = ((Integer) itr.next()).intValue();
        }

        PDFPage page;

        // to save the page's own pen and brush
        PDFPen pdfPen = null;
        PDFBrush pdfBrush = null;
        for (int p = 0; p < pageCount; p++) {
            startPageRef = pageArray[p];
            if (pageTree == null)
                throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
            page = pageTree.getPage(startPageRef);
            double startTop = newStartTop;

            // Create a new page if no space is available in current page
            if (startTop + CoreUtils.convertFromPoints(measurementUnit, font.getHeight()) >=
                    CoreUtils.convertFromPoints(measurementUnit, page.pageHeight -
                            (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight +
                                    page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
                // Update the array with the new page number
                for (int j = p; j < pageCount; j++)
                    pageArray[j] = pageArray[j] + 1;

                page = getNewPdfPage(page);
                startTop = top; // Always write at the top of the page

                pageTree.insert(startPageRef + 1, page);
                currentPage = startPageRef + 1;
                startPageRef = startPageRef + 1;
            }

            // as it is a text-block, the text can stretch throughout the page in width and height
            PDFRect tmpBounds = new PDFRect(left, startTop, page.pageWidth, page.pageHeight);
            tmpBounds = page.updatePageSettings(tmpBounds, measurementUnit);

            // set text format to passed values for alignment and wrap
            TextFormat txtFormat = (TextFormat) page.getTextFormat().clone();
            txtFormat.setWrap(autoNewPage);
            txtFormat.setAlignment(alignment);

            //save "pdfPen" and set the document's pen for the graphic object
            pdfPen = page.pen;
            page.pen = (pen != null) ? (PDFPen) pen.clone() : new PDFPen();

            //save "pdfBrush" and set the document's brush for the graphic object
            pdfBrush = page.brush;
            page.brush = (brush != null) ? (PDFBrush) brush.clone() : new PDFBrush();

            // Behave differently when enabling wrap
            if (isWrapping()) {
                // Create a new page if text exceed the bottom of page (indicated by unwritten-text)
                // The loop will continue creating pages until all text is written
                String unwrittenText = strText;

                boolean firstPage = true;
                int pageNumber = 1;

                while (unwrittenText != "") {
                    page.writeText(unwrittenText, tmpBounds, font, txtFormat, measurementUnit, true);
                    unwrittenText = page.wrapText(unwrittenText, tmpBounds, 0, font, measurementUnit, txtFormat);

                    // After the first page, continue at the top of each new page
                    if (firstPage) {
                        tmpBounds = new PDFRect(left, top, page.pageWidth, page.pageHeight);
                        tmpBounds = page.updatePageSettings(tmpBounds, measurementUnit);
                    }
                    firstPage = false;
                    if (unwrittenText == "") // No more pending text left to write
                        continue;

                    // Update the array with the new page number
                    for (int j = p; j < pageCount; j++)
                        pageArray[j] = pageArray[j] + 1;

                    pageNumber++;
                    page = getNewPdfPage(page);

                    pageTree.insert(startPageRef + 1, page);
                    currentPage = startPageRef + 1;
                    startPageRef = startPageRef + 1;
                }
            } else {
                page.writeText(strText, tmpBounds, font, txtFormat, measurementUnit, true);
            }

            //Revert the old Brush and Pen.
            page.brush = pdfBrush;
            page.pen = pdfPen;
        } //outer-for
    }

    protected void setEncryptDict() {
        encryptDict.setObjectNumber(objectRun++);
    }

    @Override
    public void copyFrom(IDocument document, PageRangeSettings pageRangeSettings, DigitizerSettings digitizerSettings) throws DocumentStudioException, IOException {
        Vector itr = DocUtils.getPageNumbers(pageRangeSettings, document.getCurrentPageCount().getPageCount(), true);
        if (itr.isEmpty()) return;
        DigitizationMode digitizationMode;
        for (int pageNumber = 0; pageNumber < itr.size(); pageNumber++) {
            int actualPageNumber = (((Integer) itr.get(pageNumber)).intValue() - 1);
            Class digitizationEngine = Framework.getDigitizationEngineClass();
            digitizationMode = DigitizationMode.OFF;

            if (digitizerSettings instanceof ConverterDigitizerSettings)
                digitizationMode = ((ConverterDigitizerSettings) digitizerSettings).getDigitizationMode();

            if (document.getPage(actualPageNumber) instanceof PDFPage) {
                appendPagesFrom((PDF) document, new PageRangeSettings(String.valueOf(itr.get(pageNumber))));
                if (digitizerSettings != null && digitizationMode != DigitizationMode.OFF && digitizationEngine != null) {

                    getPage(getPageCount() - 1);
                    PDFPage page = (PDFPage) document.getPage(actualPageNumber);
                    currentPage = getPageCount();
                    BeginDigitizePageEvent beginDigitizePageEvent = new BeginDigitizePageEvent(this, page);
                    for (Iterator it = documentListeners.iterator(); it.hasNext(); ) {
                        DocumentListener documentListener = (DocumentListener) it.next();
                        if (documentListener == null) continue;
                        documentListener.beginDigitizePage(beginDigitizePageEvent);
                    }
                    DigitizedPageImpl digitizedTextLayer = new DigitizedPageImpl();
                    switch (digitizationMode) {
                        case ALL_IMAGES: {
                            List<PDFPageImageElement> imageElements = collectImageElements(page);
                            if (imageElements.size() > 0) {
                                for (int i = 0; i < imageElements.size(); i++) {
                                    PDFPageImageElement imageElement = (PDFPageImageElement) imageElements.get(i);
                                    Rectangle2D rectangle = imageElement.getBoundingRect();
                                    int width = imageElement.getImageWidth();
                                    int height = imageElement.getImageHeight();
                                    java.awt.image.BufferedImage image = imageElement.getImage();
                                    java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(image.getWidth(), image.getHeight(), java.awt.image.BufferedImage.TYPE_3BYTE_BGR);
                                    java.awt.Graphics g = img.getGraphics();
                                    g.setColor(Color.WHITE);
                                    g.fillRect(0, 0, image.getWidth(), image.getHeight());
                                    g.drawImage(image, 0, 0, null);
                                    g.dispose();
                                    try {
                                        ImageItem imageItem = new ImageItem(img);
                                        List segments = recognizeImage(imageItem, digitizerSettings);
                                        if (!segments.isEmpty()) {
                                            IDigitizedSegment segment =
                                                    (IDigitizedSegment) segments.get(0);
                                            digitizedTextLayer.addSegment(segment, rectangle, width, height);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }
                            break;
                        }
                    }
                    drawDigitizedSegments(digitizedTextLayer);
                    EndDigitizePageEvent endDigitizePageEvent = new EndDigitizePageEvent(this, page, digitizedTextLayer);
                    for (Iterator it = documentListeners.iterator(); it.hasNext(); ) {
                        DocumentListener documentListener = (DocumentListener) it.next();
                        if (documentListener == null) continue;
                        documentListener.endDigitizePage(endDigitizePageEvent);
                    }
                    addDigitizedImages(digitizedTextLayer);
                }


            } else {
                IPage page = document.getPage(actualPageNumber);
                Dimension dimension = page.getPageSize().getPageDimension();
                int width = (int) dimension.getWidth();
                int height = (int) dimension.getHeight();
                if (page instanceof ImagePage) {
                    ImagePage imgpage = (ImagePage) page;
                    float appliedWidth = (float) width / imgpage.getAppliedDpi().getDpiX();
                    width = (int) (72f * appliedWidth);
                    float appliedHeight = (float) height / imgpage.getAppliedDpi().getDpiY();
                    height = (int) (72f * appliedHeight);
                } else if (page instanceof WordPage) {
                    setWordPageMode(false);
                }
                PDFPage pdfPage = new PDFPage(width, height);
                insertPage(pdfPage);
                currentPage = getPageCount();
                if (digitizerSettings != null && digitizationMode != DigitizationMode.OFF && digitizationEngine != null) {
                    BeginDigitizePageEvent beginDigitizePageEvent = new BeginDigitizePageEvent(this, page);
                    for (Iterator it = documentListeners.iterator(); it.hasNext(); ) {
                        DocumentListener documentListener = (DocumentListener) it.next();
                        if (documentListener == null) continue;
                        documentListener.beginDigitizePage(beginDigitizePageEvent);
                    }
                }
                DigitizedPageImpl digitizedTextLayer = new DigitizedPageImpl();
                PdfGraphicsSurface surface = new PdfGraphicsSurface((PDF) this, page,
                        pdfPage, digitizationEngine, digitizedTextLayer);
                surface.setDigitizerSettings(digitizerSettings);
                surface.setEncoderSettings(getEncoderSettings());
                if (page instanceof ImagePage)
                    page.draw(surface, new com.brinemex.core.graphics.Rectangle(0.0F, 0.0F, (float) pdfPage.getWidthValue(), (float) pdfPage.getHeightValue()));
                else page.draw(surface);
                if (digitizerSettings != null && digitizationMode != DigitizationMode.OFF && digitizationEngine != null) {
                    //DO THE DIGITIZATION WORK
                    drawDigitizedSegments(digitizedTextLayer);
                    EndDigitizePageEvent endDigitizePageEvent = new EndDigitizePageEvent(this, page, digitizedTextLayer);
                    for (Iterator it = documentListeners.iterator(); it.hasNext(); ) {
                        DocumentListener documentListener = (DocumentListener) it.next();
                        if (documentListener == null) continue;
                        documentListener.endDigitizePage(endDigitizePageEvent);
                    }
                    addDigitizedImages(digitizedTextLayer);
                }
            }
        }
    }

    void checkPermission(Operation operation)
            throws PDFException, IncorrectPasswordException, IOException {
        if (fullPermissionGranted) // fast path
            return;

        boolean permissionAvailable = hasPermission(operation);
        if (!permissionAvailable)
            requestAccess(operation);
    }

    private void initBookmarkTree()
            throws IOException, PDFException {
        loadBookmarks();
        if (bookmarkTree == null)
            bookmarkTree = new OutlineWriter(this);
    }

    void writeFontTextAtPointOnPages(String strText, PDFFont newFont,
                                     int align, PDFPoint drawAt, PageRangeSettings collPageToWriteText)
            throws IOException, PDFException, InsufficientPermissionsException {
        writeFontText(strText, newFont, align, drawAt.x, drawAt.y, collPageToWriteText);
    }

    @Override
    public void addDocumentListener(DocumentListener listener) {
        if (listener == null)
            return;
        synchronized (documentListeners) {
            documentListeners.add(listener);
        }
    }

    protected synchronized void addImage(PDFInteger imgName, ImageSource imgsrc) {
        if (xObjMap == null)
            xObjMap = new HashMap();
        xObjMap.put(imgName, imgsrc);
    }

    public PDFNeedSplitFileNameListener removeNeedSplitFileNameListener(PDFNeedSplitFileNameListener listener) {
        synchronized (needSplitFileNameListeners) {
            boolean removed = needSplitFileNameListeners.remove(listener);
            return (removed) ? listener : null;
        }
    }

    protected void buildBookmarkTree(PDFDict rootBookmark, PDFBookmark parent)
            throws IOException, PDFException {
        if (mode != READ_MODE) return;

        try {
            PDFString title = (PDFString) reader.resolveReference(rootBookmark.getValue(PDFBookmark.TITLE_KEY));
            PDFObject action = rootBookmark.getValue(PDFBookmark.ACTION_KEY);
            PDFObject dest = rootBookmark.getValue(PDFBookmark.DEST_KEY);
            PDFObject next = rootBookmark.getValue(PDFBookmark.NEXT_KEY);
            PDFObject first = rootBookmark.getValue(OutlineWriter.FIRST_KEY);
            PDFBookmark firstLevel = new PDFBookmark(title);
            firstLevel.originDoc = this;

            if (action == null) {
                dest = getDestArray(reader.resolveReference(dest));
                if (dest != null) {
                    PDFDict destDict = processDestinationForDestEntry((PDFArray) dest);
                    PDFAction atomicAction = PDFAction.createActionObject(this, destDict);
                    if (atomicAction != null) {
                       if(atomicAction.getActionType()==PDFActionType.GOTO) {
                                firstLevel.removeAllActions(PDFActionType.GOTO);
                                firstLevel.pageNo = ((PDFGotoAction) atomicAction).getPageNo();
                       }
                       firstLevel.addToActionList(atomicAction);
                    } else {
                        firstLevel.addToActionList(destDict);
                    }
                }
            } else {
                do {
                    action = reader.resolveReference(action);
                    dest = ((PDFDict) action).getValue(new PDFName(""));
                    dest = getDestArray(reader.resolveReference(dest));
                    if (dest != null)
                        ((PDFDict) action).setValue(new PDFName(""), dest);
                    PDFAction atomicAction = PDFAction.createActionObject(this, (PDFDict) action);
                    if (atomicAction != null) {
                       if(atomicAction.getActionType()==PDFActionType.GOTO) {
                                firstLevel.removeAllActions(PDFActionType.GOTO);
                                firstLevel.pageNo = ((PDFGotoAction) atomicAction).getPageNo();
                       }
                       firstLevel.addToActionList(atomicAction);
                    } else {
                        firstLevel.addToActionList((PDFDict) action);
                    }
                    action = ((PDFDict) action).getValue(PDFBookmark.NEXT_KEY);
                } while (action != null);
            }

            action = rootBookmark.getValue(OutlineWriter.EMPTY_NAME);
            if (action != null) {
                action = reader.resolveReference(action);
                int style = ((PDFInteger) action).getInt();
                firstLevel.setStyle(style);
            }

            action = rootBookmark.getValue(OutlineWriter.EMPTY_NAME_2);
            if (action != null) {
                action = reader.resolveReference(action);
                PDFArray cols = (PDFArray) action;
                List ar = cols.getList();
                double r = 0, g = 0, b = 0;
                PDFObject obj = (PDFObject) ar.get(0);

                if (obj instanceof PDFNumber)
                    r = ((PDFNumber) obj).getVal();
                obj = (PDFObject) ar.get(1);
                if (obj instanceof PDFNumber)
                    g = ((PDFNumber) obj).getVal();
                obj = (PDFObject) ar.get(2);
                if (obj instanceof PDFNumber)
                    b = ((PDFNumber) obj).getVal();

                firstLevel.setColor(new Color((float) r, (float) g, (float) b));
            }

            // attach to the bookmark tree
            PDFBookmark root = null;
            if (bookmarkTree != null)
                root = (PDFBookmark) bookmarkTree.getRootBookmark();

            attachBookmark(firstLevel, parent == null ? root : parent);

            while (!PDFNull.isNull(next)) {
                next = reader.resolveReference(next);
                next = processNextBookmark((PDFDict) next, parent);
            }

            if (first != null) {
                first = reader.resolveReference(first);
                buildBookmarkTree((PDFDict) first, firstLevel);
            }
        } catch (ClassCastException e) {
            throw new PDFBadFileException(ExceptionMessages.getString(PDFFilter.decodeMessage("")));
        }
    }

    synchronized long setOutputFile(File outfile)
            throws IOException, PDFException, InsufficientPermissionsException {
        if (reader != null) {
            reader.setOutFile(outfile);
        } else {
            writer = PDFWriter.fileWriter(outfile);
        }
        return saveDocument();
    }

}// end of class

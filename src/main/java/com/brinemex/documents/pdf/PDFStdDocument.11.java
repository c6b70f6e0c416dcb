package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.ManualResetEvent;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.LoadDocumentFutureTask;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class PDFStdDocument implements IDocument, Usable, Serializable {

    protected PDFBookmarkTree bookmarkTree;

    private boolean encryptionPending;

    protected PDFWriter writer;

    private boolean readOnly;
    static final String trialProductName = "Examplesoft PageWorks Trial";

    String trialNotice = trialProductName;

    private EncoderSettings encoderSettings;

    private boolean encrypted;
    protected PageTree pageTree;
    protected MeasurementUnit measurementUnit;

    protected PDFPen pen;

    String fileName;

    private static final String versionString = "Examplesoft PageWorks 2021 R1";

    CustomPlaceHolderHandler bookmarkSettings;

    ArrayList pendingPages;

    PDFFormFieldFontInfo formFieldFontInfo;

    static final String cloudTrialName = "Examplesoft CloudPages Trial";
    private boolean dirty;
    private PDFDocumentInfo documentInfo;
    protected PDFBrush brush;
    private PDFFont currentFont;
    protected int currentPage;

    static final int READ_MODE = 2;

    private DocumentEventHandler metadata;
    PageCreationListener pageCreationListener;
    volatile boolean closing;
    protected List pdfDocumentChangeHandlerList;
    private boolean initialized;

    boolean removeChangeHandler(PDFDocumentChangeHandler handler){
        if(pdfDocumentChangeHandlerList != null){
            return pdfDocumentChangeHandlerList.remove(handler);
        }
        else
            return false;
    }

    synchronized PDFBookmark addLaunchBookmark(String title, PDFBookmark parentBookmark,
                                               String fileName, boolean isNewWindow)
            throws PDFException, IOException, InsufficientPermissionsException {
        
        try {
            final Operation operation = Operation.ADD_BOOKMARK;
            checkPermission( operation );
        } catch( DocumentStudioException ex ) {
            throw new InsufficientPermissionsException( ExceptionMessages.getString(
                PageLayout.decodeString("") ) + ExceptionMessages.getString(
                Operation.ADD_BOOKMARK.toString() ), ex );
        }
        
        if (bookmarkTree == null) {
            initBookmarkTree();
        }

        if (parentBookmark == null) {
            parentBookmark = (PDFBookmark) bookmarkTree.root;
        }

        PDFBookmark newBookmark = new PDFBookmark(title);
        HashMap actionMap = new HashMap();
        actionMap.put(new PDFName("Type"), new PDFName("Action"));
        actionMap.put(new PDFName(""), new PDFName("Launch"));
        actionMap.put(new PDFName(""), new PDFString(fileName, true));

        Map map = new HashMap();
        map.put(new PDFName(""), new PDFString(fileName, true));
        
        if (isNewWindow) {
            map.put(new PDFName(""),
                new PDFString(PDFFilter.decodeString(""), false));
        } else {
        
            map.put(new PDFName(""),
                new PDFString(PageLayout.decodeString(""), false));

        }
        actionMap.put(new PDFName(PDFFilter.decodeString("")), new PDFDict(map));

        newBookmark.addToActionList(new PDFDict(actionMap));

        parentBookmark.addChild(newBookmark);
        return newBookmark;
    }


    void writeTextAtPoint(String text, PDFFont font, int alignment, PDFPoint point, boolean advancePage)
            throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            insertPage(getNewPdfPage());
        }
        writeTextToPages(text, font, alignment, point.x, point.y,
            advancePage, new PageRangeSettings(Integer.toString(currentPage)));
    }
    
    @Override
    public void setEncoderSettings(EncoderSettings settings) {
        this.encoderSettings = settings;
    }

    
    void writeTextToPages(String text, PDFFont font, int alignment, boolean advancePage,
                          PageRangeSettings pageRange)
            throws PDFException, IOException, InsufficientPermissionsException {
        int copyCount = 1;
        int pageNo = 0;
        double currentY = 0;
        double currentX = currentY;
        Vector pageNumbers = getPages(pageRange);

        if (pageNumbers != null && !pageNumbers.isEmpty()) {
            if (font == null) {
                throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
            }

            int size = pageNumbers.size();
            int[] pages = new int[size];
            int index = 0;
            for (Iterator i = pageNumbers.iterator(); i.hasNext();) {
                pageNo = (Integer) i.next();
                pages[index] = pageNo;
                index++;
            }

            PDFPen oldPen = null;
            PDFBrush oldBrush = null;
            for (int i = 0; i < size; i++) {
                pageNo = pages[i];
                PDFPage currentPage = pageTree.getPage(pageNo);

                currentY = CoreUtils.convertFromPoints(measurementUnit,
                    currentPage.cursorPosY);
                currentX = CoreUtils.convertFromPoints(measurementUnit,
                    currentPage.cursorPosX);

                PDFTextFormat oldTextFormat = (PDFTextFormat)currentPage.getTextFormat().clone();

                // Move to a new page while the text would not fit above the bottom margin
                while (currentY + CoreUtils.convertFromPoints(measurementUnit,
                                                       font.getHeight()) >=
                       CoreUtils.convertFromPoints(measurementUnit,
                                            currentPage.pageHeight -
                                            (currentPage.pageBottomMargin +
                                             currentPage.pageFooterHeight +
                                             currentPage.pageCropBottom))) {
                    for (int j = i; j < size; j++) {
                        pages[j]++;
                    }
                    currentPage = getNewPdfPage(currentPage);

                    currentY = CoreUtils.convertFromPoints(measurementUnit,
                        currentPage.cursorPosY);
                    currentX = CoreUtils.convertFromPoints(measurementUnit,
                        currentPage.cursorPosX);

                    pageTree.insert(pageNo + 1, currentPage);
                    this.currentPage = pageNo + 1;
                    pageNo++;
                    oldTextFormat.setFirstLinePosition(currentX);
                }

                PDFRect rect = new PDFRect(0.0, currentY, currentPage.pageWidth,
                                           currentPage.pageHeight);
                rect = currentPage.updatePageSettings(rect,
                    measurementUnit);
                oldTextFormat.setFirstLinePosition(currentX);
                oldTextFormat.setWrap(advancePage);
                oldTextFormat.setAlignment(alignment);
                oldPen = currentPage.pen;
                currentPage.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();
                oldBrush = currentPage.brush;
                currentPage.brush = (brush != null) ? (PDFBrush)brush.clone() : new PDFBrush();
                if (isWrapping()) {
                    String leftoverText = text;
                    boolean isFirst = true;
                    while (leftoverText != "") {
                        currentPage.moveCursor = true;
                        currentPage.writeText(leftoverText, rect, font,
                                              oldTextFormat, measurementUnit,
                                              true);
                        currentPage.moveCursor = false;
                        double firstXPos = CoreUtils.convertToPoints(measurementUnit,
                            currentX);

                        leftoverText = currentPage.wrapText(leftoverText, rect,
                            firstXPos, font,
                            measurementUnit,
                            oldTextFormat);
                        if (isFirst) {
                            rect = new PDFRect(0, 0, currentPage.pageWidth,
                                               currentPage.pageHeight);
                            rect = currentPage.updatePageSettings(rect,
                                measurementUnit);
                        }

                        isFirst = false;

                        if (leftoverText != "") {
                            for (int j = i; j < size; j++) {
                                pages[j]++;
                            }
                            copyCount++;

                            currentPage = getNewPdfPage(currentPage);

                            pageTree.insert(pageNo + 1, currentPage);
                            this.currentPage = pageNo + 1;
                            pageNo++;
                            currentX = CoreUtils.convertFromPoints(measurementUnit,
                                currentPage.cursorPosX);
                            oldTextFormat.setFirstLinePosition(0.0);
                        }
                    }
                } else {
                    currentPage.moveCursor = true;
                    currentPage.writeText(text, rect, font,
                                          oldTextFormat, measurementUnit,
                                          true);
                    currentPage.moveCursor = false;
                }
                currentPage.brush = oldBrush;
                currentPage.pen = oldPen;
            }
        }
    }

    synchronized void drawShape(double x, double y, double width, double height,
                                double rotation, double angle, boolean fill, boolean border)
            throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            insertPage(getNewPdfPage());
        }
        drawShape(x, y, width, height, rotation, angle, fill, border,
                  new PageRangeSettings(Integer.toString(currentPage)));

    }

    void writeTextInRect(String text, PDFRect rect)
        throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            insertPage(getNewPdfPage());
        }
        drawImageInRect(text, rect, new PageRangeSettings(Integer.toString(currentPage)));
    }

    @Override
    public String[] getSupportedMIMETypes() {
        return PDF.MIME_TYPES;
    }

    @Override
    public boolean check(String path) throws IOException {
        PDFReader pdfReader = null;
        try{
            pdfReader = PDFReader.fileReader(path);
            pdfReader.verify();
            return true;
        }
        catch(PDFException ex){
            return false;
        }finally{
            if(pdfReader != null)
                pdfReader.dispose();
        }
    }

    synchronized PDFBookmark addNamedActionBookmark(PDFNamedActionType typeOfNamedAction,
                                                    String title, PDFBookmark parentBookmark)
            throws IOException, PDFException, InsufficientPermissionsException {

        try {
             final Operation operation = com.brinemex.documents.enums.Operation.ADD_BOOKMARK;
             checkPermission( operation );
        } catch( DocumentStudioException ex ) {
             throw new InsufficientPermissionsException( ExceptionMessages.getString(
                 PDFFilter.decodeString("")) +
                 ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), ex );
        }


        if (bookmarkTree == null) {
            initBookmarkTree();
        }

        if (parentBookmark == null) {
            parentBookmark = (PDFBookmark) bookmarkTree.root;
        }

        PDFBookmark newBookmark = new PDFBookmark(title);
        HashMap actionMap = new HashMap();
        actionMap.put(new PDFName(""), new PDFName("Named"));

        switch (typeOfNamedAction) {

        case NAMED_FIRSTPAGE:
            actionMap.put(new PDFName(""), new PDFName("FirstPage"));
            break;

        case NAMED_LASTPAGE:
            actionMap.put(new PDFName(""), new PDFName("LastPage"));
            break;

        case NAMED_NEXTPAGE:
            actionMap.put(new PDFName(""), new PDFName("NextPage"));
            break;

        case NAMED_PREVPAGE:
            actionMap.put(new PDFName(""), new PDFName("PrevPage"));
            break;

        case NAMED_OPEN:
            actionMap.put(new PDFName(""), new PDFName("Open"));
            break;

        case NAMED_PRINT:
            actionMap.put(new PDFName(""), new PDFName("Print"));
            break;

        case NAMED_FIND:
            actionMap.put(new PDFName(""), new PDFName("Find"));
            break;

        case NAMED_SEARCH:
            actionMap.put(new PDFName(""), new PDFName("AcroSrch:Query"));
            break;

        default:
            break;
        }
        newBookmark.addToActionList(new PDFDict(actionMap));

        parentBookmark.addChild(newBookmark);
        return newBookmark;
    }


    void drawImageAtPoint(ImageSource imageSource, PDFPoint point, double scale,
                          double rotation, double imageQuality, PageRangeSettings pageRange)
        throws IOException, PDFException, InsufficientPermissionsException {
        drawImage(imageSource, point.x, point.y, scale, rotation, pageRange, imageQuality);

    }



    void drawHeaderText(String text, int pageAlignment, boolean overlay,
                        PageRangeSettings pageRange)
            throws IOException, PDFException, InsufficientPermissionsException {
        Vector pageNumbers = getPages(pageRange);
        if (pageNumbers != null && !pageNumbers.isEmpty()) {
            for (Iterator it = pageNumbers.iterator(); it.hasNext();) {
                int pageNo = (Integer) it.next();
                PDFStdPage pdfPage = getPageAt(pageNo);
                MeasurementUnit old = pdfPage.measurementUnit;
                pdfPage.measurementUnit = measurementUnit;
                if (pdfPage.pageHeaderHeight != 0) {
                    pdfPage.addHeaderImage(ImageSource.create(text),
                                            pageAlignment, overlay);
                }
                pdfPage.measurementUnit = old;
            }
        }

    }


    // Writes the trial notice rotated along the left and right sides of the page.
    private void drawWatermark(PDFStdPage page, PDFFont font)
            throws IOException, PDFException, InsufficientPermissionsException {

        String text = trialNotice;
        font.setSize(30);
        font.setColor(Color.RED);
        MeasurementUnit oldUnit = page.measurementUnit;
        page.setMeasurementUnit(measurementUnit);
        double baseWidth = (page.pageWidth -
            page.pageCropLeft -
            page.pageCropRight) *
            0.25;
        double baseHeight = page.pageHeight -
            page.pageCropTop -
            page.pageCropBottom;
        double textWidth = font.getWidth(text, MeasurementUnit.POINTS);

        while (textWidth < baseHeight * 0.5) {
            font.setSize(font.getSize() + 2);
            textWidth = font.getWidth(text, MeasurementUnit.POINTS);
        }
        while (textWidth > baseHeight * 0.5) {
            font.setSize(font.getSize() - 2);
            textWidth = font.getWidth(text, MeasurementUnit.POINTS);
        }

        double textHeight = font.getHeight();

        PDFTextFormat textFormat = new PDFTextFormat();
        double x = CoreUtils.convertFromPoints(measurementUnit,
            -textWidth / 2.0 + baseWidth /
            8.0 +
            page.pageCropLeft);
        double y = CoreUtils.convertFromPoints(measurementUnit,
            (baseHeight - textHeight) /
            2.0 +
            page.pageCropTop);
        PDFRect rect = new PDFRect(x, y,
                                   CoreUtils.convertFromPoints(measurementUnit,
            textWidth),
                                   CoreUtils.convertFromPoints(measurementUnit,
            textHeight));
        textFormat.setRotation(90.0);
        page.writeText(text, rect, font, textFormat,
                       measurementUnit, true);

        x = CoreUtils.convertFromPoints(measurementUnit,
                                        page.pageWidth - page.pageCropRight -
                                        textWidth /
                                        2.0 -
                                        baseWidth /
                                        8.0);
        rect = new PDFRect(x, y,
                           CoreUtils.convertFromPoints(measurementUnit,
            textWidth),
                           CoreUtils.convertFromPoints(measurementUnit,
            textHeight));
        textFormat.setRotation(-90.0);
        page.writeText(text, rect, font, textFormat,
                       measurementUnit, true);

        page.measurementUnit = oldUnit;
    }

    void setChangeListener(PageCreationListener listener){
        this.pageCreationListener = listener;
    }

    synchronized PDFBookmark addPageBookmark(String title, PDFBookmark parentBookmark,
                                             int pageNumber, int pageViewType )
            throws PDFException, IOException, InsufficientPermissionsException {

        try {
             final Operation operation = com.brinemex.documents.enums.Operation.ADD_BOOKMARK;
             checkPermission( operation );
         } catch( DocumentStudioException ex ) {
             throw new InsufficientPermissionsException( ExceptionMessages.getString(
                 PageLayout.decodeString("")) +
                 ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), ex );
         }

        if (pageTree == null || pageNumber > pageTree.getPageCount() || pageNumber<=0) {
            return null;
        }

        if (bookmarkTree == null) {
            initBookmarkTree();
        }

        if (parentBookmark == null) {
            parentBookmark = (PDFBookmark) bookmarkTree.root;
        }

        PDFBookmark newBookmark = new PDFBookmark(title, pageNumber);
        ArrayList list = new ArrayList();
        switch (pageViewType) {

        case 4:
            list.add(new PDFName(""));

            HashMap actionMap = new HashMap();
            actionMap.put(new PDFName("Type"), new PDFName("Action"));
            actionMap.put(new PDFName(""), new PDFName(""));
            actionMap.put(new PDFName(""), new PDFArray(list));
            newBookmark.addToActionList(new PDFDict(actionMap));
            parentBookmark.addChild(newBookmark);
            return newBookmark;

        default:
            throw new PDFException(
                ExceptionMessages.getString(PDFFilter.decodeString("")));

        }
    }

    @Override
    public ManualResetEvent getPagesReadNotifier(){
        return null;
    }

        
    protected void updateIndirectRefs(final PDFStdDocument sourceDoc, PDFObject object)
            throws PDFException, IOException {
        updateIndirectRefs(sourceDoc, object, false);
    }



    void writeTextAt(String text, PDFFont font, PDFPoint point, double width,
                     PageRangeSettings pageRange)
            throws IOException, PDFException, InsufficientPermissionsException {
        writeTextToPages(text, font, point.x, point.y, width, pageRange);
    }

    @Override
    public LoadDocumentFutureTask loadDocumentAsync(String filePath, String password) 
                    throws FormatNotSupportedException, IncorrectPasswordException,
                    DocumentStudioException, IOException{
        loadDocument(filePath, password);
        LoadDocumentFutureTask loadDocumentTask = 
                new LoadDocumentFutureTask( this, new Callable<Void>(){
                    @Override
                    public Void call() throws Exception {
                        return null;
                    }
                 });
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(loadDocumentTask);
        try{
            loadDocumentTask.get();
        }catch( Exception ex ) {
            //ignore any exceptions
        }
        executor.shutdownNow();
        return loadDocumentTask;
        
    }
    
    private PDFFont getDefaultFont() throws PDFException, IOException{
        /*Get default font*/
        if (currentFont == null) {
            String tmp = DocUtils.getFontFilePath("Arial Unicode MS", 0);
            if (tmp != null) {
                currentFont = PDFFont.create(tmp, 10, 1, (byte)0x02, true);
            } else {
                currentFont = PDFFont.create("Helvetica", 10, 0);
            }
        }
        return currentFont;
    }



    void setPageCrop(double x, double y, double width, double height,
                     PageRangeSettings pageRange)
            throws PDFException, IOException, InsufficientPermissionsException {

        try {
             final Operation operation = com.brinemex.documents.enums.Operation.MODIFY_CONTENTS;
             checkPermission( operation );
         } catch( IncorrectPasswordException ex ) {
             throw new InsufficientPermissionsException( ExceptionMessages.getString(
                        PageLayout.decodeString("")) +
                 ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex );
         }

        Vector pageNumbers = getPages(pageRange);


        if (pageNumbers != null && !pageNumbers.isEmpty()) {

            for (Iterator it = pageNumbers.iterator(); it.hasNext();) {
                int pageNo = (Integer) it.next();
                PDFStdPage pdfPage = getPageAt(pageNo);
                pdfPage.setCrop(x, y, width, height);
            }
        }
    }

    synchronized PDFBookmark addActionBookmark(String title, PDFBookmark parentBookmark,
                                            int pageNumber, double zoomFactor,
                                            int pageViewType)
            throws PDFException, IOException, InsufficientPermissionsException {
        try {
             final Operation operation = com.brinemex.documents.enums.Operation.ADD_BOOKMARK;
             checkPermission( operation );
         } catch( DocumentStudioException ex ) {
             throw new InsufficientPermissionsException( ExceptionMessages.getString(
                 PDFFilter.decodeString("")) +
                 ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), ex );
         }


        if (pageTree == null || pageNumber > pageTree.getPageCount() || pageNumber<=0) {
            return null;
        }

        if (bookmarkTree == null) {
            initBookmarkTree();
        }

        if (parentBookmark == null) {
            parentBookmark = (PDFBookmark) bookmarkTree.root;
        }

        PDFBookmark newBookmark = new PDFBookmark(title, pageNumber);
        ArrayList list = new ArrayList();
        switch (pageViewType) {

        case 0:
            list.add(new PDFName(""));
            break;

        case 1:
            list.add(new PDFName(""));
            break;

        case 2:
            list.add(new PDFName(""));
            break;

        case 3:
            list.add(new PDFName(""));
            break;

        default:
            throw new PDFException(
                ExceptionMessages.getString(PageLayout.decodeString("")));

        }

        list.add(new PDFFloat((float)zoomFactor));

        HashMap actionMap = new HashMap();
        actionMap.put(new PDFName("Type"), new PDFName("Action"));
        actionMap.put(new PDFName(""), new PDFName(""));
        actionMap.put(new PDFName(""), new PDFArray(list));
        newBookmark.addToActionList(new PDFDict(actionMap));

        parentBookmark.addChild(newBookmark);

        return newBookmark;
    }

    void writeTextInRectOfPages(String text, PDFRect rect)
            throws PDFException, IOException, InsufficientPermissionsException {

        if (pageTree == null) {
            insertPage(getNewPdfPage());
        }

        writeTextInRectToPages(text, rect, new PageRangeSettings(Integer.toString(currentPage)));
    }

    synchronized void writeTextWithSize(String text, PDFFont font, int alignment,
                                        double pageWidth, boolean advancePage, PageRangeSettings pageRange)
            throws IOException, PDFException, InsufficientPermissionsException {
        Vector pageNumbers = getPages(pageRange);
        if (pageNumbers == null || pageNumbers.isEmpty()) {
            return;
        }

        for (Iterator it = pageNumbers.iterator(); it.hasNext();) {
            int pageNo = (Integer) it.next();
            PDFStdPage pdfPage = getPageAt(pageNo);

            MeasurementUnit old = pdfPage.measurementUnit;
            pdfPage.measurementUnit = measurementUnit;
            PDFPen oldPen = pdfPage.pen;
            PDFBrush oldBrush = pdfPage.brush;
            pdfPage.pen = pen;
            pdfPage.brush = brush;

            pdfPage.writeTextWithFont(text, font, alignment,
                                      pageWidth, advancePage);

            pdfPage.measurementUnit = old;
            pdfPage.pen = oldPen;
            pdfPage.brush = oldBrush;
        }

    }

    void setPageDimensions(double x, double y, double width, double height,
                           MeasurementUnit unit, PageRangeSettings pageRange)
            throws PDFException, IOException, InsufficientPermissionsException {

        try {
             final Operation operation = com.brinemex.documents.enums.Operation.MODIFY_CONTENTS;
             checkPermission( operation );
         } catch( IncorrectPasswordException ex ) {
             throw new InsufficientPermissionsException( ExceptionMessages.getString(
                        PDFFilter.decodeString("")) +
                 ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex );
         }


        Vector pageNumbers = getPages(pageRange);


        if (pageNumbers != null && !pageNumbers.isEmpty()) {

            for (Iterator it = pageNumbers.iterator(); it.hasNext();) {
                int pageNo = (Integer) it.next();
                PDFStdPage pdfPage = getPageAt(pageNo);
                pdfPage.setDimensions(x, y, width, height, unit);
            }
        }
    }   

    synchronized File getFile() {
        return writer.file;
    }


    void setPageBox(PDFRect dimensions, MeasurementUnit unit,
                    PageRangeSettings pageRange)
            throws PDFException, IOException, InsufficientPermissionsException {

        try {
             final Operation operation = com.brinemex.documents.enums.Operation.MODIFY_CONTENTS;
             checkPermission( operation );
         } catch( IncorrectPasswordException ex ) {
             throw new InsufficientPermissionsException( ExceptionMessages.getString(
                        PageLayout.decodeString("")) +
                 ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex );
         }


        if (dimensions == null) {
            throw new PDFException(
                ExceptionMessages.getString(PDFFilter.decodeString("")));
        }

        Vector pageNumbers = getPages(pageRange);


        if (pageNumbers != null && !pageNumbers.isEmpty()) {

            for (Iterator it = pageNumbers.iterator(); it.hasNext();) {
                int pageNo = (Integer) it.next();
                PDFStdPage pdfPage = getPageAt(pageNo);
                pdfPage.setBox(dimensions, unit);
            }
        }
    }



    synchronized void drawPathSegments(double x, double y, double width, double height,
                                       double angle, double startAngle,
                                       boolean segmentWidthPercentage,
                                       boolean segmentHeightPercentage)
            throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            insertPage(getNewPdfPage());
        }
        drawPathSegments(x, y, width, height, angle, startAngle,
                         segmentWidthPercentage, segmentHeightPercentage,
                         new PageRangeSettings(Integer.toString(currentPage)));

    }


    void drawRule(double length, double angle, double thickness,
                  PageRangeSettings pageRange)
            throws IOException, PDFException {
        drawShapeOnPages(length, angle, thickness, thickness, false, true, pageRange);
    }


}

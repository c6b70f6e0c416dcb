package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IDigitizedSegment;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PDFStdDocument implements IDocument, Usable, Serializable {

    private static final String versionString = "Examplesoft PDF Kit Java 2021 R1";

    private boolean encrypted;
    volatile boolean closing;
    private PDFDocumentInfo documentInfo;
    protected PDFCatalog catalog;
    protected PDFDict encryptDict;
    PDFFormFieldFontInfo formFieldFontInfo;
    protected int mode;
    protected String version;
    protected PDFDict infoDict;
    protected int objectRun;
    protected PageTree pageTree;
    protected PDFReader reader;
    protected ArrayList docsToDispose;
    static final int READ_MODE = 2;
    protected PDFEncryption encrypto;
    private boolean readOnly;
    private boolean linearized;
    protected MeasurementUnit measurementUnit;
    String trialNotice = PDFStdDocument.trialProductName, fileName;
    static final String trialProductName = "Examplesoft PDF Kit Java Trial",
            starDocsTrialName = "Examplesoft CloudKit Trial";

    protected PDFFont defaultFont;
    protected int currentPage;
    protected PDFBrush brush;
    protected PDFPen pen;
    protected PDFBookmarkTree bookmarkTree;
    protected PDFPageLayout pageLayoutValue;
    ArrayList pendingPages;
    PageCreationListener pageCreationListener;
    private DocumentState documentState;
    private boolean dirty;
    private boolean initialized;
    private PDFFont currentFont;
    volatile boolean fullPermissionGranted;
    private boolean encryptionPending;

    public synchronized void setEncryptor(PDFEncryption encryption) throws PDFException, IOException, InsufficientPermissionsException {

        if (!fullPermissionGranted) {
            try {
                this.verifyPermission(Operation.MODIFY_ENCRYPTION);
            } catch (IncorrectPasswordException ex) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decode("")) + ExceptionMessages.getString(Operation.MODIFY_ENCRYPTION.toString()), ex);
            }
        }

        if (encryption == null) {
            if (mode == READ_MODE && !fullPermissionGranted) {
                try {
                    this.verifyPermission(Operation.REMOVE_ENCRYPTION);
                } catch (IncorrectPasswordException ex) {
                    throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFFilter.decode("")) + ExceptionMessages.getString(Operation.REMOVE_ENCRYPTION.toString()), ex);
                }
            }
            encrypto = null;
            encryptDict = null;
            encrypted = false;
        } else {
            encrypto = encryption;
            float vFloat = (float) 1.5;
            try {
                vFloat = Float.parseFloat(version);
            } catch (NumberFormatException ex) {
                // keep the default version
            }
            if (encrypto.getLevel() == PDFEncryptionLevel.AES_128BIT) {
                if (vFloat < 1.6) {
                    version = "1.6";
                }
            } else if (encrypto.getLevel() == PDFEncryptionLevel.AES_256BIT) {
                if (vFloat < 1.7) {
                    version = "1.7";
                }
            }
            try {
                setEncrypt(encrypto, true);
            } catch (IncorrectPasswordException ex) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decode("")) + ExceptionMessages.getString(Operation.MODIFY_ENCRYPTION.toString()), ex);
            }
            encrypted = true;
        }
    }

    void writeTextOnPages(String text, double x, double y, boolean justify, PageRangeSettings pageRangeSettings) throws PDFException, IOException, InsufficientPermissionsException {
        int i = 1;
        PDFPage pdfPage;
        PDFBrush savedBrush;
        Vector pages = getPages(pageRangeSettings);
        if (pages == null || pages.isEmpty()) {
            return;
        }
        int npages = pages.size();
        int[] pageNums = new int[npages];
        Iterator pagesIt = pages.iterator();
        int k = 0;
        while (pagesIt.hasNext()) {
            pageNums[k] = (Integer) pagesIt.next();
            k++;
        }
        PDFPen savedPen = null;
        savedBrush = null;
        for (int pageIndex = 0; pageIndex < npages; pageIndex++) {
            i = pageNums[pageIndex];
            if (pageTree != null) {
                pdfPage = pageTree.getPage(i);
            } else {
                throw new PDFException(ExceptionMessages.getString(PDFFilter.decode("")));
            }
            PDFFont font = defaultFont;
            if (font == null) {
                defaultFont = PDFFont.create("Arial", 10, 0);
                font = defaultFont;
            }
            double lY = y;
            if (lY + CoreUtils.convertFromPoints(measurementUnit, font.getHeight()) >= CoreUtils.convertFromPoints(measurementUnit, (pdfPage.pageHeight - (pdfPage.pageTopMargin + pdfPage.pageCropTop + pdfPage.pageHeaderHeight + pdfPage.pageBottomMargin + pdfPage.pageFooterHeight + pdfPage.pageCropBottom)))) {
                for (int i1 = pageIndex; i1 < npages; i1++) {
                    pageNums[i1]++;   // 'insert' with the page tree renumbers pages, so we have to increment remaining pages
                }
                pdfPage = getNewPdfPage(pdfPage);
                lY = 0;
                pageTree.insert(i + 1, pdfPage);
                currentPage = i + 1;
                i++;
            }
            PDFRect r = new PDFRect(x, lY, pdfPage.pageWidth, pdfPage.pageHeight);
            r = pdfPage.updatePageSettings(r, measurementUnit);
            PDFTextFormat fmt = (PDFTextFormat) pdfPage.getTextFormat().clone();
            fmt.setWrap(justify);
            savedPen = pdfPage.pen;
            pdfPage.pen = (pen != null) ? (PDFPen) pen.clone() : new PDFPen();
            savedBrush = pdfPage.brush;
            pdfPage.brush = (brush != null) ? (PDFBrush) brush.clone() : new PDFBrush();
            if (isWrapping()) {
                String strToDraw = text;
                int pagesWritten = 1;
                boolean firstPage = true;
                while (strToDraw != "") {
                    pdfPage.writeText(strToDraw, r, font, fmt, measurementUnit, true);
                    strToDraw = pdfPage.wrapText(strToDraw, r, 0, font, measurementUnit, fmt);
                    if (firstPage) {
                        r = new PDFRect(x, 0, pdfPage.pageWidth, pdfPage.pageHeight);
                        r = pdfPage.updatePageSettings(r, measurementUnit);
                    }
                    firstPage = false;
                    if (strToDraw != "") {
                        // if we're here then we've wrapped to a new page
                        // for 'insert', pageNums and subsequent pages need to be updated
                        for (int i2 = pageIndex; i2 < npages; i2++) {
                            pageNums[i2]++;
                        }
                        pagesWritten++;
                        pdfPage = getNewPdfPage(pdfPage);
                        pageTree.insert(i + 1, pdfPage);
                        currentPage = i + 1;
                        i++;
                    }
                }
            } else {
                pdfPage.writeText(text, r, font, fmt, measurementUnit, true);
            }
            pdfPage.brush = savedBrush;
            pdfPage.pen = savedPen;
        }
    }

    protected void setDocInfo() {
        initInfoDict();
        Map dic = infoDict.getMap();
        if (mode == 1) {
            if (!documentInfo.isCreationDateSet()) {
                dic.put(new PDFName("CreationDate"), new PDFString(PDFDateFormatter.currentDateStamp()));
            }
        }
        if (!documentInfo.isModifiedDateSet()) {
            dic.put(new PDFName("ModDate"), new PDFString(PDFDateFormatter.currentDateStamp()));
        }
        dic.put(new PDFName("Producer"), new PDFString(versionString));
        infoDict.setObjectNumber(objectRun++);
    }

    synchronized void drawPolygon(double[] xPoints, double[] yPoints, int count) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            appendPage(getNewPdfPage());
        }
        drawPolygonOnPages(xPoints, yPoints, count, new PageRangeSettings(Integer.toString(currentPage)));
    }

    private static boolean startsWithBytes(byte[] byteArray, byte[] subArray, int lenOfSubArray) {
        for (int ii = 0; ii < lenOfSubArray; ii++) {
            if (byteArray[ii] != subArray[ii]) {
                return false;
            }
        }

        return true;
    }

    private void loadDocumentInfo() throws DocumentStudioException, IOException {

        Object v = null;

        v = infoDict.getMap().get(new PDFName("Author"));
        if (v != null) {
            String s = "";
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.setAuthor(s);
        }
        v = infoDict.getMap().get(new PDFName("Subject"));
        if (v != null) {
            String s = "";
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.setSubject(s);
        }
        v = infoDict.getMap().get(new PDFName("Keywords"));
        if (v != null) {
            String s = "";
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.setKeywords(s);
        }
        v = infoDict.getMap().get(new PDFName("Title"));
        if (v != null) {
            String s = "";
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.setTitle(s);
        }
        v = infoDict.getMap().get(new PDFName("Creator"));
        if (v != null) {
            String s = "";
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.setCreator(s);
        }
        v = infoDict.getMap().get(new PDFName("Producer"));
        if (v != null) {
            String s = "";
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.setProducer(s);
        }
        v = infoDict.getMap().get(new PDFName("CreationDate"));
        if (v != null) {
            String s = ((PDFString) v).getString();
            this.documentInfo.creationDate = parseDate(s);
        }
        v = infoDict.getMap().get(new PDFName("ModDate"));
        if (v != null) {
            String s = null;
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.modifiedDate2 = parseDate(s);
        }
    }

    synchronized PDFBookmark addBookmark(String title, PDFBookmark parent, int pageNumber, double left, double top, double zoom, double depth) throws PDFException, IOException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.ADD_BOOKMARK);
        } catch (DocumentStudioException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decode("")) + ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), ex);
        }
        if (pageTree == null
                || pageNumber > pageTree.getPageCount() || pageNumber <= 0) {
            return null;
        }
        if (this.bookmarkTree == null) {
            initBookmarkTree();
        }
        if (parent == null) {
            parent = (PDFBookmark) bookmarkTree.root;
        }
        PDFBookmark dest = new PDFBookmark(title, pageNumber);

        ArrayList valuesList = new ArrayList();
        valuesList.add(new PDFName(""));
        valuesList.add(new PDFFloat((float) left));
        valuesList.add(new PDFFloat((float) depth));
        valuesList.add(new PDFFloat((float) zoom));
        valuesList.add(new PDFFloat((float) top));

        HashMap keyValueMap = new HashMap();
        keyValueMap.put(new PDFName("Type"), new PDFName("Action"));
        keyValueMap.put(new PDFName(""), new PDFName(""));
        keyValueMap.put(new PDFName(""), new PDFArray(valuesList));

        dest.addToActionList(new PDFDict(keyValueMap));

        parent.addChild(dest);
        return dest;
    }

    protected void set(Hashtable allRefs) {
        if (allRefs == null) {
            return;
        }
        ArrayList toBeSet = new ArrayList();
        Iterator keys = allRefs.keySet().iterator();
        PDFInteger ref;
        while (keys.hasNext()) {
            ref = (PDFInteger) keys.next();
            int iref = ((PDFInteger) allRefs.get(ref)).getInt();
            if (iref == 0) {
                toBeSet.add(ref);
            }
        }
        ref = null;
        int toBeSetSize = toBeSet.size();
        for (int i = 0; i < toBeSetSize; i++) {
            ref = (PDFInteger) toBeSet.get(i);
            allRefs.put(ref, new PDFInteger(objectRun++));
        }
    }

    void addDigitizedImages(PDFRawObject objectToCopy) throws PDFException, InsufficientPermissionsException, IOException {
        List digSegList = objectToCopy.getDigitizedSegments(); // digitized original objects
        List drawInfo = objectToCopy.getDrawInfos(); // draw info required to draw these objects
        IDigitizedSegment iDigSeg = null;
        ImageDrawInfo src = null;

        int numSegs = digSegList.size();
        for (int i = 0; i < numSegs; i++) {
            iDigSeg = (IDigitizedSegment) digSegList.get(i);
            src = (ImageDrawInfo) drawInfo.get(i);
            PDFPage pdfPage = getPage(currentPage - 1);

            PDFByteOutputStream tmpContentStream = pdfPage.contentStream;
            pdfPage.contentStream = new PDFByteOutputStream();

            String s1 = PDFFilter.decode("");
            pdfPage.contentStream.write(s1.getBytes());

            Rectangle2D rect = src.getDrawnImageBoundingRect();
            int w = src.getActualImageWidth();
            int h = src.getActualImageHeight();

            pdfPage.clipImageRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());

            float scX1 = (float) rect.getWidth() / w;
            float scY1 = (float) rect.getHeight() / h;
            float xx = (float) rect.getX(), yy = (float) rect.getY();

            writeSegmentText(pdfPage, iDigSeg, xx, yy, scX1, scY1, false, true);

            String s = PageLayout.decode("");
            pdfPage.contentStream.write(s.getBytes());

            if (pdfPage.contentList == null) {
                pdfPage.contentList = new ArrayList();
            }
            ByteBuffer buf = (ByteBuffer) ByteBuffer.wrap(pdfPage.contentStream.getBuffer()).limit(pdfPage.contentStream.size());
            pdfPage.contentList.add(new PDFStream(new PDFDict(new HashMap()), buf.slice()));
            pdfPage.contentStream = tmpContentStream;
        }
    }

    synchronized void setDashPhase(double dashPhase) {
        if (pen == null) {
            pen = new PDFPen();
        }
        pen.dashPhase = dashPhase;
    }

    void drawTextAt(String text, PDFPoint point, double xMargin, double yMargin, double indent) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            appendPage(getNewPdfPage());
        }
        drawTextAtOnPages(text, point.x, point.y, xMargin, yMargin, indent, new PageRangeSettings(Integer.toString(currentPage)));
    }

    void drawArea(double x, double y, double width, double height) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            appendPage(getNewPdfPage());
        }
        drawAreaOnPages(x, y, width, height, new PageRangeSettings(Integer.toString(currentPage)));
    }

    void writeTextWithFont(String text, PDFFont font, boolean justify, PageRangeSettings pageRangeSettings) throws PDFException, IOException, InsufficientPermissionsException {
        int i = 1;
        double pageXOffset = 0;
        PDFPage pdfPage;
        PDFBrush br;
        Vector pages = getPages(pageRangeSettings);
        if (pages == null || pages.isEmpty()) {
            return;
        }
        if (font == null) {
            throw new PDFException(ExceptionMessages.getString(PDFFilter.decode("")));
        }
        int npages = pages.size();
        int[] pageNums = new int[npages];
        Iterator pagesIt = pages.iterator();
        int k = 0;
        while (pagesIt.hasNext()) {
            pageNums[k] = (Integer) pagesIt.next();
            k++;
        }
        PDFPen savedPen = null;
        br = null;
        for (int pageIndex = 0; pageIndex < npages; pageIndex++) {
            i = pageNums[pageIndex];
            pdfPage = pageTree.getPage(i);
            // ensure that the existing text in the line fits into the page
            double lY = CoreUtils.convertFromPoints(measurementUnit, pdfPage.cursorPosY);
            pageXOffset = CoreUtils.convertFromPoints(measurementUnit, pdfPage.cursorPosX);
            PDFTextFormat fmt = (PDFTextFormat) pdfPage.getTextFormat().clone();
            while (lY + CoreUtils.convertFromPoints(measurementUnit, font.getHeight()) >= CoreUtils.convertFromPoints(measurementUnit, (pdfPage.pageHeight - (pdfPage.pageBottomMargin + pdfPage.pageFooterHeight + pdfPage.pageCropBottom)))) {
                for (int i1 = pageIndex; i1 < npages; i1++) {
                    pageNums[i1]++;   // 'insert' with the page tree renumbers pages, so we have to increment remaining pages
                }
                pdfPage = getNewPdfPage(pdfPage);
                lY = CoreUtils.convertFromPoints(measurementUnit, pdfPage.cursorPosY);
                pageXOffset = CoreUtils.convertFromPoints(measurementUnit, pdfPage.cursorPosX);
                pageTree.insert(i + 1, pdfPage);
                currentPage = i + 1;
                i++;
                fmt.setFirstLinePosition(pageXOffset);
            }
            PDFRect r = new PDFRect(0, lY, pdfPage.pageWidth, pdfPage.pageHeight);
            r = pdfPage.updatePageSettings(r, measurementUnit);
            // in below statement fmt will override the setting set when writing text initially to a page
            fmt.setFirstLinePosition(pageXOffset);
            fmt.setWrap(justify);
            savedPen = pdfPage.pen;
            pdfPage.pen = (pen != null) ? (PDFPen) pen.clone() : new PDFPen();
            br = pdfPage.brush;
            pdfPage.brush = (brush != null) ? (PDFBrush) brush.clone() : new PDFBrush();
            if (isWrapping()) {
                String strToDraw = text;
                int pagesWritten = 1;
                boolean firstPage = true;
                while (strToDraw != "") {
                    pdfPage.moveCursor = true;
                    pdfPage.writeText(strToDraw, r, font, fmt, measurementUnit, true);
                    pdfPage.moveCursor = false;
                    double fixedX = CoreUtils.convertToPoints(measurementUnit, pageXOffset);
                    strToDraw = pdfPage.wrapText(strToDraw, r, fixedX, font, measurementUnit, fmt);
                    if (firstPage) {
                        r = new PDFRect(0, 0, pdfPage.pageWidth, pdfPage.pageHeight);
                        r = pdfPage.updatePageSettings(r, measurementUnit);
                    }
                    firstPage = false;
                    if (strToDraw != "") {
                        // if we're here then we've wrapped to a new page
                        // for 'insert', pageNums and subsequent pages need to be updated
                        for (int i2 = pageIndex; i2 < npages; i2++) {
                            pageNums[i2]++;
                        }
                        pagesWritten++;
                        pdfPage = getNewPdfPage(pdfPage);
                        pageTree.insert(i + 1, pdfPage);
                        currentPage = i + 1;
                        i++;
                        pageXOffset = CoreUtils.convertFromPoints(measurementUnit, pdfPage.cursorPosX);
                        fmt.setFirstLinePosition(0);
                    }
                }
            } else {
                pdfPage.moveCursor = true;
                pdfPage.writeText(text, r, font, fmt, measurementUnit, true);
                pdfPage.moveCursor = false;
            }
            pdfPage.brush = br;
            pdfPage.pen = savedPen;
        }
    }

    synchronized void drawShapeOnCurrentPage(double x, double y, double width, double height, boolean stroke, boolean fill) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            appendPage(getNewPdfPage());
        }

        drawShapeOnPages(x, y, width, height, stroke, fill, new PageRangeSettings(Integer.toString(currentPage)));
    }

    void drawTextInRect(String text, PDFRect bounds, int indent) throws PDFException, IOException, InsufficientPermissionsException {
        if (pageTree == null) {
            appendPage(getNewPdfPage());
        }
        drawTextInRectOnPages(text, bounds, indent, new PageRangeSettings(Integer.toString(currentPage)));
    }

    synchronized void setPageLayout(PDFPageLayout pageLayout) throws PDFException, InsufficientPermissionsException, IOException {
        try {
            checkPermission(Operation.MODIFY_CONTENTS);
        } catch (IncorrectPasswordException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decode("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex);
        }
        pageLayoutValue = pageLayout;
    }

    void drawInRect(PDFRect bounds) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            appendPage(getNewPdfPage());
        }
        drawInRectOnPages(bounds, new PageRangeSettings(Integer.toString(currentPage)));
    }

    @Override
    public String getFileName() {
        if (reader != null) {
            return reader.getInputFilepath();
        }
        return null;
    }

    void drawTextInArea(String text, PDFFont font, PDFRect bounds, double x, double y) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            appendPage(getNewPdfPage());
        }
        drawTextInAreaOnPages(text, font, bounds, x, y, new PageRangeSettings(Integer.toString(currentPage)));
    }

    void drawTextAtPoint(String text, PDFFont font, PDFPoint point, PageRangeSettings pageRangeSettings) throws PDFException, IOException, InsufficientPermissionsException {
        drawTextAtPosition(text, font, point.x, point.y, pageRangeSettings);
    }

    synchronized void drawRectangle(double x, double y, double width, double height) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            appendPage(getNewPdfPage());
        }

        drawRectangleOnPages(x, y, width, height, new PageRangeSettings(Integer.toString(currentPage)));
    }

    protected void readPageDicts() throws IOException, PDFException {

        if (mode != READ_MODE) {
            return;
        }
        PDFDict pages = catalog.getDict();
        PDFObject pageTreeRoot = pages.getValue(new PDFName("Pages"));
        if (pageTreeRoot == null) {
            return;
        }
        pageTreeRoot = reader.resolve(pageTreeRoot);
        if (!(pageTreeRoot instanceof PDFDict)) {
            // a broken cross-reference table is rebuilt once before giving up
            if (reader.xrefInfo != null && reader.xrefInfo.isXRefTableReConstructed) {
                throw new PDFBadFileException(ExceptionMessages.getString(PDFFilter.decode("")));
            } else {
                reader.rebuildXRefTable();
            }
            readPageDicts();
        }

        synchronized (this) {
            if (pageTree == null) {
                pageTree = new PageTree(this);
                pageTree.root = new PDFBookmarkNodeHolder();
                pageTree.root.dict = (PDFDict) pageTreeRoot;
            }
        }

        buildPageTree(pageTree.root);
        pageTree.finishBuild();
    }

    synchronized void addPage(PDFPage pdfPageParam, boolean select) throws PDFException, InsufficientPermissionsException, IOException {
        if (pdfPageParam != null) { // don't add null page objects to the page tree
            appendPage(pdfPageParam);
            if (select) {
                currentPage = pageTree.getPageCount();
            }
        }
    }

    private void registerDocToDispose(PDF doc) {
        if (docsToDispose == null) {
            docsToDispose = new ArrayList();
        }
        docsToDispose.add(doc);
    }

    void drawLine(double x1, double y1, double length) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            appendPage(getNewPdfPage());
        }

        drawLineOnPages(x1, y1, length, new PageRangeSettings(Integer.toString(currentPage)));
    }
}

package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FormatNotSupportedException;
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
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PDFStdDocument implements IDocument, Usable, Serializable {
    protected PDFPageMode pageModeValue;
    volatile boolean fullPermissionGranted;
    protected PDFPageLayout pageLayoutValue;
    protected int mode;
    protected MeasurementUnit measurementUnit;
    protected PDFObjectStream fontStream;
    protected PDFPageTree pageTree;
    private int pageNumber;
    protected int currentPage;
    private boolean dirty;
    private static final String versionString = "Examplesoft Document Studio Java 2021 R1";
    protected String version;
    private RenameFieldListener metadata;
    DocumentState state;
    private boolean linearized;
    protected long bytesWritten;
    protected PDFEncryption encrypto;
    protected boolean encryptDocument;
    private PDFFileSource loadState;
    private boolean encrypted;
    String fileName;
    private PDFNeedFileNameHandler needFileNameHandler;
    private PDFDocumentInfo documentInfo;
    private boolean readOnly;
    private boolean initialized;
    private boolean encryptionPending;
    protected int objectRun;
    private PDFFont currentFont;
    protected PDFFont defaultFont;
    protected PDFBrush brush;
    protected PDFPen pen;
    protected int mergeFlags;
    protected BookmarkMergeListener pbmh;
    ArrayList pendingPages;
    volatile boolean closing;
    private boolean hasEncryptionInfo;
    protected CrossReferenceTable crossRefTable;
    protected int compressionLevel;
    protected PDFBookmarkTree bookmarkTree;
    protected PDFObjectStream outlineStream;
    protected List actionList;
    protected List additionalList;
    protected PDFDict infoDict;
    String trialNotice = "Examplesoft Document Studio Java Trial";
    static final String starDocsTrialName = "Examplesoft StarDocs Trial";
    static final int READ_MODE = 2;
    protected PDFCatalog catalog;
    protected PDFArray procSet;
    protected Hashtable namedDestinations;
    protected Hashtable objMaps;
    protected ArrayList<DocumentListener> documentListeners;
    protected HashMap fontMap;
    protected HashMap xObjMap;
    protected HashMap baseFontNamesMap;
    PDFFormFieldFontInfo formFieldFontInfo;
    ContentHandler bookmarkSettings;

    void writeFontObject(PDFStdDocument doc, Map fontRefs, PDFObject key, PDFFont font) throws IOException, PDFException {
        HashMap resources = new HashMap();
        resources.put(new PDFName("Type"), new PDFName("Font"));
        font.getData(resources);
        PDFName embedKey;
        PDFDict fontDescriptor;
        PDFName name;
        PDFDict descriptor;
        // Give object numbers to the font's descriptor and embedded font data
        switch (font.getType()) {
            case 1: {
                embedKey = new PDFName("FontDescriptor");
                fontDescriptor = null;
                if (resources.containsKey(embedKey)) {
                    fontDescriptor = (PDFDict)resources.get(embedKey);
                    fontDescriptor.setObjectNumber(doc.objectRun++);
                }
                embedKey = new PDFName("Rubicon_Embedded");
                if (!resources.containsKey(embedKey)) break;
                PDFStream fontFile = (PDFStream)resources.get(embedKey);
                fontFile.setObjectNumber(doc.objectRun++);
                fontDescriptor.getMap().put(new PDFName("FontFile"), new PDFIndirectReference(fontFile.objNumber, 0));
                break;
            }
            case 2: {
                name = new PDFName("FontDescriptor");
                descriptor = null;
                if (resources.containsKey(name)) {
                    descriptor = (PDFDict)resources.get(name);
                    descriptor.setObjectNumber(doc.objectRun++);
                }
                name = new PDFName("Rubicon_Embedded");
                if (!resources.containsKey(name)) break;
                PDFStream fontFile2 = (PDFStream)resources.get(name);
                fontFile2.setObjectNumber(doc.objectRun++);
                descriptor.getMap().put(new PDFName("FontFile2"), new PDFIndirectReference(fontFile2.objNumber, 0));
                break;
            }
            case 4: {
                embedKey = new PDFName("DescendantFonts");
                PDFDict descendantArray = null;
                descriptor = null;
                if (resources.containsKey(embedKey)) {
                    descendantArray = (PDFDict)resources.get(embedKey);
                    descendantArray.setObjectNumber(doc.objectRun++);
                    Map descendantMap = descendantArray.map;
                    embedKey = new PDFName("FontDescriptor");
                    if (descendantMap.containsKey(embedKey)) {
                        descriptor = (PDFDict)descendantMap.get(embedKey);
                        descriptor.setObjectNumber(doc.objectRun++);
                    }
                    embedKey = new PDFName("Rubicon_Embedded");
                    if (descendantMap.containsKey(embedKey)) {
                        PDFStream fontFile2 = (PDFStream)descendantMap.get(embedKey);
                        fontFile2.setObjectNumber(doc.objectRun++);
                        descriptor.getMap().put(new PDFName("FontFile2"), new PDFIndirectReference(fontFile2.objNumber, 0));
                    }
                }
                embedKey = new PDFName("ToUnicode");
                if (resources.containsKey(embedKey)) {
                    PDFStream toUnicode = (PDFStream)resources.get(embedKey);
                    toUnicode.setObjectNumber(doc.objectRun++);
                }
                break;
            }
        }
        resources.put(new PDFName("Name"), new PDFName(((PDFName)key).getString()));
        PDFDict fontDict = new PDFDict(resources);
        fontDict.setObjectNumber(doc.objectRun++);
        doc.addFont(((PDFName)key).getString(), fontDict);
        int objNumber = fontDict.getObjectNumber();
        PDFIndirectReference reference = new PDFIndirectReference(objNumber, 0);
        fontRefs.put(key, reference);
        if (doc.baseFontNamesMap == null) {
            doc.baseFontNamesMap = new HashMap();
        }
        doc.baseFontNamesMap.put(font, reference);
    }

    void writeTextAtPoint(String text, PDFFont font, PDFPoint location, boolean isForFormFill, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException {
        if (this.pageTree == null) {
            this.addPage(this.getNewPdfPage());
        }
        this.writeFontTextAt(text, font, location.x, location.y, isForFormFill, pageRange);
    }

    synchronized int[] insertPages(List pageList, int condition) throws IOException, FormatNotSupportedException, IncorrectPasswordException, InsufficientPermissionsException, DocumentStudioException {
        try {
            this.checkPermission(Operation.INSERT_PAGES);
        }
        catch (DocumentStudioException dse) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeKey("")) + ExceptionMessages.getString(Operation.INSERT_PAGES.toString()), dse);
        }
        if (condition < 1 || condition > 31) {
            throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeKey("")) + 31);
        }
        this.mergeFlags = condition;
        return this.insertPageList(pageList);
    }

    PDFFont getDefaultFontInternal() {
        return this.defaultFont;
    }

    protected synchronized void drawImage(PageImage image, double left, double top, double imgWidth, double imgHeight, PageRangeSettings pageRange, double rotationAngle, boolean fScale, boolean isResize) throws IOException, PDFException, InsufficientPermissionsException {
        image.store();
        image.setRotation(rotationAngle);
        int tmpCurrentPage = 1;
        Vector pageList = this.getPages(pageRange);
        if (this.pageTree == null) {
            PDFPage newPage = this.getNewPdfPage();
            this.addPage(newPage);
        }
        if (pageList == null || pageList.size() == 0) return;
        int numPages = pageList.size();
        int[] pages = new int[numPages];
        Iterator iter = pageList.iterator();
        int j = 0;
        while (iter.hasNext()) {
            pages[j] = (Integer)iter.next();
            ++j;
        }
        if (image == null) {
            throw new PDFException(ExceptionMessages.getString(PageLayout.decodeKey("")));
        }
        image.scaledWidth = (float)imgWidth;
        image.scaledHeight = (float)imgHeight;
        boolean currentContentHandling = this.isAutoPaging();
        if (image.rotation != 0.0f) {
            this.setAutoPaging(false);
        }
        int i = 0;
        while (i < numPages) {
            tmpCurrentPage = pages[i];
            PDFPage page = this.pageTree.getPage(tmpCurrentPage);
            MeasurementUnit beforeWorkingWithPage = page.measurementUnit;
            page.measurementUnit = this.measurementUnit;
            double startXInInches = left + CoreUtils.convertFromPoints(this.measurementUnit, page.pageLeftMargin + page.pageCropLeft);
            double startYInInches = top + CoreUtils.convertFromPoints(this.measurementUnit, page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight);
            // Move the start position down past the usable height of whole pages
            while (startYInInches > CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))) {
                page = new PDFPage(page.pageWidth, page.pageHeight, page.pageHeaderHeight, page.pageFooterHeight, page.pageLeftMargin, page.pageTopMargin, page.pageRightMargin, page.pageBottomMargin, MeasurementUnit.POINTS);
                startYInInches -= page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight);
            }
            PDFRect imgRect = new PDFRect(startXInInches, startYInInches, image.scaledWidth, image.scaledHeight);
            double tempWidth = 0.0;
            double tempHeight = 0.0;
            if (image.scaledWidth > CoreUtils.convertFromPoints(this.measurementUnit, page.pageWidth - (page.pageLeftMargin + page.pageCropLeft + page.pageRightMargin + page.pageCropRight)) - left) {
                tempWidth = CoreUtils.convertFromPoints(this.measurementUnit, page.pageWidth - (page.pageLeftMargin + page.pageCropLeft + page.pageRightMargin + page.pageCropRight)) - left;
                imgRect.width = tempWidth;
            } else {
                tempWidth = image.scaledWidth;
                imgRect.width = tempWidth;
            }
            tempHeight = CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight)) - top;
            imgRect.height = tempHeight;
            double heightLeftToDraw = image.scaledHeight;
            if (this.isAutoPaging() && !fScale) {
                page.drawImage(image, new PDFRect(startXInInches, startYInInches, image.scaledWidth, image.scaledHeight), new PDFRect(imgRect.x, imgRect.y, imgRect.width, imgRect.height), this.measurementUnit);
                heightLeftToDraw -= imgRect.height;
                imgRect.y = CoreUtils.convertFromPoints(this.measurementUnit, page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight);
                startYInInches = imgRect.y - imgRect.height;
                while (heightLeftToDraw > 0.0) {
                    page.measurementUnit = beforeWorkingWithPage;
                    if (tmpCurrentPage < this.pageTree.count()) {
                        page = this.pageTree.getPage(tmpCurrentPage + 1);
                    } else {
                        for (int i2 = i; i2 < numPages; ++i2) {
                            int n = i2;
                            pages[n] = pages[n] + 1;
                        }
                        page = new PDFPage(page.pageWidth, page.pageHeight, page.pageHeaderHeight, page.pageFooterHeight, page.pageLeftMargin, page.pageTopMargin, page.pageRightMargin, page.pageBottomMargin, MeasurementUnit.POINTS);
                        this.pageTree.insert(tmpCurrentPage + 1, page);
                        ++tmpCurrentPage;
                    }
                    beforeWorkingWithPage = page.measurementUnit;
                    page.measurementUnit = this.measurementUnit;
                    imgRect.height = heightLeftToDraw;
                    if (imgRect.height > CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))) {
                        imgRect.height = CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight));
                    }
                    page.drawImage(image, new PDFRect(startXInInches, startYInInches, image.scaledWidth, image.scaledHeight), new PDFRect(imgRect.x, imgRect.y, imgRect.width, imgRect.height), this.measurementUnit);
                    heightLeftToDraw -= imgRect.height;
                    startYInInches -= imgRect.height;
                }
            } else if (image.rotation != 0.0f) {
                page.drawImage(image, new PDFRect(startXInInches, startYInInches, image.scaledWidth, image.scaledHeight), null, this.measurementUnit);
            } else {
                MeasurementUnit dunit = page.measurementUnit;
                page.measurementUnit = this.measurementUnit;
                page.drawImageAt(image, left, top, fScale, isResize);
                page.measurementUnit = dunit;
            }
            page.measurementUnit = beforeWorkingWithPage;
            ++i;
        }
        this.currentPage = pages[pages.length - 1];
        this.setAutoPaging(currentContentHandling);
        image.reStore();
    }

    void writeTextOnPage(String text, PDFFont font, PDFPoint location, boolean isForFormFill) throws IOException, PDFException, InsufficientPermissionsException {
        if (this.pageTree == null) {
            this.addPage(this.getNewPdfPage());
        }
        this.writeFontTextAt(text, font, location.x, location.y, isForFormFill, new PageRangeSettings(Integer.toString(this.currentPage)));
    }

    void writeTextAt(String text, PDFPoint location, PageRangeSettings pageRange) throws PDFException, IOException, InsufficientPermissionsException {
        if (this.pageTree == null) {
            this.addPage(this.getNewPdfPage());
        }
        this.writeTextAtPosition(text, location.x, location.y, pageRange);
    }

    void drawAt(double top, double left, double width, double height, PageRangeSettings pageRange) throws IOException, PDFException {
        this.drawShape(top, left, width, height, false, true, pageRange);
    }

    private void resetDocument() {
        this.mode = 1;
        this.linearized = false;
        this.objMaps = new Hashtable();
        this.bytesWritten = 0L;
        this.objectRun = 1;
        this.catalog = null;
        this.crossRefTable = null;
        this.procSet = null;
        this.fontMap = null;
        this.xObjMap = null;
        this.pageTree = null;
        this.bookmarkTree = null;
        this.actionList = null;
        this.additionalList = null;
        this.namedDestinations = null;
        this.outlineStream = null;
        this.fontStream = null;
        this.pageModeValue = PDFPageMode.USENONE;
        this.pageLayoutValue = PDFPageLayout.ONE_COLUMN;
        this.hasEncryptionInfo = false;
        this.dirty = false;
        this.encryptDocument = false;
        this.encrypted = false;
        this.encrypto = null;
        this.measurementUnit = MeasurementUnit.POINTS;
        this.compressionLevel = 9;
        this.version = "1.5";
        this.infoDict = new PDFDict(new HashMap());
        this.setAutoPaging(true);
        this.currentPage = 1;
        this.fullPermissionGranted = true;
        this.documentInfo = new PDFDocumentInfo((PDF)this);
        this.loadState = new PDFFileSource();
        this.loadState.setFullyLoaded(true);
        try {
            this.defaultFont = PDFFont.create("Arial", 10, 0);
        }
        catch (Exception e) {
            this.defaultFont = null;
        }
    }

    synchronized boolean isDirty() {
        return this.dirty;
    }

    synchronized void applyFontOnPages(String facename, PDFFont newPDFFont, int colorValue, boolean fMeasurement, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException {
        Vector pageNumbers = this.getPages(pageRange);
        if (pageNumbers == null || pageNumbers.isEmpty()) {
            return;
        }
        Iterator pageIter = pageNumbers.iterator();
        while (pageIter.hasNext()) {
            BasePage page = this.loadPage((Integer)pageIter.next());
            MeasurementUnit tmpMunit = page.measurementUnit;
            page.measurementUnit = this.measurementUnit;
            PDFPen tempPen = page.pen;
            PDFBrush tempBrush = page.brush;
            page.pen = this.pen;
            page.brush = this.brush;
            if (page.pageFooterHeight != 0.0) {
                page.writeFooterText(facename, newPDFFont, colorValue, fMeasurement);
            }
            page.measurementUnit = tmpMunit;
            page.pen = tempPen;
            page.brush = tempBrush;
        }
    }

    public synchronized PDFEncryption getEncryptor() {
        if (this.encrypto == null) {
            this.encrypto = new PDFEncryption();
        }
        return this.encrypto;
    }

    protected PDFDict processDestinationForDestEntry(PDFArray arraiedAction) {
        HashMap actionDict = new HashMap();
        actionDict.put(new PDFName("Type"), new PDFName("Action"));
        actionDict.put(new PDFName(""), new PDFName(""));
        actionDict.put(new PDFName(""), arraiedAction);
        return new PDFDict(actionDict);
    }

    synchronized void advancePage() throws PDFException, IOException, InsufficientPermissionsException {
        if (this.pageTree != null && this.pageTree.count() != 0) {
            if (this.currentPage + 1 <= this.pageTree.count()) {
                ++this.currentPage;
            } else if (this.currentPage <= this.pageTree.count()) {
                PDFPage pLastPage = this.pageTree.getPage(this.currentPage);
                if (pLastPage != null) {
                    PDFPage newPage = this.getNewPdfPage(pLastPage);
                    this.addNewPage(newPage, true);
                } else {
                    PDFPage newPage = this.getNewPdfPage();
                    this.addNewPage(newPage, true);
                }
            } else {
                PDFPage newPage = this.getNewPdfPage();
                this.addNewPage(newPage, true);
            }
        } else {
            PDFPage newPage = this.getNewPdfPage();
            this.addNewPage(newPage, true);
            newPage = this.getNewPdfPage();
            this.addNewPage(newPage, true);
        }
    }

    void setContentHandler(ContentHandler pageBoxSettings) throws PDFException {
        this.bookmarkSettings = pageBoxSettings;
        int totalPagesInDoc = this.getPageCount();
        if (totalPagesInDoc == 0) {
            return;
        }
        for (int i = 1; i <= totalPagesInDoc; ++i) {
            PDFPage page = this.pageTree.getPageWithoutPageRead(i);
            if (page == null || page.cph != null) continue;
            page.cph = pageBoxSettings;
        }
    }

    void requestPassword(String password, Operation operation) throws PDFException, IOException, IncorrectPasswordException {
        if (this.documentListeners.isEmpty()) {
            throw new IncorrectPasswordException(ExceptionMessages.getString(PDFFilter.decodeKey("")), this.getMIMEType());
        }
        PasswordRequestEvent ds = null;
        Iterator it = this.documentListeners.iterator();
        nextListener:
        while (it.hasNext()) {
            DocumentListener listener = (DocumentListener)it.next();
            if (listener == null) continue;
            ds = new PasswordRequestEvent(this, operation);
            while (true) {
                listener.needPassword(ds);
                try {
                    this.verifyPassword(ds.getPassword());
                    this.encryptDocument = true;
                    if (ds.isForceFullPermission()) {
                        this.fullPermissionGranted = true;
                    }
                    break;
                }
                catch (IncorrectPasswordException ipe) {
                    ds.passwordFailed();
                    if (ds.isCallAgainIfUnsuccessful()) {
                        ds.setCallAgainIfUnsuccessful(false);
                        continue;
                    }
                    continue nextListener;
                }
            }
            break;
        }
        if (!this.encryptDocument) {
            throw new IncorrectPasswordException(ExceptionMessages.getString(PageLayout.decodeKey("")), this.getMIMEType());
        }
    }

    void setPageBoxHandler(BookmarkMergeListener handler) {
        this.pbmh = handler;
    }

    void writeWrappedText(String text, PageRangeSettings pageRange) throws PDFException, IOException, InsufficientPermissionsException {
        int tmpCurrentPage = 1;
        double firstLineLeftMargin = 0.0;
        Vector pageList = this.getPages(pageRange);
        if (pageList == null || pageList.isEmpty()) {
            return;
        }
        int numPages = pageList.size();
        int[] pages = new int[numPages];
        Iterator iter = pageList.iterator();
        int j = 0;
        while (iter.hasNext()) {
            pages[j] = (Integer)iter.next();
            ++j;
        }
        iter = null;
        int i = 0;
        while (i < numPages) {
            tmpCurrentPage = pages[i];
            PDFPage page = this.pageTree.getPage(tmpCurrentPage);
            PDFFont fnt = this.defaultFont;
            if (fnt == null) {
                this.defaultFont = fnt = PDFFont.create("Arial", 10, 0);
            }
            double leftMargin = CoreUtils.convertFromPoints(this.measurementUnit, page.cursorPosY);
            firstLineLeftMargin = CoreUtils.convertFromPoints(this.measurementUnit, page.cursorPosX);
            TextFormatting textSettings = (TextFormatting)page.getTextFormatting().clone();
            while (leftMargin + CoreUtils.convertFromPoints(this.measurementUnit, fnt.getHeight()) >= CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
                for (int v = i; v < numPages; ++v) {
                    int n = v;
                    pages[n] = pages[n] + 1;
                }
                page = this.getNewPdfPage(page);
                leftMargin = CoreUtils.convertFromPoints(this.measurementUnit, page.cursorPosY);
                firstLineLeftMargin = CoreUtils.convertFromPoints(this.measurementUnit, page.cursorPosX);
                this.pageTree.insert(tmpCurrentPage + 1, page);
                this.currentPage = tmpCurrentPage + 1;
                ++tmpCurrentPage;
                textSettings.setFirstLinePosition(firstLineLeftMargin);
            }
            PDFRect textRect = new PDFRect(0.0, leftMargin, page.pageWidth, page.pageHeight);
            textRect = page.updatePageSettings(textRect, this.measurementUnit);
            textSettings.setFirstLinePosition(firstLineLeftMargin);
            PDFPen tmpPen = page.pen;
            page.pen = this.pen != null ? (PDFPen)this.pen.clone() : new PDFPen();
            PDFBrush tmpBrush = page.brush;
            page.brush = this.brush != null ? (PDFBrush)this.brush.clone() : new PDFBrush();
            if (this.isAutoPaging()) {
                String balStr = text;
                boolean isFirst = true;
                int noOfPgsTxnContWith = 1;
                while (balStr != "") {
                    page.moveCursor = true;
                    page.writeText(balStr, textRect, fnt, textSettings, this.measurementUnit, true);
                    page.moveCursor = false;
                    double firstLinePosInPoints = CoreUtils.convertToPoints(this.measurementUnit, firstLineLeftMargin);
                    balStr = page.wrapText(balStr, textRect, firstLinePosInPoints, fnt, this.measurementUnit, textSettings);
                    if (isFirst) {
                        textRect = new PDFRect(0.0, 0.0, page.pageWidth, page.pageHeight);
                        textRect = page.updatePageSettings(textRect, this.measurementUnit);
                    }
                    isFirst = false;
                    if (balStr == "") continue;
                    // Remaining text continues on a newly inserted page
                    for (int v = i; v < numPages; ++v) {
                        int n = v;
                        pages[n] = pages[n] + 1;
                    }
                    ++noOfPgsTxnContWith;
                    page = this.getNewPdfPage(page);
                    this.pageTree.insert(tmpCurrentPage + 1, page);
                    this.currentPage = tmpCurrentPage + 1;
                    ++tmpCurrentPage;
                    firstLineLeftMargin = CoreUtils.convertFromPoints(this.measurementUnit, page.cursorPosX);
                    textSettings.setFirstLinePosition(0.0);
                }
            } else {
                page.moveCursor = true;
                page.writeText(text, textRect, fnt, textSettings, this.measurementUnit, true);
                page.moveCursor = false;
            }
            page.brush = tmpBrush;
            page.pen = tmpPen;
            ++i;
        }
    }
}

package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.LoadDocumentFutureTask;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.Preferences;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import com.brinemex.documentstudio.Framework;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class PDFStdDocument implements IDocument, Usable, Serializable {

    static final String versionString = "";
    private static final String trialProductName = "";
    static final String starDocsTrialName = "";
    String fileName;
    private boolean initialized;
    private boolean encryptionPending;
    private boolean encrypted;
    boolean emptyUserPassword;
    protected int versionId;
    private Preferences preferences;
    private boolean dirty;
    private boolean linearized;
    protected PDFReader reader;
    protected int mode;
    private boolean readOnly;
    protected PDFWriter writer;
    protected long[] offset;
    protected int objectRun;
    protected CrossRefTable crossRefTable;
    protected int currentPage;
    PageCreationListener pageCreationListener;
    private boolean hasEncryptionInfo;
    private DocumentEventHandler metadata;
    private PDFFont currentFont;
    protected PDFFont defaultFont;
    protected PDFCatalog catalog;
    protected PageTree pageTree;
    protected PDFPen pen;
    protected PDFBrush brush;
    protected MeasurementUnit measurementUnit;
    protected ArrayList unknownObjOffset;
    protected Hashtable objStreamId;
    protected Hashtable objStreamPos;
    private PDFDocumentInfo documentInfo;
    ArrayList pendingPages;
    protected ArrayList modifiedBookmarkDocs;
    protected ArrayList docsToDispose;
    private ArrayList<PDF> docsToClose;
    protected long bytesWritten;
    boolean compressed;
    protected Hashtable writtenObjs;
    String trialNotice = "";
    volatile boolean processing;
    // Document Encryption
    protected PDFEncryption encrypto;
    protected PDFDict encryptDict;
    PDFFormFieldFontInfo formFieldFontInfo;
    static final int READ_MODE = 2;
    // Flag indicating if the document has been written
    protected boolean isWritten;

synchronized void drawRectangleOnPages(double x, double y, double width,
        double height, boolean stroke, boolean fill, PageRangeSettings prs)
        throws IOException, PDFException, InsufficientPermissionsException {
    PDFPen oldPen = null;
    PDFBrush oldBrush = null;

    if (pageTree == null)
        insertPage(getNewPdfPage());

    Vector pageList = getPages(prs);

    if ((pageList == null) || (pageList.isEmpty()))
        return;

    for (Iterator iter = pageList.iterator(); iter.hasNext();) {
        int pageIndex = ((Integer) iter.next()).intValue();
        PDFPage page = (PDFPage) pageTree.getPage(pageIndex);
        MeasurementUnit mu = page.measurementUnit;
        page.measurementUnit = measurementUnit;
        // do a shallow copy of the pen and brush and set it
        oldPen = page.pen;
        page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
        oldBrush = page.brush;
        page.brush = brush != null ? (PDFBrush) brush.clone()
                : new PDFBrush();
        page.drawRectangle(x, y, width, height, stroke, fill);
        page.measurementUnit = mu;
        page.brush = oldBrush;
        page.pen = oldPen;
    }
}

void writeTextOnPages(String text, PDFFont font,
        double x, double y, double spacing, PageRangeSettings prs)
        throws IOException, PDFException,
        InsufficientPermissionsException {
    int pageIndex = 1;
    Vector pageList = getPages(prs);

    if ((pageList == null) || (pageList.isEmpty()))
        return;
    if (font == null)
        throw new PDFException(ExceptionMessages
                .getString(PDFFilter.decodeString("")));

    int pageCount = pageList.size();
    int[] pages = new int[pageCount];
    int j = 0;
    for (Iterator iter = pageList.iterator(); iter.hasNext();) {
        Object element = iter.next();
        pages[j] = ((Integer) element).intValue();
        j++;
    }
    pageList = null;

    PDFBrush oldBrush = null;

    for (int i = 0; i < pageCount; i++) {
        pageIndex = pages[i];
        if (pageTree == null) {
            throw new PDFException(ExceptionMessages
                    .getString(PageLayout.decodeString("")));
        } else {
            PDFPage page = (PDFPage) pageTree.getPage(pageIndex);
            double modx = x;
            double mody = y;

            if ((mody
                    + CoreUtils.convertFromPoints(measurementUnit, font
                            .getHeight())) >= CoreUtils.convertFromPoints(
                    measurementUnit, page.pageHeight
                            - (page.pageTopMargin + page.pageCropTop
                                    + page.pageHeaderHeight + page.pageBottomMargin
                                    + page.pageFooterHeight + page.pageCropBottom))) {
                for (int k = i; k < pageCount; k++)
                    pages[k]++;

                pageIndex++;
                page = getNewPdfPage(page);
                mody = 0.0;
                pageTree.insert(pageIndex, page);
                currentPage = pageIndex;
            }

            double textWidth = font.getWidth(text, MeasurementUnit.POINTS);

            double textHeight = font.getHeight();
            PDFRect pr = new PDFRect(modx, mody, textWidth, textHeight);
            pr = page.updatePageSettings(pr, measurementUnit);
            // do a shallow copy of the text format and set the spacing
            TextFormat tf = (TextFormat) page.getTextFormat().clone();
            tf.setSpacing(spacing);
            PDFPen oldPen = page.pen;
            page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
            oldBrush = page.brush;
            page.brush = brush != null ? (PDFBrush) brush.clone()
                    : new PDFBrush();
            page.writeText(text, pr, font, tf, measurementUnit, true);
            page.brush = oldBrush;
            page.pen = oldPen;
        }
    }
}

void writeTextOnCurrentPage(String text, double x, double y,
        double width, double height, double spacing) throws IOException,
        PDFException, InsufficientPermissionsException {
    if (pageTree == null)
        insertPage(getNewPdfPage());

    writeTextOnPagesAt(text, x, y, width, height, spacing,
            new PageRangeSettings(Integer.toString(currentPage)));
}

protected PDFPage getNewPdfPage() throws PDFException {
    if (pageCreationListener != null) {
        Object params[] = null;
        if (pageTree == null || pageTree.getPageCount() == 0) {
            params = pageCreationListener.onAutoPageCreation(
                    (PDF) this, currentPage);
        } else {
            params = pageCreationListener.onAutoPageCreation(
                    (PDF) this, currentPage + 1);
        }

        if (params != null) {
            if (params == null || !(params[0] instanceof double[])
                    || !(params[1] instanceof MeasurementUnit)) {
                throw new PDFException(ExceptionMessages
                        .getString(PDFFilter.decodeString("")));
            }

            double[] pageData = (double[]) params[0];
            MeasurementUnit mu = (MeasurementUnit) params[1];
            if (pageData.length != 10)
                throw new PDFException(ExceptionMessages
                        .getString(PageLayout.decodeString("")));

            int pageType = (int) pageData[0];
            PDFPage newPage = null;
            // page type 8 takes its width and height from the supplied data
            if (pageType == 8) {
                if (pageData[1] <= 0 || pageData[2] <= 0)
                    throw new PDFException(ExceptionMessages
                            .getString(PDFFilter.decodeString("")));
                newPage = new PDFPage(pageData[1], pageData[2],
                        pageData[3], pageData[4], pageData[5],
                        pageData[6], pageData[7], pageData[8], mu);
            } else {
                newPage = new PDFPage(pageType, pageData[3],
                        pageData[4], pageData[5], pageData[6],
                        pageData[7], pageData[8], mu);
            }
            return newPage;
        } else {
            PDFPage newPage = new PDFPage();
            return newPage;
        }
    } else {
        PDFPage newPage = new PDFPage();
        return newPage;
    }
}

// Writes the document encryption dictionary.
protected void writeEncryt() throws IOException, PDFException {
    writer.encryptDocument = false;
    PDFName encryptDictKey = new PDFName("");
    PDFObject encVersion = encryptDict.getValue(encryptDictKey);
    if (encVersion instanceof PDFLong) {
        PDFInteger newVersion = new PDFInteger(
                ((PDFLong) encVersion).getInt());
        encryptDict.setValue(encryptDictKey, newVersion);
    }
    int dictNum = encryptDict.getObjectNumber();
    offset[dictNum] = bytesWritten;
    bytesWritten += writer.writeIndirectObject(encryptDict);
    writer.encryptDocument = true;
}

@Override
public LoadDocumentFutureTask loadDocumentAsync(InputStream is, String password)
		throws FormatNotSupportedException,
		IncorrectPasswordException, DocumentStudioException,
		IOException {
	loadDocument(is, password);

	LoadDocumentFutureTask futureTask = new LoadDocumentFutureTask(this,
			new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					return null;
				}
			});
	ExecutorService executorService = Executors.newSingleThreadExecutor();
	executorService.execute(futureTask);
	try {
		futureTask.get();
	} catch (Exception dex) {
	}
	executorService.shutdownNow();
	return futureTask;
}

synchronized void drawPathOnPages(double[] x, double[] y,
        int numPoints, boolean closed, boolean filled,
        PageRangeSettings prs) throws IOException, PDFException,
        InsufficientPermissionsException {
    PDFPen oldPen = null;
    PDFBrush oldBrush = null;

    if (pageTree == null)
        insertPage(getNewPdfPage());

    Vector pageList = getPages(prs);

    if ((pageList == null) || (pageList.isEmpty()))
        return;

    int pageIndex = 1;
    for (Iterator iter = pageList.iterator(); iter.hasNext();) {
        Object element = iter.next();
        pageIndex = ((Integer) element).intValue();

        double xcp[] = new double[x.length];
        double ycp[] = new double[y.length];
        // create copy of x and y coords for drawing on each page
        for (int i = 0; i < x.length; i++)
            xcp[i] = x[i];
        for (int j = 0; j < y.length; j++)
            ycp[j] = y[j];
        PDFPage page = (PDFPage) pageTree.getPage(pageIndex);
        MeasurementUnit mu = page.measurementUnit;
        page.measurementUnit = measurementUnit;
        // do a shallow copy of the pen and brush and set it
        oldPen = page.pen;
        page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
        oldBrush = page.brush;
        page.brush = brush != null ? (PDFBrush) brush.clone()
                : new PDFBrush();
        page.drawPath(xcp, ycp, numPoints, closed, filled);
        page.measurementUnit = mu;
        page.brush = oldBrush;
        page.pen = oldPen;
    }
}

void drawImageAtPoint(ImageData image, PDFPoint placementPt, double pixelImageWidth,
        double pixelImageHeight, double PIXELS_PER_POINT)
        throws IOException, PDFException, InsufficientPermissionsException {
    if (pageTree == null)
        insertPage(getNewPdfPage());
    drawImage(image, placementPt.x, placementPt.y, pixelImageWidth, pixelImageHeight,
            new PageRangeSettings(Integer.toString(currentPage)),
            (double) PIXELS_PER_POINT);
}

protected void writeCrossRefTable(int rootNum) throws IOException,
        PDFException {
    if (unknownObjOffset != null) {
        long tmpLong[] = new long[objectRun];
        System.arraycopy(offset, 0, tmpLong, 0, offset.length);
        int j = offset.length;
        int k = unknownObjOffset.size();
        for (int l = 0; l < k; l++, j++) {
            PDFLong lobj = (PDFLong) unknownObjOffset.get(l);
            long n = lobj.getLong();
            tmpLong[j] = n;
        }

        offset = tmpLong;
    }
    crossRefTable = new CrossRefTable(offset);
    setTrailerDict(rootNum);

    bytesWritten += writer.writeCrossRef(crossRefTable, bytesWritten,
            mode == READ_MODE);
}

@Override
public synchronized void loadDocument(String fileName, String password)
		throws FormatNotSupportedException,
		IncorrectPasswordException, DocumentStudioException,
		IOException {
	if (reader != null)
		closeDocument();
	PDFReader iReader = null;
	try {
		iReader = PDFReader.fileReader(fileName);
		initFromReader(iReader, password);
		notifyLoaded();
	} catch (DocumentStudioException e) {
		closeDocument();
		throw e;
	} catch (IOException e) {
		closeDocument();
		throw e;
	}
}

List<PDFPageImageElement> collectImageElements(PDFPage page) throws PDFException, InsufficientPermissionsException, IOException {
	List<PDFPageImageElement> collectedImageElems = new ArrayList<PDFPageImageElement>();
	List elements = page.getPageElements(31);
	for (int i = 0; i < elements.size(); i++) {
		PDFPageElement pageElement = (PDFPageElement) elements.get(i);
		if (pageElement.getElementType() == 2 || pageElement.getElementType() == 8) {
			collectedImageElems.add((PDFPageImageElement) pageElement);
		} else if (pageElement.getElementType() == 16) {
			collectCompositeImageElements((PDFPageCompositeElement) pageElement, collectedImageElems);
		}
	}
	return collectedImageElems;
}

void writeTextInRect(String text, PDFRect pr, int artifact,
        PageRangeSettings prs) throws PDFException, IOException,
        InsufficientPermissionsException {
    int pageIndex = 1;
    Vector pageList = getPages(prs);

    if ((pageList == null) || (pageList.isEmpty()))
        return;

    int pageCount = pageList.size();
    int[] pages = new int[pageCount];
    int j = 0;
    for (Iterator iter = pageList.iterator(); iter.hasNext();) {
        Object element = iter.next();
        pages[j] = ((Integer) element).intValue();
        j++;
    }

    PDFPen oldPen = null;
    PDFBrush oldBrush = null;
    double modyv = pr.y;
    for (int i = 0; i < pageCount; i++) {
        pageIndex = pages[i];

        PDFPage page = (PDFPage) pageTree.getPage(pageIndex);
        PDFFont defFont = defaultFont;
        if (defFont == null) {
            defaultFont = PDFFont.create("", 10, 0);
            defFont = defaultFont;
        }
        pr.y = modyv;
        if ((pr.y + CoreUtils.convertFromPoints(measurementUnit, defFont
                .getHeight())) >= CoreUtils.convertFromPoints(measurementUnit,
                page.pageHeight
                        - (page.pageTopMargin + page.pageCropTop
                                + page.pageHeaderHeight + page.pageBottomMargin
                                + page.pageFooterHeight + page.pageCropBottom))) {
            for (int k = i; k < pageCount; k++)
                pages[k]++;
            pageIndex++;
            page = getNewPdfPage(page);
            pr.y = 0.0;
            pageTree.insert(pageIndex, page);
            currentPage = pageIndex;
        }

        PDFRect pr1 = new PDFRect(pr.x, pr.y, pr.width, pr.height);

        pr1 = page.updatePageSettings(pr1, measurementUnit);

        // do a shallow copy of the text format and set the artifact of the
        // text
        TextFormat tf = (TextFormat) page.getTextFormat().clone();
        tf.setAlignment(artifact);
        // do a shallow copy of the pen and brush and set it
        oldPen = page.pen;
        page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
        oldBrush = page.brush;
        page.brush = brush != null ? (PDFBrush) brush.clone()
                : new PDFBrush();

        if (isWrapping()) {
            String nt = text;
            boolean wrapped = false;
            int linesOfText = 1;
            while (nt != "") {
                wrapped = true;
                page.writeText(nt, pr1, defFont, tf, measurementUnit,
                        true);
                nt = page.wrapText(nt, pr1, tf.getFirstLinePosition(),
                        defFont, measurementUnit, tf);
                if (wrapped)
                    tf.setFirstLinePosition(0.0);
                wrapped = false;
                if (nt != "") {
                    for (int a = i; a < pageCount; a++)
                        pages[a]++;

                    linesOfText++;
                    page = getNewPdfPage(page);
                    pageTree.insert(pageIndex + 1, page);
                    currentPage = pageIndex + 1;
                    pageIndex++;
                }
            }
        } else
            page.writeText(text, pr1, defFont, tf, measurementUnit,
                    true);

        page.brush = oldBrush;
        page.pen = oldPen;
    }
}

void writeFontTextOnCurrentPage(String text, PDFFont font, int artifact,
        boolean wrapped) throws PDFException, IOException,
        InsufficientPermissionsException {
    if (pageTree == null)
        insertPage(getNewPdfPage());

    writeTextToPages(text, font, artifact, wrapped, new PageRangeSettings(
            Integer.toString(currentPage)));
}

protected void prepareForDigitalSigning() {
}

void setPageBoundsOnPages(Rectangle rect, PageRangeSettings prs)
        throws IOException, PDFException {
    drawRegionOnPages(rect.getX(), rect.getY(), rect.getWidth(),
            rect.getHeight(), false, true, prs);
}

private synchronized long saveDocument() throws IOException,
        PDFException, InsufficientPermissionsException {
    if (isWritten)
        return 0;
    if (this.mode == READ_MODE) {
        if (this.reader.getOutFilePath() == null
                || this.reader.getOutFilePath().trim().equals("")) {
            if (this.reader.getOutputStream() == null) {
                throw new PDFException(ExceptionMessages
                        .getString(PageLayout.decodeString("")));
            }
            this.writer = PDFWriter.streamWriter(this.reader
                    .getOutputStream());
        } else {
            this.writer = PDFWriter.fileWriter(new File(this.reader
                    .getOutFilePath()));
        }
        this.writer.compressStreams = !this.compressed;
        if (this.reader.encryptOutput != null) {
            if (this.encrypted) {
                if (this.encrypto == null) {
                    this.writer.encryptDocument = true;
                    this.writer.encryptor = this.reader.encryption;
                } else {
                    this.writer.encryptDocument = true;
                    this.writer.encryptor = this.encrypto;
                }
            } else {
                this.writer.encryptDocument = false;
                this.writer.encryptor = null;
            }
        } else if (this.encrypto != null) {
            this.writer.encryptor = this.encrypto;
            this.writer.encryptDocument = true;
        }
    } else if (this.encrypted) {
        this.writer.encryptor = this.encrypto;
        this.writer.encryptDocument = true;
    }

    writtenObjs = new Hashtable();
    this.writer.writtenObjs = writtenObjs;

    if (mode == 1 && (pageTree == null || pageTree.getPageCount() == 0)) {
        PDFPage toInsert = getNewPdfPage();
        insertPage(toInsert);
    }

    preferences.getPasswordSettings().isForceFullPermission();

    preferences.getPasswordSettings().setForceFullPermission(true);
    prepareWriting();
    setObjects();

    offset = new long[objectRun];
    offset[0] = 0L;

    if (versionId > 4) {
        objStreamId = new Hashtable();
        objStreamPos = new Hashtable();
    }
    prepareForDigitalSigning();
    writeObjects();
    writeUnknownObjs();
    writeDigitalSignature();
    if (versionId > 4) {
        this.writer.encryptDocument = false;
        this.writer.compressStreams = false;
        writeCrossReferenceStream(catalog.getObjectNumber());
    } else
        writeCrossRefTable(catalog.getObjectNumber());
    finalizeDigitalSigning();

    writer.dataOpStream.flush();
    if (writer != null && mode == READ_MODE)
        writer.dispose();

    if (hasEncryptionInfo) {
        File f = writer.getOutputFile();
        if (f != null) {
            String os = System.getProperty(PDFFilter.decodeString(""));
            if ((os.equals(PageLayout.decodeString("")))
                    || (os.equals(PDFFilter.decodeString("")))) {
                Runtime rt = Runtime.getRuntime();
                String[] exec = {
                        PageLayout.decodeString(""),
                        PDFFilter.decodeString(""),
                        PageLayout.decodeString("")
                                + f.getAbsolutePath() };
                rt.exec(exec);
            } else if (os.startsWith(PDFFilter.decodeString(""))) {
                Runtime rt = Runtime.getRuntime();
                String[] exec = {
                        PageLayout.decodeString(""),
                        PDFFilter.decodeString(""),
                        PageLayout.decodeString("")
                                + f.getAbsolutePath() };
                rt.exec(exec);
            }
        }
    }

    if (this.dirty) {
        File f = writer.getOutputFile();
        if (f != null) {
            String os = System.getProperty(PDFFilter.decodeString(""));
            if ((os.equals(PageLayout.decodeString("")))
                    || (os.equals(PDFFilter.decodeString("")))) {
                Runtime rt = Runtime.getRuntime();
                rt.exec(PageLayout.decodeString("")
                        + f.getAbsolutePath());
            } else if (os.startsWith(PDFFilter.decodeString(""))) {
                Runtime rt = Runtime.getRuntime();
                rt.exec(PageLayout.decodeString("")
                        + f.getAbsolutePath());
            }
        }
    }

    if (modifiedBookmarkDocs != null) {
        int modBmSize = modifiedBookmarkDocs.size();
        PDF iDoc = null;
        for (int i = 0; i < modBmSize; i++) {
            iDoc = (PDF) modifiedBookmarkDocs.get(i);
            if (iDoc.reader != null)
                iDoc.loadBookmarks();
        }
        modifiedBookmarkDocs.clear();
        modifiedBookmarkDocs = null;
    }
    // Dispose documents
    if (docsToDispose != null) {
        int size = docsToDispose.size();
        PDF iDoc = null;
        for (int i = 0; i < size; i++) {
            iDoc = (PDF) docsToDispose.get(i);
            if (iDoc != null)
                iDoc.closeDocument();
            iDoc = null;
        }
        docsToDispose.clear();
        docsToDispose = null;
    }

    if (docsToClose != null) {
        int size = docsToClose.size();
        PDF iDoc = null;
        for (int i = 0; i < size; i++) {
            iDoc = (PDF) docsToClose.get(i);
            if (iDoc != null)
                iDoc.closeDocument();
            iDoc = null;
        }
        docsToClose.clear();
        docsToClose = null;
    }

    long totalBytesWritten = bytesWritten;
    this.resetAfterWrite();
    this.initialized = false;
    this.readOnly = false;
    if (Framework.logger.isInfoEnabled()) {
        Framework.logger.info(
                PDFFilter.decodeString("") + this.fileName);
    }
    return totalBytesWritten;
}

synchronized PDFPage getPageAt(int pageNum) throws PDFException, IOException {
    return (PDFPage) pageTree.getPage(pageNum);
}

}

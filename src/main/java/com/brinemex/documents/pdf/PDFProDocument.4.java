package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.SearchItem;
import com.brinemex.documents.TXTWriterFormatterSettings;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.enums.SearchOption;
import com.brinemex.documents.enums.SearchScope;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

class PDFProDocument extends PDFStdDocument implements Serializable {

    BufferedImage renderPage(int pageNum) throws IOException, PDFException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.COPY_CONTENTS);
        } catch (DocumentStudioException dse) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(SearchElement.decode("")) + ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), dse);
        }
        if (pageNum < 0 || pageNum > getPageCount()) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decode("")));
        }

        PDFPage p = getPageAt(pageNum);
        BufferedImage bi = new BufferedImage((int) p.getPageWidth(), (int)p.getPageHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bi.createGraphics();
        g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        drawPage(pageNum, g2d);
        return bi;
    }

    synchronized void addFlags(int f) {
        fieldCount |= f;
    }

    private String replaceSearchText(String searchIn, List<SearchItem> searchItems,
            SearchScope scope, String replaceText) {
        if (searchIn.trim().equals("")) {
            return searchIn;
        }
        if (replaceText == null) {
            replaceText = "";
        }

        boolean caseSensitive = false;
        boolean wholeWord = false;
        boolean doTotalWordMatch = false;
        String searchString = null;
        String lowerCaseSearchString = null;
        String wordsToFind = null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < searchItems.size(); ++i) {
            caseSensitive = searchItems.get(i).getSearchOptions().contains(SearchOption.CASE_SENSITIVE);
            wholeWord = searchItems.get(i).getSearchOptions().contains(SearchOption.WHOLE_WORD) ? true : false;
            doTotalWordMatch = searchItems.get(i).getSearchOptions().contains(SearchOption.WHOLE_WORD) ? true : false;
            if (!searchItems.get(i).getSearchScopes().contains(scope)) {
                continue;
            }
            switch (searchItems.get(i).getSearchMode()) {
                case REGEX:
                    searchString = searchItems.get(i).getSearchText();
                    int regexProcessedTill = 0;
                    int searchBeginIndex = 0;
                    int currentIndex = 0;
                    int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
                    Pattern p = Pattern.compile(searchString, flags);
                    Matcher m = p.matcher(searchIn);
                    while (m.find(searchBeginIndex)) {
                        wordsToFind = m.group();
                        currentIndex = m.start();
                        if (wordsToFind.equals("")) // ignore match, goto next match
                        {
                            sb.append(searchIn.substring(regexProcessedTill, currentIndex));
                            regexProcessedTill = currentIndex + wordsToFind.length();
                        } else {
                            int j = 0;
                            int groupCount = 0;
                            if ((doTotalWordMatch) && (m.groupCount() > 1)) {
                                j = 1;
                                groupCount = m.groupCount();
                            }
                            for (; j <= groupCount; ++j) {
                                wordsToFind = m.group(j);
                                currentIndex = m.start(j);
                                sb.append(searchIn.substring(regexProcessedTill, currentIndex));
                                regexProcessedTill = currentIndex + wordsToFind.length();
                                if (wholeWord) {
                                    boolean isWholeWord = false;
                                    if (currentIndex == 0) {
                                        isWholeWord = true;
                                    } else if (WordUtils.isValidWholeWordDelimiter(
                                            searchIn.charAt(currentIndex - 1))) {
                                        isWholeWord = true;
                                    }
                                    if (isWholeWord) {
                                        if (regexProcessedTill >= searchIn.length()) {
                                            isWholeWord = true;
                                        } else if (WordUtils.isValidWholeWordDelimiter(
                                                searchIn.charAt(regexProcessedTill))) {
                                            isWholeWord = true;
                                        } else {
                                            isWholeWord = false;
                                        }
                                    }
                                    if (isWholeWord) {
                                        sb.append(replaceText);
                                    } else {
                                        sb.append(searchIn.substring(currentIndex, regexProcessedTill));
                                    }
                                } else {
                                    sb.append(replaceText);
                                }
                            }
                            wordsToFind = m.group();
                            currentIndex = m.start();
                            if (regexProcessedTill < wordsToFind.length()) {
                                sb.append(searchIn.substring(regexProcessedTill, wordsToFind.length() - regexProcessedTill));
                                regexProcessedTill = currentIndex + wordsToFind.length();
                            }
                        }
                        wordsToFind = m.group();
                        currentIndex = m.start();
                        if (wordsToFind.equals("")) {
                            searchBeginIndex = currentIndex + 1;
                        } else {
                            searchBeginIndex = currentIndex + wordsToFind.length();
                        }
                        if (searchBeginIndex >= searchIn.length()) {
                            break;
                        }
                    }
                    sb.append(searchIn.substring(regexProcessedTill));
                    searchIn = sb.toString();
                    sb.delete(0, sb.length());
                    break;
                default:
                    searchString = searchItems.get(i).getSearchText();
                    if (caseSensitive) {
                        wordsToFind = searchString;
                        lowerCaseSearchString = searchIn;
                    } else {
                        wordsToFind = searchString.toLowerCase();
                        lowerCaseSearchString = searchIn.toLowerCase();
                    }
                    int nextSearchAt = 0;
                    int lastIndexFound = 0;
                    lastIndexFound = lowerCaseSearchString.indexOf(wordsToFind);
                    while (lastIndexFound != -1) {
                        sb.append(searchIn.substring(nextSearchAt, lastIndexFound));
                        nextSearchAt = lastIndexFound + wordsToFind.length();
                        if (wholeWord) {
                            boolean isWholeWord = false;
                            if (lastIndexFound == 0) {
                                isWholeWord = true;
                            } else if (WordUtils.isValidWholeWordDelimiter(
                                    searchIn.charAt(lastIndexFound - 1))) {
                                isWholeWord = true;
                            }
                            if (isWholeWord) {
                                if (nextSearchAt >= searchIn.length()) {
                                    isWholeWord = true;
                                } else if (WordUtils.isValidWholeWordDelimiter(
                                        searchIn.charAt(nextSearchAt))) {
                                    isWholeWord = true;
                                } else {
                                    isWholeWord = false;
                                }
                            }
                            if (isWholeWord) {
                                sb.append(replaceText);
                            } else {
                                sb.append(searchIn.substring(lastIndexFound, nextSearchAt));
                            }
                        } else {
                            sb.append(replaceText);
                        }
                        lastIndexFound = lowerCaseSearchString.indexOf(wordsToFind, nextSearchAt);
                    }
                    sb.append(searchIn.substring(nextSearchAt));
                    searchIn = sb.toString();
                    sb.delete(0, sb.length());
                    break;
            }
        }
        return searchIn;
    }

    void writeWithDpi(String fileName, PageRangeSettings settings,
            String userPassword, int permissions, int encryption,
            float rotation, String pdfVersion, int res) throws IOException,
            PDFException, InsufficientPermissionsException {
        if (res < 10 || res > 4800) {
            throw new PDFException(ExceptionMessages.getString(
                    SearchElement.decode("")));
        }
        this.dpi = res;

        writePages(fileName, settings, userPassword, permissions, encryption, rotation, pdfVersion);
        this.dpi = 72;
    }

    @Override
    protected void writeObjects() throws IOException, PDFException {
        super.writeObjects();
        if (extraObjects != null) {
            for (int i = 0; i < extraObjects.size(); ++i) {
                PDFStream xrt = (PDFStream) extraObjects.get(i);
                updateIndirectRefs(this, xrt, true);

                int numDiff = xrt.getObjectNumber();
                if (offset[numDiff] == 0) {
                    offset[numDiff] = bytesWritten;
                    bytesWritten += writer.writeIndirectObject(xrt);
                }
            }
        }
        if (maskedImages != null && !maskedImages.isEmpty()) {
            boolean tmpFileCreated = false;
            File f = null;
            String fileName = null;
            try {
                f = File.createTempFile(PDFPatternGraphicsState.decode(""), SearchElement.decode(""));
                f.delete();
                tmpFileCreated = true;
            } catch (Exception ex) {
                //do nothing
            }
            BufferedImage image = null;
            ImageSource srcImg = null;
            BufferedImage tmpImg = null;
            PDFImageHolder ih = null;
            List simList = null;
            FilledRegion tmpFilledRegion = null;
            Iterator iter = maskedImages.keySet().iterator();
            while (iter.hasNext()) {
                PDFIndirectReference orig = (PDFIndirectReference) iter.next();
                Hashtable ht = (Hashtable) unknownObjMaps.get(this);
                ht.remove(new PDFInteger(orig.objNumber));
                ih = maskedImages.get(orig);
                image = ih.getImageElement().getImage();
                tmpImg = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
                simList = ih.getEntries();
                Graphics2D g2d = tmpImg.createGraphics();
                g2d.drawImage(image, null, null);

                for (int i = 0; i
                        < simList.size(); ++i) {
                    tmpFilledRegion = (FilledRegion) simList.get(i);
                    PDFBrush pdfBrush = tmpFilledRegion.getFillSettings().getBrush();
                    PDFPen pdfPen = tmpFilledRegion.getFillSettings().getPen();
                    boolean brsh = pdfBrush != null;
                    boolean pen = pdfPen != null;
                    if (brsh) { // fill element
                        g2d.setColor(pdfBrush.fillColor);
                        g2d.fill(tmpFilledRegion.getBounds2());
                    } else { //create hole
                        Composite cc = g2d.getComposite();
                        if (tmpFileCreated) {
                            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
                            g2d.setColor(new Color(1.0f, 1.0f, 1.0f, 0.0f));
                        } else {
                            g2d.setColor(Color.WHITE);
                        }
                        g2d.fill(tmpFilledRegion.getBounds2());
                        g2d.setComposite(cc);

                    }
                    if (pen) {
                        g2d.setColor(pdfPen.strokeColor);
                        g2d.draw(tmpFilledRegion.getBounds2());
                    }

                }
                g2d.dispose();
                try {
                    String prefsFileName = PDFPatternGraphicsState.decode("");
                    String extn = "";
                    f = File.createTempFile(prefsFileName, extn);
                    fileName = f.getAbsolutePath();
                    ImageIO.write(tmpImg, "png", f);
                } catch (Exception fex) {
                    fileName = null;
                    f = null;
                }

                if (fileName != null) {
                    srcImg = ImageSource.create(fileName);
                } else {
                    srcImg = ImageSource.create(tmpImg);
                }

                srcImg.streamDict.getMap().put(new PDFName(""), new PDFInteger((int) srcImg.width));
                srcImg.streamDict.getMap().put(new PDFName(""), new PDFInteger((int) srcImg.height));
                srcImg.streamDict.getMap().put(new PDFName(""), new PDFInteger(srcImg.bitsPerComp));
                if (srcImg.bitsPerComp == 1) {
                    srcImg.streamDict.getMap().put(new PDFName(""), new PDFName(""));
                } else {
                    srcImg.streamDict.getMap().put(new PDFName(""), srcImg.colorSpace);
                    if (srcImg.colorSpace instanceof PDFArray) {
                        PDFArray csArray = (PDFArray) srcImg.colorSpace;
                        if (csArray.getList().get(3) instanceof PDFStream) {
                            PDFStream csarrStrm = (PDFStream) csArray.getList().get(3);
                            csarrStrm.objNumber = objectRun++;
                            csArray.getList().set(3, new PDFIndirectReference(csarrStrm.objNumber, 0));
                            markObjectOffset(csarrStrm.objNumber);
                            bytesWritten += writer.writeIndirectObject(csarrStrm);
                        }
                    }

                }
                if (srcImg.smask != null) {
                    srcImg.smask.objNumber = objectRun++;
                    srcImg.streamDict.getMap().put(new PDFName(SearchElement.decode("")), new PDFIndirectReference(srcImg.smask.objNumber, 0));
                    markObjectOffset(srcImg.smask.objNumber);
                    bytesWritten += writer.writeIndirectObject(srcImg.smask);
                }
                if (srcImg.mask != null) {
                    srcImg.mask.objNumber = objectRun++;
                    srcImg.streamDict.getMap().put(new PDFName(PDFPatternGraphicsState.decode("")), new PDFIndirectReference(srcImg.mask.objNumber, 0));
                    markObjectOffset(srcImg.mask.objNumber);
                    bytesWritten += writer.writeIndirectObject(srcImg.mask);
                }
                srcImg.streamBuffer.position(0);

                int newObjectNo = getNewObjNo(this, orig.objNumber);
                srcImg.setObjectNumber(newObjectNo);
                markObjectOffset(srcImg.objNumber);
                bytesWritten += writer.writeIndirectObject(srcImg);
                if (f != null) {
                    try {
                        f.delete();
                    } catch (Exception ex) {
                        try {
                            f.deleteOnExit();
                        } catch (Exception ex1) {
                        }
                    }
                    f = null;
                }
            }
        }
        if (fieldMap != null) {
            writeFields();
        }
        if (formFields != null) {
            writeFormFields();
        }

        if (contentStream != null) {
            contentStream.objNumber = getNewObjNo(this, contentStream.objNumber);
            bytesWritten += writer.writeIndirectObject(contentStream);
        }

        if (extraStream != null) {
            extraStream.objNumber = getNewObjNo(this, extraStream.objNumber);
            bytesWritten += writer.writeIndirectObject(extraStream);
        }

        if (fileAttachList != null) {
            writeDocAttachment();
        } else if (attachmentsDisabled) {
            writeDocAttachment();
        }
    }

    void setDocumentProperties(String title, String author, String subject,
            String keywords, String creator, int viewerPreference,
            Date creationDate, String pageLayout, PDFRect boundingBox)
            throws PDFException, IOException, InsufficientPermissionsException {
        addSignatureField(title, author, subject, keywords, creator,
                viewerPreference, creationDate, pageLayout, boundingBox, null, null);
    }

    protected ResourceCache renderResources;
    private double scaleFactor;
    int dpi;

    BufferedImage renderPageRegion(int pageNum, Rectangle bounds) throws IOException, PDFException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.COPY_CONTENTS);
        } catch (DocumentStudioException dse) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(SearchElement.decode("")) + ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), dse);
        }
        if (pageNum < 0 || pageNum > getPageCount()) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decode("")));
        }
        if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decode("")));
        }
        BufferedImage bi = new BufferedImage((int) bounds.getWidth(), (int) bounds.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        drawScaled(pageNum, g, bounds.getX(), bounds.getY(), bi.getWidth(), bi.getHeight());
        g.dispose();
        return bi;
    }

    void writeWithScale(String fileName, PageRangeSettings settings,
            String userPassword, float rotation, String pdfVersion,
            int res, double scalingFactor) throws PDFException,
            IOException, InsufficientPermissionsException {
        if (scalingFactor <= 0.0) {
            throw new PDFException(ExceptionMessages.getString(
                    PDFPatternGraphicsState.decode("")));
        }
        scaleFactor = scalingFactor;
        if (res < 10 || res > 4800) {
            throw new PDFException(ExceptionMessages.getString(
                    SearchElement.decode("")));
        }

        this.dpi = res;

        exportTextPages(fileName, settings, userPassword, rotation, pdfVersion);
        this.dpi = 72;
        scaleFactor = 1;
    }

    synchronized void removeFormFields(int flatMode, boolean hide) throws IOException, PDFException, InsufficientPermissionsException {
        PDFPage tPage = null;
        List pageElements = null;
        PDFFormField tmpFF = null;
        int pages = getPageCount();
        boolean containsWidget = false;
        for (int p = 1; p <= pages; ++p) {
            tPage = getPageAt(p);
            pageElements = tPage.getFormFields(flatMode);
            if (pageElements != null && !pageElements.isEmpty()) {
                containsWidget = false;
                int size = pageElements.size();
                for (int j = 0; j < size; ++j) {
                    tmpFF = (PDFFormField) pageElements.get(j);

                    containsWidget = (tmpFF.fieldFlags == 4 || tmpFF.fieldFlags == 3) ? true : false;

                    if (containsWidget && tmpFF.kids != null) {
                        for (int i = 0; i < tmpFF.kids.size(); ++i) {
                            PDFFormField ffChild = (PDFFormField) tmpFF.kids.get(i);
                            boolean done = buildFieldAppearance(tPage, ffChild, true, hide);
                            if (done) {
                                removeFieldFromPage(tPage, ffChild);
                                --i;
                            }
                        }
                    } else {
                        buildFieldAppearance(tPage, tmpFF, containsWidget, hide);
                        removeFieldFromPage(tPage, tmpFF);
                    }
                }
            }
        }
        finishFormFieldRemoval();
    }

    /**
     * Returns the annotations on the given page.
     */
    public synchronized List getAllAnnotationsOnPage(int pageNo) throws PDFException, IOException {
        PDFPage page = getPageAt(pageNo);
        return page.getAnnotations();
    }

    List extractPageText(int pageNo, TXTWriterFormatterSettings settings)
            throws PDFException, IOException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.COPY_CONTENTS);
        } catch (DocumentStudioException dse) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFPatternGraphicsState.decode("")) + ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), dse);
        }
        if (pageNo < 1 || pageNo > getPageCount()) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decode("")));
        }

        PDFPage page = getPageAt(pageNo);
        if (page.pageKind == 1) {
            return new ArrayList<>();
        }
        if (settings == null) {
            settings = new TXTWriterFormatterSettings();
        }
        PlainTextPageWriter ptpw = new PlainTextPageWriter(pageNo, (PDF) this,
                getStateHolder(), (PDF) this);
        ptpw.startProcessing();
        return ptpw.getLines(settings);
    }

    @Override
    protected synchronized void setObjects() throws IOException, PDFException,
            InsufficientPermissionsException {
        super.setObjects();
        resetAfterWrite();
        if (digitalSignature != null) {
            digitalSignature.ownerDocument.set(this);
        }
    }
    
    private void addSearchElements(String matchString,
            PDFAnnotationPropertyName containingProperty, PDFAnnot owner,
            int startPageNum, List<PDFObjectEntry> entries, List<List<PDFSearchElement>> res, List<SearchItem> searchItems) {
        for (int i = 0; i < entries.size(); ++i) {
            PDFObjectEntry objectEntry = entries.get(i);
            PDFSearchElementAnnotation se = new PDFSearchElementAnnotation();
            se.foundInElementType = SearchScope.ANNOTATIONS;
            se.setAnnotation(owner);
            se.setAnnotationPropertyName(containingProperty);
            se.setAnnotationPropertyValue(matchString);
            se.boundingRects = new ArrayList<>();
            se.matchString = objectEntry.name;
            se.indexOfMatchStringInLine = objectEntry.offset;
            se.lineContainingMatchString = matchString;
            se.startPageNumOfMatchString = startPageNum;
            List<PDFSearchElement> theList = res.get(objectEntry.generation);
            theList.add(se);
        }
    }

    void processFormFields(List annotations, int scanMode) throws PDFException, IOException,
            InsufficientPermissionsException {
        addAnnotationsToPage(annotations, scanMode, false);
    }
    Hashtable<Integer, PageTextSearcher> objectCache;
    HashMap<PDFIndirectReference, PDFImageHolder> maskedImages;

    protected synchronized void disposeRenderResources() throws IOException {
        if (this.renderResources != null) {
            this.renderResources.dispose();
        }
    }

    protected void drawCell(double startX, double startY, TableCell2 tc, double rowHeight, PDFPage page) throws IOException, PDFException, InsufficientPermissionsException {
        final double width = tc.width;
        final double height = rowHeight;
        if (height == 0) {
            return;
        }
        if (tc.pen != null && tc.pen.width != 0.0 || tc.backgroundColor != null) {
            startX = CoreUtils.convertFromPoints(page.measurementUnit, startX);
            startY = CoreUtils.convertFromPoints(page.measurementUnit, startY);
            final double tmpWidth = CoreUtils.convertFromPoints(
                    page.measurementUnit, width);
            final double tmpHeight = CoreUtils.convertFromPoints(
                    page.measurementUnit, rowHeight);
            final double leftMargin = page.pageLeftMargin;
            final double topMargin = page.pageTopMargin;
            final double rightMargin = page.pageRightMargin;
            final double bottomMargin = page.pageBottomMargin;
            final double headerMargin = page.pageHeaderHeight;
            final double footerMargin = page.pageFooterHeight;
            page.pageLeftMargin = 0.0;
            page.pageTopMargin = 0.0;
            page.pageRightMargin = 0.0;
            page.pageBottomMargin = 0.0;
            page.pageHeaderHeight = 0.0;
            page.pageFooterHeight = 0.0;
            final PDFPen defratePen = page.getPen();
            boolean stroke = true;
            boolean fill = false;
            Color tmpColor = null;
            if (tc.pen != null) {
                if (tc.pen.width == 0.0) {
                    stroke = false;
                }
                page.setPen(tc.pen);
            }
            if (tc.backgroundColor != null) {
                if (page.getFillColor() != null && page.getFillColor().fillColor != null) {
                    tmpColor = page.getFillColor().fillColor;
                }
                fill = true;
                page.setFillColor(tc.backgroundColor);
            }
            page.drawRectangle(startX, startY, tmpWidth, tmpHeight, fill, stroke);
            //resetting variables
            page.pageLeftMargin = leftMargin;
            page.pageTopMargin = topMargin;
            page.pageRightMargin = rightMargin;
            page.pageBottomMargin = bottomMargin;
            page.pageHeaderHeight = headerMargin;
            page.pageFooterHeight = footerMargin;
            if (defratePen != null) {
                page.setPen(defratePen);
            }
            if (tmpColor != null) {
                page.setFillColor(tmpColor);
            }
        }
    }
    HashMap fieldMap;

    void saveAs(String fileName) throws IOException,
            PDFException, InsufficientPermissionsException {
        if (mode != 2) {
            throw new PDFException(ExceptionMessages.getString(
                    PDFPatternGraphicsState.decode("")));
        }
        addTextToPages(new PageRangeSettings(), fileName);
    }

    synchronized void setPageProperty(String property, int index) throws IOException, PDFException, InsufficientPermissionsException {
        getPageAt(index).setProperty(property);

    }

    // DOCUMENT ATTACHED FILES
    protected List fileAttachList;
    boolean attachmentsDisabled = false;
    PDFStream contentStream, extraStream;
    PdfSignature digitalSignature;
    ArrayList extraObjects;
    private ByteArrayOutputStream tempBuffer;
    List formFields;
    private int fieldCount;
    List auxiliaryItems;
    ProDocumentContext proContext;
    int auxiliaryCount;
    static final int STATE_NONE = 0;
    static final int STATE_EDIT = 2;
    
}
